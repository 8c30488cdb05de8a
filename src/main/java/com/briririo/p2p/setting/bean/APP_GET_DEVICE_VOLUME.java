/*
 * Single unsigned-char reply to qryVolumeValue.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The device's speaker volume. */
public class APP_GET_DEVICE_VOLUME {
    /**
     * Limited to 0 to 255, with no scale defined in this class.
     */
    @_UnsignedChar
    public FWUnsignedChar volume = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_GET_DEVICE_VOLUME{" + "volume=" + volume.getValue() + "}";
    }
}
