/*
 * Holds the app's status and error codes as compile-time constants: a few int codes for Bluetooth
 * commands and the network, and many string codes grouped by feature, such as auto-unlock,
 * calibration, OTA, gateway pairing and setup, IPC live view and recordings, face library and
 * keypad. String values carry their sign inside the text, so a code such as "-840301" matches only
 * with the minus included. Because each field is static final with a constant initializer, the
 * compiler copies the values into calling classes, and those must be rebuilt when a value changes.
 * _ER_IOTC_SESSION_START and _ER_IOTC_P2P_DISCONNECT both hold "810201", so a comparison by value
 * cannot tell them apart.
 */
package com.briririo.common;

import androidx.annotation.NonNull;

/**
 * Final with a private constructor, so INSTANCE is the only object. The int codes and the string
 * codes are separate sets: the network error is -80106 as an int but "-81006" as
 * APP_NETWORK_ERROR.
 */
public final class ErrorCode {

    /** 单例操作 */
    @NonNull
    public static final ErrorCode INSTANCE = new ErrorCode();

    private ErrorCode() {
        // 私有化构造器
    }

    /**
     * 下面是常见错误码
     */
    public static final int       ERROR_CODE_BLE_COMMAND_SUCCESS        = 0;
    /** 蓝牙连接搜索超时 */
    public static final int       ERROR_CODE_BLE_SEARCH_TIMEOUT         = -80100;
    /** 蓝牙连接失败 */
    public static final int       ERROR_CODE_BLE_CONNECT_FAILURE        = -80101;
    /** 蓝牙数据请求超时 */
    public static final int       ERROR_CODE_BLE_DATA_TIMEOUT           = -80102;
    /** 蓝牙数据解析异常 */
    public static final int       ERROR_CODE_BLE_DATA_ERROR             = -80103;
    /** 蓝牙设备未重置 */
    public static final int       ERROR_CODE_BLE_DEVICE_NOT_RESET       = -80104;
    /** 蓝牙设备已断开连接 */
    public static final int       ERROR_CODE_BLE_DEVICE_DISCONNECTED    = -80105;
    /** 网络错误 */
    public static final int       ERROR_CODE_NETWORK_ERROR              = -80106;

    /** 网络错误 */
    @NonNull
    public static final String    APP_NETWORK_ERROR                     = "-81006";

    /** 自动开锁状态 */
    @NonNull
    public static final String    ER_SL_DISABLE_AUTO_UNLOCK_840100      = "840100";
    /**
     * 840101 to 840104 continue the auto-unlock run that starts at 840100, and none of these five
     * carries a minus sign.
     */
    @NonNull
    public static final String    ER_SL_ENABLE_AUTO_UNLOCK_840101       = "840101";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SERVICE_CLOSE_840102  = "840102";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SERVICE_START_840103  = "840103";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SERVICE_DETAIL_840104 = "840104";

    /** 区域状态 */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_AREA_ENTER_840201   = "840201";
    /**
     * Area exit is 840202, one above the area-enter code, and both sit in the 8402xx block.
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_AREA_EXIT_840202    = "840202";

    /** 蓝牙状态 */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_BLE_DISABLE_840301  = "-840301";
    /**
     * After the BLE-disabled code -840301 the numbering jumps to 840310, and no constant here
     * holds 840302 through 840309.
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_BLE_START_SEARCH_840310  = "840310";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_BLE_SEARCHING_840311  = "840311";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SEARCH_FOUND_840312  = "840312";
    /**
     * Search outcomes 840313 to 840315 are stored with a leading minus, unlike the start,
     * searching and found codes 840310 to 840312.
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SEARCH_NOT_FOUND_840313  = "-840313";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SEARCH_TIMEOUT_840314  = "-840314";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SEARCH_ERROR_840315  = "-840315";
    /**
     * Connection codes begin at 840319 after a gap of three, then continue with 840320 and 840321
     * as positive strings.
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_START_CONNECT_840319  = "840319";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_CONNECTING_840320  = "840320";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_CONNECTED_840321  = "840321";
    /**
     * Connect failure is "-840322", the only negative code among 840319 to 840322.
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_CONNECT_FAILED_840322  = "-840322";
    /**
     * The unlock result codes 840330 to 840332 alternate in sign: success and in-progress are
     * positive, and failure is "-840331".
     */
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_SUCCESS_840330  = "840330";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_FAILED_840331  = "-840331";
    @NonNull
    public static final String    ER_SL_AUTO_UNLOCK_DOING_840332  = "840332";

