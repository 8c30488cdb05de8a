/*
 * Two nullable strings mapped by Gson; both stay null when the JSON leaves them out.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** One module connected to the system (system.versions, by device id): its kind and firmware. */
class ModuleVersion {
    @SerializedName("moduleType")
    var moduleType: String? = null

    @SerializedName("firmwareVersion")
    var firmwareVersion: String? = null
}
