/*
 * Callback for audio frames received and sent, each with buffer, valid length, channel and
 * timestamp.
 */
package com.briririo.p2p.tutk.callback;

import org.jetbrains.annotations.NotNull;

/**
 * description 音频数据传输
 */
public interface AudioFrameInfoCallBack {
    void onReceiveFrameInfo(@NotNull byte[] buf, int length, int channel, long timestamp);
    void onSendFrameInfo(@NotNull byte[] buf, int length, int channel, long timestamp);
}