    /**
     * Calibration uses the 8404xx block, where 840402 and 840405 are negative and 840401, 840403
     * and 840404 are positive.
     */
    @NonNull
    public static final String    ER_SL_CALIBRATE_START_840401  = "840401";
    @NonNull
    public static final String    ER_SL_CALIBRATE_ERROR_840402  = "-840402";
    @NonNull
    public static final String    ER_SL_CALIBRATE_DOING_840403  = "840403";
    @NonNull
    public static final String    ER_SL_CALIBRATE_SUCCESS_840404  = "840404";
    @NonNull
    public static final String    ER_SL_CALIBRATE_FAILED_840405  = "-840405";

    /**
     * Smart-lock OTA codes 840501 to 840504 cover start, progress, success and failure, and only
     * failure is negative.
     */
    @NonNull
    public static final String    ER_SL_OTA_START_840501  = "840501";
    @NonNull
    public static final String    ER_SL_OTA_DOING_840502  = "840502";
    @NonNull
    public static final String    ER_SL_OTA_SUCCESS_840503  = "840503";
    @NonNull
    public static final String    ER_SL_OTA_FAILED_840504  = "-840504";

    /**
     * Download codes continue the OTA block at 840505 to 840507, and both 840506 and 840507 are
     * stored with a minus sign.
     */
    @NonNull
    public static final String    _ER_SL_OTA_DOWNLOAD_START_840505  = "840505";
    @NonNull
    public static final String    _ER_SL_OTA_DOWNLOAD_FAILED_840506  = "-840506";
    @NonNull
    public static final String    _ER_SL_OTA_DOWNLOAD_SUCCESS_840507  = "-840507";

    //-------------------------------------IOTC session-------------------------------------//
    @NonNull
    public static final String    _ER_IOTC_SESSION_START                = "810201";
    /** 操作session */
    @NonNull
    public static final String    _ER_IOTC_P2P_DISCONNECT       = "810201";
    /**
     * Session success and connect success take 810202 and 810203, directly after the shared value
     * 810201.
     */
    @NonNull
    public static final String    _ER_IOTC_SESSION_SUCCESS              = "810202";
    @NonNull
    public static final String    _ER_IOTC_CONNECT_SUCCESS              = "810203";

    /** P2P命令 */
    @NonNull
    public static final String    _ER_P2P_COMMAND_SUCCESS               = "810501";

    /** 操作硬解码器 */
    @NonNull
    public static final String    _ER_HARD_CODEC_INIT_810601            = "810601";
    /**
     * Hardware decoder codes sit in the 8106xx block: init is 810601 and create is 810602.
     */
    @NonNull
    public static final String    _ER_HARD_CODEC_CREATE_810602          = "810602";

    /** 网关配对 */
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_START_840701         = "840701";
    /**
     * Gateway pairing steps count up from 840701, and only the failure code 840706 is negative.
     */
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_END_840702           = "840702";
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_PRESS_GATEWAY_END_840703  = "840703";
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_PRESS_AEGIS_START_840704  = "840704";
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_SUCCESS_840705       = "840705";
    @NonNull
    public static final String    _ER_GATEWAY_PAIR_FAILED_840706        = "-840706";

    /** 网关配置 */
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_START_840801       = "840801";
    /**
     * Gateway configuration repeats the pairing pattern one block higher at 8408xx, again with its
     * failure codes negative.
     */
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_END_840802         = "840802";
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_SUCCESS_840803     = "840803";
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_FAILED_840804      = "-840804";
    /**
     * The WiFi-related config codes follow at 840805 and 840806, and the WiFi list failure carries
     * the minus sign.
     */
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_WIFI_RESULT_840805  = "840805";
    @NonNull
    public static final String    _ER_GATEWAY_CONFIG_WIFI_LIST_FAILED_840806  = "-840806";

    //-----------------------------------AEGIS lock  begin--------------------------------------------------//
    /** 生命周期 */
    @NonNull
    public static final String    _ER_SL_AEGIS_RESUME_840602            = "840602";
    /**
     * Lifecycle codes are declared as 840602, 840603, 840604 and only then 840601, so source order
     * does not follow numeric order.
     */
    @NonNull
    public static final String    _ER_SL_AEGIS_PAUSE_840603             = "840603";
    @NonNull
    public static final String    _ER_SL_AEGIS_DESTROY_840604           = "840604";
    @NonNull
    public static final String    _ER_SL_AEGIS_CREATE_840601            = "840601";

