package com.briririo.p2p.tutk.callback;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

/**
 * The video decode base class implements this, so every decoder receives frames through
 * onFrameInfo.
 */
public interface VideoFrameInfoCallBack {

    /**
     * note 视频流回调接口
     *
     * @param buf        获取到的帧数据
     * @param width      视频流宽
     * @param height     视频流高
     * @param bufferSize buf大小
     * @param codec      视频流类型
     */
    void onFrameInfo(@Nullable byte[] buf, int width, int height, int bufferSize,
                               int codec, short count, @Nullable Function0<Unit> function);
}
