/*
 * Runs two-way voice intercom and listen-only audio with a camera over TUTK AV channels. It sends
 * an IO control command to open or close camera audio, and for upload it starts an AV server on a
 * second free channel of the session. It then records microphone PCM, encodes it to AAC and sends
 * it in batches. openVoiceIntercom first tears down the previous session through
 * cancelAudioRecordReceiveLoop, then starts the server, capture and, for command 1 or 3, playback
 * from the command callback. The quit flag, the stored send channel and the stored session id are
 * shared by open, close and cancel, so a reply that arrives after a close is ignored.
 */
package com.briririo.p2p.tutk.audio

import android.content.Context
import com.briririo.common.ModelCodeUtil
import com.briririo.p2p.tutk.IpCameraController
import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec
import com.briririo.p2p.tutk.callback.AudioEncoderCallBack
import com.briririo.p2p.tutk.callback.AudioFrameInfoCallBack
import com.briririo.p2p.tutk.command.IOContolRef
import com.briririo.p2p.tutk.command.IOTCommandController
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.briririo.p2p.tutk.record.RecordMuxController
import com.tutk.IOTC.AVAPIs
import com.tutk.IOTC.IOTCAPIs
import com.tutk.IOTC.St_AVServStartInConfig
import com.tutk.IOTC.St_AVServStartOutConfig
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Scope comes from MainScope, so launches run on the main dispatcher unless a dispatcher is
 * passed; the capture loop asks for Dispatchers.IO explicitly.
 */
