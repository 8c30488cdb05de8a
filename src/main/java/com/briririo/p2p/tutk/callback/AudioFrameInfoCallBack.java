package com.briririo.p2p.tutk.callback;

import app.annotations2.h_2;

/**
 * description 音频数据传输
 */
public interface AudioFrameInfoCallBack {
    /**
     * Incoming and outgoing frames share one shape: buffer, length, channel and timestamp.
     */
    void onReceiveFrameInfo(@h_2 byte[] buf, int length, int channel, long timestamp);
    void onSendFrameInfo(@h_2 byte[] buf, int length, int channel, long timestamp);
}
