/*
 * Off/on value with the same JSON names and codes 0 and 1 as OnOffState, but a distinct type, so
 * the two are not interchangeable.
 */
package com.renrilin.advantage.libraryairconlightjson;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("LightJsonDuplicates")
public enum ToggleState {
    @SerializedName("off")      off(0),
    @SerializedName("on")       on(1);

    private int value;
    ToggleState(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
