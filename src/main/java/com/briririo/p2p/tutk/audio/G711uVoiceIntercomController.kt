/*
 * Runs G711u voice intercom and voice listening against a camera over the TUTK AV APIs.
 * openVoiceIntercom sends an open command. On a good reply it starts an AV server on a separate
 * send channel, starts microphone capture and, for some commands, device audio playback. Each
 * captured PCM buffer goes through jniNativeDecode's pcmToG711u and is sent with a fixed frame
 * header built once per capture. closeVoiceIntercom and cancelAudioRecordReceiveLoop tear this
 * down. The shared quit flag and the remembered channel and session ids let a later close or
 * reopen stop whatever the previous open started.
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
 *
Description: G711U语音对讲播放控制   语音对讲实现
 */
class G711uVoiceIntercomController(private val recordMuxController: RecordMuxController?, private val jniNativeDecode: JNINativeDecode?,private val context: Context) : BaseAudioController(), CoroutineScope by MainScope() {
    /**
     * Holds the running capture loop; it is cancelled and joined before any new loop is launched,
     * so at most one loop reads the recorder.
     */
    private var audioCaptureJob: Job? = null
    /**
     * Assigned only after the recorder initialises in audioCapture; sendG711uData reads it and is
     * only reached from inside that capture loop.
     */
    private lateinit var g711uAudioSendFrameInfo: ByteArray

    //视讯停止，存放发送语音的通道
    var tempAudioSendChannel = -2

    //视讯停止，存放发送语音的SessionId
    var tempSessionId = -2

    /**
     * Also reported as the errorCode when openVoiceIntercom is given a negative channel.
     */
    private val INVALID_CHANNEL = -2
    /**
     * Passed to SystemAudioManager.audioRecordInit as its last argument when the recorder is set
     * up.
     */
    private val desiredFrames = 2560

    /**
     * Set at the start of any close or cancel and cleared on open; the open command's callback
     * checks it and drops replies that arrive after a close began.
     */
    private var quitG711uVoiceIntercomController = false

    /**
     * Created on first use, which happens inside the first call to cancelAudioRecordReceiveLoop,
     * because openVoiceIntercom calls that before anything else.
     */
    private val g711uAudioPlayController by lazy { G711uAudioPlayController(recordMuxController, jniNativeDecode) }
    /**
     * Used as timeout_sec for avServStartEx and as the timeout argument of avServStart3.
     */
    private val TIME_OUT = 10

    //录制音频
    private suspend fun audioCapture(isSupportCheckStreaming: Boolean, channelId: Int, isVoiceCommunication: Boolean,
                                     audioCodecSpec: AudioCodecSpec, audioFrameInfoCallBack: AudioFrameInfoCallBack? = null) {
        // Stops the previous loop and de-initialises the recorder before it is initialised again.
        cancelAudioRecordLoop()
        audioCaptureJob = launch(Dispatchers.IO) {
            // Read buffer of 640 bytes; at 8000 Hz, 16-bit mono a full read is 320 samples, or 40
            // ms of audio.
            val buffer = ByteArray(640)
            val audioRecordInit = SystemAudioManager.audioRecordInit(audioCodecSpec.audioSampleRate, audioCodecSpec.is16BitSampleFormat(), audioCodecSpec.isStereo(),
                    isVoiceCommunication, desiredFrames)
            when (audioRecordInit) {
                //初始化成功
                2 -> {
                    g711uAudioSendFrameInfo = g711uSendAudioFrameInfo(isSupportCheckStreaming, audioCodecSpec)
                    ViseLog.i("audio record init success, isSupportCheckStreaming: $isSupportCheckStreaming, FRAME_INFO_SIZE : ${g711uAudioSendFrameInfo.size}")
                    // Loops until the job is cancelled by cancelAudioRecordLoop.
                    while (isActive) {
                        val integer = SystemAudioManager.recordReadByteBuffer(buffer, true)
                        // Only reads that return a positive byte count are passed on; zero or
                        // negative results are skipped and the loop reads again.
                        if (integer!! > 0) {
                            // The callback receives the raw PCM before encoding.
                            audioFrameInfoCallBack?.onSendFrameInfo(buffer, integer, 0, 0L)
                            // The decode block is null, so only the encoded G711u output is used,
                            // and each encoded buffer is sent on the channel given to
                            // audioCapture.
                            audioEncoder(buffer, integer, null) {
                                sendG711uData(it, channelId)
                            }

                        }
                    }
                }
                else -> {
                    ViseLog.i("audio record init fail: $audioRecordInit")
                }
            }
        }

    }

