/*
 * Gson model of the reply to the weather request: a numeric id, the main readings, a place name
 * and a sys block, each under its own JSON key. Every field has a getter and setter and is null
 * when its key is missing. The sys block uses the same SystemInfo type as the forecast entries.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class WeatherCondition {
    @SerializedName("id")
    @Expose
    @Nullable
    private Integer id;
    @SerializedName("main")
    @Expose
    @Nullable
    private MainWeather main;
    @SerializedName("name")
    @Expose
    @Nullable
    private String name;
    @SerializedName("sys")
    @Expose
    @Nullable
    private SystemInfo sys;

    @Nullable
    public final Integer getId() {
        return this.id;
    }

    public final void setId(@Nullable Integer id) {
        this.id = id;
    }

    @Nullable
    public final MainWeather getMain() {
        return this.main;
    }

    public final void setMain(@Nullable MainWeather main) {
        this.main = main;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final SystemInfo getSys() {
        return this.sys;
    }

    public final void setSys(@Nullable SystemInfo sys) {
        this.sys = sys;
    }
}
