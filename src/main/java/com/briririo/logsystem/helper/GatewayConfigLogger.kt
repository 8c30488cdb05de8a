/*
 * Logs one gateway network-configuration session. Every report goes through commitLog, so each
 * entry carries "GATEWAY CONFIG", "408", the user id and the current sessionId. reportConfigStart
 * must run first: it creates sessionId and sets startTime, and later reports measure their
 * duration from that startTime. The state lives in the one shared instance, so a new start
 * replaces the session for every report that follows. Failure reports send type 1 with negative
 * codes; the rest send type 0.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import util.gson.GsonHolder

class GatewayConfigLogger {

    private var sessionId: String? = null
    private var startTime = 0L
    private var wifiListTime = 0L

    companion object {
        private lateinit var instance: GatewayConfigLogger

        @JvmStatic
        val sharedInstance: GatewayConfigLogger
            get() {
                if (!::instance.isInitialized) {
                    synchronized(GatewayConfigLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = GatewayConfigLogger()
                        }
                    }
                }
                return instance
            }
    }

    fun reportConfigStart(cmdTo: String?, contentJson: Map<String, String>) {
        // The id is "1" followed by AppUtil.getRandomString(15); until this first runs, sessionId
        // stays null and is sent as null.
        sessionId = "1" + AppUtil.getRandomString(15)
        startTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840801",
            "开始Gateway配网",
            0,
        )
    }

    /**
     * Wifi列表返回
     */
    fun reportWifiListReturn(cmdTo: String?, contentJson: Map<String, String>) {
        // Elapsed time since reportConfigStart, e.g. a start at 1000 ms and a list at 3500 ms
        // gives 2500. Before any start, startTime is 0, so the value is the whole current epoch
        // time.
        val useTime = System.currentTimeMillis() - startTime
        wifiListTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840805",
            "Wifi列表返回",
            useTime,
        )
    }

    fun reportWifiListFailure(cmdTo: String?, contentJson: Map<String, String>) {
        val useTime = System.currentTimeMillis() - startTime
        wifiListTime = System.currentTimeMillis()
        commitLog(
            cmdTo ?: "",
            contentJson,
            1,
            "-840806",
            "Wifi列表失败",
            useTime,
        )
    }

    fun reportConfigSuccess(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840803",
            "Gateway配网成功",
            System.currentTimeMillis() - startTime,
        )
    }

    fun reportConfigFailure(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            1,
            "-840804",
            "Gateway配网失败",
            System.currentTimeMillis() - startTime
        )
    }

    fun reportConfigEnd(cmdTo: String?, contentJson: Map<String, String>) {
        commitLog(
            cmdTo ?: "",
            contentJson,
            0,
            "840802",
            "结束Gateway配网",
            System.currentTimeMillis() - startTime
        )
    }

    /**
     * Shared sender for every report: a null contentJson becomes an empty string, otherwise the
     * map's toString text is written by Gson as one quoted JSON string.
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
            "GATEWAY CONFIG",
            cmdTo,
            LogSystemHelper.getUserId(),
            "408",
            System.currentTimeMillis(),
            duration,
            message,
            null,
            if (contentJson != null) GsonHolder.getGson().toJson(contentJson.toString()) else "",
            sessionId
        )
    }

}
