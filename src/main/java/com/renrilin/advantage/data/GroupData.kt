/*
 * Gson model of one light group: its name, button type, state, level and the ids of its lights and
 * things in order.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class GroupData() {
    @SerializedName("buttonType")
    @JvmField
    var buttonType: String? = null

    @SerializedName("id")
    @JvmField
    var id: String? = null

    constructor(id: String?) : this() {
        this.id = id
    }

    /**
     * Null when the group has no lights list; LightStore reads null as empty.
     */
    @SerializedName("lightsOrder")
    @JvmField
    var lightsOrder: ArrayList<String>? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("state")
    @JvmField
    var state: ZoneMode? = null

    @SerializedName("thingsOrder")
    @JvmField
    var thingsOrder: ArrayList<String>? = null

    @SerializedName("value")
    @JvmField
    var value: Int? = null

    /**
     * A null source changes nothing and returns false; otherwise ModelMerge.merge gets this group,
     * the source, the change set and permitDelete, and its result is returned.
     */
    @JvmOverloads
    fun update(source: GroupData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)
}
