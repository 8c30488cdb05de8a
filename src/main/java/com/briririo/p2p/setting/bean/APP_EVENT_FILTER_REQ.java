/*
 * Single unsigned-char reply to queryEventFilter, starting at 0.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Event filter: 0 all motion, 1 people only. */
public class APP_EVENT_FILTER_REQ {
    /**
     * Defaults to 0, which an undecoded bean shares with the all-motion setting.
     */
    @_UnsignedChar
    public FWUnsignedChar filter = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_EVENT_FILTER_REQ{" + "filter=" + filter.getValue() + "}";
    }
}
