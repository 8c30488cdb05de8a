/*
 * success carries no data; only fail reports a code, as an int.
 */
package com.briririo.business.liveview.listener;

/** Result of pausing playback. */
public interface PlayBackPauseListener {
    void success();

    void fail(int code);
}
