package com.vlog.inner;

import timber.log.Timber;

/**
 * Stand-in for ViseLog's LogcatTree (com.vlog.inner, not served on Maven Central): a Timber tree
 * that writes to logcat.
 */
public class LogcatTree extends Timber.DebugTree {
}
