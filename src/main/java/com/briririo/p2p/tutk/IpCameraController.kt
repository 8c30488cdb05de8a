/*
 * Acts as the single entry point for one P2P camera session and forwards each call to a lazily
 * created helper: connection, video decode and display, G711u or AAC playback, voice intercom,
 * recording mux and the command channel. The video, audio, intercom and mux helpers all share one
 * JNINativeDecode instance, and the audio and intercom helpers also share one RecordMuxController.
 * Audio calls take the G711u path when audioType is 1 and the AAC path when it is 2; any other
 * value does nothing. Command calls go through commandController, which stays null until
 * startP2pLoopReceiveAndSendCommandThread runs, so earlier command calls are silently skipped. The
 * application field must be set before any video, audio or intercom helper is first touched,
 * because their lazy initializers read it.
 */
package com.briririo.p2p.tutk

import android.app.Application
import android.text.TextUtils
import android.view.TextureView
import android.view.ViewGroup
import com.briririo.common.ModelCodeUtil.Camera
import com.briririo.common.ModelCodeUtil.Camera.isSentryDevice
import com.briririo.common.ModelCodeUtil.Camera.isStorageDevice
import com.briririo.common.ModelCodeUtil.Function.support2kResolution
import com.briririo.common.ModelCodeUtil.Function.support480PTsPResolution
import com.briririo.common.ModelCodeUtil.Function.supportHdResolution
import com.briririo.common.ModelCodeUtil.Function.supportSdResolution
import com.briririo.p2p.bean.FrameInfo
import com.briririo.p2p.setting.CommandWrapBean
import com.briririo.p2p.tutk.audio.AACAudioPlayController
import com.briririo.p2p.tutk.audio.AACVoiceIntercomController
import com.briririo.p2p.tutk.audio.AudioCloseResponseBean
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean
import com.briririo.p2p.tutk.audio.G711uAudioPlayController
import com.briririo.p2p.tutk.audio.G711uVoiceIntercomController
import com.briririo.p2p.tutk.audio.SystemAudioManager
import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec
import com.briririo.p2p.tutk.callback.AudioFrameInfoCallBack
import com.briririo.p2p.tutk.callback.RecordTimeTickListener
import com.briririo.p2p.tutk.callback.SnapshotCallBack
import com.briririo.p2p.tutk.command.CommandResponseBean
import com.briririo.p2p.tutk.command.IOTCommandController
import com.briririo.p2p.tutk.connect.AVAPIConnectController
import com.briririo.p2p.tutk.connect.ConnectResponseBean
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.briririo.p2p.tutk.observe.Observer
import com.briririo.p2p.tutk.record.RecordMuxController
import com.briririo.p2p.tutk.util.getAiBoxExtraParamMap
import com.briririo.p2p.tutk.video.CommonVideoController
import com.vise.log.ViseLog

/**
 * The primary no-arg constructor leaves application uninitialized, and only the secondary
 * constructors assign it. Subclasses may override sendCommand because both the class and that
 * method are open.
 */
open class IpCameraController() {

    /**
     * Built on first use, so merely creating the controller opens no connection; connect,
     * disconnect and the status calls all reach this same instance.
     */
    private val connectController: AVAPIConnectController by lazy { AVAPIConnectController() }
    /**
     * One native decoder is handed to every helper below, so video decoding, audio, intercom and
     * muxing all operate on the same native object.
     */
    private val jniNativeDecode: JNINativeDecode by lazy { JNINativeDecode() }


    /**
     * Stays null until the command loops are started. Each call to
     * startP2pLoopReceiveAndSendCommandThread replaces it, and every use goes through a safe call.
     */
    var commandController: IOTCommandController? = null

    /**
     * The lazy initializer reads application, so the first access throws
     * UninitializedPropertyAccessException if application has not been assigned yet.
     */
    val commonVideoController: CommonVideoController by lazy {
        CommonVideoController(application, jniNativeDecode)
    }

    /**
     * Both intercom controllers receive the shared recordMuxController and native decoder, so
     * intercom audio works against the same recorder as the playback controllers.
     */
    private val mG711uVoiceIntercomController: G711uVoiceIntercomController by lazy {
        G711uVoiceIntercomController(recordMuxController, jniNativeDecode, application)
    }

