/*
 * Maps a device's modelCode string, and for some checks its firmware version string, to capability
 * flags, categories and media parameters. Each check is a stateless lookup. It matches the code
 * exactly against string literals and, where needed, runs NormalUtil.compareVersion against a
 * threshold from Version. Function, Setting, Add, AI and Camera group the checks, and many of them
 * call Camera.isX1Device so that "010320", "010392" and "010395" are handled as one group. The
 * only mutable shared state is isDebug and the var thresholds in Version. isDebug must be set
 * before Version initializes, because the debug-dependent thresholds are chosen once at that
 * point.
 */
package com.briririo.common

import android.text.TextUtils
import com.briririo.utils.NormalUtil
import com.briririo.utils.StringUtils
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 根据设备 "modelCode" 区分设备类型，并判断设备是否支持某功能。
 */
object ModelCodeUtil {

    /**
     * Read only while Version initializes, which happens when one of its var properties is first
     * read. Changing this flag afterwards leaves the thresholds already chosen unchanged.
     */
    var isDebug = false

    /**
     * Firmware version thresholds used by the feature checks.
     */
    object Version {
        /**
         * Compile-time constants are inlined at each use site. Reading them neither initializes
         * Version nor depends on isDebug.
         */
        const val VERSION_AEGIS_GET_PARAMS = "2.1.3.9"
        const val VERSION_COST_DOWN_205X = "2.0.5.0"
        const val VERSION_DOORBELL_480P_CMD_SUPPORT_VERSION = "3.0.3.14"
        const val VERSION_EX_PRO_PZT_GO_TO_END_TIPS_SUPPORT_VERSION = "3.0.6.0"
        const val VERSION_RING_BELL_LAMP_STATUS = "2.0.8.1"
        const val VERSION_X1_SIREN = "10.3.1.0"
        const val VERSION_XC_B_SIREN_3065 = "3.0.6.5"
        const val VERSION_XC_G_SIREN_3065 = "3.0.6.5"

        /**
         * Unlike the const thresholds, these are mutable vars. Any code that reassigns one changes
         * the result of every later check that reads it, such as isSupportCheckStreaming.
         */
        var DEVICE_NEW_X1_CHECK_VIDEO_STREAM_MINVERSION = "10.0.0.9"
        var DEVICE_NEW_COSTDOWN_SERIES_CHECK_VIDEO_STREAM_MINVERSION = "2.0.0.9"

        // Debug builds use different thresholds.
        var DEVICE_CAMERA_SWITCH_LASTVERSION = if (ModelCodeUtil.isDebug) "9.1.6.22" else "9.1.6.23"
        var DEVICE_NEED_CAMERA_SWITCH_LASTVERSION = if (ModelCodeUtil.isDebug) "9.1.9.10" else "9.1.6.11"
        var DEVICE_NEW_NOTIFICATION_MINVERSION = if (ModelCodeUtil.isDebug) "1.0.2.1" else "1.0.2.2"
        var DEVICE_NEW_COSTDOWN_SERIES_SUPPORT_SIREN_SETTING_MINVERSION = "2.0.4.9"
        /**
         * Read by isPlayBackQueryTimeLineList, which returns the negated comparison against this
         * value for any code it does not list.
         */
        var DEVICE_NEW_COSTDOWN_SERIES_SUPPORT_PLAYBACK_QUERY_TIMELINE = "3.0.5.0"
    }

    /**
     * device "modelCode" field.
     */
    object TYPE {
        /**
         * Camera category.
         */
        const val CAMERA_TYPE = 3

        /**
         * Lock category.
         */
        const val LOCK_TYPE = 4

        /**
         * Others category.
         */
        const val ACCESSORY_TYPE = 5
    }

    /**
     * Cloud storage states as plain Ints. The expired state is negative, so it differs from both
     * the supported value and the unsupported value.
     */
    object Flag {
        const val NOT_SUPPORT_CLOUD_STORE_FLAG = 0
        const val SUPPORT_CLOUD_STORE_FLAG = 1
        const val CLOUD_STORE_EXPIRED = -1
    }

    //---------------------------------------------Function----------------------------------------------

    object Function {

        /**
         * Aspect ratio of the device's video.
         */
        @JvmStatic
        fun getAspectRatio(modelCode: String?): Float {
            // Only "011101" gets 4:3 (1.3333334f). Every other code, null included, gets 16:9
            // (1.7777778f).
            return if (modelCode == "011101") 1.3333334f else 1.7777778f
        }

        /**
         * Whether the device supports TS-resolution.
         */
        fun supportTsResolution(modelCode: String?): Boolean {
            // Uses exact string equality, so null or an unlisted code falls through to true. Only
            // "010501" and "010901" return false, and those are exactly the two codes
            // support480PTsPResolution accepts.
            if (modelCode == "010501") {
                return false
            } else if (modelCode == "010901") {
                return false
            }
            return true
        }

        /**
         * Whether the device supports hd-resolution.
         */
        fun supportHdResolution(modelCode: String?): Boolean {
            // Returns false only for "010802" and "011102", the two codes support2kResolution
            // accepts. So for any code exactly one of the HD and 2K checks is true.
            if (modelCode == "010802") {
                return false
            } else if (modelCode == "011102") {
                return false
            }
            return true
        }

        /**
         * Whether the device supports 2K resolution.
         */
        fun support2kResolution(modelCode: String?): Boolean {
            return "010802" == modelCode || "011102" == modelCode
        }

        /**
         * Whether the device supports all time video.
         */
        fun isSupportAllTimeVideo(modelCode: String?): Boolean {

            // A blocklist of seven codes. It returns false for exactly the codes for which
            // supportNewPlyBackStruct returns true. Null and unlisted codes return true here,
            // unlike isSupportTimeLine, which returns false for null or empty.
            if (modelCode == "010801") {
                return false
            } else if (modelCode == "010891") {
                return false
            } else if (modelCode == "010802") {
                return false
            } else if (modelCode == "011101") {
                return false
            } else if (modelCode == "011102") {
                return false
            } else if (modelCode == "010501") {
                return false
            } else if (modelCode == "010901") {
                return false
            }

            return true
        }

        /**
         * Whether the device supports sd-resolution.
         */
        fun supportSdResolution(modelCode: String?): Boolean {
            // Delegates to Camera.isX1Device, so "010320", "010392" and "010395" count, as do
            // "010501" and "010901". Null fails every test and returns false.
            return Camera.isX1Device(modelCode) || "010501" == modelCode || "010901" == modelCode
        }

