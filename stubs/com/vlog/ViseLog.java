// Small working replacement of ViseLog (com.vlog, not served): the called members only. Messages
// go to the planted trees (one LogcatTree, passing them to Timber, from the start) while logging is allowed.
package com.vlog;

import com.vlog.inner.LogcatTree;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViseLog {
    private static final List<LogcatTree> trees = new CopyOnWriteArrayList<>(new LogcatTree[]{new LogcatTree()});
    private static final LogConfig config = new LogConfig();
    private static final ThreadLocal<String> tag = new ThreadLocal<>();

    public static final class LogConfig {
        boolean allowLog = true;

        public LogConfig configAllowLog(boolean allow) { allowLog = allow; return this; }
        public LogConfig configShowBorders(boolean show) { return this; }
    }

    /** Tagged logger: the next message uses this tag. */
    public static final class Tagged {
        public void i(Object msg) { ViseLog.i(msg); }
    }

    public static LogConfig getLogConfig() { return config; }
    public static void plant(LogcatTree tree) { trees.add(tree); }
    public static void uprootAll() { trees.clear(); }

    public static Tagged setTag(String t) {
        tag.set(t);
        return new Tagged();
    }

    public static void d(Object msg) { log(android.util.Log.DEBUG, msg); }
    public static void i(Object msg) { log(android.util.Log.INFO, msg); }
    public static void w(Object msg) { log(android.util.Log.WARN, msg); }
    public static void e(Object msg) { log(android.util.Log.ERROR, msg); }

    private static void log(int priority, Object msg) {
        String t = tag.get();
        tag.remove();
        if (!config.allowLog) return;
        for (LogcatTree tree : trees) tree.log(priority, t == null ? "ViseLog" : t, String.valueOf(msg));
    }
}
