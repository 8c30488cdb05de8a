/*
 * Gson model of a sys block with a country code and sunrise and sunset values. The times are read
 * as Doubles and exposed only through getters; there are no setters, so no code here changes them
 * after parsing.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class SystemInfo {
    @SerializedName("country")
    @Expose
    @Nullable
    private String country;
    @SerializedName("sunrise")
    @Expose
    @Nullable
    private Double sunrise;
    @SerializedName("sunset")
    @Expose
    @Nullable
    private Double sunset;

    @Nullable
    public final String getCountry() {
        return this.country;
    }

    @Nullable
    public final Double getSunrise() {
        return this.sunrise;
    }

    @Nullable
    public final Double getSunset() {
        return this.sunset;
    }
}