    private val mAACVoiceIntercomController: AACVoiceIntercomController by lazy {
        AACVoiceIntercomController(recordMuxController, jniNativeDecode, application)
    }

    private val g711uAudioPlayController: G711uAudioPlayController by lazy {
        G711uAudioPlayController(recordMuxController, jniNativeDecode)
    }

    private val aacAudioPlayController: AACAudioPlayController by lazy {
        AACAudioPlayController(recordMuxController, jniNativeDecode)
    }


    /**
     * Declared after the controllers that use it, which is safe because lazy creation happens on
     * first access, not in declaration order.
     */
    private val recordMuxController: RecordMuxController by lazy {
        RecordMuxController(jniNativeDecode)
    }


    /**
     * lateinit, because the no-arg constructor cannot supply it; both secondary constructors
     * assign it first.
     */
    lateinit var application: Application

    /**
     * 终端设备 mac
     */
    var endpointDeviceMac: String? = null

    /**
     * 终端设备 密码
     */
    var endpointDevicePw: String? = null

    /**
     * 终端设备 型号
     */
    var endpointDeviceModelCode: String? = null

    /**
     * 终端设备 版本
     */
    var endpointDeviceVersion: String? = null

    /**
     * 主设备 型号
     */
    var masterDeviceModelCode: String? = null

    /**
     * 主设备 mac
     */
    var masterDeviceMac: String? = null

    /**
     * 主设备 版本
     */
    var masterDeviceVersion: String? = null

    /**
     * When this map is non-empty, the three-argument sendCommand routes every command through the
     * overload that carries these extra head parameters.
     */
    var endPointDeviceRequestHeadParams: Map<String, Any>? = null


    /**
     * Returns whatever recordMuxController.initMux returns when the video controller has an
     * enCodec. Otherwise it logs and returns -1, so callers must check for -1 as well as for null.
     */
    fun initMux(
        videoType: Int,
        audioType: Int,
        filePath: String,
        muxDuration: Int?,
        videoWidth: Int,
        videoHeight: Int,
        fps: Int,
        bitRate: Int
    ): Long? {
        if (commonVideoController.enCodec != null) {
            return recordMuxController.initMux(
                videoType,
                audioType,
                filePath,
                muxDuration,
                videoWidth,
                videoHeight,
                fps,
                bitRate
            )
        } else {
            ViseLog.e("Initialize muxer failed, decoder can not be empty.")
        }
        return -1
    }

    /**
     * Same guard and -1 fallback as the overload above, with extraData forwarded unchanged to the
     * muxer.
     */
    fun initMux(
        videoType: Int,
        audioType: Int,
        filePath: String,
        muxDuration: Int?,
        videoWidth: Int,
        videoHeight: Int,
        fps: Int,
        bitRate: Int,
        extraData: ByteArray?
    ): Long? {
        if (commonVideoController.enCodec != null) {
            return recordMuxController.initMux(
                videoType,
                audioType,
                filePath,
                muxDuration,
                videoWidth,
                videoHeight,
                fps,
                bitRate,
                extraData
            )
        } else {
            ViseLog.e("Initialize muxer failed, decoder can not be empty.")
        }
        return -1
    }

    /**
     * This legacy constructor fills only the endpoint mac and model code, leaving every
     * master-device field and the endpoint password, version and master details null.
     */
    @Deprecated("就方法，传入的是 终端设备的mac和modelCode，没传入主设备的")
    constructor(application: Application, endpointDeviceMac: String? = null, endpointDeviceModelCode: String? = null) : this() {
        this.application = application
        this.endpointDeviceMac = endpointDeviceMac
        this.endpointDeviceModelCode = endpointDeviceModelCode

        // The head parameters are built only when both values are non-empty; otherwise
        // endPointDeviceRequestHeadParams stays null and commands go out without it.
        if (!endpointDeviceMac.isNullOrEmpty() && !endpointDeviceModelCode.isNullOrEmpty()) {
            endPointDeviceRequestHeadParams = getAiBoxExtraParamMap(endpointDeviceMac, endpointDeviceModelCode, 45233)
        }

    }


