/*
 * Holds the main temperature, pressure and humidity block of a weather response, each field
 * nullable and filled by Gson from its JSON key.
 */
package com.renrilin.advantage.weather.openweatherapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// Model

data class MainWeather(
    @Expose
    @SerializedName("temp")
    val temp: Double? = null,
    @SerializedName("feels_like")
    @Expose
    private val feels_like: Double? = null,
    @SerializedName("temp_min")
    @Expose
    val tempMin: Double? = null,
    @Expose

    @SerializedName("temp_max")
    val tempMax: Double? = null,
    @Expose
    @SerializedName("pressure")
    val pressure: Double? = null,
    @Expose
    @SerializedName("humidity")
    val humidity: Int? = null
) {
    /**
     * trimIndent drops the raw string's leading blank line and indentation, so the result is one
     * line listing every field, including the private feels_like.
     */
    override fun toString(): String {
        //format this data as a string
        return """
            Main(temp=$temp, feels_like=$feels_like, tempMin=$tempMin, tempMax=$tempMax, pressure=$pressure, humidity=$humidity)""".trimIndent()
    }
}
