/*
 * Reports two hardware-decoder setup steps to LogSystemHelper.commitLogs, each tagged "HARD CODEC"
 * with cmdType "106", a fixed result code, the current user and time, and a null spend time.
 */
package com.briririo.logsystem.helper

import com.briririo.api.lab.storage.gson.GsonUtil
import com.briririo.logsystem.LogSystemHelper

class LogHardCodecHelper  {

    //初始化硬解
    fun initEnCodec(contentJson: MutableMap<String, String>) {
        // contentJson is sent as the JSON string of the map's toString() text, not as a JSON
        // object, so its keys do not appear as separate JSON fields.
        LogSystemHelper.commitLogs(
            0,
            "810601",
            "HARD CODEC",
            "",
            LogSystemHelper.getUserId(),
            "106",
            System.currentTimeMillis(),
            null,
            "初始化硬解码",
            null,
            GsonUtil.gson().toJson(contentJson.toString()),
        )
    }

    //创建MediaCodec
    fun createFormat(contentJson: MutableMap<String, String>) {
        LogSystemHelper.commitLogs(
            0,
            "810602",
            "HARD CODEC",
            "",
            LogSystemHelper.getUserId(),
            "106",
            System.currentTimeMillis(),
            null,
            "创建MediaCodec",
            null,
            GsonUtil.gson().toJson(contentJson.toString()),
        )
    }

    companion object {
        @JvmStatic
        private lateinit var instance: LogHardCodecHelper//私有静态创建一个与类相同实例对象

        @JvmStatic
        fun getInstance(): LogHardCodecHelper {
            // Once the instance is initialized, getInstance returns it without locking; the check
            // inside the lock covers concurrent first calls.
            if (!Companion::instance.isInitialized) {
                synchronized(LogHardCodecHelper::class.java) {
                    if (!Companion::instance.isInitialized) {
                        instance = LogHardCodecHelper()
                    }
                }
            }
            return instance
        }
    }
}
