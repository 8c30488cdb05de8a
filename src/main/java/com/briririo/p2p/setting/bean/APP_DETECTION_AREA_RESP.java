/*
 * Five-field detection-area reply of unsigned chars, all 0 until decoded, printed raw by toString.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The motion detection area. */
public class APP_DETECTION_AREA_RESP {
    @_UnsignedChar
    public FWUnsignedChar enable = new FWUnsignedChar((short) 0);
    /**
     * Each edge is limited to 0 to 255. Nothing here checks that left is below right or top is
     * below bottom.
     */
    @_UnsignedChar
    public FWUnsignedChar left = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar top = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar right = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar bottom = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_DETECTION_AREA_RESP{" + "enable=" + enable.getValue() + ", " + "left=" + left.getValue() + ", " + "top=" + top.getValue() + ", " + "right=" + right.getValue() + ", " + "bottom=" + bottom.getValue() + "}";
    }
}
