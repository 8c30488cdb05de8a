/*
 * Keeps one process-wide AudioRecord for capture and one AudioTrack for playback, both in public
 * fields that every method reads. The init methods build and start a device only while its field
 * is null, so a second call keeps the existing device and returns success whatever parameters it
 * gets. The deInit methods release the device and null the field, so the next init builds a fresh
 * one. PCM data reaches the track either in batches through a 1280-byte staging buffer or written
 * whole from a byte or short array. The mode methods switch the system audio mode for calls.
 */
package com.briririo.p2p.tutk.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import com.vise.log.ViseLog

object SystemAudioManager {
    /**
     * Result codes: audioTrackInit returns the first two and audioRecordInit returns the last two.
     */
    const val AUDIOTRACK_INIT_SUCCESS = 0
    const val AUDIOTRACK_INIT_FAIL = 1
    const val AUDIORECORD_INIT_SUCCESS = 2
    const val AUDIORECORD_INIT_FAIL = 3
    var audioTrack: AudioTrack? = null
    var audioRecord: AudioRecord? = null
    /**
     * Staging area for audioWriteByteBuffer. destPos counts the staged bytes at its start, from 0
     * to 1280.
     */
    private val tempBuffer = ByteArray(1280)
    private var destPos = 0

    fun audioRecordInit(
        sampleRate: Int,
        is16Bit: Boolean,
        isStereo: Boolean,
        isVoiceCommunication: Boolean,
        desiredFrames: Int
    ): Int {
        var desiredFrames = desiredFrames
        if (audioRecord == null) {
            val channelConfig = if (isStereo) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
            val audioFormat = if (is16Bit) AudioFormat.ENCODING_PCM_16BIT else AudioFormat.ENCODING_PCM_8BIT
            val frameSize = (if (isStereo) 2 else 1) * if (is16Bit) 2 else 1
            val audioRecordSource =
                if (isVoiceCommunication) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.MIC
            ViseLog.w(
                "SDL capture: wanted " + (if (isStereo) "stereo" else "mono") + " " +
                        (if (is16Bit) "16-bit" else "8-bit") + " " + sampleRate / 1000.0f + "kHz, " + desiredFrames +
                        "frames buffer" + " " +
                        (if (audioRecordSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) "VOICE_COMMUNICATION" else "MIC") + " "
            )

            // Use at least the minimum buffer size
            desiredFrames =
                Math.max(
                    desiredFrames,
                    (AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize
                )
            // The buffer holds desiredFrames times frameSize bytes, and the platform minimum is
            // rounded up to whole frames. Example: stereo 16-bit gives a frameSize of 4, and a
            // 3842-byte minimum becomes (3842 + 3) / 4 = 961 frames. A request for 512 frames is
            // therefore raised to 961, giving 3844 bytes, while a request for 1024 is kept, giving
            // 4096 bytes.
            audioRecord =
                AudioRecord(audioRecordSource, sampleRate, channelConfig, audioFormat, desiredFrames * frameSize)
            // The constructor can return an object that did not open the device, so its state is
            // checked. On failure the field is cleared so that a later call tries again.
            if (audioRecord!!.state != AudioRecord.STATE_INITIALIZED) {
                ViseLog.e("Failed during initialization of AudioRecord")
                if (audioRecord != null) {
                    audioRecord!!.release()
                }
                audioRecord = null
                return AUDIORECORD_INIT_FAIL
            }
            if (audioRecord != null) {
                // Recording starts here, so recordReadByteBuffer gets data without a separate
                // start call.
                audioRecord!!.startRecording()
            }
        }
        // Shows the device's real settings. The frame count is the one computed here, or the
        // caller's value when a recorder already existed.
        ViseLog.w(
            "SDL capture: got " +
                    (if (audioRecord!!.channelCount >= 2) "stereo" else "mono") + " " +
                    (if (audioRecord != null && audioRecord!!.audioFormat == 2) "16-bit" else "8-bit") + " " +
                    audioRecord!!.sampleRate / 1000.0f + "kHz, " + desiredFrames + "frames buffer"
        )
        return AUDIORECORD_INIT_SUCCESS
    }

    fun audioTrackInit(
        sampleRate: Int,
        is16Bit: Boolean,
        isStereo: Boolean,
        desiredFrames: Int,
        streamMusic: Boolean
    ): Int {
        var desiredFrames = desiredFrames
        if (audioTrack == null) {
            val channelConfig =
                if (isStereo) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            val audioFormat = if (is16Bit) AudioFormat.ENCODING_PCM_16BIT else AudioFormat.ENCODING_PCM_8BIT
            val frameSize =
                (if (isStereo) 2 else 1) * if (is16Bit) 2 else 1
            val streamType =
                if (streamMusic) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL
            ViseLog.i(
                "AudioTrack wanted " + (if (isStereo) "stereo" else "mono") + " " +
                        (if (is16Bit) "16-bit" else "8-bit") + " " + sampleRate / 1000.0f + "kHz, " + desiredFrames +
                        "frames buffer" + " " +
                        if (streamType == AudioManager.STREAM_MUSIC) "stream_music" else "stream_voice_call"
            )

            // Use at least the minimum buffer size
            desiredFrames =
                Math.max(
                    desiredFrames,
                    (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize
                )

            // Sized the same way as in audioRecordInit but from the playback minimum. streamMusic
            // picks the music stream; otherwise the voice-call stream is used.
            audioTrack = AudioTrack(
                streamType, sampleRate, channelConfig, audioFormat,
                desiredFrames * frameSize, AudioTrack.MODE_STREAM
            )
            if (audioTrack!!.state != AudioTrack.STATE_INITIALIZED) {
                ViseLog.e("Failed during initialization of Audio Track")
                audioTrack = null
                return AUDIOTRACK_INIT_FAIL
            }
            if (audioTrack != null) {
                // Playback starts before any data arrives, so each write is heard as soon as it is
                // queued.
                audioTrack!!.play()
            }
        }
        ViseLog.w(
            "AudioTrack got " +
                    (if (audioTrack!!.channelCount >= 2) "stereo" else "mono") + " " +
                    (if (audioTrack != null && audioTrack!!.audioFormat == 2) "16-bit" else "8-bit") + " " +
                    audioTrack!!.sampleRate / 1000.0f + "kHz, " + desiredFrames + "frames buffer"
        )
        return AUDIOTRACK_INIT_SUCCESS
    }

    /**
     * Synchronized so concurrent callers cannot interleave updates to destPos. A chunk that fits
     * after the staged bytes is appended. Otherwise the staged bytes are written to the track and
     * the chunk becomes the new staging content. Example with 640-byte chunks: the first two fill
     * all 1280 bytes; the third does not fit, so 1280 bytes are written and the third is staged
     * alone. Staged bytes reach the track only when a later chunk does not fit.
     */
    @Synchronized
    fun audioWriteByteBuffer(pcmData: ByteArray?) {
        if (null != pcmData) {
            try {
                if (pcmData.size <= tempBuffer.size - destPos) {
                    System.arraycopy(pcmData, 0, tempBuffer, destPos, pcmData.size)
                    destPos += pcmData.size
                } else {
                    // Without a track, the staged bytes are dropped and the chunk starts a new
                    // batch.
                    if (audioTrack == null) {
                        destPos = 0
                        // A chunk over 1280 bytes makes this copy, or the later ones, throw. The
                        // outer catch logs the error, and destPos stays 0, so the chunk is
                        // dropped.
                        System.arraycopy(pcmData, 0, tempBuffer, 0, pcmData.size)
                        destPos += pcmData.size
                        ViseLog.e("Attempted to make audio call with uninitialized audio!")
                    } else {
                        //write data to audioTrack with a loop
                        var shortsWritten = 0
                        // Counts bytes despite its name, because the byte-array write takes
                        // offsets and sizes in bytes.
                        val shortsLen = destPos
                        while (shortsWritten < shortsLen) {
                            if (audioTrack == null) {
                                ViseLog.e("Attempted to make audio call with uninitialized audio!")
                                break
                            } else {
                                val numSamples = audioTrack!!.write(
                                    tempBuffer, shortsWritten,
                                    shortsLen - shortsWritten
                                )
                                if (numSamples > 0) {
                                    shortsWritten += numSamples
                                } else {
                                    // When the track accepts nothing, the loop sleeps 3 ms and
                                    // retries at the same offset.
                                    if (numSamples == 0) {
                                        try {
                                            Thread.sleep(3)
                                        } catch (e: InterruptedException) {
                                            ViseLog.i(e.message.toString())
                                        }
                                    } else {
                                        // A negative result ends the flush: the unwritten staged
                                        // bytes are dropped and the current chunk is staged in
                                        // their place.
                                        ViseLog.w("AudioTrack error return from write(byte)")
                                        destPos = 0
                                        System.arraycopy(pcmData, 0, tempBuffer, 0, pcmData.size)
                                        destPos += pcmData.size
                                        return
                                    }
                                }
                            }
                        }
                        destPos = 0
                        System.arraycopy(pcmData, 0, tempBuffer, 0, pcmData.size)
                        destPos += pcmData.size
                    }
                }
            } catch (e: Exception) {
                ViseLog.i(e.message.toString())
            }
        }
    }

    /**
     * Writes the whole buffer straight to the track with no staging, looping until every byte is
     * accepted. It shares the object lock with audioWriteByteBuffer, so the two never write at the
     * same time.
     */
    @Synchronized
    fun audioWriteByteBuffer2(buffer: ByteArray) {
        if (audioTrack == null) {
            ViseLog.e("Attempted to make audio call with uninitialized audio!")
        } else {
            //write data to audioTrack with a loop
            var numSamples = -1
            var shortsWritten = 0
            val shortsLen = buffer.size
            while (shortsWritten < shortsLen) {
                if (audioTrack == null) {
                    ViseLog.e("Attempted to make audio call with uninitialized audio!")
                    return
                }
                // The write is skipped when the track is uninitialized or stopped, or when write
                // throws IllegalStateException. The loop then acts on the numSamples value left
                // from before, which on the first pass is -1 and ends the call.
                if (audioTrack!!.state != AudioTrack.STATE_UNINITIALIZED &&
                    (audioTrack == null || audioTrack!!.playState != AudioTrack.PLAYSTATE_STOPPED)
                ) {
                    try {
                        numSamples = audioTrack!!.write(buffer, shortsWritten, buffer.size - shortsWritten)
                    } catch (e: IllegalStateException) {
                        ViseLog.e(e.toString())
                    }
                }
                if (numSamples > 0) {
                    shortsWritten += numSamples
                } else {
                    if (numSamples == 0) {
                        try {
                            Thread.sleep(3)
                        } catch (e: InterruptedException) {
                            ViseLog.e(e.message.toString())
                        }
                    } else {
                        ViseLog.w("SDL audio: error return from write(byte)")
                        return
                    }
                }
            }
        }
    }

    /**
     * Runs the same loop for 16-bit samples, with offsets counted in shorts and a 1 ms sleep when
     * nothing is accepted. It is not synchronized, so it can run alongside the byte writers.
     */
    fun audioWriteShortBuffer(buffer: ShortArray) {
        if (audioTrack == null) {
            ViseLog.e("Attempted to make audio call with uninitialized audio!")
        } else {
            var i = 0
            while (i < buffer.size) {
                // The field is read again on each pass, so a track cleared by deInitAudioTrack
                // during the loop ends the call.
                val track = audioTrack ?: return
                val result = track.write(buffer, i, buffer.size - i)
                if (result > 0) {
                    i += result
                } else {
                    if (result == 0) {
                        try {
                            Thread.sleep(1)
                        } catch (e: InterruptedException) {
                            ViseLog.e(e.message.toString())
                        }
                    } else {
                        ViseLog.w("AudioTrack error return from write(short)")
                        return
                    }
                }
            }
        }
    }

    /**
     * Stops and then releases the recorder, and clears the field so audioRecordInit builds a new
     * one.
     */
    fun deInitAudioRecord() {
        try {
            if (audioRecord != null) {
                audioRecord!!.stop()
            }
            if (audioRecord != null) {
                audioRecord!!.release()
            }
            audioRecord = null
            ViseLog.i("deInit AudioRecord")
        } catch (e: Exception) {
            ViseLog.i(e.message)
        }
    }

    /**
     * Drops pending data, stops and releases the track, and clears the field. The staged bytes of
     * audioWriteByteBuffer and its destPos are left as they are.
     */
    fun deInitAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack!!.flush()
            }
            if (audioTrack != null) {
                audioTrack!!.stop()
            }
            if (audioTrack != null) {
                audioTrack!!.release()
            }
            audioTrack = null
            ViseLog.i("deInit AudioTrack")
        } catch (e: Exception) {
            ViseLog.i(e.message)
        }
    }

    /**
     * Fills the buffer from its start and returns what AudioRecord.read returns (a byte count or a
     * negative error code), or 0 when there is no recorder. A non-blocking read may return fewer
     * bytes than the buffer holds, including 0.
     */
    fun recordReadByteBuffer(buffer: ByteArray, isBlocking: Boolean): Int? {
        return if (audioRecord != null
        ) audioRecord!!.read(
            buffer,
            0,
            buffer.size, if (isBlocking) AudioRecord.READ_BLOCKING else AudioRecord.READ_NON_BLOCKING
        ) else 0
    }

    /**
     * Puts the device-wide audio state into call mode with the speakerphone on. setNormalMode
     * undoes both settings.
     */
    fun setCommunicationMode(context: Context) {
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        mAudioManager.isSpeakerphoneOn = true
        ViseLog.i("Set Audio mode as communication mode")
    }

    fun setNormalMode(context: Context) {
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.isSpeakerphoneOn = false
        ViseLog.i("Set Audio mode as normal mode")
    }
}
