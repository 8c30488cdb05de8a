/*
 * Runs one camera's streaming session over a P2P link. It builds a LiveViewService on a
 * BaseP2pWrapper, sends live view, playback, siren, light, PTZ, resolution and timeline commands,
 * and passes each device answer to a listener supplied by the caller. The shared field
 * currentVideoStreamType tracks which stream is running. Switching between live view and playback
 * first stops the running stream, then starts the other one from the stop's callback. Frames from
 * the receive loop go through receiveFrameData, which counts bytes, holds back non-I frames after
 * a resolution or live/playback change, reports time-zone changes and hands frames to the MP4
 * recorder, whose progress is kept in MediaRecordBean.recordStatus.
 */
package com.briririo.business.liveview;

import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function0;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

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
import com.briririo.business.liveview.listener.CommonLiveOrPlaybackListener;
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
import com.briririo.business.liveview.request.LowPowerIpcRequest;
import com.briririo.common.ModelCodeUtil;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.bean.FrameInfo;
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
import com.briririo.p2p.tutk.callback.RecordTimeTickListener;
import com.briririo.p2p.tutk.callback.SnapshotCallBack;
import com.briririo.p2p.tutk.callback.SurfaceReInitListener;
import com.briririo.p2p.tutk.connect.ConnectResponseBean;
import com.briririo.p2p.tutk.observe.Observer;
import com.briririo.p2p.tutk.util.H264SpsParser;
import com.briririo.utils.CalendarUtil;
import com.briririo.utils.FileUtil;
import com.briririo.utils.RawDataUtils;
import com.briririo.utils.TaskKit;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("ALL")
public class LiveViewBusiness2 {

  /**
   * Values for currentVideoStreamType. The stop, destroy, switch and timeline-query methods branch
   * on them to decide what must be stopped before the next step.
   */
  public final int NO_VIDEO_STREAM = -1;
  public final int REAL_TIME_VIDEO_STREAM = 0;
  public final int PLAY_BACK_VIDEO_STREAM = 1;
  /**
   * Compared with byte 3 of the timeline query response. When they are equal, the device is
   * reported as having no SD card and the timeline parse is cancelled.
   */
  public final int NO_SD_FLAG = 0;
  /**
   * Key for every IpCameraControllerManager lookup in this class. Methods fetch the controller
   * wrapper by this id each time instead of keeping a reference to it.
   */
  public String uuid = "";
  /**
   * 网关设备的uuid
   */
  public String gatewayDeviceId = "";
  /**
   * 模组号
   */
  public String modelCode = "";
  /**
   * 设备版本号
   */
  public String deviceVersion = "";
  /**
   * When empty, live view and playback still send their start commands but never start the frame
   * loop, so no frames, bit-rate reports or recordings follow.
   */
  public String ownerTinyuid = "";
  public LiveViewService liveViewService;
  public BaseP2pWrapper mBaseP2pWrapper;

  /**
   * Running byte total of received frames. receiveFrameData adds to it, and the bit-rate task
   * subtracts the total it saw one run earlier.
   */
  public BitRateBean bitRateBean = new BitRateBean();
  /**
   * Collects raw timeline bytes from queryTimeLineEventList responses. It is started before the
   * request and fed or cancelled from the response.
   */
  public TimeLineEventParser timeLineEventParser = new TimeLineEventParser();
  /**
   * Set to REAL_TIME_VIDEO_STREAM or PLAY_BACK_VIDEO_STREAM before the start command is sent.
   * Every stop path resets it before its own command goes out, so the value reflects what was
   * requested, not what the device confirmed.
   */
  public int currentVideoStreamType = NO_VIDEO_STREAM;
  public byte currentResolution = (byte) 0xff;
  /**
   * Bit-rate reporting task started by liveView. stopBitRateCalcTask cancels it and sets the field
   * to null.
   */
  public ScheduledFuture<?> mBitRateCalcTask;
  /**
   * Last time-zone state reported to the listener. It stays null until the first frame arrives,
   * and until then the live/playback check in receiveFrameData is skipped.
   */
  public TimeZoneNotifyBean timeZoneBean = null;

  /**
   * Null when no recording has been prepared. startRecord replaces it, and mp4Mux does nothing
   * while it is null.
   */
  public MediaRecordBean currentRecordStatus = null;
  public RecordStatusListener recordStatusListener = null;
  public byte[] vps_sps_pps_sei;

  /**
   * Written by the snapshot callback and read back by videoScreenshot.
   */
  public boolean snapshotSuccess = false;

  /**
   * Gates only the start of the low-power timer after a successful live view. Cancel and reset
   * calls ignore it.
   */
  public boolean enableLowPower = true;
  //开启语音对讲的类型
  public Byte currentOpenVoiceIntercomControlCmd = null;
  /**
   * Created only for model codes where supportBatteryPower holds, so every use below checks it for
   * null first.
   */
  public LowPowerIpcRequest mLowPowerIpcRequest = null;
  /**
   * Record size passed to initMux. receiveFrameData sets it again at each resolution change from
   * the SPS parse or a fallback.
   */
  public int recordWidth = 1920;
  public int recordHeight = 1080;


  /**
   * Copies the device identity from commandBean, gets a controller wrapper for the device, and
   * builds the LiveViewService proxy that every command method below uses.
   */
  public LiveViewBusiness2(CommandWrapBean commandBean) {
    uuid = commandBean.getEndpointDeviceId();
    gatewayDeviceId = commandBean.getMasterDeviceId();
    modelCode = commandBean.getEndpointDeviceModelCode();
    deviceVersion = commandBean.getEndpointDeviceVersion();
    ownerTinyuid = commandBean.getSecurityCode();

    // Later methods fetch the wrapper through getIpCameraControllerWrapperByDeviceId(uuid) rather
    // than using this local, so both lookups must resolve to the same device.
    IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance()
        .createIpCameraControllerWrapperByDeviceId(commandBean);
    mBaseP2pWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, commandBean);

