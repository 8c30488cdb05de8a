package app.devices

import b7.c_2

/**
 * Encapsulation of state for a single item
 *
 */
data class HomeState(
    @field:c_2("id") val id: String,
    @field:c_2("on") val on: Boolean? = null,
    @field:c_2("fanSpeed") val fanSpeed: String? = null,
    @field:c_2("airconMode") val airconMode: String? = null,
    @field:c_2("brightness") val brightness: Int? = null,
    @field:c_2("online") val online: Boolean? = null,
    @field:c_2("airconSetPoint") val targetTemperature: Float? = null,
    @field:c_2("ambientTemperature") val ambientTemperature: Int? = null,
    @field:c_2("openPercent") val openPercent: Int? = null,
)
