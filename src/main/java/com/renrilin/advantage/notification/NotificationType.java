/*
 * Names the five kinds of notification, each paired with a camelCase string returned by getString.
 * It also exposes the constants as a Kotlin EnumEntries list built once when the class loads.
 */
package com.renrilin.advantage.notification;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enum defining the types of notifications supported by the application.
 */
public enum NotificationType {
    GARAGE_DOOR("garageDoor"),
    MONITOR("monitor"),
    LOCK_DOOR("lockDoor"),
    DOOR_BELL("doorBell"),
    CAMERA_MOTION("cameraMotion");

    @NotNull
    private final String string;

    /**
     * The list keeps declaration order, so GARAGE_DOOR comes first and CAMERA_MOTION last.
     */
    private static final EnumEntries<NotificationType> ENTRIES = EnumEntriesKt.enumEntries(values());

    NotificationType(String string) {
        this.string = string;
    }

    @NotNull
    public final String getString() {
        return string;
    }

    @NotNull
    public static EnumEntries<NotificationType> getEntries() {
        return ENTRIES;
    }
}
