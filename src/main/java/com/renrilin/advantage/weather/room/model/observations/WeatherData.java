/*
 * Gson fills data from the "data" key; when the key is absent, the list stays null.
 */
package com.renrilin.advantage.weather.room.model.observations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import androidx.annotation.Nullable;

/**
 * The "observations" object of a BOM observation file: its "data" list holds one item per reading.
 */
public final class WeatherData {
    @Expose
    @SerializedName("data")
    @Nullable
    private List<WeatherDataItem> data;

    @Nullable
    public final List<WeatherDataItem> getData() {
        return data;
    }
}
