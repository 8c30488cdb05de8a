/*
 * Pairing reply holding a waiting count and a fixed-width MAC string.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._String;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWString;
import com.briririo.fw.basictype.FWUnsignedChar;

/** A device asking the AI box to pair: how many are waiting and the first one's MAC. */
public class APP_DEVICE_PAIR_DEVICE_RESP {
    @_UnsignedChar
    public FWUnsignedChar count = new FWUnsignedChar((short) 0);
    /**
     * The width of 18 appears both in the annotation and in the constructor, and the two must
     * agree.
     */
    @_String(18)
    public FWString mac = new FWString("", 18);
}
