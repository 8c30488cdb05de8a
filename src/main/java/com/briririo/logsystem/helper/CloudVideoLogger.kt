/*
 * Sends cloud video playback results to LogSystemHelper.commitLogs through one lazily created
 * shared instance, with one call per report and no state kept between calls. Success always sends
 * type 0 with the fixed code "-860304", while exceptions send type 1 with the caller's resCode.
 * Both tag the entry "CLOUD VIDEO" and "602" with the current user id, and leave duration and
 * session null.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import util.gson.GsonHolder

class CloudVideoLogger {

    companion object {
        private lateinit var instance: CloudVideoLogger

        @JvmStatic
        val sharedInstance: CloudVideoLogger
            get() {
                if (!::instance.isInitialized) {
                    synchronized(CloudVideoLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = CloudVideoLogger()
                        }
                    }
                }
                return instance
            }
    }

    /**
     * 播放成功
     */
    fun reportPlaybackSuccess(cmdTo: String, contentJson: Map<String, String>) {

        // The map is turned into its toString text first, so Gson writes one quoted JSON string
        // rather than a JSON object.
        LogSystemHelper.commitLogs(
            0,
            "-860304",
            "CLOUD VIDEO",
            cmdTo,
            LogSystemHelper.getUserId(),
            "602",
            System.currentTimeMillis(),
            null,
            "播放成功",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

    /**
     * 播放异常
     */
    fun reportPlaybackException(
        resCode: String,
        cmdTo: String,
        contentJson: Map<String, String>
    ) {
        LogSystemHelper.commitLogs(
            1,
            resCode,
            "CLOUD VIDEO",
            cmdTo,
            LogSystemHelper.getUserId(),
            "602",
            System.currentTimeMillis(),
            null,
            "播放异常",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null
        )
    }

}
