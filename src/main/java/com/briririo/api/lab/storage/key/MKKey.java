/*
 * Collects the string keys for stored values, grouped by region comments into home, auto unlock,
 * cloud auth, thread-pool tags, device settings, event center, user center, notification,
 * feedback, camera and log, with a few app-level keys at the end. Only constants live here, and
 * INSTANCE carries no state. Several values end in an underscore, so any string joined onto them
 * stays a separate segment. The stored string, not the constant's name, is what identifies an
 * entry, so changing a value leaves data written under the old string out of reach.
 */
package com.briririo.api.lab.storage.key;

import androidx.annotation.NonNull;

public final class MKKey {
    @NonNull public static final MKKey INSTANCE = new MKKey();

    // region MKKey Home
    @NonNull public static final String MK_KEY_HOME_CURRENT_FAMILY = "key_home_current_family1";
    @NonNull public static final String MK_KEY_HOME_CURRENT_LANGUAGE = "key_home_current_language";
    @NonNull public static final String MK_KEY_HOME_FAMILY_LIST = "key_family_list";
    @NonNull public static final String MK_KEY_HOME_DEVICE_LIST = "key_home_device_list";
    /**
     * Unlike its neighbours, this value ends in an underscore, so joining text to it yields
     * MK_ADD_DEVICE_LIST_ followed by that text, one key per suffix.
     */
    @NonNull public static final String MK_ADD_DEVICE_LIST = "MK_ADD_DEVICE_LIST_";
    @NonNull public static final String MK_KEY_HOME_IS_PERSONAL_MODE = "key_home_is_personal_mode";
    // endregion

    // region MKKey Home 自动解锁
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_OPEN = "key_home_auto_unlock_open";
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_IS_AWAY_HOME = "key_home_auto_unlock_is_away_home";
    /**
     * This key and the geofence and distance keys below keep upper-case values ending in an
     * underscore, unlike the key_home_auto_unlock_ values around them.
     */
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_LAST_TIME = "MK_KEY_AUTO_UNLOCK_LAST_TIME_";
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_SERVICE_ON_START_CALL = "key_home_auto_unlock_on_start_call";
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_UNLOCK_LIST = "key_home_auto_unlock_unlock_list";
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_GEOFENCE = "MK_KEY_AUTO_UNLOCK_GEOFENCE_";
    @NonNull public static final String MK_KEY_AUTO_UNLOCK_DISTANCE = "MK_KEY_AUTO_UNLOCK_DISTANCE_";
    // endregion

    // region MKKey Home Aws 自动登陆认证
    @NonNull public static final String MK_KEY_HOME_CLOUD_AWS_AUTH_TIME = "key_home_aws_auth_time";
    /**
     * Time, model and token share the key_home_aws_auth_ stem; two constants given the same string
     * would read and overwrite one entry.
     */
    @NonNull public static final String MK_KEY_HOME_CLOUD_AWS_AUTH_MODEL = "key_home_aws_auth_model";
    @NonNull public static final String MK_KEY_HOME_CLOUD_AWS_AUTH_TOKEN = "key_home_aws_auth_token";
    // endregion

    // region MKKEY Thread Pool
    @NonNull public static final String MK_ID_UPDATE_TAG = "key_udpate_tag_";
    /**
     * Each thread-pool tag ends in an underscore, so a suffix joined to it gives a distinct tag
     * string per suffix.
     */
    @NonNull public static final String MK_ID_UPDATE_LOG_TAG = "key_udpate_log_tag_";
    @NonNull public static final String MK_ID_STOP_LIVE_VIEW_TAG = "key_stop_live_view_tag_";
    @NonNull public static final String MK_AI_ABILITY_LIST_TAG = "key_ai_ability_list_tag_";
    @NonNull public static final String MK_EVENT_NOTIFICATION_TAG = "key_event_notification_tag_";
    // endregion

    //region device_setting

    @NonNull public static final String MK_ID_DEVICE_SETTING_WIFI_SSID = "key_device_setting_wifi_ssid";
    // endregion

    // region event_center
    @NonNull public static final String MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE = "MK_KEY_EVENT_LIST_LONG_PRESS_GUIDE";
    // endregion

    // region user center
    @NonNull public static final String MK_KEY_USER_PRIVACY = "MK_KEY_USER_PRIVACY";
    @NonNull public static final String MK_KEY_USER_CENTER_REGION_LAST_LANG = "key_user_center_last_lang";
    @NonNull public static final String MK_KEY_USER_CENTER_REGION_LAST_VERSION = "key_user_center_last_version";

