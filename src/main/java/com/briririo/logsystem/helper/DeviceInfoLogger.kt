/*
 * Builds device-info log records and hands them to LogSystemHelper.commitLogs, one method per
 * record kind, through a lazily created shared instance. Both logging methods fill the same field
 * set from fixed constants, the current user id and time, and the serialized map. They differ only
 * in those constants and the description.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.api.lab.storage.gson.GsonUtil

/**
 * CommitLog帮助类
 */
class DeviceInfoLogger {

    fun logHardwareInfo(contentJson: Map<String, String>) {
        val identifiers = "870201"
        val funcName = "HARD CODEC INFORMATION"
        val groupName = ""
        val cmdFrom = LogSystemHelper.getUserId()
        val cmdType = "702"
        val cmdTime = System.currentTimeMillis()
        val description = "设备信息（包含硬解信息）"
        // toJson is given the map's toString() text, so cmdPara is a JSON string literal: {a=b}
        // becomes "{a=b}".
        val cmdPara = GsonUtil.gson().toJson(contentJson.toString())

        LogSystemHelper.commitLogs(
            0, identifiers, funcName,
            groupName,
            cmdFrom,
            cmdType,
            cmdTime,
            resMsg = description,
            cmdPara = cmdPara
        )
    }

    fun logNetworkInfo(contentJson: Map<String, String>) {
        val identifiers = "870101"
        val funcName = "NETWORK INFORMATION"
        val groupName = ""
        val cmdFrom = LogSystemHelper.getUserId()
        val cmdType = "701"
        val cmdTime = System.currentTimeMillis()
        val description = "网络状态"
        val cmdPara = GsonUtil.gson().toJson(contentJson.toString())
        LogSystemHelper.commitLogs(
            0, identifiers, funcName,
            groupName,
            cmdFrom,
            cmdType,
            cmdTime,
            resMsg = description,
            cmdPara = cmdPara
        )
    }

    companion object {

        private lateinit var instance: DeviceInfoLogger

        /**
         *
         * @return DeviceInfoLogger
         */
        @JvmStatic
        fun getInstance(): DeviceInfoLogger {
            // The unlocked check skips the lock once the instance exists; the second check inside
            // the lock stops two racing threads from each creating one.
            if (!::instance.isInitialized) synchronized(DeviceInfoLogger::class.java) {
                if (!::instance.isInitialized) instance =
                    DeviceInfoLogger()
            }
            return instance
        }
    }
}