    /**
     * 把音频数据进行编码
     */

    private fun audioEncoder(pcm: ByteArray, length: Int, decodeBlock: ((ByteArray?) -> Unit)?, encodeBlock: ((ByteArray?) -> Unit)?) {
        // If jniNativeDecode is null, nothing is encoded and nothing is sent, although capture
        // keeps running.
        jniNativeDecode?.pcmToG711u(pcm, length, object : AudioEncoderCallBack {
            override fun audioDecode(result: ByteArray?) {
                decodeBlock?.invoke(result)
            }

            override fun audioEncode(result: ByteArray?) {
                encodeBlock?.invoke(result)
            }
        })
    }

    /**
     * cancelAndJoin waits until the loop has actually left its while, so the recorder is not
     * de-initialised while a read is still in progress.
     */
    private suspend fun cancelAudioRecordLoop() {
        audioCaptureJob?.cancelAndJoin()
        SystemAudioManager.deInitAudioRecord()
    }

    /**
     * Builds the per-frame header sent with every G711u packet. The header packs three fields into
     * one flag byte: the sample rate code in bits 2 and up, the sample width in bit 1 and stereo
     * in bit 0.
     */
    internal fun g711uSendAudioFrameInfo(isSupportCheckStreaming: Boolean, audioCodecSpec: AudioCodecSpec): ByteArray {
        //G711u 编码ID
        val codecId: Short = 137
        //采样率标识
        val sampleRate = when (audioCodecSpec.audioSampleRate) {
            // Sample rates 8000 and 16000 have their own codes; any other rate falls to code 8.
            8000 -> 0
            16000 -> 3
            else -> 8
        }
        //采样位数标识
        val samplWidth = if (audioCodecSpec.is16BitSampleFormat()) {
            1
        } else {
            0
        }
        //是否是双声道
        val audioTrack = if (audioCodecSpec.isStereo()) {
            1
        } else {
            0
        }
        // Example: 16000 Hz, 16-bit, mono gives (3 shl 2) or (1 shl 1) or 0 = 12 + 2 + 0 = 14 as
        // the flag byte.
        return IOContolRef.APP_AUDIO_FRAME_HEADER.parseConent(isSupportCheckStreaming, codecId, (sampleRate shl 2 or (samplWidth shl 1) or audioTrack).toByte(), 0.toByte(), 0, 0, 0.toByte())
    }

    /**
     * 将pcm封装后转成g711u以后的数据 发送给设备
     *
     */

    internal fun sendG711uData(buffer: ByteArray?, channelId: Int) {
        // A null encoder result is dropped without sending.
        if (null != buffer) {
            // The same header array, built once when capture starts, goes with every frame; a
            // negative return is only logged.
            val avSendAudioData = AVAPIs.avSendAudioData(channelId, buffer, buffer.size, g711uAudioSendFrameInfo, g711uAudioSendFrameInfo.size)
            if (avSendAudioData < 0) {
                ViseLog.i("Send G711u Data Fail: $avSendAudioData")
            }
        }
    }


