package com.vise.log.inner;

import timber.log.Timber;

/**
 * Stand-in for ViseLog's LogcatTree (com.vise.log.inner, not served on Maven Central): a Timber tree
 * that writes to logcat.
 */
public class LogcatTree extends Timber.DebugTree {
}
