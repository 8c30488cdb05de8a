/*
 * Pan directions, each carrying a one-byte code that getByte returns. getEntries returns a cached
 * EnumEntries list built from values() in the static block.
 */
package com.renrilin.advantage.doorbell;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PanDirection {
    TurnStop((byte) 0x00),
    TurnLeft((byte) 0x01),
    TurnRight((byte) 0x02),
    /**
     * The codes are not contiguous: 0x00 to 0x02, then a jump to 0x08 and 0x09. So LongTurnLeft
     * has ordinal 3 but byte 0x08, and ordinal() cannot stand in for getByte().
     */
    LongTurnLeft((byte) 0x08),
    LongTurnRight((byte) 0x09);

    @NotNull
    public static EnumEntries<PanDirection> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES;
    private final byte value;

    private PanDirection(byte b) {
        this.value = b;
    }

    public final byte getByte() {
        return this.value;
    }

    static {
        PanDirection[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