    /**
     * Order matters. The quit flag is set first so pending open callbacks stop. Then the AV server
     * on the remembered send channel is stopped, then capture, then playback.
     */
    suspend fun cancelAudioRecordReceiveLoop(sessionId: Int) {
        quitG711uVoiceIntercomController = true
        // Negative means no send channel was recorded; openVoiceIntercom stores one only after a
        // good reply for commands 1 or 2.
        if (tempAudioSendChannel >= 0) {
            // avServExit is skipped for non-positive session ids such as the initial -2, but
            // avServStop still runs.
            if (sessionId > 0)
                AVAPIs.avServExit(sessionId, tempAudioSendChannel)
            AVAPIs.avServStop(tempAudioSendChannel)
            ViseLog.i("avServer is starting, now try to Exit avServer start:$tempAudioSendChannel")
        }
        cancelAudioRecordLoop()
        g711uAudioPlayController.cancelAudioPlayLoop()
    }

    /**
     * @param ipCameraController         ip摄像头控制器
     * @param commandController          命令控制器
     * @param controlCmd                 关闭语音的命令类型
     * @param channelId                  avChannelId
     * @param sessionId                  sessionId
     * @param isSendCommand              是否发送关闭命令
     */
    suspend fun closeVoiceIntercom(ipCameraController: IpCameraController?, commandController: IOTCommandController?,
                                   controlCmd: Byte, channelId: Int?, sessionId: Int, isSendCommand: Boolean, block: (AudioCloseResponseBean) -> Unit) {
        // Set before the command is sent, so a concurrent open reply that arrives now is ignored.
        quitG711uVoiceIntercomController = true
        withContext(Dispatchers.IO) {
            // The first argument is 0 here and 1 in openVoiceIntercom.
            val closeCmd = IOContolRef.SMsgAVIoctrlAudioCtrlReq.parseContent(0, controlCmd, 0)
            val result = AudioCloseResponseBean()
            //是否发送关闭语音的命令
            if (isSendCommand) {
                ViseLog.i("start send close Voice Intercom or Voice Listen Command")
                // Cleanup and the block run only inside this reply callback, and they run for both
                // success and failure statuses.
                ipCameraController?.sendCommand(45061, closeCmd, closeCmd.size) {
                    //如果关闭语音成功
                    if (it.status >= 0) {
                        ViseLog.i("send close Voice Intercom or Voice Listen Command success")
                        result.msg = "send close Voice Intercom or Voice Listen Command success"
                    } else {
                        ViseLog.i("send close Voice Intercom or Voice Listen Command fail: ${it.status}")
                        result.msg = "send close Voice Intercom or Voice Listen Command fail"
                    }
                    result.errorCode = it.status
                    result.controlCmd = controlCmd
                    // Local teardown follows the reply whatever its status, so capture and
                    // playback stop even if the device rejected the close.
                    cancelAudioRecordReceiveLoop(sessionId)
                    block(result)
                }
            } else {
                //不用发送命令，也就是直接关闭视讯
                result.msg = "send close Voice Intercom or Voice Listen Command success"
                // Without a command there is no device status, so success with code 0 is reported
                // directly.
                result.errorCode = 0
                result.controlCmd = controlCmd
                cancelAudioRecordReceiveLoop(sessionId)
                block(result)
            }

        }

    }


