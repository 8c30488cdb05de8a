/*
 * Abstract base for video decoders that implements the frame callback interface and holds the
 * render target, stream parameters and state flags that subclasses read. It declares the init,
 * stop, pause, snapshot and view-binding operations that subclasses must supply. The public fields
 * are also reachable through getters and setters that read or store the field directly without
 * checks. Stream parameters are nullable Integers that stay null until set. The maximum frame size
 * comes from constants on AVFrame.DefaultValue unless a subclass overrides it.
 */
package com.briririo.p2p.tutk.base;

import android.view.Surface;
import android.view.TextureView;

import com.briririo.p2p.tutk.callback.SnapshotCallBack;
import com.briririo.p2p.tutk.callback.VideoFrameInfoCallBack;

import org.jetbrains.annotations.Nullable;

/**
 * note 视频解码基类
 */
public abstract class BaseVideoDecode implements VideoFrameInfoCallBack {

    /**
     * yuv数据格式
     */
    public int yuvFmt = 2;

    /**
     * The view and the surface are held separately; nothing in this class derives one from the
     * other, so a subclass must keep them consistent when either changes.
     */
    @Nullable
    public TextureView mTextureView;
    @Nullable
    public Surface mSurface;

    /**
     * These are plain flags with no logic here; setting isQuitVideoDecode or isSurfaceReady has an
     * effect only where subclass code reads them.
     */
    public boolean isQuitVideoDecode;
    public boolean isSurfaceReady;

    /**
     * Null until a setter or a direct write fills it; unboxing it into an int before then throws
     * NullPointerException.
     */
    @Nullable
    public Integer videoWidth;
    @Nullable
    public Integer videoHeight;

    /**
     * These stream parameters are nullable boxes held alongside the size; none is checked against
     * the others or against the maximums below.
     */
    @Nullable
    public Integer avCodecId;
    @Nullable
    public Integer iFrameInterVal;

    @Nullable
    public Integer frameRate;
    @Nullable
    public Integer bitRate;

    public final boolean isQuitVideoDecode() {
        return isQuitVideoDecode;
    }

    public final void setQuitVideoDecode(boolean isQuitVideoDecode) {
        this.isQuitVideoDecode = isQuitVideoDecode;
    }

    @Nullable
    public final TextureView getMTextureView() {
        return mTextureView;
    }

    public final void setMTextureView(@Nullable TextureView mTextureView) {
        this.mTextureView = mTextureView;
    }

    @Nullable
    public final Surface getMSurface() {
        return mSurface;
    }

    public final void setMSurface(@Nullable Surface mSurface) {
        this.mSurface = mSurface;
    }

    public final boolean isSurfaceReady() {
        return isSurfaceReady;
    }

    public final void setSurfaceReady(boolean isSurfaceReady) {
        this.isSurfaceReady = isSurfaceReady;
    }

    @Nullable
    public final Integer getVideoWidth() {
        return videoWidth;
    }

    public final void setVideoWidth(@Nullable Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Nullable
    public final Integer getVideoHeight() {
        return videoHeight;
    }

    public final void setVideoHeight(@Nullable Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Nullable
    public final Integer getAvCodecId() {
        return avCodecId;
    }

    public final void setAvCodecId(@Nullable Integer avCodecId) {
        this.avCodecId = avCodecId;
    }

    @Nullable
    public final Integer getIFrameInterVal() {
        return iFrameInterVal;
    }

    public final void setIFrameInterVal(@Nullable Integer iFrameInterVal) {
        this.iFrameInterVal = iFrameInterVal;
    }

    @Nullable
    public final Integer getFrameRate() {
        return frameRate;
    }

    public final void setFrameRate(@Nullable Integer frameRate) {
        this.frameRate = frameRate;
    }

    @Nullable
    public final Integer getBitRate() {
        return bitRate;
    }

    public final void setBitRate(@Nullable Integer bitRate) {
        this.bitRate = bitRate;
    }

    public final int getYuvFmt() {
        return yuvFmt;
    }

    /**
     * Stores any int; the default is 2 and no range is enforced here.
     */
    public final void setYuvFmt(int yuvFmt) {
        this.yuvFmt = yuvFmt;
    }

    /**
     * note 初始化解码器
     */
    public abstract boolean initEncodec();

    /**
     * note 设置视频流渲染承载View
     * @param textureView view承载
     */
    public abstract void setTextureView(@Nullable TextureView textureView);

    public abstract void stopEncodec();  //停止解码

    public abstract void pauseEncodec();  // 暂停解码

    /**
     * note 视频截图方法
     * @param filePath 截图文件路径
     * @param callback 截图结果回调
     */
    public abstract void snapshotEncdec(@Nullable String filePath,@Nullable SnapshotCallBack callback);

    /** The largest frame width this decoder takes. */
    public int getMaxVideoWidth() {
        // Overridable; the base version returns a shared constant from AVFrame.DefaultValue, so
        // every subclass that does not override it reports the same limit.
        return com.briririo.p2p.tutk.video.AVFrame.DefaultValue.DEFAULT_VIDEO_WIDTH;
    }

    /** The largest frame height this decoder takes. */
    public int getMaxVideoHeight() {
        // Height counterpart of getMaxVideoWidth, taken from the same defaults holder.
        return com.briririo.p2p.tutk.video.AVFrame.DefaultValue.DEFAULT_VIDEO_HEIGHT;
    }
}
