package app.devices

import com.google.gson.annotations.SerializedName

/**
 * Encapsulation of state for a single item
 *
 */
data class HomeState(
    @field:SerializedName("id") val id: String,
    @field:SerializedName("on") val on: Boolean? = null,
    @field:SerializedName("fanSpeed") val fanSpeed: String? = null,
    @field:SerializedName("airconMode") val airconMode: String? = null,
    @field:SerializedName("brightness") val brightness: Int? = null,
    @field:SerializedName("online") val online: Boolean? = null,
    @field:SerializedName("airconSetPoint") val targetTemperature: Float? = null,
    @field:SerializedName("ambientTemperature") val ambientTemperature: Int? = null,
    @field:SerializedName("openPercent") val openPercent: Int? = null,
)
