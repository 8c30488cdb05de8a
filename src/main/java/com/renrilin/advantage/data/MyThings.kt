package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MyThings {
    @SerializedName("groups")
    @JvmField
    var groups: TreeMap<String?, GroupData?>? = TreeMap()

    @SerializedName("groupsOrder")
    @JvmField
    var groupsOrder: ArrayList<String>? = ArrayList()

    @SerializedName("system")
    @JvmField
    var system: ThingsSystem? = ThingsSystem()

    @SerializedName("things")
    @JvmField
    var things: TreeMap<String?, ThingData?>? = TreeMap()

    /** A group is on when any of its things is open (value above 0), off otherwise. */
    fun updateGroupStates() {
        groups?.values?.filterNotNull()?.forEach { group ->
            val values = group.thingsOrder.orEmpty().mapNotNull { things?.get(it)?.value }
            if (values.isNotEmpty()) group.state =
                if (values.any { it > 0 }) com.renrilin.advantage.libraryairconlightjson.ToggleState.on
                else com.renrilin.advantage.libraryairconlightjson.ToggleState.off
        }
    }
}
