/*
 * Drives video decoding for a P2P stream by choosing a hardware or software decoder, attaching a
 * TextureView into a host container, and running a cancellable background loop that receives frame
 * data. init or reInit creates the decoder held in enCodec; its callbacks record the largest video
 * size it reports and pass it back through setVideoWidth/setVideoHeight. If the hardware decoder's
 * fallback lambda runs, enCodec is swapped to a software decoder on the same view, and
 * hardCodeSupport is cleared so later calls skip hardware. The receive loop runs in one stored
 * job, and a new loop always cancels and joins the old one first.
 */
package com.briririo.p2p.tutk.video

import android.content.Context
import android.graphics.Bitmap
import android.view.TextureView
import android.view.ViewGroup
import com.briririo.p2p.bean.FrameInfo
import com.briririo.p2p.tutk.ApiP2pCmdApplication
import com.briririo.p2p.tutk.base.BaseVideoDecode
import com.briririo.p2p.tutk.jni.JNINativeDecode
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * The class is its own coroutine scope, backed by MainScope, so the size-update launches inside
 * decoder callbacks run on the main dispatcher.
 */
class CommonVideoController(private val context: Context, private val jniNativeDecode: JNINativeDecode?) : CoroutineScope by MainScope() {
    // 解码控制类,分硬解和软解
    var enCodec: BaseVideoDecode? = null

    // true --> 硬解, false --> 软解
    private var hardCodeSupport = ApiP2pCmdApplication.hardCodeSupport()
    /**
     * The running receive loop; only one is kept, and a new loop replaces it after cancelling it.
     */
    private var loopJob: Job? = null

    // 视频最大宽高
    var maxVideoWidth: Int = 0
    /**
     * Both start at 0 and are set from the decoder's reported maxima inside its callbacks, falling
     * back to AVFrame defaults when enCodec is null.
     */
    var maxVideoHeight: Int = 0

    /**
     * 直接初始化
     */
    fun init(textureView: TextureView?, viewContainer: ViewGroup, block: (() -> Unit)?) {
        // TextureView 初始化
        val mTextureView = textureView ?: CTextureView(context)
        // The view is added to the container before a decoder exists; the decoder receives it
        // later through setTextureView.
        viewContainer.addView(mTextureView)
        // 创建解码对教
        if (hardCodeSupport) {
            // The first lambda handles successful hardware setup; the trailing lambda replaces
            // enCodec with a software decoder on the same TextureView.
            enCodec = HardWareDecode(context, {
                launch {
                    this@CommonVideoController.maxVideoHeight = enCodec?.getMaxVideoHeight() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_HEIGHT
                    this@CommonVideoController.maxVideoWidth = enCodec?.getMaxVideoWidth() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_WIDTH
                    ViseLog.e("初始化硬解码成功--> maxVideoWidth = $maxVideoWidth, maxVideoHeight = $maxVideoHeight")
                }
            }) {
                ViseLog.i("Switch to soft decode")
                enCodec = SoftWareDecode(context, jniNativeDecode, block = {
                    enCodec?.setVideoWidth(maxVideoWidth)
                    enCodec?.setVideoHeight(maxVideoHeight)
                })
                // Clearing the flag makes later init and reInit calls build a software decoder
                // directly.
                hardCodeSupport = false
                enCodec?.setTextureView(mTextureView)
                enCodec?.setYuvFmt(2)
                (enCodec as? SoftWareDecode)?.textureAvailableController()
                // The caller's block runs only on this fallback path, not after normal hardware or
                // software setup.
                block?.invoke()
            }
        } else {
            enCodec = SoftWareDecode(context, jniNativeDecode, block = {
                launch {
                    this@CommonVideoController.maxVideoWidth = enCodec?.getMaxVideoWidth() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_WIDTH
                    this@CommonVideoController.maxVideoHeight = enCodec?.getMaxVideoHeight() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_HEIGHT
                    ViseLog.d("宽高 MaxVideoWidth --> $maxVideoWidth, MaxVideoHeight --> $maxVideoHeight")
                    enCodec?.setVideoWidth(maxVideoWidth)
                    enCodec?.setVideoHeight(maxVideoHeight)
                }
            })
        }

        // On a first init these sizes are still 0 unless an earlier callback already set them.
        if (hardCodeSupport) {
            enCodec?.setVideoWidth(maxVideoWidth)
            enCodec?.setVideoHeight(maxVideoHeight)
        }
        enCodec?.setTextureView(mTextureView)
        enCodec?.setYuvFmt(2)
    }

