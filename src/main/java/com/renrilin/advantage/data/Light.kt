/*
 * Gson model of one light, plus helpers used by the lights screens. These work out a row type from
 * the id and relay flag, preview a local change through the light store, and make trimmed copies
 * for scenes and alarms.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState

class Light() {
    constructor(id: String?, name: String?, state: ToggleState?) : this() {
        this.id = id
        this.name = name
        this.state = state
    }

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

    @SerializedName("dimOffset")
    @JvmField
    var dimOffset: Int? = null

    @SerializedName("state")
    @JvmField
    var state: ToggleState? = null

    @SerializedName("type")
    @JvmField
    var type: Int? = null

    @SerializedName("value")
    @JvmField
    var value: Int? = null

    /** Whether the light is ticked in the scene or alarm being edited; never sent. */
    @Transient
    @JvmField
    var enableInScene: Boolean? = null

    /**
     * A null source returns false without touching this light; otherwise ModelMerge.merge decides
     * and its result is returned.
     */
    @JvmOverloads
    fun update(source: Light?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /**
     * The context is ignored and deletion is never permitted through this overload.
     */
    fun update(context: Context?, source: Light?, changes: ChangeSet?): Boolean = update(source, changes)

    /** The row type of the lights screens: 1 a group (ids start with "g"), 3 a relay, 2 a dimmable light. */
    fun workOutType() {
        // The group check comes first, so an id starting with "g" gives type 1 even when relay is
        // set; a null relay counts as dimmable.
        type = when {
            id?.startsWith("g") == true -> 1
            relay == true -> 3
            else -> 2
        }
    }

    /** Shows a change the app made to this light on the lights screens before the system confirms it. */
    fun doUpdate(context: Context?) {
        // Without an id nothing happens; otherwise the light store's put gets this object under
        // its id.
        id?.let { MasterStore.getInstance().dataStorage.lightStore.put(it, this) }
    }

    /** A light in an alarm keeps its id, state and level, as in a scene. */
    fun updateLightDataForAlarm(source: Light) = updateLightDataForScene(source)

    /** A light in a scene keeps its id, state and level. */
    fun updateLightDataForScene(source: Light) {
        // Every other field of this light stays as it was.
        id = source.id
        state = source.state
        // A relay has no level, so value is cleared for it; a source whose relay is null keeps its
        // value.
        value = if (source.relay == true) null else source.value
    }
}
