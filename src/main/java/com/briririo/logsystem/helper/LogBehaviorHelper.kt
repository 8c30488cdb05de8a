/*
 * Sends user behaviour records to LogSystemHelper.commitLogs through one lazily created instance.
 * subBehavior fills in the fixed fields, and subCommit adds the current user id and submit time
 * before committing.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper

class LogBehaviorHelper  {

    //上报行为日志
    fun  subBehavior(behavior: String, cmdTo: String? = "", extra: String? = "") {
        // behavior goes in as resMsg. A null cmdTo or extra becomes an empty string, and resType
        // and spendTime are always 0.
        subCommit(
            cmdTo ?: "",
            "",
            "",
            0,
            "",
            behavior,
            extra ?: "",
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
        // The user id and the submit time are read on each call, so every entry carries the user
        // and time current when it is committed.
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
            // isInitialized on the lateinit property takes the place of a null check, and the
            // second test inside the lock keeps concurrent first callers from creating two
            // instances.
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
