/*
 * Single-field reply holding the switch state as one unsigned char.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The privacy (lens cover) switch: 1 = lens covered. */
public class PrivacySwitchRespBean {
    /**
     * Starts at 0, so an undecoded bean reads as the uncovered state.
     */
    @_UnsignedChar
    public FWUnsignedChar uEnable = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "PrivacySwitchRespBean{" + "uEnable=" + uEnable.getValue() + "}";
    }
}
