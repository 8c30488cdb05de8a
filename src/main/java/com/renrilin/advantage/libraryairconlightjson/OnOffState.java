/*
 * Two-state value that Gson reads and writes as "off" or "on", with getValue giving 0 or 1.
 */
package com.renrilin.advantage.libraryairconlightjson;

import com.google.gson.annotations.SerializedName;

public enum OnOffState {
    @SerializedName("off")      off(0),
    @SerializedName("on")       on(1);

    private int value;

    OnOffState(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
