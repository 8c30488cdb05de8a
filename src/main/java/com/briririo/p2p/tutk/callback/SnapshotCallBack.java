package com.briririo.p2p.tutk.callback;

import app.annotations2.i_2;

/**
 * description 视频截图回调
 *
 */
public interface SnapshotCallBack {

    /**
     * note 截图回调方法
     * @param result 截图结果
     */
    void jniCallback(@i_2 String result);
}
