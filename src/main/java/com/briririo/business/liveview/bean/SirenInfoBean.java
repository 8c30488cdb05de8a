/*
 * Public fields, set and read directly; a fresh bean holds zero in each.
 */
package com.briririo.business.liveview.bean;

/** The siren's state. */
public class SirenInfoBean {
    public byte enable;
    public byte type;
    public short duration;
    public short surplusduration;
    public short volume;
}
