/*
 * Three unsigned chars that serve both as the qryAlerts reply and as the @FWObject body of
 * setAlerts.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Alert (notification) settings; sent back whole when one of them changes. */
public class APP_NOTIFICATION_REQ {
    /**
     * All three fields start at 0, so a bean built fresh rather than taken from qryAlerts sends
     * zeros for anything left unset.
     */
    @_UnsignedChar
    public FWUnsignedChar enable = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar sensitivity = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar interval = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_NOTIFICATION_REQ{" + "enable=" + enable.getValue() + ", " + "sensitivity=" + sensitivity.getValue() + ", " + "interval=" + interval.getValue() + "}";
    }
}
