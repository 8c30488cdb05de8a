/*
 * Each method is a separate stream event: loading, frames, and changes of resolution, time zone,
 * audio, bit rate and live or playback state. A frame arrives as a raw byte array, with its size,
 * type, resolution, timestamp, zone, live flag and audio type passed alongside.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.TimeZoneNotifyBean;

/** Events of a live or playback stream: frames, stream and lens states, and the failure code. */
public interface CommonLiveOrPlaybackStartListener {
    void onLoad();

    void onPlayBackStatus(Short command, Short status);

    void cameraLensStatus(Short lensStatus);

    void onFrameInfo(int frameResultCode, byte[] buf, int frameSize, byte frameType, byte resolution, int timeStamp, int timeZone, byte liveFlag, short audioType);

    void videoResolutionChange(byte resolution, int timeStamp);

    void timeZoneChange(TimeZoneNotifyBean timeZoneNotifyBean);

    void audioStatus(Short audioStatus);

    void bitRateStatus(Long videoFrameSize);

    void videoStatusChange(boolean isLive, int timeStamp);

    void fail(int code);
}
