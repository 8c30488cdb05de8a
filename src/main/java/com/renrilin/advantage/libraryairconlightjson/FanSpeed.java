/*
 * Lists fan speeds with their Gson JSON names and numeric codes, 0 for off through 5 for autoAA,
 * whose JSON name keeps its capitals.
 */
package com.renrilin.advantage.libraryairconlightjson;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("LightJsonDuplicates")
public enum FanSpeed {
    @SerializedName("off")      off(0),
    @SerializedName("low")      low(1),
    @SerializedName("medium")   medium(2),
    @SerializedName("high")     high(3),
    @SerializedName("auto")     auto(4),
    @SerializedName("autoAA")   autoAA(5);

    private int value;

    FanSpeed(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
