/*
 * success carries no data; only fail reports something, an int code.
 */
package com.briririo.business.liveview.listener;

/** Result of silencing the siren. */
public interface CloseAlarmListener {
    void success();

    void fail(int code);
}
