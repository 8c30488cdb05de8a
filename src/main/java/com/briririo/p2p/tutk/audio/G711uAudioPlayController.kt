/*
 * Receives G.711u audio frames from a TUTK AV channel on an IO coroutine, decodes them to PCM
 * through the native decoder and writes the result to the system audio track. audioPlay first
 * cancels any earlier loop and initialises the track from the codec spec. It reports the outcome
 * through the callback, then polls the channel buffer and receives frames until the job is
 * cancelled or the session ends. Each accepted frame goes raw to the frame callback and the record
 * muxer, and its decoded form goes to SystemAudioManager. cancelAudioPlayLoop waits for the loop
 * to finish before releasing the track.
 */
package com.briririo.p2p.tutk.audio

import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec
import com.briririo.p2p.tutk.callback.AudioEncoderCallBack
import com.briririo.p2p.tutk.callback.AudioFrameInfoCallBack
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.briririo.p2p.tutk.record.RecordMuxController
import com.tutk.IOTC.AVAPIs
import com.vise.log.ViseLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The scope is MainScope, but the loop is launched on Dispatchers.IO so the AV and audio calls run
 * off the main thread; audioPlayJob is the one loop that cancelAudioPlayLoop can stop.
 */
class G711uAudioPlayController(
    private val recordMuxController: RecordMuxController?,
    private val jniNativeDecode: JNINativeDecode?,
) : CoroutineScope by MainScope() {

    /**
     * 播放线程
     */
    private var audioPlayJob: Job? = null

    /**
     * 声音帧数据请求值
     */
    private val desiredFrames = 2560

    /**
     * 设置流模式
     * true:MUSIC_STREAM
     */
    var isMusicStream = true

    /**
     * 音频解码
     */
    private fun audioEncoder(
        data: ByteArray,
        dataSize: Int,
        encodeBlock: ((ByteArray?) -> Unit)?,
        decodeBlock: ((ByteArray?) -> Unit)?,
    ) {
        // With a null jniNativeDecode neither block is invoked, so nothing is written to the track
        // for that frame.
        jniNativeDecode?.g711ToPCM(data, dataSize, object : AudioEncoderCallBack {
            override fun audioDecode(pcmData: ByteArray?) {
                decodeBlock?.invoke(pcmData)
            }

            override fun audioEncode(aacData: ByteArray?) {
                encodeBlock?.invoke(aacData)
            }
        })
    }

    /**
     * 音频播放
     * @param deviceUUid 设备uuid
     * @param ownerTinyUid 声音发像权用户的 tinyUid
     * @param channelId 音频channelId
     * @param isMusicStream 是否音乐流
     * @param isSupportCheckStreaming 是否开启声音流校验
     */
    suspend fun audioPlay(
        isSupportCheckStreaming: Boolean,
        deviceUUid: String,
        ownerTinyUid: String?,
        channelId: Int,
        isMusicStream: Boolean,
        audioCodecSpec: AudioCodecSpec?,
        audioFrameInfoCallBack: AudioFrameInfoCallBack,
        block: ((AudioOpenResponseBean) -> Unit)? = null,
    ) {
        // Stored on the field, but inside the coroutine the parameter of the same name is what
        // reaches audioTrackInit.
        this.isMusicStream = isMusicStream
        // Keeps one loop per controller: the previous job is joined and the track released before
        // a new track is initialised.
        cancelAudioPlayLoop()
        audioPlayJob = launch(Dispatchers.IO) {
            ViseLog.i("open G711u audio play")

            val FRAME_SIZE = 320
            // The 64-byte form is needed by the sender check below, which reads up to byte 53
            // (offset 40 plus 14 bytes); 16 bytes would not hold those fields.
            val FRAME_INFO_SIZE = if (isSupportCheckStreaming) {
                64
            } else {
                16
            }
            val audioReceiver = ByteArray(FRAME_SIZE)/** 音频数据缓冲区 */
            val frameInfo = ByteArray(FRAME_INFO_SIZE)/** 音频帧信息 */
            var ret = 0

            ViseLog.i("audioPlay isSupportCheckStreaming : $isSupportCheckStreaming, FRAME_INFO_SIZE : $FRAME_INFO_SIZE")

            // With a null codec spec no track is set up and ret stays 0, so the success path below
            // is taken.
            audioCodecSpec?.apply {
                ret = SystemAudioManager.audioTrackInit(
                    audioSampleRate,
                    is16BitSampleFormat(),
                    isStereo(),
                    desiredFrames,
                    isMusicStream
                )
            }

            val responseBean = AudioOpenResponseBean()
            responseBean.audioSendChannel = channelId
            responseBean.errorCode = ret

            // The callback hears about both outcomes; on failure the coroutine ends without
            // entering the receive loop.
            if (ret != 0) {
                responseBean.msg = "init audioTrack fail"
                block?.invoke(responseBean)
                ViseLog.i("init audioTrack fail")
                return@launch
            } else {
                ViseLog.i("init audioTrack success")
                responseBean.msg = "init audioTrack success"
                block?.invoke(responseBean)
            }

            while (isActive) {
                val nCheckAudioBuffer: Int = AVAPIs.avCheckAudioBuf(channelId)
                if (nCheckAudioBuffer < 0) {
                    ViseLog.i("check audio buffer failed: $nCheckAudioBuffer")
                    // Only these two codes end the loop and release the track; any other negative
                    // result retries at once.
                    if (nCheckAudioBuffer == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT || nCheckAudioBuffer == -20000) {
                        SystemAudioManager.deInitAudioTrack()
                        break
                    }
                    continue
                }

                // 缓冲区数据不足时稍等再取
                if (nCheckAudioBuffer < 3) {
                    // With fewer than 3 frames queued, e.g. 2, the loop sleeps 100 ms; delay is
                    // also a point where cancellation takes effect.
                    delay(100)
                    continue
                }

                // Filled by avRecvAudioData with the frame's number, which the frame callback and
                // the loss log use.
                val frameNumber = IntArray(1)/** 添加音频编号的缓冲区*/
                // A non-negative result is the byte count received, at most FRAME_SIZE (320), and
                // is used as the length for every consumer below.
                ret = AVAPIs.avRecvAudioData(
                    channelId,
                    audioReceiver,
                    FRAME_SIZE,
                    frameInfo,
                    FRAME_INFO_SIZE,
                    frameNumber
                )

                // Checked ahead of the when; it releases the track and leaves the loop like the
                // session-close cases.
                if (ret == -20010) {
                    SystemAudioManager.deInitAudioTrack()
                    ViseLog.i("Session cant be used anymore")
                    break
                }

                when (ret) {
                    /** session 中断的处理*/
                    AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE -> {
                        SystemAudioManager.deInitAudioTrack()
                        ViseLog.i("AV_ER_SESSION_CLOSE_BY_REMOTE")
                        break
                    }
                    /** session 中断的处理*/
                    AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT -> {
                        SystemAudioManager.deInitAudioTrack()
                        ViseLog.i("AV_ER_REMOTE_TIMEOUT_DISCONNECT")
                        break
                    }
                    /** 音频帧丢失的处理*/
                    -20014 -> {
                        // Only logged; nothing is played for this result and the loop moves on to
                        // the next frame.
                        ViseLog.i("Audio frame lose: ${frameNumber[0]}")
                    }
                    /** 取出音频数据 */
                    else -> {
                        if (ret < 0) {
                            ViseLog.i("receive audio data failed: $ret")
                            continue
                        }
                        // 音频播放
                        if (isSupportCheckStreaming) {//开启了声音校验,做校验
                            // 得到TinyUid,语音发送者的ID
                            if (ownerTinyUid.isNullOrEmpty()) {
                                // Without an expected owner, every frame is skipped while checking
                                // is on.
                                ViseLog.i("receive audio ownerTinyUid is null or empty")
                                continue
                            }
                            val frameDeviceUuid: ByteArray = ByteArray(24)
                            val audioSendUserTinyUid: ByteArray = ByteArray(14)
                            // 帧信息第 16~39 字节为设备 uuid，第 40~53 字节为发送者 tinyUid
                            System.arraycopy(frameInfo, 16, frameDeviceUuid, 0, 24)
                            System.arraycopy(frameInfo, 40, audioSendUserTinyUid, 0, 14)
                            // Trimming with it <= ' ' strips spaces, NULs and other control
                            // characters at both ends of the fixed-width fields before comparing.
                            var strFrameDeviceUuid = String(frameDeviceUuid).trim { it <= ' ' }
                            var strAudioSendUserTinyUid = String(audioSendUserTinyUid).trim { it <= ' ' }

                            // A frame passes only if both the device uuid and the sender tinyUid
                            // match exactly.
                            if (strFrameDeviceUuid != deviceUUid) {
                                ViseLog.i("receive audio uuid is not equal the current device, receive audio uuid: $strFrameDeviceUuid" + " current device uuid: $deviceUUid")
                                continue
                            }

                            if (strAudioSendUserTinyUid != ownerTinyUid) {
                                ViseLog.i("receive audio ownerUid is not equal the current device, receive audio ownerUid: $strAudioSendUserTinyUid" + " current device uuid: $ownerTinyUid")
                                continue
                            }
                        }

                        audioFrameInfoCallBack?.onReceiveFrameInfo(
                            audioReceiver, ret, frameNumber[0], 0
                        )
                        // The recorder gets the bytes as received, before decoding, with 0 as the
                        // third argument.
                        recordMuxController?.muxAudio(audioReceiver, ret, 0)

                        // encodeBlock is null and the trailing lambda is decodeBlock, so the track
                        // is fed what audioDecode delivers, whatever the lambda parameter is
                        // called.
                        audioEncoder(audioReceiver, ret, null) { aacData ->
                            if (aacData != null) {
                                SystemAudioManager.audioWriteByteBuffer(aacData)
                            }
                        }
                    }
                }
            }
            ViseLog.i("Quit G711u Audio Play")
        }
    }

    /**
     * 释放音频播放
     */
    suspend fun cancelAudioPlayLoop(block: (() -> Unit)? = null) {
        // Joining first lets the loop finish its current write before the track is released;
        // deInitAudioTrack runs even when no job existed.
        audioPlayJob?.cancelAndJoin()
        SystemAudioManager.deInitAudioTrack()
        // block runs after the release, so callers can rely on the track being down.
        block?.invoke()
        ViseLog.i("G711u Audio play cancel")
    }


}
