package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.libraryairconlightjson.ToggleState

class Light() {
    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("moduleType")
    @JvmField
    var moduleType: String? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("reachable")
    @JvmField
    var reachable: Boolean? = null

    @SerializedName("relay")
    @JvmField
    var relay: Boolean? = null

    @SerializedName("state")
    @JvmField
    var state: ToggleState? = null

    @SerializedName("type")
    @JvmField
    var type: Int? = null

    @SerializedName("value")
    @JvmField
    var value: Int? = null

    @JvmOverloads
    fun update(source: Light?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /** A light in a scene keeps its id, state and level. */
    fun updateLightDataForScene(source: Light) {
        id = source.id
        state = source.state
        value = if (source.relay == true) null else source.value
    }
}
