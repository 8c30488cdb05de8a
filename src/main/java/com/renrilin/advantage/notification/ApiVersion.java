/*
 * Names two API versions, each holding a string equal to its constant name, and exposes all
 * constants as a Kotlin EnumEntries list built once from values().
 */
package com.renrilin.advantage.notification;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enum defining API versions.
 */
public enum ApiVersion {
    V2("V2"),
    V3("V3");

    @NotNull
    private final String string;

    private static final EnumEntries<ApiVersion> ENTRIES = EnumEntriesKt.enumEntries(values());

    ApiVersion(String string) {
        this.string = string;
    }

    @NotNull
    public final String getString() {
        return string;
    }

    @NotNull
    public static EnumEntries<ApiVersion> getEntries() {
        return ENTRIES;
    }
}
