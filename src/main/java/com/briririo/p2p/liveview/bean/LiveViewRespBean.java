/*
 * Two-byte reply to a live-stream start, with both fields starting at 0 until decoded.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Reply to starting the live stream: result 0 = started, and the stream's audio type. */
public class LiveViewRespBean {
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    /**
     * The audio value is kept as a bare number; no mapping from it to a codec or format exists in
     * this class.
     */
    @_UnsignedChar
    public FWUnsignedChar audio = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "LiveViewRespBean{" + "result=" + result.getValue() + ", " + "audio=" + audio.getValue() + "}";
    }
}
