/*
 * Apart from onFrameInfo, every method matches CommonLiveOrPlaybackStartListener in name and
 * parameters, so one implementation can forward to the other method by method. fail carries an int
 * code, while the status callbacks take boxed Short and Long values.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.TimeZoneNotifyBean;
import com.briririo.p2p.bean.FrameInfo;

/**
 * Events of a live or playback stream of LiveViewBusiness2: as CommonLiveOrPlaybackStartListener,
 * but each frame comes as one FrameInfo.
 */
public interface CommonLiveOrPlaybackListener {
    void onLoad();

    void onPlayBackStatus(Short command, Short status);

    void cameraLensStatus(Short lensStatus);

    void onFrameInfo(FrameInfo frameInfo);

    void videoResolutionChange(byte resolution, int timeStamp);

    void timeZoneChange(TimeZoneNotifyBean timeZoneNotifyBean);

    void audioStatus(Short audioStatus);

    void bitRateStatus(Long videoFrameSize);

    void videoStatusChange(boolean isLive, int timeStamp);

    void fail(int code);
}
