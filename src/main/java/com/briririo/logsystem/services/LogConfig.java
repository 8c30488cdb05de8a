package com.briririo.logsystem.services;

public final class LogConfig {
    @y9.h_2
    public static final String TAG = "LOG";
    /**
     * Defaults to 10. The setter takes any int with no range check.
     */
    private static int logLevel = 10;

    public static final int getLogLevel() {
        return logLevel;
    }

    public static final void setLogLevel(int logLevel) {
        LogConfig.logLevel = logLevel;
    }
}