    /**
     * 重新初始化
     */
    fun reInit(textureView: TextureView?, viewContainer: ViewGroup, successBlock: ((TextureView) -> Unit)?) {
        // Stays null when enCodec is null, which makes the block below create the view instead.
        var mTextureView: TextureView? = null
        // 如果原有的解码对象正在运行中且未退出,则不需要重新初始化
        if (enCodec != null) {
            // A null quit state counts as quit, so the decoder is rebuilt instead of skipped.
            val quit = enCodec?.isQuitVideoDecode() ?: true
            if (quit) {
                ViseLog.i("enCodec is change, reInit again")
                viewContainer.removeAllViews()
                mTextureView = textureView ?: CTextureView(context)
                // The caller gets the new view before it is added to the container and handed to
                // the decoder.
                successBlock?.invoke(mTextureView!!)
            } else {
                ViseLog.i("Video not quit, no need to resume textureView")
                // A decoder that has not quit keeps its current view and state, so nothing is
                // rebuilt.
                return
            }
        }

        if (mTextureView == null) {
            ViseLog.i("enCodec is null, reInit again")
            // Clearing the container first leaves the new view as its only child in both branches.
            viewContainer.removeAllViews()
            mTextureView = textureView ?: CTextureView(context)
            successBlock?.invoke(mTextureView!!)
        }

        viewContainer.addView(mTextureView)
        // 创建解码对教
        if (hardCodeSupport) {
            enCodec = HardWareDecode(context, {
                launch {
                    this@CommonVideoController.maxVideoHeight = enCodec?.getMaxVideoHeight() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_HEIGHT
                    this@CommonVideoController.maxVideoWidth = enCodec?.getMaxVideoWidth() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_WIDTH
                    ViseLog.e("初始化硬解码成功--> maxVideoWidth = $maxVideoWidth, maxVideoHeight = $maxVideoHeight")
                    enCodec?.setVideoWidth(maxVideoWidth)
                    enCodec?.setVideoHeight(maxVideoHeight)
                    // Unlike init, reInit's success callbacks also reset the quit flag after
                    // applying the sizes.
                    enCodec?.setQuitVideoDecode(false)
                }
            }) {
                enCodec = SoftWareDecode(context, jniNativeDecode, block = {
                    enCodec?.setVideoWidth(maxVideoWidth)
                    enCodec?.setVideoHeight(maxVideoHeight)
                })
                hardCodeSupport = false
                enCodec?.setTextureView(mTextureView!!)
                enCodec?.setYuvFmt(2)
                (enCodec as? SoftWareDecode)?.textureAvailableController()
            }
        } else {
            enCodec = SoftWareDecode(context, jniNativeDecode, block = {
                launch {
                    this@CommonVideoController.maxVideoHeight = enCodec?.getMaxVideoHeight() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_HEIGHT
                    this@CommonVideoController.maxVideoWidth = enCodec?.getMaxVideoWidth() ?: AVFrame.DefaultValue.DEFAULT_VIDEO_WIDTH
                    ViseLog.e("初始化软解码成功--> maxVideoWidth = $maxVideoWidth, maxVideoHeight = $maxVideoHeight")
                    enCodec?.setVideoWidth(maxVideoWidth)
                    enCodec?.setVideoHeight(maxVideoHeight)
                    enCodec?.setQuitVideoDecode(false)
                }
            })
        }

        if (hardCodeSupport) {
            enCodec?.setVideoWidth(maxVideoWidth)
            enCodec?.setVideoHeight(maxVideoHeight)
        }
        enCodec?.setTextureView(mTextureView!!)
        enCodec?.setYuvFmt(2)
        // Marking the decoder active makes a further reInit return early until the decoder reports
        // that it has quit.
        enCodec?.setQuitVideoDecode(false)
    }

    /**
     * 根据外部传进来解码类型是硬解还是软解
     */
    fun setDecodeMode(isHardDecode: Boolean) {
        // Affects only the next init or reInit; an existing enCodec is not replaced.
        hardCodeSupport = isHardDecode
    }

