/*
 * Handed to the listeners' timeZoneChange. Both time zones start as null until set.
 */
package com.briririo.business.liveview.bean;

import java.util.TimeZone;

/** The stream's time zone and the device's own, and whether the stream is live. */
public class TimeZoneNotifyBean {
    public boolean isLiveStream;
    public TimeZone timeZone;
    public TimeZone currentDeviceTimeZone;
}
