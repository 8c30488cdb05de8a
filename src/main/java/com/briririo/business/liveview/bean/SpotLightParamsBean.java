/*
 * Four public byte fields; in Java, values above 127 read back negative.
 */
package com.briririo.business.liveview.bean;

/** The spotlight's settings. */
public class SpotLightParamsBean {
    public byte enable;
    public byte duration;
    public byte luminance;
    public byte surplusduration;
}