    /**
     * A null bean leaves every device field null and never builds head parameters.
     */
    constructor(application: Application, bean: CommandWrapBean? = null) : this() {
        this.application = application

        /**
         * 终端设备 mac
         */
        endpointDeviceMac = bean?.endpointDeviceMac

        /**
         * 终端设备 密码
         */
        endpointDevicePw = bean?.endpointDevicePw

        /**
         * 终端设备 型号
         */
        endpointDeviceModelCode = bean?.endpointDeviceModelCode

        /**
         * 终端设备 版本
         */
        endpointDeviceVersion = (bean?.endpointDeviceVersion)

        /**
         * 主设备 型号
         */
        masterDeviceModelCode = (bean?.masterDeviceModelCode)

        /**
         * 主设备 mac
         */
        masterDeviceMac = (bean?.masterDeviceMac)

        /**
         * 主设备 版本
         */
        masterDeviceVersion = (bean?.masterDeviceVersion)

        /**
         * 终端 在AI 盒子 视频请求 的时候额外请求头参数
         */
        //1.低功耗设备，检测到绑定了主设备的 masterDeviceId 或 masterDevicePw
        //2.手机直连设备 / 手机直连SD NVR 盒子的情况，只需要判断isStorageDevice(modelCode)
        val isBindIpC = !TextUtils.isEmpty(bean?.masterDeviceId) || !TextUtils.isEmpty(bean?.masterDevicePw)
        // Head parameters are built when the endpoint is a storage device, or when it is a
        // low-power device bound to a master. For example, a low-power endpoint with only
        // masterDevicePw set makes isBindIpC true and qualifies; the same endpoint with neither
        // masterDeviceId nor masterDevicePw gets no parameters unless it is also a storage device.
        // A null mac or model code is replaced with an empty string.
        if (bean != null && ((isBindIpC && Camera.isLowPowerDevice(bean.endpointDeviceModelCode)) || isStorageDevice(bean.endpointDeviceModelCode))) {
            endPointDeviceRequestHeadParams = getAiBoxExtraParamMap(endpointDeviceMac ?: "", endpointDeviceModelCode ?: "", 45233)
        }
    }


    /**
     * Only audioType 1 or 2 reaches a controller. The block is handed to the chosen controller, so
     * for any other type it is never invoked here.
     */
    suspend fun closeAudioPlay(audioType: Int, block: (() -> Unit)? = null) {
        if (audioType == 1) {
            g711uAudioPlayController.cancelAudioPlayLoop(block)
        } else if (audioType == 2) {
            aacAudioPlayController.cancelAudioPlayLoop(block)
        }
    }

    /**
     * mac and modelCode default to empty strings rather than null before being passed to the
     * connection controller.
     */
    suspend fun connect(uid: String, user: String, password: String, mac: String? = "", modelCode: String? = ""): ConnectResponseBean {
        return connectController.connect(uid, user, password, mac, modelCode)

    }


    suspend fun openAudioPlay(
        isOpenAudio: Boolean,
        uid: String,
        audioTimeFormat: String?,
        audioType: Int,
        attachMode: Int,
        currentActiveSpec: AudioCodecSpec?,
        audioFrameInfoCallBack: AudioFrameInfoCallBack,
        block: ((audioOpenResponseBean: AudioOpenResponseBean) -> Unit)? = null
    ) {
        // Audio is switched to normal mode before the play loop starts, on both the G711u and the
        // AAC branch.
        if (audioType == 1) {
            SystemAudioManager.setNormalMode(application)
            g711uAudioPlayController.audioPlay(
                isOpenAudio,
                uid,
                audioTimeFormat,
                attachMode,
                true,
                currentActiveSpec,
                audioFrameInfoCallBack,
                block
            )
        } else if (audioType == 2) {
            SystemAudioManager.setNormalMode(application)
            aacAudioPlayController.audioPlay(
                isOpenAudio,
                uid,
                audioTimeFormat,
                attachMode,
                true,
                currentActiveSpec,
                audioFrameInfoCallBack,
                block
            )
        }
    }


