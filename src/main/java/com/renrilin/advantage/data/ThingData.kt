package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class ThingData() {
    @SerializedName("buttonType")
    @JvmField
    var buttonType: String? = null

    @SerializedName("channelDipState")
    @JvmField
    var channelDipState: Int? = null

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("value")
    @JvmField
    var value: Int? = null

    @JvmOverloads
    fun update(source: ThingData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /** A thing in a scene keeps its id and value. */
    fun updateThingDataForScene(source: ThingData) {
        id = source.id
        value = source.value
    }
}
