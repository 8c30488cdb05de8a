/*
 * Pairs an echoed command value with its result, both unsigned chars defaulting to 0.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Reply to a playback command: the command it answers and its result. */
public class PlayBackRespBean {
    /**
     * Nothing here checks command against the request that was sent, so matching a reply to its
     * command is left to the caller.
     */
    @_UnsignedChar
    public FWUnsignedChar command = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "PlayBackRespBean{" + "command=" + command.getValue() + ", " + "result=" + result.getValue() + "}";
    }
}
