/*
 * Holds the lights system's JSON fields and merges a newer copy into itself through ModelMerge.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class LightsSystem {
    @SerializedName("lastUsedLightId")
    @JvmField
    var lastUsedLightId: String? = null

    @SerializedName("numberClicks")
    @JvmField
    var numberClicks: Long? = null

    @SerializedName("sunsetTime")
    @JvmField
    var sunsetTime: String? = null

    /**
     * A null source changes nothing and returns false; otherwise the result is true when any field
     * differed.
     */
    @JvmOverloads
    fun update(source: LightsSystem?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)
}
