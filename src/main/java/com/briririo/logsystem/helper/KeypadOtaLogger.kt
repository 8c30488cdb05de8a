/*
 * Sends keypad OTA events straight to LogSystemHelper.commitLogs with "KEYPAD OTA" and "501" on
 * every entry, keeping no state, timings or session between calls. Execute and success send type 0
 * with positive codes, while failure and OTA-mode detection send type 1 with negative codes. A
 * null cmdTo is sent as an empty string, and duration and session id are always null.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import util.gson.GsonHolder

class KeypadOtaLogger {

    companion object {
        private lateinit var instance: KeypadOtaLogger

        @JvmStatic
        val sharedInstance: KeypadOtaLogger
            get() {
                // The unlocked check skips the lock after creation; repeating it under the class
                // lock keeps two racing first callers from each building an instance.
                if (!::instance.isInitialized) {
                    synchronized(KeypadOtaLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = KeypadOtaLogger()
                        }
                    }
                }
                return instance
            }
    }

    /**
     * 执行设备OTA
     */
    fun reportDeviceOtaExecute(cmdTo: String?, contentJson: Map<String, String>) {
        // Gson serializes the map's toString text, not its entries, so content arrives as one
        // quoted JSON string.
        LogSystemHelper.commitLogs(
            0,
            "850102",
            "KEYPAD OTA",
            cmdTo ?: "",
            LogSystemHelper.getUserId(),
            "501",
            System.currentTimeMillis(),
            null,
            "执行设备OTA",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

    /**
     * 执行设备OTA成功
     */
    fun reportDeviceOtaSuccess(cmdTo: String?, contentJson: Map<String, String>) {
        LogSystemHelper.commitLogs(
            0,
            "850103",
            "KEYPAD OTA",
            cmdTo ?: "",
            LogSystemHelper.getUserId(),
            "501",
            System.currentTimeMillis(),
            null,
            "执行设备OTA成功",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

    /**
     * 执行设备OTA失败
     */
    fun reportDeviceOtaFailure(cmdTo: String?, contentJson: Map<String, String>) {
        LogSystemHelper.commitLogs(
            1,
            "-850104",
            "KEYPAD OTA",
            cmdTo ?: "",
            LogSystemHelper.getUserId(),
            "501",
            System.currentTimeMillis(),
            null,
            "执行设备OTA失败",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

    /**
     * 检测到设备处于OTA模式
     */
    fun reportOtaModeDetected(cmdTo: String?, contentJson: Map<String, String>) {
        // Sends type 1, the value the failure report uses, rather than the 0 of the execute and
        // success reports.
        LogSystemHelper.commitLogs(
            1,
            "-850101",
            "KEYPAD OTA",
            cmdTo ?: "",
            LogSystemHelper.getUserId(),
            "501",
            System.currentTimeMillis(),
            null,
            "检测到设备处于OTA模式",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

}
