/*
 * Lets Java code drive the Kotlin IpCameraController by forwarding most calls to the one
 * controller held in mIPCameraController. Suspend functions are called by passing an anonymous
 * BaseContinuation as the trailing argument, with an empty coroutine context; its resume discards
 * the result and, in most cases, resumeWithException only logs the failure message through
 * ViseLog. Java listener interfaces are adapted into Kotlin function types by lambdas that skip
 * the call when the listener is null. The video helpers reach through the controller's common
 * video controller to its codec object.
 */
package com.briririo.p2p.tutk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function9;

import org.jetbrains.annotations.NotNull;

import android.app.Application;
import android.view.TextureView;
import android.view.ViewGroup;

import com.briririo.p2p.bean.FrameInfo;
import com.briririo.p2p.setting.CommandWrapBean;
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean;
import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec;
import com.briririo.p2p.tutk.callback.AudioFrameInfoCallBack;
import com.briririo.p2p.tutk.callback.CloseAudioPlayListener;
import com.briririo.p2p.tutk.callback.CloseVoiceIntercomListener;
import com.briririo.p2p.tutk.callback.OpenAudioPlayListener;
import com.briririo.p2p.tutk.callback.OpenVoiceIntercomListener;
import com.briririo.p2p.tutk.callback.ReceiveFrameDataFailCallback;
import com.briririo.p2p.tutk.callback.RecordTimeTickListener;
import com.briririo.p2p.tutk.callback.RenderSuccessCallBack;
import com.briririo.p2p.tutk.callback.SnapshotCallBack;
import com.briririo.p2p.tutk.callback.SurfaceReInitListener;
import com.briririo.p2p.tutk.callback.ToggleDecoderListener;
import com.briririo.p2p.tutk.command.CommandResponseBean;
import com.briririo.p2p.tutk.connect.ConnectResponseBean;
import com.briririo.p2p.tutk.video.CTextureView;
import com.briririo.p2p.tutk.video.HardWareDecode;
import com.vise.log.ViseLog;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * 供java调用的IpCameraController包装类
 */
public class IpCameraControllerWrapper {
    /**
     * Public, so callers may use the controller directly; every wrapper method dereferences it, so
     * it must stay non-null after construction.
     */
    public IpCameraController mIPCameraController;


    /**
     * 通过CommandWrapBean直接创建
     */
    public IpCameraControllerWrapper(Application application, CommandWrapBean commandWrapBean) {
        // Builds the controller from a single CommandWrapBean rather than from separate id and
        // nickname strings.
        this.mIPCameraController = new IpCameraController(application, commandWrapBean);
    }

    @Deprecated
    public IpCameraControllerWrapper(Application application, String deviceId, String deviceNickName) {
        // Passes the device id and nickname straight to the older controller constructor.
        this.mIPCameraController = new IpCameraController(application, deviceId, deviceNickName);
    }

