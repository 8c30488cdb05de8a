/*
 * Gson record of the last thing used and a click count; both stay null when the JSON lacks them.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class ThingsSystem {
    @SerializedName("lastUsedThingId")
    @JvmField
    var lastUsedThingId: String? = null

    @SerializedName("numberClicks")
    @JvmField
    var numberClicks: Long? = null

}
