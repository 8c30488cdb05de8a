/*
 * Two-field reply of unsigned chars giving the switch state and a brightness, both 0 until
 * decoded.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The spotlight's switch state and brightness. */
public class SpotLightSwitchStatusRespBean {
    @_UnsignedChar
    public FWUnsignedChar status = new FWUnsignedChar((short) 0);
    /**
     * A level from 0 to 255 with no range check in this class.
     */
    @_UnsignedChar
    public FWUnsignedChar luminance = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "SpotLightSwitchStatusRespBean{" + "status=" + status.getValue() + ", " + "luminance=" + luminance.getValue() + "}";
    }
}
