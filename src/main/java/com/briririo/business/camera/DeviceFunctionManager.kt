/*
 * Answers per-model capability questions for cameras: each method takes a model code string,
 * sometimes with a firmware softVersion, and returns a flag or a number by matching the code
 * against fixed literal lists. The object holds no state, so the methods are independent and can
 * be called in any order. A few decisions also depend on ModelCodeUtil.Camera.isX1Device, or on
 * comparing softVersion with thresholds in ModelCodeUtil.Version through
 * NormalUtil.compareVersion. Null and empty input are not treated alike: some methods return false
 * early, isNeedCameraSwitch returns true, and the methods built from negated comparisons return
 * true for null.
 */
package com.briririo.business.camera

import android.text.TextUtils
import com.briririo.common.ModelCodeUtil
import com.briririo.utils.NormalUtil

/**
 * 设备功能管理
 */
object DeviceFunctionManager {

    /**
     * 设备是否为户外类型相机
     *
     * @param deviceModelCode String
     */
    fun isOutdoorDevice(deviceModelCode: String): Boolean {
        // The parameter is non-null, so unlike the other checks this one cannot be handed a null
        // code from Kotlin; an empty string matches nothing and gives false.
        return "010501" == deviceModelCode ||
                "010801" == deviceModelCode ||
                "010891" == deviceModelCode ||
                "011101" == deviceModelCode ||
                "010802" == deviceModelCode ||
                "011102" == deviceModelCode
    }

    /**
     * 是否支持全天录像功能
     *
     * @param deviceModelCode String
     */
    fun isSupportAllTimeVideo(deviceModelCode: String?): Boolean {
        // Built from "not equal" tests, so any code outside the five listed, including null or "",
        // yields true. The excluded codes are the four that onlySupportCloudStorage accepts plus
        // "010891".
        return "010801" != deviceModelCode &&
                "010891" != deviceModelCode &&
                "010802" != deviceModelCode &&
                "011101" != deviceModelCode &&
                "011102" != deviceModelCode
    }

    /**
     * 是否支持聚光灯
     *
     * @param deviceModelCode String
     */
    fun isSupportSpotLight(deviceModelCode: String?): Boolean {
        // The when alone would also give false for null or "", so this early return only makes
        // that result explicit.
        if (TextUtils.isEmpty(deviceModelCode)) {
            return false
        }
        // The same five codes are accepted by isSupportHealthAssessment and
        // isSupportSirenController.
        return when (deviceModelCode) {
            "010801",
            "010802",
            "010891",
            "011101",
            "011102"
                -> true
            else -> false
        }
    }

    /**
     * 是否仅支持云存储
     *
     * @param deviceModelCode String
     */
    fun onlySupportCloudStorage(deviceModelCode: String?): Boolean {
        return "010801" == deviceModelCode ||
                "010802" == deviceModelCode ||
                "011101" == deviceModelCode ||
                "011102" == deviceModelCode
    }

    /**
     * AI配置
     *
     * @param deviceModelCode String
     * @param softVersion String
     */
    fun isSupportAiSetting(deviceModelCode: String?, softVersion: String?): Boolean {
        // softVersion only has to be non-empty here; its value is never compared with a version.
        if (TextUtils.isEmpty(deviceModelCode) || TextUtils.isEmpty(softVersion)) {
            return false
        }
        // Differs from the spotlight list: "010501" is accepted and "010891" is not.
        return when (deviceModelCode) {
            "010501",
            "010801",
            "010802",
            "011101",
            "011102" -> true
            else -> false
        }
    }