    BriririoCmdRequest.Builder builder = new BriririoCmdRequest.Builder();
    builder.setBaseP2pWrapper(mBaseP2pWrapper);
    BriririoCmdRequest briririoCmdRequest = builder.build();
    // createRequest gives a LiveViewService whose calls are sent over mBaseP2pWrapper. Each call
    // returns an object whose execute later delivers either onResponse or onFailure to the given
    // callback.
    liveViewService = briririoCmdRequest.createRequest(LiveViewService.class);
    if (ModelCodeUtil.Function.INSTANCE.supportBatteryPower(
        commandBean.getEndpointDeviceModelCode())) {
      // The timeout callback receives a channel id, which onLiveViewTimeoutStop does not use. It
      // only stops live view.
      mLowPowerIpcRequest = new LowPowerIpcRequest(this::onLiveViewTimeoutStop);
    }
  }

  /**
   * Builds the same state from loose strings. pushToken and p2pParam go only to BaseP2pWrapper,
   * and the timeout callback is onLiveViewTimeout, whose body matches onLiveViewTimeoutStop.
   */
  @Deprecated
  public LiveViewBusiness2(String uuid, String pushToken, String gatewayDeviceId,
      String p2pParam, String controllerParam, String mUserID, String modelCode, String deviceVersion,
      String ownerTinyuid) {
    this.uuid = uuid;
    this.gatewayDeviceId = gatewayDeviceId;
    this.modelCode = modelCode;
    this.deviceVersion = deviceVersion;
    this.ownerTinyuid = ownerTinyuid;

    IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance()
        .createIpCameraControllerWrapperByDeviceId(uuid, gatewayDeviceId, controllerParam, mUserID, modelCode);
    mBaseP2pWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, uuid, pushToken, gatewayDeviceId, p2pParam);

    BriririoCmdRequest.Builder builder = new BriririoCmdRequest.Builder();
    builder.setBaseP2pWrapper(mBaseP2pWrapper);
    BriririoCmdRequest briririoCmdRequest = builder.build();
    liveViewService = briririoCmdRequest.createRequest(LiveViewService.class);
    if (ModelCodeUtil.Function.INSTANCE.supportBatteryPower(modelCode)) {
      mLowPowerIpcRequest = new LowPowerIpcRequest(this::onLiveViewTimeout);
    }
  }

  /**
   * Passed to stopPlayBack as the after-stop callback in destroyLiveViewSession. It returns null
   * to fit the Function0 shape and looks the wrapper up by uuid when it runs.
   */
  private Object disconnectDevice() {
    ViseLog.i(uuid + " Device try to disconnect");
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .disconnect();
    return null;
  }

  /**
   * Tears the session down in order. It closes an open intercom, stops the audio receive loop,
   * stops the active stream or disconnects, cancels frame reception, and finally removes the
   * wrapper from the manager. It runs through mBaseP2pWrapper.launchScope from destroyLiveView.
   */
  private Object destroyLiveViewSession() {
    // The session id is read before anything is closed, so the intercom and the audio loop are
    // closed on the session they were opened on.
    int sessionId = IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid).getCurrentConnectStatus()
        .getSessionId();
    if (currentOpenVoiceIntercomControlCmd != null) {
      ViseLog.i(
          "destroyLiveView send close VoiceIntercom controlCmd: " + currentOpenVoiceIntercomControlCmd);
      // Sent with channel -1 and no listener. isTalkStop is true unless the stored control command
      // is 3. The stored field is cleared later by onCloseVoiceIntercomResult, and only if the
      // close succeeds.
      closeVoiceIntercom2(currentOpenVoiceIntercomControlCmd,
          -1,
          sessionId,
          currentOpenVoiceIntercomControlCmd.byteValue() != 3,
          null);
    }
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .cancelAudioRecordReceiveLoop(
            ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode),
        sessionId);
    // Live view simply disconnects. Playback first sends the stop-playback command and disconnects
    // from its callback, which stopPlayBack runs whether the stop succeeds or fails. No stream
    // also disconnects.
    switch (currentVideoStreamType) {
      case REAL_TIME_VIDEO_STREAM:
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
            .disconnect();
        break;
      case PLAY_BACK_VIDEO_STREAM:
        stopPlayBack(this::disconnectDevice);
        break;
      default:
        ViseLog.i(uuid + "Device try to disconnect");
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
            .disconnect();
        break;

    }
    //无论是在直播还是回放中，都要确保流断开
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .cancelReceiveFrameData();
    // This runs as soon as the calls above are issued. It does not wait for the asynchronous
    // playback-stop callback that later disconnects through the manager.
    IpCameraControllerManager.getInstance().clearById(uuid);
    return null;
  }

  private Unit resetResolution() {
    currentResolution = (byte) 0xff;
    return Unit.INSTANCE;
  }

  /**
   * ID 默认 7
   */
  public void closeSirenAlarm(byte alarmType, CloseAlarmListener listener) {
    closeSirenAlarm((byte) 7, alarmType, listener);
  }

  /**
   * ID 默认 7
   */
  public void openSirenAlarm(byte alarmType, OpenAlarmListener listener) {
    openSirenAlarm((byte) 7, alarmType, listener);
  }


  /**
   * Widening a byte to short keeps its sign, so an id or alarm type above 127 reaches the command
   * as a negative short, for example (byte) 0x80 becomes -128. On success the low-power timer is
   * reset. On failure only the error code is reported.
   */
  public void closeSirenAlarm(byte id, byte alarmType, CloseAlarmListener listener) {
    liveViewService.closeSirenAlarm((short) id, (short) alarmType, new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.resetLiveViewTimer();
            }
            if (listener != null) {
              listener.success();
            }
            ViseLog.i("close siren alarm success");
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("close siren alarm fail: " + errorCode);
          }
        });

  }

  /**
   * Same flow as closeSirenAlarm with the open command. A device answer resets the low-power
   * timer, and a failure is only passed to the listener and logged.
   */
  public void openSirenAlarm(byte id, byte alarmType, OpenAlarmListener listener) {
    liveViewService.openSirenAlarm((short) id, (short) alarmType, new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.resetLiveViewTimer();
            }
            if (listener != null) {
              listener.success();
            }
            ViseLog.i("open siren alarm success");
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("open siren alarm fail: " + errorCode);
          }
        });
  }


  /**
   * Stores whether the low-power timer may start on a successful live view. This value persists
   * for later calls to the two-argument overload.
   */
  public void startLiveView(int channelId, boolean isLowPowerModel, CommonLiveOrPlaybackListener listener) {
    this.enableLowPower = isLowPowerModel;
    startLiveView(channelId, listener);
  }

  /**
   * onLoad is called at once, before any command is sent. The instanceof check is false only for a
   * null listener. The buffer clean and the stream switch then run through
   * mBaseP2pWrapper.withContext.
   */
  public void startLiveView(int channelId, CommonLiveOrPlaybackListener listener) {
    if (listener instanceof CommonLiveOrPlaybackListener) {
      listener.onLoad();
    }
    mBaseP2pWrapper.withContext(() -> cleanBufAndStartLiveView(channelId, listener));
  }

  /**
   * Clears the client video buffer first. If playback is running, it stops playback and starts
   * live view from the stop callback. Otherwise it goes through the privacy-switch check, which
   * may start live view.
   */
  private Object cleanBufAndStartLiveView(int channelId, CommonLiveOrPlaybackListener listener) {
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .avClientCleanVideoBuf();
    if (currentVideoStreamType == PLAY_BACK_VIDEO_STREAM) {
      // This branch calls liveView directly, so the privacy-switch query is skipped when coming
      // from playback. stopPlayBack runs this callback even when the stop fails.
      stopPlayBack(() -> startLiveViewNow(channelId, listener));
    } else {
      getDevicePrivacySwitchStatus(channelId, listener);
    }
    return null;
  }

  private Object startLiveViewNow(int channelId, CommonLiveOrPlaybackListener listener) {
    liveView(channelId, listener);
    return null;
  }

  /**
   * Adapter used as stopLiveView3's Function5 block. It moves the listener to the last argument
   * for queryTimeLineEventList and unboxes the Long values, so a null one would throw here.
   */
  private Unit queryTimeLineEventAfterStop(
      QueryTimeLineEventListener listener,
      Long eventStartTime,
      Long eventEndTime,
      TimeZone timeZone,
      TimeZone devCurrentTimeZone,
      Long scrollPosition) {
    queryTimeLineEventList(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone,
        scrollPosition, listener);
    return null;
  }

  /**
   * Same entry pattern as startLiveView: onLoad is called at once, then the buffer clean and
   * stream switch run on the wrapper's context. The boxed parameters are unboxed later in
   * startPlayBack2, where a null throws.
   */
  public void startPlayBack(
      int channelId,
      Long playbackStartTime,
      Byte recordType,
      Integer duration,
      Integer postTime,
      CommonLiveOrPlaybackListener listener) {
    if (listener instanceof CommonLiveOrPlaybackListener) {
      listener.onLoad();
    }
    mBaseP2pWrapper.withContext(() -> cleanBufAndSwitchPlayBack(
        listener, channelId, playbackStartTime, recordType, duration, postTime));
  }

  /**
   * When live view is active, playback starts only after the device answers the stop. If the stop
   * fails, playback is still started so the listener hears the outcome.
   */
  private Object cleanBufAndSwitchPlayBack(
      CommonLiveOrPlaybackListener listener,
      int channelId,
      Long playbackStartTime,
      Byte recordType,
      Integer duration,
      Integer postTime) {
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .avClientCleanVideoBuf();
    if (currentVideoStreamType == REAL_TIME_VIDEO_STREAM) {
      // The lambda receives back exactly the values passed after it. Its only job is to put the
      // listener back in front before calling startPlayBackCallback.
      stopLiveView2(
          (channelId2, playbackStartTime2, recordType2, duration2, postTime2) ->
          startPlayBackCallback(
            listener,
            channelId2,
            playbackStartTime2,
            recordType2,
            duration2,
            postTime2),
          channelId,
          playbackStartTime,
          recordType,
          duration,
          postTime);
      return null;
    } else {
      startPlayBack2(channelId, playbackStartTime, recordType, duration, postTime, listener);
    }
    return null;
  }

  /**
   * Stops live view with a listener that only logs success. Failures are swallowed, and the
   * channel id from the timer is not used.
   */
  private void onLiveViewTimeoutStop(int channelId) {
    stopLiveView(new StopLiveViewListener() {
      @Override
      public void success() {
        ViseLog.i("LiveView timeout and stop success");
      }

      @Override
      public void fail(int errorCode) {

      }
    });
  }

  /**
   * Local state is cleared before the command goes out: the bit-rate task stops, frame reception
   * is cancelled and the stream type becomes NO_VIDEO_STREAM. That state stays cleared even if the
   * device answers with a failure. The low-power timer is cancelled only on success.
   */
  public void stopLiveView(StopLiveViewListener listener) {
    stopBitRateCalcTask();
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .cancelReceiveFrameData();
    currentVideoStreamType = NO_VIDEO_STREAM;
    ViseLog.i("send stop live view command");
    liveViewService.stopLiveView(new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            ViseLog.i("stop LiveView success");
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.cancelLiveViewTimer();
            }
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
                .cancelReceiveFrameData();
            if (listener != null) {
              listener.success();
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("stop LiveView fail: " + errorCode);
          }
        });

  }

  /**
   * The playback arguments are captured here and passed on to block once the stop is answered.
   * On failure block still runs, so the caller goes on to its next step.
   */
  private void stopLiveView2(
      Function5<Integer, Long, Byte, Integer, Integer, Unit> block,
      int channelId, Long playbackStartTime, Byte recordType, Integer duration,
      Integer postTime) {
    // Clears the same local state as stopLiveView before sending the stop, so the playback start
    // that follows always sees NO_VIDEO_STREAM until startPlayBack2 sets PLAY_BACK_VIDEO_STREAM.
    stopBitRateCalcTask();
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .cancelReceiveFrameData();
    currentVideoStreamType = NO_VIDEO_STREAM;
    ViseLog.i("send stop live view command");
    liveViewService.stopLiveView(new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            ViseLog.i("stop LiveView success");
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.cancelLiveViewTimer();
            }
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
                .cancelReceiveFrameData();
            if( block != null) {
              block.invoke(channelId, playbackStartTime, recordType, duration, postTime);
            }
          }

          @Override
          public void onFailure(int errorCode) {
            ViseLog.i("stop LiveView fail: " + errorCode);
            if (block != null) {
              block.invoke(channelId, playbackStartTime, recordType, duration, postTime);
            }
          }
        });

  }

  /**
   * This matches stopLiveView2, but it does not cancel the low-power timer on success, and on
   * failure block does not run.
   */
  private void stopLiveView3(
      Function5<Long, Long, TimeZone, TimeZone, Long, Unit> block,
      Long eventStartTime,
      Long eventEndTime,
      TimeZone timeZone,
      TimeZone devCurrentTimeZone,
      Long scrollPosition) {
    // Clears local stream state before sending, like the other stop methods. If the device answers
    // with a failure, the timeline query never runs and its QueryTimeLineEventListener gets no
    // callback.
    stopBitRateCalcTask();
    IpCameraControllerManager.getInstance()
        .getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
    currentVideoStreamType = NO_VIDEO_STREAM;
    ViseLog.i("send stop live view command");
    liveViewService
            .stopLiveView(new EmptyPack())
            .execute(new BriririoCmdCallback<FWCommonResponse>() {
              @Override
              public void onResponse(FWCommonResponse response) {
                ViseLog.i("stop LiveView success");
                IpCameraControllerManager.getInstance()
                        .getIpCameraControllerWrapperByDeviceId(uuid).cancelReceiveFrameData();
                if (block != null) {
                  block.invoke(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
                }
              }

              @Override
              public void onFailure(int errorCode) {
                ViseLog.i("stop LiveView fail: " + errorCode);
              }
            });
  }

  /**
   * Unboxes the Function5 arguments into startPlayBack2's primitive parameters. A null start time,
   * record type, duration or post time throws at this call.
   */
  private Unit startPlayBackCallback(CommonLiveOrPlaybackListener listener, Integer channelId, Long playbackStartTime,
      Byte recordType, Integer duration, Integer postTime) {
    startPlayBack2(channelId, playbackStartTime, recordType, duration, postTime, listener);
    return null;
  }

  /**
   * Stops playback by sending playback control 1, the current epoch time in seconds and zeros for
   * every other field. For example, 12345 ms becomes 12 after the integer division. callBack runs
   * after success and after failure alike, so callers always reach their next step.
   */
  public void stopPlayBack(Function0 callBack) {
    currentVideoStreamType = NO_VIDEO_STREAM;
    ViseLog.i("send stop playback command");
    BriririoCmdCallback<PlayBackRespBean> playBackRespBeanBriririoCmdCallback =
        new BriririoCmdCallback<PlayBackRespBean>() {
          @Override
          public void onResponse(PlayBackRespBean bean) {
            ViseLog.i("stop playback success");
            IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
                .cancelReceiveFrameData();
            if (callBack != null) {
              callBack.invoke();
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (callBack != null) {
              callBack.invoke();
            }
            ViseLog.i("stop playback fail: " + errorCode);
          }
        };
    // Models where isSupportCheckStreaming holds use the V1 controller call. The argument list is
    // identical in both branches.
    if (ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion)) {
      liveViewService.playBackControllerV1(
          (Calendar.getInstance()
              .getTimeInMillis() / 1000),
          (short) 1,
          (short) 0,
          (short) 0,
          (short) 0,
          0,
          0,
          new EmptyPack()
      ).execute(playBackRespBeanBriririoCmdCallback
      );
    } else {
      liveViewService.playBackController(
          (Calendar.getInstance()
              .getTimeInMillis() / 1000),
          (short) 1,
          (short) 0,
          (short) 0,
          (short) 0,
          0,
          0,
          new EmptyPack()
      ).execute(playBackRespBeanBriririoCmdCallback
      );
    }

  }

  /**
   * Same stop command as stopPlayBack. On success the timeline arguments are passed through to
   * block. On failure nothing runs, so the pending timeline query and its listener get no
   * callback.
   */
  private void stopPlayBack3(
      Function5<Long, Long, TimeZone, TimeZone, Long, Unit> block,
      long eventStartTime,
      long eventEndTime,
      TimeZone timeZone,
      TimeZone devCurrentTimeZone,
      long scrollPosition) {
    currentVideoStreamType = NO_VIDEO_STREAM;
    ViseLog.i("send stop playback command");
    BriririoCmdCallback<PlayBackRespBean> playBackRespBeanBriririoCmdCallback =
            new BriririoCmdCallback<PlayBackRespBean>() {
              @Override
              public void onResponse(PlayBackRespBean bean) {
                ViseLog.i("stop playback success");
                IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
                        .cancelReceiveFrameData();
                if (block != null) {
                  block.invoke(eventStartTime, eventEndTime, timeZone, devCurrentTimeZone, scrollPosition);
                }
              }

              @Override
              public void onFailure(int errorCode) {
                ViseLog.i("stop playback fail: " + errorCode);
              }
            };
    if (ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode, deviceVersion)) {
      liveViewService.playBackControllerV1(
              (Calendar.getInstance()
                      .getTimeInMillis() / 1000),
              (short) 1,
              (short) 0,
              (short) 0,
              (short) 0,
              0,
              0,
              new EmptyPack()
      ).execute(playBackRespBeanBriririoCmdCallback
      );
    } else {
      liveViewService.playBackController(
              (Calendar.getInstance()
                      .getTimeInMillis() / 1000),
              (short) 1,
              (short) 0,
              (short) 0,
              (short) 0,
              0,
              0,
              new EmptyPack()
      ).execute(playBackRespBeanBriririoCmdCallback
      );
    }

  }

  /**
   * Hands new views to the controller wrapper for this uuid. The listener hears from the
   * controller when re-initialisation finishes.
   */
  public void reInitVideoParams(TextureView textureView, ViewGroup viewGroup, SurfaceReInitListener listener) {
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .reInit(textureView, viewGroup, listener);
  }

  public void reInitTextureScale() {
    mBaseP2pWrapper.reInitTextureScale();
  }

  public void initVideoParams(TextureView textureView, ViewGroup viewGroup) {
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .init(textureView, viewGroup, this::resetResolution);
  }

  /**
   * Connects through the wrapper. On success the caller receives this instance and the connect
   * response. Only onSuccess is called from here.
   */
  public void launchConnect(ConnectCallback<LiveViewBusiness2> connectCallback) {
    mBaseP2pWrapper.launchConnect(bean -> notifyConnectSuccess(connectCallback, bean));
  }

  private Object notifyConnectSuccess(ConnectCallback callback, ConnectResponseBean bean) {
    callback.onSuccess(LiveViewBusiness2.this, bean);
    return null;
  }

  /**
   * Cancels the low-power timer and the bit-rate task on the caller's thread, then runs
   * destroyLiveViewSession on the wrapper's scope.
   */
  public void destroyLiveView() {
    if (mLowPowerIpcRequest != null) {
      mLowPowerIpcRequest.cancelLiveViewTimer();
    }
    stopBitRateCalcTask();
    mBaseP2pWrapper.launchScope(this::destroyLiveViewSession);
  }

  /**
   * Leaves the stream type, the intercom state and the manager entry unchanged. It cancels the
   * timer, asks the wrapper to disconnect and calls onDisconnected through it, then stops the
   * bit-rate task.
   */
  public void disconnect(Function0<Unit> onDisconnected) {
    if (mLowPowerIpcRequest != null) {
      mLowPowerIpcRequest.cancelLiveViewTimer();
    }
    mBaseP2pWrapper.disconnect(onDisconnected);
    stopBitRateCalcTask();
  }

  public void pauseToResumeP2PController(boolean isSwitchToBackground,
      PauseToResumeListener listener) {
    mBaseP2pWrapper.pauseToResumeP2PController(isSwitchToBackground, listener);
  }

  /**
   * Sends playback control 3 through playBackControl. That calls playBackControl2 directly,
   * because only control 2 waits for the buffer clean. listener is used without a null check, so
   * callers must pass one.
   */
  public void pause(
      int channelId,
      long playbackStartTime,
      byte recordType,
      int duration,
      int postTime,
      PlayBackPauseListener listener) {
    playBackControl(
        channelId,
        (byte) 3,
        playbackStartTime,
        recordType,
        duration,
        postTime,
        new CommonLiveOrPlaybackListener() {
          @Override
          public void onFrameInfo(FrameInfo frameInfo) {

          }

          @Override
          public void onLoad() {

          }

          @Override
          public void timeZoneChange(
              TimeZoneNotifyBean timeZoneNotifyBean) {

          }

          @Override
          public void bitRateStatus(Long bitRate) {

          }

          @Override
          public void videoStatusChange(boolean isLiveStream, int timestamp) {

          }

          @Override
          public void audioStatus(Short enable) {

          }

          @Override
          public void cameraLensStatus(Short status) {

          }

          @Override
          public void videoResolutionChange(byte resolution, int timestamp) {

          }

          @Override
          public void onPlayBackStatus(Short type, Short result) {
            // Success needs a status for command 3 with result 0. A non-zero result for command 3
            // produces no callback at all, and statuses for other commands are ignored.
            if (type.shortValue() == 3
                && result.shortValue() == 0) {
              listener.success();
            }
          }

          @Override
          public void fail(int result) {
            listener.fail(result);
          }
        });
  }

  /**
   * Asks for the PTZ status. The answer reaches the listener only for models where
   * supportPTZGOTOENDShowTips holds; for other models it is dropped with no callback. Each field
   * is narrowed to a byte for PtzStatusBean.
   */
  public void onPTZStatusListener(PtzStatusListener listener) {
    liveViewService.onPTZStatusListener(new EmptyPack())
        .execute(new BriririoCmdCallback<PtzStatusRespBean>() {
          @Override
          public void onResponse(PtzStatusRespBean bean) {
            if (listener == null) {
              return;
            }
            if (ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(
                modelCode,
                deviceVersion)) {
              PtzStatusBean ptzStatusBean = new PtzStatusBean();
              ptzStatusBean.statusCmd = bean.statusCmd.getValue().byteValue();
              ptzStatusBean.result = bean.result.getValue().byteValue();
              ptzStatusBean.trackingStatus = bean.trackingStatus.getValue().byteValue();
              listener.success(ptzStatusBean);
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("onPTZStatusListener fail: " + errorCode);
          }
        });
  }
  /**
   * Handles the answer exactly like onPTZStatusListener but sends onPTZStatusListener2 to the
   * device. Failures reach the listener under the same log text.
   */
  public void onPTZStatusListener2(PtzStatusListener listener) {
    liveViewService.onPTZStatusListener2(new EmptyPack())
            .execute(new BriririoCmdCallback<PtzStatusRespBean>() {
              @Override
              public void onResponse(PtzStatusRespBean bean) {
                if (listener == null) {
                  return;
                }
                if (ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(
                        modelCode,
                        deviceVersion)) {
                  PtzStatusBean ptzStatusBean = new PtzStatusBean();
                  ptzStatusBean.statusCmd = bean.statusCmd.getValue().byteValue();
                  ptzStatusBean.result = bean.result.getValue().byteValue();
                  ptzStatusBean.trackingStatus = bean.trackingStatus.getValue().byteValue();
                  listener.success(ptzStatusBean);
                }
              }

              @Override
              public void onFailure(int errorCode) {
                if (listener != null) {
                  listener.fail(errorCode);
                }
                ViseLog.i("onPTZStatusListener fail: " + errorCode);
              }
            });
  }

  /**
   * direction is sent together with a per-model step count from DeviceFunctionManager.
   * currentRotateTip is used only in log lines, so a direction not listed below is still sent,
   * with an empty tip.
   */
  public void rotateLeftOrRight(byte direction, PtzStatusListener listener) {
    //0:停止转动,1:左转,2:右转,8:长按左转,9:长按右转,10/12:上转,11/13:下转
    byte devicePtzStepNumber = DeviceFunctionManager.INSTANCE.getDevicePtzStepNumber(modelCode,
        direction);
    String currentRotateTip;
    switch (direction) {
      case (byte) 12:
        currentRotateTip = "rotate up";
        break;
      case (byte) 11:
        currentRotateTip = "rotate down";
        break;
      case (byte) 10:
        currentRotateTip = "rotate up";
        break;
      case (byte) 13:
        currentRotateTip = "rotate down";
        break;
      case (byte) 1:
        currentRotateTip = "rotate left";
        break;
      case (byte) 8:
        currentRotateTip = "long rotate left";
        break;
      case (byte) 2:
        currentRotateTip = "rotate right";
        break;
      case (byte) 9:
        currentRotateTip = "long rotate right";
        break;
      case (byte) 0:
        currentRotateTip = "rotate stop";
        break;
      default:
        currentRotateTip = "";
        break;
    }
    liveViewService
        .rotateLeftOrRight((short) direction, (short) devicePtzStepNumber, new EmptyPack())
        .execute(new BriririoCmdCallback<PtzStatusRespBean>() {
          @Override
          public void onResponse(PtzStatusRespBean response) {
            // As in onPTZStatusListener, the listener hears a success only on supported models.
            // The log line below reads trackingStatus on every successful answer.
            if (listener != null) {
              if (ModelCodeUtil.Function.INSTANCE.supportPTZGOTOENDShowTips(
                  modelCode,
                  deviceVersion)) {
                PtzStatusBean ptzStatusBean = new PtzStatusBean();
                ptzStatusBean.statusCmd = response.statusCmd.getValue().byteValue();
                ptzStatusBean.result = response.result.getValue().byteValue();
                ptzStatusBean.trackingStatus = response.trackingStatus.getValue().byteValue();
                listener.success(ptzStatusBean);
              }
            }
            ViseLog.i(
                currentRotateTip + " success, trackingStatus: "
                    + response.trackingStatus.getValue());
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i(currentRotateTip + " fail: " + errorCode);
          }
        });
  }

  /**
   * Only prepares a recording: it stores the listener and a fresh bean holding cachePath. mp4Mux
   * starts the muxer once that bean's recordStatus is 1. The low-power timer is stopped only when
   * a listener is given, and stopRecord later calls finishRecord.
   */
  public void startRecord(RecordStatusListener listener, String path) {
    recordStatusListener = listener;
    currentRecordStatus = new MediaRecordBean();
    currentRecordStatus.cachePath = path;
    if (recordStatusListener != null) {
      if (mLowPowerIpcRequest != null) {
        mLowPowerIpcRequest.stopLiveViewTimer();
      }
      listener.onPreparing();
    }
  }

  /**
   * Turns muxing and the tick listener off, then releases the muxer. The result is reported only
   * if recordTime, set by the tick listener, is above 5.
   */
  public void stopRecord() {
    if (currentRecordStatus != null) {
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .enableMux(false);
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .setRecordTimeTickListener(null);
      boolean result = IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
          .releaseMux();
      currentRecordStatus.recordStatus = 4L;
      if (mLowPowerIpcRequest != null) {
        mLowPowerIpcRequest.finishRecord();
      }
      if (recordStatusListener != null) {
        // Worked case: recordTime 6 gives onStop(result, 0) if the release succeeded and
        // onStop(false, 6) if not. recordTime 5 or null deletes the file at cachePath and gives
        // onStop(false, 8), with status 8 replacing the 4 set above.
        if (currentRecordStatus.recordTime != null && currentRecordStatus.recordTime > 5) {
          recordStatusListener.onStop(result, result ? 0L : 6L);
        } else {
          currentRecordStatus.recordStatus = 8L;
          FileUtil.deleteFile(currentRecordStatus.cachePath);
          recordStatusListener.onStop(false, 8L);
        }
      }
    }
  }

  /**
   * Same teardown as stopRecord without removing the tick listener, checking the length, deleting
   * the file or calling finishRecord on the low-power request. The release result is ignored, and
   * the listener gets onQuit.
   */
  public void quitRecord() {
    if (currentRecordStatus != null) {
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .enableMux(false);
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .releaseMux();
      currentRecordStatus.recordStatus = 4L;
      if (recordStatusListener != null) {
        recordStatusListener.onQuit();
      }
    }
  }

  /**
   * Clears the flag, asks the controller for a snapshot at path, and returns the flag as it stands
   * when videoSnapshot returns. The callback sets it to true only for a non-empty path.
   */
  public boolean videoScreenshot(String path) {
    snapshotSuccess = false;
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .videoSnapshot(path, new SnapshotCallBack() {
          @Override
          public void jniCallback(@Nullable String path) {
            if (!TextUtils.isEmpty(path)) {
              snapshotSuccess = true;
            }
          }
        });
    return snapshotSuccess;
  }


  /**
   * Control 2 is routed through withContext and sent only after both the video and audio buffers
   * are cleaned. Every other control value is sent at once on the caller's thread.
   */
  public void playBackControl(
      int channelId,
      byte playBackCtrl,
      long playbackStartTime,
      byte recordType,
      int duration,
      int postTime,
      CommonLiveOrPlaybackListener listener) {
    if (playBackCtrl == 2) {
      mBaseP2pWrapper.withContext(() ->
          cleanBufAndPlayBackControl(
              channelId, playBackCtrl, playbackStartTime, recordType, duration, postTime, listener));
    } else {
      playBackControl2(channelId, playBackCtrl, playbackStartTime, recordType, duration, postTime,
          listener);
    }

  }

  private Object cleanBufAndPlayBackControl(
      int channelId,
      byte playBackControlParam,
      long playbackStartTime,
      byte recordType,
      int duration,
      int postTime,
      CommonLiveOrPlaybackListener listener) {
    // playBackControl2 runs inside the clean callback, so the control command goes out only after
    // avClientCleanVideoAudioBuf calls back.
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .avClientCleanVideoAudioBuf(new Function0() {
          @Override
          public Object invoke() {
            playBackControl2(channelId, playBackControlParam, playbackStartTime, recordType, duration,
                postTime, listener);
            return null;
          }
        });
    return null;
  }

  /**
   * Sends any playback control. When the device confirms command 2 with result 0 and ownerTinyuid
   * is set, it starts the frame loop. onPlayBackStatus is then reported for every answer, after
   * the loop has been started.
   */
  private void playBackControl2(
      int channelId, byte playBackCtrl,
      long playbackStartTime,
      byte recordType, int duration,
      int postTime,
      CommonLiveOrPlaybackListener listener) {
    boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(
        modelCode, deviceVersion);
    boolean isSupportNewPlayStruct = ModelCodeUtil.Function.INSTANCE.supportNewPlyBackStruct(
        modelCode);
    BriririoCmdCallback<PlayBackRespBean> briririoCmdCallback = new BriririoCmdCallback<PlayBackRespBean>() {
      @Override
      public void onResponse(PlayBackRespBean playBackRespBean) {
        if (playBackRespBean.command.getValue().shortValue() == 2) {
          if (playBackRespBean.result.getValue().byteValue() == 0) {
            ViseLog.i("start playback success");
            if (!TextUtils.isEmpty(ownerTinyuid)) {
              // Frames are read using the gateway id when one is set, otherwise uuid. Unlike
              // startPlayBack2, this loop also gets clearLocalBuffer and an error lambda that
              // sends loop errors to listener.fail.
              mBaseP2pWrapper.loopReceiveFrameData2(
                  channelId,
                  isSupportCheckStreaming,
                  !TextUtils.isEmpty(gatewayDeviceId) ? gatewayDeviceId : uuid,
                  ownerTinyuid,
                  this::clearLocalBuffer,
                  playRespBean -> {
                    receiveFrameData(playRespBean, listener);
                    return null;
                  },
                  errorCode -> {
                    if (listener != null) {
                      listener.fail(errorCode);
                    }
                    return null;
                  });
            }
          } else {
            ViseLog.i("start playback fail:" + playBackRespBean.result.getValue());
          }
        }
        if (listener != null) {
          // The result byte is widened to short with its sign kept, so a result of -1 reaches the
          // listener as -1.
          listener.onPlayBackStatus(playBackRespBean.command.getValue(),
              (short) playBackRespBean.result.getValue().byteValue());
        }
      }

      private Unit clearLocalBuffer() {
        IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
            .clearLocalVideoBuffer();
        currentResolution = (byte) 0xff;
        return null;
      }

      @Override
      public void onFailure(int errorCode) {
        if (listener != null) {
          listener.fail(errorCode);
        }
      }


    };
    ViseLog.i("start send playbackControl command:"
        + playBackCtrl
        + " playbackStartTime:"
        + playbackStartTime
        + " duration:"
        + duration
        + " postTime:"
        + postTime
        + " isSupportNewPlayStruct:"
        + isSupportNewPlayStruct);
    // Models without the new playback struct expect postTime added to the start time. A start of
    // 1000 with postTime 5 is sent as 1005, while postTime 5 is still sent as its own field.
    // New-struct models send 1000.
    if (!isSupportNewPlayStruct) {
      playbackStartTime += postTime;
    }

    if (isSupportCheckStreaming) {
      liveViewService.playBackControllerV1(
          playbackStartTime,
          (short) playBackCtrl,
          (short) recordType,
          (short) 0,
          (short) 0,
          duration,
          postTime,
          new EmptyPack()
      ).execute(briririoCmdCallback);
      return;
    }
    liveViewService.playBackController(
        playbackStartTime,
        (short) playBackCtrl,
        (short) recordType,
        (short) 0,
        (short) 0,
        duration,
        postTime,
        new EmptyPack()
    ).execute(briririoCmdCallback);
  }

  /**
   * Builds a mono, 16-bit, single-channel audio spec. Encoder type 2 uses 16000 Hz and 64000 bit/s
   * for models 010901, 011101 and 011102, and 48000 Hz and 128000 bit/s for all others. Type 1
   * sets only 8000 Hz, and other types keep AudioCodecSpec's defaults.
   */
  public void openAudioPlay(int channelId, OpenAudioPlayListener listener) {
    boolean isCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode,
        deviceVersion);
    int audioEncoderType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);

    AudioCodecSpec audioCodecSpec = new AudioCodecSpec();
    audioCodecSpec.setStereo(false);
    audioCodecSpec.set16BitSampleFormat(true);
    audioCodecSpec.setAudioChannelFormat(1);
    if (audioEncoderType == 2) {
      if (modelCode.equals("010901") || modelCode.equals("011101") || modelCode.equals(
          "011102")) {
        audioCodecSpec.setAudioSampleRate(16000);
        audioCodecSpec.setAudioBitRate(64000);
      } else {
        audioCodecSpec.setAudioSampleRate(48000);
        audioCodecSpec.setAudioBitRate(128000);
      }
    } else if (audioEncoderType == 1) {
      audioCodecSpec.setAudioSampleRate(8000);
    }
    // The audio stream is opened against the gateway id when one is set, otherwise uuid. The
    // controller's result bean is passed to the listener unchanged.
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .openAudioPlay(
        isCheckStreaming,
        !TextUtils.isEmpty(gatewayDeviceId) ? gatewayDeviceId : uuid,
        ownerTinyuid,
        audioEncoderType,
        channelId,
        audioCodecSpec,
        null, bean -> {
          if (listener != null) {
            listener.onOpen(bean);
          }
          return Unit.INSTANCE;
        });

  }

  /**
   * Closes playback audio for this model's encoder type. The listener hears onClose when the
   * controller calls back.
   */
  public void closeAudioPlay(
      CloseAudioPlayListener listener) {
    int audioEncoderType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .closeAudioPlay(
        audioEncoderType,
        () -> {
          if (listener != null) {
            listener.onClose();
          }
          return Unit.INSTANCE;
        }
    );
  }


  /**
   * On models that need the check, this reads the privacy switch first. Live view starts only when
   * uEnable is 0; any other value is reported through cameraLensStatus, and no stream starts.
   * Other models go straight to liveView.
   */
  private void getDevicePrivacySwitchStatus(int channelId,
                                            CommonLiveOrPlaybackListener listener) {
    if (ModelCodeUtil.Function.INSTANCE.
            isNeedSendGetCameraSwitchStatusCommand(modelCode, deviceVersion)) {
      ViseLog.i("send get Device Privacy Switch Status command");
      liveViewService.getDevicePrivacySwitchStatus(new EmptyPack())
              .execute(new BriririoCmdCallback<PrivacySwitchRespBean>() {
                @Override
                public void onResponse(PrivacySwitchRespBean response) {
                  ViseLog.i("send get Device Privacy Switch Status command success");
                  // A response without a uEnable value is reported with code -860503, the same
                  // code liveView uses for an unrecognised result.
                  if (response.uEnable.getValue() == null) {
                    if (listener != null) {
                      listener.fail(Integer.parseInt("-860503"));
                    }
                    ViseLog.i(
                            "send get Device Privacy Switch Status command fail bufferData is null");
                    return;
                  }
                  if (listener != null) {
                    listener.cameraLensStatus(response.uEnable.getValue());
                  }
                  if (response.uEnable.getValue() == (short) 0) {
                    liveView(channelId, listener);
                  }
                }

                @Override
                public void onFailure(final int errorCode) {
                  if (listener != null) {
                    listener.fail(errorCode);
                  }
                  ViseLog.i("send get Device Privacy Switch Status command response fail: "
                          + errorCode);
                }
              });
    } else {
      liveView(channelId, listener);
    }
  }

  /**
   * Sets the stream type to REAL_TIME before sending. A later switch or destroy therefore treats
   * live view as running even while the start is pending or after it fails. The old or new start
   * command is chosen by isSupportCheckStreaming.
   */
  private void liveView(int channelId, CommonLiveOrPlaybackListener listener) {
    ViseLog.i("send start live view command");
    Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(
        modelCode,
        deviceVersion);
    BriririoCmdCallback<LiveViewRespBean> startLiveViewRespWrapBeanCallback =
        new BriririoCmdCallback<LiveViewRespBean>() {
          @Override
          public void onResponse(LiveViewRespBean liveViewRespBeanBriririoCmdWrap) {
            switch (liveViewRespBeanBriririoCmdWrap.result.getValue()) {
              // Result 0 starts the low-power timer if allowed, reports lens status 0, starts the
              // frame loop and bit-rate task when ownerTinyuid is set, and reports the audio
              // value.
              case 0:
                ViseLog.i("start Live view success audioType: "
                    + liveViewRespBeanBriririoCmdWrap.audio.getValue());
                // The timer starts only when enableLowPower is true. The two-argument
                // startLiveView keeps whatever value was set last, true at first.
                if (mLowPowerIpcRequest != null && enableLowPower) {
                  mLowPowerIpcRequest.startLiveVewTimer();
                }
                if (listener != null) {
                  listener.cameraLensStatus((short) 0);
                }
                if (!TextUtils.isEmpty(ownerTinyuid)) {
                  currentResolution = (byte) 0xff;

                  mBaseP2pWrapper.loopReceiveFrameData2(
                      channelId,
                      isSupportCheckStreaming,
                      !TextUtils.isEmpty(gatewayDeviceId)? gatewayDeviceId: uuid,
                      ownerTinyuid,
                      null,
                      (playRespBean -> {
                        receiveFrameData(playRespBean, listener);
                        return null;
                      }),
                      null);
                  // Any earlier task is cancelled first so two tasks never update bitRateBean
                  // together. With 1000L as the rate, totals of 500000 at one run and 620000 at
                  // the next report 120000, then store 620000 as the new baseline.
                  stopBitRateCalcTask();
                  mBitRateCalcTask = TaskKit.scheduleAtFixedRate(() -> {
                    if (listener != null) {
                      listener.bitRateStatus(
                          bitRateBean.getCurrentReceiveTotalVideoFrameSize() - bitRateBean
                              .getLastSecondReceiveTotalVideoFrameSize());
                    }
                    bitRateBean.setLastSecondReceiveTotalVideoFrameSize(
                        bitRateBean.getCurrentReceiveTotalVideoFrameSize());
                  }, 1000L);
                }
                if (listener != null) {
                  listener.audioStatus(liveViewRespBeanBriririoCmdWrap.audio.getValue());
                }
                break;
              // Result -1 is passed on as the failure code itself. Result 1 reports lens status 1
              // instead of a failure. Result 2 and any unlisted value map to fixed negative codes.
              // Each of these branches cancels the low-power timer.
              case -1:
                if (mLowPowerIpcRequest != null) {
                  mLowPowerIpcRequest.cancelLiveViewTimer();
                }
                if (listener != null) {
                  listener.fail(-1);
                }
                break;
              case 1:
                if (mLowPowerIpcRequest != null) {
                  mLowPowerIpcRequest.cancelLiveViewTimer();
                }
                if (listener != null) {
                  listener.cameraLensStatus((short) 1);
                }
                break;
              case 2:
                if (mLowPowerIpcRequest != null) {
                  mLowPowerIpcRequest.cancelLiveViewTimer();
                }
                if (listener != null) {
                  listener.fail(Integer.parseInt("-860502"));
                }
              break;
              default:
                if (mLowPowerIpcRequest != null) {
                  mLowPowerIpcRequest.cancelLiveViewTimer();
                }
                if (listener != null) {
                  listener.fail(Integer.parseInt("-860503"));
                }
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("start Live view fail: " + errorCode);
          }
        };
    currentVideoStreamType = REAL_TIME_VIDEO_STREAM;
    if (isSupportCheckStreaming) {
      liveViewService
          .startLiveViewNew(new EmptyPack())
          .execute(startLiveViewRespWrapBeanCallback);
    } else {
      liveViewService
          .startLiveView(new EmptyPack())
          .execute(startLiveViewRespWrapBeanCallback);
    }
  }

  /**
   * Called for each frame receiveFrameData accepts, and synchronized so frames cannot change
   * recording state at the same time. recordStatus 1 passes muxer setup to launchWithContext, 3
   * muxes the frame, and any other value drops it. recordStatus is unboxed, so a null value
   * throws.
   */
  private synchronized void mp4Mux(
      byte[] receiveBufferData,
      int frameType,
      int size,
      int timeStamp) {
    if (currentRecordStatus == null) {
      return;
    }
    if (currentRecordStatus.recordStatus.longValue() == 1L) {
      mBaseP2pWrapper.launchWithContext(
          () -> initMuxParamCallback(receiveBufferData, frameType, size, timeStamp));
    } else if (currentRecordStatus.recordStatus.longValue() == 3L) {
      updateRecordTimeController(currentRecordStatus, timeStamp, receiveBufferData, size, frameType);
    }
  }

  /**
   * Reads currentRecordStatus when the scheduled work runs, not when mp4Mux scheduled it. A bean
   * replaced in between is the one that gets initialised.
   */
  private Object initMuxParamCallback(byte[] bufferData, int frameType, int size, int timeStamp) {
    initMuxParam(currentRecordStatus, bufferData, frameType, size, timeStamp);
    return null;
  }

  public MutableLiveData<Integer> getOfflineLiveViewData() {
    return mBaseP2pWrapper.getOfflineLiveViewData();
  }

  /**
   * Returns null for models without a LowPowerIpcRequest, so callers must null-check before
   * observing.
   */
  public MutableLiveData<Integer> getLiveTimeOutMd() {
    if (mLowPowerIpcRequest != null) {
      return mLowPowerIpcRequest.getMLiveViewTimeOutMD();
    }
    return null;
  }

  public void cancelLiveViewTimer() {
    if (mLowPowerIpcRequest != null) {
      mLowPowerIpcRequest.cancelLiveViewTimer();
    }
  }

  /**
   * Timeout callback used by the deprecated constructor. It stops live view, logs success and
   * ignores failure and the channel id.
   */
  private void onLiveViewTimeout(int channelId) {
    stopLiveView(new StopLiveViewListener() {
      @Override
      public void success() {
        ViseLog.i("LiveView timeout and stop success");
      }

      @Override
      public void fail(int errorCode) {

      }
    });
  }

  private void receiveFrameData(FrameInfo frameInfo,
      CommonLiveOrPlaybackListener listener) {
        int status = frameInfo.getStatus();
        int frameSize = frameInfo.getFrameSize();
        byte frameType = frameInfo.getFrameType();
        byte liveFlag = frameInfo.getLiveFlag();
        int timeStamp = frameInfo.getFrameTimestamp();
        byte resolution = frameInfo.getResolution();
        int timezone = frameInfo.getTimeZone();
        short av_codec_id = frameInfo.getCodecId();
        byte[] receiveBufferData = frameInfo.getDataBuffer();
        // Frames with a negative status are not counted toward the bit rate, but they continue
        // through the checks below.
        if (status >= 0) {
          bitRateBean
              .setCurrentReceiveTotalVideoFrameSize(
                  bitRateBean.getCurrentReceiveTotalVideoFrameSize() + frameSize);
        }
        if (status == -20013 || status == -20014) {
          resetResolution();
        }
        //当前时区信息不为空
        if (timeZoneBean != null) {
          //设备状态不一致
          boolean isLiveStream = (liveFlag == 0x00);
          // Checked only once a time-zone bean exists. liveFlag 0 counts as live, and any other
          // value counts as playback for this comparison.
          if (timeZoneBean.isLiveStream != isLiveStream) {
            //只接受I帧
            if (frameType != 1) {
              return;
            }
            timeZoneBean.isLiveStream = isLiveStream;
            if (listener != null) {
              listener.videoStatusChange(timeZoneBean.isLiveStream, timeStamp);
            }
          }
        }
        //分辨率改变
        if (currentResolution != resolution) {
          ViseLog.i("resolution change");
          //只接受I帧
          if (frameType != 1) {
            return;
          }
          // 重置宽和高
          recordWidth = 1920;
          recordHeight = 1080;
          // The SPS result is used only if it has exactly two positive values. Otherwise the size
          // stays at 1920x1080, except model 011101, which gets 2048x1536. initMuxParam passes
          // these values to initMux.
          int[] size = H264SpsParser.getSizeFromSps(frameInfo.getDataBuffer());
          if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {
            recordWidth = size[0];
            recordHeight = size[1];
          } else if ("011101".equals(modelCode)) {
            recordWidth = 2048;
            recordHeight = 1536;
          }
          ViseLog.i("current frameType is I Frame");
          // The header is split using the frame's codec id and stored for the next initMux. A
          // recording that is already running keeps the header it was started with.
          vps_sps_pps_sei = RawDataUtils.splitHeader(av_codec_id, frameInfo.getDataBuffer());
          currentResolution = resolution;
          if (listener != null) {
            listener.videoResolutionChange(resolution, timeStamp);
          }
        }

        //时区改变
        if (timeZoneBean == null || timeZoneBean.timeZone.getRawOffset() != (timezone * 1000)) {
          updateTimeZoneController(timezone, liveFlag, listener);
        }

        if (listener != null) {
          listener.onFrameInfo(frameInfo);
        }

        // Recording sees the frame only after the listener, and only if it passed both I-frame
        // gates above.
        mp4Mux(frameInfo.getDataBuffer(), frameType, frameSize, timeStamp);
  }

  /**
   * Sets PLAY_BACK before sending control 2. onPlayBackStatus is reported before the frame loop
   * starts, the reverse of playBackControl2. An answer with a non-zero result is only logged after
   * that status.
   */
  private void startPlayBack2(
      int channelId,
      long playbackStartTime,
      byte recordType,
      int duration,
      int postTime,
      CommonLiveOrPlaybackListener listener) {
    ViseLog.i("send start playback command");
    currentVideoStreamType = PLAY_BACK_VIDEO_STREAM;
    Boolean isSupportCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(
        modelCode,
        deviceVersion);
    BriririoCmdCallback<PlayBackRespBean> briririoCmdCallback = new BriririoCmdCallback<PlayBackRespBean>() {

      @Override
      public void onResponse(PlayBackRespBean playBackRespBean) {
        if (listener != null) {
          listener.onPlayBackStatus(playBackRespBean.command.getValue(),
                  (short) playBackRespBean.result.getValue().byteValue());
        }
          if (playBackRespBean.command.getValue().shortValue() == 2) {
            if (playBackRespBean.result.getValue().byteValue() == 0) {
              ViseLog.i("start playback success");
              // Without ownerTinyuid the device confirms playback but no frames are received. With
              // it, the resolution sentinel is reset and a loop without buffer-clear or error
              // callbacks starts.
              if (!TextUtils.isEmpty(ownerTinyuid)) {
                currentResolution = (byte) 0xff;
                mBaseP2pWrapper.loopReceiveFrameData2(
                        channelId,
                        isSupportCheckStreaming,
                        !TextUtils.isEmpty(gatewayDeviceId) ? gatewayDeviceId : uuid,
                        ownerTinyuid,
                        null,
                        (playRespBean -> {
                          receiveFrameData(playRespBean, listener);
                          return null;
                        }),
                        null);
              }
            }else {
              ViseLog.i("start playback fail:" + playBackRespBean.result.getValue());
          }
        }
      }

      @Override
      public void onFailure(int errorCode) {
        if (listener != null) {
          listener.fail(errorCode);
        }
        ViseLog.i("start playback fail: " + errorCode);
      }
    };

    if (isSupportCheckStreaming) {
        liveViewService.playBackControllerV1(
                playbackStartTime,
                (short) 2,
                (short) recordType,
                (short) 0,
                (short) 0,
                duration,
                postTime,
                new EmptyPack()
        ).execute(briririoCmdCallback);

    } else {
        liveViewService.playBackController(
                playbackStartTime,
                (short) 2,
                (short) recordType,
                (short) 0,
                (short) 0,
                duration,
                postTime,
                new EmptyPack()
        ).execute(briririoCmdCallback);
    }


  }

  /**
   * Each field is narrowed to a byte. For model 011101 both durations are replaced with 60
   * whatever the device returned. A device answer also resets the low-power timer.
   */
  public void getSpotLightParamsInfo(GetSpotLightParamsListener listener) {
    liveViewService.getSpotLightParamsInfo(new EmptyPack())
        .execute(new BriririoCmdCallback<SpotLightParamsRespBean>() {
          @Override
          public void onResponse(SpotLightParamsRespBean response) {
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.resetLiveViewTimer();
            }
            ViseLog.i("get spot light params success");
            SpotLightParamsBean spotLightParamsBean = new SpotLightParamsBean();
            spotLightParamsBean.enable = response.enable.getValue().byteValue();
            spotLightParamsBean.duration = response.duration.getValue().byteValue();
            spotLightParamsBean.luminance = response.luminance.getValue().byteValue();
            spotLightParamsBean.surplusduration = response.surplusduration.getValue()
                .byteValue();
            if ("011101".equals(modelCode)) {
              spotLightParamsBean.duration = 60;
              spotLightParamsBean.surplusduration = 60;
            }
            if (listener != null) {
              listener.success(spotLightParamsBean);
            }
            ViseLog.i("get spot light params luminance: " + response.luminance.getValue()
                + ", duration: " + response.duration.getValue()
                + ", enable: " + response.enable.getValue()
                + ", surplusduration: " + response.surplusduration.getValue());
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("get spot light params fail: " + errorCode);
          }
        });
  }

  /**
   * duration, surplusduration and volume are copied as returned, while enable and type are
   * narrowed to bytes. Unlike the spot-light calls, this does not reset the low-power timer.
   */
  public void getSirenStatus(GetSirenStatusListener listener) {
    liveViewService.getSirenStatus(new EmptyPack()).execute(
        new BriririoCmdCallback<SirenInfoRespBean>() {
          @Override
          public void onResponse(SirenInfoRespBean response) {
            SirenInfoBean sirenInfoBean = new SirenInfoBean();
            sirenInfoBean.duration = response.duration.getValue();
            sirenInfoBean.enable = response.enable.getValue().byteValue();
            sirenInfoBean.surplusduration = response.surplusduration.getValue();
            sirenInfoBean.type = response.type.getValue().byteValue();
            sirenInfoBean.volume = response.volume.getValue();
            if (listener != null) {
              listener.success(sirenInfoBean);
            }
            ViseLog.i("get siren alarm status success enable: " + response.enable.getValue()
                + ", duration: " + response.duration.getValue()
                + ", surplusduration: " + response.surplusduration.getValue());
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("get siren alarm status fail: " + errorCode);
          }
        });
  }

  /**
   * Reads the spot-light switch state and luminance as bytes and resets the low-power timer on any
   * answer. Failures are passed to the listener without logging.
   */
  public void getSpotLightSwitchStatus(SpotLightSwitchStatusListener listener) {
    liveViewService.getSpotLightSwitchStatus(new EmptyPack())
        .execute(new BriririoCmdCallback<SpotLightSwitchStatusRespBean>() {
          @Override
          public void onResponse(SpotLightSwitchStatusRespBean response) {
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.resetLiveViewTimer();
            }
            ViseLog.i("get spot light switch status success");
            ViseLog.i("get spot light switch status status: " + response.status.getValue()
                + ", luminance: " + response.luminance.getValue());
            SpotLightSwitchStatusBean spotLightSwitchStatusBean = new SpotLightSwitchStatusBean();
            spotLightSwitchStatusBean.status = response.status.getValue().byteValue();
            spotLightSwitchStatusBean.luminance = response.luminance.getValue().byteValue();
            if (listener != null) {
              listener.success(spotLightSwitchStatusBean);
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
          }
        });

  }

  /**
   * On success the listener gets back the requested status and luminance, not values read from the
   * device. A failure is only logged, and the listener gets no callback.
   */
  public void setSpotLightSwitchStatus(byte status, byte luminance,
      SpotLightSwitchStatusListener listener) {
    ViseLog.i(
        "set spot light switch status status: " + status + ", luminance: " + luminance);
    liveViewService.setSpotLightSwitchStatus((short) status, (short) luminance, new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            if (mLowPowerIpcRequest != null) {
              mLowPowerIpcRequest.resetLiveViewTimer();
            }
            SpotLightSwitchStatusBean spotLightSwitchStatusBean = new SpotLightSwitchStatusBean();
            spotLightSwitchStatusBean.status = status;
            spotLightSwitchStatusBean.luminance = luminance;
            if (listener != null) {
              listener.success(spotLightSwitchStatusBean);
            }
            ViseLog.i("set spot light switch status success");
          }

          @Override
          public void onFailure(int errorCode) {
            ViseLog.i("set spot light switch status fail: " + errorCode);
          }
        });
  }

  /**
   * If a stream is running, it is stopped first and the query runs from the stop's success
   * callback. If either stop fails, no query runs. With no stream running, the query is sent at
   * once.
   */
  public void queryAcrossDayTimeLineEventList(
          long eventStartTimeInMills,
          long eventEndTimeInMills,
          TimeZone timeZone,
          TimeZone currentDeviceTimeZone,
          Long scrollPosition,
          QueryTimeLineEventListener listener) {
        if (currentVideoStreamType == PLAY_BACK_VIDEO_STREAM) {
          stopPlayBack3((eventStartTimeInMills2, eventEndTimeInMills2, timeZone2, currentDeviceTimeZone2, scrollPosition2) -> queryTimeLineEventCallback(
                  listener,
                  eventStartTimeInMills2,
                  eventEndTimeInMills2,
                  timeZone2,
                  currentDeviceTimeZone2,
                  scrollPosition2),
                  eventStartTimeInMills,
                  eventEndTimeInMills,
                  timeZone,
                  currentDeviceTimeZone,
                  scrollPosition);
        } else if (currentVideoStreamType == REAL_TIME_VIDEO_STREAM) {
          stopLiveView3((eventStartTimeInMills2, eventEndTimeInMills2, timeZone2, currentDeviceTimeZone2, scrollPosition2) -> queryTimeLineEventAfterStop(
                  listener,
                  eventStartTimeInMills2,
                  eventEndTimeInMills2,
                  timeZone2,
                  currentDeviceTimeZone2,
                  scrollPosition2),
                  eventStartTimeInMills,
                  eventEndTimeInMills,
                  timeZone,
                  currentDeviceTimeZone,
                  scrollPosition);
        }else{
          queryTimeLineEventList(
                  eventStartTimeInMills,
                  eventEndTimeInMills,
                  timeZone,
                  currentDeviceTimeZone,
                  scrollPosition,
                  listener);
        }
  }
  private Unit queryTimeLineEventCallback(
          QueryTimeLineEventListener listener,
          Long eventStartTimeInMills,
          Long eventEndTimeInMills,
          TimeZone timeZone,
          TimeZone currentDeviceTimeZone,
          Long scrollPosition) {
        queryTimeLineEventList(eventStartTimeInMills, eventEndTimeInMills, timeZone, currentDeviceTimeZone, scrollPosition, listener);
        return null;
      }

  /**
   * Starts the parser before sending the request, using times in seconds, the device time zone and
   * the scroll position. The response bytes are then added to the parser, or the parse is
   * cancelled when there is no SD card. Integer division truncates, so 1234567 ms becomes 1234 s.
   */
  public void queryTimeLineEventList(long eventStartTimeInMills, long eventEndTimeInMills,
      TimeZone timeZone, TimeZone currentDeviceTimeZone, long scrollPosition,
      QueryTimeLineEventListener listener) {
    ViseLog.i(" query time line event list scroll position: " + scrollPosition);
    // The parser's result lambda reports either a timeout or the parsed list with its position. It
    // does nothing when the listener is null.
    timeLineEventParser.startParse(
        eventStartTimeInMills / 1000,
        eventEndTimeInMills / 1000,
        currentDeviceTimeZone,
        (infoList, isTimeOut, position) -> {
          if (isTimeOut) {
            if (listener != null) {
              listener.timeOut();
            }

          } else {
            if (listener != null) {
              listener.data(infoList, position);
            }

          }
          return null;
        },
        scrollPosition,
        new BaseContinuation<Unit>() {
          @Override
          public void resumeWithException(@NonNull Throwable throwable) {
            ViseLog.i(throwable.getMessage());
          }

          @Override
          public void resume(Unit unit) {

          }

          @NonNull
          @Override
          public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
          }
        }
    );
    // timeZone is used only to format the log lines below. The parser and the request use
    // currentDeviceTimeZone and epoch seconds.
    if (timeZone == null) {
      timeZone = TimeZone.getDefault();
    }
    ViseLog.e(
        "eventStartTime = " + eventStartTimeInMills + ",eventEndTime = "
            + eventEndTimeInMills);
    Calendar startCalendar = Calendar.getInstance(timeZone);
    Calendar endCalendar = Calendar.getInstance(timeZone);
    startCalendar.setTimeInMillis(eventStartTimeInMills);
    endCalendar.setTimeInMillis(eventEndTimeInMills);

    ViseLog.i("search from "
         + startCalendar.get(Calendar.YEAR) + "/"
         + (startCalendar.get(Calendar.MONTH) + 1) + "/"
         + startCalendar.get(Calendar.DAY_OF_MONTH) + " "
         + startCalendar.get(Calendar.HOUR_OF_DAY) + ":"
         + startCalendar.get(Calendar.MINUTE) + ":"
         + startCalendar.get(Calendar.SECOND));

    ViseLog.i("       to   "
         + endCalendar.get(Calendar.YEAR) + "/"
         + (endCalendar.get(Calendar.MONTH) + 1) + "/"
         + endCalendar.get(Calendar.DAY_OF_MONTH) + " "
         + endCalendar.get(Calendar.HOUR_OF_DAY) + ":"
         + endCalendar.get(Calendar.MINUTE) + ":"
         + endCalendar.get(Calendar.SECOND));
     liveViewService.queryTimeLineEventList(
             eventStartTimeInMills / 1000,
             eventEndTimeInMills / 1000,
             new EmptyPack()
     ).execute(new BriririoCmdCallback<RawCmdDataByteArray>() {
       @Override
       public void onResponse(RawCmdDataByteArray response) {
         // Requires the response to hold at least four bytes. The byte is compared with the int 0
         // after widening.
         if (response.bytes[3] == NO_SD_FLAG) {  //没有Sd卡
           if (listener != null) {
             ViseLog.i("The device does not have an SD card ");
             listener.existSd(false);
           }
           // Cancelling stops the parse started above, so its result lambda is not expected to
           // report data for this query.
           timeLineEventParser.cancel(new BaseContinuation<Unit>() {
             @Override
             public void resumeWithException(@NonNull Throwable t) {
               ViseLog.i(t.getMessage());
             }

             @Override
             public void resume(Unit unit) {

             }

             @NonNull
             @Override
             public CoroutineContext getContext() {
               return EmptyCoroutineContext.INSTANCE;
             }
           });
         } else {
           if (listener != null) {
             listener.existSd(true);
           }
           // Raw bytes go to the parser unchanged. Results reach the listener later through the
           // lambda given to startParse.
           timeLineEventParser.add(response.bytes);
         }
       }

       @Override
       public void onFailure(int errorCode) {
         if (listener != null) {
           listener.fail(errorCode);
         }
         ViseLog.i("query time line event list fail: " + errorCode);
       }
     });
  }

  /**
   * The success bean echoes the requested light and sets exist to 0x01. Nothing is read back from
   * the device.
   */
  public void setFloodLightParams(byte light, FloodLightParamsListener listener) {
    liveViewService.setFloodLightParams((short) light, new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            FloodLightParamsBean floodLightParamsBean = new FloodLightParamsBean();
            floodLightParamsBean.exist = 0x01;
            floodLightParamsBean.light = light;
            if (listener != null) {
              listener.success(floodLightParamsBean);
            }
            ViseLog.i("set doorbell flood light params success");
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("set doorbell flood light params fail");
          }
        });
  }

  /**
   * Reads the flood-light state and narrows exist and light to bytes before passing them to the
   * listener.
   */
  public void getFloodLightParams(FloodLightParamsListener listener) {

    liveViewService.getFloodLightParams(new EmptyPack())
        .execute(
            new BriririoCmdCallback<FloodLightParamsRespBean>() {
              @Override
              public void onResponse(FloodLightParamsRespBean response) {
                FloodLightParamsBean floodLightParamsBean = new FloodLightParamsBean();
                floodLightParamsBean.exist = response.exist.getValue().byteValue();
                floodLightParamsBean.light = response.light.getValue().byteValue();
                if (listener != null) {
                  listener.success(floodLightParamsBean);
                }
                ViseLog.i("get doorbell flood light params success");
              }

              @Override
              public void onFailure(int errorCode) {
                if (listener != null) {
                  listener.fail(errorCode);
                }
                ViseLog.i("get doorbell flood light params fail");
              }
            });
  }

  /**
   * Sends 1 as the request argument. power is filled only for battery models and autoTracking only
   * for auto-track models; otherwise each is -1.
   */
  public void getDeviceHealthAssessment(
      GetDeviceHealthAssessmentListener listener) {
    ViseLog.i("get device health assessment");
    liveViewService.getDeviceHealthAssessment((short) 1, new EmptyPack())
        .execute(new BriririoCmdCallback<DeviceHealthAssessmentRespBean>() {
          @Override
          public void onResponse(DeviceHealthAssessmentRespBean response) {
            ViseLog.i("get device health assessment success");
            DeviceHealthAssessmentBean bean = new DeviceHealthAssessmentBean();
            bean.signal = response.signal.getValue().shortValue();
            if (ModelCodeUtil.Function.supportBatteryPower(modelCode)) {
              bean.power = response.power.getValue().byteValue();
            } else {
              bean.power = -1;
            }
            if (ModelCodeUtil.Function.supportAutoTrack(modelCode)) {
              bean.autoTracking = response.autoTracking.getValue().byteValue();
            } else {
              bean.autoTracking = -1;
            }
            bean.faceRecognition = response.faceRecognition.getValue().byteValue();
            bean.humanoidRecognition = response.humanoidRecognition.getValue().byteValue();
            if (listener != null) {
              listener.success(bean);
            }
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("get device health assessment fail:" + errorCode);
          }
        });
  }


  /**
   * Checks the currentRecordStatus field rather than the bean passed in, and muxes the frame only
   * while that status is 3.
   */
  private void updateRecordTime(MediaRecordBean mediaRecordBean, int timeStamp, byte[] receiveBufferData, int size,
      int frameType) {
    if (currentRecordStatus.recordStatus.longValue() == 3L) {
      IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
          .muxVideo(receiveBufferData, size, timeStamp, frameType);
    }
  }

  /**
   * Starts the muxer with the last parsed record size, the controller's video codec id, per-model
   * audio and frame-rate settings, and vps_sps_pps_sei. An empty cachePath sets status 2 and
   * reports a setup failure without calling initMux.
   */
  private void initMuxParam(MediaRecordBean mediaRecordBean, byte[] receiveBufferData, int frameType, int size,
      int timeStamp) {
    if (mediaRecordBean.recordStatus.longValue() == 1L) {
      if (!TextUtils.isEmpty(mediaRecordBean.cachePath)) {
        ViseLog.i("width: " + recordWidth + " height: " + recordHeight);
        Long ffmpegRecorder = IpCameraControllerManager.getInstance()
            .getIpCameraControllerWrapperByDeviceId(uuid)
            .initMux(
                recordWidth,
                recordHeight,
                mediaRecordBean.cachePath,
                IpCameraControllerManager.getInstance()
                    .getIpCameraControllerWrapperByDeviceId(uuid)
                    .getVideoCodecId(),
                ModelCodeUtil.Function.INSTANCE.recordSupportAudioEncoderType(modelCode),
                ModelCodeUtil.Function.INSTANCE.getDeviceFrameRate(modelCode),
                ModelCodeUtil.Function.INSTANCE.supportAudioSampleRate(modelCode),
                ModelCodeUtil.Function.INSTANCE.supportAudioBitRate(modelCode),
                vps_sps_pps_sei);

        // A null handle from initMux sets status 2 and reports failure. A handle sets status 3, is
        // stored, and the frame that triggered setup is muxed at once.
        if (ffmpegRecorder != null) {
          mediaRecordBean.recordStatus = 3L;
          mediaRecordBean.mediaMuxer = ffmpegRecorder;
          if (recordStatusListener != null) {
            recordStatusListener.initMuxParamSuccess();
          }
          updateRecordTimeController(mediaRecordBean, timeStamp, receiveBufferData, size, frameType);
          ViseLog.i("start record success");
        } else {
          mediaRecordBean.recordStatus = 2L;
          ViseLog.i("start record fail");
          if (recordStatusListener != null) {
            recordStatusListener.initMuxParamFail();
          }
        }
      } else {
        mediaRecordBean.recordStatus = 2L;
        if (recordStatusListener != null) {
          recordStatusListener.initMuxParamFail();
        }
        ViseLog.i("start record fail record cache path is empty");
      }

    }
  }

  /**
   * frameTimeInMills 0 marks the first frame. It stores that frame's timestamp, installs the tick
   * listener and enables muxing before the frame is muxed. If that timestamp is itself 0, this
   * setup runs again on the next frame.
   */
  private void updateRecordTimeController(MediaRecordBean mediaRecordBean, int timeStamp, byte[] receiveBufferData, int size,
      int frameType) {
    if (mediaRecordBean.frameTimeInMills == 0) {
      mediaRecordBean.frameTimeInMills = timeStamp;
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .setRecordTimeTickListener(new RecordTimeTickListener() {
            @Override
            public void timeTick(int timeInSeconds) {
              // recordTime is updated only when a record listener exists. stopRecord reads it to
              // decide whether the file is kept.
              if (recordStatusListener != null) {
                mediaRecordBean.recordTime = (long) timeInSeconds;
                recordStatusListener.onRecord(timeInSeconds);
              }
            }
          });
      IpCameraControllerManager.getInstance()
          .getIpCameraControllerWrapperByDeviceId(uuid)
          .enableMux(true);
    }
    updateRecordTime(mediaRecordBean, timeStamp, receiveBufferData, size, frameType);
  }

  /**
   * Offsets that are not whole hours are replaced with the phone's current offset. For example,
   * 19800 s gives 19800 % 3600 = 1800, so the phone's offset is used, while 28800 gives 0 and is
   * used as it is. For a liveFlag other than 0 or 1, the bean is reported with its defaults.
   */
  private void updateTimeZoneController(int timezone, byte liveFlag, CommonLiveOrPlaybackListener listener) {
    TimeZoneNotifyBean timeZoneNotifyBean = new TimeZoneNotifyBean();
    if (liveFlag == 0) {
      //直播流
      timeZoneNotifyBean.isLiveStream = true;
      TimeZone currentTimeZone = CalendarUtil.getTimeZone(
          timezone % 3600 != 0 ? TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
              : timezone);
      timeZoneNotifyBean.currentDeviceTimeZone = currentTimeZone;
      timeZoneNotifyBean.timeZone = currentTimeZone;
    } else if (liveFlag == 1) {
      timeZoneNotifyBean.isLiveStream = false;
      TimeZone requestTimeZone = CalendarUtil.getTimeZone(
          timezone % 3600 != 0 ? TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
              : timezone);
      timeZoneNotifyBean.timeZone = requestTimeZone;
      // Playback keeps the device zone from the previous bean if there is one. Otherwise it falls
      // back to the phone's current offset in seconds.
      timeZoneNotifyBean.currentDeviceTimeZone =
          timeZoneBean != null ? timeZoneBean.currentDeviceTimeZone :
              CalendarUtil.getTimeZone(
                  TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }
    if (listener != null) {
      listener.timeZoneChange(timeZoneNotifyBean);
    }
    // Stored after the listener is notified. receiveFrameData compares later frames against this
    // bean.
    timeZoneBean = timeZoneNotifyBean;
  }

  /**
   * cancel(true) also interrupts a run in progress. The null check and reset make repeated calls
   * harmless.
   */
  public void stopBitRateCalcTask() {
    if (mBitRateCalcTask != null) {
      mBitRateCalcTask.cancel(true);
      mBitRateCalcTask = null;
    }
  }

  /**
   * Same as closeVoiceIntercom2 with sessionId and controlCmd in a different order. Note the
   * argument order when passing them on.
   */
  public void closeVoiceIntercom(
      int sessionId, byte controlCmd,
      int channelid,
      boolean isTalkStop,
      CloseVoiceIntercomListener listener) {
    closeVoiceIntercom2(controlCmd, channelid, sessionId, isTalkStop, listener);
  }

  /**
   * Closes the intercom for this model's audio type. The result goes through
   * onCloseVoiceIntercomResult, which updates the stored control command.
   */
  public void closeVoiceIntercom2(
      byte controlCmd,
      int channelId,
      int sessionId,
      boolean isTalkStop,
      CloseVoiceIntercomListener listener) {
    int audioDecoderType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .closeVoiceIntercom(
        controlCmd,
        audioDecoderType,
        channelId,
        sessionId,
        isTalkStop,
        (bean) -> onCloseVoiceIntercomResult(listener, bean));
  }
  /**
   * The stored command is cleared only if the close succeeded and matches the one that was opened.
   * A failed close leaves it set, so destroyLiveViewSession tries again. Every result resets the
   * low-power timer.
   */
  private Unit onCloseVoiceIntercomResult(CloseVoiceIntercomListener listener, AudioCloseResponseBean bean) {
    if (bean.getErrorCode() >= 0 &&
            bean.getControlCmd().equals(currentOpenVoiceIntercomControlCmd)) {
      currentOpenVoiceIntercomControlCmd = null;
    }
    if (mLowPowerIpcRequest != null) {
      mLowPowerIpcRequest.resetLiveViewTimer();
    }
    if (listener!= null) {
      listener.onClose(bean);
    }
    return Unit.INSTANCE;
  }

  /**
   * Builds the same audio spec as openAudioPlay from the model's audio type and opens the intercom
   * against the gateway id or uuid with the given control command and session.
   */
  public void openVoiceIntercom(
      int channelId,
      int sessionId,
      byte controlCmd,
      OpenVoiceIntercomListener listener) {
    boolean isCheckStreaming = ModelCodeUtil.Function.INSTANCE.isSupportCheckStreaming(modelCode,
        deviceVersion);
    int audioDecoderType = ModelCodeUtil.Function.INSTANCE.supportAudioEncoderType(modelCode);

    AudioCodecSpec audioCodecSpec = new AudioCodecSpec();
    audioCodecSpec.setStereo(false);
    audioCodecSpec.set16BitSampleFormat(true);
    audioCodecSpec.setAudioChannelFormat(1);
    if (audioDecoderType == 2) {
      if (modelCode.equals("010901") || modelCode.equals("011101") || modelCode.equals(
              "011102")) {
        audioCodecSpec.setAudioSampleRate(16000);
        audioCodecSpec.setAudioBitRate(64000);
      } else {
        audioCodecSpec.setAudioSampleRate(48000);
        audioCodecSpec.setAudioBitRate(128000);
      }
    } else if (audioDecoderType == 1) {
      audioCodecSpec.setAudioSampleRate(8000);
    }
    IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(uuid)
        .openVoiceIntercom(
        isCheckStreaming,
            !TextUtils.isEmpty(gatewayDeviceId) ? gatewayDeviceId : uuid,
            ownerTinyuid,
            audioDecoderType,
            controlCmd,
            channelId,
            sessionId,
            audioCodecSpec,
            null,
            (bean) -> onOpenVoiceIntercomResult(listener, bean));
  }

  /**
   * Stores the control command when errorCode is not negative, so destroyLiveViewSession can close
   * it later. The low-power timer is reset whatever the result.
   */
  private Unit onOpenVoiceIntercomResult(OpenVoiceIntercomListener listener, AudioOpenResponseBean bean) {
    if (bean.getErrorCode() >= 0) {
      currentOpenVoiceIntercomControlCmd = bean.getControlCmd();
    }
    if (mLowPowerIpcRequest != null) {
      mLowPowerIpcRequest.resetLiveViewTimer();
    }
    if (listener != null) {
      listener.onOpen(bean);
    }
    return Unit.INSTANCE;
  }

  public void registerDeviceOnLineStatusObserve(Observer observer) {
    mBaseP2pWrapper.registerDeviceOnLineStatusObserve(observer);
  }

  public void unRegisterDeviceOnLineStatusObserve(Observer observer) {
    mBaseP2pWrapper.unRegisterDeviceOnLineStatusObserve(observer);
  }

  /**
   * On success the listener gets back the requested type. currentResolution is not touched here;
   * receiveFrameData notices the change when frames arrive with a new resolution byte.
   */
  public void switchResolution(byte type, SwitchResolutionListener listener) {
    liveViewService
        .switchResolution((short) type, new EmptyPack())
        .execute(new BriririoCmdCallback<FWCommonResponse>() {
          @Override
          public void onResponse(FWCommonResponse response) {
            if (listener!= null) {
              listener.success(type);
            }
            ViseLog.i("switch resolution success: " + type);
          }

          @Override
          public void onFailure(int errorCode) {
            if (listener != null) {
              listener.fail(errorCode);
            }
            ViseLog.i("switch resolution fail: " + errorCode);
          }
        });
  }
}
