// Small working replacement of ViseLog's logcat tree (com.vlog, not served): writes to android.util.Log.
package com.vlog.inner;

public class LogcatTree {
    public void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