    /** 操作蓝牙 */
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_FAILED_840605        = "-840605";
    /** 位置搜索 */
    @NonNull
    public static final String    _ER_SL_AEGIS_LOCATION_FAILED_840606   = "-840606";
    /**
     * BLE search and connect codes fill 840607 to 840611, with the search and connect failures
     * negative.
     */
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_SEARCH_840607        = "840607";
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_SEARCH_FAILED_840608  = "-840608";
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_START_CONNECT_840609  = "840609";
    /**
     * Its value is "-840610", the next number after the connect-start code 840609, not equal to
     * it.
     */
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_CONNECT_FAILED_840609  = "-840610";
    @NonNull
    public static final String    _ER_SL_AEGIS_BLE_CONNECT_SUCCESS_840611  = "840611";
    /** 开锁 */
    @NonNull
    public static final String    _ER_SL_AEGIS_UNLOCK_840612            = "840612";
    /**
     * Unlock failure is "-840613", while the attempt and success codes on either side of it,
     * 840612 and 840614, are positive.
     */
    @NonNull
    public static final String    _ER_SL_AEGIS_UNLOCK_FAILED_840613     = "-840613";
    @NonNull
    public static final String    _ER_SL_AEGIS_UNLOCK_SUCCESS_840614    = "840614";

    //-----------------------------------AEGIS lock  end--------------------------------------------------//

    //-----------------------------------APP setting-----------------------------------------------------//
    @NonNull
    public static final String    ERROR_APP_KEYPAD_EXECUTE_STATE        = "850102";
    /**
     * Keypad codes use the 8501xx block: execute and success are positive, and failure is
     * "-850104".
     */
    @NonNull
    public static final String    ERROR_APP_KEYPAD_SUCCESS_STATE        = "850103";
    @NonNull
    public static final String    ERROR_APP_KEYPAD_FAIL_STATE           = "-850104";

    /**
     * The OTA detection code -850101 is declared after 850102 to 850104, although it is
     * numerically first.
     */
    @NonNull
    public static final String    ERROR_APP_KEYPAD_DETECT_OTA_STATE     = "-850101";

    /** 网络信息 */
    @NonNull
    public static final String    ER_APP_NETWORK_INFORMATION_870101     = "870101";

    /** 设备解码信息 */
    @NonNull
    public static final String    _ER_APP_DEVICE_DECODEC_INFO_870201    = "870201";

    //--------------------------------------人脸------------------------------------------------//
    @NonNull
    public static final String    ER_FACE_ID_CREATE_OR_UPDATE_SUCCESS   = "880100";
    /** 人脸库操作 */
    @NonNull
    public static final String    ER_FACE_ID_ADD_FAIL_880101            = "-880101";
    /**
     * Face library failures run from -880101 to -880109, and several share a base name that
     * differs only in its digits, so match them by value.
     */
    @NonNull
    public static final String    ER_FACE_ID_ADD_FAIL_880102            = "-880102";
    @NonNull
    public static final String    ER_FACE_ID_ADD_FAIL_880103            = "-880103";
    @NonNull
    public static final String    ER_FACE_ID_ADD_FAIL_880104            = "-880104";
    @NonNull
    public static final String    ER_FACE_ID_UPDATE_FAIL_880105         = "-880105";
    @NonNull
    public static final String    ER_FACE_ID_UPDATE_OR_ADD_FAIL_880106  = "-880106";
    @NonNull
    public static final String    ER_FACE_ID_UPDATE_OR_ADD_FAIL_880107  = "-880107";
    @NonNull
    public static final String    ER_FACE_ID_UPDATE_OR_ADD_FAIL_880108  = "-880108";
    @NonNull
    public static final String    ER_FACE_ID_UPDATE_OR_ADD_FAIL_880109  = "-880109";

    //---------------------------------------IPC---------------------------------------------//
    /** 操作 live view */
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_CREATE_860601       = "860601";
    /**
     * Live-view lifecycle codes 860601 to 860604 follow the same create, resume, pause, destroy
     * pattern as the lock codes 840601 to 840604.
     */
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_RESUME_860602       = "860602";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_PAUSE_860603        = "860603";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_DESTROY_860604      = "860604";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_P2P_START_860605    = "860605";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_P2P_SUCCESS_860606  = "860606";
    /**
     * P2P timeout and offline are negative, -860607 and -860608, while the start and success codes
     * before them are positive.
     */
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_P2P_TIMEOUT_860607  = "-860607";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_P2P_OFFLINE_860608  = "-860608";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_LOAD_VIDEO_START_860609 = "860609";
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_LOAD_VIDEO_SUCCESS_860610 = "860610";
    /**
     * The video-load timeout is stored as "860611" with no minus, unlike the P2P timeout -860607.
     */
    @NonNull
    public static final String    _ER_IPC_LIVE_VIEW_LOAD_VIDEO_TIMEOUT_860611 = "860611";
    /**
     * IPC OTA download codes sit in the 8901xx block, next to the OTA codes 890101 to 890104 that
     * are declared further down.
     */
    @NonNull
    public static final String    _ER_IPC_OTA_DOWNLOAD_START_890105     = "890105";
    /**
     * Success holds "-890107" and failure holds "-890106"; both carry a minus, so callers tell
     * them apart by the full string.
     */
    @NonNull
    public static final String    _ER_IPC_OTA_DOWNLOAD_SUCCESS_890107   = "-890107";
    @NonNull
    public static final String    _ER_IPC_OTA_DOWNLOAD_FAILED_890106    = "-890106";

