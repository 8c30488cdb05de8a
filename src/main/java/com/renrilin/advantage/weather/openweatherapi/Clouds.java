/*
 * Gson model of a clouds block holding one integer read from the "all" key; null if the key is
 * absent.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class Clouds {
    @SerializedName("all")
    @Expose
    @Nullable
    private Integer all;

    @Nullable
    public final Integer getAll() {
        return this.all;
    }

    public final void setAll(@Nullable Integer all) {
        this.all = all;
    }
}
