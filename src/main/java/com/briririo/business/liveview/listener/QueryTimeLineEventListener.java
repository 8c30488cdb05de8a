/*
 * data hands over parsed positions with eventStartTime as a boxed Long. existSd, timeOut and fail
 * each report a different outcome.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.TimeLineEventParser;

import java.util.List;

/** A day's timeline events, whether the card holds any, a timeout or the failure code. */
public interface QueryTimeLineEventListener {
    void data(List<TimeLineEventParser.TimeLinePositionInfo> events, Long eventStartTime);

    void existSd(boolean exist);

    void timeOut();

    void fail(int code);
}