    /**
     * 清空未解的视频帧
     */
    fun clearLocalVideoBuffer() {
        (enCodec as? SoftWareDecode)?.pauseEncodec()
        // Only a software decoder is paused here; a hardware decoder's buffer is left untouched.
        if (enCodec is HardWareDecode) {
            // 硬解码不做处理
        }
    }

    /**
     * 截图
     */
    fun snapshot(): Bitmap? {
        // Returns null when there is no decoder or view; TextureView.getBitmap also returns null
        // if its surface is not yet available.
        return enCodec?.getMTextureView()?.bitmap
    }

    /**
     * 重置textureView大小和方向
     */
    fun reInitTextureScale() {
        (enCodec?.getMTextureView() as? CTextureView)?.setInitScale()
    }

    /**
     * 开启视频循环接收超时处理
     *
     * isSupportCheckStreaming 是否需要检测超时
     * channelId P2p回调中返回的整型ChannelId
     * failureBlock --> 由该处理视频显示逻辑
     */
    suspend fun loopReceiveFrameData(
        channelId: Int,
        isSupportCheckStreaming: Boolean,
        deviceUUid: String,
        ownerTinyUid: String?,
        cancelBlock: (() -> Unit)?,
        block: (Int, ByteArray, Int, Byte, Byte, Int, Int, Byte, Short) -> Unit,
        failureBlock: ((Int) -> Unit)?
    ) {
        // Waits for the previous loop to finish before cancelBlock runs, so two loops never
        // deliver frames at the same time.
        cancelVideoLoopReceiver()
        cancelBlock?.invoke()
        ViseLog.i("new loop Receive FrameData Start")
        // The nine-argument raw callback is passed and the FrameInfo callback is left null;
        // loopReceiveFrameData2 does the reverse.
        loopReceive(
            isSupportCheckStreaming,
            channelId,
            failureBlock,
            ownerTinyUid,
            deviceUUid,
            block,
            null
        )
    }

    /**
     * 开启视频循环接收超时处理
     *
     * isSupportCheckStreaming 是否需要检测超时
     * channelId P2p回调中返回的整型ChannelId
     * failureBlock --> 由该处理视频显示逻辑
     */
    suspend fun loopReceiveFrameData2(
        channelId: Int,
        isSupportCheckStreaming: Boolean,
        deviceUUid: String,
        ownerTinyUid: String?,
        cancelBlock: (() -> Unit)?,
        block: (FrameInfo) -> Unit,
        failureBlock: ((Int) -> Unit)?
    ) {
        // Same cancel-and-join order as loopReceiveFrameData; the only difference is that frames
        // arrive as FrameInfo.
        cancelVideoLoopReceiver()
        cancelBlock?.invoke()
        ViseLog.i("new loop Receive FrameData Start 2")
        loopReceive(
            isSupportCheckStreaming,
            channelId,
            failureBlock,
            ownerTinyUid,
            deviceUUid,
            null,
            block
        )
    }

    /**
     * 视频循环接收超时的实现
     *
     * isSupportCheckStreaming 是否需要检测超时
     * channelId P2p回调中返回的整型ChannelId
     * failureBlock --> 由该处理视频显示逻辑
     */
    private fun loopReceive(
        isSupportCheckStreaming: Boolean,
        channelId: Int,
        failureBlock: ((Int) -> Unit)?,
        ownerTinyUid: String?,
        deviceUUid: String,
        block: ((Int, ByteArray, Int, Byte, Byte, Int, Int, Byte, Short) -> Unit)?,
        blcok2: ((FrameInfo) -> Unit)?
    ) {
        // The loop runs on Dispatchers.IO, and its job is kept so cancelVideoLoopReceiver can stop
        // it.
        loopJob = launch(Dispatchers.IO) {
            this.loopReceive(
                isSupportCheckStreaming,
                channelId,
                failureBlock,
                ownerTinyUid,
                deviceUUid,
                block,
                blcok2
            )
        }
    }

    /**
     * @desc 取消循环接收
     */
    suspend fun cancelVideoLoopReceiver() {
        // Does nothing when no loop has started, yet still logs success.
        loopJob?.cancelAndJoin()
        ViseLog.i("ReceiveFrameData data cancel success")
    }
}
