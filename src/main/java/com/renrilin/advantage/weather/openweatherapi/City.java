/*
 * Gson model of a city block with id, name, coordinates and country code. All fields are boxed and
 * nullable, so a missing key leaves null, and each has a getter and setter so the object can also
 * be built or changed in code. The @Expose marks matter only when Gson is configured to skip
 * unexposed fields; every field here is marked.
 */
package com.renrilin.advantage.weather.openweatherapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

public final class City {
    @SerializedName("id")
    @Expose
    @Nullable
    private Integer id;
    @SerializedName("name")
    @Expose
    @Nullable
    private String name;
    @SerializedName("coord")
    @Expose
    @Nullable
    private Coord coord;
    @SerializedName("country")
    @Expose
    @Nullable
    private String country;

    @Nullable
    public final Integer getId() {
        return this.id;
    }

    public final void setId(@Nullable Integer id) {
        this.id = id;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final Coord getCoord() {
        return this.coord;
    }

    public final void setCoord(@Nullable Coord coord) {
        this.coord = coord;
    }

    @Nullable
    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(@Nullable String country) {
        this.country = country;
    }
}
