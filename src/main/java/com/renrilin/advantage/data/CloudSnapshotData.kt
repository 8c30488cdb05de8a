/*
 * Extends the system state with the cloud's online flag.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** A system's state as the cloud holds it: the system state plus whether the system is online. */
class CloudSnapshotData : MasterData() {
    @SerializedName("online")
    @JvmField
    var online: Boolean? = null

    /**
     * Built anew on every read, by writing this object to JSON and reading it back as a plain
     * MasterData.
     */
    val masterData: MasterData
        get() = ModelMerge.gson.fromJson(ModelMerge.gson.toJson(this), MasterData::class.java)
}