    /**
     * Forwards the optional block to the connection controller, which clears the buffered video
     * and audio for this connection.
     */
    fun avClientCleanVideoAudioBuf(block: (() -> Unit)?) {
        connectController.avClientCleanVideoAudioBuf(block)
    }

    fun avClientCleanVideoBuf() {
        connectController.avClientCleanVideoBuf()
    }

    /**
     * The token is passed on so the intercom controller can identify which receive loop to cancel.
     */
    suspend fun cancelAudioRecordReceiveLoop(audioType: Int, token: Int) {
        if (audioType == 1) {
            mG711uVoiceIntercomController.cancelAudioRecordReceiveLoop(token)
        } else if (audioType == 2) {
            mAACVoiceIntercomController.cancelAudioRecordReceiveLoop(token)
        }
    }

    /**
     * Does nothing if the command loops were never started.
     */
    suspend fun cancelP2pLoopReceiveAndSendCommandThread() {
        commandController?.cancel()
    }

    suspend fun cancelReceiveFrameData() {
        commonVideoController.cancelVideoLoopReceiver()
    }

    fun clearLocalVideoBuffer() {
        commonVideoController.clearLocalVideoBuffer()
    }


    suspend fun closeVoiceIntercom(
        commandType: Byte,
        audioType: Int,
        count: Int?,
        intervalMs: Int,
        enableAec: Boolean,
        block: (audioCloseResponseBean: AudioCloseResponseBean) -> Unit
    ) {
        // Both intercom branches receive this controller and the current commandController, which
        // may still be null if the command loops are not running.
        if (audioType == 1) {
            mG711uVoiceIntercomController.closeVoiceIntercom(
                this,
                commandController,
                commandType,
                count,
                intervalMs,
                enableAec,
                block
            )
        } else if (audioType == 2) {
            mAACVoiceIntercomController.closeVoiceIntercom(
                this,
                commandController,
                commandType,
                count,
                intervalMs,
                enableAec,
                block
            )
        }
    }

    /**
     * Queued requests are cleared and the command loops cancelled before the transport is closed.
     * When no command controller exists, only the connection is closed.
     */
    suspend fun disconnect() {
        commandController?.clearRequestQueue()
        commandController?.cancel()
        connectController.disconnect()
    }


    /**
     * Silently ignored when the video controller has no enCodec, matching the guard used by
     * initMux.
     */
    fun enableMux(enableMux: Boolean) {
        if (commonVideoController.enCodec != null) {
            recordMuxController.enableRecord(enableMux)
        }
    }

    fun getCurrentConnectStatus(): ConnectResponseBean {
        return connectController.currentConnectStatus

    }

    /**
     * Null when no enCodec exists yet.
     */
    fun getVideoCodecId(): Int? {
        return commonVideoController.enCodec?.avCodecId
    }

    /**
     * Picks the largest expected video size from the endpoint model code, checking in the order
     * 2K, HD, SD, 480P, then a fallback. For example, an SD sentry model gets 1280x720, an SD
     * non-sentry model gets 960x576, and a model with none of these flags gets 640x368.
     */
    fun init(surfaceView: TextureView?, viewContainer: ViewGroup, block: (() -> Unit)?) {

        var maxWidth = 0
        var maxHeight = 0
        val modelCode = endpointDeviceModelCode

        // 设置分辨率选择
        if (support2kResolution(modelCode)) {
            maxWidth = 2304
            maxHeight = 1312
        } else if (supportHdResolution(modelCode)) {
            maxWidth = 1920
            maxHeight = 1088
        } else if (supportSdResolution(modelCode)) {
            val isSentry = isSentryDevice(modelCode)
            if (isSentry) {
                maxWidth = 1280
                maxHeight = 720
            } else if (!isSentry) {
                maxWidth = 960
                maxHeight = 576
            }
        } else if (support480PTsPResolution(modelCode)) {
            maxWidth = 640
            maxHeight = 480
        } else {
            maxWidth = 640
            maxHeight = 368
        }

        // The limits are written before commonVideoController.init runs, so the init call sees the
        // sizes chosen for this model.
        commonVideoController.maxVideoWidth = maxWidth
        commonVideoController.maxVideoHeight = maxHeight

        commonVideoController.init(
            surfaceView, viewContainer, block
        )
    }


