/*
 * success passes the resolution as a raw byte; fail gives the code.
 */
package com.briririo.business.liveview.listener;

/** Result of switching the stream resolution. */
public interface SwitchResolutionListener {
    void success(byte resolution);

    void fail(int code);
}
