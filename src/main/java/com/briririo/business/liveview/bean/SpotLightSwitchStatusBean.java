/*
 * Two public byte fields, both zero until set.
 */
package com.briririo.business.liveview.bean;

/** The spotlight's switch state and brightness. */
public class SpotLightSwitchStatusBean {
    public byte status;
    public byte luminance;
}
