/*
 * Records door-lock calibration events through one shared instance. reportCalibrationStart opens a
 * new session and starts the clock. The success and failure reports then log the time elapsed
 * since that start. The abnormal and in-progress reports log zero duration. All entries carry the
 * current sessionId, so the start must run before its follow-ups to group them.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

/**
 * 锁-锁校准日志
 */
class LockCalibrationLogger {

    companion object {
        private lateinit var instance: LockCalibrationLogger

        // 双重检查加锁的单例
        @JvmStatic
        fun obtain(): LockCalibrationLogger {
            // The first check avoids locking once the instance exists. The second, under the lock,
            // keeps concurrent first calls from each creating an instance.
            if (!::instance.isInitialized) {
                synchronized(LockCalibrationLogger::class.java) {
                    if (!::instance.isInitialized) {
                        instance = LockCalibrationLogger()
                    }
                }
            }
            return instance
        }
    }

    private var sessionId: String? = null
    private var calibrationStartTime = 0L   // 校准的开始时间

    private fun commitLog(
        id: String,
        contentJson: Map<String, String>? = null,
        type: Int,
        cmd: String,
        resMsg: String,
        duration: Long
    ) {
        // Entries use the command type "LOCK CALIBRATION" and "404". cmdPara is empty for a null
        // map; otherwise it is the Gson JSON string of the map's toString form.
        LogSystemHelper.commitLogs(
            type,
            cmd,
            "LOCK CALIBRATION",
            id,
            LogSystemHelper.getUserId(),
            "404",
            System.currentTimeMillis(),
            duration,
            resMsg,
            cmdPara = contentJson?.let { GsonHolder.getGson().toJson(it.toString()) }?:"",
            relationId = sessionId
        )
    }


    fun reportCalibrationAbnormal(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "-840402", "门锁首页检查到校准异常", 0)
    }

    fun reportCalibrating(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840403", "执行校准中", 0)
    }

    fun reportCalibrationFailed(id: String?, contentJson: Map<String, String>) {
        // Example: a start at 2000 ms and a failure at 9000 ms log 7000.
        commitLog(id?:"", contentJson, 0, "-840405", "执行校准失败", System.currentTimeMillis() - calibrationStartTime)
    }

    fun reportCalibrationStart(id: String?, contentJson: Map<String, String>) {
        // Each start replaces the session id, so a second calibration does not share entries with
        // the first.
        sessionId = "1${AppUtil.getRandomString(15)}"
        calibrationStartTime = System.currentTimeMillis()
        commitLog(id?:"", contentJson, 0, "840401", "开始门锁校准流程", 0)
    }

    fun reportCalibrationSuccess(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840404", "执行校准成功", System.currentTimeMillis() - calibrationStartTime)
    }


}
