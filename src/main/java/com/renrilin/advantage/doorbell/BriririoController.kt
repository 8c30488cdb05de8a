/*
 * Wraps one camera, described by a CameraData, and turns the SDK's callback-based calls into
 * RxJava Single and Maybe results. connectToCamera must run first: its live-view connect callback
 * stores the connected LiveViewBusiness and creates the DeviceSettingCommander. Until then, and
 * after an offline report clears both, live-view methods error or report false and settings
 * methods complete empty or with false. Playback recording uses a separate RDT connection that is
 * stored on its own success and never cleared here. Connection state and playback status reach
 * callers through three PublishSubjects, while each query or setting call resolves its own Single
 * or Maybe from a single SDK callback.
 */
package com.renrilin.advantage.doorbell

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.TextureView
import android.widget.FrameLayout
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.doorbell.models.CameraData
import com.renrilin.advantage.doorbell.models.CameraEvent
import com.briririo.business.liveview.LiveViewBusiness
import com.briririo.business.rdt.RdtBusiness
import com.briririo.business.liveview.bean.PtzStatusBean
import com.briririo.business.liveview.bean.TimeZoneNotifyBean
import com.briririo.business.liveview.listener.CommonLiveOrPlaybackStartListener
import com.briririo.business.liveview.listener.PtzStatusListener
import com.briririo.fw.basictype.FWUnsignedChar
import com.briririo.p2p.communication.BriririoCmdCallback
import com.briririo.p2p.communication.bean.FWCommonResponse
import com.briririo.p2p.setting.DeviceSettingCommander
import com.briririo.p2p.setting.bean.APP_DETECTION_AREA_RESP
import com.briririo.p2p.setting.bean.APP_DOORBELL_VOICE_MESSAGE_GET
import com.briririo.p2p.setting.bean.APP_EVENT_DETECTION_RESP
import com.briririo.p2p.setting.bean.APP_EVENT_FILTER_REQ
import com.briririo.p2p.setting.bean.APP_GET_DEVICE_VOLUME
import com.briririo.p2p.setting.bean.APP_IMAGE_ROTATE_RESP
import com.briririo.p2p.setting.bean.APP_NOTIFICATION_REQ
import com.briririo.p2p.setting.bean.APP_NOTIFICATION_RESP_NEW
import com.briririo.p2p.setting.bean.APP_STREAMQUALITY_REQ
import com.briririo.p2p.setting.bean.APP_VIDEO_STANDARD_RESP
import com.briririo.p2p.tutk.IpCameraControllerManager
import com.briririo.p2p.tutk.IpCameraControllerWrapper
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean
import com.briririo.p2p.tutk.observe.Observer
import listener.DownloadListener
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * cameraData is the only constructor property, so the generated equals, hashCode and toString
 * depend on it alone; two controllers for the same CameraData compare equal even when their
 * connection state differs.
 */
