/*
 * Holds one Hue device record that Gson fills from the JSON keys name, uniqueid, type, modelid,
 * state and config, and the companion constants list type strings that callers can compare against
 * the type field.
 */
package com.renrilin.advantage.thirdparty.hue

import com.google.gson.annotations.SerializedName

class HueDevice {
    @JvmField
    @SerializedName("name")
    var name: String? = null

    @JvmField
    @SerializedName("uniqueid")
    var uniqueid: String? = null

    @JvmField
    @SerializedName("type")
    var type: String? = null

    @SerializedName("modelid")
    val modelid: String? = null

    @JvmField
    @SerializedName("state")
    var state: SensorState? = null

    @JvmField
    @SerializedName("config")
    var config: SensorConfig? = null

    companion object {
        /**
         * These are sensor and switch type values, and the light types follow below.
         */
        const val TYPE_STRING_ZLLSWITCH = "ZLLSwitch"

        const val TYPE_STRING_ZGPSWITCH = "ZGPSwitch"

        const val TYPE_STRING_ZLLLIGHTLEVEL = "ZLLLightLevel"

        const val TYPE_STRING_ZLLTEMPERATURE = "ZLLTemperature"

        const val TYPE_STRING_ZLLPRESENCE = "ZLLPresence"

        // HUE lights
        const val TYPE_STRING_COLOR_LIGHT = "Color light"

        const val TYPE_STRING_COLOR_TEMPERATURE_LIGHT = "Color temperature light"

        const val TYPE_STRING_EXTENDED_COLOR_LIGHT = "Extended color light"

        const val TYPE_STRING_DIMMABLE_LIGHT = "Dimmable light"

        const val TYPE_STRING_ON_OFF_LIGHT = "On off light"
    }
}
