/*
 * Three-byte reply to doorbellVoiceReplyAdd, with every field an unsigned char starting at 0.
 */
package com.briririo.p2p.rdt.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Reply to adding a voice reply: how many the doorbell holds and the RDT channel to send on. */
public class DoorbellReplyVoiceAddResp {
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    /**
     * count is limited to 0 to 255. Like channel, it keeps its default 0 unless the reply sets it.
     */
    @_UnsignedChar
    public FWUnsignedChar count = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar channel = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "DoorbellReplyVoiceAddResp{" + "result=" + result.getValue() + ", " + "count=" + count.getValue() + ", " + "channel=" + channel.getValue() + "}";
    }
}
