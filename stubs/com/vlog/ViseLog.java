// Stand-in for ViseLog (com.vlog.ViseLog), a logging library not served by Maven Central.
// Keeps the members the app calls: messages go to the planted trees while logging is allowed.
package com.vlog;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViseLog {
    public interface Tree {
        void log(int priority, String tag, String message);
    }

    public static final class LogConfig {
        volatile boolean allowLog = true;
        volatile boolean showBorders;

        public LogConfig configAllowLog(boolean allow) { allowLog = allow; return this; }

        public LogConfig configShowBorders(boolean show) { showBorders = show; return this; }
    }

    /** What setTag returns: logs once under the given tag. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) { this.tag = tag; }

        public void d(Object msg) { log(Log.DEBUG, tag, msg); }
        public void i(Object msg) { log(Log.INFO, tag, msg); }
        public void w(Object msg) { log(Log.WARN, tag, msg); }
        public void e(Object msg) { log(Log.ERROR, tag, msg); }
    }

    private static final String TAG = "ViseLog";
    private static final LogConfig CONFIG = new LogConfig();
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();

    private ViseLog() {}

    public static LogConfig getLogConfig() { return CONFIG; }

    public static void plant(Tree tree) { TREES.add(tree); }

    public static void uprootAll() { TREES.clear(); }

    public static Tagged setTag(String tag) { return new Tagged(tag); }

    public static void d(Object msg) { log(Log.DEBUG, TAG, msg); }
    public static void i(Object msg) { log(Log.INFO, TAG, msg); }
    public static void w(Object msg) { log(Log.WARN, TAG, msg); }
    public static void e(Object msg) { log(Log.ERROR, TAG, msg); }

    static void log(int priority, String tag, Object msg) {
        if (!CONFIG.allowLog || TREES.isEmpty()) return;
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        for (Tree tree : TREES) tree.log(priority, tag, text);
    }
}