@Suppress("deprecation", "ArrayInDataClass")
data class BriririoController(
    private val cameraData: CameraData,
) {
    /**
     * Emits true when the status observer reports a value of at least 0 or the live-view connect
     * succeeds, and false on a negative status. Being a PublishSubject, it gives late subscribers
     * only later events.
     */
    val onlineSubject = PublishSubject.create<Boolean>()
    /**
     * Only ever emits true, on a successful RDT connect; an RDT connect failure is logged and
     * nothing is emitted.
     */
    val rdtConnectedSubject = PublishSubject.create<Boolean>()
    /**
     * Carries the first value of each playback status callback from startPlaybackView; the second
     * value is only logged.
     */
    val playbackStatusSubject = PublishSubject.create<Short>()
    /**
     * Created only in the successful live-view connect callback and set to null by an offline
     * report. Every settings method checks it, so a null value makes that method finish empty,
     * false or silently.
     */
    private var deviceSettingCommander: DeviceSettingCommander? = null
    /**
     * Holds the controller returned by a successful connect, not the instance that launched it,
     * and is nulled by an offline report. Live view, playback, rotation and audio all depend on
     * it.
     */
    var liveViewBusiness: LiveViewBusiness? = null
    /**
     * Set only by a successful RDT connect and used only by recordPlayback; an offline report does
     * not clear it.
     */
    private var rdtBusiness: RdtBusiness? = null
    /**
     * Stored by a successful startAudioListen so that stopAudio can find the audio send channel.
     * Nothing in this class resets it to null.
     */
    private var audioOpenResponse: AudioOpenResponseBean? = null

    /**
     * Starts three independent asynchronous steps: a status observer, a live-view connect and an
     * RDT connect. Each uses a freshly built business object, and their callbacks may arrive in
     * any order.
     */
    fun connectToCamera() {
        logInfo("connectToCamera called")
        // The observer sits on a throwaway LiveViewBusiness that is never stored, so it keeps
        // reporting status separately from the connected instance.
        createLiveViewBusiness().registerDeviceOnLineStatusObserve(Observer<Int> { status ->
            if (status >= 0) {
                logInfo("Device onLine")
                onlineSubject.onNext(true)
            } else {
                logInfo("Device offline: $status")
                // Dropping both references makes later calls short-circuit until a new successful
                // connect. Nothing emits true again until a later online status or connect
                // arrives.
                liveViewBusiness = null
                deviceSettingCommander = null
                onlineSubject.onNext(false)
            }
        })
        // A negative errorCode counts as failure, and a failure only logs, so onlineSubject gets
        // no false from this path.
        createLiveViewBusiness().launchConnect { ipCameraController, connectResponseBean ->
            if (connectResponseBean.errorCode < 0) {
                logDebug("connectToCamera - launchConnect error - ${connectResponseBean.connectCode} ${connectResponseBean.connectMsg}")
            } else {
                logInfo("connectToCamera - launchConnect success - ${connectResponseBean.connectCode} ${connectResponseBean.connectMsg}")
                liveViewBusiness = ipCameraController
                // A new commander is built on every successful connect, so any earlier commander
                // is replaced.
                deviceSettingCommander = createDeviceSettingCommander()
                // This can follow an earlier true from the status observer, so subscribers may see
                // true twice in a row.
                onlineSubject.onNext(true)
            }
        }
        // Runs alongside the live-view connect and does not depend on it.
        createRdtBusiness().launchConnect { ipCameraController, connectResponseBean ->
            if (connectResponseBean.errorCode < 0) {
                logDebug("connectToRdtBusiness - launchConnect error - ${connectResponseBean.connectCode} ${connectResponseBean.connectMsg}")
            } else {
                logInfo("connectToRdtBussiness - launchConnect success - ${connectResponseBean.connectCode} ${connectResponseBean.connectMsg}")
                rdtBusiness = ipCameraController
                rdtConnectedSubject.onNext(true)
            }
        }
    }

    val deviceId: String
        get() = cameraData.deviceId

    val name: String
        get() = cameraData.name

    /**
     * Together with isSpecialModelB, this picks the alerts path in
     * queryNotificationOrDetectionSensitivity; it also gates disableAnswerMachine.
     */
    val isDoorbellModel: Boolean
        get() = cameraData.modelCode == "010501"

    val isSpecialModelB: Boolean
        get() = cameraData.modelCode == "010329"

    val isSpecialModelC: Boolean
        get() = cameraData.modelCode == "010891"

    /**
     * Has effect only after a successful connect; before that, or after an offline report, the
     * views are not attached and the call just logs.
     */
    fun initVideoParams(textureView: TextureView, renderSurface: FrameLayout) {
        if (liveViewBusiness == null) {
            logDebug("initVideoParams called with null liveview")
            return
        }
        liveViewBusiness!!.initVideoParams(textureView, renderSurface)
    }

    /**
     * The stored business is connected again so that the callback supplies a channelId. The Single
     * then succeeds when the first frame's writeFrameData callback fires, or fails through fail()
     * or an exception while writing. Only the first terminal signal reaches the subscriber, so the
     * success callbacks of later frames change nothing.
     */
    fun startLiveView(): Single<Boolean> = Single.create {
        logInfo("startLiveView")
        (liveViewBusiness ?: return@create it.onError(Throwable("Live view is not connected"))).launchConnect { business, connectResponseBean ->
            val channelId = connectResponseBean.channelId
            business.startLiveView(channelId, object : CommonLiveOrPlaybackStartListener {
                override fun audioStatus(p0: Short) {
                    logInfo("audioStatus : $p0")
                }

                override fun videoResolutionChange(p0: Byte, p1: Int) {

                }

                // The SDK error code appears only in the Throwable's message text.
                override fun fail(i: Int) {
                    it.onError(Throwable("Failed to start errorCode : $i"))
                }

                override fun bitRateStatus(p0: Long) {

                }

                override fun cameraLensStatus(p0: Short) {
                }

                @Throws(Exception::class)
                override fun onFrameInfo(
                    channelId: Int,
                    videoBuffer: ByteArray,
                    len: Int,
                    ts: Byte,
                    type: Byte,
                    videoWidth: Int,
                    videoHeight: Int,
                    ms: Byte,
                    frameIndex: Short,
                ) {
                    try {
                        // The wrapper is looked up again for every frame. If the manager has no
                        // wrapper for this device, the frame is dropped and the Single stays
                        // pending until fail() fires or a later frame finds one.
                        createIpCameraWrapper()
                            ?.writeFrameData(
                                videoBuffer,
                                len,
                                ms.toInt(),
                                videoWidth,
                                ts.toInt(),
                                frameIndex
                            ) { it.onSuccess(true) }
                    } catch (e: Exception) {
                        logDebug(e)
                        it.onError(e)
                    }
                }

                override fun onLoad() {
                    logInfo("onLoad")
                }

                override fun onPlayBackStatus(p0: Short, p1: Short) {
                }

                override fun timeZoneChange(timeZoneNotifyBean: TimeZoneNotifyBean) {
                }

                override fun videoStatusChange(isLive: Boolean, timeStamp: Int) {
                    logInfo("videoStatusChange")
                }

            })
        }
    }

    /**
     * Follows the same connect-then-start pattern as startLiveView. With a null event, null is
     * passed for the start time, alarm type and duration. The Single succeeds on the first written
     * frame, and later status changes arrive through playbackStatusSubject.
     */
    fun startPlaybackView(event: CameraEvent?): Single<Boolean> = Single.create {
        Timber.i("startPlaybackView")
        (liveViewBusiness ?: return@create it.onError(Throwable("Live view is not connected"))).launchConnect { business, connectResponseBean ->
            val channelId = connectResponseBean.channelId
            // The epoch seconds are widened to Long and the alarm type is narrowed to a Byte
            // before the start request; the trailing 0 is passed as it stands.
            business.startPlayBack(channelId, event?.timeEpocSeconds?.toLong(), event?.alarmType?.toByte(), event?.durtTime, 0, object : CommonLiveOrPlaybackStartListener {
                override fun audioStatus(p0: Short) {
                    Timber.i("audioStatus : $p0")
                }

                override fun videoResolutionChange(p0: Byte, p1: Int) {

                }

                override fun fail(i: Int) {
                    Timber.i("startPlayBack fail : $i")
                    it.onError(Throwable("Failed to start playback errorCode : $i"))
                }

                override fun bitRateStatus(p0: Long) {

                }


                override fun cameraLensStatus(p0: Short) {
                }

                @Throws(Exception::class)
                override fun onFrameInfo(
                    channelId: Int,
                    videoBuffer: ByteArray,
                    len: Int,
                    ts: Byte,
                    type: Byte,
                    videoWidth: Int,
                    videoHeight: Int,
                    ms: Byte,
                    frameIndex: Short,
                ) {
                    try {
                        // ms and ts are signed Bytes widened with toInt(), so a byte holding 0x80
                        // arrives as -128, not 128.
                        createIpCameraWrapper()
                            ?.writeFrameData(
                                videoBuffer,
                                len,
                                ms.toInt(),
                                videoWidth,
                                ts.toInt(),
                                frameIndex
                            ) { it.onSuccess(true) }
                    } catch (e: Exception) {
                        Timber.e(e)
                        it.onError(e)
                    }
                }

                override fun onLoad() {
                    Timber.i("onLoad")
                }

                override fun onPlayBackStatus(p0: Short, p1: Short) {
                    Timber.i("onPlayBackStatus : $p0, $p1")
                    // Subscribers of playbackStatusSubject get these values only while this
                    // listener stays registered; the Single itself has already finished after the
                    // first frame.
                    playbackStatusSubject.onNext(p0)
                }

                override fun timeZoneChange(timeZoneNotifyBean: TimeZoneNotifyBean) {

                }

                override fun videoStatusChange(isLive: Boolean, timeStamp: Int) {
                    Timber.i("videoStatusChange")
                }
            })
        }
    }

    /**
     * The stop callback is empty, so a pause gives no completion or error signal to the caller.
     */
    fun pausePlayback() {
        logInfo("pausePlayback called")
        liveViewBusiness?.stopPlayBack { }
    }

    /**
     * Destroys the live view but keeps liveViewBusiness set, so later calls still pass their null
     * checks and reconnect through it.
     */
    fun stopPlayback() {
        logInfo("stopPlayback called")
        liveViewBusiness?.destroyLiveView()
    }

    /**
     * Destroys the view first, then disconnects the device's wrapper if the manager has one. The
     * stored businesses, the commander and audioOpenResponse all stay set.
     */
    fun close() {
        logInfo("close called")
        stopPlayback()
        createIpCameraWrapper()?.disconnect()
    }

    /**
     * Looks the wrapper up rather than building one, and returns null when the manager has no
     * entry for this deviceId.
     */
    private fun createIpCameraWrapper(): IpCameraControllerWrapper? {
        return IpCameraControllerManager.getInstance().getIpCameraControllerWrapperByDeviceId(cameraData.deviceId)
    }

    /**
     * Builds a new instance on every call; only connect results are kept, through the fields.
     */
    private fun createLiveViewBusiness(): LiveViewBusiness {
        return LiveViewBusiness(
            cameraData.deviceId,
            cameraData.devicePassword,
            "",
            "",
            "",
            "",
            cameraData.modelCode,
            cameraData.deviceVersion,
            cameraData.ownerTinyuid
        )
    }

    /**
     * Called only after a successful live-view connect; it uses the same credentials and modelCode
     * as the live-view business, without its version and owner fields.
     */
    private fun createDeviceSettingCommander(): DeviceSettingCommander {
        return DeviceSettingCommander(
            cameraData.deviceId,
            cameraData.devicePassword,
            "",
            "",
            "",
            "",
            cameraData.modelCode
        )
    }

    /**
     * Builds a new instance on every call, with the same argument list as the commander.
     */
    private fun createRdtBusiness(): RdtBusiness =
        RdtBusiness(
            cameraData.deviceId,
            cameraData.devicePassword,
            "",
            "",
            "",
            "",
            cameraData.modelCode
        )

    /**
     * Resolves true on any response and false on failure or a missing commander. The quality code
     * is turned into a label for logging only, for example 4 gives "2K" and 7 gives "unknown". If
     * the command builder returns null, nothing is executed and the Maybe emits nothing.
     */
    fun queryVideoResolution(): Maybe<Boolean> = Maybe.create {
        logInfo("queryVideoResolution called")
        val setVideoResolutionCallback = object : BriririoCmdCallback<APP_STREAMQUALITY_REQ> {
            override fun onResponse(p0: APP_STREAMQUALITY_REQ) {
                val qual = p0.quality.value
                val qualS = when {
                    qual.toInt() == 0 -> "1920*1080"
                    qual.toInt() == 1 -> "720*480"
                    qual.toInt() == 2 -> "352*288"
                    qual.toInt() == 3 -> "auto"
                    qual.toInt() == 4 -> "2K"
                    else -> "unknown"
                }
                logInfo("queryVideoResolution $qualS")
                it.onSuccess(true)
            }

            override fun onFailure(p0: Int) {
                logInfo("queryVideoResolution error$p0")
                it.onSuccess(false)
            }
        }
        (deviceSettingCommander ?: return@create it.onSuccess(false)).let { commander ->
            commander.queryVideoClarity()?.execute(setVideoResolutionCallback)
        }
    }

    /**
     * A response counts as success without its content being checked, so a device-side rejection
     * inside the response still yields true; only onFailure or a missing commander yields false.
     */
    fun setVideoResolution(videoResolution: Short): Maybe<Boolean> = Maybe.create {
        logInfo("setVideoResolution called")
        val setVideoResolutionCallback = object : BriririoCmdCallback<FWCommonResponse> {
            override fun onResponse(p0: FWCommonResponse?) {
                logInfo("setVideoResolution response $p0")
                it.onSuccess(true)
            }

            override fun onFailure(p0: Int) {
                logInfo("setVideoResolution error$p0")
                it.onSuccess(false)
            }

        }
        (deviceSettingCommander ?: return@create it.onSuccess(false)).let { commander ->
            commander.setVideoClarity(videoResolution)?.execute(setVideoResolutionCallback)
        }
    }

    /**
     * Completes empty, rather than failing, on onFailure or a missing commander, so callers' map
     * and flatMap steps are skipped. The 0x00 byte argument is passed as it stands.
     */
    private fun queryDetectionSensitivity(): Maybe<APP_EVENT_DETECTION_RESP> = Maybe.create {
        val qryDetectionCallback = object : BriririoCmdCallback<APP_EVENT_DETECTION_RESP> {
            override fun onResponse(p0: APP_EVENT_DETECTION_RESP) {
                logInfo("qryDetectionSensitivity response $p0")
                it.onSuccess(p0)
            }

            override fun onFailure(p0: Int) {
                logDebug("qryDetectionSensitivity error$p0")
                it.onComplete()
            }
        }
        // The commander is checked here and read again below, so this method relies on it staying
        // set between the two reads.
        if (deviceSettingCommander == null) {
            it.onComplete()
            logInfo("qryDetectionSensitivity called - but commander is null")
        } else {
            logInfo("qryDetectionSensitivity called")
            deviceSettingCommander?.qryDetectionSensitivity(0x00.toByte())?.execute(qryDetectionCallback)
        }
    }

    /**
     * The branch is chosen when this method is called, not when it is subscribed. Both paths widen
     * an unsigned-char sensitivity to Int, and both complete empty when the device query fails or
     * no commander exists.
     */
    fun queryNotificationOrDetectionSensitivity(): Maybe<Int> = if (isDoorbellModel || isSpecialModelB) {
        queryAlerts().map { it.sensitivity.value.toInt() }
    } else {
        queryDetectionSensitivity().map { it.sensitivity.value.toInt() }
    }

    /**
     * Returns the whole notification request, so setAlertsSensitivity can change just one field
     * and send it back.
     */
    private fun queryAlerts(): Maybe<APP_NOTIFICATION_REQ> = Maybe.create {
        val qryAlertsCallback = object : BriririoCmdCallback<APP_NOTIFICATION_REQ> {
            override fun onResponse(p0: APP_NOTIFICATION_REQ) {
                logInfo("qryAlerts response $p0")
                it.onSuccess(p0)
            }

            override fun onFailure(p0: Int) {
                logInfo("qryAlerts error$p0")
                it.onComplete()
            }
        }
        if (deviceSettingCommander == null) {
            it.onComplete()
            logInfo("qryAlerts called - but commander is null")
        } else {
            logInfo("qryAlerts called")
            deviceSettingCommander?.qryAlerts()?.execute(qryAlertsCallback)
        }
    }

    /**
     * Reads and writes: it queries the current detection settings, then sends back their type,
     * range flag, range value and min and max unchanged, with only the sensitivity replaced. The
     * commander is captured now, while the query reads the field again at subscription. An empty
     * query result makes the whole Maybe empty, and a write failure gives false.
     */
    fun setDetectionSensitivity(sensitivity: Short): Maybe<Boolean> {
        val commander = deviceSettingCommander
        if (commander == null) {
            logInfo("setDetectionSensitivity called - but commander is null")
            return Maybe.empty()
        } else {
            logInfo("setDetectionSensitivity called")
            return queryDetectionSensitivity().flatMap { resp ->
                Maybe.create<Boolean> {
                    val setDetectionCallback = object : BriririoCmdCallback<FWCommonResponse> {
                        override fun onResponse(p0: FWCommonResponse?) {
                            logInfo("setDetectionSensitivity response $p0")
                            it.onSuccess(true)
                        }

                        override fun onFailure(p0: Int) {
                            logInfo("setDetectionSensitivity error$p0")
                            it.onSuccess(false)
                        }
                    }
                    commander.setDetectionSensitivity(
                        resp.type.value,
                        sensitivity,
                        resp.enableRang.value,
                        resp.rangeValue.value,
                        resp.valueMin.value,
                        resp.valueMax.value
                    )?.execute(setDetectionCallback)
                }
            }
        }
    }

    /**
     * videoQuality is written into the fetched request's sensitivity field, and the whole request,
     * with all other fields as queried, is sent back through setAlerts. An empty query or a
     * missing commander gives an empty Maybe; a write response of any kind gives true.
     */
    fun setAlertsSensitivity(videoQuality: Short): Maybe<Boolean> {
        val commander = deviceSettingCommander
        if (commander == null) {
            logInfo("setAlertsSensitivity called - but commander is null")
            return Maybe.empty()
        } else {
            logInfo("setAlerts called")
            return queryAlerts().flatMap { request ->
                request.sensitivity = FWUnsignedChar(videoQuality)
                Maybe.create<Boolean> { subscriber ->
                    commander.setAlerts(request).execute(object : BriririoCmdCallback<FWCommonResponse> {
                        override fun onResponse(p0: FWCommonResponse?) {
                            logInfo("setAlertsSensitivity response $p0")
                            subscriber.onSuccess(true)
                        }

                        override fun onFailure(p0: Int) {
                            logInfo("setAlertsSensitivity error$p0")
                            subscriber.onSuccess(false)
                        }
                    })
                }
            }
        }
    }

    /**
     * Resolves true on any response, with the area data only logged. If there is no commander, or
     * the builder returns null, nothing is emitted.
     */
    private fun queryAreaRect(): Maybe<Boolean> = Maybe.create {
        val callback = object : BriririoCmdCallback<APP_DETECTION_AREA_RESP> {
            override fun onResponse(p0: APP_DETECTION_AREA_RESP?) {
                logInfo("qryAreaRect response $p0")
                it.onSuccess(true)
            }

            override fun onFailure(p0: Int) {
                logInfo("qryAreaRect error$p0")
                it.onSuccess(false)
            }
        }
        logInfo("qryAreaRect called")
        deviceSettingCommander?.qryAreaRect()?.execute(callback)
    }

    /**
     * The callback is passed straight to the commander rather than through execute. With a null
     * commander the Maybe never emits.
     */
    private fun qrySensitivityValue(): Maybe<Boolean> = Maybe.create {
        val qrySensitivityCallback = object : BriririoCmdCallback<APP_NOTIFICATION_RESP_NEW> {
            override fun onResponse(p0: APP_NOTIFICATION_RESP_NEW?) {
                logInfo("qrySensitivityValue response $p0")
                it.onSuccess(true)
            }

            override fun onFailure(p0: Int) {
                logInfo("qrySensitivityValue error$p0")
                it.onSuccess(false)
            }
        }
        logInfo("qrySensitivityValue called")
        deviceSettingCommander?.qrySensitivityValue(qrySensitivityCallback)
    }

    /**
     * Fire-and-forget: the result is only logged, nothing is returned, and the call is skipped
     * when there is no commander.
     */
    private fun queryVolumeValue() {
        logInfo("qryVolumeValue called")
        deviceSettingCommander?.qryVolumeValue()?.execute(object : BriririoCmdCallback<APP_GET_DEVICE_VOLUME> {
            override fun onResponse(p0: APP_GET_DEVICE_VOLUME?) {
                logInfo("qryVolumeValue response $p0")
            }

            override fun onFailure(p0: Int) {
                logInfo("qryVolumeValue error$p0")
            }
        })
    }

    /**
     * Exposes only the filter value; it is empty whenever queryEventFilter completes empty.
     */
    fun queryEventFilterValue(): Maybe<Short> = queryEventFilter().map { eventFilter ->
        eventFilter.filter.value
    }

    /**
     * A missing commander or onFailure completes empty. A null response emits nothing at all, so
     * the Maybe stays pending in that case.
     */
    private fun queryEventFilter(): Maybe<APP_EVENT_FILTER_REQ> = Maybe.create {
        val qryEventFilterCallback = object : BriririoCmdCallback<APP_EVENT_FILTER_REQ> {
            override fun onResponse(p0: APP_EVENT_FILTER_REQ?) {
                logInfo("qryEventFilter response $p0")
                p0?.let { filter ->
                    it.onSuccess(filter)
                }
            }

            override fun onFailure(p0: Int) {
                logInfo("qryEventFilter error$p0")
                it.onComplete()
            }
        }
        logInfo("qryEventFilter called")
        (deviceSettingCommander ?: return@create it.onComplete()).queryEventFilter()?.execute(qryEventFilterCallback)
    }

    /**
     * Unlike the other setters, this one reports the device's own success flag from the response.
     * A null response leaves the Maybe pending, while onFailure or a missing commander gives
     * false.
     */
    fun setEventFilter(filter: Short): Maybe<Boolean> = Maybe.create {
        deviceSettingCommander?.let { cmdr ->
            logInfo("setEventFilter called for ${cameraData.modelCode}")
            val callback = object : BriririoCmdCallback<FWCommonResponse> {
                override fun onResponse(p0: FWCommonResponse?) {
                    logInfo("setEventFilter - onResponse $p0")
                    p0?.let { response ->
                        it.onSuccess(response.success())
                    }
                }

                override fun onFailure(p0: Int) {
                    logDebug("setEventFilter onFailure $p0")
                    it.onSuccess(false)
                }
            }
            cmdr.setEventFilter(filter).execute(callback)
        } ?: run {
            logInfo("setEventFilter - deviceSettingCommander is null")
            it.onSuccess(false)
        }
    }

    /**
     * Despite its name, this also writes: if the reported mode is not 0, it is set to 0. The
     * result is true whether that write succeeds or fails, and false when there is no
     * commander or the query fails.
     */
    fun queryVideoStandard(): Maybe<Boolean> = Maybe.create {
        deviceSettingCommander?.let { cmdr ->
            logInfo("setVideoToH264 called for ${cameraData.modelCode}")
            val queryVideoStandardCallback = object : BriririoCmdCallback<APP_VIDEO_STANDARD_RESP> {
                override fun onResponse(p0: APP_VIDEO_STANDARD_RESP?) {
                    logInfo("setVideoToH264 - queryVideoStandard onResponse $p0")
                    p0?.let { resp ->
                        if (resp.mode.value.toInt() != 0) {
                            val setVideoStandardCallback = object : BriririoCmdCallback<FWCommonResponse> {
                                override fun onResponse(p0: FWCommonResponse?) {
                                    logInfo("setVideoStandard(0) - onResponse $p0")
                                    it.onSuccess(true)
                                }

                                override fun onFailure(p0: Int) {
                                    logDebug("setVideoStandard(0) - onFailure $p0")
                                    it.onSuccess(true)
                                }
                            }
                            // The write is sent from inside the query callback, so it runs only
                            // after the device has reported a mode other than 0.
                            cmdr.setVideoStandard(0).execute(setVideoStandardCallback)
                        } else {
                            it.onSuccess(true)
                        }
                    }
                }

                override fun onFailure(p0: Int) {
                    logDebug("setVideoToH264 - queryVideoStandard onResponse $p0")
                    it.onSuccess(false)
                }
            }
            // The query starts here, and all results come through the callback above.
            cmdr.queryVideoStandard().execute(queryVideoStandardCallback)
        } ?: run {
            logInfo("setVideoToH264 - deviceSettingCommander is null")
            it.onSuccess(false)
        }
    }

    /**
     * Resolves true on any response and false on failure; with no commander, or a null builder
     * result, it never emits.
     */
    private fun queryImageOrientationTest(): Maybe<Boolean> = Maybe.create {
        logInfo("queryImageOrientationTest called")
        val imageRotateCallback = object : BriririoCmdCallback<APP_IMAGE_ROTATE_RESP> {
            override fun onResponse(p0: APP_IMAGE_ROTATE_RESP?) {
                logInfo("queryImageOrientationTest response $p0")
                it.onSuccess(true)
            }

            override fun onFailure(p0: Int) {
                logInfo("queryImageOrientationTest error $p0")
                it.onSuccess(false)
            }
        }
        deviceSettingCommander?.queryImageMode()?.execute(imageRotateCallback)
    }

    /**
     * Completes empty on failure or a missing commander, so queryImageRotateValue also completes
     * empty in those cases.
     */
    private fun queryImageOrientation(): Maybe<APP_IMAGE_ROTATE_RESP> = Maybe.create {
        val cmdr = deviceSettingCommander
        if (cmdr == null) {
            it.onComplete()
            logInfo("queryImageOrientation called but commander is null")
        } else {
            logInfo("queryImageOrientation called")
            val imageRotateCallback = object : BriririoCmdCallback<APP_IMAGE_ROTATE_RESP> {
                override fun onResponse(p0: APP_IMAGE_ROTATE_RESP) {
                    logInfo("queryImageOrientation response $p0")
                    it.onSuccess(p0)
                }

                override fun onFailure(p0: Int) {
                    logInfo("queryImageOrientation error$p0")
                    it.onComplete()
                }
            }
            cmdr.queryImageMode()?.execute(imageRotateCallback)
        }
    }

    fun queryImageRotateValue(): Maybe<Short> = queryImageOrientation().map { rotate ->
        rotate.mode.value
    }

    /**
     * The result is the response's own success flag. A null response leaves the Maybe pending, and
     * onFailure or a missing commander gives false.
     */
    fun setImageOrientationMode(mode: Short): Maybe<Boolean> = Maybe.create {
        deviceSettingCommander?.let { cmdr ->
            logInfo("setImageOrientationMode called for ${cameraData.modelCode}")
            val callback = object : BriririoCmdCallback<FWCommonResponse> {
                override fun onResponse(p0: FWCommonResponse?) {
                    logInfo("setImageOrientationMode - onResponse $p0")
                    p0?.let { response ->
                        it.onSuccess(response.success())
                    }
                }

                override fun onFailure(p0: Int) {
                    logDebug("setImageOrientationMode onFailure $p0")
                    it.onSuccess(false)
                }
            }
            cmdr.setImageMode(mode).execute(callback)
        } ?: run {
            logInfo("setImageOrientationMode - deviceSettingCommander is null")
            it.onSuccess(false)
        }
    }

    /**
     * Reconnects the stored business and sends one left or right pan step, using the direction's
     * byte. A failure code arrives as a success value just like a status command, so subscribers
     * cannot tell them apart by channel. A missing live view or a null status bean makes the
     * Single fail.
     */
    fun rotateCamera(cameraRotation: PanDirection): Single<Int> = Single.create {
        logInfo("startRotateCamera")
        (liveViewBusiness ?: return@create it.onError(Throwable("Live view is not connected"))).launchConnect { business, _ ->
            business.rotateLeftOrRight(cameraRotation.byte, object : PtzStatusListener {
                override fun fail(p0: Int) {
                    Timber.i("Rotate failed $p0")
                    it.onSuccess(p0)
                }

                override fun success(p0: PtzStatusBean?) {
                    Timber.i("Rotate success $p0")
                    if (p0 != null) {
                        it.onSuccess(p0.statusCmd.toInt())
                    } else {
                        it.onError(Throwable("Rotate status missing"))
                    }
                }

            })
        }
    }

    /**
     * Registers a PTZ listener and resolves true on the first non-null status, or false on fail()
     * or a missing live view. A success callback with a null bean emits nothing, so the Maybe
     * waits for a later callback.
     */
    fun queryRotationStatus(): Maybe<Boolean> = Maybe.create {
        liveViewBusiness?.let { liveView ->
            logInfo("rotate qryRotationStatus called")
            liveView.onPTZStatusListener2(object : PtzStatusListener {
                override fun fail(p0: Int) {
                    logInfo("rotate qryRotationStatus fail $p0")
                    it.onSuccess(false)
                }

                override fun success(p0: PtzStatusBean?) {
                    if (p0 != null) {
                        logInfo("rotate qryRotationStatus success $p0")
                        it.onSuccess(true)
                    }
                }
            })
        } ?: run {
            it.onSuccess(false)
            logInfo("rotate qryRotationStatus called - but liveview is null")
        }
    }

    /**
     * Reconnects to get the channel and session IDs, then opens the intercom on the given route. A
     * negative errorCode gives false. Otherwise the Single gives true and the open response is
     * stored for stopAudio. A missing live view gives false, not an error.
     */
    fun startAudioListen(cameraAudio: AudioRoute): Single<Boolean> = Single.create {
        logInfo("startAudioListen")
        (liveViewBusiness ?: return@create it.onSuccess(false)).let { liveView ->
            liveView.launchConnect { business, connectResponseBean ->
                business.openVoiceIntercom(
                    connectResponseBean.channelId,
                    connectResponseBean.sessionId, cameraAudio.byte
                ) { audioOpenResponseBean ->
                    if (audioOpenResponseBean.errorCode < 0) {
                        // A failed open leaves any earlier stored response in place, so stopAudio
                        // would still close that older channel.
                        logInfo(
                            "openVoiceIntercom - failure - $cameraAudio ${audioOpenResponseBean.errorCode} , ${audioOpenResponseBean.msg}"
                        )
                        it.onSuccess(false)
                    } else {
                        it.onSuccess(true)
                        logInfo(
                            "openVoiceIntercom - $cameraAudio - success ${audioOpenResponseBean.msg}, audioSendChannel ${audioOpenResponseBean.audioSendChannel}"
                        )
                        audioOpenResponse = audioOpenResponseBean
                    }
                }
            }
        }
    }

    /**
     * With no recorded open response there is nothing to close, and the call reports true straight
     * away. It also reports true after a close whatever closeResponse contains, and false when
     * there is no live view.
     */
    fun stopAudio(cameraAudio: AudioRoute): Single<Boolean> = Single.create {
        logInfo("stopAudio")
        (liveViewBusiness ?: return@create it.onSuccess(false)).launchConnect { business, connectResponseBean ->
            val audioSendChannel = audioOpenResponse?.audioSendChannel
            if (audioSendChannel == null) {
                it.onSuccess(true)
            } else {
                // The session comes from this new connect response, while the send channel comes
                // from the stored open response. The trailing true is passed as it stands.
                business?.closeVoiceIntercom(connectResponseBean.sessionId, cameraAudio.byte, audioSendChannel, true
                ) { closeResponse ->
                    logInfo("closeVoiceIntercom - $closeResponse")
                    it.onSuccess(true)
                }
            }
        }
    }

    /**
     * Only for the doorbell model. It reads the two reply-voice settings and resets whichever is
     * not 0. The result depends only on the second (refReplayType) write: for example, with
     * norReplayType 2 and refReplayType 0, the (0,0) write is sent and true is emitted at once
     * without waiting for it. A null response emits nothing.
     */
    fun disableAnswerMachine(): Maybe<Boolean> = Maybe.create {
        val cmdr = deviceSettingCommander
        if (!isDoorbellModel) {
            logInfo("disableAnswerMachine - don't think this is a doorbell so not disabling")
            it.onSuccess(false)
        } else if (cmdr == null) {
            logInfo("disableAnswerMachine - deviceSettingCommander is null")
            it.onSuccess(false)
        } else {
            logInfo("disableAnswerMachine called for ${cameraData.modelCode}")
            val queryVideoStandardCallback = object : BriririoCmdCallback<APP_DOORBELL_VOICE_MESSAGE_GET> {
                override fun onResponse(p0: APP_DOORBELL_VOICE_MESSAGE_GET?) {
                    logInfo("disableAnswerMachine - queryReplyVoiceSwitchSettingStatus onResponse $p0")
                    p0?.let { resp ->
                        if (resp.norReplayType.value.toInt() != 0) {
                            val callback = object : BriririoCmdCallback<FWCommonResponse> {
                                override fun onResponse(p0: FWCommonResponse?) {
                                    logInfo("disableAnswerMachine - norReplayType onResponse $p0")
                                }

                                override fun onFailure(p0: Int) {
                                    logDebug("disableAnswerMachine - norReplayType onResponse $p0")
                                }
                            }
                            // This write's outcome is only logged and never affects the Maybe's
                            // result.
                            cmdr.setReplyVoiceSwitchSettingStatus(0,0).execute(callback)
                        }
                        if (resp.refReplayType.value.toInt() != 0) {
                            val callback = object : BriririoCmdCallback<FWCommonResponse> {
                                override fun onResponse(p0: FWCommonResponse?) {
                                    logInfo("disableAnswerMachine - refReplayType onResponse $p0")
                                    it.onSuccess(true)
                                }

                                override fun onFailure(p0: Int) {
                                    logDebug("disableAnswerMachine - norReplayType onResponse $p0")
                                    it.onSuccess(false)
                                }
                            }
                            // Its success or failure alone decides the result whenever
                            // refReplayType was not 0.
                            cmdr.setReplyVoiceSwitchSettingStatus(1,0).execute(callback)
                        } else {
                            it.onSuccess(true)
                        }
                    }
                }

                override fun onFailure(p0: Int) {
                    logDebug("disableAnswerMachine - queryReplyVoiceSwitchSettingStatus onResponse $p0")
                    it.onSuccess(false)
                }
            }
            cmdr.queryReplyVoiceSwitchSettingStatus().execute(queryVideoStandardCallback)
        }
    }

    /**
     * Needs the RDT connection. For a non-null event it downloads that event's clip into the app
     * data directory and, on success, copies it to the shared gallery. The Single gives false for
     * a missing RDT connection, a null event or a failed download; a cancelled download emits
     * nothing.
     */
    fun recordPlayback(context: Context, event: CameraEvent?): Single<Boolean> = Single.create {
        Timber.i("recordPlaybackView")
        (rdtBusiness ?: return@create it.onSuccess(false)).launchConnect { addRemoteDeviceBusiness, connectResponseBean ->
            val sessionId = connectResponseBean.sessionId
            // The name is built before the null check, so a camera named Front with epoch
            // 1700000000 gives Front_1700000000, while a null event gives Front_null, which is
            // then never used.
            val filename = cameraData.name + "_" + (event?.timeEpocSeconds).toString()
            // The target is <dataDir>/files/<filename>.mp4, so repeating the same camera and event
            // writes to the same path.
            val filePath = context.dataDir.path + "/files/" + filename+  ".mp4"
            Timber.i(filePath)
            if (event != null) {
                val timeEpoch = event.timeEpocSeconds
                Timber.i("recordDownload(sessionId:$sessionId, timeepoch:$timeEpoch, dur:${event.durtTime}, recordType:${event.alarmType.toShort()},fileLoc:$filePath")
                addRemoteDeviceBusiness.recordDownLoad(
                    sessionId,
                    timeEpoch.toLong(),
                    event.durtTime.toLong(),
                    event.alarmType.toShort(),
                    filePath,
                    object : DownloadListener {
                        override fun onCancel() {
                            Timber.i("download cancel?")
                        }

                        override fun onProgress(percent: Int) {
                            Timber.i("downloadProgress $percent")
                        }

                        override fun onFail() {
                            Timber.i("Download failed?")
                            it.onSuccess(false)
                        }

                        override fun onSuccess() {
                            Timber.i("Download success")
                            // Success is signalled before the gallery copy, and that copy's
                            // result, including a null Uri, is ignored. The downloaded file is not
                            // removed afterwards.
                            it.onSuccess(true)
                            val f = File(filePath)
                            if (f.exists()) {
                                saveVideoToGallery(context, f, filename)
                            }
                        }

                    }
                )
            } else {
                it.onSuccess(false)
            }
        }
    }

    /**
     * Inserts a MediaStore video row, streams the file into it and returns its Uri, or null when
     * the insert fails or copying throws IOException, in which case the row is deleted. Only
     * IOException is caught, so other exceptions from the resolver reach the caller.
     */
    fun saveVideoToGallery(context: Context, videoFile: File, displayName: String): Uri? {
        val contentResolver = context.contentResolver
        val videoValues = ContentValues()

        // Set metadata
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")

        // Save to appropriate storage based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, an album name of X places the video under Movies/X; below Q no folder
            // is set and MediaStore decides where it goes.
            videoValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + getAlbumName())
            // While IS_PENDING is 1, the row stays hidden from other apps until it is cleared
            // after the copy.
            videoValues.put(MediaStore.Video.Media.IS_PENDING, 1)
        }

        // Get the Uri to insert the video into MediaStore
        val videoUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), videoValues)
        } else {
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues)
        }

        videoUri?.let { uri ->
            try {
                // Open output stream and write data
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    videoFile.inputStream().use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                // If Android Q+, update IS_PENDING to notify media is ready
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The values are cleared so that the update changes only IS_PENDING and does
                    // not send the insert metadata again.
                    videoValues.clear()
                    videoValues.put(MediaStore.Video.Media.IS_PENDING, 0)
                    contentResolver.update(uri, videoValues, null, null)
                }

                return uri // Return the saved Uri
            } catch (e: IOException) {
                e.printStackTrace()
                // Removes the half-written row, so no empty gallery entry is left behind.
                contentResolver.delete(uri, null, null)
            }
        }

        return null // Return null if something failed
    }

    /**
     * Picks the gallery folder name from the package name. The branches are checked in order, so a
     * package name matching both substrings takes the first label, and any other package uses its
     * full package name as the folder.
     */
    fun getAlbumName(): String {
        return if (MyApp.getPackageName2().contains("myair5")) {
            "MyPlace"
        } else if (MyApp.getPackageName2().contains("ezone")) {
            "e-zone"
        } else {
            MyApp.getPackageName2()
        }
    }

    /**
     * Sends the same device query as queryDetectionSensitivity, with no model check. It emits the
     * sensitivity as an Int, or completes empty on a null response, a null sensitivity, onFailure
     * or a missing commander.
     */
    fun queryMotionSensitivity(): Maybe<Int> = Maybe.create {
        val qryDetectionCallback = object : BriririoCmdCallback<APP_EVENT_DETECTION_RESP> {
            override fun onResponse(p0: APP_EVENT_DETECTION_RESP?) {
                logInfo("qryMotionSensitivity response $p0")
                val value = p0?.sensitivity?.value?.toInt()
                if (value != null) {
                    it.onSuccess(value)
                } else {
                    it.onComplete()
                }
            }

            override fun onFailure(p0: Int) {
                logInfo("qryMotionSensitivity error$p0")
                it.onComplete()
            }
        }
        logInfo("qryMotionSensitivity called")
        (deviceSettingCommander ?: return@create it.onComplete()).qryDetectionSensitivity(0x00.toByte())?.execute(qryDetectionCallback)
    }

    /**
     * Each message is prefixed with the device ID so that logs from several controllers under the
     * one tag can be told apart.
     */
    private fun logInfo(msg: Any?) {
        Timber.tag("BriririoController").i("[${cameraData.deviceId}] $msg")
    }

    private fun logDebug(msg: Any?) {
        Timber.tag("BriririoController").d("[${cameraData.deviceId}] $msg")
    }
}
