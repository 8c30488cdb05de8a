package com.briririo.p2p.tutk.video

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import com.briririo.p2p.tutk.base.BaseVideoDecode
import com.briririo.p2p.tutk.callback.SnapshotCallBack
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.vise.log.ViseLog

/**
 * Software video decoder: hands compressed frames to the JNI decoder, which draws them into a
 * Surface built on a TextureView's SurfaceTexture, and tracks that texture's lifecycle to decide
 * when frames may be written.
 */
class SoftWareDecode(mContext: Context, var jniNativeDecode: JNINativeDecode?,
                     block: () -> Unit) : BaseVideoDecode(), TextureView.SurfaceTextureListener {
    var mSurfaceTexture: SurfaceTexture? = null
    /**
     * Set after the first successful write, so onFirstFrame fires only once per decoder instance.
     */
    var renderSuccess = false
    /**
     * Invoked when frames keep arriving while the surface is gone and a quit is pending, to stop
     * the loop that feeds frames.
     */
    var cancelVideoReceiveBlock: () -> Unit = block
    /**
     * Native decoder handle; it stays 0 until initEncodec runs, and textureAvailableController
     * checks for 0 before binding a surface.
     */
    var mPlayer: Long = 0
    var refreshRate: Float = 0f
    var mContext: Context? = null

    init {
        this.mContext = mContext
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The display refresh rate is read once, at construction.
        refreshRate = windowManager.defaultDisplay.refreshRate
    }

    override fun setTextureView(view: TextureView?) {
        setMTextureView(view)
        getMTextureView()?.surfaceTextureListener = this
    }

    override fun initEncodec(): Boolean {
        var result = false
        jniNativeDecode?.let { //判断jniNativeDecode是否为空
            // getAvCodecId must already be set, which onFrameInfo does before calling this. The
            // surface passed next may still be null if no texture has become available yet;
            // textureAvailableController binds it later.
            mPlayer = jniNativeDecode!!.startVideoDecode(getAvCodecId()!!, getYuvFmt(), true)
            jniNativeDecode!!.setNativeDisplaySurface(getMSurface(), mPlayer)
            result = true
        } ?: kotlin.run {
            result = false
        }
        return result
    }

    override fun onFrameInfo(nBuf: ByteArray?, nBufSize: Int, videoTs: Int, frameInfo: Int, offset: Int, codecId: Short, onFirstFrame: (() -> Unit)?) {
        // Codec 78 maps to id 0 and codec 80 maps to id 1; any other codecId leaves the id unset.
        if (getAvCodecId() == null) {//avCodecId为空说明是第一帧进行初始化
            when (codecId) {
                78.toShort() -> {
                    setAvCodecId(0)
                }
                80.toShort() -> {
                    setAvCodecId(1)
                }
            }
            initEncodec()
        }

        // Frames that arrive while no surface is ready are not written to the decoder.
        val surfaceReady = isSurfaceReady()
        if (surfaceReady) {
            jniNativeDecode?.let {
                jniNativeDecode!!.writeVideoBuffer(nBuf, offset, nBufSize, frameInfo, mPlayer)
                if (!renderSuccess) {
                    onFirstFrame?.invoke()
                }
                renderSuccess = true
            }

        } else {
            if (!surfaceReady) {
                if (isQuitVideoDecode()) {
                    //循环写视频的函数停止定时循环器
                    cancelVideoReceiveBlock.invoke()
                    ViseLog.i("QuitVideoDecode cancel video loop Receive")
                }
                ViseLog.e("TextureView is not ready.")
            }

        }
    }

    override fun stopEncodec() {
        jniNativeDecode?.let {
            jniNativeDecode!!.stopVideoDecode(mPlayer)
            ViseLog.i("SoftWareDecode: stopVideoDecode Success")
        }
    }

    override fun pauseEncodec() {
        jniNativeDecode?.let {
            jniNativeDecode!!.pauseVideoDecode(mPlayer)
        }
    }

    override fun snapshotEncdec(path: String?, back: SnapshotCallBack?) {
        jniNativeDecode?.let {
            jniNativeDecode!!.getSnapshot(back, mPlayer, path)
        }
    }


    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        textureAvailableController()
        ViseLog.i("SoftWareDecode: onSurfaceTextureAvailable() method invoke")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        ViseLog.i("SoftWareDecode: onSurfaceTextureSizeChanged() method invoke")
    }

    /**
     * The texture is kept in mSurfaceTexture whether or not decoding ends, so a later
     * onSurfaceTextureAvailable can reattach it to a new TextureView.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mSurfaceTexture = surface
        // Only on quit are the native decoder stopped and the texture and Surface released;
        // otherwise both survive the view.
        if (isQuitVideoDecode()) {
            stopEncodec()
            mSurfaceTexture!!.release()
            getMSurface()!!.release()
            setMSurface(null)
            mSurfaceTexture = null
            ViseLog.i("release SurfaceView")
        }
        setMTextureView(null)
        ViseLog.i("release mTextureView")
        ViseLog.i("SoftWareDecode: onSurfaceTextureDestroyed() method invoke")
        setSurfaceReady(false)
        // Returning false tells TextureView not to release the SurfaceTexture itself, which the
        // reattach path depends on.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }


    /**
     * Maps the video rectangle onto a content rectangle, then centres it. Example: a 640x360 video
     * in a 1080x1920 view fits both ways, so the mapping is identity and the offsets are 0. A
     * 1920x1080 video in a 1080x600 view fits neither way, so it is scaled to 1080x600 and
     * pre-translated by (420, 240).
     */
    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int, viewWidth: Int, viewHeight: Int) {
        val contentUnScale: RectF = RectF(0f, 0f, videoWidth.toFloat(), videoHeight.toFloat())
        var newWidthF: Float = viewWidth.toFloat()
        var newHeightF: Float = viewHeight.toFloat()
        val aspectRatioF = newWidthF / newHeightF

        var contentScaleWidth = 0f
        var contentScaleHeight = 0f
        if (videoWidth <= viewWidth) {
            contentScaleWidth = videoWidth.toFloat()
        }
        if (videoHeight <= viewHeight) {
            contentScaleHeight = videoHeight.toFloat()
        }
        if (contentScaleHeight > 0 && contentScaleWidth <= 0) {
            contentScaleWidth = contentScaleWidth * aspectRatioF

        }
        if (contentScaleWidth > 0 && viewHeight <= 0) {
            contentScaleHeight = contentScaleWidth / aspectRatioF

        }
        if (contentScaleWidth <= 0 && contentScaleHeight <= 0) {
            contentScaleWidth = newWidthF
            contentScaleHeight = newHeightF
        }
        val contentScale: RectF = RectF(0f, 0f, contentScaleWidth, contentScaleHeight)
        val matrix: Matrix = Matrix()
        matrix.setRectToRect(contentUnScale, contentScale, Matrix.ScaleToFit.FILL)

        val offseX: Float = (videoWidth - contentScaleWidth) / 2
        val offseY: Float = (videoHeight - contentScaleHeight) / 2

        matrix.preTranslate(offseX, offseY)

        getMTextureView()!!.setTransform(matrix)
    }


    /**
     * The first time a texture appears, this creates the Surface and binds it to the native player
     * if one exists. On later appearances it keeps the old Surface and moves the retained
     * SurfaceTexture into the new TextureView, so native drawing continues unchanged.
     */
    fun textureAvailableController() {
        if (getMSurface() == null) {//mSurface为空说明是第一次显示
            setMSurface(Surface(getMTextureView()!!.surfaceTexture))
            if (mPlayer != 0L) {
                jniNativeDecode?.setNativeDisplaySurface(getMSurface(), mPlayer)
            }
        } else {//mSurface不为空说明不再显示页面被销毁又再次进行绑定
            if (mSurfaceTexture != null) {//mSurfaceTexture不为空，防止回收的mSurface对象无法绑定到新的mTextureView中
                getMTextureView()?.let {
                    getMTextureView()!!.setSurfaceTexture(mSurfaceTexture!!)
                }
            }
        }
        // Marking the surface ready lets onFrameInfo resume writing frames.
        setSurfaceReady(true)
    }


}
