/*
 * Holds a five-field device reply in which every field is an annotated unsigned char that starts
 * at 0. The reply decoded into the bean overwrites those zeros, and toString prints the raw
 * numbers.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** The device's health report. */
public class DeviceHealthAssessmentRespBean {
    @_UnsignedChar
    public FWUnsignedChar signal = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar power = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar autoTracking = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar faceRecognition = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar humanoidRecognition = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        // Prints each getValue() in declaration order. A bean that never had a reply decoded into
        // it therefore reads all five as 0, the same as a reply that really carried zeros.
        return "DeviceHealthAssessmentRespBean{" + "signal=" + signal.getValue() + ", " + "power=" + power.getValue() + ", " + "autoTracking=" + autoTracking.getValue() + ", " + "faceRecognition=" + faceRecognition.getValue() + ", " + "humanoidRecognition=" + humanoidRecognition.getValue() + "}";
    }
}
