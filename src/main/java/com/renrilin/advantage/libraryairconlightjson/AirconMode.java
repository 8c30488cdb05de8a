/*
 * Lists the aircon modes, each with its Gson JSON name and a numeric code from getValue, 1 for
 * cool up to 6 for myauto.
 */
package com.renrilin.advantage.libraryairconlightjson;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("LightJsonDuplicates")
public enum AirconMode {
    @SerializedName("cool")     cool(1),
    @SerializedName("heat")     heat(2),
    @SerializedName("vent")     vent(3),
    @SerializedName("auto")     auto(4),
    @SerializedName("dry")      dry(5),
    @SerializedName("myauto")   myauto(6);

    private int value;

    AirconMode(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
