/*
 * Declares the setting commands as annotated methods whose @CMD codes run in order from 0xB050 to
 * 0xB060, mostly as query-then-set pairs. Queries carry only @_EmptyPack(4). Each set pads its
 * unsigned-char arguments to the same four: 1 + 3 for one value and 2 + 2 for two.
 */
package com.briririo.p2p.setting;

import com.briririo.fw.annotations.CMD;
import com.briririo.fw.annotations.FWObject;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.communication.bean.FWCommonResponse;
import com.briririo.p2p.setting.bean.APP_DETECTION_AREA_RESP;
import com.briririo.p2p.setting.bean.APP_DOORBELL_VOICE_MESSAGE_GET;
import com.briririo.p2p.setting.bean.APP_EVENT_DETECTION_RESP;
import com.briririo.p2p.setting.bean.APP_EVENT_FILTER_REQ;
import com.briririo.p2p.setting.bean.APP_GET_DEVICE_VOLUME;
import com.briririo.p2p.setting.bean.APP_IMAGE_ROTATE_RESP;
import com.briririo.p2p.setting.bean.APP_NOTIFICATION_REQ;
import com.briririo.p2p.setting.bean.APP_NOTIFICATION_RESP_NEW;
import com.briririo.p2p.setting.bean.APP_STREAMQUALITY_REQ;
import com.briririo.p2p.setting.bean.APP_VIDEO_STANDARD_RESP;

/** Camera setting commands, sent through BriririoCmdRequest by DeviceSettingCommander. */
public interface DeviceSettingService {
    @CMD(0xB050)
    BriririoCall<APP_STREAMQUALITY_REQ> queryVideoClarity(@_EmptyPack(4) EmptyPack pack);

    /**
     * One quality byte plus three padding bytes gives the same four-byte body as the query before
     * it.
     */
    @CMD(0xB051)
    BriririoCall<FWCommonResponse> setVideoClarity(@_UnsignedChar Short quality, @_EmptyPack(3) EmptyPack pack);

    @CMD(0xB052)
    BriririoCall<APP_EVENT_DETECTION_RESP> qryDetectionSensitivity(@_UnsignedChar Short type, @_EmptyPack(3) EmptyPack pack);

    /**
     * Six unsigned chars with no padding, so this body is six bytes rather than four.
     */
    @CMD(0xB053)
    BriririoCall<FWCommonResponse> setDetectionSensitivity(@_UnsignedChar Short type, @_UnsignedChar Short sensitivity, @_UnsignedChar Short enableRang,
                                                           @_UnsignedChar Short rangeValue, @_UnsignedChar Short valueMin, @_UnsignedChar Short valueMax);

    @CMD(0xB054)
    BriririoCall<APP_NOTIFICATION_REQ> qryAlerts(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB055)
    BriririoCall<FWCommonResponse> setAlerts(@FWObject APP_NOTIFICATION_REQ request);

    @CMD(0xB056)
    BriririoCall<APP_DETECTION_AREA_RESP> qryAreaRect(@_EmptyPack(4) EmptyPack pack);

    /**
     * Returns APP_NOTIFICATION_RESP_NEW, which carries sensitivity with valueMin and valueMax but
     * not enable or interval.
     */
    @CMD(0xB057)
    BriririoCall<APP_NOTIFICATION_RESP_NEW> qrySensitivityValue(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB058)
    BriririoCall<APP_GET_DEVICE_VOLUME> qryVolumeValue(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB059)
    BriririoCall<APP_EVENT_FILTER_REQ> queryEventFilter(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB05A)
    BriririoCall<FWCommonResponse> setEventFilter(@_UnsignedChar Short filter, @_EmptyPack(3) EmptyPack pack);

    @CMD(0xB05B)
    BriririoCall<APP_VIDEO_STANDARD_RESP> queryVideoStandard(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB05C)
    BriririoCall<FWCommonResponse> setVideoStandard(@_UnsignedChar Short mode, @_EmptyPack(3) EmptyPack pack);

    @CMD(0xB05D)
    BriririoCall<APP_IMAGE_ROTATE_RESP> queryImageMode(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB05E)
    BriririoCall<FWCommonResponse> setImageMode(@_UnsignedChar Short mode, @_EmptyPack(3) EmptyPack pack);

    @CMD(0xB05F)
    BriririoCall<APP_DOORBELL_VOICE_MESSAGE_GET> queryReplyVoiceSwitchSettingStatus(@_EmptyPack(4) EmptyPack pack);

    /**
     * Two values plus two padding bytes keep this body at four bytes.
     */
    @CMD(0xB060)
    BriririoCall<FWCommonResponse> setReplyVoiceSwitchSettingStatus(@_UnsignedChar Short type, @_UnsignedChar Short status, @_EmptyPack(2) EmptyPack pack);
}
