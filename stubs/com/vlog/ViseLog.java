package com.vlog;

import timber.log.Timber;

/**
 * Stand-in for ViseLog (com.vlog, not served on Maven Central): the log calls the BLE code makes,
 * passed on to Timber.
 */
public final class ViseLog {
    private ViseLog() {
    }

    public static void d(Object msg) {
        Timber.d("%s", msg);
    }

    public static void i(Object msg) {
        Timber.i("%s", msg);
    }

    public static void w(Object msg) {
        Timber.w("%s", msg);
    }

    public static void e(Object msg) {
        Timber.e("%s", msg);
    }
}
