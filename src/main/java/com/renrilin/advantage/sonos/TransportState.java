package com.renrilin.advantage.sonos;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the current state of a media renderer (e.g., a Sonos player).
 */
public enum TransportState {
    /**
     * Constant order sets both the ENTRIES order and the ordinals, with UNKNOWN first at ordinal
     * 0.
     */
    UNKNOWN,
    STOPPED,
    TRANSITIONING,
    PLAYING,
    PAUSED_PLAYBACK,
    PAUSED_RECORDING,
    RECORDING,
    NO_MEDIA_PRESENT;

    private static final EnumEntries<TransportState> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<TransportState> getEntries() {
        return ENTRIES;
    }
}
