/*
 * Gson model of a wind block with speed and direction read from "speed" and "deg". Both are
 * nullable Doubles with plain getters and setters, and a missing key leaves null.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class Wind {
    @SerializedName("speed")
    @Expose
    @Nullable
    private Double speed;
    @SerializedName("deg")
    @Expose
    @Nullable
    private Double deg;

    @Nullable
    public final Double getSpeed() {
        return this.speed;
    }

    public final void setSpeed(@Nullable Double speed) {
        this.speed = speed;
    }

    @Nullable
    public final Double getDeg() {
        return this.deg;
    }

    public final void setDeg(@Nullable Double deg) {
        this.deg = deg;
    }
}
