/*
 * Logs IPC OTA progress through commitLog, which tags each entry "IPC OTA", "901", the user id and
 * the current sessionId. Download and execution are timed separately: reportOtaDownloadStart sets
 * downloadStartTime and a new sessionId, and reportOtaExecuteStart sets executeStartTime. Each
 * success or failure report measures from its own start. Execution reports keep whatever sessionId
 * the last download start made, or null if none ran.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

class IpcOtaLogger {

    private var sessionId: String? = null
    private var executeStartTime = 0L
    private var downloadStartTime = 0L

    companion object {
        private lateinit var instance: IpcOtaLogger

        @JvmStatic
        val sharedInstance: IpcOtaLogger
            get() {
                if (!::instance.isInitialized) {
                    synchronized(IpcOtaLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = IpcOtaLogger()
                        }
                    }
                }
                return instance
            }
    }

    /**
     * Unlike the download start, this leaves sessionId unchanged, so execution entries join the
     * session of the preceding download.
     */
    fun reportOtaExecuteStart(cmdTo: String?, contentJson: Map<String, String>) {
        executeStartTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "890101",
            "开始执行IPC OTA",
            0,
        )
    }

    /**
     * 执行IPC OTA
     */
    fun reportOtaExecuting(contentJson: Map<String, String>) {
        // Progress entry with no target: cmdTo is sent as an empty string and duration is always
        // 0.
        commitLog(
            "",
            contentJson,
            0,
            "890102",
            "IPC OTA执行中",
            0,
        )
    }

    /**
     * 执行OTA成功
     */
    fun reportOtaExecuteSuccess(cmdTo: String?, contentJson: Map<String, String>) {
        // Duration from the execute start, e.g. a start at 5000 ms and success at 65000 ms gives
        // 60000. With no start, executeStartTime is 0 and the result is the whole epoch time.
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "890103",
            "执行IPC OTA成功",
            System.currentTimeMillis() - executeStartTime
        )
    }

    /**
     * 执行OTA失败
     */
    fun reportOtaExecuteFailure(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            1,
            "-890104",
            "执行IPC OTA失败",
            System.currentTimeMillis() - executeStartTime,
        )
    }

    /**
     * 开始下载ota
     */
    fun reportOtaDownloadStart(cmdTo: String?, contentJson: Map<String, String>) {
        // A fresh "1" plus AppUtil.getRandomString(15) begins a new session here, replacing the id
        // used by all following download and execution reports.
        sessionId = "1" + AppUtil.getRandomString(15)
        downloadStartTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "890105",
            "开始下载ota",
            0,
        )
    }

    /**
     * ota 下载失败
     */
    fun reportOtaDownloadFailure(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            1,
            "-890106",
            "ota 下载失败",
            System.currentTimeMillis() - downloadStartTime,
        )
    }

    /**
     * ota 下载成功
     */
    fun reportOtaDownloadSuccess(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "-890107",
            "ota 下载成功",
            System.currentTimeMillis() - downloadStartTime,
        )
    }

    /**
     * A null contentJson becomes an empty string; otherwise Gson writes the map's toString text as
     * one quoted JSON string.
     */
    private fun commitLog(
        cmdTo: String,
        contentJson: Map<String, String>? = null,
        type: Int,
        code: String,
        message: String,
        duration: Long,
    ) {
        LogSystemHelper.commitLogs(
            type,
            code,
            "IPC OTA",
            cmdTo,
            LogSystemHelper.getUserId(),
            "901",
            System.currentTimeMillis(),
            duration,
            message,
            null,
            if (contentJson != null) GsonHolder.getGson().toJson(contentJson.toString()) else "",
            sessionId,
        )
    }
}
