/*
 * Logs one gateway pairing session through commitLog, which tags each entry "GATEWAY PAIR", "407",
 * the user id and the current sessionId. reportPairStart creates the session id and startTime.
 * Success, failure and end durations run from that start, while the Aegis long-press duration runs
 * from lastTime, which the gateway long-press report sets. One shared instance holds this state,
 * so a new start replaces the session for later reports.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

class GatewayPairLogger {

    private var sessionId: String? = null
    private var startTime = 0L
    private var lastTime = 0L

    companion object {
        private lateinit var instance: GatewayPairLogger

        @JvmStatic
        val sharedInstance: GatewayPairLogger
            get() {
                if (!::instance.isInitialized) {
                    synchronized(GatewayPairLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = GatewayPairLogger()
                        }
                    }
                }
                return instance
            }
    }

    fun reportPairStart(cmdTo: String?, contentJson: Map<String, String>) {
        // "1" plus AppUtil.getRandomString(15); sessionId is null before the first start.
        sessionId = "1" + AppUtil.getRandomString(15)
        startTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840701",
            "开始配对Gateway",
            0,
        )
    }

    fun reportGatewayLongPressDone(cmdTo: String?, contentJson: Map<String, String>) {
        // Time from start to the gateway long press, e.g. a start at 2000 ms and a press at 9000
        // ms gives 7000. lastTime then marks this press for the Aegis step.
        val useTime = System.currentTimeMillis() - startTime
        lastTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840703",
            "长按Gateway完成，即将跳转",
            useTime,
        )
    }

    /**
     * reportPairStart does not reset lastTime. If this runs without a gateway long-press report in
     * the current session, the duration counts from an earlier session's press, or from epoch 0 if
     * none was ever reported.
     */
    fun reportAegisLongPressDone(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840704",
            "长按Aegis完成，即将跳转",
            System.currentTimeMillis() - lastTime,
        )
    }

    fun reportPairSuccess(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840705",
            "Gateway配对成功",
            System.currentTimeMillis() - startTime,
        )
    }

    fun reportPairFailure(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            1,
            "-840706",
            "Gateway配对失败",
            System.currentTimeMillis() - startTime,
        )
    }

    fun reportPairEnd(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840702",
            "结束配对Gateway",
            System.currentTimeMillis() - startTime,
        )
    }

    private fun commitLog(
        cmdTo: String,
        contentJson: Map<String, String>? = null,
        type: Int,
        code: String,
        message: String,
        duration: Long,
    ) {
        // A null contentJson becomes an empty string; otherwise Gson writes the map's toString
        // text as one quoted JSON string.
        LogSystemHelper.commitLogs(
            type,
            code,
            "GATEWAY PAIR",
            cmdTo,
            LogSystemHelper.getUserId(),
            "407",
            System.currentTimeMillis(),
            duration,
            message,
            null,
            if (contentJson != null) GsonHolder.getGson().toJson(contentJson.toString()) else "",
            sessionId,
        )
    }

}
