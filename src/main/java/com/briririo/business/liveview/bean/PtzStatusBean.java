/*
 * Three public bytes. toString prints them signed, so a byte above 127 shows as a negative number.
 */
package com.briririo.business.liveview.bean;

/** Pan/tilt state: the command it answers, its result and the tracking state. */
public class PtzStatusBean {
    public byte statusCmd;
    public byte result;
    public byte trackingStatus;

    @Override
    public String toString() {
        return "PtzStatusBean{statusCmd=" + statusCmd + ", result=" + result + ", trackingStatus=" + trackingStatus + "}";
    }
}
