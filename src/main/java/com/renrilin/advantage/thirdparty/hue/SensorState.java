/*
 * Gson target for a sensor state JSON object covering switching, reachability, brightness,
 * darkness, daylight, last update, light level, presence and temperature. The first three are
 * public fields; the rest are private with getters and no setters. Every field is a boxed type, so
 * a key the sensor does not report stays null instead of defaulting to false or zero.
 */
package com.renrilin.advantage.thirdparty.hue;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.JvmField;

import androidx.annotation.Nullable;

public final class SensorState {
    @SerializedName("on")
    @JvmField
    @Nullable
    public Boolean on;
    @SerializedName("reachable")
    @JvmField
    @Nullable
    public Boolean reachable;
    @SerializedName("bri")
    @JvmField
    @Nullable
    public Integer bri;
    @SerializedName("dark")
    @Nullable
    private Boolean dark;
    @SerializedName("daylight")
    @Nullable
    private Boolean daylight;
    @SerializedName("lastupdated")
    @Nullable
    private String lastupdated;
    @SerializedName("lightlevel")
    @Nullable
    private Integer lightlevel;
    @SerializedName("presence")
    @Nullable
    private Boolean presence;
    @SerializedName("temperature")
    @Nullable
    private Integer temperature;

    @Nullable
    public final Boolean getDark() {
        return dark;
    }

    @Nullable
    public final Boolean getDaylight() {
        return daylight;
    }

    @Nullable
    public final String getLastupdated() {
        // Returned as the raw JSON string; no date parsing is done here.
        return lastupdated;
    }

    @Nullable
    public final Integer getLightlevel() {
        return lightlevel;
    }

    @Nullable
    public final Boolean getPresence() {
        return presence;
    }

    @Nullable
    public final Integer getTemperature() {
        return temperature;
    }
}
