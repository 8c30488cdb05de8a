package com.renrilin.advantage.locks;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.annotations2.h_2;

/**
 * Enum defining the attributes of a lock entity.
 */
public enum LockAttribute {
    NAME,
    REPORTED_STATE,
    DESIRED_STATE,
    UPDATED_TIMESTAMP,
    LOW_BATTERY;

    /**
     * ENTRIES is built once from values(), so it lists attributes in declaration order; moving a
     * constant changes that order.
     */
    private static final EnumEntries<LockAttribute> ENTRIES = EnumEntriesKt.enumEntries(values());


    @h_2
    public static EnumEntries<LockAttribute> getEntries() {
        return ENTRIES;
    }
}
