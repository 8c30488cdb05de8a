/*
 * Two-field reply of annotated unsigned chars, both starting at 0 and printed raw by toString.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Whether a floodlight is fitted, and its light setting. */
public class FloodLightParamsRespBean {
    /**
     * A bean left undecoded reports exist as 0, so a zero here cannot be told apart from no reply.
     */
    @_UnsignedChar
    public FWUnsignedChar exist = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar light = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "FloodLightParamsRespBean{" + "exist=" + exist.getValue() + ", " + "light=" + light.getValue() + "}";
    }
}
