/*
 * Two public byte fields, read and written directly, with no accessors.
 */
package com.briririo.business.liveview.bean;

/** Whether a floodlight is fitted, and its light setting. */
public class FloodLightParamsBean {
    public byte exist;
    public byte light;
}
