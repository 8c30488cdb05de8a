/*
 * updateFromMasterData derives a comparable description from a state, and generateHardwareId turns
 * it into the key that BackupGroup files backups under.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** The hardware a system state describes: its type and the ids of its aircons, lights and things. */
class HardwareConfig {
    @SerializedName("sysType")
    var sysType: String? = null

    @SerializedName("airconUids")
    var airconUids: ArrayList<String> = ArrayList()

    @SerializedName("lightIds")
    var lightIds: ArrayList<String> = ArrayList()

    @SerializedName("thingIds")
    var thingIds: ArrayList<String> = ArrayList()

    fun updateFromMasterData(masterData: MasterData) {
        sysType = masterData.system.sysType
        // Ids are sorted, so the same hardware gives the same lists whatever order the maps hold
        // them in; aircons without a uid are skipped.
        airconUids = ArrayList(masterData.aircons.values.mapNotNull { it?.info?.uid }.sorted())
        // A missing map gives an empty list.
        lightIds = ArrayList(masterData.myLights.lights?.keys?.filterNotNull()?.sorted() ?: emptyList())
        // With sysType t, aircon uids b and a, lights l2 and l1 and no things, generateHardwareId
        // gives "t|a,b|l1,l2|"; a null sysType gives "null|…".
        thingIds = ArrayList(masterData.myThings.things?.keys?.filterNotNull()?.sorted() ?: emptyList())
    }

    /** Equal hardware gives an equal id. */
    fun generateHardwareId(): String =
        "$sysType|" + airconUids.joinToString(",") + "|" + lightIds.joinToString(",") + "|" + thingIds.joinToString(",")
}
