/*
 * Gson model of an auto action's settings. It holds the aircons, lights, things and Sonos players
 * it drives, each in a TreeMap by key, with an enabled flag per kind plus flags for launching the
 * app and for notifying.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.sonos.Sonos
import java.util.TreeMap

class AutoActionData {
    /**
     * The maps start empty and stay so when the JSON lacks the key, because Gson builds the object
     * through this class's constructor; a JSON null leaves the field null, hence the nullable
     * type.
     */
    @SerializedName("aircons")
    @JvmField
    var aircons: TreeMap<String?, AirconData?>? = TreeMap()

    /**
     * The Boolean flags stay null when absent, so unset can be told apart from false.
     */
    @SerializedName("airconsEnabled")
    @JvmField
    var airconsEnabled: Boolean? = null

    @SerializedName("autoActionEnabled")
    @JvmField
    var autoActionEnabled: Boolean? = null

    @SerializedName("autoActionSummary")
    @JvmField
    var autoActionSummary: String? = null

    @SerializedName("launchMyAppEnabled")
    @JvmField
    var launchMyAppEnabled: Boolean? = null

    @SerializedName("lights")
    @JvmField
    var lights: TreeMap<String?, Light?>? = TreeMap()

    @SerializedName("lightsEnabled")
    @JvmField
    var lightsEnabled: Boolean? = null

    @SerializedName("notificationEnabled")
    @JvmField
    var notificationEnabled: Boolean? = null

    @SerializedName("things")
    @JvmField
    var things: TreeMap<String?, ThingData?>? = TreeMap()

    @SerializedName("sonos")
    @JvmField
    var sonos: TreeMap<String?, Sonos?>? = TreeMap()

    @SerializedName("sonosEnabled")
    @JvmField
    var sonosEnabled: Boolean? = null

    @SerializedName("thingsEnabled")
    @JvmField
    var thingsEnabled: Boolean? = null

}
