/*
 * Persists small per-device and per-user settings in named MMKV stores through MMkvUtil, with each
 * key built as a fixed prefix plus an id. Three stores are used. "log_system" holds debug flags,
 * the log file limit and the hard-codec upload state. "device_setting" holds product lists, AI
 * ability lists and the event-notification and feature Parcelables. "event_center" holds indicator
 * light values. Lists are stored as Gson JSON and read back as typed arrays, Parcelables go
 * straight to MMkvUtil, and getters fall back to fixed defaults when a key is absent.
 */
package com.briririo.api.lab.storage

import android.os.Parcelable
import android.text.TextUtils
import com.briririo.storage.mmkv.MMkvUtil
import com.briririo.storage.module.ModuleMMKv
import com.google.gson.Gson
import com.vise.log.ViseLog
import kotlin.jvm.JvmStatic

/**
 * 设备相关设置持久化
 */
object MKSettingUtil {
    @JvmStatic
    fun setDebugAble(id: String?, isDebug: Boolean) {
        // A null or empty id writes nothing, and isDebugAble returns false for it, so no bare
        // "MK_KEY_LOG_DEBUG_ENABLE_" key is ever created.
        if (TextUtils.isEmpty(id)) {
            return
        }
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        MMkvUtil.getInstance()
            .putBoolean(mkv, "MK_KEY_LOG_DEBUG_ENABLE_" + id, isDebug)
    }

    @JvmStatic
    fun isDebugAble(id: String?): Boolean {
        if (TextUtils.isEmpty(id)) {
            return false
        }
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        // Returns false when no flag was stored for this id.
        return MMkvUtil.getInstance()
            .getBoolean(mkv, "MK_KEY_LOG_DEBUG_ENABLE_" + id, false)
    }

    /**
     * 设置最大存储的log文件个数 默认为30个
     */
    @JvmStatic
    fun setLogMaxCounts(counts: Int) {
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        MMkvUtil.getInstance().putInt(mkv, "MK_KEY_LOG_MAX_COUNT", counts)
    }

    @JvmStatic
    fun getLogMaxCounts(): Int {
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        // Returns 30 until setLogMaxCounts has stored a value.
        return MMkvUtil.getInstance().getInt(mkv, "MK_KEY_LOG_MAX_COUNT", 30)
    }

    /**
     * 记录硬编码信息是否上报过了
     */
    @JvmStatic
    fun putHardCodecUploaded(userId: String, isUploaded: Boolean) {
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        MMkvUtil.getInstance()
            .putBoolean(mkv, "MK_KEY_LOG_HARD_CODEC_INFO_" + userId, isUploaded)
    }

    fun getHardCodecUploaded(userId: String): Boolean {
        val mkv = ModuleMMKv.getInstance().mmkv("log_system")
        return MMkvUtil.getInstance()
            .getBoolean(mkv, "MK_KEY_LOG_HARD_CODEC_INFO_" + userId, false)
    }

    /**
     * 添加设备中记录账号添加的设备列表信息（持久化）
     */
    @JvmStatic
    fun <T> putAddProductList(data: List<T>?) {
        try {
            val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
            // A single key holds the whole list, whatever the account, and both a null list and an
            // empty list delete it.
            if (data == null || data.isEmpty()) {
                //如果清空了 产品列表， 那么以前保存的全部删除
                MMkvUtil.getInstance()
                    .remove(mkv, "MK_ADD_DEVICE_LIST_")
                return
            }
            // Any serialisation or storage failure is logged and nothing is stored.
            var json = Gson().toJson(data)
            MMkvUtil.getInstance()
                .putString(mkv, "MK_ADD_DEVICE_LIST_", json)
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        }
    }

    /**
     * 获取添加的设备列表（持久化）
     */
    @JvmStatic
    fun <T> getAddProductList(clazz: Class<Array<T>>): Array<T>? {
        return try {
            val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
            val json =
                MMkvUtil.getInstance().getString(mkv, "MK_ADD_DEVICE_LIST_")
                    ?: return null
            Gson().fromJson(json, clazz)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * ai能力信息数组
     */
    fun <T> putAiAbilityInfoList(productKey: String?, data: List<T>?) {
        try {
            val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
            // Unlike putAddProductList, only null removes the entry, so an empty list is stored as
            // "[]". A null productKey is concatenated as the text "null".
            if (data == null) {
                MMkvUtil.getInstance()
                    .remove(mkv, "key_ai_ability_list_tag_" + productKey)
                return
            }
            var json = Gson().toJson(data)
            MMkvUtil.getInstance()
                .putString(mkv, "key_ai_ability_list_tag_" + productKey, json)
        } catch (e: java.lang.Exception) {
            ViseLog.e(e.toString())
        }
    }

    /**
     * 获取ai能力信息数组
     */
    fun <T> getAiAbilityInfoList(productKey: String?, clazz: Class<Array<T>?>): Array<T>? {
        return try {
            val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
            val json =
                MMkvUtil.getInstance().getString(mkv, "key_ai_ability_list_tag_" + productKey)
                    ?: return null
            Gson().fromJson(json, clazz)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 告警通知的 本地开关设置，可扩展
     */
    fun <T: Parcelable?> getEventNotification(productKey: String?, tClass: Class<T>, def: T? = null): T? {
        val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
        return MMkvUtil.getInstance()
            .getParcelable(mkv, "key_event_notification_tag_" + productKey, tClass, def)
    }

    /** 告警通知的 本地开关设置，可扩展  */
    fun putEventNotification(productKey: String?, parcelable: Parcelable?) {
        val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
        MMkvUtil.getInstance()
            .putParcelable(
                mkv,
                "key_event_notification_tag_" + productKey,
                parcelable
            )
    }

    /**
     * 设备指示灯设置
     */
    @JvmStatic
    fun setIndicatorLight(pid: String, value: Int) {
        // Indicator values go to the "event_center" store rather than "device_setting".
        val mkv = ModuleMMKv.getInstance().mmkv("event_center")
        MMkvUtil.getInstance()
            .putInt(mkv, "MK_KEY_INDICATOR_LIGHT_" + pid, value)
    }

    /**
     * Returns -1 when nothing is stored for this pid.
     */
    fun getIndicatorLight(pid: String): Int {
        val mkv = ModuleMMKv.getInstance().mmkv("event_center")
        return MMkvUtil.getInstance()
            .getInt(mkv, "MK_KEY_INDICATOR_LIGHT_" + pid, -1)
    }

    /**
     * 设置设备本地的功能性本地设置信息
     */
    @JvmStatic
    fun putSettingFeatures(pid: String, featureSetting: Parcelable?) {
        val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
        // An empty pid passes null under the bare prefix key "MK_DEVICE_FEATURES_" and ignores
        // featureSetting.
        if (TextUtils.isEmpty(pid)) {
            MMkvUtil.getInstance()
                .putParcelable(mkv, "MK_DEVICE_FEATURES_" + pid, null)
            return
        }
        MMkvUtil.getInstance()
            .putParcelable(mkv, "MK_DEVICE_FEATURES_" + pid, featureSetting)
    }

    /**
     * 获取设备本地功能性设置信息
     */
    fun <T : Parcelable?> getSettingFeatures(pid: String, tClass: Class<T>, def: T? = null): T? {
        val mkv = ModuleMMKv.getInstance().mmkv("device_setting")
        return MMkvUtil.getInstance()
            .getParcelable(mkv, "MK_DEVICE_FEATURES_" + pid, tClass, def)
    }
}
