package com.renrilin.advantage.notification;

/**
 * Constants for notification limits.
 */
public final class NotificationLimits {
    /**
     * Five minutes, in milliseconds.
     */
    public static final int NOTIFICATION_WINDOW_MILLIS = 5 * 60 * 1000;

    /**
     * Twenty-four hours.
     */
    public static final int RETENTION_HOURS = 24;
}
