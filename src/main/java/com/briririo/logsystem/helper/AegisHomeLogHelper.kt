/*
 * Reports page lifecycle, Bluetooth and lock-operation events of the AEGIS HOME screen through
 * LogSystemHelper.commitLogs, each with a fixed result code and message. One shared instance from
 * getInstance keeps timing state between calls. A start method records a timestamp, and the
 * matching failure or success method reports the milliseconds elapsed since then. sessionId groups
 * entries: it is renewed on create and on the first resume after a pause, and it is sent with
 * every entry.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

class AegisHomeLogHelper {

    /**
     * Null until logAegisHomeCreate or a resume after a pause sets it to "1" followed by
     * AppUtil.getRandomString(15).
     */
    private var sessionId : String? = null
    /**
     * Set on every resume; logAegisHomePause reports the current time minus this value as the time
     * the page was shown.
     */
    private var resumeTime = 0L
    /**
     * Marks that a pause happened, so the next resume opens a new session instead of keeping the
     * old id.
     */
    private var paused = false
    /**
     * Shared by search and connect, and each start overwrites it, so a connect failure or success
     * measures from the connect start, not from the search start.
     */
    private var blueStartTime = 0L
    /**
     * Set by logLockOperationStart; the failure and success calls measure from it.
     */
    private var executeStartTime = 0L

    private fun commitAegisLog(
        serialNumber : String,
        params: MutableMap<String, String>? = null,
        resType: Int,
        resCode: String?,
        resMsg: String,
        spendTime : Long
    ) {
        val userId = LogSystemHelper.getUserId()
        val mSubTime = System.currentTimeMillis()
        // Every entry is committed with "AEGIS HOME" as cmd, the device serial as cmdTo and "406"
        // as cmdType, and the submit time is taken at commit. params is sent as the JSON string of
        // its toString() text, and a null map gives an empty string.
        LogSystemHelper.commitLogs(
            resType,
            resCode,
            "AEGIS HOME",
            serialNumber,
            userId,
            "406",
            mSubTime,
            spendTime,
            resMsg,
            null,
            params?.let { GsonHolder.getGson().toJson(params.toString())} ?: "",
            sessionId
        )

    }

    //操作类型的描述
    private fun getOperationName(operation: Int): String {
        // Maps 0, 1 and 2 to the lock, unlock and test descriptions; any other value is embedded
        // in an unknown-operation message instead of failing.
        return when (operation) {
            0 -> "执行关锁操作"
            1 -> "执行开锁操作"
            2 -> "执行Test操作"
            else -> "未知的执行操作:$operation"
        }
    }

    //AegisHome Pause
    fun logAegisHomePause(deviceId: String, params: MutableMap<String, String>? = null){
        // paused is set before committing so the following resume knows to open a new session; a
        // resume at 1000 followed by a pause at 6000 reports 5000.
        paused = true
        commitAegisLog(deviceId, params, 0, "840603", "Pause AegisHome 页面", System.currentTimeMillis()- resumeTime)
    }

    //AegisHome Resume
    fun logAegisHomeResume(deviceId: String, params: MutableMap<String, String>? = null){
        resumeTime = System.currentTimeMillis()
        // Only a resume after a pause gets a new session id; the first resume after create keeps
        // the id that create set.
        if(paused) {
            paused = false
            sessionId = "1" + AppUtil.getRandomString(15)
        }
        commitAegisLog(deviceId, params, 0, "840602", "Resume AegisHome 页面", 0)
    }

    //AegisHome Create
    fun logAegisHomeCreate(deviceId: String, params: MutableMap<String, String>? = null){
        // Every create opens a new session and replaces any earlier id.
        sessionId = "1" + AppUtil.getRandomString(15)
        commitAegisLog(deviceId, params, 0, "840601", "Create AegisHome 页面", 0)
    }

    //AegisHome Destroy
    fun logAegisHomeDestroy(deviceId: String, params: MutableMap<String, String>? = null){
        commitAegisLog(deviceId, params, 0, "840604", "Destroy AegisHome 页面", 0)
    }

    //未开启定位失败
    fun logLocationPermissionDenied(deviceId: String, params: MutableMap<String, String>? = null){
        // Failure entries use resType 1 and a result code with a leading minus sign, while
        // progress and success entries use resType 0.
        commitAegisLog(deviceId, params, 1, "-840606", "未开启位置信息权限", 0)
    }

    //蓝牙未开启
    fun logBluetoothDisabled(deviceId: String, params: MutableMap<String, String>? = null){
        commitAegisLog(deviceId, params, 1, "-840605", "蓝牙未开启", 0)
    }

    //蓝牙搜索
    fun logBluetoothSearchStart(deviceId: String, params: MutableMap<String, String>? = null){
        // Restarts the shared Bluetooth timer, and logBluetoothSearchFailed reports the time since
        // this call.
        blueStartTime = System.currentTimeMillis()
        commitAegisLog(deviceId, params, 0, "840607", "开始搜索蓝牙", 0)
    }

    //蓝牙搜索失败
    fun logBluetoothSearchFailed(deviceId: String, params: MutableMap<String, String>? = null){
        commitAegisLog(deviceId, params, 1, "-840608", "搜索蓝牙失败",  System.currentTimeMillis()- blueStartTime)
    }

    //蓝牙连接
    fun logBluetoothConnectStart(deviceId: String, params: MutableMap<String, String>? = null){
        blueStartTime = System.currentTimeMillis()
        commitAegisLog(deviceId, params, 0, "840609", "开始连接蓝牙", 0)
    }

    //蓝牙连接失败
    fun logBluetoothConnectFailed(deviceId: String, params: MutableMap<String, String>? = null){
        commitAegisLog(deviceId, params, 1, "-840610", "连接蓝牙失败",  System.currentTimeMillis()- blueStartTime)
    }

    //蓝牙连接成功
    fun logBluetoothConnectSuccess(deviceId: String, params: MutableMap<String, String>? = null){
        commitAegisLog(deviceId, params, 0, "840611", "连接蓝牙成功",  System.currentTimeMillis()- blueStartTime)
    }


    //开锁操作
    fun logLockOperationStart(operation:Int, deviceId: String, params: MutableMap<String, String>? = null){
        val operationStr = getOperationName(operation)
        // failed and success both measure from this start time; the operation argument only shapes
        // the message text.
        executeStartTime = System.currentTimeMillis()
        commitAegisLog(deviceId, params, 0, "840612", operationStr, 0)
    }

    //开锁操作失败
    fun logLockOperationFailed(operation:Int, deviceId: String, params: MutableMap<String, String>? = null){
        val operationStr = getOperationName(operation)
        // The message appends 失败 to the operation description, so operation 1 gives 执行开锁操作失败.
        commitAegisLog(deviceId, params, 1, "-840613", "${operationStr}失败", System.currentTimeMillis()- executeStartTime)
    }

    //开锁操作成功
    fun logLockOperationSuccess(operation:Int, deviceId: String, params: MutableMap<String, String>? = null){
        val operationStr = getOperationName(operation)
        commitAegisLog(deviceId, params, 0, "840614", "${operationStr}成功", System.currentTimeMillis()- executeStartTime)
    }

    companion object {
        @JvmStatic
        private var instance: AegisHomeLogHelper? = null

        @JvmStatic
        fun getInstance(): AegisHomeLogHelper {
            // The outer check skips locking once the instance exists, and the inner check under
            // the class lock stops two threads that both saw null from creating two helpers with
            // separate timing state.
            if (instance == null) {
                synchronized(AegisHomeLogHelper::class.java) {
                    if (instance == null) {
                        instance = AegisHomeLogHelper()
                    }
                }
            }
            return instance!!
        }
    }
}
