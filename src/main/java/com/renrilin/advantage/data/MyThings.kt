/*
 * Holds the things section: things and groups by id, the group order and the things system. It
 * derives each group's state from the values of its things.
 */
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

    /** A group is on when all its things are open (value above 0), off when none is, mixed otherwise. */
    fun updateGroupStates() {
        groups?.values?.filterNotNull()?.forEach { group ->
            val values = group.thingsOrder.orEmpty().mapNotNull { things?.get(it)?.value }
            // Example: values 0, 50 and 100 give mixed. A group whose things are all missing or
            // have no value keeps its previous state.
            if (values.isNotEmpty()) group.state = when {
                values.all { it > 0 } -> ZoneMode.on
                values.none { it > 0 } -> ZoneMode.off
                else -> ZoneMode.mixed
            }
        }
    }
}
