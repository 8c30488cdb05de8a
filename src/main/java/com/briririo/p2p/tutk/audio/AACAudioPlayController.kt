/*
 * Pulls AAC frames from a TUTK AV channel on an IO coroutine and hands each one to a frame-info
 * callback and to the recording muxer. If the native decoder is available, it also decodes each
 * frame to PCM for playback through SystemAudioManager. audioPlay first stops any earlier loop
 * with cancelAudioPlayLoop, then sets up the audio track, the native AAC decoder and, for
 * non-music streams, noise cancellation. It reports the track setup result through its callback.
 * The loop runs while quitAudio is true, and its finally block frees the decoder and noise state,
 * so quitAudio, aacDecoder and audioPlayJob are shared between both entry points.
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

class AACAudioPlayController(
    val recordMuxController: RecordMuxController?,
    val jniNativeDecode: JNINativeDecode?,
) : CoroutineScope by MainScope() {

    /**
     * Holds the running receive loop so cancelAudioPlayLoop can cancel it and wait for it to
     * finish.
     */
    var audioPlayJob: Job? = null

    /**
     * Acts as the loop's run flag: true keeps it going, and setting it to false ends the loop at
     * the next check.
     */
    var quitAudio: Boolean = false

    val desiredFrames: Int = 2560

    var isMusicStream = true
    /**
     * Native decoder handle from initAAcDecoder; it stays null when there is no codec spec or no
     * JNINativeDecode, and then frames are never decoded or played.
     */
    var aacDecoder: Long? = null
    val aacCodecId: Int = 2

    /**
     * Passes the frame to the native accToPCM and forwards each decoded PCM buffer to block; a
     * null buffer from the native side throws NullPointerException, and encode callbacks are
     * ignored.
     */
    fun audioDecoder(
        data: ByteArray,
        size: Int,
        timestamp: Long,
        needDenoise: Boolean,
        block: ((ByteArray) -> Unit)?
    ) {
        jniNativeDecode?.accToPCM(data, size.toLong(), object : AudioEncoderCallBack {
            override fun audioDecode(bs: ByteArray?) {
                block?.invoke(bs!!)
            }

            override fun audioEncode(bs: ByteArray?) {

            }

        }, timestamp, needDenoise)
    }

    /**
     * Returns as soon as the loop is launched; the setup result reaches block later on the IO
     * thread.
     */
    suspend fun audioPlay(
        isSupportCheckStreaming: Boolean,
        deviceUUid: String,
        ownerTinyUid: String?,
        channelId: Int,
        isMusicStream: Boolean,
        audioCodecSpec: AudioCodecSpec?,
        audioFrameInfoCallBack: AudioFrameInfoCallBack?,
        block: ((AudioOpenResponseBean) -> Unit)? = null
    ) {
        this.isMusicStream = isMusicStream
        // The order matters: cancelling sets quitAudio to false, so it must be set to true
        // afterwards or the new loop would exit at once.
        cancelAudioPlayLoop()
        quitAudio = true
        audioPlayJob = launch(Dispatchers.IO) {
            ViseLog.i("open AAC audio play")
            val audioBuffer = ByteArray(2048)
            // The 64-byte form carries the UUID and owner fields read at offsets 16 to 54; the
            // 16-byte form has no such fields.
            val FRAME_INFO_SIZE =
                if (isSupportCheckStreaming) 64 else 16
            ViseLog.i("audioPlay isSupportCheckStreaming : $isSupportCheckStreaming, FRAME_INFO_SIZE : $FRAME_INFO_SIZE")
            val audioFrameInfo = ByteArray(FRAME_INFO_SIZE)
            // Stays 0 when audioCodecSpec is null, so the loop still starts without any track
            // setup.
            var errorId = 0
            audioCodecSpec?.run {
                errorId = SystemAudioManager.audioTrackInit(
                    this.audioSampleRate,
                    this.is16BitSampleFormat(),
                    this.isStereo(),
                    desiredFrames, isMusicStream
                )
            }
            val respBean = AudioOpenResponseBean()
            respBean.audioSendChannel = channelId
            respBean.errorCode = errorId
            // Returning here skips the try, so there is no decoder to free yet.
            if (errorId != 0) {
                respBean.msg = "init audioTrack fail"
                block?.invoke(respBean)
                ViseLog.i("init audioTrack fail")
                return@launch
            } else {
                ViseLog.i("init audioTrack success")
                respBean.msg = "init audioTrack success"
                block?.invoke(respBean)
            }
            audioCodecSpec?.let {
                if (jniNativeDecode != null) {
                    aacDecoder = jniNativeDecode.initAAcDecoder(
                        aacCodecId, it.audioSampleRate, it.audioChannelFormat, it.audioBitRate
                    )
                    ViseLog.i("create aac decoder: $aacDecoder")
                }
                // Noise cancellation is set up only for non-music streams, which matches the
                // needDenoise flag passed at decode time.
                if (!isMusicStream) {
                    jniNativeDecode?.CancelNoiseInit(
                        2048, it.audioSampleRate
                    )
                    ViseLog.i("init audio noise")
                }
            }

            val bufferLength = 2048

            try {
            while (isActive && quitAudio) {
                val buffCountInServer = AVAPIs.avCheckAudioBuf(channelId)
                // A negative count is an error: after 50 ms the flag is cleared, and the continue
                // then fails the loop condition and ends the loop.
                if (buffCountInServer < 0) {
                    ViseLog.i("check audio buffer failed: $buffCountInServer")
                    delay(50L)
                    quitAudio = false
                    continue
                }
                // With fewer than 3 frames buffered, the loop waits 120 ms so it does not poll a
                // nearly empty buffer.
                if (buffCountInServer < 3) {
                    delay(120L)
                    continue
                }
                val lostInfo = IntArray(1)
                val resultSize = AVAPIs.avRecvAudioData(
                    channelId,
                    audioBuffer,
                    bufferLength,
                    audioFrameInfo,
                    FRAME_INFO_SIZE,
                    lostInfo
                )
                when (resultSize) {
                    // A lost frame is skipped, and its lost count is only logged.
                    AVAPIs.AV_ER_LOSED_THIS_FRAME -> {
                        ViseLog.i("Audio frame lose: ${lostInfo[0]}")
                        continue
                    }
                    // Remote close, timeout and invalid session all release the audio track and
                    // leave the loop, because the session cannot deliver more audio.
                    AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE -> {
                        quitAudio = false
                        SystemAudioManager.deInitAudioTrack()
                        ViseLog.i("AV_ER_SESSION_CLOSE_BY_REMOTE")
                        break
                    }
                    AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT -> {
                        quitAudio = false
                        SystemAudioManager.deInitAudioTrack()
                        ViseLog.i("AV_ER_REMOTE_TIMEOUT_DISCONNECT")
                        break
                    }
                    // invalid session id
                    -20010 -> {
                        quitAudio = false
                        SystemAudioManager.deInitAudioTrack()
                        ViseLog.i("Session cant be used anymore")
                        break
                    }
                    else -> {
                        // Bytes 16–39 hold the UUID (24 bytes) and bytes 40–53 the owner id (14
                        // bytes), both trimmed of spaces and control bytes. A frame is dropped if
                        // either differs, and an empty ownerTinyUid drops every frame.
                        if (isSupportCheckStreaming) {
                            if (ownerTinyUid.isNullOrEmpty()) {
                                ViseLog.i("receive audio ownerTinyUid is null or empty")
                                continue
                            }
                            val uuidByteArray = audioFrameInfo.copyOfRange(16, 40)
                            val ownerByteArray = audioFrameInfo.copyOfRange(40, 54)
                            val uuid = String(uuidByteArray).trim { it <= ' ' }
                            val ownerUid = String(ownerByteArray).trim { it <= ' ' }
                            if (uuid != deviceUUid) {
                                ViseLog.i("receive audio uuid is not equal the current device, receive audio uuid: $uuid current device uuid: $deviceUUid")
                                continue
                            }
                            if (ownerUid != ownerTinyUid) {
                                ViseLog.i("receive audio ownerUid is not equal the current device, receive audio ownerUid: $ownerUid current device uuid: $ownerTinyUid")
                                continue
                            }
                        }
                        // resultSize is the number of valid bytes at the start of audioBuffer,
                        // which is reused for every frame.
                        audioFrameInfoCallBack?.onReceiveFrameInfo(
                            audioBuffer, resultSize, lostInfo[0], 0L
                        )
                        recordMuxController?.muxAudio(audioBuffer, resultSize, 0)
                        aacDecoder?.run {
                            audioDecoder(audioBuffer, resultSize, this, !isMusicStream) {
                                SystemAudioManager.audioWriteByteBuffer2(it)
                            }
                        }
                    }
                }
            }

            } finally {
            // The finally block also runs on cancellation, so cancelAndJoin frees the decoder even
            // if the loop was suspended in a delay.
            aacDecoder?.run {
                jniNativeDecode?.closeAAcDecoder(this)
            }
            aacDecoder = null
            jniNativeDecode?.CancelNoiseDestroy()
            }

            ViseLog.i("Quit AAC Audio Play")

        }
    }

    /**
     * Stop the AudioPlayController.
     */
    suspend fun cancelAudioPlayLoop(block: (() -> Unit)? = null) {
        // Joining waits for the finally block to close the decoder before the audio track is torn
        // down.
        audioPlayJob?.cancelAndJoin()
        quitAudio = false
        // The track is torn down even when no loop was running; block runs only after this.
        SystemAudioManager.deInitAudioTrack()
        block?.invoke()
        ViseLog.e("AAC Audio play cancel")
    }

}
