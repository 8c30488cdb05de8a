/*
 * Six-field reply to qryDetectionSensitivity. The fields follow the same order as
 * setDetectionSensitivity's arguments, so a reply can be sent back value for value.
 */
package com.briririo.p2p.setting.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Motion detection settings: type, sensitivity and its range. */
public class APP_EVENT_DETECTION_RESP {
    @_UnsignedChar
    public FWUnsignedChar type = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar sensitivity = new FWUnsignedChar((short) 0);
    /**
     * The name enableRang is used as it stands. A change here must match setDetectionSensitivity's
     * parameter of the same name.
     */
    @_UnsignedChar
    public FWUnsignedChar enableRang = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar rangeValue = new FWUnsignedChar((short) 0);
    /**
     * valueMin and valueMax only report the bounds. Nothing here keeps sensitivity between them.
     */
    @_UnsignedChar
    public FWUnsignedChar valueMin = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar valueMax = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_EVENT_DETECTION_RESP{" + "type=" + type.getValue() + ", " + "sensitivity=" + sensitivity.getValue() + ", " + "enableRang=" + enableRang.getValue() + ", " + "rangeValue=" + rangeValue.getValue() + ", " + "valueMin=" + valueMin.getValue() + ", " + "valueMax=" + valueMax.getValue() + "}";
    }
}
