/*
 * Single unsigned-char reply to queryImageMode.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Image orientation: 0 normal, 3 flipped. */
public class APP_IMAGE_ROTATE_RESP {
    /**
     * setImageMode sends a mode value of the same unsigned-char type as this.
     */
    @_UnsignedChar
    public FWUnsignedChar mode = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_IMAGE_ROTATE_RESP{" + "mode=" + mode.getValue() + "}";
    }
}
