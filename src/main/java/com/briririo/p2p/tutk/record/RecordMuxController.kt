/*
 * Manages a single native mux handle that writes recorded audio and video frames into a file.
 * First call initMux, with or without codec extradata, to open the handle, then call
 * enableRecord(true). Only after both steps do muxAudio and muxVideo hand frames to
 * writeMuxBuffer. releaseMux closes the handle and turns recording off. Record time ticks go to
 * the listener passed to initTimeTickListener.
 */
package com.briririo.p2p.tutk.record

import com.briririo.p2p.tutk.callback.RecordTimeTickListener
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.vise.log.ViseLog

class RecordMuxController(val jniNativeDecode: JNINativeDecode?) {
    /**
     * A null value means no mux is open; this covers the state before initMux, after releaseMux,
     * and after an init with a null encoder type.
     */
    var mediaMux: Long? = null
    var enableRecord = false

    fun initMux(
        width: Int,
        height: Int,
        filePath: String,
        videoEncoderType: Int?,
        bitRate: Int,
        frameRate: Int,
        sampleRate: Int,
        channel: Int
    ): Long? {
        // 如果已经存在录像，先释放，保证只有一个实例
        if (mediaMux != null) {
            releaseMux()
        }

        ViseLog.i("videoEncoderType: $videoEncoderType frameRate: $frameRate")
        // A null videoEncoderType leaves mediaMux null, so no file is opened and the method
        // returns null.
        mediaMux = videoEncoderType?.let {
            jniNativeDecode?.initMediaMux(
                filePath,
                width, height,
                it,
                bitRate,
                frameRate, sampleRate, channel
            )
        }

        return mediaMux
    }
    fun initMux(
        width: Int,
        height: Int,
        filePath: String,
        videoEncoderType: Int?,
        bitRate: Int,
        frameRate: Int,
        sampleRate: Int,
        channel: Int,
        extradata: ByteArray?

    ): Long? {
        // 如果已经存在录像，先释放，保证只有一个实例
        if (mediaMux != null) {
            releaseMux()
        }

        ViseLog.i("videoEncoderType: $videoEncoderType frameRate: $frameRate")
        mediaMux = videoEncoderType?.let {
            jniNativeDecode?.initMediaMux2(
                filePath,
                width, height,
                it,
                bitRate,
                frameRate, sampleRate, channel,extradata
            )

        }

        return mediaMux
    }

    // 标记是否允许录像
    fun enableRecord(flag: Boolean) {
        // Ignored while no mux is open, so calling enableRecord(true) before initMux has no
        // effect.
        if (mediaMux != null) {
            enableRecord = flag
        }
    }

    fun initTimeTickListener(listener: RecordTimeTickListener?) {
        jniNativeDecode?.recordStateListener = listener
    }

    fun muxAudio(audioBuffer: ByteArray, length: Int, timestamp: Int) {
        if (enableRecord) {
            mediaMux?.let {
                // The third native argument is 1 for audio, while muxVideo passes 0 there.
                jniNativeDecode?.writeMuxBuffer(audioBuffer, 0, 1, length, timestamp, it)
            }
        }
    }

    fun muxVideo(videoBuffer: ByteArray, length: Int, timestamp: Int, frameType: Int) {
        if (enableRecord) {
            mediaMux?.let {
                jniNativeDecode?.writeMuxBuffer(videoBuffer, frameType, 0, length, timestamp, it)
            }
        }
    }

    /**
     * Clears enableRecord first, so after a re-init recording stays off until enableRecord(true)
     * is called again. The method returns false when there was nothing to release.
     */
    fun releaseMux(): Boolean {
        mediaMux?.let {
            enableRecord = false
            jniNativeDecode?.releaseMuxBuffer(it)
            mediaMux = null
            return true
        }
        return false
    }
}
