/*
 * One callback per posted value, always run on the main thread by CommonObserve.
 */
package com.briririo.p2p.tutk.observe;

/** Hears each value a CommonObserve posts. */
public interface Observer<T> {
    void onChanged(T value);
}
