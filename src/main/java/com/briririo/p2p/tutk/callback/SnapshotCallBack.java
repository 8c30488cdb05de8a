package com.briririo.p2p.tutk.callback;

import org.jetbrains.annotations.Nullable;

/**
 * description 视频截图回调
 *
 */
public interface SnapshotCallBack {

    /**
     * note 截图回调方法
     * @param result 截图结果
     */
    void jniCallback(@Nullable String result);
}
