/*
 * Holds one sensor's readings and settings as its JSON sends them: battery, light level as a
 * number and as text, presence and the minutes since presence was last seen, temperature, and
 * whether it is enabled and reachable. ThingItem wraps it for the sensor row.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and named by SerializedName; a key missing from the JSON leaves its
 * field null.
 */
class SensorData {
    @SerializedName("battery")
    @JvmField
    var battery: Int? = null

    @SerializedName("dark")
    @JvmField
    var dark: Boolean? = null

    @SerializedName("daylight")
    @JvmField
    var daylight: Boolean? = null

    @SerializedName("enabled")
    @JvmField
    var enabled: Boolean? = null

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("lightLevel")
    @JvmField
    var lightLevel: Int? = null

    @SerializedName("lightLevelString")
    @JvmField
    var lightLevelString: String? = null

    @SerializedName("minutesFromLastPresence")
    @JvmField
    var minutesFromLastPresence: Int? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("presence")
    @JvmField
    var presence: Boolean? = null

    @SerializedName("reachable")
    @JvmField
    var reachable: Boolean? = null

    @SerializedName("temperature")
    @JvmField
    var temperature: Float? = null

    @SerializedName("type")
    @JvmField
    var type: String? = null

}
