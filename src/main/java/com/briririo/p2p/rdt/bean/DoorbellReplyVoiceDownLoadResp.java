/*
 * Two-byte reply to doorbellVoiceReplyDownLoad, with both fields unsigned chars starting at 0.
 */
package com.briririo.p2p.rdt.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Reply to a voice reply download: the RDT channel to read. */
public class DoorbellReplyVoiceDownLoadResp {
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    /**
     * Stays 0 on an undecoded bean, so check result before opening a channel with it.
     */
    @_UnsignedChar
    public FWUnsignedChar mServerRDTChannelId = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "DoorbellReplyVoiceDownLoadResp{" + "result=" + result.getValue() + ", " + "mServerRDTChannelId=" + mServerRDTChannelId.getValue() + "}";
    }
}
