package com.vise.log;

import timber.log.Timber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ViseLog (com.vise.log, not served on Maven Central): the log calls the app makes,
 * passed on to Timber; plant/uprootAll manage the trees ViseLog itself planted there, and
 * getLogConfig().configAllowLog(false) silences it.
 */
public final class ViseLog {
    public static final class LogConfig {
        volatile boolean allowLog = true;

        public LogConfig configAllowLog(boolean allow) { allowLog = allow; return this; }

        /**
         * The flag is ignored here, while ViseLog uses it to draw or drop borders around each log.
         */
        public LogConfig configShowBorders(boolean show) { return this; }
    }

    /** What setTag returns: logs once under the given tag. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) { this.tag = tag; }

        public void d(Object msg) { if (CONFIG.allowLog) Timber.tag(tag).d("%s", msg); }
        public void i(Object msg) { if (CONFIG.allowLog) Timber.tag(tag).i("%s", msg); }
        public void w(Object msg) { if (CONFIG.allowLog) Timber.tag(tag).w("%s", msg); }
        public void e(Object msg) { if (CONFIG.allowLog) Timber.tag(tag).e("%s", msg); }
    }

    private static final LogConfig CONFIG = new LogConfig();
    private static final List<Timber.Tree> PLANTED = new CopyOnWriteArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() { return CONFIG; }

    public static void plant(Timber.Tree tree) {
        PLANTED.add(tree);
        Timber.plant(tree);
    }

    public static void uprootAll() {
        for (Timber.Tree tree : PLANTED) Timber.uproot(tree);
        PLANTED.clear();
    }

    public static Tagged setTag(String tag) { return new Tagged(tag); }

    /**
     * Messages go out as plain toString here, while ViseLog lays out JSON, XML, maps and lists in
     * readable form.
     */
    public static void d(Object msg) {
        if (CONFIG.allowLog) Timber.d("%s", msg);
    }

    public static void i(Object msg) {
        if (CONFIG.allowLog) Timber.i("%s", msg);
    }

    public static void w(Object msg) {
        if (CONFIG.allowLog) Timber.w("%s", msg);
    }

    public static void e(Object msg) {
        if (CONFIG.allowLog) Timber.e("%s", msg);
    }
}