    /**
     * Returns null rather than false when the command loops were never started.
     */
    fun isCommandControllerActive() = commandController?.isActive()


    suspend fun loopReceiveFrameData(
        avIndex: Int,
        isPlayAudio: Boolean,
        uid: String,
        audioTimeFormat: String?,
        recvFirstImgAction: (() -> Unit)?,
        videoDataReceiver: (
            fileCT: Int,
            videoBuffer: ByteArray,
            length: Int,
            videoWidth: Byte,
            videoHeight: Byte,
            audioRate: Int,
            onlineNm: Int,
            frameType: Byte,
            frameNo: Short
        ) -> Unit,
        errorCallBack: ((errorCode: Int) -> Unit)?
    ) {
        // Receives frames on the given avIndex and reports each one through videoDataReceiver as
        // separate raw fields, with the first-image and error callbacks passed through.
        commonVideoController.loopReceiveFrameData(
            avIndex, isPlayAudio, uid, audioTimeFormat, recvFirstImgAction, videoDataReceiver, errorCallBack
        )
    }

    suspend fun loopReceiveFrameData2(
        avIndex: Int,
        isPlayAudio: Boolean,
        uid: String,
        audioTimeFormat: String?,
        recvFirstImgAction: (() -> Unit)?,
        videoDataReceiver: (frameInfo: FrameInfo) -> Unit,
        errorCallBack: ((errorCode: Int) -> Unit)?
    ) {
        // Same receive loop, but each frame arrives as a single FrameInfo object.
        commonVideoController.loopReceiveFrameData2(
            avIndex, isPlayAudio, uid, audioTimeFormat, recvFirstImgAction, videoDataReceiver, errorCallBack
        )
    }

    /**
     * Unlike initMux and enableMux, this does not check enCodec and goes straight to the muxer.
     */
    fun muxAudio(audioBuffer: ByteArray, size: Int, timeStampUs: Int) {
        recordMuxController.muxAudio(audioBuffer, size, timeStampUs)
    }

    fun muxVideo(videoBuffer: ByteArray, size: Int, timeStampUs: Int, isKeyFrame: Int) {
        recordMuxController.muxVideo(videoBuffer, size, timeStampUs, isKeyFrame)
    }


    suspend fun openVoiceIntercom(
        isOpenAudio: Boolean,
        uid: String,
        audioTimeFormat: String?,
        audioType: Int,
        commandType: Byte,
        attachMode: Int,
        avIndex: Int,
        currentActiveSpec: AudioCodecSpec,
        audioFrameInfoCallBack: AudioFrameInfoCallBack,
        block: (audioOpenResponseBean: AudioOpenResponseBean) -> Unit
    ) {
        // The endpoint password, model code and version come from this instance's fields, so they
        // must be set before opening intercom.
        if (audioType == 1) {
            mG711uVoiceIntercomController.openVoiceIntercom(
                this@IpCameraController,
                commandController,
                isOpenAudio,
                uid,
                audioTimeFormat,
                commandType,
                attachMode,
                avIndex,
                currentActiveSpec,
                audioFrameInfoCallBack,
                endpointDevicePw,
                endpointDeviceModelCode,
                endpointDeviceVersion,
                block
            )
        } else if (audioType == 2) {
            mAACVoiceIntercomController.openVoiceIntercom(
                this@IpCameraController,
                commandController,
                isOpenAudio,
                uid,
                audioTimeFormat,
                commandType,
                attachMode,
                avIndex,
                currentActiveSpec,
                audioFrameInfoCallBack,
                endpointDevicePw,
                endpointDeviceModelCode,
                endpointDeviceVersion,
                block
            )
        }
    }

    /**
     * Sets the quit flag on the current encoder. This is a no-op when enCodec is null.
     */
    fun quitVideoDecode() {
        commonVideoController.enCodec?.isQuitVideoDecode = true
    }

