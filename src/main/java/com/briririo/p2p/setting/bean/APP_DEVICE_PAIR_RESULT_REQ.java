/*
 * Request bean that pairs a result byte with a fixed-width MAC string.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._String;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWString;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Tells the AI box how binding the camera with this MAC ended. */
public class APP_DEVICE_PAIR_RESULT_REQ {
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    /**
     * An empty default of width 18, set in the annotation and the constructor alike.
     */
    @_String(18)
    public FWString mac = new FWString("", 18);
}
