/*
 * Holds the AI box's pairing state as two unsigned bytes, status and timeout, both starting at 0.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The AI box's pairing mode and how long it stays open (seconds). */
public class APP_SET_AIBOX_PAIR_STATUS {
    @_UnsignedChar
    public FWUnsignedChar status = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar timeout = new FWUnsignedChar((short) 0);
    /**
     * Ten reserved bytes after the two fields.
     */
    public EmptyPack emptyPack = new EmptyPack(10);
}
