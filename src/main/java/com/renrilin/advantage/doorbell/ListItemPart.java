package com.renrilin.advantage.doorbell;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Parts of a list item corresponding to views on the screen.
 */
public enum ListItemPart {
    NAME,
    THUMBNAIL,
    PLAY_BUTTON;

    @NotNull
    public static EnumEntries<ListItemPart> getEntries() {
        return $ENTRIES;
    }

    /**
     * The entries follow declaration order: NAME, THUMBNAIL, PLAY_BUTTON. Adding a part shifts the
     * order of every later one.
     */
    private static final EnumEntries $ENTRIES;

    static {
        ListItemPart[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }
}
