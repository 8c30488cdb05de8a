package com.briririo.p2p.tutk.callback;

import app.annotations2.i_2;

/**
 * description 音频编解码处理完成后的回调
 *
 */
public interface AudioEncoderCallBack {
   /**
    * Results come back per direction: encoded bytes through audioEncode, decoded bytes through
    * audioDecode.
    */
   void audioEncode(@i_2 byte[] encodeData);
   void audioDecode(@i_2 byte[] decodeData);
}