        /**
         * Whether the device uses the new playback structure.
         */
        fun supportNewPlyBackStruct(modelCode: String?): Boolean {
            // An allowlist of the same seven codes that isSupportAllTimeVideo, isSupportTimeLine
            // and isQueryTimeLineList exclude. Null and unlisted codes give false.
            return if (modelCode == "010501")
                true
            else if (modelCode == "010801")
                true
            else if (modelCode == "010891")
                true
            else if (modelCode == "011101")
                true
            else if (modelCode == "010802") {
                true
            } else if (modelCode == "011102") {
                true
            } else if (modelCode == "010901") {
                true
            } else {
                false
            }
        }

        /**
         * Whether the device supports downloading recordings.
         */
        fun supportRecordDownLoad(modelCode: String?): Boolean {
            // The isOutdoorDevice list without "010891". isOutdoorDevice itself holds the same
            // seven codes as supportNewPlyBackStruct.
            return "010501" == modelCode || "010801" == modelCode || "011101" == modelCode
                    || "010802" == modelCode || "011102" == modelCode || "010901" == modelCode
        }

        /**
         * Whether the device is an outdoor device.
         */
        fun isOutdoorDevice(modelCode: String?): Boolean {
            return "010501" == modelCode || "010801" == modelCode || "010891" == modelCode || "011101" == modelCode
                    || "010802" == modelCode || "011102" == modelCode || "010901" == modelCode
        }

        /**
         * Whether the camera of device supports full-duplex audio.
         */
        fun supportFullDuplex(modelCode: String?): Boolean {
            // Accepts the X1 codes plus seven literals. Null fails both isX1Device and every
            // equality, giving false.
            val isSupportFullDuplex = Camera.isX1Device(modelCode) || "010328" == modelCode || "010327" == modelCode
                    || "010332" == modelCode || "010501" == modelCode || "011101" == modelCode || "011102" == modelCode || "010901" == modelCode
            return isSupportFullDuplex
        }

        /**
         * Whether accessories can be bound to the device.
         */
        fun supportBindAccessory(modelCode: String?): Boolean {
            // Accepts the X1 codes, "010326", "010330" and "010501". All of these also pass
            // Camera.isGateWayCameraForSub1G, which additionally accepts "010334".
            return (Camera.isX1Device(modelCode) || "010326" == modelCode || "010330" == modelCode || "010501" == modelCode)
        }

        /**
         * Whether the device supports the 480P TS-resolution.
         */
        fun support480PTsPResolution(modelCode: String?): Boolean {
            val isSupport = "010501" == modelCode
                    || "010901" == modelCode
            return isSupport
        }

        /**
         * Whether the device uses the new 480P resolution command for its firmware version.
         */
        fun support480PTsResolutionNewCmd(modelCode: String?, deviceVersion: String?): Boolean {
            // TextUtils.isEmpty treats null and a zero-length string alike, so either missing
            // input returns false before any version compare. This guard also means deviceVersion
            // is non-null when it reaches the !! below.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }

            if (modelCode == "010501") {
                return NormalUtil.compareVersion(deviceVersion!!,
                        Version.VERSION_DOORBELL_480P_CMD_SUPPORT_VERSION)
            }
            return false
        }

        /**
         * Whether the device supports PTZ.
         */
        fun supportPtzFunction(modelCode: String?): Boolean {
            // Null or empty gives false. Any other code, unknown ones included, gives true unless
            // it is one of the seven excluded codes. "010802" and "011102" are not excluded, so
            // they pass here and also pass supportAllDirectionPtzFunction.
            val isSupportPTZ = !(modelCode == null || modelCode.isEmpty()) &&
                    ("010324" != modelCode
                            && "010325" != modelCode
                            && "010501" != modelCode
                            && "010801" != modelCode
                            && "010891" != modelCode
                            && "011101" != modelCode
                            && "010901" != modelCode)

            return isSupportPTZ
        }

        /**
         * Whether the device supports PTZ in all directions.
         */
        fun supportAllDirectionPtzFunction(modelCode: String?): Boolean {
            return !(modelCode == null || modelCode.isEmpty()) && ("010802" == modelCode || "011102" == modelCode)
        }

        /**
         * Whether the device supports reporting power outages.
         */
        fun supportPowerOutageAlert(modelCode: String?): Boolean {
            // supportPowerOutageAlertOld below checks the same three codes.
            return "010891" == modelCode || "010801" == modelCode || "010802" == modelCode
        }

        /**
         * Whether the device supports reporting power outages.
         */
        fun supportPowerOutageAlertOld(modelCode: String?): Boolean {
            return "010891" == modelCode || "010801" == modelCode || "010802" == modelCode
        }

        /**
         * Whether the device supports the police siren.
         */
        fun supportPoliceSiren(modelCode: String?): Boolean {
            // A blocklist. Null is unequal to every literal, so null and unlisted codes return
            // true. Only the five codes that Camera.isAccessoryDevice accepts return false.
            return "010401" != modelCode && "0160401" != modelCode && "010402" != modelCode
                    && "0160402" != modelCode && "010408" != modelCode
        }

        /**
         * Whether the device reports ring events.
         */
        fun supportRingEvent(modelCode: String?): Boolean {
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * Whether the device supports playing back video by timeline.
         */
        fun isSupportTimeLine(modelCode: String?): Boolean {
            // Null or empty returns false. The seven listed codes return false, and any other
            // non-empty code, such as "010320", reaches true.
            if (modelCode.isNullOrEmpty()) {
                return false
            }
            if (modelCode.isNotEmpty()) {
                when (modelCode) {
                    "010501" -> return false
                    "010801" -> return false
                    "010891" -> return false
                    "011101" -> return false
                    "010802" -> return false
                    "011102" -> return false
                    "010901" -> return false
                }
            }
            return true
        }

        /**
         * Whether the device supports AI tracking.
         */
        @JvmStatic
        fun supportAutoTrack(modelCode: String?): Boolean {

            return "010802" == modelCode || "011102" == modelCode
        }

        /**
         * Whether the device is battery powered.
         */
        @JvmStatic
        fun supportBatteryPower(modelCode: String?): Boolean {
            // supportWakeUp accepts the same two codes, and so does Camera.isLowPowerDevice, which
            // additionally accepts "010901".
            return "011101" == modelCode || "011102" == modelCode
        }

        /**
         * Whether the device has to be woken up.
         */
        @JvmStatic
        fun supportWakeUp(modelCode: String?): Boolean {
            return "011101" == modelCode || "011102" == modelCode
        }

        /**
         * Whether tips are shown when PTZ goes to the end position.
         */
        fun supportPTZGOTOENDShowTips(modelCode: String?, deviceVersion: String?): Boolean {
            // A missing model or version returns true here, the opposite default of most
            // version-gated checks in this object.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return true
            }
            return if (supportPtzFunction(modelCode)) {
                if ("010802" == modelCode) {
                    NormalUtil.compareVersion(deviceVersion!!,
                            Version.VERSION_EX_PRO_PZT_GO_TO_END_TIPS_SUPPORT_VERSION)
                } else {
                    true
                }
            } else {
                false
            }
        }

