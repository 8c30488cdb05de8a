/*
 * Zone states that Gson maps from the lowercase JSON strings "off", "on", "stop" and "mixed". Each
 * constant stores a numeric code from 0 to 3 in declaration order. getEntries returns a cached
 * EnumEntries list built from values().
 */
package com.renrilin.advantage.data;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ZoneMode {
    @SerializedName("off") off(0),
    @SerializedName("on") on(1),
    @SerializedName("stop") stop(2),
    @SerializedName("mixed") mixed(3);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    ZoneMode(int i) {
        value = i;
    }

    @NotNull
    public static EnumEntries<ZoneMode> getEntries() {
        return $ENTRIES;
    }
}
