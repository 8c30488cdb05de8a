/*
 * Declares the native bridge for video decoding, recording audio and video into a file, AAC and
 * G.711u audio conversion, echo cancellation and snapshots. The start and init functions return a
 * Long handle. The caller keeps that handle and passes it to the matching write, pause, snapshot
 * and stop, release or close function. RecordMuxController drives the recording path in this
 * order: initMediaMux or initMediaMux2, then writeMuxBuffer, then releaseMuxBuffer. Record time
 * ticks reach whatever listener is stored in recordStateListener through onTimeTick.
 */
package com.briririo.p2p.tutk.jni

import android.view.Surface
import com.briririo.p2p.tutk.callback.AudioEncoderCallBack
import com.briririo.p2p.tutk.callback.RecordTimeTickListener
import com.briririo.p2p.tutk.callback.SnapshotCallBack

/**
 * Stores no native handles itself; every handle lives with the caller between its init or start
 * call and its release, close or stop call.
 */
class JNINativeDecode {

    /**
     * Set through RecordMuxController.initTimeTickListener; while it is null, time ticks are
     * dropped.
     */
    var recordStateListener: RecordTimeTickListener? = null

    /**
     * Forwards the current recording time to recordStateListener and does nothing when no listener
     * is set.
     */
    fun onTimeTick(time: Int) {
        recordStateListener?.timeTick(time)
    }

    fun onRecordError(code: Int, msgError: String) {
        // 录制错误暂不处理
    }

    /*创建对象*/
    external fun startVideoDecode(width: Int, height: Int, dVres: Boolean): Long

    /*销毁对象*/
    external fun stopVideoDecode(swHandler: Long)

    /*暂停*/
    external fun pauseVideoDecode(swHandler: Long)

    /*设置surface*/
    external fun setNativeDisplaySurface(surface: Surface?, swHandler: Long)

    /*写入视频数据*/
    external fun writeVideoBuffer(buff: ByteArray?, length: Int, outLength: Int, frameNo: Int, gop: Long)

    /*写入编码视频数据*/
    external fun writeVideoEncoderBuffer(buff: ByteArray?, length: Int, outLength: Int, frameNo: Int, gop: Long)

    /*写入编码音频数据*/
    external fun writeAudioEncoderBuffer(buff: ByteArray?, length: Int, outLength: Int, frameNo: Int, gop: Long)

    /*写入混流数据*/
    external fun writeMuxBuffer(buff: ByteArray?, length: Int, aVType: Int, frameNo: Int, pts: Int, muxHandler: Long)

    /*初始化混流操作句柄*/
    external fun initMediaMux(
        filePath: String?,
        with: Int,
        height: Int,
        vtype: Int,
        bitRate: Int,
        frameRate: Int,
        sampleRate: Int,
        channel: Int
    ): Long

    /*初始化混流操作句柄*/
    external fun initMediaMux2(
        filePath: String?,
        with: Int,
        height: Int,
        vtype: Int,
        bitRate: Int,
        frameRate: Int,
        sampleRate: Int,
        channel: Int,
        extradata: ByteArray?
    ): Long

    /*关闭混流操作句柄*/
    external fun releaseMuxBuffer(muxHandler: Long)

    /*开始截图*/
    external fun getSnapshot(callback: SnapshotCallBack?, muxHandler: Long, path: String?)

    /*初始化PCM转AAC编码器*/
    external fun initAAcEncoder(sampleRate: Int, channel: Int, bitRate: Int, aacProfile: Int): Long

    /*PCM转AAC*/
    external fun pcmToAAC(bytes: ByteArray?, length: Int, callback: AudioEncoderCallBack?, encoderHandler: Long)

    /*关闭编码器*/
    external fun closeAAcEncoder(handler: Long)
    /*acc转PCM*/
    external fun accToPCM(bytes: ByteArray?, length: Long, callback: AudioEncoderCallBack?, decoderHandler: Long,isRecord :Boolean)

    /*关闭解码*/
    external fun closeAAcDecoder(decoderHandler: Long)

    /*初始化AAC解码器*/
    external fun initAAcDecoder(sampleRate: Int, channel: Int, bitRate: Int, aacProfile: Int): Long

    /*pcm转g711u*/
    external fun pcmToG711u(bytes: ByteArray?, length: Int, callback: AudioEncoderCallBack?)

    /*g711u转pcm*/
    external fun g711ToPCM(bytes: ByteArray?, length: Int, callback: AudioEncoderCallBack?)


    /*回音消除初始化*/
    external fun CancelNoiseInit(sampleRate: Int, frameSize: Int)

    /*回音消除预处理*/
    external fun CancelNoisePreprocess(bytes: ByteArray?)

    /*回音消除销毁*/
    external fun CancelNoiseDestroy()

    external fun recvFrameData2(length: Int)

    external fun recvAudioData(length: Int)
}
