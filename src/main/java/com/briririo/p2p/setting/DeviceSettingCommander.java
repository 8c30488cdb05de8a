/*
 * Wraps DeviceSettingService so callers pass plain values. The constructor builds a wrapper for
 * the device through IpCameraControllerManager, then a BriririoCmdRequest around it, and asks that
 * request for an implementation of the service interface. Each method after that forwards its
 * arguments, adds a fresh EmptyPack where the interface expects padding, and returns the
 * unexecuted BriririoCall. The one exception is qrySensitivityValue, which executes at once.
 */
package com.briririo.p2p.setting;

import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.communication.BriririoCmdCallback;
import com.briririo.p2p.communication.BriririoCmdRequest;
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
import com.briririo.p2p.tutk.BaseP2pWrapper;
import com.briririo.p2p.tutk.IpCameraControllerManager;
import com.briririo.p2p.tutk.IpCameraControllerWrapper;

/**
 * A camera's settings over P2P: builds each setting command and hands back the call to execute.
 * Takes the connection fields the way RdtBusiness does, over the device's shared wrapper.
 */
public class DeviceSettingCommander {

    /**
     * Public and non-final, so whatever is assigned here is what every method below calls through.
     */
    public DeviceSettingService service;

    /**
     * Built once in the constructor and given to the request builder. The service sends through
     * this wrapper.
     */
    public BaseP2pWrapper mBaseP2PWrapper;

    /**
     * devicePassword feeds both the controller wrapper and BaseP2pWrapper. userId and viewAccount
     * reach only BaseP2pWrapper, while serverString, licenseText and inFilePWD reach only the
     * manager.
     */
    public DeviceSettingCommander(String deviceId, String userId, String devicePassword, String viewAccount, String serverString, String licenseText, String inFilePWD) {
        IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance()
                .createIpCameraControllerWrapperByDeviceId(deviceId, devicePassword, serverString, licenseText, inFilePWD);
        mBaseP2PWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, deviceId, userId, devicePassword, viewAccount);
        service = new BriririoCmdRequest.Builder().setBaseP2pWrapper(mBaseP2PWrapper).build().createRequest(DeviceSettingService.class);
    }

    public BriririoCall<APP_STREAMQUALITY_REQ> queryVideoClarity() {
        return service.queryVideoClarity(new EmptyPack());
    }

    public BriririoCall<FWCommonResponse> setVideoClarity(short quality) {
        return service.setVideoClarity(quality, new EmptyPack());
    }

    /**
     * A byte widens to a short with its sign kept. Values 0 to 127 arrive unchanged, but (byte)
     * -56 becomes (short) -56, not 200.
     */
    public BriririoCall<APP_EVENT_DETECTION_RESP> qryDetectionSensitivity(byte type) {
        return service.qryDetectionSensitivity((short) type, new EmptyPack());
    }

    /**
     * Passes six values straight through. The matching service method takes six unsigned chars and
     * no EmptyPack.
     */
    public BriririoCall<FWCommonResponse> setDetectionSensitivity(short type, short sensitivity, short enableRang, short rangeValue, short valueMin, short valueMax) {
        return service.setDetectionSensitivity(type, sensitivity, enableRang, rangeValue, valueMin, valueMax);
    }

    public BriririoCall<APP_NOTIFICATION_REQ> qryAlerts() {
        return service.qryAlerts(new EmptyPack());
    }

    /**
     * The whole bean is sent, so set every field (usually from a qryAlerts reply) before changing
     * one, or untouched fields go out as 0.
     */
    public BriririoCall<FWCommonResponse> setAlerts(APP_NOTIFICATION_REQ request) {
        return service.setAlerts(request);
    }

    public BriririoCall<APP_DETECTION_AREA_RESP> qryAreaRect() {
        return service.qryAreaRect(new EmptyPack());
    }

    /**
     * Unlike its neighbours, this executes the call itself and hands the result to callback. It
     * returns nothing, so the caller never holds the BriririoCall.
     */
    public void qrySensitivityValue(BriririoCmdCallback<APP_NOTIFICATION_RESP_NEW> callback) {
        service.qrySensitivityValue(new EmptyPack()).execute(callback);
    }

    public BriririoCall<APP_GET_DEVICE_VOLUME> qryVolumeValue() {
        return service.qryVolumeValue(new EmptyPack());
    }

    public BriririoCall<APP_EVENT_FILTER_REQ> queryEventFilter() {
        return service.queryEventFilter(new EmptyPack());
    }

    public BriririoCall<FWCommonResponse> setEventFilter(short filter) {
        return service.setEventFilter(filter, new EmptyPack());
    }

    public BriririoCall<APP_VIDEO_STANDARD_RESP> queryVideoStandard() {
        return service.queryVideoStandard(new EmptyPack());
    }

    public BriririoCall<FWCommonResponse> setVideoStandard(short mode) {
        return service.setVideoStandard(mode, new EmptyPack());
    }

    public BriririoCall<APP_IMAGE_ROTATE_RESP> queryImageMode() {
        return service.queryImageMode(new EmptyPack());
    }

    public BriririoCall<FWCommonResponse> setImageMode(short mode) {
        return service.setImageMode(mode, new EmptyPack());
    }

    public BriririoCall<APP_DOORBELL_VOICE_MESSAGE_GET> queryReplyVoiceSwitchSettingStatus() {
        return service.queryReplyVoiceSwitchSettingStatus(new EmptyPack());
    }

    public BriririoCall<FWCommonResponse> setReplyVoiceSwitchSettingStatus(short type, short status) {
        return service.setReplyVoiceSwitchSettingStatus(type, status, new EmptyPack());
    }
}
