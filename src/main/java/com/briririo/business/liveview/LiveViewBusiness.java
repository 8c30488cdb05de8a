/*
 * Drives one camera's P2P session: live view, playback, timeline event queries, two-way audio,
 * local MP4 recording, and device controls such as siren, lights, PTZ and health status. Device
 * commands go through a LiveViewService proxy built on this instance's BaseP2pWrapper; each reply
 * arrives on a BriririoCmdCallback and is mapped onto the caller's listener or bean. The shared
 * field currentVideoStreamType decides whether starting live view, playback or a timeline query
 * must first stop the other stream. Frames from loopReceiveFrameData pass through
 * receiveFrameData, which counts bytes, waits for I-frames across stream and resolution changes,
 * tracks the time zone, forwards the frame and feeds mp4Mux. Recording is a small state machine in
 * MediaRecordBean.recordStatus: 1 creates the muxer, 3 writes, 2 and 8 mark failures and 4 marks a
 * stop.
 */
package com.briririo.business.liveview;

import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function0;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.briririo.business.camera.DeviceFunctionManager;
import com.briririo.business.liveview.bean.BitRateBean;
import com.briririo.business.liveview.bean.DeviceHealthAssessmentBean;
import com.briririo.business.liveview.bean.FloodLightParamsBean;
import com.briririo.business.liveview.bean.MediaRecordBean;
import com.briririo.business.liveview.bean.PtzStatusBean;
import com.briririo.business.liveview.bean.SirenInfoBean;
import com.briririo.business.liveview.bean.SpotLightParamsBean;
import com.briririo.business.liveview.bean.SpotLightSwitchStatusBean;
import com.briririo.business.liveview.bean.TimeZoneNotifyBean;
import com.briririo.business.liveview.listener.CloseAlarmListener;
import com.briririo.business.liveview.listener.CommonLiveOrPlaybackStartListener;
import com.briririo.business.liveview.listener.FloodLightParamsListener;
import com.briririo.business.liveview.listener.GetDeviceHealthAssessmentListener;
import com.briririo.business.liveview.listener.GetSirenStatusListener;
import com.briririo.business.liveview.listener.GetSpotLightParamsListener;
import com.briririo.business.liveview.listener.OpenAlarmListener;
import com.briririo.business.liveview.listener.PlayBackPauseListener;
import com.briririo.business.liveview.listener.PtzStatusListener;
import com.briririo.business.liveview.listener.QueryTimeLineEventListener;
import com.briririo.business.liveview.listener.RecordStatusListener;
import com.briririo.business.liveview.listener.SpotLightSwitchStatusListener;
import com.briririo.business.liveview.listener.StopLiveViewListener;
import com.briririo.business.liveview.listener.SwitchResolutionListener;
import com.briririo.common.ModelCodeUtil;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCmdCallback;
import com.briririo.p2p.communication.BriririoCmdRequest;
import com.briririo.p2p.communication.bean.FWCommonResponse;
import com.briririo.p2p.communication.bean.RawCmdDataByteArray;
import com.briririo.p2p.liveview.LiveViewService;
import com.briririo.p2p.liveview.bean.DeviceHealthAssessmentRespBean;
import com.briririo.p2p.liveview.bean.FloodLightParamsRespBean;
import com.briririo.p2p.liveview.bean.LiveViewRespBean;
import com.briririo.p2p.liveview.bean.PlayBackRespBean;
import com.briririo.p2p.liveview.bean.PrivacySwitchRespBean;
import com.briririo.p2p.liveview.bean.PtzStatusRespBean;
import com.briririo.p2p.liveview.bean.SirenInfoRespBean;
import com.briririo.p2p.liveview.bean.SpotLightParamsRespBean;
import com.briririo.p2p.liveview.bean.SpotLightSwitchStatusRespBean;
import com.briririo.p2p.setting.CommandWrapBean;
import com.briririo.p2p.tutk.BaseContinuation;
import com.briririo.p2p.tutk.BaseP2pWrapper;
import com.briririo.p2p.tutk.IpCameraControllerManager;
import com.briririo.p2p.tutk.IpCameraControllerWrapper;
import com.briririo.p2p.tutk.audio.AudioCloseResponseBean;
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean;
import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec;
import com.briririo.p2p.tutk.callback.CloseAudioPlayListener;
import com.briririo.p2p.tutk.callback.CloseVoiceIntercomListener;
import com.briririo.p2p.tutk.callback.ConnectCallback;
import com.briririo.p2p.tutk.callback.OpenAudioPlayListener;
import com.briririo.p2p.tutk.callback.OpenVoiceIntercomListener;
import com.briririo.p2p.tutk.callback.PauseToResumeListener;
import com.briririo.p2p.tutk.callback.SurfaceReInitListener;
import com.briririo.p2p.tutk.connect.ConnectResponseBean;
import com.briririo.p2p.tutk.observe.Observer;
import com.briririo.utils.CalendarUtil;
import com.briririo.utils.FileUtil;
import com.briririo.utils.TaskKit;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.annotation.NonNull;

/**
 * @describe 直播和回放业务类
 */
public class LiveViewBusiness {

    /**
     * Values held by currentVideoStreamType. Every stop path resets the field to NO_VIDEO_STREAM,
     * and a new instance also starts with it.
     */
    public final int NO_VIDEO_STREAM = -1;
    public final int REAL_TIME_VIDEO_STREAM = 0;
    public final int PLAY_BACK_VIDEO_STREAM = 1;

    /**
     * Compared with byte index 3 of the raw timeline-event reply to detect a device that reports
     * no SD card.
     */
    public final int NO_SD_FLAG = 0;
    /**
     * uuid is the key for every IpCameraControllerManager lookup in this class, so it must match
     * the id the wrapper was created under.
     */
    public String uuid;
    /**
     * When gatewayDeviceId is non-empty, it is sent instead of uuid as the device id for frame and
     * audio loops. When it is null or empty, uuid is used.
     */
    public String gatewayDeviceId;
    public String modelCode;
    public String deviceVersion;
    /**
     * The frame loops start only when this value is non-empty. It is also passed to the wrapper
     * with each loop and audio request.
     */
    public String ownerTinyuid;

    /**
     * A request proxy built by BriririoCmdRequest over mBaseP2pWrapper. Each method returns a
     * call, and execute() delivers the reply to a BriririoCmdCallback.
     */
    public LiveViewService liveViewService;

    /**
     * Holds a running total of received frame bytes and the total at the last report. Each report
     * sends the difference between the two.
     */
    public BitRateBean bitRateBean = new BitRateBean();
    /**
     * The handle of the one-second bit-rate task that liveView schedules. It is null when no task
     * runs.
     */
    public ScheduledFuture<?> mBitRateCalcTask;
    /**
     * Collects raw timeline-event replies. Started by queryTimeLineEventList, fed with reply
     * bytes, or cancelled when the device has no SD card.
     */
    public TimeLineEventParser timeLineEventParser = new TimeLineEventParser();

    /**
     * Set before the start command is sent, so a second request that arrives before the reply
     * still sees which stream must be stopped first.
     */
    public int currentVideoStreamType = NO_VIDEO_STREAM;
    /**
     * -1 means not yet known. The next I-frame whose resolution differs is then reported through
     * videoResolutionChange and stored here.
     */
    public byte currentResolution = -1;

    /**
     * The last time-zone notification sent to the listener. It stays null until the first frame
     * passes the gates in receiveFrameData, and it also holds the live/playback flag checked on
     * each frame.
     */
    public TimeZoneNotifyBean timeZoneBean = null;
    /**
     * Exists from startRecord onward. Its recordStatus drives mp4Mux, and stopRecord or quitRecord
     * set it to 4.
     */
    public MediaRecordBean currentRecordStatus = null;
    public RecordStatusListener recordStatusListener = null;
    /**
     * Written by the snapshot callback and returned by videoScreenshot.
     */
    public boolean snapshotSuccess = false;
    /**
     * The control command of the talk channel that last opened with a non-negative error code. It
     * is cleared only by a successful close of the same command. releaseLiveViewResources uses it
     * to close talk on destroy.
     */
    public Byte currentOpenVoiceIntercomControlCmd = null;
    public BaseP2pWrapper mBaseP2pWrapper;

    /**
     * 是否暂停和恢复tutk 数据的接收
     *
     * @param pauseToStop true:暂停数据的接收,为停止接收做准备
     *                    false:恢复数据的接收
     */
    public void pauseToResumeP2PController(boolean pauseToStop, PauseToResumeListener listener) {
        // Passes the request to the P2P wrapper. The flag's meaning is given in the Javadoc above.
        mBaseP2pWrapper.pauseToResumeP2PController(pauseToStop, listener);
    }

    /**
     * 做P2P连接
     */
    public void launchConnect(ConnectCallback<LiveViewBusiness> connectCallback) {
        // The connect result comes back on the wrapper's callback and is converted into a
        // ConnectCallback call that carries this instance.
        mBaseP2pWrapper.launchConnect(connectResponse -> notifyConnectResult(connectCallback, connectResponse));
    }

    /**
     * Calls onSuccess for every response the wrapper delivers and passes the response bean through
     * unchanged. It returns null to satisfy the function type the wrapper expects.
     */
    private Object notifyConnectResult(ConnectCallback connectCallback, ConnectResponseBean connectResponse) {
        connectCallback.onSuccess(this, connectResponse);
        return null;
    }

    /**
     * Copies the device identity from the wrapper bean and creates the controller wrapper through
     * the manager. Later calls look that wrapper up by uuid. It then builds the P2P wrapper and
     * the command proxy, so any command method can be called right after construction; the session
     * still needs launchConnect.
     */
    public LiveViewBusiness(CommandWrapBean commandWrapBean) {
        this.uuid = commandWrapBean.getEndpointDeviceId();
        this.gatewayDeviceId = commandWrapBean.getMasterDeviceId();
        this.modelCode = commandWrapBean.getEndpointDeviceModelCode();
        this.deviceVersion = commandWrapBean.getEndpointDeviceVersion();
        this.ownerTinyuid = commandWrapBean.getSecurityCode();
        IpCameraControllerWrapper mWrapper = IpCameraControllerManager.getInstance().createIpCameraControllerWrapperByDeviceId(commandWrapBean);
        this.mBaseP2pWrapper = new BaseP2pWrapper(mWrapper, commandWrapBean);
        BriririoCmdRequest.Builder builder = new BriririoCmdRequest.Builder();
        builder.setBaseP2pWrapper(mBaseP2pWrapper);
        liveViewService = builder.build().createRequest(LiveViewService.class);
    }