    fun reInit(surfaceView: TextureView?, viewContainer: ViewGroup, block: ((surfaceView: TextureView) -> Unit)?) {
        // The block receives the TextureView that the video controller ends up using.
        commonVideoController.reInit(surfaceView, viewContainer, block)
    }


    fun reInitTextureScale() {
        commonVideoController.reInitTextureScale()
    }

    fun registerDeviceConnectStatusObserve(observe: Observer<Int>) {
        connectController.registerDeviceConnectStatusObserve(observe)
    }

    /**
     * Always reports true, whatever the muxer's release does.
     */
    fun releaseMux(): Boolean {
        recordMuxController.releaseMux()
        return true
    }

    /**
     * Removes entries for cmd from the already-requested queue, while
     * removeAllRequestingQueueCommand removes them from the pending queue; both are no-ops without
     * a command controller.
     */
    fun removeAllRequestedQueueCommand(cmd: Int) {
        commandController?.removeAllRequestedQueueCommand(cmd)
    }

    fun removeAllRequestingQueueCommand(cmd: Int) {
        commandController?.removeAllRequestingQueueCommand(cmd)
    }


    /**
     * Attaches the stored head parameters when they exist; otherwise it sends the plain command.
     * Nothing is sent before the command loops start.
     */
    open fun sendCommand(cmd: Int, sendBuffer: ByteArray, sBufLen: Int, block: (suspend (commandResponseBean: CommandResponseBean) -> Unit)) {
        if (!endPointDeviceRequestHeadParams.isNullOrEmpty()) {
            commandController?.sendCommand(cmd, endPointDeviceRequestHeadParams, sendBuffer, sBufLen, block)
        } else {
            commandController?.sendCommand(cmd, sendBuffer, sBufLen, block)
        }
    }

    fun sendCommand(
        cmd: Int,
        requestHeadParams: Map<String, Any?>?,
        sendBuffer: ByteArray,
        sBufLen: Int,
        block: (suspend (commandResponseBean: CommandResponseBean) -> Unit)
    ) {
        // The cast is unchecked and does not filter the map, so null values in requestHeadParams
        // reach the command controller as they are.
        @Suppress("UNCHECKED_CAST")
        commandController?.sendCommand(cmd, requestHeadParams as Map<String, Any>?, sendBuffer, sBufLen, block)
    }

    fun setDecodeMode(decode: Boolean) {
        commonVideoController.setDecodeMode(decode)
    }


    fun setTimeTickListener(timeTickListener: RecordTimeTickListener?) {
        recordMuxController.initTimeTickListener(timeTickListener)
    }

    fun startP2pLoopReceiveAndSendCommandThread(channel: Int) {
        // The failure callback marks the connection as disconnected, then runs disconnect, which
        // clears and cancels this same controller and closes the transport.
        commandController = IOTCommandController(channel) {
            connectController.setDisConnectStatus()
            disconnect()
            ViseLog.e("Command loop failed.")
        }
        // Both the receive and the send loop are started before the timer, as the comment below
        // requires.
        commandController?.loopReceive()
        commandController?.loopSend()

        // 启动定时器，收发逻辑启用后再开启定时器
        commandController?.createCommandTimer()
    }

    fun unRegisterDeviceConnectStatusObserve(observe: Observer<Int>) {
        connectController.unRegisterDeviceConnectStatusObserve(observe)
    }

    fun videoSnapshot(snapshotPath: String, snapshotCallBack: SnapshotCallBack) {
        // When no enCodec exists, no snapshot is taken and snapshotCallBack is never called from
        // here.
        commonVideoController.enCodec?.snapshotEncdec(snapshotPath, snapshotCallBack)
    }

    fun writeFrameData(
        videoFrameData: ByteArray?,
        length: Int,
        videoWidth: Int,
        videoHeight: Int,
        frameFlag: Int,
        timeTick: Short,
        block: (() -> Unit)?
    ) {
        // Frames are dropped, and block is not passed on, while enCodec is null.
        commonVideoController.enCodec?.onFrameInfo(
            videoFrameData, length, videoWidth, videoHeight, frameFlag, timeTick, block
        )
    }

}
