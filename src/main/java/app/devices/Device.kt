package app.devices

import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.google.gson.annotations.SerializedName

/**
 * Single device:
 * - air conditioner: carries its available fan speeds and modes
 * - garage: may carry a pin
 * - other types: id, name and type only
 */
data class Device(
    @field:SerializedName("id") val id: String,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("availableFanSpeeds") val availableFanSpeeds: List<FanSpeed>? = null,
    @field:SerializedName("availableModes") val availableModes: List<AirconMode>? = null,
    @field:SerializedName("pin") val pin: String? = null
)