    /**
     * 是否支持健康评估
     *
     * @param deviceModelCode String
     * @param softVersion String
     */
    fun isSupportHealthAssessment(deviceModelCode: String?, softVersion: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode) || TextUtils.isEmpty(softVersion)) {
            return false
        }
        return when (deviceModelCode) {
            "010801",
            "010802",
            "010891",
            "011101",
            "011102" -> true
            else -> false
        }
    }


    /**
     * 是否支持警笛控制
     *
     * @param deviceModelCode String
     * @param softVersion String
     */
    fun isSupportSirenController(deviceModelCode: String?, softVersion: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode) || TextUtils.isEmpty(softVersion)) {
            return false
        }
        return when (deviceModelCode) {
            "010801",
            "010802",
            "010891",
            "011101",
            "011102"
                -> true
            else -> false
        }
    }

    /**
     * 设备是否支持录像下载
     */
    fun supportRecordDownLoad(deviceModelCode: String?): Boolean {
        // Same codes as isOutdoorDevice minus "010891", but this one accepts a null code and gives
        // false for it.
        return "010501" == deviceModelCode || "010801" == deviceModelCode ||
                "011101" == deviceModelCode || "010802" == deviceModelCode ||
                "011102" == deviceModelCode
    }

    /**
     * 是否支持全双工
     */
    fun supportFullDuplex(deviceModelCode: String?): Boolean {
        // The X1 test is evaluated first; the explicit codes then add further models.
        return ModelCodeUtil.Camera.isX1Device(deviceModelCode) ||
                "010328" == deviceModelCode ||
                "010332" == deviceModelCode ||
                "010331" == deviceModelCode ||
                "010501" == deviceModelCode ||
                "011101" == deviceModelCode ||
                "011102" == deviceModelCode
    }

    /**
     * 是否支持消息
     */
    fun isSupportMessage(deviceModelCode: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode)) {
            return false
        }
        // "010501" is the only code accepted by this check and by the flood light, face record,
        // reply voice and lock checks below.
        return deviceModelCode == "010501"
    }

    /**
     * 是否支持泛光灯
     */
    fun isSupportFloodLight(deviceModelCode: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode)) {
            return false
        }
        return deviceModelCode == "010501"
    }


    /**
     * 设备是否为人脸抓拍设备
     */
    fun isSupportFaceRecord(deviceModelCode: String?, softVersion: String?): Boolean {
        // Both strings must be non-empty; as with the AI check, the version value itself is not
        // compared.
        if (!TextUtils.isEmpty(deviceModelCode) && !TextUtils.isEmpty(softVersion)) {
            return deviceModelCode == "010501"
        }
        return false
    }

    /**
     * 是否支持回复语音
     */
    fun isSupportReplyVoice(deviceModelCode: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode)) {
            return false
        }
        return deviceModelCode == "010501"
    }

    /**
     * 设备是否需要切换相机信号
     */
    fun isNeedCameraSwitch(deviceModelCode: String?, softVersion: String?): Boolean {
        // Unlike most checks, missing input defaults to true, so an unknown device is treated as
        // needing the switch. deviceModelCode is used only in this emptiness test.
        if (TextUtils.isEmpty(deviceModelCode) || TextUtils.isEmpty(softVersion)) {
            return true
        }
        // The !! cannot throw because the empty check above has already excluded null.
        val compareVersion = NormalUtil.compareVersion(softVersion!!, ModelCodeUtil.Version.DEVICE_NEED_CAMERA_SWITCH_LASTVERSION)
        // Returns the opposite of what NormalUtil.compareVersion reports for the
        // DEVICE_NEED_CAMERA_SWITCH_LASTVERSION threshold.
        return !compareVersion
    }

    /**
     * 是否支持锁
     */
    fun isSupportLock(deviceModelCode: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode)) {
            return false
        }
        return deviceModelCode == "010501"
    }

    /**
     * 设备是否支持切换相机信号
     */
    fun isSupportCameraSwitch(deviceModelCode: String?, softVersion: String?): Boolean {
        if (TextUtils.isEmpty(deviceModelCode) || TextUtils.isEmpty(softVersion)) {
            return false
        }
        // Three outcomes: "010501" never supports it, the three listed codes depend on the
        // firmware comparison, and every other non-empty code supports it without a version check.
        return when (deviceModelCode) {
            "010501" -> {
                false
            }
            "010320",
            "010392",
            "010395" -> {
                NormalUtil.compareVersion(softVersion!!, ModelCodeUtil.Version.DEVICE_CAMERA_SWITCH_LASTVERSION)
            }
            else -> {
                true
            }
        }
    }

    /**
     * 是否支持检查推流，X1设备与其他设备分别比较最低版本
     */
    fun isSupportCheckStreaming(deviceModelCode: String?, softVersion: String?): Boolean {
        // isNullOrEmpty lets the compiler smart-cast both parameters to String, so no !! is needed
        // below.
        if (deviceModelCode.isNullOrEmpty() || softVersion.isNullOrEmpty()) {
            return false
        }
        // The X1 test runs before the literal list, so a code it accepts always takes the X1
        // threshold.
        val minVersion = if (ModelCodeUtil.Camera.isX1Device(deviceModelCode)) {
            ModelCodeUtil.Version.DEVICE_NEW_X1_CHECK_VIDEO_STREAM_MINVERSION
        } else {
            if ("010801" == deviceModelCode || "010891" == deviceModelCode ||
                "010802" == deviceModelCode || "011001" == deviceModelCode
            ) {
                // These four codes return true at once, with no version comparison; "011001"
                // appears here and in recordSupportAudioEncoderType but in none of the other
                // lists.
                return true
            }
            ModelCodeUtil.Version.DEVICE_NEW_COSTDOWN_SERIES_CHECK_VIDEO_STREAM_MINVERSION
        }
        // For example, a non-X1 code such as "010320" with a non-empty version reaches here, and
        // the result is whatever compareVersion gives against the cost-down threshold.
        return NormalUtil.compareVersion(softVersion, minVersion)
    }

    /**
     * 是否支持播放刻度尺
     */
    fun isPlayBackQueryTimeLineList(cameraType: String?, softVersion: String?): Boolean {
        // Three groups: the first three codes are always true, the next six always false, and all
        // other codes depend on the inverted comparison with
        // DEVICE_NEW_COSTDOWN_SERIES_SUPPORT_PLAYBACK_QUERY_TIMELINE.
        return if (TextUtils.isEmpty(cameraType) || TextUtils.isEmpty(softVersion)) {
            false
        } else when (cameraType) {
            "010320",
            "010392",
            "010395" -> true
            "010501",
            "010801",
            "010802",
            "010891",
            "011101",
            "011102" -> false
            else -> {
                //其他正常相机
                !NormalUtil.compareVersion(softVersion!!, ModelCodeUtil.Version.DEVICE_NEW_COSTDOWN_SERIES_SUPPORT_PLAYBACK_QUERY_TIMELINE)
            }
        }
    }

    /**
     * 是否查询刻度尺列表
     */
    fun isQueryTimeLineList(cameraType: String): Boolean {
        // Non-null parameter; an empty string falls into else and yields true, whereas
        // isSupportTimeLine returns false for it.
        return when (cameraType) {
            "010501",
            "010801",
            "010891",
            "011101",
            "010802",
            "011102" -> false
            else -> {
                //其他正常相机
                true
            }
        }
    }

    /**
     * 设备是否支持刻度尺
     */
    fun isSupportTimeLine(cameraType: String?): Boolean {
        if (TextUtils.isEmpty(cameraType)) {
            return false
        }
        // Same six codes as isQueryTimeLineList; only the empty-input result differs.
        return when (cameraType) {
            "010501",
            "010801",
            "010802",
            "010891",
            "011101",
            "011102" -> false
            else -> true
        }
    }

    /**
     * 获取设备的编码格式
     */
    fun recordSupportAudioEncoderType(cameraType: String?): Int {
        if (TextUtils.isEmpty(cameraType)) {
            return 3
        }
        // An empty or unknown code gives 3, and the seven listed codes give 2. This list includes
        // "011001", which supportAudioEncoderType does not, so for "011001" recording gets 2 while
        // playback gets 1.
        return when (cameraType) {
            "010501",
            "010801",
            "010802",
            "010891",
            "011001",
            "011101",
            "011102" -> {
                2
            }
            else -> {
                3
            }
        }
    }

    /**
     * 获取设备播放的编码格式
     */
    fun supportAudioEncoderType(cameraType: String?): Int {
        if (TextUtils.isEmpty(cameraType)) {
            return 1
        }
        // Unknown or empty codes give 1 here rather than the 3 used by the recording variant.
        return when (cameraType) {
            "010501",
            "010801",
            "010802",
            "010891",
            "011101",
            "011102" -> 2
            else -> 1
        }
    }


    /**
     * 特殊处理定频问题--输出流IDR帧率
     */
    fun getDeviceFrameRate(modelCode: String?): Int {
        // Null or any other code falls to 15; only "010501" gets 13.
        return if ("010501" == modelCode) {
            13
        } else {
            15
        }
    }

    /**
     * 获取云台转动步长
     */
    fun getDevicePtzStepNumber(modelCode: String, action: Byte): Byte {
        // Example: code "010801" with action 12 gives 100, and with action 5 gives 10; code
        // "010320" gives 8 whatever the action. All three values fit in a Byte, so the Int
        // literals convert without loss.
        when (modelCode) {
            "010801", "010802", "010891", "011101", "011102" -> {
                return if (action.toInt() == 12 || action.toInt() == 13 ||
                    action.toInt() == 10 || action.toInt() == 11
                ) {
                    100
                } else 10
            }
            else -> {
                return 8
            }
        }
    }

    /**
     * 是否是电池供电设备
     */
    fun supportBatteryPower(moduleCode: String?): Boolean {
        return "011101" == moduleCode ||
                "011102" == moduleCode
    }

    /**
     * 是否是支持新版本查询录像命令
     */
    fun supportNewPlyBackCmd(moduleCode: String?): Boolean {
        return ("010501" == moduleCode ||
                "010801" == moduleCode ||
                "010891" == moduleCode ||
                "011101" == moduleCode ||
                "010802" == moduleCode ||
                "011102" == moduleCode)
    }

    /**
     * 是否支持报警器
     */
    fun supportPoliceSiren(moduleCode: String?): Boolean {
        // Any code outside the five listed, including null, returns true.
        return "010401" != moduleCode && "0160401" != moduleCode &&
                "010402" != moduleCode && "0160402" != moduleCode &&
                "010408" != moduleCode
    }

    /**
     * 是否支持sd分辨率
     */
    fun supportSdResolution(moduleCode: String?): Boolean {
        return ModelCodeUtil.Camera.isX1Device(moduleCode) || "010501" == moduleCode
    }

    /**
     * 是否支持hd分辨率
     */
    fun supportHdResolution(moduleCode: String?): Boolean {
        // Exact complement of support2kResolution for every input, including null: the two codes
        // that support 2K are the only ones refused HD.
        return "010802" != moduleCode &&
                "011102" != moduleCode
    }

    /**
     * 是否支持2k分辨率
     */
    fun support2kResolution(moduleCode: String?): Boolean {
        return "010802" == moduleCode ||
                "011102" == moduleCode
    }

    /**
     * 是否支持ts分辨率
     */
    fun supportTsResolution(moduleCode: String?): Boolean {
        // Ignores its argument and always returns true.
        return true
    }

    /**
     * 是否支持绑定配件
     */
    fun supportBindAccessory(moduleCode: String?): Boolean {
        return (ModelCodeUtil.Camera.isX1Device(moduleCode)
                || "010326" == moduleCode
                || "010330" == moduleCode
                || "010802" == moduleCode
                || "011102" == moduleCode)
    }

    /**
     * 是否支持自动跟踪
     */
    fun supportAutoTrack(moduleCode: String?): Boolean {
        // Same two codes as support2kResolution; null or other codes give false.
        return "010802" == moduleCode
                || "011102" == moduleCode
    }

    /**
     * 是否支持云台功能调节
     */
    fun supportPtzFunction(moduleCode: String?): Boolean {
        // Empty or null codes are refused along with the six listed; "010802" and "011102" are
        // absent from this list, so they pass.
        return !(TextUtils.isEmpty(moduleCode)
                || "010324" == moduleCode
                || "010325" == moduleCode
                || "010501" == moduleCode
                || "010801" == moduleCode
                || "010891" == moduleCode
                || "011101" == moduleCode)
    }

    /**
     * 是否支持全方位云台功能
     */
    fun supportAllDirectionPtzFunction(moduleCode: String?): Boolean {
        // Because && binds tighter than ||, this reads !(empty || (not 010802 and not 011102)): it
        // is true only for a non-empty code equal to "010802" or "011102". For "010801", both
        // inequalities hold, the inner expression is true, and the result is false.
        return !(TextUtils.isEmpty(moduleCode)
                || "010802" != moduleCode
                && "011102" != moduleCode)
    }

}
