/*
 * Reply to qrySensitivityValue: a sensitivity value with its bounds, all unsigned chars starting
 * at 0.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Alert sensitivity with its range. */
public class APP_NOTIFICATION_RESP_NEW {
    /**
     * Reported alongside valueMin and valueMax, but no code here keeps it within them.
     */
    @_UnsignedChar
    public FWUnsignedChar sensitivity = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar valueMin = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar valueMax = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_NOTIFICATION_RESP_NEW{" + "sensitivity=" + sensitivity.getValue() + ", " + "valueMin=" + valueMin.getValue() + ", " + "valueMax=" + valueMax.getValue() + "}";
    }
}
