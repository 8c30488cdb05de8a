/*
 * Holds a monitor's trigger settings from JSON. Every field is nullable, so a key missing from a
 * newer copy stays null and ModelMerge leaves the target's value in place.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class MonitorEvents {
    @SerializedName("suburbTempBelowThresholdSelected")
    @JvmField
    var suburbTempBelowThresholdSelected: Boolean? = null

    @SerializedName("suburbTempEnabled")
    @JvmField
    var suburbTempEnabled: Boolean? = null

    @SerializedName("suburbTempThresholdValue")
    @JvmField
    var suburbTempThresholdValue: Int? = null

    @SerializedName("weatherConditionForPvEnabled")
    @JvmField
    var weatherConditionForPvEnabled: Boolean? = null

}
