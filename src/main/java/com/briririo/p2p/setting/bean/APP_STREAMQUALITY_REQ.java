/*
 * Carries one unsigned byte that picks the camera's video clarity, 0 (1080p) by default.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Video clarity: 0 1080p, 1 720x480, 2 352x288, 3 auto, 4 2K. */
public class APP_STREAMQUALITY_REQ {
    @_UnsignedChar
    public FWUnsignedChar quality = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        // Prints the raw code, so auto shows as quality=3.
        return "APP_STREAMQUALITY_REQ{" + "quality=" + quality.getValue() + "}";
    }
}