class AACVoiceIntercomController(
    private val recordMuxController: RecordMuxController?,
    private val jniNativeDecode: JNINativeDecode?,
    private val context: Context
) : BaseAudioController(), CoroutineScope by MainScope() {

    companion object {
        /**
         * Marks "no AV server started" in tempAudioSendChannel and is also the error code reported
         * when openVoiceIntercom gets a negative audChannel.
         */
        private const val INVALID_CHANNEL = -2
        /**
         * Byte size of each PCM read buffer, also handed to the recorder init as its frame
         * request.
         */
        private const val desiredFrames = 2048
        /**
         * Timeout in seconds given to both AV server start variants.
         */
        private const val TIME_OUT = 10
        private const val aacCodecId = 2
    }

    /**
     * Native encoder handle; null until the capture coroutine has a working recorder, and closed
     * when that coroutine's loop ends.
     */
    private var aacEncoder: Long? = null
    /**
     * Batch of encoded AAC bytes not yet sent; aacAudioSendLen is the number of valid bytes at its
     * start.
     */
    var aacAudioSendBuffer = ByteArray(2048)
    var aacAudioSendLen = 0
    /**
     * Built inside the capture coroutine before any frame is encoded, so sendAACData must only run
     * from that loop; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var aacAudioSendFrameInfo: ByteArray
    private var audioCaptureJob: Job? = null
    /**
     * AV server channel of the last opened intercom; any value >= 0 makes
     * cancelAudioRecordReceiveLoop exit and stop that server.
     */
    private var tempAudioSendChannel = INVALID_CHANNEL
    /**
     * Starts at -2, so the first open's cleanup call skips avServExit, which needs a positive
     * session id.
     */
    private var tempSessionId = -2

    /**
     * One player instance is created on first use and reused by every later open and cancel.
     */
    private val aacAudioPlayController: AACAudioPlayController by lazy {
        AACAudioPlayController(recordMuxController, jniNativeDecode)
    }
    /**
     * Set by close and cancel and cleared by open; the open command callback checks it so a late
     * reply cannot start audio after a close.
     */
    private var quitAACVoiceIntercomController = false

    private fun aacSendAudioFrameInfo(
        spec: AudioCodecSpec, isSupportCheckStreaming: Boolean
    ): ByteArray {
        val audioSampleRate = spec.audioSampleRate
        // Worked case: 16000 Hz, 16-bit mono gives (3 shl 2) or (1 shl 1) or 0 = 14; any other
        // rate, 16-bit mono gives (8 shl 2) or 2 = 34.
        val audioSampleId = when (audioSampleRate) {
            16000 -> {
                3  // 这个是对应的配置枚举值 不是实际的采样率
            }

            else -> {
                8
            }
        }
        val audioSampleFormatID: Int = if (spec.is16BitSampleFormat()) 1 else 0
        val audioChannelFormat = if (spec.isStereo) 1 else 0
        // Header sent unchanged with every audio batch, so it is built once per capture session.
        val frameInfo = IOContolRef.APP_AUDIO_FRAME_HEADER.parseConent(
            isSupportCheckStreaming,
            135.toShort(),
            ((audioSampleId shl 2) or (audioSampleFormatID shl 1) or audioChannelFormat).toByte(),
            0.toByte(),
            0,
            0,
            0.toByte()
        )
        return frameInfo
    }

    private fun audioCapture(
        isSupportCheckStreaming: Boolean,
        channelId: Int,
        isVoiceCommunication: Boolean,
        spec: AudioCodecSpec,
        frameInfoCallBack: AudioFrameInfoCallBack? = null
    ) {
        // The Job is kept so cancelAudioRecordLoop can cancel the loop and wait for it to finish.
        audioCaptureJob = launch(Dispatchers.IO) {
            val tempBuffer = ByteArray(desiredFrames)
            val audioRecordInit = SystemAudioManager.audioRecordInit(
                spec.audioSampleRate,
                spec.is16BitSampleFormat(),
                spec.isStereo,
                isVoiceCommunication,
                desiredFrames
            )
            // 2 means the recorder was initialised successfully
            if (audioRecordInit == 2) {
                // The encoder is created only after the recorder succeeds, using the spec's rate,
                // channel format and bit rate.
                aacEncoder = jniNativeDecode?.initAAcEncoder(
                    aacCodecId, spec.audioSampleRate, spec.audioChannelFormat, spec.audioBitRate
                )
                aacAudioSendFrameInfo = aacSendAudioFrameInfo(spec, isSupportCheckStreaming)
                ViseLog.i("audio record init success")
                // The loop ends only by cancellation. A read that returns no bytes is skipped and
                // the loop reads again.
                while (isActive) {
                    val readByteBuffer =
                        SystemAudioManager.recordReadByteBuffer(tempBuffer, true)
                    if (readByteBuffer!! > 0) {
                        // The callback receives the raw PCM before encoding, with zero passed for
                        // its last two arguments.
                        frameInfoCallBack?.onSendFrameInfo(tempBuffer, readByteBuffer, 0, 0L)
                        if (aacEncoder != null) {
                            // Each encoded chunk the native encoder reports is passed
                            // synchronously to sendAACData on the channel this capture was started
                            // with.
                            audioEncoder(tempBuffer, readByteBuffer, aacEncoder!!) {
                                sendAACData(it, channelId)
                            }
                        }
                    } else {
                        continue
                    }
                }
                // Runs after cancellation ends the loop. cancelAndJoin waits for it, so the
                // encoder is closed before the recorder is released.
                if (aacEncoder != null) {
                    jniNativeDecode?.closeAAcEncoder(aacEncoder!!)
                }
                ViseLog.i("Quit Audio Record")
            } else {
                ViseLog.i("audio record init fail: $audioRecordInit")
            }
        }
    }

    /**
     * Wraps the native pcmToAAC call: only the encode callback is forwarded to encodeBlock, and
     * decode callbacks are ignored.
     */
    private fun audioEncoder(
        pcmData: ByteArray,
        size: Int,
        initAACEncoder: Long,
        encodeBlock: ((ByteArray?) -> Unit)?
    ) {
        jniNativeDecode?.pcmToAAC(pcmData, size, object : AudioEncoderCallBack {
            override fun audioDecode(data: ByteArray?) {

            }

            override fun audioEncode(data: ByteArray?) {
                encodeBlock?.invoke(data)
            }
        }, initAACEncoder)
    }

    private suspend fun cancelAudioRecordLoop() {
        // The order matters: the loop must stop reading before deInitAudioRecord releases the
        // recorder it reads from.
        audioCaptureJob?.cancelAndJoin()
        SystemAudioManager.deInitAudioRecord()
    }

    /**
     * Full teardown: mark the controller as quitting, shut down any AV server this controller
     * started, stop capture, then stop playback.
     */
    suspend fun cancelAudioRecordReceiveLoop(sessionID: Int) {
        quitAACVoiceIntercomController = true
        if (tempAudioSendChannel >= 0) {
            // avServExit is only called for a positive session id, but avServStop always runs for
            // a started server channel.
            if (sessionID > 0) {
                AVAPIs.avServExit(sessionID, tempAudioSendChannel)
            }
            AVAPIs.avServStop(tempAudioSendChannel)
            ViseLog.i("avServer is starting, now try to Exit avServer start:$tempAudioSendChannel")
        }
        cancelAudioRecordLoop()
        aacAudioPlayController.cancelAudioPlayLoop()
    }

    /**
     * Asks the camera to close audio, unless isSendCommand is false, then tears down local audio.
     * In both branches block receives the result only after teardown.
     */
    suspend fun closeVoiceIntercom(
        ipCameraController: IpCameraController?,
        commandController: IOTCommandController?,
        controlCmd: Byte,
        audioCmd: Int?,
        sessionId: Int,
        isSendCommand: Boolean,
        block: (AudioCloseResponseBean) -> Unit
    ) {
        quitAACVoiceIntercomController = true
        withContext(Dispatchers.IO) {
            // Same request layout as the open path, but with first byte 0 and channel byte 0.
            val content = IOContolRef.SMsgAVIoctrlAudioCtrlReq.parseContent(
                0.toByte(),
                controlCmd,
                0.toByte()
            )
            val audioCloseResponseBean =
                AudioCloseResponseBean()
            if (isSendCommand) {
                ViseLog.i("start send close Voice Intercom or Voice Listen Command: $controlCmd")
                ipCameraController?.sendCommand(
                    45061,
                    content,
                    content.size
                ) { response ->
                    if (response.status >= 0) {
                        ViseLog.i("send close Voice Intercom or Voice Listen Command success")
                        audioCloseResponseBean.msg =
                            "send close Voice Intercom or Voice Listen Command success"
                    } else {
                        ViseLog.i("send close Voice Intercom or Voice Listen Command fail: ${response.status}")
                        audioCloseResponseBean.msg =
                            "send close Voice Intercom or Voice Listen Command fail"
                    }
                    audioCloseResponseBean.errorCode = response.status
                    audioCloseResponseBean.controlCmd = controlCmd
                    // Teardown runs whatever the reply status is, so local audio stops even when
                    // the camera rejects the close.
                    cancelAudioRecordReceiveLoop(sessionId)
                    block.invoke(audioCloseResponseBean)
                }
            }else{
                // Without a command, the result is reported as a success with error code 0.
                audioCloseResponseBean.msg =
                    "send close Voice Intercom or Voice Listen Command success"
                audioCloseResponseBean.errorCode = 0
                audioCloseResponseBean.controlCmd = controlCmd
                cancelAudioRecordReceiveLoop(sessionId)
                block.invoke(audioCloseResponseBean)
            }
        }
    }

    suspend fun openVoiceIntercom(
        ipCameraController: IpCameraController,
        commandController: IOTCommandController?,
        isSupportCheckStreaming: Boolean,
        deviceUUid: String,
        ownerTinyUid: String?,
        controlCmd: Byte,
        audChannel: Int,
        sessionID: Int,
        audioCodecSpec: AudioCodecSpec?,
        audioFrameInfoCallBack: AudioFrameInfoCallBack,
        epDevicePw: String?,
        epDeviceModelCode: String?,
        epDeviceModelVersion: String?,
        block: (AudioOpenResponseBean) -> Unit
    ) {
        // Drops open/close requests for this command code that are still queued, so an older reply
        // cannot act on the new session.
        commandController?.removeAllRequestedQueueCommand(45061)
        commandController?.removeAllRequestingQueueCommand(45061)
        // Tears down whatever the previous open started, using that open's session id, before this
        // call's state replaces it.
        cancelAudioRecordReceiveLoop(tempSessionId)
        tempAudioSendChannel = INVALID_CHANNEL
        quitAACVoiceIntercomController = false
        tempSessionId = sessionID
        this.epDevicePw = epDevicePw
        withContext(Dispatchers.IO) {
            val audioOpenResponseBean =
                AudioOpenResponseBean()
            if (audChannel >= 0) {
                // Clears buffered receive audio on the camera's channel before the new session
                // starts.
                AVAPIs.avClientCleanAudioBuf(audChannel)
                var audioSendChannel: Int = audChannel
                if (controlCmd == 2.toByte() || controlCmd == 1.toByte()) {
                    // Modes 1 and 2 need their own upload channel: free channels are requested
                    // until one differs from the receive channel. A negative result aborts with
                    // that code as the error.
                    do {
                        audioSendChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionID)
                        if (audioSendChannel < 0) {
                            audioOpenResponseBean.errorCode = audioSendChannel
                            audioOpenResponseBean.msg =
                                "Create Voice Intercom audio Send Channel fail"
                            ViseLog.i("Create Voice Intercom audio Send Channel fail: $audioSendChannel")
                            block.invoke(audioOpenResponseBean)
                            return@withContext audioOpenResponseBean
                        }
                    }while (audioSendChannel == audChannel)
                    ViseLog.i("Create Voice Intercom audio Send Channel success audioSendChannel: $audioSendChannel, sessionId: $sessionID")
                } else if (controlCmd == 3.toByte()) {
                    ViseLog.i("Open Voice Listen")
                }
                // For mode 3 the request carries audChannel itself, because no upload channel is
                // created.
                val requestContent = IOContolRef.SMsgAVIoctrlAudioCtrlReq.parseContent(
                    1.toByte(),
                    controlCmd,
                    audioSendChannel.toByte()
                )
                ipCameraController.sendCommand(
                    45061,
                    requestContent,
                    requestContent.size
                ) { result ->
                    if (quitAACVoiceIntercomController) {
                        // The controller was closed while the command was in flight, so nothing is
                        // started and block is not called.
                        return@sendCommand
                    }
                    if (result.status >= 0) {
                        ViseLog.i("send open Voice Intercom or Voice Listen Command success status: ${result.status}, controlCmd: ${controlCmd.toInt()}")
                        if (controlCmd == 2.toByte() || controlCmd == 1.toByte()) {
                            // Stored before the server starts so a later cancel stops this
                            // channel.
                            tempAudioSendChannel = audioSendChannel
                            var status = 0
                            val outIndex = IntArray(1)
                            if (quitAACVoiceIntercomController) {
                                return@sendCommand
                            }
                            // The model code and version decide between the extended server start,
                            // with auth callbacks, and the older avServStart3.
                            if (ModelCodeUtil.Camera.isSupportNewP2PConnect(epDeviceModelCode,epDeviceModelVersion)) {
                                // 新的p2p连接流程
                                ViseLog.i("")
                                val config = St_AVServStartInConfig();
                                val outConfig = St_AVServStartOutConfig();
                                config.setIotc_session_id(sessionID)
                                config.setIotc_channel_id(audioSendChannel)
                                config.setTimeout_sec(TIME_OUT)
                                config.setServer_type(0)
                                config.setResend(1)
                                config.setSecurity_mode(1)
                                config.setPassword_auth(AvPasswordAuthFnImplement())
                                config.setToken_auth(AvTokenAuthFnImplement())
                                config.setToken_request(AvTokenRequestFnImplement())
                                config.setToken_delete(AvTokenDeleteFnImplement())
                                config.setIdentity_array_request(AvIdentityArrayRequestFnImplement())
                                config.setAbility_request(AvAbilityRequestFnImplement())
                                config.setChange_password_request(
                                    AvChangePasswordRequestFnImplement()
                                )
                                ViseLog.i("av_serv_in_config: $config")
                                status = AVAPIs.avServStartEx(config, outConfig);
                                ViseLog.i("avServStartEx: $outConfig")
                            } else {
                                status = AVAPIs.avServStart3(
                                    sessionID, null, null, TIME_OUT, 0,
                                    audioSendChannel, outIndex
                                )
                            }
                            // The resend size is derived from the codec spec and applied to
                            // audChannel.
                            val audioResendSize: Int =AudioUtils.getResendSize(audioCodecSpec)
                            AVAPIs.avServSetResendSize(audChannel,audioResendSize)
                            audioOpenResponseBean.errorCode = status
                            // A non-negative status is the handle used for sending. It is passed
                            // to audioCapture as its channel and so reaches avSendAudioData.
                            if (status >= 0) {
                                ViseLog.i("avServer Start Success audioSendChannel: $audioSendChannel, sessionId: $sessionID")
                                ViseLog.i("open Voice Intercom Success")
                                audioOpenResponseBean.msg =
                                    "open Voice Intercom Success"
                                audioOpenResponseBean.controlCmd =
                                    controlCmd
                                audioOpenResponseBean.audioSendChannel =
                                    audioSendChannel
                                // Without a codec spec the open still reports success, but nothing
                                // is recorded or sent.
                                if (audioCodecSpec != null) {
                                    var isVoiceCommunication = false
                                    // Mode 1 (two-way) switches the system to communication audio
                                    // mode and records with voice communication. Other modes use
                                    // normal mode.
                                    if (controlCmd.toInt() == 1) {
                                        isVoiceCommunication = true
                                        SystemAudioManager.setCommunicationMode(context)
                                    } else {
                                        SystemAudioManager.setNormalMode(context)
                                    }
                                    audioCapture(
                                        isSupportCheckStreaming,
                                        status,
                                        isVoiceCommunication,
                                        audioCodecSpec,
                                        audioFrameInfoCallBack
                                    )
                                }
                                // Only mode 1 also plays camera audio, with false for the flag
                                // that mode 3 passes as true.
                                if (controlCmd == 1.toByte()) {
                                    aacAudioPlayController.audioPlay(
                                        isSupportCheckStreaming, deviceUUid, ownerTinyUid, audChannel, false, audioCodecSpec, audioFrameInfoCallBack
                                    )
                                }
                                block.invoke(audioOpenResponseBean)
                            } else {
                                ViseLog.i("avServer Start fail: $status")
                                audioOpenResponseBean.msg = "avServer Start fail"
                                audioOpenResponseBean.controlCmd = controlCmd
                                block.invoke(audioOpenResponseBean)
                            }

                        } else if (controlCmd == 3.toByte()) { // 开启语音监听 不涉及录音
                            // Listen-only needs no upload channel, server or recorder, only
                            // playback on the camera's channel.
                            ViseLog.i("open Voice Listen Success")
                            audioOpenResponseBean.msg =
                                "open Voice Listen Success"
                            audioOpenResponseBean.controlCmd =
                                controlCmd
                            SystemAudioManager.setNormalMode(context)
                            aacAudioPlayController.audioPlay(
                                isSupportCheckStreaming, deviceUUid, ownerTinyUid, audChannel, true, audioCodecSpec, audioFrameInfoCallBack
                            )
                            block.invoke(audioOpenResponseBean)
                        }
                    } else {
                        // The camera's rejection status becomes the error code, and no channel or
                        // audio is started.
                        audioOpenResponseBean.errorCode = result.status
                        audioOpenResponseBean.msg =
                            "send Voice Intercom or Voice Listen Command fail"
                        audioOpenResponseBean.controlCmd = controlCmd
                        block.invoke(audioOpenResponseBean)
                        ViseLog.i("send open Voice Intercom or Voice Listen Command fail: ${result.status}")
                    }

                }
            }else{
                // A negative receive channel fails at once, without sending any command.
                audioOpenResponseBean.msg = "invalid channel"
                audioOpenResponseBean.errorCode = INVALID_CHANNEL
                block.invoke(audioOpenResponseBean)
            }
            // The withContext result is not returned to callers; every outcome is reported only
            // through block.
            audioOpenResponseBean
        }
    }

    /**
     * Batches AAC chunks: the held bytes are sent only once more than 600 have built up and
     * another non-null chunk arrives, and that chunk then starts the next batch. Example with
     * 250-byte chunks: after three calls the length is 750; the fourth call sends 750 bytes,
     * resets to 0 and copies its chunk, leaving 250. The copy fits only while the held length plus
     * the chunk stays within the 2048-byte buffer.
     */
    fun sendAACData(aacData: ByteArray?, audChannel: Int) {
        if (aacAudioSendLen > 600 && aacData != null) {
            AVAPIs.avSendAudioData(
                audChannel,
                aacAudioSendBuffer,
                aacAudioSendLen,
                aacAudioSendFrameInfo,
                aacAudioSendFrameInfo.size
            )
            aacAudioSendLen = 0
        }
        aacData?.let {
            System.arraycopy(it, 0, aacAudioSendBuffer, aacAudioSendLen, it.size)
        }
        aacAudioSendLen += aacData!!.size
    }
}
