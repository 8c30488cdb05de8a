/*
 * Four-field spotlight reply of unsigned chars, all 0 until decoded, printed raw by toString.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The spotlight's settings. */
public class SpotLightParamsRespBean {
    @_UnsignedChar
    public FWUnsignedChar enable = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar duration = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar luminance = new FWUnsignedChar((short) 0);
    /**
     * Each value has only the 0 to 255 range of an unsigned char. The class does not relate
     * surplusduration to duration.
     */
    @_UnsignedChar
    public FWUnsignedChar surplusduration = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "SpotLightParamsRespBean{" + "enable=" + enable.getValue() + ", " + "duration=" + duration.getValue() + ", " + "luminance=" + luminance.getValue() + ", " + "surplusduration=" + surplusduration.getValue() + "}";
    }
}
