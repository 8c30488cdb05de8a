/*
 * Reports the steps of a device connection to LogSystemHelper.commitLogs: SDK init, IOTC session
 * and connect, AV channel creation, disconnect and command sending. Each public method delegates
 * to subCommit with a fixed cmd label, cmdType and result code. Failures use resType 1 and carry
 * the caller's error code as the result code. relationId links the entries of one connection
 * attempt. Callers measure durations and pass them in; the helper does not track them itself.
 */
package com.briririo.logsystem.helper

import com.briririo.api.lab.storage.gson.GsonUtil
import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil

class LogTutkHelper {

    /**
     * Null until the first subIOTCGetSessionStart, so entries committed earlier, such as SDK init,
     * are sent with a null relationId; it is public, so callers can read or replace it.
     */
    var relationId: String? = null

    //SDKinit初始化成功
    fun subSDKInitializeSuccess() {
        subCommit("", null, "SDK INIT", "101", 0, "0", "SDK 初始化成功", 0)
    }

    //SDKinit初始化失败
    fun subSDKInitializeFailed(errorCode: Int, msg: String) {
        subCommit(
            "",
            null,
            "SDK INIT",
            "101",
            1,
            "$errorCode",
            msg,
            0
        )
    }

    //AV连接成功
    fun subAVConnectSuccess(mCmdTime: Long? = 0, msg: String?) {
        // A null mCmdTime or msg falls back to 0 or an empty string.
        subCommit(
            "",
            null,
            "AV CREATE",
            "103",
            0,
            "810301",
            msg ?: "",
            mCmdTime ?: 0
        )
    }

    //AVinit初始化失败
    fun subAVInitializeFailed(errorCode: Int, mCmdTime: Long? = 0, msg: String?) {
        // Failure entries put the numeric error code into the result code as text, so -20 becomes
        // "-20".
        subCommit(
            "",
            null,
            "AV CREATE",
            "103",
            1,
            "$errorCode",
            msg ?: "",
            0
        )
    }

    //主动断开P2P
    fun subP2PDisconnect() {
        subCommit("", null, "IOTC CREATE", "103", 0, "810201", "Disconnect success", 0)
    }


    //IOTCinit创建
    fun subIOTCGetSessionStart() {
        // The new relation id is drawn before the start entry is committed, so this entry already
        // belongs to the new attempt, and every entry after it carries the same id until the next
        // start.
        relationId = "1" + AppUtil.getRandomString(15)
        subCommit(
            "",
            null,
            "IOTC CREATE",
            "102",
            0,
            "810201",
            "开始获取 IOTC Session",
            0
        )
    }

    //iotc获取Session成功
    fun subIOTCGetSessionSuccess(mCmdTime: Long? = 0) {
        subCommit(
            "",
            null,
            "IOTC CREATE",
            "102",
            0,
            "810202",
            "获取IOTC Session成功",
            mCmdTime ?: 0
        )
    }

    //iotc连接成功
    fun subIOTCConnectSuccess(mCmdTime: Long? = 0, msg: String?) {
        subCommit(
            "",
            null,
            "IOTC CREATE",
            "102",
            0,
            "810203",
            msg ?: "",
            mCmdTime ?: 0
        )
    }


    //IOTCinit初始化失败
    fun subIOTCInitializeFailed(errorCode: Int, mCmdTime: Long? = 0, msg: String?) {
        subCommit(
            "",
            null,
            "IOTC CREATE",
            "102",
            1,
            "$errorCode",
            msg ?: "",
            mCmdTime ?: 0
        )
    }

    //命令发送成功
    fun subCommandSendSuccess(cmd: String?, spendTime: Long? = 0) {
        // cmd becomes the entry's cmd label, or an empty string when null, so each command is
        // logged under its own name instead of a fixed step label.
        subCommit(
            "",
            null,
            cmd ?: "",
            "105",
            0,
            "810501",
            "命令发送成功",
            spendTime ?: 0
        )
    }

    //命令发送失败
    fun subCommandSendFailed(errorCode: Int, cmd: String?, spendTime: Long? = 0) {
        subCommit(
            "",
            null,
            cmd ?: "",
            "105",
            1,
            "$errorCode",
            "命令发送失败",
            spendTime ?: 0
        )
    }


    /**
     * Every caller passes null params, so mReplaceParams stays an empty string; a non-null map
     * would be sent as the JSON string of its toString() text, and a null resCode becomes an empty
     * string.
     */
    private fun subCommit(
        cmdTo: String,
        params: MutableMap<String, String>? = null,
        cmd: String,
        cmdType: String,
        resType: Int,
        resCode: String?,
        msg: String,
        spendTime: Long
    ) {
        val userId = LogSystemHelper.getUserId()
        val mSubTime = System.currentTimeMillis()
        var mReplaceParams = ""
        params?.let { mReplaceParams = GsonUtil.gson().toJson(params.toString()) }
        LogSystemHelper.commitLogs(
            resType,
            resCode ?: "",
            cmd,
            cmdTo,
            userId,
            cmdType,
            mSubTime,
            spendTime,
            msg,
            null,
            mReplaceParams,
            relationId
        )
    }

    companion object {
        @JvmStatic
        private lateinit var instance: LogTutkHelper//私有静态创建一个与类相同实例对象

        @JvmStatic
        fun getInstance(): LogTutkHelper {
            // One shared instance matters here because relationId lives on it, so every caller
            // must see the same id.
            if (!Companion::instance.isInitialized) {
                synchronized(LogTutkHelper::class.java) {
                    if (!Companion::instance.isInitialized) {
                        instance = LogTutkHelper()
                    }
                }
            }
            return instance
        }
    }
}
