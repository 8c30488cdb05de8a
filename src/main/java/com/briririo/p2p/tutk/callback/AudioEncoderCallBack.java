/*
 * Callback that receives encoded or decoded audio bytes, each possibly null.
 */
package com.briririo.p2p.tutk.callback;

import org.jetbrains.annotations.Nullable;

/**
 * description 音频编解码处理完成后的回调
 *
 */
public interface AudioEncoderCallBack {
   void audioEncode(@Nullable byte[] encodeData);
   void audioDecode(@Nullable byte[] decodeData);
}
