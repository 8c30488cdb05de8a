/*
 * Keeps app settings and cached data in named key-value stores. Each method asks ModuleMMKv for a
 * store by name, such as user_center, home, controller or device_setting, then reads or writes one
 * key, mostly through MMkvUtil. Values are strings, numbers, booleans, Parcelable objects, or
 * lists saved as Gson JSON arrays and read back as typed arrays. Because entries are split across
 * stores, the same key text in two stores names two separate entries. Some keys are a fixed prefix
 * followed by a caller's suffix, such as a MAC address, and nothing is kept in memory between
 * calls.
 */
package com.briririo.api.lab.storage

import android.os.Parcelable
import android.text.TextUtils
import com.briririo.smarthome.data.CountryInfo
import com.briririo.storage.IStorage
import com.briririo.storage.mmkv.MMkvUtil
import com.briririo.storage.module.ModuleMMKv
import com.google.gson.Gson
import com.vise.log.ViseLog

/**
 * Stateless holder of getter and setter pairs. Each pair must use the same store name and key, or
 * a value written by one half is not seen by the other.
 */
object MKDataUtil {

    /**
     * Single fixed key in the controller store, used only by the no-argument date pair below. The
     * keyed pair uses a different prefix, so the two never read each other's value.
     */
    private const val MK_KEY_CONTROLLER_KEY_CACHE =  "key_udpate_log_tag_"
    /**
     * Reads the unkeyed date from the controller store, passing "" as the default for the lookup.
     */
    fun getTodayDate(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_CONTROLLER_KEY_CACHE,"")
    }

    /**
     * Overwrites the single unkeyed date and leaves every keyed date unchanged.
     */
    fun putTodayDate(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_CONTROLLER_KEY_CACHE, value)
    }

    // 按 key 区分的日期
    private const val MK_KEY_CONTROLLER_TIME_ZONE_KEY_CACHE =  "key_udpate_tag_"
    @JvmStatic
    fun putTodayDate(key:String, value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_CONTROLLER_TIME_ZONE_KEY_CACHE+key, value)
    }

    /**
     * Must get the same key string that was given to putTodayDate(key, value), because the stored
     * key is built the same way by concatenation.
     */
    fun getTodayDate(key:String): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_CONTROLLER_TIME_ZONE_KEY_CACHE+key, "")
    }


    // 用户中心 cache ------------------- start -------------------

    // FAQ链接
    private const val MK_KEY_USER_CENTER_FAQ_URL = "key_user_center_faq_url"

    /**
     * FAQ link is kept in the home store even though it sits in the user-centre group, so any
     * change to the store name must be made in both methods.
     */
    fun getFAQUrl(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_FAQ_URL, "")
    }

    @JvmStatic
    fun putFAQUrl(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_FAQ_URL, value)
    }

    // 上传日志链接
    private const val MK_KEY_USER_CENTER_LOG_URL = "key_user_center_log_url"

    /**
     * Upload-log link, read from the same home store as the FAQ and store links.
     */
    fun getLogUrl(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_LOG_URL, "")
    }

    fun putLogUrl(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_LOG_URL, value)
    }

    // 商城地址
    private const val MK_KEY_USER_CENTER_STORE_URL = "key_user_center_store_url"

    /**
     * Store link lives in the home store, the same store that holds the family and device caches.
     */
    fun getStoreUrl(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_STORE_URL, "")
    }

    @JvmStatic
    fun putStoreUrl(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_STORE_URL, value)
    }

    // 商城存储时间
    private const val MK_KEY_USER_CENTER_STORE_AUTH = "key_user_center_store_auth"

    /**
     * Read as a Long with 0 as the default. A caller that treats 0 as "never saved" must not store
     * 0 itself.
     */
    fun getStoreAuth(): Long {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getLong(mmkv, MK_KEY_USER_CENTER_STORE_AUTH, 0)
    }

    /**
     * Accepts a nullable Long and passes it straight to MMkvUtil.putLong. What a null does there
     * depends on MMkvUtil.
     */
    @JvmStatic
    fun putStoreAuth(value: Long?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putLong(mmkv, MK_KEY_USER_CENTER_STORE_AUTH, value)
    }

    // 国家/地区唯一标识
    private const val MK_KEY_USER_CENTER_COUNTY_ID = "key_user_center_county_id"

    /**
     * Country/region identity lives in user_center, separate from the CountryInfo object and
     * country list kept under other keys below.
     */
    fun getUserCountyIdentity(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_COUNTY_ID, "")
    }

    fun putUserCountyIdentity(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_COUNTY_ID, value)
    }

    // 头像地址
    private const val MK_KEY_USER_CENTER_HEAD_IMG_URL = "key_user_center_head_img_url"

    /**
     * Avatar address, read as a string with "" passed as the default.
     */
    fun getHeadImgUrl(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_HEAD_IMG_URL, "")
    }

    fun putHeadImgUrl(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_HEAD_IMG_URL, value)
    }

    // token
    private const val MK_KEY_USER_CENTER_TOKEN = "key_user_center_token"

    @JvmStatic
    fun getToken(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_TOKEN, "")
    }

    @JvmStatic
    fun putToken(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_TOKEN, value)
    }


    // token 过期时间
    private const val MK_KEY_USER_CENTER_TOKEN_EXPIRE = "key_user_center_token_expire"

    /**
     * Expiry is stored as a String, not a number, so comparing it with a time needs parsing by the
     * caller.
     */
    fun getTokenExpire(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_TOKEN_EXPIRE, "")
    }

    @JvmStatic
    fun putTokenExpire(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_TOKEN_EXPIRE, value)
    }

    // 用户信息
    private const val MK_KEY_USER_CENTER_USER_INFO = "key_user_center_user_info"

    /**
     * tClass tells MMkvUtil which Parcelable class to rebuild from the stored bytes. defaultValue
     * defaults to null, so a Kotlin caller that leaves it out gets that default for an absent
     * entry.
     */
    fun <T : Parcelable> getUserInfo(tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getParcelable(mmkv, MK_KEY_USER_CENTER_USER_INFO, tClass, defaultValue)
    }

    /**
     * Unlike putGlobalInfo, a null value is not turned into a remove here. It is handed to
     * putParcelable as is, with no try/catch around the call.
     */
    @JvmStatic
    fun putUserInfo(value: Parcelable?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putParcelable(mmkv, MK_KEY_USER_CENTER_USER_INFO, value)
    }

    // 全局配置
    private const val MK_KEY_USER_CENTER_GLOBAL_INFO = "key_user_center_global_info"

    /**
     * Reads the global configuration object from user_center. The class passed in should match the
     * class that putGlobalInfo stored.
     */
    fun <T : Parcelable> getGlobalInfo(tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getParcelable(mmkv, MK_KEY_USER_CENTER_GLOBAL_INFO, tClass, defaultValue)
    }

    /**
     * A null value deletes the key instead of writing, so a later getGlobalInfo gets its default.
     */
    fun <T : Parcelable> putGlobalInfo(value: T?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
            if (value == null) {
                MMkvUtil.getInstance().remove(mmkv, MK_KEY_USER_CENTER_GLOBAL_INFO)
                return
            }
            MMkvUtil.getInstance().putParcelable(mmkv, MK_KEY_USER_CENTER_GLOBAL_INFO, value)
        } catch (e: java.lang.Exception) {
            // Logs only the exception's toString text, not its stack trace.
            ViseLog.e("$e")
        }
    }

    // 当前选择的家庭
    private const val MK_KEY_USER_CENTER_CURRENT_FAMILY = "key_home_current_family1"

    /**
     * The current family is kept in the home store under a key ending in "1". The setter below
     * must use the same store and key.
     */
    fun <T : Parcelable> getCurrentFamily(tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getParcelable(mmkv, MK_KEY_USER_CENTER_CURRENT_FAMILY, tClass, defaultValue)
    }

    /**
     * Same null-means-remove and catch-and-log pattern as putGlobalInfo, but in the home store.
     */
    fun <T : Parcelable> putCurrentFamily(value: T?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
            if (value == null) {
                MMkvUtil.getInstance().remove(mmkv, MK_KEY_USER_CENTER_CURRENT_FAMILY)
                return
            }
            MMkvUtil.getInstance().putParcelable(mmkv, MK_KEY_USER_CENTER_CURRENT_FAMILY, value)
        } catch (e: java.lang.Exception) {
            ViseLog.e("$e")
        }
    }

    // 家庭列表
    private const val FAMILY_LIST = "key_family_list"

    /**
     * Takes an array class because Gson needs the concrete element type at run time, which a
     * generic List<T> loses. For example, pass Array<Family>::class.java to get Array<Family>.
     */
    fun <T> getFamilyList(clazz: Class<Array<T>>): Array<T>? {
        return try {
            val key: String = FAMILY_LIST
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
            // Calls getString without a default, so the null check below depends on what MMkvUtil
            // returns for a missing key.
            val result: String? = MMkvUtil.getInstance().getString(mmkv, key)
            // A null lookup returns null without parsing. Malformed JSON makes Gson throw, and the
            // catch below turns that into null.
            if (result == null) null else Gson().fromJson(result, clazz)
        } catch (e: Exception) {
            // Failures here are printed with a stack trace, unlike the setters, which log through
            // ViseLog.
            e.printStackTrace()
            null
        }
    }

    /**
     * A null or empty list removes the key instead of storing "[]". After an empty list is saved,
     * getFamilyList finds no entry rather than an empty array.
     */
    @JvmStatic
    fun <T> putFamilyList(list: List<T>?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
            if (list == null || list.isEmpty()) {
                MMkvUtil.getInstance().remove(mmkv, FAMILY_LIST)
                return
            }
            // Gson serialises the list as a JSON array by reflection over the element fields,
            // which is the form getFamilyList parses back into an array.
            val json: String = Gson().toJson(list)
            MMkvUtil.getInstance().putString(mmkv, FAMILY_LIST, json)
        } catch (e: java.lang.Exception) {
            ViseLog.e("$e")
        }
    }

    // 反馈类型
    private const val MK_KEY_FEED_BACK_TYPE_LIST = "key_user_center_feed_back_type_list"

    /**
     * Same array-class reading pattern as getFamilyList, but for feedback types in the user_center
     * store.
     */
    @JvmStatic
    fun <T> getFeedbackTypeList(clazz: Class<Array<T>>): Array<T>? {
        return try {
            val key: String = MK_KEY_FEED_BACK_TYPE_LIST
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
            val result: String? = MMkvUtil.getInstance().getString(mmkv, key)
            if (result == null) null else Gson().fromJson(result, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Only null removes the key. An empty list is written as "[]" and reads back as an empty
     * array, which differs from the family and device lists.
     */
    @JvmStatic
    fun <T> putFeedbackTypeList(list: List<T>?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
            if (list == null) {
                MMkvUtil.getInstance().remove(mmkv, MK_KEY_FEED_BACK_TYPE_LIST)
                return
            }
            // Serialises the list to a JSON array string, so the element type must be one Gson can
            // map to JSON.
            val json: String = Gson().toJson(list)
            MMkvUtil.getInstance().putString(mmkv, MK_KEY_FEED_BACK_TYPE_LIST, json)
        } catch (e: java.lang.Exception) {
            ViseLog.e("$e")
        }
    }

    // Google token
    private const val MK_KEY_USER_CENTER_GOOGLE_TOKEN_KEY = "key_google_token"

    /**
     * Separate key from the main user token, so the two can be set and cleared on their own.
     */
    fun getGoogleToken(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_GOOGLE_TOKEN_KEY, "")
    }

    fun putGoogleToken(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_GOOGLE_TOKEN_KEY, value)
    }

    // 国家信息
    private const val MK_KEY_USER_CENTER_COUNTRY_INFO = "key_user_center_country_info"

    /**
     * The getter is generic, but putCountryInfo only accepts CountryInfo. Callers should pass
     * CountryInfo::class.java to read back what was written.
     */
    fun <T : Parcelable> getCountryInfo(tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getParcelable(mmkv, MK_KEY_USER_CENTER_COUNTRY_INFO, tClass, defaultValue)
    }

    /**
     * Passes the value, including null, straight to putParcelable, with no remove branch and no
     * exception handling.
     */
    fun putCountryInfo(value: CountryInfo?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putParcelable(mmkv, MK_KEY_USER_CENTER_COUNTRY_INFO, value)
    }

    // 国家信息列表
    private const val MK_KEY_USER_CENTER_COUNTRY_INFO_LIST = "key_user_center_country_info_list"

    /**
     * Reads the country list JSON. A missing or null lookup gives null, and a parse failure is
     * caught and also gives null.
     */
    fun <T> getCountryInfoList(clazz: Class<Array<T>>): Array<T>? {
        return try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
            val result: String? = MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_COUNTRY_INFO_LIST)
            if (result == null) null else Gson().fromJson(result, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Like the feedback list, only null removes the key, so an empty list is kept as "[]".
     */
    fun <T> putCountryInfoList(list: List<T>?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
            if (list == null) {
                MMkvUtil.getInstance().remove(mmkv, MK_KEY_USER_CENTER_COUNTRY_INFO_LIST)
                return
            }
            val json: String = Gson().toJson(list)
            MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_COUNTRY_INFO_LIST, json)
        } catch (e: java.lang.Exception) {
            ViseLog.e("$e")
        }
    }

    // 上次版本
    private const val MK_KEY_USER_CENTER_LAST_VERSION = "key_user_center_last_version"

    /**
     * Despite the name, this stores a generic last-version string under a user_center key not tied
     * to any country.
     */
    fun putCountryLastVersion(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_LAST_VERSION, value)
    }

    fun getCountryLastVersion(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_LAST_VERSION, "")
    }

    // 上次语言
    private const val MK_KEY_USER_CENTER_LAST_LANG = "key_user_center_last_lang"

    /**
     * Last language string, paired with getCountryLastLang, which passes "" as its default.
     */
    fun putCountryLastLang(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_LAST_LANG, value)
    }

    fun getCountryLastLang(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_LAST_LANG, "")
    }

    // 语言是否拉取
    private const val MK_KEY_USER_CENTER_COUNTRY_LANGUAGE_STATUS = "key_user_center_country_language_status"

    /**
     * Status is stored as a String, not a Boolean, so callers must agree on the text values they
     * compare.
     */
    fun putCountryLanguageStatus(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_USER_CENTER_COUNTRY_LANGUAGE_STATUS, value)
    }

    fun getCountryLanguageStatus(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_USER_CENTER_COUNTRY_LANGUAGE_STATUS, "")
    }

    // 当前语言
    private const val MK_KEY_HOME_CURRENT_LANGUAGE = "key_home_current_language"

    /**
     * Current language goes in the home store, while the last language above goes in user_center.
     * The two are separate entries.
     */
    fun putCurrentLanguage(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_HOME_CURRENT_LANGUAGE, value)
    }

    fun getCurrentLanguage(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_HOME_CURRENT_LANGUAGE, "")
    }

    // version_int
    private const val MK_KEY_USER_CENTER_VERSION_INT = "app_version_int"

    /**
     * Stores the version as an Int. getVersionInt passes 0 as its default, so 0 stands for "never
     * set" only if no caller stores 0.
     */
    fun setVersionInt(value: Int) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putInt(mmkv, MK_KEY_USER_CENTER_VERSION_INT, value)
    }

    fun getVersionInt(): Int {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getInt(mmkv, MK_KEY_USER_CENTER_VERSION_INT, 0)
    }

    // app_start_time
    private const val MK_KEY_USER_CENTER_START_TIME = "app_start_time"

    /**
     * Stored in user_center as an Int. Its getter uses a different default from the other Int
     * getters.
     */
    fun setAppStartTime(value: Int) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putInt(mmkv, MK_KEY_USER_CENTER_START_TIME, value)
    }

    /**
     * The default here is 1, not 0, so a fresh install reads 1 before any setAppStartTime call.
     */
    fun getAppStartTime(): Int {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getInt(mmkv, MK_KEY_USER_CENTER_START_TIME, 1)
    }

    // privacy
    private const val MK_KEY_USER_PRIVACY = "MK_KEY_USER_PRIVACY"

    /**
     * Privacy flag. getPrivacy passes false as its default, so it reads false until true is saved.
     */
    fun setPrivacy(value: Boolean) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putBoolean(mmkv, MK_KEY_USER_PRIVACY, value)
    }

    fun getPrivacy(): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getBoolean(mmkv, MK_KEY_USER_PRIVACY, false)
    }

    // last_evaluate_time
    private const val MK_KEY_USER_CENTER_LAST_EVALUATE_TIME = "MK_LAST_EVALUATE_TIME"

    /**
     * Evaluate time is a Long with 0 as its read default, stored next to the evaluate version
     * below.
     */
    fun setLastEvaluateTime(value: Long) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putLong(mmkv, MK_KEY_USER_CENTER_LAST_EVALUATE_TIME, value)
    }

    fun getLastEvaluateTime(): Long {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getLong(mmkv, MK_KEY_USER_CENTER_LAST_EVALUATE_TIME, 0)
    }

    // last_evaluate_version
    private const val MK_KEY_USER_CENTER_LAST_EVALUATE_VERSION = "MK_LAST_EVALUATE_VERSION"

    /**
     * Evaluate version is an Int, separate from the version stored by setVersionInt.
     */
    fun setLastEvaluateVersion(value: Int) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putInt(mmkv, MK_KEY_USER_CENTER_LAST_EVALUATE_VERSION, value)
    }

    fun getLastEvaluateVersion(): Int {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getInt(mmkv, MK_KEY_USER_CENTER_LAST_EVALUATE_VERSION, 0)
    }

    // 通知渠道
    private const val MK_KEY_NOTIFICATION_CHANNEL_ID = "key_notification_channel_id"

    /**
     * Notification channel id, kept as a string in user_center.
     */
    fun putNotificationChannelId(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_NOTIFICATION_CHANNEL_ID, value)
    }

    fun getNotificationChannelId(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_NOTIFICATION_CHANNEL_ID, "")
    }

    // 通知铃声
    private const val MK_KEY_NOTIFICATION_RING_NAME = "key_notification_ring_name"

    /**
     * Ring name is stored as given. An empty name cannot be told apart from the "" default passed
     * by the getter.
     */
    fun putNotificationRing(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_NOTIFICATION_RING_NAME, value)
    }

    fun getNotificationRing(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_NOTIFICATION_RING_NAME, "")
    }

    // 是否显示平板提示
    private const val MK_KEY_USER_CENTER_IS_SHOW_TABLET = "key_user_center_is_show_tablet"

    /**
     * Writing false is what turns the tablet tip off, because the getter below defaults to true.
     */
    fun putShowTabletTips(value: Boolean) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        MMkvUtil.getInstance().putBoolean(mmkv, MK_KEY_USER_CENTER_IS_SHOW_TABLET, value)
    }

    /**
     * Defaults to true, so the tip counts as on until putShowTabletTips(false) is called.
     */
    fun isShowTabletTips(): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("user_center")
        return MMkvUtil.getInstance().getBoolean(mmkv, MK_KEY_USER_CENTER_IS_SHOW_TABLET, true)
    }

    // 事件列表是否显示长按的提示
    private const val MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE = "MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE"

    @JvmStatic
    fun putEventListGuide(value: Boolean) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("event_center")
        MMkvUtil.getInstance().putBoolean(mmkv, MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE, value)
    }

    /**
     * Defaults to true, so the long-press guide counts as on until putEventListGuide(false) is
     * saved.
     */
    fun getEventListGuideTip(): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("event_center")
        return MMkvUtil.getInstance().getBoolean(mmkv, MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE, true)
    }


    // 用户中心 cache ------------------- end -------------------

    // 家庭管理 cache ------------------- start -------------------

    // 是否为个人模式
    private const val MK_KEY_HOME_IS_PERSONAL_MODE = "key_home_is_personal_mode"

    /**
     * Personal-mode flag in the home store. isPersonalMode reads false when it was never set.
     */
    fun putPersonalMode(value: Boolean) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putBoolean(mmkv, MK_KEY_HOME_IS_PERSONAL_MODE, value)
    }

    fun isPersonalMode(): Boolean {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getBoolean(mmkv, MK_KEY_HOME_IS_PERSONAL_MODE, false)
    }

    // AWS Token
    private const val MK_KEY_HOME_AWS_AUTH_TOKEN = "key_home_aws_auth_token"

    /**
     * AWS auth token in the home store, separate from the user tokens in user_center.
     */
    fun putAWSAuthToken(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_HOME_AWS_AUTH_TOKEN, value)
    }

    fun getAWSAuthToken(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_HOME_AWS_AUTH_TOKEN, "")
    }

    //AWS Token刷新时间
    private const val MK_KEY_HOME_AWS_AUTH_TIME = "key_home_aws_auth_time"

    /**
     * Nullable Long passed through to putLong. getAWSAuthTime passes 0 as its default, so a caller
     * comparing against this time must handle 0.
     */
    fun putAWSAuthTime(value: Long?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putLong(mmkv, MK_KEY_HOME_AWS_AUTH_TIME, value)
    }

    fun getAWSAuthTime(): Long {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getLong(mmkv, MK_KEY_HOME_AWS_AUTH_TIME, 0)
    }

    //AWS Data Model
    private const val MK_KEY_HOME_AWS_AUTH_MODEL = "key_home_aws_auth_model"

    /**
     * The key is the constant plus the caller's key with no separator, so key "dev1" becomes
     * "key_home_aws_auth_modeldev1". Each caller key keeps its own model.
     */
    fun putAWSAuthModel(key:String, value: Parcelable?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putParcelable(mmkv, MK_KEY_HOME_AWS_AUTH_MODEL + key, value)
    }

    /**
     * Must get the same key as putAWSAuthModel, and a tClass matching the Parcelable that was
     * stored.
     */
    fun <T : Parcelable> getAWSAuthModel(key:String, tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getParcelable(mmkv, MK_KEY_HOME_AWS_AUTH_MODEL + key, tClass, defaultValue)
    }

    // 上次截图时间
    fun getSnapshotSaveTime(url:String): Long {
        // The URL itself is the key in the home store, with no prefix. A URL equal to another home
        // key would read or overwrite that entry.
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        return MMkvUtil.getInstance().getLong(mmkv, url, 0)
    }

    @JvmStatic
    fun putSnapshotSaveTime(url:String, value: Long?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
        MMkvUtil.getInstance().putLong(mmkv, url, value)
    }

    // 设备列表
    private const val MK_KEY_HOME_DEVICE_LIST = "key_home_device_list"

    /**
     * Same array-class Gson reading as getFamilyList. Exceptions, including bad JSON, are printed
     * and turned into null.
     */
    @JvmStatic
    fun <T> getDeviceList(clazz: Class<Array<T>>): Array<T>? {
        return try {
            val key: String = MK_KEY_HOME_DEVICE_LIST
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
            val result: String? = MMkvUtil.getInstance().getString(mmkv, key)
            if (result == null) null else Gson().fromJson(result, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Null or empty removes the stored device list, matching putFamilyList and unlike the feedback
     * and country lists.
     */
    @JvmStatic
    fun <T> putDeviceList(list: List<T>?) {
        try {
            val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("home")
            if (list == null || list.isEmpty()) {
                MMkvUtil.getInstance().remove(mmkv, MK_KEY_HOME_DEVICE_LIST)
                return
            }
            val json: String = Gson().toJson(list)
            MMkvUtil.getInstance().putString(mmkv, MK_KEY_HOME_DEVICE_LIST, json)
        } catch (e: java.lang.Exception) {
            ViseLog.e("$e")
        }
    }

    // 离线钥匙，按mac地址保存
    private const val MK_KEY_OFFLINE_KEY = "aegis"

    /**
     * The constant names a whole store, not a key, and the MAC address is the key inside it. A
     * null value removes that address's entry, and there is no try/catch, so failures reach the
     * caller.
     */
    fun <T : Parcelable> putOfflineKey(macAddress: String, value: T?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv(MK_KEY_OFFLINE_KEY)
        if (value == null) {
            MMkvUtil.getInstance().remove(mmkv, macAddress)
            return
        }
        MMkvUtil.getInstance().putParcelable(mmkv, macAddress, value)
    }

    /**
     * Looks up by the same MAC string used in putOfflineKey. A different letter case or separator
     * is a different key.
     */
    fun <T : Parcelable> getOfflineKey(macAddress: String, tClass: Class<T>, defaultValue: T? = null): T? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv(MK_KEY_OFFLINE_KEY)
        return MMkvUtil.getInstance().getParcelable(mmkv, macAddress, tClass, defaultValue)
    }

    /**
     * Key in the device_setting store used by the Wi-Fi SSID pair below.
     */
    private const val MK_KEY_DEVICE_SETTING_WIFI_SSID = "key_device_setting_wifi_ssid"

    /**
     * Keeps a single SSID. Each write replaces the previous one.
     */
    fun putWifiSSIDValue(value: String?) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("device_setting")
        MMkvUtil.getInstance().putString(mmkv, MK_KEY_DEVICE_SETTING_WIFI_SSID, value)
    }

    fun getWifiSSIDValue(): String? {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("device_setting")
        return MMkvUtil.getInstance().getString(mmkv, MK_KEY_DEVICE_SETTING_WIFI_SSID, "")
    }

    private const val MK_KEY_LOG_VIEW_ENABLE = "MK_KEY_LOG_VIEW_ENABLE"
    /**
     * Reads through the IStorage returned by mmkv directly instead of through MMkvUtil, with false
     * as the default.
     */
    fun getLogViewEnable(): Boolean {
        return ModuleMMKv.getInstance().mmkv("device_setting").getBoolean(MK_KEY_LOG_VIEW_ENABLE, false)
    }

    /**
     * Writes straight to the device_setting store, the same path getLogViewEnable reads from.
     */
    fun setLogViewEnable(value: Boolean) {
        ModuleMMKv.getInstance().mmkv("device_setting").putBoolean(MK_KEY_LOG_VIEW_ENABLE, value)
    }

    /**
     * Prefix for per-key live-view stop times in the controller store. The caller's key is added
     * with no separator.
     */
    private const val MK_KEY_CONTROLLER_STOP_LIVE_VIEW_CACHE = "key_stop_live_view_tag_"

    /**
     * The key may be null, and Kotlin string concatenation writes it as the text "null", giving
     * "key_stop_live_view_tag_null". The getter only takes a non-null key.
     */
    fun putStopLiveViewTimestamp(key: String?, value: Long) {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        MMkvUtil.getInstance().putLong(mmkv, MK_KEY_CONTROLLER_STOP_LIVE_VIEW_CACHE + key, value)
    }

    /**
     * Passes 0 as its default, so a caller must treat 0 as "no stop time recorded".
     */
    fun getStopLiveViewTimestamp(key: String): Long {
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("controller")
        return MMkvUtil.getInstance().getLong(mmkv, MK_KEY_CONTROLLER_STOP_LIVE_VIEW_CACHE + key, 0)
    }

    /**
     * 记录门锁上次的拜访时间，按mac地址保存
     */
    private const val MK_KEY_AUTO_UNLOCK_LAST_HOME_TIME = "MK_KEY_AUTO_UNLOCK_LAST_TIME_"
    /**
     * TextUtils.isEmpty is true for null and "", so such a MAC writes nothing. Otherwise the key
     * is the prefix plus the MAC in the aegis_auto_unlock store.
     */
    fun setLastLiveHomeTime(mac: String?, time: Long) {
        if (TextUtils.isEmpty(mac)) return
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        MMkvUtil.getInstance().putLong(mmkv, MK_KEY_AUTO_UNLOCK_LAST_HOME_TIME + mac, time)
    }

    /**
     * Null or empty MAC returns 0 without opening the store. 0 is also the default passed for a
     * MAC with nothing saved.
     */
    fun getLastLiveHomeTime(mac: String?): Long {
        if (TextUtils.isEmpty(mac)) return 0
        val mmkv: IStorage = ModuleMMKv.getInstance().mmkv("aegis_auto_unlock")
        return MMkvUtil.getInstance().getLong(mmkv, MK_KEY_AUTO_UNLOCK_LAST_HOME_TIME + mac, 0)
    }
}
