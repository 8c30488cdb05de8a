/*
 * Three event fields as plain constants with no payload. getEntries returns an EnumEntries list
 * that the static block builds once from values(), in declaration order.
 */
package com.renrilin.advantage.doorbell;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EventField {
    TIMEEPOCH,
    THUMBNAIL,
    ALARMTYPE;

    @NotNull
    public static EnumEntries<EventField> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES;

    static {
        EventField[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
