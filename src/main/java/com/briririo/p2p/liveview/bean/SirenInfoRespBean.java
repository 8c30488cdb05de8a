/*
 * Five-field siren reply; every field is an unsigned char that starts at 0 and toString prints all
 * of them raw.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The siren's state. */
public class SirenInfoRespBean {
    @_UnsignedChar
    public FWUnsignedChar enable = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar type = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar duration = new FWUnsignedChar((short) 0);
    /**
     * Held as an unsigned char like duration, so both fit 0 to 255. The class never keeps
     * surplusduration at or below duration.
     */
    @_UnsignedChar
    public FWUnsignedChar surplusduration = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar volume = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "SirenInfoRespBean{" + "enable=" + enable.getValue() + ", " + "type=" + type.getValue() + ", " + "duration=" + duration.getValue() + ", " + "surplusduration=" + surplusduration.getValue() + ", " + "volume=" + volume.getValue() + "}";
    }
}
