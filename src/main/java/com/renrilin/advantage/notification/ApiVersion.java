package com.renrilin.advantage.notification;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enum defining API versions.
 */
public enum ApiVersion {
    /**
     * Each version's string is the same text as its constant name.
     */
    V2("V2"),
    V3("V3");

    @y9.h_2
    private final String string;

    /**
     * ENTRIES follows declaration order, so V2 comes before V3.
     */
    private static final EnumEntries<ApiVersion> ENTRIES = EnumEntriesKt.enumEntries(values());

    ApiVersion(String string) {
        this.string = string;
    }

    @y9.h_2
    public final String getString() {
        return string;
    }

    @y9.h_2
    public static EnumEntries<ApiVersion> getEntries() {
        return ENTRIES;
    }
}
