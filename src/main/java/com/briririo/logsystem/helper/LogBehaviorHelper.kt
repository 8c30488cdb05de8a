package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper

class LogBehaviorHelper  {

    //上报行为日志
    fun  subBehavior(behavior: String, s: String? = "", s1: String? = "") {
        // behavior goes in as resMsg, s as cmdTo and s1 as extra. A null s or s1 becomes an empty
        // string, and resType and spendTime are always 0.
        subCommit(
            s ?: "",
            "",
            "",
            0,
            "",
            behavior,
            s1 ?: "",
            0
        )
    }

    private fun subCommit(
        cmdTo: String,
        cmd: String,
        cmdType: String,
        resType: Int,
        resCode: String?,
        resMsg: String,
        extra: String,
        spendTime: Long
    ) {
        val userId = LogSystemHelper.getUserId()
        val mSubTime = System.currentTimeMillis()

        LogSystemHelper.commitLogs(
            resType,
            resCode,
            cmd,
            cmdTo,
            userId,
            cmdType,
            mSubTime,
            spendTime,
            resMsg,
            null,
            extra
        )
    }

    companion object {
        @JvmStatic
        private lateinit var instance: LogBehaviorHelper

        @JvmStatic
        fun getInstance(): LogBehaviorHelper {
            // The first check skips the lock once the instance exists. The second stops two
            // threads that both saw it missing from each creating one.
            if (!Companion::instance.isInitialized) {
                synchronized(LogBehaviorHelper::class.java) {
                    if (!Companion::instance.isInitialized) {
                        instance = LogBehaviorHelper()
                    }
                }
            }
            return instance
        }
    }
}
