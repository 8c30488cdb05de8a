/*
 * Reports the result of creating or updating the local face library to LogSystemHelper.commitLogs,
 * with "LOCAL FACE ID" and "801" fixed on every entry and no state kept between calls. Success
 * sends type 0 and code "880100", while exception sends type 1 with the caller's resCode. Duration
 * and session are left null, and the content map goes to Gson as its toString text.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import util.gson.GsonHolder

class FaceLibraryLogger {

    companion object {
        private lateinit var instance: FaceLibraryLogger

        @JvmStatic
        val sharedInstance: FaceLibraryLogger
            get() {
                // The unlocked check skips the lock once the instance exists; the check repeated
                // under the class lock keeps two racing first callers from building two instances.
                if (!::instance.isInitialized) {
                    synchronized(FaceLibraryLogger::class.java) {
                        if (!::instance.isInitialized) {
                            instance = FaceLibraryLogger()
                        }
                    }
                }
                return instance
            }
    }

    /**
     * 人脸库的创建/更新成功
     */
    fun reportFaceLibrarySuccess(cmdTo: String, contentJson: Map<String, String>) {
        LogSystemHelper.commitLogs(
            0,
            "880100",
            "LOCAL FACE ID",
            cmdTo,
            LogSystemHelper.getUserId(),
            "801",
            System.currentTimeMillis(),
            null,
            "人脸库的创建/更新成功",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null,
        )
    }

    /**
     * 人脸库的创建/更新异常
     */
    fun reportFaceLibraryException(resCode: String, cmdTo: String, contentJson: Map<String, String>) {
        LogSystemHelper.commitLogs(
            1,
            resCode,
            "LOCAL FACE ID",
            cmdTo,
            LogSystemHelper.getUserId(),
            "801",
            System.currentTimeMillis(),
            null,
            "人脸库的创建/更新异常",
            null,
            GsonHolder.getGson().toJson(contentJson.toString()),
            null,
        )
    }
}
