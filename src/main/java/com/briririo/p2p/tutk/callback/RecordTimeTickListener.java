/*
 * Reports whole seconds only, as an int, so progress within a second is not seen.
 */
package com.briririo.p2p.tutk.callback;

/** Told the length so far, in seconds, of the recording being muxed. */
public interface RecordTimeTickListener {
    void timeTick(int timeInSeconds);
}