    /**
     * @param commandController          命令控制器
     * @param controlCmd                 打开语音的命令类型
     * @param channelId                  avChannelId
     * @param sessionId                  sessionId
     */
    suspend fun openVoiceIntercom(ipCameraController: IpCameraController?, commandController: IOTCommandController?, isSupportCheckStreaming: Boolean,
                                  deviceUUid: String, ownerTinyUid: String?, controlCmd: Byte, channelId: Int, sessionId: Int,
                                  audioCodecSpec: AudioCodecSpec?, audioFrameInfoCallBack: AudioFrameInfoCallBack, epDevicePw: String?, epDeviceModelCode: String?,
                                  epDeviceModelVersion: String?, block: (AudioOpenResponseBean) -> Unit) {
        //摄像机清除所有请求IO命令
        commandController?.removeAllRequestedQueueCommand(45061)
        //摄像机清除所有正在请求的IO命令
        commandController?.removeAllRequestingQueueCommand(45061)
        //关闭上一个session的语音
        cancelAudioRecordReceiveLoop(tempSessionId)
        // Reset after the previous session is cancelled, so a failed open leaves nothing for a
        // later cancel to stop.
        tempAudioSendChannel = INVALID_CHANNEL
        quitG711uVoiceIntercomController = false
        // Remembered so the next open can exit this session's server before starting over.
        tempSessionId = sessionId
        this.epDevicePw = epDevicePw
        withContext(Dispatchers.IO) {
            val result = AudioOpenResponseBean()
            when {//判断 channelId 是否有效
                // A negative channel is rejected before any AV call and reported with errorCode
                // -2.
                channelId < 0 -> {
                    result.msg = "invalid channel"
                    result.errorCode = INVALID_CHANNEL
                    block(result)
                    return@withContext result
                }

            }
            //清除缓存
            AVAPIs.avClientCleanAudioBuf(channelId)
            // For listen-only (command 3) the send channel stays equal to the receive channel.
            var audioSendChannel = channelId
            when {
                //打开对讲或者打开双向语音
                controlCmd.toInt() == 2 || controlCmd.toInt() == 1 -> {
                    // Asks for free IOTC channels until one differs from the receive channel; a
                    // negative result ends the open with that code as errorCode.
                    do {
                        var getFreeChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionId)
                        audioSendChannel = getFreeChannel
                        if (getFreeChannel < 0) {
                            result.errorCode = getFreeChannel
                            result.msg = "Create Voice Intercom audio Send Channel fail"
                            ViseLog.i("Create Voice Intercom audio Send Channel fail: $audioSendChannel")
                            block(result)
                            return@withContext result
                        }
                    } while (getFreeChannel == channelId)
                    ViseLog.i("Create Voice Intercom audio Send Channel success: $audioSendChannel")
                }

                controlCmd.toInt() == 3 -> {
                    ViseLog.i("Open Voice Listen")
                }
            }
            // The chosen send channel is carried in the open command as a byte.
            val openCmd = IOContolRef.SMsgAVIoctrlAudioCtrlReq.parseContent(1, controlCmd, audioSendChannel.toByte())
            ipCameraController?.sendCommand(45061, openCmd, openCmd.size) {
                // A close started while the reply was pending drops this reply, and block is never
                // called.
                if (quitG711uVoiceIntercomController) {
                    return@sendCommand
                }
                when (val status = it.status) {
                    in 0..Int.MAX_VALUE -> {
                        ViseLog.i("send open Voice Intercom or Voice Listen Command success: $status, controlCmd: ${controlCmd.toInt()}")
                        when (controlCmd.toInt()) {
                            1, 2 -> {
                                // Recorded before the server starts, so a later cancel stops this
                                // channel even when the start below fails.
                                tempAudioSendChannel = audioSendChannel
                                val avChannelId = IntArray(1)
                                // Checked again because the flag may have been set after the first
                                // check.
                                if (quitG711uVoiceIntercomController) {
                                    return@sendCommand
                                }
                                // Models that support the new P2P connect start the server with
                                // the extended config and auth callbacks; the rest use
                                // avServStart3 with null credentials.
                                val avServerStart = if (ModelCodeUtil.Camera.isSupportNewP2PConnect(epDeviceModelCode, epDeviceModelVersion)) {
                                    val strIn = St_AVServStartInConfig()
                                    val strOut = St_AVServStartOutConfig()
                                    strIn.iotc_session_id = sessionId
                                    strIn.iotc_channel_id = audioSendChannel
                                    strIn.timeout_sec = TIME_OUT
                                    strIn.server_type = 0
                                    strIn.resend = 1
                                    strIn.security_mode = 1
                                    strIn.password_auth = AvPasswordAuthFnImplement()
                                    strIn.token_auth = AvTokenAuthFnImplement()
                                    strIn.token_request = AvTokenRequestFnImplement()
                                    strIn.token_delete = AvTokenDeleteFnImplement()
                                    strIn.identity_array_request = AvIdentityArrayRequestFnImplement()
                                    strIn.ability_request = AvAbilityRequestFnImplement()
                                    strIn.change_password_request = AvChangePasswordRequestFnImplement()
                                    ViseLog.i("av_serv_in_config: $strIn")
                                    val startEx = AVAPIs.avServStartEx(strIn, strOut)
                                    ViseLog.i("avServStartEx: $strOut")
                                    startEx
                                } else
                                    AVAPIs.avServStart3(sessionId, null, null, TIME_OUT, 0, audioSendChannel, avChannelId)
                                // The resend size comes from AudioUtils.getResendSize for the
                                // codec spec and is applied to the receive channel.
                                val resendSize = AudioUtils.getResendSize(audioCodecSpec)
                                AVAPIs.avServSetResendSize(channelId, resendSize)//设置出声的音频缓存
                                // Holds the server start result; on success this non-negative
                                // value is also the channel that captured audio is sent on.
                                result.errorCode = avServerStart
                                if (avServerStart < 0) {
                                    ViseLog.i("avServer Start fail: $avServerStart")
                                    result.msg = "avServer Start fail"
                                    result.controlCmd = controlCmd
                                    block(result)
                                    return@sendCommand
                                } else
                                    ViseLog.i("avServer Start Success")
                                ViseLog.i("open Voice Intercom Success")
                                result.msg = "open Voice Intercom Success"
                                result.controlCmd = controlCmd
                                result.audioSendChannel = audioSendChannel
                                // With no codec spec, capture is not started and the audio mode is
                                // left unchanged.
                                audioCodecSpec?.let {
                                    // Command 1 captures in communication mode and also starts
                                    // playback below; command 2 captures in normal mode with no
                                    // playback.
                                    val isVoiceCommunication = controlCmd.toInt() == 1
                                    if (isVoiceCommunication) {
                                        SystemAudioManager.setCommunicationMode(context)
                                    } else {
                                        SystemAudioManager.setNormalMode(context)
                                    }
                                    audioCapture(isSupportCheckStreaming, avServerStart, isVoiceCommunication, it, audioFrameInfoCallBack)
                                }
                                if (controlCmd.toInt() == 1)
                                    // Playback runs on the receive channel with the boolean false;
                                    // listen mode passes true.
                                    g711uAudioPlayController.audioPlay(isSupportCheckStreaming, deviceUUid, ownerTinyUid, channelId, false, audioCodecSpec, audioFrameInfoCallBack)
                            }
                            3 -> {
                                ViseLog.i("open Voice Listen Success")
                                result.msg = "open Voice Listen Success"
                                result.controlCmd = controlCmd
                                SystemAudioManager.setNormalMode(context)
                                //播放对方问话  监听设备
                                g711uAudioPlayController.audioPlay(isSupportCheckStreaming, deviceUUid, ownerTinyUid, channelId, true, audioCodecSpec, audioFrameInfoCallBack)
                            }
                            else -> return@sendCommand
                        }
                        // Reached for commands 1, 2 and 3 after their branch has filled in result.
                        block(result)
                    }
                    else -> {
                        // A negative status from the device is passed back as errorCode.
                        result.errorCode = status
                        result.msg = "send Voice Intercom or Voice Listen Command fail"
                        result.controlCmd = controlCmd
                        block(result)
                        ViseLog.i("send open Voice Intercom or Voice Listen Command fail: $status")
                    }
                }
            }
            // The withContext value is this same result object; the reply callback may still fill
            // it in after this point.
            result
        }
    }

}
