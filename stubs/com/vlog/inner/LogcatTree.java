// Small working replacement of ViseLog's logcat tree (com.vlog, not served): passes messages to Timber.
package com.vlog.inner;

import timber.log.Timber;

public class LogcatTree {
    public void log(int priority, String tag, String message) {
        Timber.tag(tag).log(priority, "%s", message);
    }
}