    @NonNull public static final String MK_KEY_USER_CENTER_TOKEN = "key_user_center_token";
    @NonNull public static final String MK_KEY_USER_CENTER_TOKEN_EXPIRE = "key_user_center_token_expire";
    @NonNull public static final String MK_KEY_USER_CENTER_USER_INFO = "key_user_center_user_info";
    @NonNull public static final String MK_KEY_USER_CENTER_FEED_BACK_TYPE_LIST = "key_user_center_feed_back_type_list";
    @NonNull public static final String MK_KEY_USER_CENTER_COUNTRY_LANGUAGE_STATUS = "key_user_center_country_language_status";
    /**
     * The stored string is key_user_center_county_id, which differs from the constant's name; a
     * string typed by hand has to match it exactly.
     */
    @NonNull public static final String MK_KEY_USER_CENTER_COUNTRY_ID = "key_user_center_county_id";
    @NonNull public static final String MK_KEY_USER_CENTER_COUNTRY_INFO = "key_user_center_country_info";
    @NonNull public static final String MK_KEY_USER_CENTER_COUNTRY_INFO_LIST = "key_user_center_country_info_list";
    @NonNull public static final String MK_KEY_USER_CENTER_GLOBAL_INFO = "key_user_center_global_info";
    @NonNull public static final String MK_KEY_USER_CENTER_HEADIMG_URL = "key_user_center_head_img_url";

    // 工具页面
    @NonNull public static final String MK_KEY_HOME_STORE_AUTH = "key_user_center_store_auth";
    /**
     * The tool-page constants are named MK_KEY_HOME, but their values use the key_user_center_
     * stem.
     */
    @NonNull public static final String MK_KEY_HOME_STORE_URL = "key_user_center_store_url";
    @NonNull public static final String MK_KEY_HOME_LOG_URL = "key_user_center_log_url";
    @NonNull public static final String MK_KEY_HOME_FAQ_URL = "key_user_center_faq_url";
    @NonNull public static final String MK_KEY_USER_CENTER_IS_SHOW_TABLET = "key_user_center_is_show_tablet";
    // endregion

    //region MKKey Notification
    // notification channel
    @NonNull public static final String MK_NOTIFICATION_CHANNEL_ID = "key_notification_channel_id";
    @NonNull public static final String MK_NOTIFICATION_RING_NAME = "key_notification_ring_name";
    // endregion

    // region MKKEY FeedBack
    @NonNull public static final String MK_LAST_EVALUATE_TIME = "MK_LAST_EVALUATE_TIME";
    @NonNull public static final String MK_LAST_EVALUATE_VERSION = "MK_LAST_EVALUATE_VERSION";
    // endregion

    // region 相机
    // 指示灯指令
    @NonNull public static final String MK_KEY_INDICATOR_LIGHT = "MK_KEY_INDICATOR_LIGHT_";
    /**
     * Indicator light and device feature values end in an underscore, while the
     * camera-to-controller map below is one fixed key.
     */
    @NonNull public static final String MK_DEVICE_FEATURES = "MK_DEVICE_FEATURES_";
    // 相机和控制器对应关系
    @NonNull public static final String MK_KEY_DEVICE_CAMERA_CONTROLLER_MAP = "key_device_camera_controller_map";
    // endregion

    // region log system
    @NonNull
    public static final String MK_KEY_LOG_HARD_CODEC_INFO = "MK_KEY_LOG_HARD_CODEC_INFO_";
    /**
     * Of the log keys, hard-codec info and debug enable end in an underscore, while view enable
     * and max count do not.
     */
    @NonNull
    public static final String MK_KEY_LOG_VIEW_ENABLE = "MK_KEY_LOG_VIEW_ENABLE";
    @NonNull
    public static final String MK_KEY_LOG_MAX_COUNT = "MK_KEY_LOG_MAX_COUNT";
    @NonNull
    public static final String MK_KEY_LOG_DEBUG_ENABLE = "MK_KEY_LOG_DEBUG_ENABLE_";
    //endregion

    @NonNull
    public static final String MK_APP_VERSION_INT = "app_version_int";
    @NonNull
    public static final String MK_APP_START_TIME = "app_start_time";
    @NonNull
    public static final String MK_GOOGLE_TOKEN = "key_google_token";

}
