/*
 * Decodes H.264 or H.265 frames with an Android MediaCodec that renders straight onto a
 * TextureView's Surface, and signals the caller to fall back to software decoding when the
 * hardware decoder can't be set up. Each frame enters through onFrameInfo, which picks the codec
 * type and runs initEncodec on the first frame, then decodeEncoderData queues the bytes into an
 * input buffer and drains one output buffer onto the surface. initEncodec configures the codec
 * with whatever Surface getMSurface() holds at that moment. The SurfaceTexture callbacks create
 * that Surface, toggle surface readiness, and either keep the texture for reuse or, when decoding
 * is quitting, stop the codec and free the surface.
 */
package com.briririo.p2p.tutk.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import com.briririo.logsystem.helper.LogHardCodecHelper
import com.briririo.p2p.tutk.base.BaseVideoDecode
import com.briririo.p2p.tutk.callback.SnapshotCallBack
import com.briririo.p2p.tutk.util.VideoSupportUtil
import com.vise.log.ViseLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * block is called to cancel video receiving when a frame arrives with no ready surface while
 * quitting; toggleDecodeModeBlock is called when hardware initialization fails.
 */
class HardWareDecode(
    mContext: Context,
    block: () -> Unit,
    toggleDecodeModeBlock: () -> Unit
) : BaseVideoDecode(), TextureView.SurfaceTextureListener {

    private var mediaCodec: MediaCodec? = null
    private var mediaFormat: MediaFormat? = null
    /**
     * Latched true by the first rendered output buffer; it gates the one-time onRender call and
     * snapshots, and is cleared only when the surface is destroyed while quitting.
     */
    private var renderSuccess = false
    /**
     * Counts consecutive failed input-buffer dequeues; reset on success or after a flush.
     */
    private var decodeTimeoutCount = 0
    /**
     * Stays -1 until the decoder reports an output format change.
     */
    private var mVideoWidth = -1
    private var mVideoHeight = -1
    /**
     * Holds the texture handed to onSurfaceTextureDestroyed so a later onSurfaceTextureAvailable
     * can reattach it.
     */
    private var mSurfaceTexture: SurfaceTexture? = null
    private var cancelVideoReceiveBlock: (() -> Unit)? = block
    private var toggleDecodeModeBlock: (() -> Unit)? = toggleDecodeModeBlock
    private var refreshRate: Float = 0f
    private var mContext: Context? = null

    init {
        refreshRate = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.refreshRate
        this.mContext = mContext
    }

    /**
     * Returns false only when no input buffer was free, which makes onFrameInfo retry the same
     * frame; it returns true when there is no codec, when the frame was queued, or after an
     * exception reset, so those frames are never retried.
     */
    private fun decodeEncoderData(
        data: ByteArray?,
        size: Int,
        timestamp: Int,
        onRender: (() -> Unit)?
    ): Boolean {
        // With no codec, returning true ends the caller's retry loop and drops the frame.
        val encodec = mediaCodec ?: return true
        val inputBufferIndex: Int
        try {
            // The timeout is in microseconds: 1000 * 150 = 150,000 µs, i.e. 150 ms.
            inputBufferIndex = encodec.dequeueInputBuffer(1000L * 150)
            val isValid = inputBufferIndex >= 0
            if (isValid) {
                decodeTimeoutCount = 0
                queueInputBuffer(inputBufferIndex, data, size, timestamp)
            } else if (!isValid) {
                //连续多次拿不到空闲的输入缓冲区时清空解码器
                decodeTimeoutCount++
                if (decodeTimeoutCount > 2) {
                    // Misses 1 and 2 only log; the third makes the count 3 > 2, so flush discards
                    // all pending input and output and the count restarts at 0.
                    encodec.flush()
                    decodeTimeoutCount = 0
                    ViseLog.i("清空缓冲区，释放未能解码的模块")
                }
                ViseLog.i("HardWareDecode inputBufferIndex is invalid:$inputBufferIndex")
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ViseLog.e(e)
            //捕获异常后重置并重新启动解码器
            try {
                // reset leaves the codec unconfigured, so it must be configured with the same
                // format and surface and started again before further use.
                encodec.reset()
                encodec.configure(mediaFormat, getMSurface(), null, 0)
                encodec.start()
            } catch (e: Exception) {
                ViseLog.e(e.message)
            }
            return true
        }
        // One output buffer is drained per call, even when the input wasn't queued, waiting up to
        // another 150 ms.
        val dequeueOutputBufferIndex = dequeueOutputBuffer()
        when (dequeueOutputBufferIndex) {
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                val format = encodec.outputFormat
                mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH)
                mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
                ViseLog.i("HardWareDecode output format change width: $mVideoWidth, height: $mVideoHeight")
            }
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                ViseLog.i("HardWareDecode output buffers changed")
            }
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                ViseLog.i("HardWareDecode dequeueOutputBuffer call timeout")
            }
            else -> {
                if (dequeueOutputBufferIndex >= 0) {
                    try {
                        // Passing true renders this buffer onto the configured surface and returns
                        // it to the codec.
                        encodec.releaseOutputBuffer(dequeueOutputBufferIndex, true)
                    } catch (_: IllegalStateException) {
                    }
                    // onRender fires only for the first rendered frame.
                    if (!renderSuccess) {
                        onRender?.invoke()
                    }
                    renderSuccess = true
                }
            }
        }
        return inputBufferIndex >= 0
    }

    /**
     * outputBufferIndex=-1 表示：超时，没有数据可将输出缓冲区出列
     * outputBufferIndex=-2 表示：输出格式发生变化,需要再次调整视频尺寸
     * outputBufferIndex=-3 表示：输出缓冲区发生变化
     * @return int -22 表示出现异常或解码器未创建，其他值要么是 -1、-2、-3或者有效的position。
     */
    private fun dequeueOutputBuffer(): Int {
        try {
            mediaCodec?.let {
                val bufferInfo = MediaCodec.BufferInfo()
                val dequeueOutputBufferIndex = it.dequeueOutputBuffer(bufferInfo, (1000 * 150).toLong()) //等待150毫秒
                val flags = bufferInfo.flags
                if (flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM || flags == MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) {
                    ViseLog.i("HardWareDecode Video data is end of stream or not partial: $flags")
                }
                return dequeueOutputBufferIndex
            }
            // -22 matches no INFO_ constant and is negative, so the caller's else branch ignores
            // it.
            return -22
        } catch (e: Exception) {
            if (!e.message.isNullOrEmpty()) {
                ViseLog.i(e.message)
            }
            return -22
        }
    }

    /**
     * inputBufferIndex 为出列成功的输入缓冲区索引（>=0），在此基础上将data输入进硬解中
     */
    private fun queueInputBuffer(inputBufferIndex: Int, data: ByteArray?, size: Int, timestamp: Int) {
        mediaCodec?.let {
            val inputBuffer = it.getInputBuffer(inputBufferIndex)
            // size must not exceed data's length or the buffer's remaining space, or put throws.
            inputBuffer?.put(data, 0, size)
            //1 、索引 2、索引对应缓冲区内数据的 offset 3、数据大小 4、时间戳
            it.queueInputBuffer(inputBufferIndex, 0, size, timestamp.toLong(), 0)
        }
    }

    /**
     * true success, false fail
     */
    override fun initEncodec(): Boolean {

        // Returns false when a dimension is null, the decoder can't be created, or its
        // capabilities reject the size; both outcomes are reported to LogHardCodecHelper.
        val videoMsg = linkedMapOf<String, String>()
        videoMsg["width_height"] = "width:" + getVideoWidth() + ", height:" + getVideoHeight()
        videoMsg["avCodecId"] =
            when (getAvCodecId()) {
                1 -> "h265"
                else -> "h264: " + getAvCodecId()
            }
        LogHardCodecHelper.getInstance().initEnCodec(videoMsg)
        // The map is emptied after the first report and refilled with per-codec details for the
        // second.
        videoMsg.clear()

        // Either dimension missing aborts before any codec is created.
        val videoWidth = getVideoWidth() ?: return false
        val videoHeight = getVideoHeight() ?: return false

        when (getAvCodecId()) {
            0 -> {
                try {
                    mediaCodec = MediaCodec.createDecoderByType("video/avc") // h264 decode
                    mediaFormat = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight)
                    mediaCodec?.codecInfo?.getCapabilitiesForType("video/avc")?.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)
                    videoMsg["type"] = "video/avc"

                    val isSizeSupported = mediaCodec?.codecInfo?.getCapabilitiesForType("video/avc")?.videoCapabilities?.isSizeSupported(videoWidth, videoHeight)
                    videoMsg["isSizeSupported"] = isSizeSupported.toString()
                    // A null capability lookup also counts as unsupported, since only true passes.
                    if (isSizeSupported != true) {
                        LogHardCodecHelper.getInstance().createFormat(videoMsg)
                        ViseLog.i("current video size not support, create video/avc decoder fail, try to toggle software decoder mode")
                        return false
                    }
                } catch (e: IOException) {
                    ViseLog.i("create video/avc decoder fail, try to toggle software decoder mode")
                    ViseLog.i(e.message)
                    LogHardCodecHelper.getInstance().createFormat(videoMsg)
                    return false
                }
            }
            1 ->
                try {
                    mediaCodec = MediaCodec.createDecoderByType("video/hevc") // h265 decode
                    mediaFormat = MediaFormat.createVideoFormat("video/hevc", videoWidth, videoHeight)
                    videoMsg["type"] = "video/hevc"
                    val isSizeSupported = mediaCodec?.codecInfo?.getCapabilitiesForType("video/hevc")?.videoCapabilities?.isSizeSupported(videoWidth, videoHeight)
                    // H.265 must additionally pass VideoSupportUtil's size check.
                    val isSupportH265HardCodec = VideoSupportUtil.isSupportH265HardCodec(videoWidth, videoHeight)
                    videoMsg["isSizeSupported"] = "$isSizeSupported"
                    videoMsg["isSupportH265HardCodec"] = when {
                        isSupportH265HardCodec -> "宽高在支持范围内 true"
                        else -> "宽或者高不在支持范围内 false"
                    }
                    if (isSizeSupported != true || !isSupportH265HardCodec) {
                        LogHardCodecHelper.getInstance().createFormat(videoMsg)
                        ViseLog.i("current video size not support, create video/hevc decoder fail, try to toggle software decoder mode")
                        return false
                    }
                } catch (e: IOException) {
                    LogHardCodecHelper.getInstance().createFormat(videoMsg)
                    ViseLog.i("create video/hevc decoder fail, try to toggle software decoder mode")
                    ViseLog.i(e.message)
                    return false
                }
        }
        // Sets a 3-second key-frame interval and 15 fps on the format before configure reads it.
        mediaFormat?.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3)
        mediaFormat?.setInteger(MediaFormat.KEY_FRAME_RATE, 15)
        mediaCodec?.configure(mediaFormat, getMSurface(), null, 0)
        LogHardCodecHelper.getInstance().createFormat(videoMsg)
        // start is valid only after configure; decoding calls fail until then.
        mediaCodec?.start()
        return true
    }

    override fun onFrameInfo(
        data: ByteArray?,
        size: Int,
        width: Int,
        height: Int,
        timestamp: Int,
        avCodecId: Short,
        onRender: (() -> Unit)?
    ) {
        // Runs only while no codec id is set, i.e. on the first frame.
        if (getAvCodecId() == null) {
            //78: H264, 80: H265
            //如果硬解码初始化失败，切换为软解
            when (avCodecId) {
                // Any other id leaves the codec id unset.
                78.toShort() -> setAvCodecId(0)
                80.toShort() -> setAvCodecId(1)
            }
            // On failure the frame is dropped and the caller is told to switch decode mode.
            if (!initEncodec()) {
                toggleDecodeModeBlock?.invoke()
                return
            }
        }
        val isSurfaceReady = isSurfaceReady()
        if (isSurfaceReady) {
            // Blocks this thread until the frame is queued; each attempt can wait up to 150 ms for
            // input plus 150 ms for output.
            while (!decodeEncoderData(data, size, height, onRender)) {
            }
        } else if (!isSurfaceReady) {
            // Without a ready surface the frame is dropped; when quitting, receiving is cancelled
            // as well.
            if (isQuitVideoDecode()) {
                cancelVideoReceiveBlock?.invoke()
                ViseLog.i("QuitVideoDecode cancel video loop Receive")
            }
            ViseLog.e("TextureView is not ready.")
        }
    }

    /**
     * The first time, the view's SurfaceTexture is wrapped in the Surface that initEncodec gives
     * the codec; afterwards the saved texture is reattached so that Surface stays the codec's
     * target.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (getMSurface() == null) {
            setMSurface(Surface(getMTextureView()!!.surfaceTexture))
        } else {
            mSurfaceTexture?.let {
                getMTextureView()?.setSurfaceTexture(it)    //复用销毁时保存的 SurfaceTexture
            }
        }
        setSurfaceReady(true)
        ViseLog.i("HardWareDecode: onSurfaceTextureAvailable() method invoke")
    }

    /**
     * Returning false tells TextureView not to release the texture, keeping it for reuse; only
     * when quitting are the codec, texture and Surface freed and renderSuccess cleared.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mSurfaceTexture = surface
        if (isQuitVideoDecode()) {
            stopEncodec()
            mSurfaceTexture!!.release()
            getMSurface()!!.release()
            setMSurface(null)
            mSurfaceTexture = null
            renderSuccess = false
            ViseLog.i("release SurfaceView")
        }
        // The view is detached either way; setTextureView attaches the next one.
        setMTextureView(null)
        ViseLog.i("release mTextureView")
        ViseLog.i("HardWareDecode: onSurfaceTextureDestroyed() method invoke")
        setSurfaceReady(false)
        return false
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        ViseLog.i("HardWareDecode: onSurfaceTextureSizeChanged() method invoke")
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun pauseEncodec() {
    }

    override fun setTextureView(m: TextureView?) {
        if (getMTextureView() != null && m != m) setMTextureView(null)
        setMTextureView(m)
        // Registering as listener makes the surface callbacks drive readiness.
        getMTextureView()?.surfaceTextureListener = this
    }

    /**
     * Does nothing until a frame has rendered; writes the view's current bitmap as a quality-100
     * JPEG and calls back with the path only on success, logging any failure.
     */
    override fun snapshotEncdec(filePath: String?, back: SnapshotCallBack?) {
        if (!renderSuccess) return
        getMTextureView()?.bitmap?.let {
            try {
                val f = File(filePath)
                val fOut = FileOutputStream(f)
                it.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
                fOut.close()
                back?.jniCallback(filePath)
            } catch (e: Exception) {
                ViseLog.i("HardWareDecode snapshot fail: " + e.message)
            }
        }
    }

    /**
     * stop halts decoding and release frees the codec; exceptions from either are logged and the
     * success message is printed regardless.
     */
    override fun stopEncodec() {
        try {
            mediaCodec?.stop()//实际上仅停止当前的编解码操作，并没有释放编解码器的资源
            mediaCodec?.release() //释放所有编解码器资源
        } catch (e: Exception) {
            ViseLog.e(e.message)
        }
        ViseLog.i("HardWareDecode: stopVideoDecode Success")
    }

}
