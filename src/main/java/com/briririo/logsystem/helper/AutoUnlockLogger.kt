/*
 * Records auto-unlock events to the log system through one shared instance. Each public report
 * method maps one event to a fixed command code, message and log type, then passes it to
 * commitLog. The scan, connect and enter-area start methods store timestamps, and later methods in
 * the same phase turn them into durations, so each start call must come before its result call.
 * Enabling the feature creates a sessionId that tags every later entry until the next enable. All
 * of this state is plain fields shared by every caller.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

/**
 * 锁-自动开锁日志
 */
class AutoUnlockLogger {

    companion object {
        private lateinit var instance: AutoUnlockLogger

        // 双重检查加锁的单例
        @JvmStatic
        fun obtain(): AutoUnlockLogger {
            // The unlocked check skips the lock once the instance exists. The second check inside
            // the lock stops two first callers from each building an instance.
            if (!::instance.isInitialized) {
                synchronized(AutoUnlockLogger::class.java) {
                    if (!::instance.isInitialized) {
                        instance = AutoUnlockLogger()
                    }
                }
            }
            return instance
        }
    }

    /**
     * Stays null until reportFeatureEnabled runs, so entries logged before that carry a null
     * relationId.
     */
    private var sessionId: String? = null

    private var searchStartTime = 0L  // 搜索设备的开始时间
    private var connectStartTime = 0L  // 连接设备的开始时间
    private var unlockStartTime = 0L  // 开锁执行的开始时间
    private var enabled: Boolean = false


    /**
     * Every entry gets the command type "AUTO UNLOCK RESULT", the fixed "403" and the current
     * time. A null map becomes an empty cmdPara. A map is first turned into its toString form and
     * then serialized by Gson as one JSON string, so mapOf("a" to "b") becomes "\"{a=b}\"".
     */
    private fun commitLog(
        id: String,
        contentJson: Map<String, String>? = null,
        type: Int,
        cmd: String,
        resMsg: String,
        duration: Long
    ) {
        LogSystemHelper.commitLogs(
            type,
            cmd,
            "AUTO UNLOCK RESULT",
            id,
            LogSystemHelper.getUserId(),
            "403",
            System.currentTimeMillis(),
            duration,
            resMsg,
            cmdPara = contentJson?.let { GsonHolder.getGson().toJson(it.toString()) }?:"",
            relationId = sessionId
        )

    }


    fun reportBluetoothPermissionDenied(contentJson: Map<String, String>) {
        commitLog("", contentJson, 0, "-840301", "蓝牙权限没有打开", 0)
    }

    fun reportFeatureDisabled(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840100", "关闭自动开锁服务功能", 0)
    }

    fun reportFeatureEnabled(id: String?, contentJson: Map<String, String>) {
        // The id is "1" followed by AppUtil.getRandomString(15), and it replaces any earlier
        // session. reportFeatureDisabled does not clear it, so the disable entry still carries the
        // last session id.
        sessionId = "1${AppUtil.getRandomString(15)}"
        commitLog(id?:"", contentJson, 0, "840101", "开启自动开锁服务功能", 0)
    }

    fun reportMessage(msg: String, map: Map<String, String>? = null) {
        commitLog("", map, 0, "840104", msg, 0L)
    }

    fun reportServiceStopped() {
        commitLog("", null, 0, "840102", "自动开锁服务关闭", 0)
    }

    fun reportServiceRestarted(map: Map<String, String>?) {
        commitLog("", map, 0, "840103", "自动开锁Android后台服务重启正常", 0)
    }


    fun reportScanStart() {
        // reportDeviceFound, reportScanFailed and reportScanError measure from this time. For
        // example, a start at 1000 ms and a find at 3500 ms log 2500. Without a prior start the
        // field is 0, and the duration equals the whole current epoch time.
        searchStartTime = System.currentTimeMillis()
        commitLog("", null, 0, "840310", "开始蓝牙搜索", 0)
    }

    fun reportDeviceFound(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840312", "搜索到目标设备", System.currentTimeMillis() - searchStartTime)
    }

    fun reportScanEnd(contentJson: Map<String, String>) {
        commitLog("", contentJson, 0, "840311", "", 0)
    }

    fun reportScanFailed(contentJson: Map<String, String>) {
        commitLog("", contentJson, 0, "-840313", "", System.currentTimeMillis() - searchStartTime)
    }

    fun reportScanError(contentJson: Map<String, String>) {
        // Passes log type 1, while reportScanFailed passes 0 for the same duration.
        commitLog("", contentJson, 1, "-840315", "", System.currentTimeMillis() - searchStartTime)
    }


    fun reportConnectStart(id: String?) {
        // reportConnectSuccess and reportConnectFailed measure their durations from this time.
        connectStartTime = System.currentTimeMillis()
        commitLog(id?:"", null, 0, "840319", "开始连接", 0)
    }

    fun reportConnectSuccess(id: String?) {
        commitLog(id?:"", null, 0, "840321", "连接设备成功", System.currentTimeMillis() - connectStartTime)
    }

    fun reportConnectFailed(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 1, "-840322", "连接设备失败", System.currentTimeMillis() - connectStartTime)
    }

    fun reportDisconnected(contentJson: Map<String, String>) {
        commitLog("", contentJson, 0, "840320", "", 0)
    }


    fun reportEnterUnlockArea(id: String?, contentJson: Map<String, String>) {
        // Starting the unlock clock on area entry means the success and failure durations cover
        // the time from entering the area to the result. reportUnlockDone logs 0 instead.
        unlockStartTime = System.currentTimeMillis()
        commitLog(id?:"", contentJson, 0, "840201", "进入开锁区域", 0)
    }

    fun reportLeaveUnlockArea(id: String?, contentJson: Map<String, String>) {
        commitLog(id?:"", contentJson, 0, "840202", "离开开锁区域", 0)
    }

    fun reportUnlockFailed(id: String?, map: Map<String, String>?) {
        commitLog(id?:"", map, 1, "-840331", "执行开锁失败", System.currentTimeMillis() - unlockStartTime)
    }

    fun reportUnlockDone(id: String?, map: Map<String, String>? = null) {
        commitLog(id?:"", map, 0, "840332", "", 0)
    }

    fun reportUnlockSuccess(id: String?) {
        commitLog(id?:"", null, 0, "840330", "执行开锁成功", System.currentTimeMillis() - unlockStartTime)
    }


}