        /**
         * Whether the device supports the lock function.
         */
        fun isSupportLock(modelCode: String?): Boolean {
            // isSupportLock, isSupportMessage, isSupportFloodLight and isSupportReplyVoice share
            // this body: they return true only for "010901" and "010501". isSupportFaceRecord
            // gives the same answer once both of its inputs are non-empty.
            if (TextUtils.isEmpty(modelCode)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010901" -> true
                "010501" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device supports messages.
         */
        fun isSupportMessage(modelCode: String?): Boolean {
            if (TextUtils.isEmpty(modelCode)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010901" -> true
                "010501" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device supports the siren controller.
         */
        fun isSupportSirenController(modelCode: String?, deviceVersion: String?): Boolean {
            // Both inputs must be non-empty. Once they are, the result depends on modelCode alone
            // and is true for the same five codes as isSupportSpotLight.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010801" -> true
                "010891" -> true
                "010802" -> true
                "011101" -> true
                "011102" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device supports the flood light.
         */
        fun isSupportFloodLight(modelCode: String?): Boolean {
            if (TextUtils.isEmpty(modelCode)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010901" -> true
                "010501" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device supports reply voice.
         */
        fun isSupportReplyVoice(modelCode: String?): Boolean {
            if (TextUtils.isEmpty(modelCode)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010901" -> true
                "010501" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device's online state is shown.
         */
        fun isDeviceOnlineShow(modelCode: String?, deviceVersion: String? = ""): Boolean {

            // Null or empty gives false. It returns true for the five codes
            // Camera.isAccessoryDevice accepts plus "010701", "011001" and "011002". Callers may
            // omit deviceVersion because it has a default.
            return if (modelCode.isNullOrEmpty()) {
                false
            } else {
                when (modelCode) {
                    "0160401" -> true
                    "0160402" -> true
                    "010401" -> true
                    "010402" -> true
                    "010408" -> true
                    "010701" -> true
                    "011001" -> true
                    "011002" -> true
                    else -> false
                }

            }
        }

        /**
         * Whether the device supports the spot light.
         */
        fun isSupportSpotLight(modelCode: String?): Boolean {
            // Same five codes as isSupportSirenController and Setting.isSupportSpotlight, but only
            // a non-empty modelCode is required.
            if (TextUtils.isEmpty(modelCode)) {
                return false
            }
            val isSupport = when (modelCode) {
                "010801" -> true
                "010891" -> true
                "010802" -> true
                "011101" -> true
                "011102" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * 获取不同modelCode的录像的帧率
         */
        fun getDeviceFrameRate(modelCode: String?): Int {
            // Every branch, else and null included, yields 15.
            return when (modelCode) {
                "010501" -> {
                    15
                }
                "011101" -> {
                    15
                }
                else -> 15
            }
        }

        /**
         * Whether the device supports checking the video stream.
         */
        fun isSupportCheckStreaming(modelCode: String?, deviceVersion: String?): Boolean {
            // isNullOrEmpty smart-casts both parameters to String, which is why the compareVersion
            // calls below need no !!.
            if (modelCode.isNullOrEmpty() || deviceVersion.isNullOrEmpty()) {
                return false
            }

            return if (Camera.isX1Device(modelCode)) {
                NormalUtil.compareVersion(deviceVersion, Version.DEVICE_NEW_X1_CHECK_VIDEO_STREAM_MINVERSION)
            } else {
                when (modelCode) {
                    "010801" -> true
                    "010891" -> true
                    "010802" -> true
                    "011001" -> true
                    "011002" -> true
                    "011101" -> true
                    "011102" -> true
                    "010501" -> true
                    "010901" -> true
                    else -> NormalUtil.compareVersion(deviceVersion, Version.DEVICE_NEW_COSTDOWN_SERIES_CHECK_VIDEO_STREAM_MINVERSION)

                }
            }

        }

        /**
         * Whether the device supports switching the camera.
         */
        fun isSupportCameraSwitch(modelCode: String?, deviceVersion: String?): Boolean {
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }

            if (modelCode != null) {
                return when (modelCode) {
                    "010501" -> false
                    "010901" -> false
                    "010320" -> NormalUtil.compareVersion(deviceVersion!!, Version.DEVICE_CAMERA_SWITCH_LASTVERSION)
                    "010392" -> NormalUtil.compareVersion(deviceVersion!!, Version.DEVICE_CAMERA_SWITCH_LASTVERSION)
                    "010395" -> NormalUtil.compareVersion(deviceVersion!!, Version.DEVICE_CAMERA_SWITCH_LASTVERSION)
                    else -> true
                }
            }
            return true
        }

        /**
         * Whether the device supports the health assessment.
         */
        fun isSupportHealthAssessment(modelCode: String?, deviceVersion: String?): Boolean {
            // True only for "010801", "010891", "010802", "011101" and "011102". X1 codes and
            // unlisted codes return false, and the version serves only as a presence check.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }
            if (modelCode != null) {
                return when (modelCode) {
                    "010320" -> false
                    "010392" -> false
                    "010395" -> false
                    "010801" -> true
                    "010891" -> true
                    "010802" -> true
                    "011101" -> true
                    "011102" -> true
                    else -> false

                }
            }
            return false
        }

        /**
         * Whether the device supports face records.
         */
        fun isSupportFaceRecord(modelCode: String?, deviceVersion: String?): Boolean {
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }

            val isSupport = when (modelCode) {
                "010901" -> true
                "010501" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device supports AI settings.
         */
        fun isSupportAiSetting(modelCode: String?, deviceVersion: String?): Boolean {
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }

            // After the presence guard this is an allowlist. Unlisted codes, "010891" among them,
            // return false here, unlike Setting.isSupportAiContainer, which defaults to true.
            return when (modelCode) {
                "010320" -> false
                "010392" -> false
                "010395" -> false
                "010801" -> true
                "010802" -> true
                "011101" -> true
                "011102" -> true
                "010901" -> true
                "010501" -> true
                else -> false
            }
        }

        /**
         * return 录像的时长，如果为零则为全时录制
         */
        fun getEventPlayLastTime(modelCode: String?): Long {
            // Codes not listed, null included, get 3L.
            return when (modelCode) {
                "010501" -> 0L
                "010891" -> 0L
                "011101" -> 0L
                else -> 3L
            }
        }

        /**
         * Device category, one of [TYPE].
         */
        fun getDeviceType(modelCode: String?, deviceVersion: String?): Int {
            // Lock detection runs first, so "010601" is LOCK_TYPE (4) even when a version is
            // present.
            if ((modelCode == "010601" || modelCode == "010601")) {
                return ModelCodeUtil.TYPE.LOCK_TYPE
            }

            if ((!deviceVersion.isNullOrEmpty()
                            && (modelCode != "010901")
                            && (modelCode != "011101"))
                    || (modelCode == "011001")
                    || (modelCode == "011002")
                    || modelCode == "010701") {
                return ModelCodeUtil.TYPE.ACCESSORY_TYPE
            } else {
                return ModelCodeUtil.TYPE.CAMERA_TYPE
            }
        }

        /**
         * 检测是否为子设备
         */
        fun isChildDevice(modelCode: String?): Boolean {
            // Accepts the same five codes as Camera.isAccessoryDevice and
            // Add.supportSubDeviceOfSub1G.
            when (modelCode) {
                "010401" -> return true
                "010402" -> return true
                "010408" -> return true
                "0160401" -> return true
                "0160402" -> return true
                else -> return false
            }
        }

        /**
         * Whether the playback timeline list is queried for this device and version.
         */
        @JvmStatic
        fun isPlayBackQueryTimeLineList(modelCode: String?, deviceVersion: String?): Boolean {
            // A missing input returns false before the when, so the deviceVersion!! in the else
            // branch never sees null.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return false
            }

            when (modelCode) {
                "011101" -> {
                    return false
                }
                "010501" -> {
                    return false
                }
                "010801" -> {
                    return false
                }
                "010891" -> {
                    return false
                }
                "010802" -> {
                    return false
                }
                "011102" -> {
                    return false
                }
                "010901" -> {
                    return false
                }
                "010395" -> {
                    return true
                }
                "010392" -> {
                    return true
                }
                "010320" -> {
                    return true
                }
                else -> {
                    return !NormalUtil.compareVersion(deviceVersion!!, Version.DEVICE_NEW_COSTDOWN_SERIES_SUPPORT_PLAYBACK_QUERY_TIMELINE)
                }
            }
        }

        /**
         * Whether the timeline list is queried for this device.
         */
        fun isQueryTimeLineList(deviceModelCode: String): Boolean {
            // The parameter is non-null. A Kotlin caller cannot pass null, and a Java caller
            // passing null gets the exception from the parameter check Kotlin inserts into public
            // functions.
            return deviceModelCode != "010501"
                    && deviceModelCode != "010801"
                    && deviceModelCode != "010891"
                    && deviceModelCode != "011101"
                    && deviceModelCode != "010802"
                    && deviceModelCode != "011102"
                    && deviceModelCode != "010901"
        }

        /**
         * Whether the command for getting the camera switch status needs to be sent.
         */
        fun isNeedSendGetCameraSwitchStatusCommand(modelCode: String?, deviceVersion: String?): Boolean {
            // A missing model or version returns true, so the status command is treated as needed
            // whenever either is unknown.
            if (TextUtils.isEmpty(modelCode) || TextUtils.isEmpty(deviceVersion)) {
                return true
            }
            when (modelCode) {
                "011101" -> return false
                "010501" -> return false
                "010801" -> return false
                "010891" -> return false
                "010802" -> return false
                "011102" -> return false
                "010901" -> return false
                "010395", "010392", "010320" -> {
                    // After deviceVersion!! the parameter is smart-cast to String, so the second
                    // comparison can pass it without !!.
                    val firmwareVersion = NormalUtil.compareVersion(
                            deviceVersion!!,
                            Version.DEVICE_CAMERA_SWITCH_LASTVERSION
                    )
                    val firmwareVersionNew = NormalUtil.compareVersion(
                            deviceVersion,
                            Version.DEVICE_NEED_CAMERA_SWITCH_LASTVERSION
                    )
                    return if (firmwareVersion) {
                        !firmwareVersionNew
                    } else {
                        return false
                    }
                }
                else -> {
                    // Any unlisted non-empty code, including the five accessory codes, returns
                    // true.
                    return true
                }
            }
        }

        /**
         * Whether the device shows online only when a device version is present.
         */
        private fun isAegisOrKeypadShowOnline(modelCode: String?, deviceVersion: String? = ""): Boolean {

            // True only for "010409", "010601" or "010602" with a non-empty deviceVersion. An
            // omitted version takes the default and counts as absent.
            return if (modelCode.isNullOrEmpty()) {
                false
            } else {
                when (modelCode) {
                    "010409" -> !TextUtils.isEmpty(deviceVersion)
                    "010601" -> !TextUtils.isEmpty(deviceVersion)
                    "010602" -> !TextUtils.isEmpty(deviceVersion)
                    else -> false
                }

            }
        }

        /**
         * 设备列表中的默认名称
         */
        fun getDefaultName(modelCode: String?): String {

            // For "011101" the name is "EV-" followed by the result of
            // StringUtils.getRandomNumbersAndLetters(4), uppercased with Locale.ROOT so that the
            // device locale cannot change the case mapping. Every other code gets an empty string.
            return when (modelCode) {
                "011101" -> {
                    "EV-" + StringUtils.getRandomNumbersAndLetters(4).toUpperCase(Locale.ROOT)
                }
                else -> ""
            }
        }

        /**
         * 是否支持关机模式
         */
        fun deviceSettingPageSupportOffMode(modelCode: String): Boolean {
            // Every branch, else included, returns false, so the result is false for any code.
            return when (modelCode) {
                "0160401" -> false
                "0160402" -> false
                "010401" -> false
                "010402" -> false
                "010408" -> false
                "010601" -> false
                "010602" -> false
                else -> false
            }
        }

        /**
         * Whether the device only supports cloud storage.
         */
        fun onlySupportCloudStorage(modelCode: String?): Boolean {
            // onlySupportLocalStorage below accepts only the X1 codes, so no code passes both
            // checks.
            return "010801" == modelCode || "010802" == modelCode
        }

        /**
         * Whether the device only supports local storage.
         */
        fun onlySupportLocalStorage(modelCode: String?): Boolean {
            return Camera.isX1Device(modelCode)
        }

        /**
         * Audio encoder type used for recording.
         */
        fun recordSupportAudioEncoderType(modelCode: String?): Int {
            // Null or empty returns 3, the same as an unlisted code. The eight listed codes get 2.
            if (TextUtils.isEmpty(modelCode)) {
                return 3
            }
            return when (modelCode) {
                "010501" -> 2
                "010801" -> 2
                "010802" -> 2
                "010891" -> 2
                "010901" -> 2
                "011001" -> 2
                "011101" -> 2
                "011102" -> 2
                else -> 3
            }
        }

        /**
         * Audio bit rate of the device.
         */
        fun supportAudioBitRate(modelCode: String?): Int {
            // Null or empty returns 128000, but an unlisted non-empty code gets 64000, so a
            // missing code and an unknown one get different rates. "010901", "011101" and "011102"
            // fall into the 64000 group.
            if (TextUtils.isEmpty(modelCode)) {
                return 128000
            }
            return when (modelCode) {
                "010501" -> 128000
                "010801" -> 128000
                "010802" -> 128000
                "010891" -> 128000
                "011001" -> 128000
                else -> 64000
            }
        }

        /**
         * Audio encoder type of the device.
         */
        fun supportAudioEncoderType(modelCode: String?): Int {
            // "011001" is not in this list, so it gets 1 here but 2 from
            // recordSupportAudioEncoderType. Null or empty also gets 1.
            if (TextUtils.isEmpty(modelCode)) {
                return 1
            }
            return when (modelCode) {
                "010501" -> 2
                "010801" -> 2
                "010802" -> 2
                "010891" -> 2
                "010901" -> 2
                "011101" -> 2
                "011102" -> 2
                else -> 1
            }
        }

        /**
         * Audio sample rate of the device.
         */
        fun supportAudioSampleRate(modelCode: String?): Int {
            // Three tiers: 48000 for five codes and for null or empty, 16000 for "010901",
            // "011101" and "011102", and 8000 for anything else.
            if (TextUtils.isEmpty(modelCode)) {
                return 48000
            }
            return when (modelCode) {
                "010501" -> 48000
                "010801" -> 48000
                "010802" -> 48000
                "010891" -> 48000
                "011001" -> 48000
                "010901" -> 16000
                "011101" -> 16000
                "011102" -> 16000
                else -> 8000
            }
        }

    }

    //---------------------------------------------Add----------------------------------------------

    object Add {

        /**
         * Whether the X1 add process is used when the device is added.
         */
        fun supportX1AddProcess(modelCode: String?): Boolean {
            // Accepts the X1 codes and "011002". supportBle accepts these too, plus "010601" and
            // "010409".
            return Camera.isX1Device(modelCode) || "011002" == modelCode
        }

        /**
         * Whether BLE is used when the device is added.
         */
        fun supportBle(modelCode: String?): Boolean {
            val isSupport = Camera.isX1Device(modelCode)
                    || modelCode == "010601"
                    || modelCode == "010409"
                    || modelCode == "011002"
            return isSupport
        }

        /**
         * Whether the BLE help page is shown when the device is added.
         */
        fun supportBleHelpPage(modelCode: String?): Boolean {
            // Differs from supportBle: it includes "0103X1" but not "011002".
            val isSupport = Camera.isX1Device(modelCode)
                    || modelCode == "010601"
                    || modelCode == "0103X1"
                    || modelCode == "010409"
            return isSupport
        }

        /**
         * Whether the device is added by scanning a QR code.
         */
        fun supportQrCode(modelCode: String?): Boolean {
            // This list holds codes containing letters, such as "0103X1" and "0108EX". The match
            // stays exact and case-sensitive, and null returns false.
            val isSupport = when (modelCode) {
                "0103X1" -> true
                "0103CC" -> true
                "0103XC" -> true
                "010501" -> true
                "010801" -> true
                "010891" -> true
                "0108EX" -> true
                "010802" -> true
                "0109EX" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device can be added as a sub device of the AI box.
         */
        fun supportSubDeviceOfAiBox(modelCode: String?): Boolean {
            // Same three codes as Camera.isLowPowerDevice.
            val isSupport = when (modelCode) {
                "010901" -> true
                "011101" -> true
                "011102" -> true
                else -> false
            }
            return isSupport
        }

        /**
         * Whether the device is a Sub-1G sub device.
         */
        fun supportSubDeviceOfSub1G(modelCode: String?): Boolean {
            val isSupport = when (modelCode) {
                "010401" -> true
                "0160401" -> true
                "010402" -> true
                "0160402" -> true
                "010408" -> true
                else -> false
            }
            return isSupport
        }

    }

    //---------------------------------------------Setting----------------------------------------------

    /**
     * Camera Setting Function.
     */
    object Setting {

        /**
         * 是否支持 本地的存储卡保存
         */
        @JvmStatic
        fun isSupportSdMemoryCard(modelCode: String?, deviceVersion: String?): Boolean {
            // A blocklist over a when, so null and unlisted codes return true. The five refused
            // codes are the ones Function.isSupportSpotLight accepts.
            return when (modelCode) {
                "011101" -> false
                "010891" -> false
                "010802" -> false
                "011102" -> false
                "010801" -> false
                else -> true
            }
        }

        /**
         * 是否支持 LED 灯设置
         */
        @JvmStatic
        fun isSupportLedLight(modelCode: String?, deviceVersion: String?): Boolean {
            // isSupportLedLight, isSupportWideDynamic, isSupportThirdServiceContainer and
            // isSupportOuterDoorbell all return true for exactly "010501" and "010901".
            // isSupportSwitchLens and isSupportRecordWay return the negation.
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * 是否支持 切换镜头设置
         */
        @JvmStatic
        fun isSupportSwitchLens(modelCode: String?, deviceVersion: String?): Boolean {
            // Null is unequal to both literals, so null returns true.
            return "010501" != modelCode && "010901" != modelCode
        }

        /**
         * 是否支持 宽动态设置
         */
        @JvmStatic
        fun isSupportWideDynamic(modelCode: String?, deviceVersion: String?): Boolean {
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * 是否支持 第三方服务设置
         */
        @JvmStatic
        fun isSupportThirdServiceContainer(modelCode: String?, deviceVersion: String?): Boolean {
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * 是否支持 外置门铃设置
         */
        @JvmStatic
        fun isSupportOuterDoorbell(modelCode: String?, deviceVersion: String?): Boolean {
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * 是否支持 门铃灯状态设置
         */
        @JvmStatic
        fun isSupportRangLampStatus(modelCode: String?, deviceVersion: String?): Boolean {
            return ("010501" == modelCode || "010901" == modelCode) && isOverVerVersion(deviceVersion, Version.VERSION_RING_BELL_LAMP_STATUS)
        }

        /**
         * True for five codes, the same five as Function.isSupportSpotLight. Null returns false.
         */
        @JvmStatic
        fun isExSeriesDevices(modelCode: String?): Boolean {

            return when {
                "010801" == modelCode -> true
                "010891" == modelCode -> true
                "011102" == modelCode -> true
                "011101" == modelCode -> true
                "010802" == modelCode -> true
                else -> false
            }

        }

        /**
         * Returns false for every input.
         */
        @JvmStatic
        fun isSupportVideoEncode(modelCode: String?, deviceVersion: String?): Boolean {
            return false
        }

        /**
         * Returns true for every input. isSupportRecordContainer and isSupportEventContainer do
         * the same.
         */
        @JvmStatic
        fun isSupportVideoContainer(modelCode: String?, deviceVersion: String?): Boolean {
            return true
        }

        @JvmStatic
        fun isSupportRecordContainer(modelCode: String?, deviceVersion: String?): Boolean {
            return true
        }

        @JvmStatic
        fun isSupportEventContainer(modelCode: String?, deviceVersion: String?): Boolean {
            return true
        }

        @JvmStatic
        fun isSupportPersonalStyleContainer(modelCode: String?, deviceVersion: String?): Boolean {

            // Inside Setting, these unqualified calls resolve to Setting's own
            // isSupportReplyVoice, not the Function one. For example, "010802" gets true from
            // isSupportFaceID alone, "010891" fails all three and returns false, and "010501"
            // passes all three.
            return isSupportAvoidance(modelCode, deviceVersion)
                    || isSupportFaceID(modelCode, deviceVersion)
                    || isSupportReplyVoice(modelCode, deviceVersion)
        }

        /**
         * 是否支持 AI 设置
         */
        @JvmStatic
        fun isSupportAiContainer(modelCode: String?, deviceVersion: String?): Boolean {
            // A blocklist. Null and any unlisted code, including "010801" and "010891", return
            // true. "011101" is the only refused code outside the "0103" prefix.
            return when (modelCode) {
                "010310" -> false
                "010320" -> false
                "010324" -> false
                "010325" -> false
                "010326" -> false
                "010327" -> false
                "010328" -> false
                "010329" -> false
                "010330" -> false
                "010333" -> false
                "010334" -> false
                "010392" -> false
                "010395" -> false
                "011101" -> false
                else -> true
            }
        }

        /**
         * 是否支持 子设备设置
         */
        @JvmStatic
        fun isSupportSubDevices(modelCode: String?, deviceVersion: String?): Boolean {
            // Null or empty returns false before the when. True for eight codes: the X1 codes,
            // "010326", "010330", "010334", "010501" and "010901". Everything else returns false.
            if (modelCode.isNullOrEmpty()) {
                return false
            }
            return when (modelCode) {
                "010801" -> false
                "010891" -> false
                "010802" -> false
                "011101" -> false
                "011102" -> false
                "010320" -> true
                "010392" -> true
                "010395" -> true
                "010326" -> true
                "010330" -> true
                "010334" -> true
                "010501" -> true
                "010901" -> true
                else -> false
            }

        }

        /**
         * 是否支持 挂件配置
         */
        @JvmStatic
        fun isSupportComponentContainer(modelCode: String?, deviceVersion: String?): Boolean {
            if (modelCode.isNullOrEmpty()) {
                return false
            }

            when (modelCode) {
                "010320" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010392" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010395" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010501" -> {
                    return true
                }
                "010801" -> {
                    return true
                }
                "010802" -> {
                    return true
                }
                "010901" -> {
                    return true
                }
                "011101" -> {
                    return true
                }
                "011102" -> {
                    return true
                }
            }
            return false
        }

        /**
         * 是否支持 Siren设置
         */
        @JvmStatic
        fun isSupportSiren(modelCode: String?, deviceVersion: String?): Boolean {
            if (modelCode.isNullOrEmpty()) {
                return false
            }
            // Same shape as isSupportComponentContainer, with the same X1 gate. Here "010891"
            // returns true, while "010501" and "010901" fall through to false.
            when (modelCode) {
                "010320" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010392" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010395" -> {
                    return isOverVerVersion(deviceVersion,
                            Version.VERSION_X1_SIREN)
                }
                "010801" -> {
                    return true
                }
                "010891" -> {
                    return true
                }
                "010802" -> {
                    return true
                }
                "011101" -> {
                    return true
                }
                "011102" -> {
                    return true
                }
            }
            return false
        }

        /**
         * 是否支持 回复语音
         */
        @JvmStatic
        fun isSupportReplyVoice(modelCode: String?, deviceVersion: String?): Boolean {
            return modelCode == "010501" || "010901" == modelCode
        }

        @JvmStatic
        fun isSupportAvoidance(modelCode: String?, deviceVersion: String?): Boolean {
            return modelCode == "010501" || "010901" == modelCode
        }

        /**
         * 是否支持 fingerPrint
         */
        @JvmStatic
        fun isSupportFingerPrint(modelCode: String?, deviceVersion: String?): Boolean {
            return when (modelCode) {
                "010501" -> true
                "010901" -> true
                else -> false
            }
        }

        /**
         * 是否支持 聚光灯
         */
        @JvmStatic
        fun isSupportSpotlight(modelCode: String?, deviceVersion: String?): Boolean {
            // Same five codes as Function.isSupportSpotLight. Null or empty returns false.
            if (modelCode.isNullOrEmpty()) {
                return false
            } else {
                when (modelCode) {
                    "010801" -> {
                        return true
                    }
                    "010891" -> {
                        return true
                    }
                    "010802" -> {
                        return true
                    }
                    "011101" -> {
                        return true
                    }
                    "011102" -> {
                        return true
                    }
                }
                return false
            }
        }

        /**
         * 是否支持 安装引导
         */
        @JvmStatic
        fun isSupportInstallGuide(modelCode: String?, deviceVersion: String?): Boolean {
            // Those same five codes plus "010901".
            if (modelCode.isNullOrEmpty()) {
                return false
            } else {
                when (modelCode) {
                    "010801" -> {
                        return true
                    }
                    "010891" -> {
                        return true
                    }
                    "010802" -> {
                        return true
                    }
                    "011101" -> {
                        return true
                    }
                    "011102" -> {
                        return true
                    }
                    "010901" -> {
                        return true
                    }
                }
                return false
            }
        }

        @JvmStatic
        fun isSupportImageRotate(modelCode: String?, deviceVersion: String?): Boolean {
            return true
        }

        @JvmStatic
        fun isSupportImageAdjust(modelCode: String?, deviceVersion: String?): Boolean {
            return true

        }

        @JvmStatic
        fun isSupportAiRecognize(modelCode: String?, deviceVersion: String?): Boolean {
            // Has an explicit null branch. "010891" is listed only to return false, so true goes
            // to "010801", "010802", "011101" and "011102".
            return if (modelCode == null) {
                false
            } else {
                when (modelCode) {
                    "010801" -> true
                    "010891" -> false
                    "010802" -> true
                    "011101" -> true
                    "011102" -> true
                    else -> false
                }
            }
        }

        /**
         * 是否支持 夜视设置
         */
        @JvmStatic
        fun isSupportNightVision(modelCode: String?, deviceVersion: String?): Boolean {
            // Null fails every equality and isX1Device, so it returns false. True for the X1 codes
            // and ten literal codes.
            return "010325" == modelCode
                    || "010331" == modelCode || "010501" == modelCode || "010901" == modelCode
                    || Camera.isX1Device(modelCode) || "010334" == modelCode
                    || "010801" == modelCode || "010891" == modelCode
                    || "010802" == modelCode
                    || "011101" == modelCode || "011102" == modelCode
        }

        @JvmStatic
        fun isSupportRecordWay(modelCode: String?, deviceVersion: String?): Boolean {
            return "010501" != modelCode && "010901" != modelCode
        }

        /**
         * 判断固件版本: 用 NormalUtil.compareVersion 比较当前版本 modelCode 与 deviceVersion
         */
        @JvmStatic
        fun isOverVerVersion(modelCode: String?, deviceVersion: String?): Boolean {
            // The first parameter, named modelCode, is the version being tested and the second is
            // the threshold; callers here pass (deviceVersion, a Version constant). A null or
            // empty first argument returns false without calling NormalUtil.compareVersion.
            if (modelCode == null || modelCode.isEmpty()) {
                return false
            }
            return NormalUtil.compareVersion(
                    modelCode,
                    deviceVersion
            )
        }

        @JvmStatic
        fun isSupportAiVoiceMessages(modelCode: String?, deviceVersion: String?): Boolean {
            if (modelCode.isNullOrEmpty()) {
                return false
            } else {
                // Gives the same result as isSupportAiRecognize for every code, null included.
                when (modelCode) {
                    "010801" -> {
                        return true
                    }
                    "010891" -> {
                        return false
                    }
                    "010802" -> {
                        return true
                    }
                    "011101" -> {
                        return true
                    }
                    "011102" -> {
                        return true
                    }
                    else -> return false
                }

            }
        }

        @JvmStatic
        fun isSupportAiTest(modelCode: String?, deviceVersion: String?): Boolean {
            // The isSupportAiRecognize codes plus "010901". Null and unlisted codes return false.
            return when (modelCode) {
                "010801" -> true
                "010891" -> false
                "010802" -> true
                "010901" -> true
                "011101" -> true
                "011102" -> true
                else -> false
            }
        }

        @JvmStatic
        fun isSupportFaceID(modelCode: String?, deviceVersion: String?): Boolean {
            // The six codes returning true here are the same six that the outer supportFaceId
            // accepts.
            return when (modelCode) {
                "010501" -> true
                "010801" -> true
                "010891" -> false
                "010802" -> true
                "011101" -> true
                "011102" -> true
                "010901" -> true
                else -> false
            }
        }

        /**
         * 是否支持 自动追踪
         */
        @JvmStatic
        fun isSupportAutoTracking(modelCode: String?, deviceVersion: String?): Boolean {
            // Same two codes as Function.supportAutoTrack and
            // Function.supportAllDirectionPtzFunction.
            return when (modelCode) {
                "010802" -> true
                "011102" -> true
                else -> false
            }
        }
    }
    //---------------------------------------------AI----------------------------------------------

    object AI {

        fun noSupportAIPackageCheck(modelCode: String?): Boolean {
            // True for the six listed codes. Null and unlisted codes return false.
            return when (modelCode) {
                "010801" -> true
                "010891" -> true
                "010802" -> true
                "011101" -> true
                "011102" -> true
                "010901" -> true
                else -> false
            }
        }
    }

    //---------------------------------------------Camera----------------------------------------------

    object Camera {

        //-------------------------GateWay--------------------------
        //        网关设备
        @JvmStatic
        fun isGatewayDevice(modelCode: String?): Boolean {
            // Only "010701". Function.getDeviceType maps this code to ACCESSORY_TYPE.
            return modelCode == "010701"
        }

        @JvmStatic
        fun isSmartLock(modelCode: String?): Boolean {
            // Function.getDeviceType checks only "010601" for LOCK_TYPE, so "010602" counts as a
            // smart lock here but gets its category from the version rule there.
            return modelCode == "010601" || modelCode == "010602"
        }

        /**
         * Is the device a camera device.
         */
        @JvmStatic
        fun isCameraDevice(modelCode: String?): Boolean {
            // Accepts the X1 codes plus eighteen literal codes. Null returns false.
            // isSupportAddToFamilyDevice builds on this set.
            val isSupport = isX1Device(modelCode) || "010324" == modelCode || "010325" == modelCode
                    || "010326" == modelCode || "010327" == modelCode
                    || "010328" == modelCode || "010329" == modelCode
                    || "010330" == modelCode || "010333" == modelCode
                    || "010332" == modelCode || "010331" == modelCode
                    || "010501" == modelCode
                    || "010901" == modelCode
                    || "010801" == modelCode || "010891" == modelCode
                    || "011101" == modelCode
                    || "010802" == modelCode
                    || "011102" == modelCode
                    || "010334" == modelCode
            return isSupport
        }

        /**
         * Whether the device can be added to a family.
         */
        @JvmStatic
        fun isSupportAddToFamilyDevice(modelCode: String?): Boolean {
            return isCameraDevice(modelCode) || "010601" == modelCode
        }

        /**
         * Whether the device supports P2P.
         */
        @JvmStatic
        fun isSupportP2pDevice(modelCode: String?): Boolean {
            // Null returns false explicitly. Any other code outside the seven listed, the same
            // seven that isOutdoorDevice accepts, returns true, unknown ones included.
            if (modelCode == null) {
                return false
            }
            return when (modelCode) {
                "010501" -> false
                "010801" -> false
                "010891" -> false
                "010802" -> false
                "011101" -> false
                "010901" -> false
                "011102" -> false
                else -> true
            }
        }

        /**
         * Is the device the gate way camera.
         */
        @JvmStatic
        fun isGateWayCamera(modelCode: String?): Boolean {
            // Accepts the X1 codes and seven literals. isGateWayCameraForSub1G keeps all of them
            // except "011001", "011002" and "010601".
            val isSupport = isX1Device(modelCode) || "010326" == modelCode
                    || "010330" == modelCode
                    || "010334" == modelCode
                    || "011001" == modelCode
                    || "011002" == modelCode
                    || "010601" == modelCode
                    || "010501" == modelCode
            return isSupport
        }

        /**
         * Is the device the gate way camera for Sub-1G devices.
         */
        @JvmStatic
        fun isGateWayCameraForSub1G(modelCode: String?): Boolean {
            val isSupport = isX1Device(modelCode) || "010326" == modelCode
                    || "010330" == modelCode
                    || "010334" == modelCode
                    || "010501" == modelCode
            return isSupport
        }

        /**
         * Is the device an X1 device.
         */
        @JvmStatic
        fun isX1Device(modelCode: String?): Boolean {
            // Null returns false before the when. These three codes form the X1 group that many
            // checks in this object reach through this method.
            if (modelCode == null) {
                return false
            }
            val isX1Device = when (modelCode) {
                "010320" -> true
                "010392" -> true
                "010395" -> true
                else -> false
            }
            return isX1Device
        }

        /**
         * Is the device an accessory device.
         */
        fun isAccessoryDevice(modelCode: String?): Boolean {
            if (modelCode != null
                    && ("0160401" == modelCode
                            || "0160402" == modelCode

                            || "010401" == modelCode
                            || "010402" == modelCode

                            || "010408" == modelCode)) {

                return true
            }
            return false
        }

        /**
         * Is the device a sentry device.
         */
        @JvmStatic
        fun isSentryDevice(modelCode: String?): Boolean {
            return "010501" == modelCode || "010901" == modelCode
        }

        /**
         * Is the device one of the accessory, storage, keypad or gateway devices.
         */
        @JvmStatic
        fun isOtherDevice(modelCode: String?): Boolean {

            // The five accessory codes plus "011002", "010409", "011001" and "010701". Null
            // returns false.
            if (("0160401" == modelCode
                            || "0160402" == modelCode
                            || "010401" == modelCode
                            || "010402" == modelCode
                            || "010408" == modelCode
                            || "011002" == modelCode
                            || "010409" == modelCode
                            || "011001" == modelCode
                            || "010701" == modelCode)) {
                return true
            }
            return false
        }

        @JvmStatic
        fun isKeyPadDevice(modelCode: String?): Boolean {
            if (modelCode == "010409") {
                return true
            }
            return false
        }

        /**
         * 是否为存储盒子
         */
        fun isStorageDevice(modelCode: String?): Boolean {
            return if ("011001" == modelCode || "011002" == modelCode) {
                true
            } else {
                false
            }
        }

        /**
         * Is the device type of Low-power.
         */
        fun isLowPowerDevice(modelCode: String?): Boolean {
            val isSupport = "010901" == modelCode
                    || "011101" == modelCode
                    || "011102" == modelCode

            return isSupport
        }

        /**
         * Whether the device supports the new P2P connection for its firmware version.
         */
        @JvmStatic
        fun isSupportNewP2PConnect(modelCode: String?, deviceVersion: String?): Boolean {
            // The model allowlist must pass first, so codes other than "010801", "010802" and
            // "011002" return false without any version comparison. deviceVersion goes to
            // NormalUtil exactly as received, including when it is null.
            if (modelCode != null && !TextUtils.isEmpty(modelCode) && isSupportNewP2PConnectModel(modelCode)) {
                if ((modelCode == "010801" || modelCode == "010802")
                        && NormalUtil.compareVersion(deviceVersion, "3.0.10.0")) {
                    return true
                }
                if (modelCode == "011002"
                        && (NormalUtil.compareVersion(deviceVersion, "3.0.0.0")
                                || NormalUtil.compareVersion2(deviceVersion, "3.0.0.0") == 0)) {
                    return true
                }
            }
            return false
        }

        /**
         * Whether the device model supports the new P2P connection.
         */
        @JvmStatic
        fun isSupportNewP2PConnectModel(modelCode: String?): Boolean {
            if (modelCode.isNullOrEmpty()) {
                return false
            }

            val isSupport = when (modelCode) {
                "010801" -> {
                    true
                }
                "010802" -> {
                    true
                }
                "011002" -> {
                    true
                }
                else -> {
                    false
                }
            }

            return isSupport
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------

    /**
     * 是否需要从服务器删除设备
     */
    fun needRemoveDeviceFromServer(deviceModelCode: String): Boolean {
        // The parameter is non-null. True for every code except "010409", "010601" and "010701".
        return when (deviceModelCode) {
            "010409" -> false
            "010601" -> false
            "010701" -> false
            else -> true
        }
    }

    /**
     * 删除设备后是否需要向设备发送解绑命令.
     */
    fun needSendUnbindCommandToDevice(modelCode: String?): Boolean {
        // Null returns true, like an unlisted code. The seven listed codes return false.
        if (modelCode == null) {
            return true
        }
        return when (modelCode) {
            "010801" -> {
                false
            }
            "010891" -> {
                false
            }
            "010802" -> {
                false
            }
            "010501" -> {
                false
            }
            "011001" -> {
                false
            }
            "011002" -> {
                false
            }
            "011101" -> {
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * 是否支持 Face ID
     */
    fun supportFaceId(modelCode: String?): Boolean {
        // Same six codes as Setting.isSupportFaceID, with an explicit null check.
        if (modelCode == null) {
            return false
        }
        return (modelCode == "010801"
                || "010802" == modelCode
                || "011101" == modelCode
                || "011102" == modelCode
                || "010501" == modelCode
                || "010901" == modelCode)
    }

}
