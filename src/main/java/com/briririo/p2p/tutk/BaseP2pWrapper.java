/*
 * Lets Java callers use BaseP2pModel's connect, command, frame-receiving, pause and observer calls
 * by turning plain Java callbacks into the shapes the model expects. Every method forwards to the
 * one model built in the constructor, which is bound to the camera controller of the given
 * IpCameraControllerWrapper. Callback methods wrap the caller's function in a lambda that takes
 * the model's response and continuation, runs the callback and hands the continuation back.
 * Methods that need a continuation object get a BaseContinuation whose resume does nothing and
 * whose errors are only logged.
 */
package com.briririo.p2p.tutk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.MutableLiveData;

import com.briririo.p2p.bean.FrameInfo;
import com.briririo.p2p.setting.CommandWrapBean;
import com.briririo.p2p.tutk.callback.PauseToResumeListener;
import com.briririo.p2p.tutk.callback.ReceiveFrameDataFailCallback;
import com.briririo.p2p.tutk.command.CommandResponseBean;
import com.briririo.p2p.tutk.connect.ConnectResponseBean;
import com.briririo.p2p.tutk.observe.Observer;
import com.vise.log.ViseLog;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.annotation.NonNull;

public class BaseP2pWrapper {
    /**
     * Public and final, so callers can also reach the model directly, and the wrapper never
     * switches to another model.
     */
    public final BaseP2pModel mBaseP2pModel;

    /**
     * Older form that passes the device identifiers one by one instead of a CommandWrapBean; both
     * forms take the controller from the wrapper.
     */
    @Deprecated
    public BaseP2pWrapper(IpCameraControllerWrapper ipCameraControllerWrapper, String endpointDeviceId, String masterDeviceId, String masterDevicePid, String endpointDeviceMac) {
        this.mBaseP2pModel = new BaseP2pModel(ipCameraControllerWrapper.getIPCameraController(), endpointDeviceId, masterDeviceId, masterDevicePid, endpointDeviceMac);
    }

    public BaseP2pWrapper(IpCameraControllerWrapper ipCameraControllerWrapper, CommandWrapBean wrapBean) {
        this.mBaseP2pModel = new BaseP2pModel(ipCameraControllerWrapper.getIPCameraController(), wrapBean);
    }

    public BaseP2pModel getBaseP2pModel() {
        return mBaseP2pModel;
    }

    /**
     * The callback's return value is discarded, and the continuation the model passed in is
     * returned unchanged; callBack must not be null here.
     */
    public void launchConnect(Function1<ConnectResponseBean, Object> callBack) {
        mBaseP2pModel.launchConnect((response, continuation) -> {
            callBack.invoke(response);
            return continuation;
        });
    }

    public void launchScope(Function0 invoke) {
        mBaseP2pModel.launchScope(invoke);
    }

    /**
     * A normal finish is ignored and an exception only logs its message, so the caller gets no
     * completion or failure signal back.
     */
    public void withContext(Function0 invoke) {
        mBaseP2pModel.withContext(invoke, new BaseContinuation<Unit>() {
            @Override
            public void resume(Unit unit) {

            }

            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWithException(@NonNull Throwable error) {
                ViseLog.i(error.getMessage());
            }
        });
    }

    public void launchWithContext(Function0 invoke) {
        mBaseP2pModel.launchWithContext(invoke);
    }

    /**
     * A null callBack is allowed; the adapter then does nothing and still returns null to the
     * model.
     */
    public void disconnect(Function0 callBack) {
        mBaseP2pModel.disconnect(() -> {
            if (callBack != null) {
                callBack.invoke();
            }
            return null;
        });
    }

    /**
     * Unlike launchConnect, a null onDataArrival is tolerated; commandData and sendBytesLength go
     * to the model as given.
     */
    public void sendCommand(int commandType, byte[] commandData, int sendBytesLength, Function1<CommandResponseBean, Object> onDataArrival) {
        mBaseP2pModel.sendCommand(commandType, commandData, sendBytesLength, (response, continuation) -> {
            if (onDataArrival != null) {
                onDataArrival.invoke(response);
            }
            return continuation;
        });
    }

    /**
     * The nine-argument dataCallback and errorCallback go to the model unchanged; an exception
     * that ends the model call itself is only logged by the continuation below.
     */
    public void loopReceiveFrameData(int clientSessionId, Boolean isOpenVideo, String channelIds, String channelPwds, Function0<Unit> onStart,
                                     Function9<Integer, byte[], Integer, Byte, Byte, Integer, Integer, Byte, Short, Unit> dataCallback, ReceiveFrameDataFailCallback errorCallback) {
        mBaseP2pModel.loopReceiveFrameData(clientSessionId, isOpenVideo, channelIds, channelPwds, onStart, dataCallback, errorCallback, new BaseContinuation<Unit>() {
            @Override
            public void resume(Unit unit) {

            }

            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWithException(@NonNull Throwable error) {
                ViseLog.i(error.getMessage());
            }
        });
    }

    /**
     * Same flow as loopReceiveFrameData, but each frame reaches dataCallback as one FrameInfo
     * object.
     */
    public void loopReceiveFrameData2(int clientSessionId, Boolean isOpenVideo, String channelIds, String channelPwds, Function0<Unit> onStart,
                                      Function1<FrameInfo, Unit> dataCallback, ReceiveFrameDataFailCallback errorCallback) {
        mBaseP2pModel.loopReceiveFrameData2(clientSessionId, isOpenVideo, channelIds, channelPwds, onStart, dataCallback, errorCallback, new BaseContinuation<Unit>() {
            @Override
            public void resume(Unit unit) {

            }

            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWithException(@NonNull Throwable error) {
                ViseLog.i(error.getMessage());
            }
        });
    }

    /**
     * The first adapter calls onLoad and the second calls onResume; a null listener turns both
     * into no-ops that return null.
     */
    public void pauseToResumeP2PController(boolean pasueOfResume, PauseToResumeListener pauseToResumeListener) {
        mBaseP2pModel.pauseToResumeP2PController(pasueOfResume, () -> {
            if (pauseToResumeListener != null) {
                pauseToResumeListener.onLoad();
            }
            return null;
        }, () -> {
            if (pauseToResumeListener != null) {
                pauseToResumeListener.onResume();
            }
            return null;
        });
    }

    public MutableLiveData<Integer> getOfflineLiveViewData() {
        return mBaseP2pModel.getOfflineLiveViewData();
    }


    /**
     * Calls the camera controller held by the model, not a model method.
     */
    public void reInitTextureScale() {
        mBaseP2pModel.getIPCameraController().reInitTextureScale();
    }

    /**
     * Connect-status observers receive Integer values, while the online-status pair below takes a
     * raw Observer.
     */
    public void registerDeviceConnectStatusObserve(Observer<Integer> p2pStatusObserver) {
        mBaseP2pModel.registerDeviceConnectStatusObserve(p2pStatusObserver);
    }

    public void unRegisterDeviceConnectStatusObserve(Observer<Integer> p2pStatusObserver) {
        mBaseP2pModel.unRegisterDeviceConnectStatusObserve(p2pStatusObserver);
    }

    public void registerDeviceOnLineStatusObserve(Observer p2pStatusObserver) {
        mBaseP2pModel.registerDeviceOnLineStatusObserve(p2pStatusObserver);
    }

    public void unRegisterDeviceOnLineStatusObserve(Observer p2pStatusObserver) {
        mBaseP2pModel.unRegisterDeviceOnLineStatusObserve(p2pStatusObserver);
    }
}
