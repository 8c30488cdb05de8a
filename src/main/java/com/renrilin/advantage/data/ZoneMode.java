package com.renrilin.advantage.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.annotations2.h_2;

/**
 * Each constant carries a fixed integer code. The codes 0 to 3 follow declaration order, so
 * ordinal() equals value; reordering the constants breaks that.
 */
public enum ZoneMode {
    @b7.c_2("off") off(0),
    @b7.c_2("on") on(1),
    @b7.c_2("stop") stop(2),
    @b7.c_2("mixed") mixed(3);

    /**
     * This is built once from values() in declaration order, and getEntries returns this same list
     * on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    ZoneMode(int i) {
        value = i;
    }

    @h_2
    public static EnumEntries<ZoneMode> getEntries() {
        return $ENTRIES;
    }
}
