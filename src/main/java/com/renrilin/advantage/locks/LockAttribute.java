/*
 * Lists the five attributes a lock entity has, and exposes them as a Kotlin EnumEntries list.
 */
package com.renrilin.advantage.locks;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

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
     * Built once when the class loads, so every getEntries call returns the same list, in
     * declaration order.
     */
    private static final EnumEntries<LockAttribute> ENTRIES = EnumEntriesKt.enumEntries(values());


    @NotNull
    public static EnumEntries<LockAttribute> getEntries() {
        return ENTRIES;
    }
}
