/*
 * Carries the camera's video coding standard as one unsigned byte, defaulting to 0.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Video coding standard: 0 H.264. */
public class APP_VIDEO_STANDARD_RESP {
    @_UnsignedChar
    public FWUnsignedChar mode = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        // Prints the raw code, e.g. mode=0.
        return "APP_VIDEO_STANDARD_RESP{" + "mode=" + mode.getValue() + "}";
    }
}