    /**
     * Does the same work as the bean constructor, but takes each identity and P2P parameter as a
     * separate string.
     */
    @Deprecated
    public LiveViewBusiness(String uuid, String p2pUid, String gatewayID, String p2pPassword, String p2pDID, String p2pConfigApi,
                            String modelCode, String deviceVersion, String SecurityCode) {
        this.uuid = uuid;
        this.gatewayDeviceId = gatewayID;
        this.modelCode = modelCode;
        this.deviceVersion = deviceVersion;
        this.ownerTinyuid = SecurityCode;
        IpCameraControllerWrapper mWrapper = IpCameraControllerManager.getInstance().createIpCameraControllerWrapperByDeviceId(uuid, gatewayDeviceId, p2pDID, p2pConfigApi, modelCode);
        mBaseP2pWrapper = new BaseP2pWrapper(mWrapper, uuid, p2pUid, gatewayID, p2pPassword);
        BriririoCmdRequest.Builder builder = new BriririoCmdRequest.Builder();
        builder.setBaseP2pWrapper(mBaseP2pWrapper);
        liveViewService = builder.build().createRequest(LiveViewService.class);
    }

    /**
     * Binds the texture and container views to this device's wrapper. The init callback clears
     * currentResolution, so the first I-frame drawn on the new surface reports its size again.
     */
    public void initVideoParams(TextureView view, ViewGroup rectangleVideoPrV) {
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).init(view, rectangleVideoPrV, () -> {
            resetResolution();
            return null;
        });
    }

    /**
     * 重新创建textureView,以及视频容器View
     */
    public void reInitVideoParams(TextureView view, ViewGroup rectangleVideoPrV, SurfaceReInitListener reInitListener) {
        // Rebuilds the rendering views without touching currentResolution. The listener is told
        // when the wrapper finishes.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).reInit(view, rectangleVideoPrV, reInitListener);
    }

    /**
     * 注册P2P连接状态监听观察者
     *
     * @param observer 观察对象
     */
    public void registerDeviceOnLineStatusObserve(Observer observer) {
        // Observers are held by the P2P wrapper, so they only see status changes for this device's
        // session.
        mBaseP2pWrapper.registerDeviceOnLineStatusObserve(observer);
    }

    /**
     * 清除P2P连接状态监听观察者
     *
     * @param observer 观察对象
     */
    public void unRegisterDeviceOnLineStatusObserve(Observer observer) {
        mBaseP2pWrapper.unRegisterDeviceOnLineStatusObserve(observer);
    }

    /**
     * 断开P2P连接
     */
    public void disconnect(Function0<Unit> disconnectCallback) {
        // Also cancels the bit-rate task, so no bitRateStatus reports continue after the session
        // is closed.
        mBaseP2pWrapper.disconnect(disconnectCallback);
        stopBitRateCalcTask();
    }

    /**
     * onLoad is called at once on the caller's thread. The cleanup and the command are then run
     * inside the wrapper's context.
     */
    public void startPlayBack(final int channelId, final Long playbackStartTime, final Byte recordType,
                              final Integer duration, final Integer postTime, final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        if (commonLiveOrPlaybackStartListener != null) {
            commonLiveOrPlaybackStartListener.onLoad();
        }
        mBaseP2pWrapper.withContext(() -> {
            return startPlayBackAfterCleanup(commonLiveOrPlaybackStartListener, channelId, playbackStartTime, recordType, duration, postTime);
        });
    }

    //进入视频回放之前，清空一下之前的数据
    private Object startPlayBackAfterCleanup(final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener, int channelId, Long playbackStartTime, Byte recordType, Integer duration, Integer postTime) {
        // Drops buffered video first, so frames from the previous stream are not drawn once
        // playback begins.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).avClientCleanVideoBuf();
        // While live view is running, it is stopped first and playback is sent from the stop
        // callback. If the stop command fails, a log line is written and playback is still
        // requested, so the listener gets a result.
        if (currentVideoStreamType == REAL_TIME_VIDEO_STREAM) {
            /**
             * 如果之前在播放预览
             */
            stopLiveView2((channelId1, playbackStartTime1, recordType1, duration1, postTime1) -> {
                // Called from the stop callback with the arguments passed through stopLiveView2,
                // so the playback request uses the values the caller asked for.
                return startPlayBackDeferred(commonLiveOrPlaybackStartListener, channelId1, playbackStartTime1, recordType1, duration1, postTime1);
            }, channelId, playbackStartTime, recordType, duration, postTime);
        } else {
            // Used when nothing is streaming or playback is already active. In both cases the new
            // playback command is sent without a stop first.
            startPlayBack2(channelId, playbackStartTime, recordType, duration, postTime, commonLiveOrPlaybackStartListener);
        }
        return null;
    }

    /**
     * Adapts startPlayBack2 to the Function5 block. The null return stands for Unit.
     */
    private Unit startPlayBackDeferred(CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener, Integer channelId, Long playbackStartTime, Byte recordType, Integer duration, Integer postTime) {
        startPlayBack2(channelId, playbackStartTime, recordType, duration, postTime, commonLiveOrPlaybackStartListener);
        return null;
    }


    /**
     * 开始视频回放
     *
     * @param channelId                          通道 ID
     * @param playbackStartTime                  开始时间
     * @param recordType                         录像类型
     * @param duration                           搜索时长（以秒为单位）
     * @param postTime                           搜索时间偏移量（以秒为单位）
     * @param commonLiveOrPlaybackStartListener
     */
    private void startPlayBack2(final int channelId, final long playbackStartTime, final byte recordType, final int duration, final int postTime,
                                final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        // The stream type becomes PLAY_BACK before the reply arrives, so a later startLiveView
        // stops playback first even while this command is still pending.
        ViseLog.i("send start playback command");
        currentVideoStreamType = PLAY_BACK_VIDEO_STREAM;

        // Chooses between the V1 and plain playback commands and is also passed to the frame loop.
        // Both commands carry command 2 with the caller's time, record type, duration and offset.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        BriririoCmdCallback<PlayBackRespBean> callback = new BriririoCmdCallback<PlayBackRespBean>() {
            @Override
            public void onResponse(PlayBackRespBean playBackRespBean) {
                if (commonLiveOrPlaybackStartListener != null) {
                    // The listener receives the command and result of every reply before the start
                    // case is checked, including failed starts.
                    commonLiveOrPlaybackStartListener.onPlayBackStatus(playBackRespBean.command.getValue(),
                            (short) playBackRespBean.result.getValue().byteValue());
                }
                /**
                 * 打开视频回放
                 */
                if (playBackRespBean.command.getValue().shortValue() == 2) {
                    /**
                     * 命令执行成功
                     */
                    if (playBackRespBean.result.getValue().byteValue() == 0) {
                        ViseLog.i("start playback success");
                        if (!TextUtils.isEmpty(ownerTinyuid)) {
                            // Clears the known resolution, so the first playback I-frame is
                            // reported through videoResolutionChange even when its resolution
                            // equals the last live value.
                            currentResolution = -1;
                            // Unlike playBackControl2, this passes null for both the reset
                            // callback and the error callback. Each frame goes to receiveFrameData
                            // with this call's listener.
                            mBaseP2pWrapper.loopReceiveFrameData(
                                    channelId,
                                    isSupportCheckStreaming,
                                    TextUtils.isEmpty(gatewayDeviceId) ? uuid : gatewayDeviceId,
                                    ownerTinyuid,
                                    null,
                                    (frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus) -> {
                                        receiveFrameData(frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus, commonLiveOrPlaybackStartListener);
                                        return null;
                                    },
                                    null
                                    );
                        }

                    } else {
                        // A non-zero result is only logged here; the listener has already received
                        // it through onPlayBackStatus.
                        ViseLog.i("start playback fail:" + playBackRespBean.result.getValue());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // A transport-level failure leaves currentVideoStreamType as PLAY_BACK, since it
                // was set before the send.
                if (commonLiveOrPlaybackStartListener != null) {
                    commonLiveOrPlaybackStartListener.fail(code);
                }
                ViseLog.i("start playback fail: " + code);
            }
        };

        (isSupportCheckStreaming ? liveViewService.playBackControllerV1(playbackStartTime, (short) 2, (short) recordType, (short) 0, (short) 0,
                duration, postTime, new EmptyPack()) :
                liveViewService.playBackController(playbackStartTime, (short) 2, (short) recordType,
                        (short) 0, (short) 0, duration, postTime, new EmptyPack())).execute(callback);
    }

    /**
     * onLoad is called at once, and the rest runs in the wrapper's context, the same as for
     * startPlayBack.
     */
    public void startLiveView(final int channelId, final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        if (commonLiveOrPlaybackStartListener != null) {
            commonLiveOrPlaybackStartListener.onLoad();
        }
        mBaseP2pWrapper.withContext(() -> {
            return startLiveOrPlaybackAfterCleanup(channelId, commonLiveOrPlaybackStartListener);
        });
    }

    //进入视频预览之前，清空一下之前的视频数据，防止闪屏
    private Object startLiveOrPlaybackAfterCleanup(int channelId, CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        // Clears buffered video before switching, so old frames do not flash on screen.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).avClientCleanVideoBuf();
        // Active playback is stopped first. stopPlayBack runs its block after success and after
        // failure, so live view is always requested.
        if (currentVideoStreamType == PLAY_BACK_VIDEO_STREAM) {
            /**
             * 如果之前在视频回放,需要先关闭视频回放,再开启视频预览
             */
            stopPlayBack(() -> {
                // Goes straight to liveView. The lens check in getDevicePrivacySwitchStatus is not
                // repeated on this path.
                return liveViewDeferred(channelId, commonLiveOrPlaybackStartListener);
            });
        } else {//通过视频通道控制消息判断是否需要先获取一下当前的物理镜头开关状态
            // Runs both when nothing is streaming and when live view is already active; in the
            // second case a new live command is sent without a stop.
            getDevicePrivacySwitchStatus(channelId, commonLiveOrPlaybackStartListener);
        }
        return null;
    }

    /**
     * Adapts liveView to the Function0 that stopPlayBack expects.
     */
    private Object liveViewDeferred(int channelId, CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        liveView(channelId, commonLiveOrPlaybackStartListener);
        return null;
    }


    /**
     * 开始视频预览
     *
     * @param channelIndex 通道 ID
     */
    private void liveView(int channelIndex, final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        ViseLog.i("send start live view command");
        // Chooses between startLiveViewNew and startLiveView, and is passed to the frame loop.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        BriririoCmdCallback<LiveViewRespBean> callback = new BriririoCmdCallback<LiveViewRespBean>() {
            @Override
            public void onResponse(LiveViewRespBean liveViewRespBean) {
                // Result 0 starts frames and the bit-rate task. Result 1 only reports lens status
                // 1. Result -1 fails with -1. Result 2 and any other value fail with their own
                // fixed codes.
                switch (liveViewRespBean.result.getValue()) {
                    case 0:
                        ViseLog.i("start Live view success audioType: " + liveViewRespBean.audio.getValue());
                        if (commonLiveOrPlaybackStartListener != null) {
                            // A successful start also reports lens status 0 before any frame
                            // arrives.
                            commonLiveOrPlaybackStartListener.cameraLensStatus((short) 0);
                        }
                        if (!TextUtils.isEmpty(ownerTinyuid)) {
                            //重新设置一下当前视频的分辨率
                            currentResolution = -1;
                            // Frames are delivered through receiveFrame, which unboxes the
                            // callback's arguments for receiveFrameData with this call's listener.
                            mBaseP2pWrapper.loopReceiveFrameData(
                                    channelIndex, isSupportCheckStreaming,
                                    TextUtils.isEmpty(gatewayDeviceId) ? uuid : gatewayDeviceId,
                                    ownerTinyuid,
                                    null,
                                    (frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus) -> {
                                        receiveFrame(commonLiveOrPlaybackStartListener, frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus);
                                        return null;
                                    },
                                    null
                                    );
                            // Any earlier task is cancelled first, so a repeated successful start
                            // leaves only one reporter running.
                            stopBitRateCalcTask();
                            // Runs reportBitRate about every 1000 ms. The reported difference is
                            // therefore roughly the bytes received per second.
                            mBitRateCalcTask = TaskKit.scheduleAtFixedRate(() -> {
                                reportBitRate(commonLiveOrPlaybackStartListener);
                                return null;
                            }, 1000L);
                        }
                        if (commonLiveOrPlaybackStartListener != null) {
                            // Passes on the audio value from the reply. It is reported only after
                            // a successful start.
                            commonLiveOrPlaybackStartListener.audioStatus(liveViewRespBean.audio.getValue());
                        }
                        break;
                    case 1:
                        if (commonLiveOrPlaybackStartListener != null) {
                            commonLiveOrPlaybackStartListener.cameraLensStatus((short) 1);
                        }
                        break;
                    case -1:
                        if (commonLiveOrPlaybackStartListener != null) {
                            commonLiveOrPlaybackStartListener.fail(-1);
                        }
                        break;
                    case 2:
                        if (commonLiveOrPlaybackStartListener != null) {
                            commonLiveOrPlaybackStartListener.fail(Integer.parseInt("-860502"));
                        }
                        break;
                    default:
                        // With no listener there is nothing to report, so returning has the same
                        // effect as break.
                        if (commonLiveOrPlaybackStartListener == null) return;
                        commonLiveOrPlaybackStartListener.fail(Integer.parseInt("-860503"));
                        break;
                }
            }

            // Unboxes the callback's boxed arguments into the primitive parameters of
            // receiveFrameData.
            private Unit receiveFrame(CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener, Integer frameResultCode, byte[] buf, Integer frameSize, Byte frameType, Byte resolution, Integer timeStamp, Integer timeZone, Byte liveFlag, Short audioStatus) {
                receiveFrameData(frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus, commonLiveOrPlaybackStartListener);
                return null;
            }

            // Reports the bytes counted since the last tick and then moves the baseline. For
            // example, a current total of 250000 with a baseline of 200000 reports 50000, and the
            // baseline becomes 250000.
            private void reportBitRate(CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
                if (commonLiveOrPlaybackStartListener != null) {
                    commonLiveOrPlaybackStartListener.bitRateStatus(bitRateBean.getCurrentReceiveTotalVideoFrameSize() - bitRateBean.getLastSecondReceiveTotalVideoFrameSize());
                }
                bitRateBean.setLastSecondReceiveTotalVideoFrameSize(bitRateBean.getCurrentReceiveTotalVideoFrameSize());
            }

            @Override
            public void onFailure(int code) {
                if (commonLiveOrPlaybackStartListener != null) {
                    commonLiveOrPlaybackStartListener.fail(code);
                }
                ViseLog.i("start Live view fail: " + code);
            }
        };

        // The stream type is set before the send. A failed start therefore still leaves REAL_TIME,
        // and the next playback request sends a stop first.
        currentVideoStreamType = REAL_TIME_VIDEO_STREAM;
        (isSupportCheckStreaming ? liveViewService.startLiveViewNew(new EmptyPack()) : liveViewService.startLiveView(new EmptyPack())).execute(callback);
    }

    public LiveData<Integer> getOfflineLiveViewData() {
        // Returned from the P2P wrapper unchanged; this class does not write to it.
        return mBaseP2pWrapper.getOfflineLiveViewData();
    }


    /**
     * 停止视频预览
     */
    public void stopLiveView(final StopLiveViewListener listener) {
        // The bit-rate task and the frame loop are stopped before the command is sent, so no
        // frames are processed while waiting. The stream type is cleared even if the device later
        // refuses.
        stopBitRateCalcTask();
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
        currentVideoStreamType = NO_VIDEO_STREAM;
        ViseLog.i("send stop live view command");
        liveViewService.stopLiveView(new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                ViseLog.i("stop LiveView success");
                // Cancelling again after the device confirms covers a loop that was still running
                // when the first cancel was made.
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                if (listener != null) listener.success();
            }

            @Override
            public void onFailure(int code) {
                // On failure, local frame handling has already stopped and the stream type is
                // NO_VIDEO_STREAM; only the listener learns of the error code.
                if (listener != null) listener.fail(code);
                ViseLog.i("stop LiveView fail: " + code);
            }
        });
    }

    /**
     * 关闭视频预览，并发起视频回放
     *
     * @param channelId                           通道 ID
     * @param playbackStartTime                   视频回放开始时间
     * @param recordType                          录像类型
     * @param duration                            搜索时长（以秒为单位）
     * @param postTime                            搜索时间偏移量（以秒为单位）
     */
    private void stopLiveView2(Function5<Integer, Long, Byte, Integer, Integer, Unit> block,
                               int channelId, Long playbackStartTime, Byte recordType, Integer duration, Integer postTime) {
        // The playback request is sent from the block, on success and on failure alike.
        stopBitRateCalcTask();
        // Performs the same local teardown as stopLiveView before the stop command is sent.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
        currentVideoStreamType = NO_VIDEO_STREAM;
        ViseLog.i("send stop live view command");
        liveViewService.stopLiveView(new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                ViseLog.i("stop LiveView success");
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                // Passes the captured playback arguments to the block unchanged.
                if (block != null) block.invoke(channelId, playbackStartTime, recordType, duration, postTime);
            }

            @Override
            public void onFailure(int code) {
                ViseLog.i("stop LiveView fail: " + code);
                if (block != null) block.invoke(channelId, playbackStartTime, recordType, duration, postTime);
            }
        });
    }

    /**
     * 关闭视频预览，并查询时间轴事件
     *
     * @param eventStartTime  时间轴事件查询开始时间
     * @param eventEndTime    时间轴事件查询结束时间
     * @param timeZone        设备本地时区
     * @param scrollPosition  实际滑动时间轴位置
     */
    private void stopLiveView3(Function5<Long, Long, TimeZone, TimeZone, Long, Unit> block,
                               Long eventStartTime, Long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, Long scrollPosition) {
        // Unlike stopLiveView2, the timeline query runs only when the device confirms the stop.
        stopBitRateCalcTask();
        // Performs the same local teardown as stopLiveView before the stop command is sent.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
        currentVideoStreamType = NO_VIDEO_STREAM;
        ViseLog.i("send stop live view command");
        liveViewService.stopLiveView(new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                ViseLog.i("stop LiveView success");
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                if (block != null) block.invoke(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
            }

            @Override
            public void onFailure(int code) {
                // The block is not run on failure, so no timeline query is sent and the
                // QueryTimeLineEventListener gets no callback.
                ViseLog.i("stop LiveView fail: " + code);
            }
        });
    }

    /**
     * 关闭视频回放，并查询时间轴事件
     */
    private void stopPlayBack3(Function5<Long, Long, TimeZone, TimeZone, Long, Unit> block,
                               long eventStartTime, long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, long scrollPosition) {
        // Leaves the bit-rate task alone, since in this class only liveView schedules it.
        currentVideoStreamType = NO_VIDEO_STREAM;
        ViseLog.i("send stop playback command");
        // Both command forms send command 1, with the current time truncated to whole seconds, for
        // example 5999 ms becoming 5, and zeros for the other fields.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        BriririoCmdCallback<PlayBackRespBean> callback = new BriririoCmdCallback<PlayBackRespBean>() {
            @Override
            public void onResponse(PlayBackRespBean playBackRespBean) {
                ViseLog.i("stop playback success");
                // Unlike the live stop paths, the frame loop is cancelled only after the device
                // answers.
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                if (block != null) block.invoke(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
            }

            @Override
            public void onFailure(int code) {
                // The block is skipped on failure, so the timeline query is not sent.
                ViseLog.i("stop playback fail: " + code);
            }
        };
        (isSupportCheckStreaming ? liveViewService.playBackControllerV1(Calendar.getInstance().getTimeInMillis() / 1000L, (short) 1, (short) 0,
                (short) 0, (short) 0, 0, 0, new EmptyPack())
                : liveViewService.playBackController(Calendar.getInstance().getTimeInMillis() / 1000L, (short) 1, (short) 0,
                (short) 0, (short) 0, 0, 0, new EmptyPack())).execute(callback);
    }

    public void stopBitRateCalcTask() {
        // cancel(true) may interrupt a report in progress. Setting the field to null makes further
        // calls do nothing, so stop paths can call this freely.
        if (null != mBitRateCalcTask) {
            mBitRateCalcTask.cancel(true);
            mBitRateCalcTask = null;
        }
    }

    /**
     * 关闭视频回放
     *
     */
    public void stopPlayBack(final Function0 block) {
        // The block runs after both success and failure, so the start of live view and the device
        // disconnect on destroy go ahead whatever the device answers.
        currentVideoStreamType = NO_VIDEO_STREAM;
        ViseLog.i("send stop playback command");

        // Same command as stopPlayBack3: command 1 with the current time in whole seconds.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        BriririoCmdCallback<PlayBackRespBean> callback = new BriririoCmdCallback<PlayBackRespBean>() {
            @Override
            public void onResponse(PlayBackRespBean playBackRespBean) {
                ViseLog.i("stop playback success");
                // The frame loop is cancelled only on success. On failure the block runs while the
                // loop is still active.
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                if (block != null) block.invoke();
            }

            @Override
            public void onFailure(int code) {
                if (block != null) block.invoke();
                ViseLog.i("stop playback fail: " + code);
            }
        };
        (isSupportCheckStreaming ? liveViewService.playBackControllerV1(System.currentTimeMillis() / 1000, (short) 1, (short) 0,
                (short) 0, (short) 0, 0, 0, new EmptyPack())
                : liveViewService.playBackController(System.currentTimeMillis() / 1000, (short) 1, (short) 0,
                (short) 0, (short) 0, 0, 0, new EmptyPack())).execute(callback);
    }

    /**
     * 截图
     *
     * @param imagePath 图片的存放路径
     * @return true 截图成功
     * false 截图失败
     */
    public boolean videoScreenshot(String imagePath) {
        // Clears the flag from any earlier snapshot before this one is requested.
        snapshotSuccess = false;
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).videoSnapshot(imagePath, jniPath -> {
            // Success is recorded only when the callback returns a non-empty path.
            if (!TextUtils.isEmpty(jniPath)) {
                snapshotSuccess = true;
            }
        });
        return snapshotSuccess;
    }

    /**
     * 用来实时的监测物理镜头的状态
     */
    private void getDevicePrivacySwitchStatus(int channelId, final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {
        // Only models and versions that need it send the lens query; the others start live view at
        // once.
        if (ModelCodeUtil.Function.INSTANCE.isNeedSendGetCameraSwitchStatusCommand(modelCode, deviceVersion)) {
            ViseLog.i("send get Device Privacy Switch Status command");
            liveViewService.getDevicePrivacySwitchStatus(new EmptyPack()).execute(new BriririoCmdCallback<PrivacySwitchRespBean>() {
                @Override
                public void onResponse(PrivacySwitchRespBean privacySwitchRespBean) {
                    ViseLog.i("send get Device Privacy Switch Status command success");

                    // A missing uEnable value in the reply is treated as a failure with a fixed
                    // error code.
                    if (privacySwitchRespBean.uEnable.getValue() != null) {
                        if (commonLiveOrPlaybackStartListener != null) {
                            // The raw lens value is reported before deciding whether to start.
                            commonLiveOrPlaybackStartListener.cameraLensStatus(privacySwitchRespBean.uEnable.getValue());
                        }
                        /**
                         * 如果物理镜头是关的，则不允许创建播放流
                         */

                        if (privacySwitchRespBean.uEnable.getValue().shortValue() == 0) {
                            // Live view starts only for the value 0. Any other value is reported
                            // through cameraLensStatus and no live command is sent.
                            liveView(channelId, commonLiveOrPlaybackStartListener);
                        }
                    } else {
                        if (commonLiveOrPlaybackStartListener != null) {
                            commonLiveOrPlaybackStartListener.fail(Integer.parseInt("-860503"));
                        }
                        ViseLog.i("send get Device Privacy Switch Status command fail bufferData is null");
                    }
                }

                @Override
                public void onFailure(int code) {
                    // A transport failure of the lens query ends the start attempt; liveView is
                    // not called.
                    if (commonLiveOrPlaybackStartListener != null) {
                        commonLiveOrPlaybackStartListener.fail(code);
                    }
                    ViseLog.i("send get Device Privacy Switch Status command response fail: " + code);
                }
            });
        } else {
            // Models that do not need the lens query go straight to the live command.
            liveView(channelId, commonLiveOrPlaybackStartListener);
        }

    }

    /**
     * 当currentTimeZone的偏移量有变化时,回调出来
     *
     * @param timeZone      更新后的时区信息
     * @param isLiveStream  当前帧信息是否为实时流
     * @param listener      回调接口
     */
    private void updateTimeZoneController(int timeZone, byte isLiveStream, CommonLiveOrPlaybackStartListener listener) {
        // A new bean is built on each call. A liveFlag of 0 is treated as live and 1 as history;
        // any other value leaves the bean's fields at their defaults.
        TimeZoneNotifyBean temp = new TimeZoneNotifyBean();
        if (isLiveStream == 0) {

            temp.isLiveStream = true;
            /**
             * 这里是判断是不是实际的偏移量,而不是时区代号
             */
            int finalTimeZoneSecond = (timeZone % 3600 != 0) ? TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 : timeZone;
            // A value that is not a whole number of hours is replaced by the phone's current
            // offset. For example, 28800 % 3600 == 0 is used as is, but 7 is replaced by
            // TimeZone.getDefault()'s offset in seconds.
            temp.currentDeviceTimeZone = CalendarUtil.getTimeZone(finalTimeZoneSecond);
            // For live frames, the frame's zone is also the device's current zone.
            temp.timeZone = temp.currentDeviceTimeZone;

        } else if (isLiveStream == 1) {//历史时间轴流

            temp.isLiveStream = false;
            // History frames apply the same whole-hour rule, but only to the zone of the recorded
            // footage.
            int finalTimeZoneSecond = (timeZone % 3600 != 0) ? TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 : timeZone;
            temp.timeZone = CalendarUtil.getTimeZone(finalTimeZoneSecond);
            // The device's current zone is kept from the previous notification, so playback does
            // not overwrite it with the zone of older footage. The phone's offset is used when no
            // earlier bean exists.
            temp.currentDeviceTimeZone = timeZoneBean != null ? timeZoneBean.currentDeviceTimeZone :
                    CalendarUtil.getTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        }

        if (listener != null) {
            // The listener sees the new bean before it replaces timeZoneBean.
            listener.timeZoneChange(temp);
        }
        // Stored so that receiveFrameData can compare later frames against this offset and live
        // flag.
        timeZoneBean = temp;
    }

    /**
     * 重置当前分辨率
     */
    private void resetResolution() {
        // Called after surface init, after the two error frame codes, and from the playback loop's
        // reset callback.
        currentResolution = -1;
    }

    /**
     * 接收视频流数据
     *
     * @param frameResultCode     帧数据读取时的结果码
     * @param buf                 解压缩后的帧数据byte数组
     * @param frameSize           帧数据byte数组buf的有效数据
     * @param frameType           帧类型
     * @param resolution          当前帧数据的分辨率
     * @param timeStamp           当前帧数据的时间戳
     * @param timeZone            当前帧数据的时区
     * @param liveFlag            当前帧数据的是否是实时流
     * @param audioStatus         当前帧数据的音频编码类型
     * @param commonLiveOrPlaybackStartListener 回调接口
     */
    private void receiveFrameData(int frameResultCode, byte[] buf, int frameSize, byte frameType, byte resolution, int timeStamp, int timeZone,
                                  byte liveFlag, short audioStatus,
                                  final CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener) {

        if (frameResultCode >= 0) {
            // Only frames with a non-negative result code add their size to the bit-rate total.
            bitRateBean.setCurrentReceiveTotalVideoFrameSize(bitRateBean.getCurrentReceiveTotalVideoFrameSize() + frameSize);
        }

        // Either of these result codes clears currentResolution, so the next I-frame reports its
        // resolution again.
        if (frameResultCode == -20013 || frameResultCode == -20014) {
            resetResolution();
        }
        if (timeZoneBean != null) {
            // A liveFlag of 0 means a live frame, which matches the convention in
            // updateTimeZoneController.
            boolean isLiveStream = liveFlag == 0;

            // When the frame's live flag differs from the stored one, frames are dropped until an
            // I-frame with the new flag arrives. For example, with a stored live=true, a frame
            // with liveFlag 1 and frameType 0 returns here and is never shown.
            if (timeZoneBean.isLiveStream != isLiveStream) {

                if (frameType == 1) {//是i帧,可以回调出去去改变值
                    // The flag is updated only on an I-frame, so the listener's switch notice and
                    // the first frame of the new stream arrive together.
                    timeZoneBean.isLiveStream = isLiveStream;
                    if (commonLiveOrPlaybackStartListener != null) {
                        commonLiveOrPlaybackStartListener.videoStatusChange(isLiveStream, timeStamp);
                    }

                } else {
                    return;
                }
            }
        }

        /**
         * 监测到视频的分辨率有变化时需要重新出格
         */
        if (currentResolution != resolution) {
            /**
             * 这里判断如果收到分辨率信息后且是I帧，就需要重画画布
             */
            if (frameType == 1) {
                ViseLog.i("current frameType is I Frame");
                currentResolution = resolution;
                if (commonLiveOrPlaybackStartListener != null) {
                    commonLiveOrPlaybackStartListener.videoResolutionChange(resolution, timeStamp);
                }
            } else {
                return;
            }
        }

        // The stored offset is compared in milliseconds with the frame's offset in seconds, for
        // example 28800 × 1000 = 28800000. getRawOffset leaves out daylight saving, so a zone
        // whose current offset differs from its raw offset is rebuilt on each frame.
        if (timeZoneBean == null || timeZoneBean.timeZone.getRawOffset() != (timeZone * 1000)) {
            updateTimeZoneController(timeZone, liveFlag, commonLiveOrPlaybackStartListener);
        }
        if (commonLiveOrPlaybackStartListener != null) {
            // Only frames that passed both I-frame gates reach the listener. Dropped frames were
            // already counted for the bit rate.
            commonLiveOrPlaybackStartListener.onFrameInfo(
                    frameResultCode,
                    buf,
                    frameSize,
                    frameType,
                    resolution,
                    timeStamp,
                    timeZone,
                    liveFlag,
                    audioStatus);
        }


        // Every forwarded frame is offered to the recorder. mp4Mux does nothing unless a recording
        // is in state 1 or 3.
        mp4Mux(buf, frameType, frameSize, timeStamp);
    }

    /**
     * 打开voIntercomChannel
     */
    public void openVoiceIntercom(int channelId, int voIntercomChannel, byte controlCmd, final OpenVoiceIntercomListener openVoiceIntercomListener) {
        // Chooses the talk command form and the audio encoder type for this model.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        int audioType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
        // The codec spec is mono, 16-bit, with channel format 1. Encoder type 2 gets 48000 Hz at
        // 128000 bps, except for the three listed model codes, which get 16000 Hz at 64000 bps.
        // Type 1 sets only an 8000 Hz sample rate, and other types keep the spec's defaults.
        AudioCodecSpec mAudioCodecSpec = new AudioCodecSpec();
        mAudioCodecSpec.setStereo(false);
        mAudioCodecSpec.set16BitSampleFormat(true);
        mAudioCodecSpec.setAudioChannelFormat(1);
        if (audioType == 2) {
            if (modelCode.equals("010901") ||
                    modelCode.equals("011101") ||
                    modelCode.equals("011102")) {
                mAudioCodecSpec.setAudioSampleRate(16000);
                mAudioCodecSpec.setAudioBitRate(64000);
            } else {
                mAudioCodecSpec.setAudioSampleRate(48000);
                mAudioCodecSpec.setAudioBitRate(128000);
            }
        } else if (audioType == 1) {
            mAudioCodecSpec.setAudioSampleRate(8000);
        }

        // Opens talk on the device wrapper. The reply is routed through
        // handleOpenVoiceIntercomResponse, so the open command is recorded before the caller hears
        // about it.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).openVoiceIntercom(
                isSupportCheckStreaming,
                TextUtils.isEmpty(gatewayDeviceId) ? uuid : gatewayDeviceId,
                ownerTinyuid,
                audioType,
                controlCmd,
                channelId,
                voIntercomChannel,
                mAudioCodecSpec,
                null,
                audioOpenResponseBean -> {
                    handleOpenVoiceIntercomResponse(openVoiceIntercomListener, audioOpenResponseBean);
                    return null;
                });
    }


    /**
     * 处理打开VoIntercom时的返回的数据
     */
    private void handleOpenVoiceIntercomResponse(OpenVoiceIntercomListener openVoiceIntercomListener, AudioOpenResponseBean mResponseBean) {

        /**
         * 只记录当前已经打开的audioControlCmd，以此来表明当前单例的实例中已经打开过了对讲
         */
        if (mResponseBean.getErrorCode() >= 0) {
            // Only a non-negative error code records the command. A failed open leaves any earlier
            // value in place.
            currentOpenVoiceIntercomControlCmd = mResponseBean.getControlCmd();
        }
        if (openVoiceIntercomListener != null) {
            // The listener receives the reply whether it succeeded or not.
            openVoiceIntercomListener.onOpen(mResponseBean);
        }
    }

    /**
     * 关闭voIntercomChannel
     *
     * @param controlCmd        关闭VoIntercom时命令
     */
    public void closeVoiceIntercom(int channelId, byte controlCmd, int voIntercomChannel, boolean sendMuxMsgFlag, final CloseVoiceIntercomListener closeVoiceIntercomListener) {
        // Delegates to closeVoiceIntercom2, which also clears the remembered talk command when the
        // close succeeds.
        closeVoiceIntercom2(controlCmd, voIntercomChannel, channelId, sendMuxMsgFlag, closeVoiceIntercomListener);
    }

    /**
     * 关闭voIntercomChannel
     *
     * @param controlCmd        关闭VoIntercom时命令
     */
    public void closeVoiceIntercom2(byte controlCmd, int channelId, int voIntercomChannel,
                                    boolean sendMuxMsgFlag, final CloseVoiceIntercomListener closeVoiceIntercomListener) {
        // The encoder type must match the one used on open, so it is looked up again from the
        // model code.
        int audioType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
        // The reply goes through handleCloseVoiceIntercomResponse before the listener sees it.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).closeVoiceIntercom(
                controlCmd,
                audioType,
                channelId,
                voIntercomChannel,
                sendMuxMsgFlag,
                audioCloseResponseBean -> {
                    handleCloseVoiceIntercomResponse(closeVoiceIntercomListener, audioCloseResponseBean);
                    return null;
                });
    }

    /**
     * 处理关闭VoIntercom时的返回的数据
     */
    private void handleCloseVoiceIntercomResponse(CloseVoiceIntercomListener closeVoiceIntercomListener, AudioCloseResponseBean mResponseBean) {

        /**
         * 清除当前已经打开的对讲指令
         */
        if (mResponseBean.getErrorCode() >= 0) {
            // The remembered command is cleared only when a successful close names the same
            // command; closing any other command leaves it set.
            if (mResponseBean.getControlCmd().equals(currentOpenVoiceIntercomControlCmd)) {
                currentOpenVoiceIntercomControlCmd = null;
            }
        }
        if (closeVoiceIntercomListener != null) {
            // The listener receives the reply whether it succeeded or not.
            closeVoiceIntercomListener.onClose(mResponseBean);
        }

    }


    /**
     * Builds the same codec spec as openVoiceIntercom for this model. Unlike talk, the opened
     * channel is not recorded here.
     */
    public void openAudioPlay(int channelId, final OpenAudioPlayListener openAudioPlayListener) {
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        int audioType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
        AudioCodecSpec mAudioCodecSpec = new AudioCodecSpec();
        mAudioCodecSpec.setStereo(false);
        mAudioCodecSpec.set16BitSampleFormat(true);
        mAudioCodecSpec.setAudioChannelFormat(1);
        if (audioType == 2) {
            if (modelCode.equals("010901") ||
                    modelCode.equals("011101") ||
                    modelCode.equals("011102")) {
                mAudioCodecSpec.setAudioSampleRate(16000);
                mAudioCodecSpec.setAudioBitRate(64000);
            } else {
                mAudioCodecSpec.setAudioSampleRate(48000);
                mAudioCodecSpec.setAudioBitRate(128000);
            }
        } else if (audioType == 1) {
            mAudioCodecSpec.setAudioSampleRate(8000);
        }

        // Passes the reply straight to the listener without any state change in this class.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).openAudioPlay(
                isSupportCheckStreaming,
                TextUtils.isEmpty(gatewayDeviceId) ? uuid : gatewayDeviceId,
                ownerTinyuid,
                audioType,
                channelId,
                mAudioCodecSpec,
                null,
                audioOpenResponseBean -> {
                    if (openAudioPlayListener != null) {
                        openAudioPlayListener.onOpen(audioOpenResponseBean);
                    }
                    return null;
                });
    }

    public void closeAudioPlay(final CloseAudioPlayListener closeAudioPlayListener) {
        int audioType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
        // Closes playback audio with the model's encoder type and notifies the listener through a
        // callback with no arguments.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).closeAudioPlay(
                audioType,
                () -> {
                    if (closeAudioPlayListener != null) {
                        closeAudioPlayListener.onClose();
                    }
                    return null;
                });
    }


    /**
     * 切换码流
     */
    public void switchResolution(final byte resolution, final SwitchResolutionListener listener) {
        // Success reports the requested value back. currentResolution is not changed here;
        // receiveFrameData updates it when the first I-frame at the new resolution arrives.
        liveViewService.switchResolution((short) resolution, new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                if (listener != null) listener.success(resolution);
                ViseLog.i("switch resolution success: " + resolution);
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("switch resolution fail: " + code);
            }
        });
    }

    public void onPTZStatusListener2(final PtzStatusListener listener) {
        // Success is reported only for models and versions where supportPTZGOTOENDShowTips is
        // true. On other models a reply reaches no callback, while a failure still calls fail.
        liveViewService.onPTZStatusListener2(new EmptyPack()).execute(new BriririoCmdCallback<PtzStatusRespBean>() {
            @Override
            public void onResponse(PtzStatusRespBean protoPtzStatusRespBean) {
                if (listener != null &&
                        ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(modelCode, deviceVersion)) {
                    PtzStatusBean ptzGotoEndBean = new PtzStatusBean();
                    ptzGotoEndBean.statusCmd = protoPtzStatusRespBean.statusCmd.getValue().byteValue();
                    ptzGotoEndBean.result = protoPtzStatusRespBean.result.getValue().byteValue();
                    ptzGotoEndBean.trackingStatus = protoPtzStatusRespBean.trackingStatus.getValue().byteValue();
                    listener.success(ptzGotoEndBean);
                }
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("onPTZStatusListener fail: " + code);
            }
        });
    }

    public void onPTZStatusListener(final PtzStatusListener listener) {
        // Mirrors onPTZStatusListener2 but sends the other PTZ status request. Reply fields are
        // narrowed to bytes in the same way.
        liveViewService.onPTZStatusListener(new EmptyPack()).execute(new BriririoCmdCallback<PtzStatusRespBean>() {
            @Override
            public void onResponse(PtzStatusRespBean protoPtzStatusRespBean) {
                if (listener != null &&
                        ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(modelCode, deviceVersion)) {
                    PtzStatusBean ptzStatusBean = new PtzStatusBean();
                    ptzStatusBean.statusCmd = protoPtzStatusRespBean.statusCmd.getValue().byteValue();
                    ptzStatusBean.result = protoPtzStatusRespBean.result.getValue().byteValue();
                    ptzStatusBean.trackingStatus = protoPtzStatusRespBean.trackingStatus.getValue().byteValue();
                    listener.success(ptzStatusBean);
                }
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("onPTZStatusListener fail: " + code);
            }
        });
    }

    public void getSirenStatus(final GetSirenStatusListener listener) {
        // Copies each field of the siren reply into a SirenInfoBean. Enable and type are narrowed
        // to bytes, and the rest keep their reply types.
        liveViewService.getSirenStatus(new EmptyPack()).execute(new BriririoCmdCallback<SirenInfoRespBean>() {
            @Override
            public void onResponse(SirenInfoRespBean protoSirenInfoRespBean) {
                SirenInfoBean sirenInfoBean = new SirenInfoBean();
                sirenInfoBean.duration = protoSirenInfoRespBean.duration.getValue();
                sirenInfoBean.enable = protoSirenInfoRespBean.enable.getValue().byteValue();
                sirenInfoBean.surplusduration = protoSirenInfoRespBean.surplusduration.getValue();
                sirenInfoBean.type = protoSirenInfoRespBean.type.getValue().byteValue();
                sirenInfoBean.volume = protoSirenInfoRespBean.volume.getValue();
                if (listener != null) listener.success(sirenInfoBean);
                ViseLog.i("get siren alarm status success enable: " + protoSirenInfoRespBean.enable.getValue() + ", duration: " + protoSirenInfoRespBean.duration.getValue() + ", surplusduration: " + protoSirenInfoRespBean.surplusduration.getValue());
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("get siren alarm status fail: " + code);
            }
        });
    }

    public void closeSirenAlarm(byte type, byte duration, final CloseAlarmListener listener) {
        // Both bytes are widened to short for the command; negative byte values stay negative.
        liveViewService.closeSirenAlarm((short) type, (short) duration, new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                if (listener != null) listener.success();
                ViseLog.i("close siren alarm success");
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("close siren alarm fail: " + code);
            }
        });
    }

    public void closeSirenAlarm(byte duration, final CloseAlarmListener listener) {
        // The overload without a type sends type 7.
        closeSirenAlarm((byte) 7, duration, listener);
    }

    public void openSirenAlarm(byte type, byte duration, final OpenAlarmListener listener) {
        // Same form as closeSirenAlarm, sent with the open request.
        liveViewService.openSirenAlarm((short) type, (short) duration, new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                if (listener != null) listener.success();
                ViseLog.i("open siren alarm success");
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("open siren alarm fail: " + code);
            }
        });
    }

    public void openSirenAlarm(byte duration, final OpenAlarmListener listener) {
        // The overload without a type sends type 7, the same as closeSirenAlarm.
        openSirenAlarm((byte) 7, duration, listener);
    }

    public void getSpotLightSwitchStatus(final SpotLightSwitchStatusListener listener) {
        // Copies status and luminance from the reply into a bean, each narrowed to a byte.
        liveViewService.getSpotLightSwitchStatus(new EmptyPack()).execute(new BriririoCmdCallback<SpotLightSwitchStatusRespBean>() {
            @Override
            public void onResponse(SpotLightSwitchStatusRespBean protoSpotLightSwitchStatusRespBean) {
                ViseLog.i("get spot light switch status success");
                ViseLog.i("get spot light switch status status: " + protoSpotLightSwitchStatusRespBean.status.getValue() + ", luminance: " + protoSpotLightSwitchStatusRespBean.luminance.getValue());
                SpotLightSwitchStatusBean spotLightSwitchStatusBean = new SpotLightSwitchStatusBean();
                spotLightSwitchStatusBean.status = protoSpotLightSwitchStatusRespBean.status.getValue().byteValue();
                spotLightSwitchStatusBean.luminance = protoSpotLightSwitchStatusRespBean.luminance.getValue().byteValue();
                if (listener != null) listener.success(spotLightSwitchStatusBean);
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
            }
        });
    }

    public void setSpotLightSwitchStatus(byte status, byte luminance, final SpotLightSwitchStatusListener listener) {
        ViseLog.i("set spot light switch status status: " + status + ", luminance: " + luminance);
        // The bean given on success echoes the requested status and luminance rather than values
        // read back from the device. A failure is logged.
        liveViewService.setSpotLightSwitchStatus((short) status, (short) luminance, new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                SpotLightSwitchStatusBean spotLightSwitchStatusBean = new SpotLightSwitchStatusBean();
                spotLightSwitchStatusBean.status = status;
                spotLightSwitchStatusBean.luminance = luminance;
                if (listener != null) listener.success(spotLightSwitchStatusBean);
                ViseLog.i("set spot light switch status success");
            }

            @Override
            public void onFailure(int code) {
                ViseLog.i("set spot light switch status fail: " + code);
            }
        });
    }

    public void getFloodLightParams(final FloodLightParamsListener listener) {
        // Copies exist and light from the reply, each narrowed to a byte.
        liveViewService.getFloodLightParams(new EmptyPack()).execute(new BriririoCmdCallback<FloodLightParamsRespBean>() {
            @Override
            public void onResponse(FloodLightParamsRespBean floodLightParamsRespBean) {
                FloodLightParamsBean floodLightParamsBean = new FloodLightParamsBean();
                floodLightParamsBean.exist = floodLightParamsRespBean.exist.getValue().byteValue();
                floodLightParamsBean.light = floodLightParamsRespBean.light.getValue().byteValue();
                if (listener != null) listener.success(floodLightParamsBean);
                ViseLog.i("get doorbell flood light params success");
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("get doorbell flood light params fail");
            }
        });
    }

    public void setFloodLightParams(byte light, final FloodLightParamsListener listener) {
        liveViewService.setFloodLightParams((short) light, new EmptyPack()).execute(new BriririoCmdCallback<FWCommonResponse>() {
            @Override
            public void onResponse(FWCommonResponse fwCommonResponse) {
                // On success the bean is built locally, with exist set to 1 and the requested
                // light value; the device is not queried again.
                FloodLightParamsBean floodLightParamsBean = new FloodLightParamsBean();
                floodLightParamsBean.exist = 0x01;
                floodLightParamsBean.light = light;
                if (listener != null) listener.success(floodLightParamsBean);
                ViseLog.i("set doorbell flood light params success");
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("set doorbell flood light params fail");
            }
        });
    }

    public void getSpotLightParamsInfo(final GetSpotLightParamsListener listener) {
        // Copies four reply fields into the bean, each narrowed to a byte.
        liveViewService.getSpotLightParamsInfo(new EmptyPack()).execute(new BriririoCmdCallback<SpotLightParamsRespBean>() {
            @Override
            public void onResponse(SpotLightParamsRespBean protoSpotLightParamsRespBean) {
                ViseLog.i("get spot light params success");
                SpotLightParamsBean spotLightParamsBean = new SpotLightParamsBean();
                spotLightParamsBean.enable = protoSpotLightParamsRespBean.enable.getValue().byteValue();
                spotLightParamsBean.duration = protoSpotLightParamsRespBean.duration.getValue().byteValue();
                spotLightParamsBean.luminance = protoSpotLightParamsRespBean.luminance.getValue().byteValue();
                spotLightParamsBean.surplusduration = protoSpotLightParamsRespBean.surplusduration.getValue().byteValue();
                if (listener != null) listener.success(spotLightParamsBean);
                ViseLog.i("get spot light params luminance: " + protoSpotLightParamsRespBean.luminance.getValue() + ", duration: " + protoSpotLightParamsRespBean.duration.getValue() + ", enable: " + protoSpotLightParamsRespBean.enable.getValue() + ", surplusduration: " + protoSpotLightParamsRespBean.surplusduration.getValue());
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("get spot light params fail: " + code);
            }
        });
    }

    public void getDeviceHealthAssessment(final GetDeviceHealthAssessmentListener listener) {
        ViseLog.i("get device health assessment");
        // Sends the query with the fixed argument 1.
        liveViewService.getDeviceHealthAssessment((short) 1, new EmptyPack()).execute(new BriririoCmdCallback<DeviceHealthAssessmentRespBean>() {
            @Override
            public void onResponse(DeviceHealthAssessmentRespBean protoDeviceHealthAssessmentRespBean) {
                ViseLog.i("get device health assessment success");
                DeviceHealthAssessmentBean deviceHealthAssessmentBean = new DeviceHealthAssessmentBean();
                deviceHealthAssessmentBean.signal = protoDeviceHealthAssessmentRespBean.signal.getValue().byteValue();
                // Power is filled only for models with battery support; other models get -1 so the
                // caller can tell it was not read.
                if (ModelCodeUtil.Function.supportBatteryPower(modelCode)) {
                    deviceHealthAssessmentBean.power = protoDeviceHealthAssessmentRespBean.power.getValue().byteValue();
                } else {
                    deviceHealthAssessmentBean.power = -1;
                }
                // Auto-tracking uses the same -1 marker on models that do not support it.
                if (ModelCodeUtil.Function.supportAutoTrack(modelCode)) {
                    deviceHealthAssessmentBean.autoTracking = protoDeviceHealthAssessmentRespBean.autoTracking.getValue().byteValue();
                } else {
                    deviceHealthAssessmentBean.autoTracking = -1;
                }
                deviceHealthAssessmentBean.faceRecognition = protoDeviceHealthAssessmentRespBean.faceRecognition.getValue().byteValue();
                deviceHealthAssessmentBean.humanoidRecognition = protoDeviceHealthAssessmentRespBean.humanoidRecognition.getValue().byteValue();
                if (listener != null) listener.success(deviceHealthAssessmentBean);
                ViseLog.i("get device health assessment params signal: " + deviceHealthAssessmentBean.signal + ", power: " + deviceHealthAssessmentBean.power + ", humanoidRecognition: " + deviceHealthAssessmentBean.humanoidRecognition + ", faceRecognition: " + deviceHealthAssessmentBean.faceRecognition + ", autoTracking: " + deviceHealthAssessmentBean.autoTracking);
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i("get device health assessment fail:" + code);
            }
        });
    }

    public void pause(int channelId, long timeStamp, byte duration, int timeZone, int movedOffset, PlayBackPauseListener pauseListener) {

        // Sends command 3 through playBackControl and adapts the full playback listener. Only a
        // command 3 reply with status 0 and the fail callback reach pauseListener, which must not
        // be null.
        playBackControl(channelId, (byte) 3, timeStamp, duration, timeZone, movedOffset, new CommonLiveOrPlaybackStartListener() {
            @Override
            public void videoStatusChange(boolean liveFlag, int timeStamp) {

            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onPlayBackStatus(Short command, Short status) {
                // The Short values are unboxed for the comparison, so a null command or status in
                // the reply would throw here.
                if (command == 3) {
                    if (status == 0) {
                        pauseListener.success();
                    }
                }
            }

            @Override
            public void cameraLensStatus(Short lensStatus) {

            }

            @Override
            public void onFrameInfo(int frameResultCode, byte[] buf, int frameSize, byte frameType, byte resolution, int timeStamp, int timeZone, byte liveFlag, short audioType) {

            }

            @Override
            public void videoResolutionChange(byte resolution, int timeStamp) {

            }

            @Override
            public void timeZoneChange(TimeZoneNotifyBean timeZoneNotifyBean) {

            }

            @Override
            public void audioStatus(Short audioStatus) {

            }

            @Override
            public void bitRateStatus(Long videoFrameSize) {

            }

            @Override
            public void fail(int code) {
                pauseListener.fail(code);
            }
        });
    }

    public void playBackControl(int channelId, final byte command, final long playBackStartTime,
                                final byte recordType, final int duration, final int postTime, final CommonLiveOrPlaybackStartListener listener) {
        /**
         * 开始回放前先清空音视频缓存
         */
        if (command == 2) {
            // Command 2 first clears both the audio and video buffers on the wrapper; the command
            // is sent only from that cleanup callback.
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).avClientCleanVideoAudioBuf(() -> {
                playBackControlAfterCleanup(channelId, command, playBackStartTime, recordType, duration, postTime, listener);
                return null;
            });
        } else {
            // Any other command, such as the pause command 3, is sent at once with no buffer
            // cleanup.
            playBackControl2(channelId, command, playBackStartTime, recordType, duration, postTime, listener);
        }
    }

    /**
     * Adapts playBackControl2 to the cleanup callback. The null return satisfies the callback's
     * return type.
     */
    private Object playBackControlAfterCleanup(int channelId, byte command, long playBackStartTime, byte recordType, int duration, int postTime, CommonLiveOrPlaybackStartListener listener) {
        playBackControl2(channelId, command, playBackStartTime, recordType, duration, postTime, listener);
        return null;
    }

    /**
     * 控制回放命令：开始、暂停、恢复
     * 准备好了各个参数，然后用户只要控制commandDef这个值来增加命令
     *
     * @param channelId             逻辑通道
     * @param commandDef            回放控制命令
     * @param playBackStartTime     开始时间，单位：s
     * @param recordType            录像类型
     * @param canPlayDurationTime   可以播放的时长
     * @param recordMoveOffsetTime  查询录像时，开始时间向前偏移量
     */
    private void playBackControl2(int channelId, final byte commandDef, long playBackStartTime, final byte recordType, final int canPlayDurationTime,
                                  final int recordMoveOffsetTime, final CommonLiveOrPlaybackStartListener listener) {

        // The first flag chooses the command form. The second decides whether the offset is added
        // into the start time before sending.
        Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion);
        Boolean isSupportNewPlyBackStruct = ModelCodeUtil.Function.INSTANCE.supportNewPlyBackStruct(modelCode);
        BriririoCmdCallback<PlayBackRespBean> callback = new BriririoCmdCallback<PlayBackRespBean>() {

            @Override
            public void onResponse(PlayBackRespBean protoPlayBackRespBean) {

                // Only a reply to command 2 can start the frame loop. Replies to other commands
                // fall through to the status report below.
                if (protoPlayBackRespBean.command.getValue().shortValue() == 2) {
                    /**
                     * 发送后等待接收数据
                     */
                    if (protoPlayBackRespBean.result.getValue().byteValue() == 0) {
                        ViseLog.i("start playback success");

                        if (!TextUtils.isEmpty(ownerTinyuid)) {
                            // Unlike startPlayBack2, this loop has a reset callback that clears
                            // currentResolution and an error callback that sends loop errors to
                            // listener.fail.
                            mBaseP2pWrapper.loopReceiveFrameData(
                                    channelId,
                                    isSupportCheckStreaming,
                                    TextUtils.isEmpty(gatewayDeviceId) ? uuid : gatewayDeviceId,
                                    ownerTinyuid,
                                    () -> {
                                        resetResolution();
                                        return null;
                                    },
                                    (frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus) -> {
                                        receiveFrame(listener, frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus);
                                        return null;
                                    },
                                    errorCode -> {
                                        if (listener != null) listener.fail(errorCode);
                                        return null;
                                    }
                                    );
                        }
                    } else {
                        // A failed start is reported here, and the same values are reported again
                        // by the unconditional call below.
                        if (listener != null) {
                            listener.onPlayBackStatus(protoPlayBackRespBean.command.getValue(), (short) protoPlayBackRespBean.result.getValue().byteValue());
                        }
                        ViseLog.i("start playback fail:" + protoPlayBackRespBean.result.getValue());
                    }
                }

                // Every reply's command and result reach the listener here, which is how pause
                // replies reach the adapter in pause().
                if (listener != null) {
                    listener.onPlayBackStatus(protoPlayBackRespBean.command.getValue(), (short) protoPlayBackRespBean.result.getValue().byteValue());
                }

            }

            // Unboxes the frame callback's arguments into the primitive parameters of
            // receiveFrameData.
            private Unit receiveFrame(CommonLiveOrPlaybackStartListener commonLiveOrPlaybackStartListener, Integer frameResultCode, byte[] buf, Integer frameSize, Byte frameType, Byte resolution, Integer timeStamp, Integer timeZone, Byte liveFlag, Short audioStatus) {
                receiveFrameData(frameResultCode, buf, frameSize, frameType, resolution, timeStamp, timeZone, liveFlag, audioStatus, commonLiveOrPlaybackStartListener);
                return null;
            }

            // Lets the loop's reset lambda reach the outer method, which this helper's name hides.
            private Unit resetResolution() {
                LiveViewBusiness.this.resetResolution();
                return null;
            }

            @Override
            public void onFailure(int code) {
                // A transport failure goes only to fail. currentVideoStreamType is not touched
                // anywhere in this method.
                if (listener != null) listener.fail(code);
            }
        };
        ViseLog.i("start send playbackControl command:" + commandDef + (" playbackStartTime:" + playBackStartTime + " duration:" + canPlayDurationTime + " postTime:" + recordMoveOffsetTime + " isSupportNewPlayStruct:" + isSupportNewPlyBackStruct));

        //不支持新的回放结构时，开始时间需要加上偏移量
        if (!isSupportNewPlyBackStruct) {
            // Without the new structure, the offset is folded into the start time. For example, a
            // start of 1000 with an offset of 30 sends 1030, while the new structure sends 1000;
            // the offset is sent as its own field in both cases.
            playBackStartTime += recordMoveOffsetTime;
        }

        (isSupportCheckStreaming
                ? liveViewService.playBackControllerV1(playBackStartTime, (short) commandDef, (short) recordType, (short) 0, (short) 0, canPlayDurationTime,
                recordMoveOffsetTime, new EmptyPack())
                : liveViewService.playBackController(playBackStartTime, (short) commandDef, (short) recordType, (short) 0, (short) 0, canPlayDurationTime,
                recordMoveOffsetTime, new EmptyPack())).execute(callback);
    }

    /**
     * 获取时间轴事件列表
     *
     * @param eventStartTime    时间轴事件查询开始时间
     * @param eventEndTime      时间轴事件查询结束时间
     * @param timeZone          设备本地时区
     * @param devCurrentTimeZone 设备当前时区
     * @param scrollPosition     实际滑动时间轴位置
     * @param listener
     */
    public void queryAcrossDayTimeLineEventList(long eventStartTime, final long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, Long scrollPosition, final QueryTimeLineEventListener listener) {

        // 重新开始更新数据之前，先发送abort指令
        if (currentVideoStreamType == PLAY_BACK_VIDEO_STREAM) {
            // A playback stream is stopped with stopPlayBack3 first. The query then runs only if
            // the device confirms the stop.
            stopPlayBack3((eventStartTime1, eventEndTime1, timeZone1, devCurrentTimeZone1, scrollPosition1) -> {
                queryTimeLineEventListAfterStopPlayBack(listener, eventStartTime1, eventEndTime1, timeZone1, devCurrentTimeZone1, scrollPosition1);
                return null;
            }, eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
        } else if (currentVideoStreamType == REAL_TIME_VIDEO_STREAM) {
            // A live stream is stopped with stopLiveView3 first. Again the query runs only after a
            // confirmed stop.
            stopLiveView3((eventStartTime1, eventEndTime1, timeZone1, devCurrentTimeZone1, scrollPosition1) -> {
                queryTimeLineEventListAfterStopLiveView(listener, eventStartTime1, eventEndTime1, timeZone1, devCurrentTimeZone1, scrollPosition1);
                return null;
            }, eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
        } else {
            // With no stream active, the query is sent at once.
            queryTimeLineEventList(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition, listener);
        }
    }

    /**
     * Adapts queryTimeLineEventList to stopLiveView3's block. The boxed Long arguments are unboxed
     * on the call.
     */
    private Unit queryTimeLineEventListAfterStopLiveView(QueryTimeLineEventListener listener,
                                                         Long eventStartTime, Long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, Long scrollPosition) {
        queryTimeLineEventList(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition, listener);
        return null;
    }

    /**
     * Same adapter for stopPlayBack3's block.
     */
    private Unit queryTimeLineEventListAfterStopPlayBack(QueryTimeLineEventListener listener,
                                                         Long eventStartTime, Long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, Long scrollPosition) {
        queryTimeLineEventList(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition, listener);
        return null;
    }

    /**
     * 获取时间轴事件列表
     *
     * @param eventStartTime    时间轴事件查询开始时间
     * @param eventEndTime      时间轴事件查询结束时间
     * @param timeZone          设备本地时区
     * @param devCurrentTimeZone 设备当前时区
     * @param scrollPosition     实际滑动时间轴位置
     * @param listener
     */
    public void queryTimeLineEventList(long eventStartTime, final long eventEndTime, TimeZone timeZone, TimeZone devCurrentTimeZone, long scrollPosition, final QueryTimeLineEventListener listener) {

        ViseLog.i(" query time line event list scroll position: " + scrollPosition);

        // The parser starts before the command is sent and gets the range in seconds, for example
        // 86400000 ms becoming 86400. Its callback reports either timeOut or the parsed events
        // with their start time.
        timeLineEventParser.startParse(eventStartTime / 1000, eventEndTime / 1000, devCurrentTimeZone, (events, timeOut, eventStartTimeTemp) -> {
            if (timeOut) {
                if (listener != null) listener.timeOut();
            } else {
                if (listener != null) listener.data(events, eventStartTimeTemp);
            }
            return null;
        }, scrollPosition, new BaseContinuation<Unit>() {
            @Override
            public void resume(Unit unit) {
            }

            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWithException(@NonNull Throwable throwable) {
                ViseLog.i(throwable.getMessage());
            }
        });

        // The fallback zone is used only to format the log lines below; the device command sends
        // the raw millisecond values divided by 1000.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        ViseLog.e("eventStartTime = " + eventStartTime + ",eventEndTime = " + eventEndTime);
        Calendar leftCalendar = Calendar.getInstance(timeZone);
        Calendar rightCalendar = Calendar.getInstance(timeZone);
        // The calendars turn the millisecond bounds into readable dates in the chosen zone, for
        // logging only.
        leftCalendar.setTimeInMillis(eventStartTime);
        rightCalendar.setTimeInMillis(eventEndTime);

        ViseLog.i("search from " + leftCalendar.get(Calendar.YEAR) + "/" + (leftCalendar.get(Calendar.MONTH) + 1) + "/" + leftCalendar.get(Calendar.DAY_OF_MONTH)
                + " " + leftCalendar.get(Calendar.HOUR_OF_DAY) + ":" + leftCalendar.get(Calendar.MINUTE) + ":" + leftCalendar.get(Calendar.SECOND));
        ViseLog.i("       to   " + rightCalendar.get(Calendar.YEAR) + "/" + (rightCalendar.get(Calendar.MONTH) + 1) + "/" + rightCalendar.get(Calendar.DAY_OF_MONTH)
                + " " + rightCalendar.get(Calendar.HOUR_OF_DAY) + ":" + rightCalendar.get(Calendar.MINUTE) + ":" + rightCalendar.get(Calendar.SECOND));

        // The query sends the same second-based bounds that were given to the parser.
        liveViewService.queryTimeLineEventList(eventStartTime / 1000, eventEndTime / 1000, new EmptyPack()).execute(new BriririoCmdCallback<RawCmdDataByteArray>() {
            @Override
            public void onResponse(RawCmdDataByteArray protoRawCmdDataByteArray) {
                // A value of 0 at byte index 3 means the device has no SD card. The listener is
                // told, and the parser started above is cancelled instead of fed.
                if (protoRawCmdDataByteArray.bytes[3] == NO_SD_FLAG) {
                    if (listener != null) ViseLog.i("The device does not have an SD card ");
                    if (listener != null) listener.existSd(false);
                    timeLineEventParser.cancel(new BaseContinuation<Unit>() {
                        @Override
                        public void resume(Unit unit) {
                        }

                        @NonNull
                        @Override
                        public CoroutineContext getContext() {
                            return EmptyCoroutineContext.INSTANCE;
                        }

                        @Override
                        public void resumeWithException(@NonNull Throwable throwable) {
                            ViseLog.i(throwable.getMessage());
                        }
                    });
                } else {
                    // Otherwise the raw reply is passed to the parser, whose startParse callback
                    // later reports the events or a timeout.
                    if (listener != null) listener.existSd(true);
                    timeLineEventParser.add(protoRawCmdDataByteArray.bytes);
                }
            }

            @Override
            public void onFailure(int code) {
                // A transport failure reaches the listener only through fail; the parser started
                // above is not cancelled here.
                if (listener != null) listener.fail(code);
                ViseLog.i("query time line event list fail: " + code);
            }
        });
    }

    /**
     * 退出当前时的通知
     */
    public void quitRecord() {
        // Unlike stopRecord, quitting neither checks the length nor deletes the file. It stops
        // writing, releases the muxer, sets status 4 and calls onQuit.
        if (currentRecordStatus != null) {
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).enableMux(false);
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).releaseMux();
            currentRecordStatus.recordStatus = 4L;
            if (recordStatusListener != null) recordStatusListener.onQuit();
        }
    }

    public void startRecord(final RecordStatusListener recordStatusListener, String outFilePathFile) {
        // The listener is kept for the frame-driven callbacks made later by initMuxParam and
        // updateRecordTime.
        this.recordStatusListener = recordStatusListener;

        // Only the bean and its path are set here. mp4Mux creates the muxer from the next frame
        // once recordStatus is 1.
        currentRecordStatus = new MediaRecordBean();
        currentRecordStatus.cachePath = outFilePathFile;

        /**
         * 开始录制视频时需要传入录制保存视频的路径
         */
        if (this.recordStatusListener != null) {
            // onPreparing runs before any muxer exists; initMuxParamSuccess or initMuxParamFail
            // follows from the frame path.
            recordStatusListener.onPreparing();
        }
    }


    /**
     * 结束录制
     */
    public void stopRecord() {
        if (currentRecordStatus != null) {
            // Writing is turned off before the release, so no frame is muxed while the file is
            // closed.
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).enableMux(false);
            boolean isSuccess = IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).releaseMux();
            currentRecordStatus.recordStatus = 4L;
            if (recordStatusListener != null) {
                // A recordTime that is null or at most 5 counts as no recording; per the comment
                // below, the unit is seconds. For example, 3 sets status 8, deletes the file and
                // calls onStop(false, 8), while 12 calls onStop with the release result and 0 or
                // 6.
                if ((currentRecordStatus.recordTime == null || currentRecordStatus.recordTime <= 5)) {
                    /**
                     * 判断当前是否录制了超过5秒
                     */

                    /**
                     * 认为没有开始
                     * 将文件删除
                     */
                    currentRecordStatus.recordStatus = 8L;
                    // The file at cachePath is removed only in the too-short case.
                    FileUtil.deleteFile(currentRecordStatus.cachePath);
                    recordStatusListener.onStop(false, 8L);
                } else {
                    recordStatusListener.onStop(isSuccess, isSuccess ? 0L : 6L);
                }
            }
        }

    }

    private void initMuxParam(final MediaRecordBean mediaRecordBean, byte[] buf, int type, int frameSize, int timeStamp) {
        // Runs only in state 1, so a muxer is created at most once for each recording.
        if (mediaRecordBean.recordStatus.longValue() == 1L) {
            if (!TextUtils.isEmpty(mediaRecordBean.cachePath)) {


                // The muxer is created at a fixed 1920×1080, with the wrapper's video codec id and
                // the model's audio encoder, frame rate, sample rate and bit rate.
                Long outPutLong = IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).initMux(
                        1920,
                        1080,
                        mediaRecordBean.cachePath,
                        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).getVideoCodecId(),
                        ModelCodeUtil.Function.INSTANCE.recordSupportAudioEncoderType(modelCode),
                        ModelCodeUtil.Function.INSTANCE.getDeviceFrameRate(modelCode),
                        ModelCodeUtil.Function.INSTANCE.supportAudioSampleRate(modelCode),
                        ModelCodeUtil.Function.INSTANCE.supportAudioBitRate(modelCode)
                );

                // A null handle means the muxer could not be created. Status 2 stops mp4Mux from
                // trying again with later frames.
                if (outPutLong == null) {
                    mediaRecordBean.recordStatus = 2L;
                    String message = "start record fail";
                    ViseLog.i(message);
                    /**
                     * 提示录制失败
                     */
                    if (recordStatusListener != null) recordStatusListener.initMuxParamFail();
                } else {
                    // Status 3 turns on writing in mp4Mux, and the handle is kept on the bean.
                    mediaRecordBean.recordStatus = 3L;
                    mediaRecordBean.mediaMuxer = outPutLong;

                    /**
                     * 提示开始录制，可以执行初始化的逻辑了
                     */
                    if (recordStatusListener != null) recordStatusListener.initMuxParamSuccess();
                    // The frame that created the muxer is processed at once. It becomes the time
                    // anchor only if it is an I-frame.
                    updateRecordTimeController(mediaRecordBean, timeStamp, buf, frameSize, type);
                    String message = "start record success";
                    ViseLog.i(message);
                }
            } else {
                // An empty cache path fails the same way as a null handle, with status 2.
                mediaRecordBean.recordStatus = 2L;
                if (recordStatusListener != null) {
                    recordStatusListener.initMuxParamFail();
                }
                String message = "start record fail record cache path is empty";
                ViseLog.i(message);
            }
        }
    }

    private synchronized void mp4Mux(byte[] buf, int type, int frameSize, int timeStamp) {
        // Calls are serialized on this instance. State 1 creates the muxer, state 3 writes, and
        // every other state, or no recording, ignores the frame.
        if (currentRecordStatus != null) {
            if (currentRecordStatus.recordStatus.longValue() == 1L) {
                initMuxParam(currentRecordStatus, buf, type, frameSize, timeStamp);
            } else if (currentRecordStatus.recordStatus.longValue() == 3L) {
                updateRecordTimeController(currentRecordStatus, timeStamp, buf, frameSize, type);
            }
        }
    }

    private void updateRecordTime(MediaRecordBean recordBean, int timeStamp, byte[] buf, int frameSize, int type) {
        // The elapsed value is the frame time stamp minus the anchor I-frame's time stamp. For
        // example, an anchor of 1000 and a frame of 4000 give 3000, which is also what stopRecord
        // checks.
        recordBean.recordTime = timeStamp - recordBean.frameTimeInMills;
        if (recordStatusListener != null) recordStatusListener.onRecord(recordBean.recordTime);
        /**
         * 只有在录制中才需要真的执行写入这个数据
         */
        if (currentRecordStatus.recordStatus.longValue() == 3L) {
            // The frame is written only while recording is in state 3.
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).muxVideo(buf, frameSize, timeStamp, type);
        }
    }


    /**
     * 回调出去各个状态的录制时间
     * 每次在调用时记录第一个I帧的时间戳，然后后面来的帧的时间戳都减掉它，这样就可以知道总共当前录制了多久了
     */
    private void updateRecordTimeController(MediaRecordBean recordBean, int timeStamp, byte[] buf, int frameSize, int type) {

        // An anchor of 0 means none has been set yet. Non-I frames before the first I-frame are
        // skipped, so the file starts on an I-frame, and muxing is turned on at that anchor.
        if (recordBean.frameTimeInMills == 0) {
            if (type == 1) {
                recordBean.frameTimeInMills = timeStamp;
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).enableMux(true);
            } else {
                return;
            }
        }
        updateRecordTime(recordBean, timeStamp, buf, frameSize, type);
    }

    public void rotateLeftOrRight(byte opt, final PtzStatusListener listener) {
        // The step size comes from the model and the operation. The if-chain below only builds a
        // log label.
        byte degree = DeviceFunctionManager.INSTANCE.getDevicePtzStepNumber(modelCode, opt);
        String temp = "";
        if (opt == 1) {
            temp = "rotate left";
        } else if (opt == 8) {
            temp = "long rotate left";
        } else if (opt == 2) {
            temp = "rotate right";
        } else if (opt == 9) {
            temp = "long rotate right";
        } else if (opt == 0) {
            temp = "rotate stop";
        } else if (opt == 10) {
            temp = "rotate up";
        } else if (opt == 11) {
            temp = "rotate down";
        } else if (opt == 12) {
            temp = "rotate up";
        } else if (opt == 13) {
            temp = "rotate down";
        }

        String currentRotateTip = temp;
        // Sends the operation and step, both widened to short.
        liveViewService.rotateLeftOrRight((short) opt, (short) degree, new EmptyPack()).execute(new BriririoCmdCallback<PtzStatusRespBean>() {
            @Override
            public void onResponse(PtzStatusRespBean protoPtzStatusRespBean) {
                // As with the PTZ status requests, success reaches the listener only on models and
                // versions where supportPTZGOTOENDShowTips is true.
                if (listener != null &&
                        ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(modelCode, deviceVersion)) {
                    PtzStatusBean ptzStatusBean = new PtzStatusBean();
                    ptzStatusBean.statusCmd = protoPtzStatusRespBean.statusCmd.getValue().byteValue();
                    ptzStatusBean.result = protoPtzStatusRespBean.result.getValue().byteValue();
                    ptzStatusBean.trackingStatus = protoPtzStatusRespBean.trackingStatus.getValue().byteValue();
                    listener.success(ptzStatusBean);
                }
                ViseLog.i(currentRotateTip + " success, trackingStatus: " + protoPtzStatusRespBean.trackingStatus.getValue());
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.fail(code);
                ViseLog.i(currentRotateTip + " fail: " + code);
            }
        });
    }

    public void reInitTextureScale() {
        // Passes the request to the P2P wrapper.
        mBaseP2pWrapper.reInitTextureScale();
    }

    public void destroyLiveView() {
        // The bit-rate task is stopped at once. The rest of the teardown runs in the wrapper's
        // scope.
        stopBitRateCalcTask();
        mBaseP2pWrapper.launchScope(this::releaseLiveViewResources);
    }

    private Object releaseLiveViewResources() {
        // The session id is read once and passed to both the talk-close and the audio-loop cancel.
        int sessionId = IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).getCurrentConnectStatus().getSessionId();
        // An open talk channel is closed before the disconnect. Commands other than 3 are closed
        // with the mux-message flag set to true, and no listener is given.
        if (currentOpenVoiceIntercomControlCmd != null) {
            ViseLog.i("destroyLiveView send close VoiceIntercom controlCmd: " + currentOpenVoiceIntercomControlCmd);
            closeVoiceIntercom2(
                    currentOpenVoiceIntercomControlCmd.byteValue() == 3 ? currentOpenVoiceIntercomControlCmd
                            : currentOpenVoiceIntercomControlCmd,
                    -1,
                    sessionId,
                    currentOpenVoiceIntercomControlCmd.byteValue() != 3,
                    null);
        }
        // Stops the audio record loop for this model's encoder type on the current session.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelAudioRecordReceiveLoop(
                ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode),
                sessionId
                );

        // Live view and the idle state disconnect at once. Playback first sends a stop, and
        // disconnectDevice runs from its callback after success or failure.
        if (currentVideoStreamType == REAL_TIME_VIDEO_STREAM) {
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).disconnect();
        } else if (currentVideoStreamType == PLAY_BACK_VIDEO_STREAM) {
            stopPlayBack(() -> {
                return disconnectDevice();
            });
        } else {
            ViseLog.i(uuid + "Device try to disconnect");
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).disconnect();
        }
        // These run right away, without waiting for the playback stop reply.
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
        IpCameraControllerManager.getInstance().clearById(uuid);
        return null;
    }

    private Object disconnectDevice() {
        // Called from the playback stop callback. It disconnects, cancels the frame loop and
        // removes the wrapper for uuid from the manager.
        ViseLog.i(this.uuid + " Device try to disconnect");
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).disconnect();
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
        IpCameraControllerManager.getInstance().clearById(uuid);
        return null;
    }


}
