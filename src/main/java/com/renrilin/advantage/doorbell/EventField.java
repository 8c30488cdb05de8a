package com.renrilin.advantage.doorbell;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.annotations2.h_2;

public enum EventField {
    TIMEEPOCH,
    THUMBNAIL,
    ALARMTYPE;

    @h_2
    public static EnumEntries<EventField> getEntries() {
        return $ENTRIES;
    }

    /**
     * The entries follow declaration order, so positions 0, 1 and 2 are TIMEEPOCH, THUMBNAIL and
     * ALARMTYPE.
     */
    private static final EnumEntries $ENTRIES;

    static {
        EventField[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
