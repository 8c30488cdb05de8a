package com.renrilin.advantage.weather.room.model.forecast

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One forecast district ("area" element) of a BOM state forecast, as converted from XML.
 */
data class Area(
    @SerializedName("aac") var aac: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("forecast-period") var forecastPeriod: JsonElement? = null,
)
