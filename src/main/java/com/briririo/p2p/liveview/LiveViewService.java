/*
 * Each method only declares a command. The CMD number and the parameter annotations, in parameter
 * order, set the request's bytes, and the return type names the bean BufferConverter decodes the
 * reply into. Every request here ends with 4 bytes of padding, so a command with no arguments
 * sends just 4 zero bytes. Numbers below assume one byte per unsigned-char field and four per int
 * field, as FWUnsignedChar, FWInt and FWUnsignedInt write.
 */
package com.briririo.p2p.liveview;

import com.briririo.fw.annotations.CMD;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._Int;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.annotations._UnsignedInt;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.communication.bean.FWCommonResponse;
import com.briririo.p2p.communication.bean.RawCmdDataByteArray;
import com.briririo.p2p.liveview.bean.DeviceHealthAssessmentRespBean;
import com.briririo.p2p.liveview.bean.FloodLightParamsRespBean;
import com.briririo.p2p.liveview.bean.LiveViewRespBean;
import com.briririo.p2p.liveview.bean.PlayBackRespBean;
import com.briririo.p2p.liveview.bean.PrivacySwitchRespBean;
import com.briririo.p2p.liveview.bean.PtzStatusRespBean;
import com.briririo.p2p.liveview.bean.SirenInfoRespBean;
import com.briririo.p2p.liveview.bean.SpotLightParamsRespBean;
import com.briririo.p2p.liveview.bean.SpotLightSwitchStatusRespBean;

/**
 * Live view, playback and device-control commands, sent through BriririoCmdRequest. The numbers
 * the command loop names are kept: 0xB021/0xB08A playback, 0xB034/0xB03C the PTZ status
 * listeners (awaited, not sent), 0xB02D the timeline (answered in several parts).
 */
public interface LiveViewService {
    /**
     * startLiveView and startLiveViewNew send the same 4 zero bytes and expect the same reply
     * type; only the number differs.
     */
    @CMD(0xB010)
    BriririoCall<LiveViewRespBean> startLiveView(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB011)
    BriririoCall<LiveViewRespBean> startLiveViewNew(@_EmptyPack(4) EmptyPack pack);

    /**
     * A result of 0 in the FWCommonResponse reply means the camera accepted the stop.
     */
    @CMD(0xB012)
    BriririoCall<FWCommonResponse> stopLiveView(@_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 20 bytes: startTime 4, the four unsigned-char fields 1 each, duration and
     * postTime 4 each, then 4 of padding.
     */
    @CMD(0xB021)
    BriririoCall<PlayBackRespBean> playBackController(@_UnsignedInt Long startTime, @_UnsignedChar Short command, @_UnsignedChar Short recordType,
                                                      @_UnsignedChar Short timeZone, @_UnsignedChar Short offset, @_Int Integer duration,
                                                      @_Int Integer postTime, @_EmptyPack(4) EmptyPack pack);

    /**
     * The parameter list matches playBackController, so either can be sent with the same
     * arguments.
     */
    @CMD(0xB08A)
    BriririoCall<PlayBackRespBean> playBackControllerV1(@_UnsignedInt Long startTime, @_UnsignedChar Short command, @_UnsignedChar Short recordType,
                                                        @_UnsignedChar Short timeZone, @_UnsignedChar Short offset, @_Int Integer duration,
                                                        @_Int Integer postTime, @_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 5 bytes: the resolution, then the padding.
     */
    @CMD(0xB014)
    BriririoCall<FWCommonResponse> switchResolution(@_UnsignedChar Short resolution, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB015)
    BriririoCall<PrivacySwitchRespBean> getDevicePrivacySwitchStatus(@_EmptyPack(4) EmptyPack pack);

    /**
     * These two listeners and rotateLeftOrRight share the PtzStatusRespBean reply type, so one
     * decoding serves all three.
     */
    @CMD(0xB034)
    BriririoCall<PtzStatusRespBean> onPTZStatusListener(@_EmptyPack(4) EmptyPack pack);

    @CMD(0xB03C)
    BriririoCall<PtzStatusRespBean> onPTZStatusListener2(@_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 6 bytes: opt and degree one byte each, then the padding.
     */
    @CMD(0xB033)
    BriririoCall<PtzStatusRespBean> rotateLeftOrRight(@_UnsignedChar Short opt, @_UnsignedChar Short degree, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB040)
    BriririoCall<SirenInfoRespBean> getSirenStatus(@_EmptyPack(4) EmptyPack pack);

    /**
     * openSirenAlarm and closeSirenAlarm have the same 6-byte layout; only the command number
     * tells them apart.
     */
    @CMD(0xB041)
    BriririoCall<FWCommonResponse> openSirenAlarm(@_UnsignedChar Short type, @_UnsignedChar Short duration, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB042)
    BriririoCall<FWCommonResponse> closeSirenAlarm(@_UnsignedChar Short type, @_UnsignedChar Short duration, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB043)
    BriririoCall<SpotLightSwitchStatusRespBean> getSpotLightSwitchStatus(@_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 6 bytes: status and luminance, then the padding.
     */
    @CMD(0xB044)
    BriririoCall<FWCommonResponse> setSpotLightSwitchStatus(@_UnsignedChar Short status, @_UnsignedChar Short luminance, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB045)
    BriririoCall<FloodLightParamsRespBean> getFloodLightParams(@_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 5 bytes: light, then the padding.
     */
    @CMD(0xB046)
    BriririoCall<FWCommonResponse> setFloodLightParams(@_UnsignedChar Short light, @_EmptyPack(4) EmptyPack pack);

    @CMD(0xB047)
    BriririoCall<SpotLightParamsRespBean> getSpotLightParamsInfo(@_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 5 bytes: type, then the padding.
     */
    @CMD(0xB048)
    BriririoCall<DeviceHealthAssessmentRespBean> getDeviceHealthAssessment(@_UnsignedChar Short type, @_EmptyPack(4) EmptyPack pack);

    /**
     * The body is 12 bytes: two 4-byte times and the padding. The reply is not decoded into a bean
     * but handed on as raw bytes in RawCmdDataByteArray.
     */
    @CMD(0xB02D)
    BriririoCall<RawCmdDataByteArray> queryTimeLineEventList(@_UnsignedInt Long startTime, @_UnsignedInt Long endTime, @_EmptyPack(4) EmptyPack pack);
}
