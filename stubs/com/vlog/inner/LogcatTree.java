// Stand-in for ViseLog's LogcatTree (com.vlog.inner), not served by Maven Central: writes to logcat.
package com.vlog.inner;

import android.util.Log;

import com.vlog.ViseLog;

public class LogcatTree implements ViseLog.Tree {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
