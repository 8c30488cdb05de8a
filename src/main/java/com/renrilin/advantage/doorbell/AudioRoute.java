/*
 * Three audio routes, each carrying a one-byte code from 0x01 to 0x03 that getByte returns.
 * getEntries returns a cached EnumEntries list built from values() in the static block.
 */
package com.renrilin.advantage.doorbell;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AudioRoute {
    Intercom((byte) 0x01),
    Speaker((byte) 0x02),
    Listen((byte) 0x03);

    @NotNull
    public static EnumEntries<AudioRoute> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES;
    private final byte value;

    private AudioRoute(byte b) {
        this.value = b;
    }

    /**
     * Returns the stored byte, not ordinal(). For example, Intercom has ordinal 0 but returns
     * 0x01.
     */
    public final byte getByte() {
        return this.value;
    }

    static {
        AudioRoute[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
