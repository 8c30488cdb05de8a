/*
 * Records door-lock OTA events through one shared instance. reportDownloadStart opens a new
 * session and starts the download clock. reportExecuteStart starts a separate execute clock but
 * keeps the session, so download and execution entries share one relation id. Success and failure
 * reports log the time since their phase started; reportExecuting logs zero.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

/**
 * 锁-OTA 升级日志
 */
class LockOtaLogger {

    companion object {
        private lateinit var instance: LockOtaLogger

        // 双重检查加锁的单例
        @JvmStatic
        fun obtain(): LockOtaLogger {
            // Checked once without the lock for speed and again under it, so only the first caller
            // creates the instance.
            if (!::instance.isInitialized) {
                synchronized(LockOtaLogger::class.java) {
                    if (!::instance.isInitialized) {
                        instance = LockOtaLogger()
                    }
                }
            }
            return instance
        }
    }

    private var sessionId: String? = null
    private var executeStartTime = 0L   // 执行时间
    private var downloadStartTime = 0L   // 下载开始时间
    private var startTime = 0L
    private var running = false

    private fun commitLog(
        id: String,
        contentJson: Map<String, String>? = null,
        type: Int,
        cmd: String,
        resMsg: String,
        duration: Long
    ) {
        // Entries use the command type "AEGIS OTA" and "405". A map is sent as the Gson JSON
        // string of its toString form, and a null map as an empty string.
        LogSystemHelper.commitLogs(
            type,
            cmd,
            "AEGIS OTA",
            id,
            LogSystemHelper.getUserId(),
            "405",
            System.currentTimeMillis(),
            duration,
            resMsg,
            cmdPara = contentJson?.let { GsonHolder.getGson().toJson(it.toString()) }?:"",
            relationId = sessionId
        )
    }

    fun reportExecuting(contentJson: Map<String, String>) {
        commitLog("", contentJson, 0, "840502", "门锁OTA执行中", 0)
    }

    fun reportExecuteFailed(id: String?, contentJson: Map<String, String>) {
        // Measured from executeStartTime. If no execute start has run, that field is 0 and the
        // duration equals the current epoch time.
        commitLog(id?:"", contentJson, 1, "-840504", "执行门锁OTA失败", System.currentTimeMillis() - executeStartTime)
    }

    fun reportExecuteStart(id: String?, contentJson: Map<String, String>) {
        // The session id is left unchanged here, so the execution entries stay grouped with the
        // download that preceded them.
        executeStartTime = System.currentTimeMillis()
        commitLog(id?:"", contentJson, 0, "840501", "开始执行门锁OTA", 0L)
    }

    fun reportDownloadStart(id: String?, contentJson: Map<String, String>) {
        // A new session starts only here, so every OTA entry up to the next download carries this
        // id.
        sessionId = "1${AppUtil.getRandomString(15)}"
        downloadStartTime = System.currentTimeMillis()
        commitLog(id?:"", contentJson, 0, "840505", "开始下载ota", 0)
    }

    fun reportDownloadFailed(id: String?, contentJson: Map<String, String>) {
        // Example: a download starting at 5000 ms and failing at 8000 ms logs 3000.
        commitLog(id?:"", contentJson, 1, "-840506", "ota 下载失败", System.currentTimeMillis() - downloadStartTime)
    }

    fun reportDownloadSuccess(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "-840507", "ota 下载成功", System.currentTimeMillis() - downloadStartTime)
    }

    fun reportExecuteSuccess(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840503", "执行门锁OTA成功", System.currentTimeMillis() - executeStartTime)
    }


}
