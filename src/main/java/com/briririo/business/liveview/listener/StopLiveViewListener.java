/*
 * success carries no data; fail passes the int failure code.
 */
package com.briririo.business.liveview.listener;

/** Result of stopping the live stream. */
public interface StopLiveViewListener {
    void success();

    void fail(int code);
}
