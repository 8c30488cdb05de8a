/*
 * Holds a shared tag string and a log level, starting at 10, in static fields that any code can
 * read or change.
 */
package com.briririo.logsystem.services;

import org.jetbrains.annotations.NotNull;

public final class LogConfig {
    @NotNull
    public static final String TAG = "LOG";
    private static int logLevel = 10;

    public static final int getLogLevel() {
        return logLevel;
    }

    public static final void setLogLevel(int logLevel) {
        LogConfig.logLevel = logLevel;
    }
}
