/*
 * A holder with plain getters and setters that computes nothing itself. Callers set both counts,
 * and any per-second figure is left to them, as the difference of the two.
 */
package com.briririo.business.liveview.bean;

/** Received video bytes, in total and as of the last second. */
public class BitRateBean {
    private long currentReceiveTotalVideoFrameSize;
    private long lastSecondReceiveTotalVideoFrameSize;

    public long getCurrentReceiveTotalVideoFrameSize() {
        return currentReceiveTotalVideoFrameSize;
    }

    public void setCurrentReceiveTotalVideoFrameSize(long size) {
        currentReceiveTotalVideoFrameSize = size;
    }

    public long getLastSecondReceiveTotalVideoFrameSize() {
        return lastSecondReceiveTotalVideoFrameSize;
    }

    public void setLastSecondReceiveTotalVideoFrameSize(long size) {
        lastSecondReceiveTotalVideoFrameSize = size;
    }
}
