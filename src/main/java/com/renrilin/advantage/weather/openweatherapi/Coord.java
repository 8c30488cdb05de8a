/*
 * Gson model of a latitude and longitude pair read from "lat" and "lon". Both are boxed Doubles,
 * so a missing coordinate is null and callers must check before unboxing to avoid a
 * NullPointerException.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class Coord {
    @SerializedName("lat")
    @Expose
    @Nullable
    private Double lat;
    @SerializedName("lon")
    @Expose
    @Nullable
    private Double lon;

    @Nullable
    public final Double getLat() {
        return this.lat;
    }

    public final void setLat(@Nullable Double lat) {
        this.lat = lat;
    }

    @Nullable
    public final Double getLon() {
        return this.lon;
    }

    public final void setLon(@Nullable Double lon) {
        this.lon = lon;
    }
}
