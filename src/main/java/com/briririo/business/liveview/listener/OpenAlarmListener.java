/*
 * Like CloseAlarmListener, success carries no data and fail an int code.
 */
package com.briririo.business.liveview.listener;

/** Result of sounding the siren. */
public interface OpenAlarmListener {
    void success();

    void fail(int code);
}
