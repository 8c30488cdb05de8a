/*
 * Replaces SystemClock.sleep in Robolectric. Off the main thread it blocks for the requested time
 * and then advances the paused clock. On the main thread it only advances the clock, as
 * Robolectric does.
 */
package com.renrilin.advantage;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as a device has it for the app's own threads: SystemClock.sleep on a thread other than the
 * main one waits that long for real, then moves the clock on. Robolectric's clock only moves on, so the
 * app's polling and sending threads (PollingThread, ThreadMessageSender) spun without a pause, flooded
 * the main looper and kept idle() from ever ending on a two-core machine.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // Comparing loopers tells the main thread apart; blocking it for real would stall the test
        // that drives that looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without advancing the clock, so an
                // interrupted thread sees no time pass.
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