    @Deprecated
    public void connect(String uid, String account) {
        // Behaves like the five-argument overload called with empty strings for callerDeviceId,
        // requestDeviceId and token.
        mIPCameraController.connect(uid, account, "", "", "", new BaseContinuation<ConnectResponseBean>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(ConnectResponseBean value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void connect(String uid, String account, String callerDeviceId, String requestDeviceId, String token) {
        // Fire-and-forget: this returns as soon as the Kotlin call returns or suspends. The
        // ConnectResponseBean handed to resume is dropped, so callers must read the outcome later
        // through getCurrentConnectStatus.
        mIPCameraController.connect(uid, account, callerDeviceId, requestDeviceId, token, new BaseContinuation<ConnectResponseBean>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(ConnectResponseBean value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                // An empty context supplies no dispatcher or Job, so the continuation resumes on
                // whatever thread the controller resumes it from.
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void avClientCleanVideoAudioBuf(Function0 cb) {
        // cb is handed over unchanged as a raw Function0, so the controller decides when, and on
        // which thread, it runs.
        mIPCameraController.avClientCleanVideoAudioBuf(cb);
    }

    public void avClientCleanVideoBuf() {
        mIPCameraController.avClientCleanVideoBuf();
    }

    public void cancelAudioRecordReceiveLoop(int mTimeout, int avIndex) {
        // Suspending call; a failure is only logged, so callers cannot tell whether the receive
        // loop actually stopped.
        mIPCameraController.cancelAudioRecordReceiveLoop(mTimeout, avIndex, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void cancelP2pLoopReceiveAndSendCommandThread() {
        // The command thread started by startP2pLoopReceiveAndSendCommandThread is cancelled here;
        // completion is not reported back to the caller.
        mIPCameraController.cancelP2pLoopReceiveAndSendCommandThread(new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void cancelReceiveFrameData() {
        // Stops the loop started by loopReceiveFrameData or loopReceiveFrameData2; the result is
        // ignored and errors are only logged.
        mIPCameraController.cancelReceiveFrameData(new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    /**
     * 清除本地没有显示的帧率buffer
     */
    public void clearLocalVideoBuffer() {
        mIPCameraController.clearLocalVideoBuffer();
    }

    /**
     * 停止播放音频功能
     */
    public void closeAudioPlay(int mTimeout, CloseAudioPlayListener listener) {
        // The Kotlin side gets a no-argument function; a null listener is allowed, in which case
        // closing happens silently.
        mIPCameraController.closeAudioPlay(mTimeout, () -> {
            if (listener != null) {
                listener.onClose();
            }
            return null;
        }, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void closeVoiceIntercom(Byte avIndex, int mTimeout, int resultCommand, int maxRetryTimes, Boolean useContinuousTimeout, CloseVoiceIntercomListener listener) {
        // The controller's close result object is forwarded unchanged to listener.onClose, and a
        // null listener skips it.
        mIPCameraController.closeVoiceIntercom(avIndex, mTimeout, resultCommand, maxRetryTimes, useContinuousTimeout, audioCloseBean -> {
            if (listener != null) {
                listener.onClose(audioCloseBean);
            }
            return null;
        }, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void disconnect() {
        // Suspending disconnect; like the other wrappers it returns without waiting, and any
        // exception becomes a single info log line.
        mIPCameraController.disconnect(new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void enableMux(Boolean enable) {
        mIPCameraController.enableMux(enable);
    }

    /**
     * Returns the controller's stored connection state, which is how callers observe the result of
     * the asynchronous connect.
     */
    public ConnectResponseBean getCurrentConnectStatus() {
        return mIPCameraController.getCurrentConnectStatus();
    }

    public IpCameraController getIPCameraController() {
        return mIPCameraController;
    }

    public TextureView getTextureView() {
        // isInstance is false for a null view as well as for any other TextureView type, so the
        // method returns null in both cases.
        if (CTextureView.class.isInstance(mIPCameraController.getCommonVideoController().getEnCodec().getMTextureView())) {
            return mIPCameraController.getCommonVideoController().getEnCodec().getMTextureView();
        } else {
            return null;
        }
    }

    public int getVideoCodecId() {
        // Reads the codec id straight from the controller's codec object, so a null codec would
        // throw here.
        return mIPCameraController.getCommonVideoController().getEnCodec().getAvCodecId();
    }

    public void init(TextureView mTextureView, ViewGroup mFrameLayout, ToggleDecoderListener listener) {
        // The controller calls this lambda whenever it toggles decoders; the Java listener gets no
        // arguments, and a null listener is skipped.
        mIPCameraController.init(mTextureView, mFrameLayout, () -> {
            if (listener != null) {
                listener.onToggle();
            }
            return null;
        });
    }

    public Boolean isCommandControllerActive() {
        return mIPCameraController.isCommandControllerActive();
    }

    public Boolean isHardDecode() {
        // Yields true only when the codec object is a HardWareDecode; another decoder type or a
        // null codec gives false, because isInstance does not dereference its argument.
        if (HardWareDecode.class.isInstance(mIPCameraController.getCommonVideoController().getEnCodec())) {
            return true;
        } else {
            return false;
        }
    }

    public void loopReceiveFrameData(int avIndex, Boolean ignoreFirstIFrame, String uid, String account, Function0<Unit> startCallback,
                                     Function9<Integer, byte[], Integer, Byte, Byte, Integer, Integer, Byte, Short, Unit> callback, ReceiveFrameDataFailCallback failCallback) {
        // startCallback and the nine-argument frame callback pass through untouched; only the
        // failure callback is wrapped so that a null failCallback is ignored while the int code is
        // still produced by the controller.
        mIPCameraController.loopReceiveFrameData(avIndex, ignoreFirstIFrame, uid, account, startCallback, callback, i -> {
            if (failCallback != null) {
                failCallback.fail(i);
            }
            return null;
        }, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void loopReceiveFrameData2(int avIndex, Boolean ignoreFirstIFrame, String uid, String account, Function0<Unit> startCallback,
                                      Function1<FrameInfo, Unit> callback, ReceiveFrameDataFailCallback failCallback) {
        // Same loop as loopReceiveFrameData, except each frame arrives bundled as one FrameInfo,
        // which writeFrameData2 can consume directly.
        mIPCameraController.loopReceiveFrameData2(avIndex, ignoreFirstIFrame, uid, account, startCallback, callback, i -> {
            if (failCallback != null) {
                failCallback.fail(i);
            }
            return null;
        }, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    /**
     * Forwards raw audio bytes for muxing; frameLen and sampleRate are passed as given without
     * checks.
     */
    public void muxAudio(byte[] buffer, int frameLen, int sampleRate) {
        mIPCameraController.muxAudio(buffer, frameLen, sampleRate);
    }

    /**
     * Forwards one video frame for muxing along with its frame and stream type codes, unchecked.
     */
    public void muxVideo(byte[] buffer, int frameLen, int frameType, int streamType) {
        mIPCameraController.muxVideo(buffer, frameLen, frameType, streamType);
    }

    public void openAudioPlay(Boolean useContinuousTimeout, String account, String callerDeviceId, int mTimeout, int resultCommand, AudioCodecSpec audioCodecSpec, AudioFrameInfoCallBack callback, OpenAudioPlayListener listener) {
        // Uses an anonymous Function1 rather than a lambda, but the behavior is the same: the open
        // result goes to listener.onOpen when the listener is non-null.
        mIPCameraController.openAudioPlay(useContinuousTimeout, account, callerDeviceId, mTimeout, resultCommand,
                audioCodecSpec, callback, new Function1<AudioOpenResponseBean, Unit>() {
                    @Override
                    public Unit invoke(AudioOpenResponseBean audioOpenResponseBean) {
                        if (listener != null) {
                            listener.onOpen(audioOpenResponseBean);
                        }
                        return null;
                    }
                }, new BaseContinuation<Unit>() {
                    @Override
                    public void resumeWithException(@NotNull Throwable throwable) {

                    }

                    @Override
                    public void resume(Unit value) {

                    }

                    @NotNull
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }
                });
    }

    public void openVoiceIntercom(Boolean useContinuousTimeout, String requestDeviceId, String callerDeviceId, int mTimeout, Byte avIndex, int resultCommand, int maxRetryTimes, AudioCodecSpec audioCodecSpec, AudioFrameInfoCallBack callback, OpenVoiceIntercomListener listener) {
        // The audioCodecSpec and frame callback go to the controller unchanged; the open result
        // reaches the listener only through this lambda, not through the continuation.
        mIPCameraController.openVoiceIntercom(useContinuousTimeout, requestDeviceId, callerDeviceId, mTimeout, avIndex, resultCommand, maxRetryTimes, audioCodecSpec, callback, audioOpenResponseBean -> {
            if (listener != null) {
                listener.onOpen(audioOpenResponseBean);
            }
            return null;
        }, new BaseContinuation<Unit>() {
            @Override
            public void resumeWithException(@NotNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }

            @Override
            public void resume(Unit value) {

            }

            @NotNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
        });
    }

    public void quitVideoDecode() {
        mIPCameraController.quitVideoDecode();
    }

    public void reInit(TextureView mTextureView, ViewGroup mFrameLayout, SurfaceReInitListener listener) {
        // The listener receives the TextureView the controller supplies after reinitialising,
        // which may differ from the mTextureView passed in.
        mIPCameraController.reInit(mTextureView, mFrameLayout, textureView -> {
            if (listener != null) {
                listener.reInit(textureView);
            }
            return null;
        });
    }

    public void reInitTextureScale() {
        mIPCameraController.reInitTextureScale();
    }

    public Boolean releaseMux() {
        // Returns the controller's boxed result unchanged, so a null from the controller would
        // reach the caller as null.
        return mIPCameraController.releaseMux();
    }

    public void removeAllRequestedQueueCommand(int avIndex) {
        // Clears the queue of commands already requested on the given channel index.
        mIPCameraController.removeAllRequestedQueueCommand(avIndex);
    }

    public void removeAllRequestingQueueCommand(int avIndex) {
        // Clears the queue of commands still pending on the given channel index; the sibling
        // method above handles the other queue.
        mIPCameraController.removeAllRequestingQueueCommand(avIndex);
    }

    public void sendCommand(int commandType, byte[] sendBuffer, int bufferSize, Function2<CommandResponseBean, Continuation<? super Unit>, Object> listener) {
        // listener is the Java form of a Kotlin suspend lambda: it receives the response plus a
        // Continuation and must return an Object, for example Unit.INSTANCE when it finishes
        // without suspending.
        mIPCameraController.sendCommand(commandType, sendBuffer, bufferSize, listener);
    }

    public void sendCommand(int commandType, Map<String, Object> params, byte[] sendBuffer, int bufferSize, Function2<CommandResponseBean, Continuation<? super Unit>, Object> listener) {
        // Same as the overload above, but also passes a params map the controller receives
        // alongside the raw buffer.
        mIPCameraController.sendCommand(commandType, params, sendBuffer, bufferSize, listener);
    }

    public Long initMux(int fps, int streamType, String devId, int videoStreamType, int majorType, int minorType, int encryptionId, int isEncryption) {
        // Returns the controller's boxed Long result as is.
        return mIPCameraController.initMux(fps, streamType, devId, videoStreamType, majorType, minorType, encryptionId, isEncryption);
    }

    public Long initMux(int fps, int streamType, String devId, int videoStreamType, int majorType, int minorType, int encryptionId, int isEncryption, byte[] ivData) {
        // Identical to the eight-argument overload, but also forwards ivData to the controller.
        return mIPCameraController.initMux(fps, streamType, devId, videoStreamType, majorType, minorType, encryptionId, isEncryption, ivData);
    }

    public void setDecodeMode(boolean mode) {
        // Forwards the decode mode flag as a primitive boolean; what true or false selects is
        // decided by the controller.
        mIPCameraController.setDecodeMode(mode);
    }

    public void setRecordTimeTickListener(RecordTimeTickListener listener) {
        // Forwards to the controller's setTimeTickListener; the wrapper keeps no reference of its
        // own.
        mIPCameraController.setTimeTickListener(listener);
    }

    public void startP2pLoopReceiveAndSendCommandThread(int avIndex) {
        mIPCameraController.startP2pLoopReceiveAndSendCommandThread(avIndex);
    }

    public void videoSnapshot(String deviceId, SnapshotCallBack listener) {
        // Checks the codec first because a snapshot needs it; when it is null only an error is
        // logged and the listener is never called.
        if (mIPCameraController.getCommonVideoController().getEnCodec() != null) {
            mIPCameraController.getCommonVideoController().getEnCodec().snapshotEncdec(deviceId, listener);
        } else {
            ViseLog.e("videoSnapshot getEnCodec null");
        }
    }

    public void writeFrameData(byte[] dataBuffer, int frameSize, int avIndex, int live, int isIframe, Short streamType, RenderSuccessCallBack callBack) {
        // Parameters go to the controller in the order received; the render callback is wrapped so
        // that a null callBack is skipped.
        mIPCameraController.writeFrameData(dataBuffer, frameSize, avIndex, live, isIframe, streamType, () -> {
            if (callBack != null) {
                callBack.renderSuccess();
            }
            return null;
        });
    }

    public void writeFrameData2(FrameInfo frameInfo, RenderSuccessCallBack callBack) {
        // Unpacks the FrameInfo into the positional arguments writeFrameData takes; the byte
        // fields widen to int automatically when passed.
        byte[] dataBuffer = frameInfo.getDataBuffer();
        int frameSize = frameInfo.getFrameSize();
        byte live = frameInfo.getLiveFlag();
        int avIndex = frameInfo.getFrameTimestamp();
        byte isIframe = frameInfo.getFrameType();
        short streamType = frameInfo.getCodecId();

        // Goes directly to the controller rather than through writeFrameData above, with the same
        // null-tolerant render callback.
        mIPCameraController.writeFrameData(dataBuffer, frameSize, live, avIndex, isIframe, streamType, () -> {
            if (callBack != null) {
                callBack.renderSuccess();
            }
            return null;
        });
    }
}
