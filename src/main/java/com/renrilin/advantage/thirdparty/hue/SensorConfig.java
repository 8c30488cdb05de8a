/*
 * Gson target for a sensor configuration JSON object: on and reachable are read directly as public
 * fields, alert and battery through getters, and any key missing from the JSON stays null.
 */
package com.renrilin.advantage.thirdparty.hue;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.JvmField;

import androidx.annotation.Nullable;

public final class SensorConfig {

    @SerializedName("on")
    @JvmField
    @Nullable
    public Boolean on;
    @SerializedName("reachable")
    @JvmField
    @Nullable
    public Boolean reachable;
    @SerializedName("alert")
    @Nullable
    private String alert;
    @SerializedName("battery")
    @Nullable
    private Integer battery;

    @Nullable
    public final String getAlert() {
        return alert;
    }

    @Nullable
    public final Integer getBattery() {
        return battery;
    }
}
