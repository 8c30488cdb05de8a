/*
 * Drives one AI box over a P2P link. Each constructor creates a camera controller wrapper for the
 * device, wraps it in a BaseP2pWrapper, and builds an AiBoxService proxy whose calls become
 * BriririoCall objects sent through that wrapper. Callers connect with launchConnect, issue
 * commands through the query and set methods, and finish with disConnect. The command methods only
 * build calls, and nothing is sent until a returned call is executed.
 */
package com.briririo.p2p.aibox;

import kotlin.jvm.functions.Function0;

import com.briririo.fw.basictype.EmptyPack;
import com.briririo.fw.basictype.FWString;
import com.briririo.fw.basictype.FWUnsignedChar;
import com.briririo.p2p.aibox.bean.APP_MEMORY_CARD_RESP;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.communication.BriririoCmdRequest;
import com.briririo.p2p.communication.bean.FWCommonResponse;
import com.briririo.p2p.setting.CommandWrapBean;
import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_DEVICE_RESP;
import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_RESULT_REQ;
import com.briririo.p2p.setting.bean.APP_SET_AIBOX_PAIR_STATUS;
import com.briririo.p2p.setting.enums.ENUM_DEVICE_PAIR_STATUS;
import com.briririo.p2p.tutk.BaseP2pWrapper;
import com.briririo.p2p.tutk.IpCameraControllerManager;
import com.briririo.p2p.tutk.IpCameraControllerWrapper;
import com.briririo.p2p.tutk.callback.ConnectCallback;

public class AiBoxCommander {


    /**
     * The proxy is built in the constructor, and every command method delegates to it.
     */
    public AiBoxService service;


    /**
     * The same wrapper is handed to the proxy, so commands travel over the connection this object
     * opens and closes.
     */
    public BaseP2pWrapper mBaseP2PWrapper;

    @Deprecated
    public AiBoxCommander(String deviceMac, String userID, String uid, String phoneID, String cID, String svrAddr, String svrStr) {
        IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance().createIpCameraControllerWrapperByDeviceId(deviceMac, uid, cID, svrAddr, svrStr);
        mBaseP2PWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, deviceMac, userID, uid, phoneID);

        service = (new BriririoCmdRequest.Builder())
                .setBaseP2pWrapper(mBaseP2PWrapper)
                .build()
                .createRequest(AiBoxService.class);
    }

    public void disConnect(Function0 onDisConnected) {
        mBaseP2PWrapper.disconnect(onDisConnected);
    }

    /**
     * Same as disConnect(Function0), with a callback that does nothing.
     */
    public void disConnect() {
        mBaseP2PWrapper.disconnect(() -> null);
    }

    public AiBoxCommander(CommandWrapBean bean) {
        IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance().createIpCameraControllerWrapperByDeviceId(bean);
        mBaseP2PWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, bean);

        service = (new BriririoCmdRequest.Builder())
                .setBaseP2pWrapper(mBaseP2PWrapper)
                .build()
                .createRequest(AiBoxService.class);
    }

    public BaseP2pWrapper getBaseP2PWrapper() {
        return mBaseP2PWrapper;
    }

    /**
     * The callback receives this commander together with the wrapper's connect response. Returning
     * null satisfies the function type the wrapper expects.
     */
    public void launchConnect(ConnectCallback<AiBoxCommander> onConnected) {
        mBaseP2PWrapper.launchConnect(p2pConnectResponseBean -> {
            onConnected.onSuccess(this, p2pConnectResponseBean);
            return null;
        });
    }

    public BriririoCall<APP_DEVICE_PAIR_DEVICE_RESP> queryAiBoxPairingDevices() {
        // Takes no input from the caller: the byte 1 and an EmptyPack of size 11 are fixed
        // arguments.
        return service.queryAiBoxPairingDevices((byte) 1, new EmptyPack(11));
    }

    public BriririoCall<FWCommonResponse> setAiBoxPairStatus(ENUM_DEVICE_PAIR_STATUS setStatus, int timeOutSeconds) {
        APP_SET_AIBOX_PAIR_STATUS appSetAiboxPairStatus = new APP_SET_AIBOX_PAIR_STATUS();
        // The ints are cast to short before they are wrapped, so values outside the short range
        // wrap around. For example, a timeOutSeconds of 70000 becomes 4464.
        appSetAiboxPairStatus.status = new FWUnsignedChar(Short.valueOf((short) setStatus.status));
        appSetAiboxPairStatus.timeout = new FWUnsignedChar(Short.valueOf((short) timeOutSeconds));
        appSetAiboxPairStatus.emptyPack = new EmptyPack(10);
        return service.setAiBoxPairStatus(appSetAiboxPairStatus);
    }

    public BriririoCall<APP_SET_AIBOX_PAIR_STATUS> queryAiBoxPairStatus() {

        return service.queryAiBoxPairStatus((byte) 1, new EmptyPack(11));
    }


    /**
     * 当app对ipc绑定状态回调后，通知给ipc。
     */
    public BriririoCall<FWCommonResponse> notifyAiBoxBindIpc(short result, String macStr) {
        APP_DEVICE_PAIR_RESULT_REQ req = new APP_DEVICE_PAIR_RESULT_REQ();
        req.result = new FWUnsignedChar(Short.valueOf(result));

        // The MAC text is wrapped as an FWString with a fixed length of 18.
        req.mac = new FWString(macStr, 18);

        return service.notifyAiBoxBindIpc(req);
    }

    /**
     * cmnds_query_id is passed straight through as the first request argument.
     */
    public BriririoCall<APP_MEMORY_CARD_RESP> queryStorageInfo(short cmnds_query_id) {
        return service.queryStorageInfo(cmnds_query_id, new EmptyPack(11));
    }

    public BriririoCall<FWCommonResponse> setDefaultStorage(short StorageType, short StorageIndex) {
        return service.setDefaultStorage(StorageType, StorageIndex, new EmptyPack(11));
    }

    public BriririoCall<FWCommonResponse> formatStorage(short StorageType, short FormatSize, short FormatTimes) {
        // Padding here is an EmptyPack of size 9, not 11 as in the other commands.
        return service.formatStorage(StorageType, FormatSize, FormatTimes, new EmptyPack(9));
    }
}