    /** 操作最新录像 */
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_UNKNOWN      = "-860301";
    /**
     * The recording codes -860302 to -860308 skip -860306, and every value in this group is
     * negative.
     */
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_NEVER_RECORD  = "-860302";
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_PARAMS_EXCEPTION  = "-860303";
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_ERROR_SUCCESS  = "-860304";
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_NETWORK_ERROR  = "-860305";
    @NonNull
    public static final String    ER_IPC_LOCAL_CLOUD_VIDEO_DELETE_UN_NORMAL_ERROR  = "-860307";
    @NonNull
    public static final String    ER_IPC_LOCAL_RECORD_PLAYING_ERROR     = "-860308";

    /** IPC event 本地录像检测 */
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_P2P_LENS_CLOSE     = "-860101";
    /**
     * Local-video codes are not declared in numeric order: -860108 comes third, and -860104
     * appears before -860103.
     */
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_P2P_NO_SD_CARD     = "-860102";
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_NO_SD_CARD         = "-860108";
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_P2P_PLAYBACK_EVENT_RECORD_NOT_FIND = "-860104";
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_PLAYBACK_EVENT_RECORDING = "-860103";
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_NONSUPPORT_RECORD  = "-860105"; //此设备不支持本地录像功能
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_GATEWAY_ONLINE_IPC_OFFLINE = "-860106"; //网关在线,IPC离线
    @NonNull
    public static final String    ER_IPC_LOCAL_VIDEO_RECORD_SAVE_FAIL   = "-860107";

    /**
     * IPC OTA progress, success and failure are 890102 to 890104, and the start code 890101 is
     * declared after them.
     */
    @NonNull
    public static final String    ER_IPC_OTA_DOING_890102              = "890102";
    @NonNull
    public static final String    ER_IPC_OTA_SUCCESS_890103            = "890103";
    @NonNull
    public static final String    ER_IPC_OTA_FAILED_890104             = "-890104";
    @NonNull
    public static final String    ER_IPC_OTA_START_890101              = "890101";

    /**
     * AV API connect success sits in the 8103xx block, between the 8102xx session codes and the
     * P2P command code 810501.
     */
    @NonNull
    public static final String    _ER_AVAPI_CONNECT_SUCCESS             = "810301";

    /**---------------------------------------------------------------------------------------------*/
    /**
     * P2P设备不在线
     */
    @NonNull
    public static final String    ERROR_P2P_CONNECT_DEVICE_OFFLINE      = "-90";

    /**
     * 云录像
     */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_PLAYBACK_EVENT_RECORDING  = "-860201";
    /** 无法获取云录像的endpoint */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_GET_ENDPOINT_FAIL  = "-860202";
    /** 视频丢帧 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_VIDEO_FRAME_DROP   = "-860203";
    /** 回放事件过时 */
    @NonNull
    public static final String    ER_IPC_CLOUD_EVENT_OUT_OF_DATE        = "-860204";
    /** 视频上传失败 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_UPLOAD_FAIL        = "-860205";
    /** 服务端不支持此设备 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_SERVICE_DEVICE_NONSUPPORT  = "-860206";
    /** 服务端不支持此设备固件 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_SERVICE_DEVICE_FIRMWARE_NONSUPPORT  = "-860207";
    /** 设备没有加入服务端 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_SERVICE_DEVICE_NOT_ADD_TO  = "-860208";
    /** 云录像请求event失败 */
    @NonNull
    public static final String    ER_IPC_CLOUD_VIDEO_GET_CLOUD_EVENT_FAIL   = "-860209";

    /**
     * 直播
     */
    @NonNull
    public static final String    ER_IPC_LIVE_VIEW_UNKNOWN              = "-860503";
    /** 设备没开镜头 */
    @NonNull
    public static final String    ER_IPC_LIVE_VIEW_LENS_OFF_LIVE        = "-860501";
    /** 设备离线 */
    @NonNull
    public static final String    ER_IPC_LIVE_VIEW_DEVICE_OFF_LINE      = "-860502";

    /** 成功打开流画面 */
    @NonNull
    public static final String    ER_IPC_LIVE_VIEW_SUCCESS              = "-860504";
}
