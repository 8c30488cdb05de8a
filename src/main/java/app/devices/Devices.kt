/*
 * Wraps a device list as a request body whose flavour and version fields have defaults, so callers
 * usually supply only devices.
 */
package app.devices

import com.google.gson.annotations.SerializedName

data class Devices(
    @field:SerializedName("appFlavour") val appFlavour: String = "myairplusPlayStore",
    @field:SerializedName("appVersion") val appVersion: Int = 8530,
    @field:SerializedName("version") val version: Int = 2,
    @field:SerializedName("devices") val devices: List<Device>
)
