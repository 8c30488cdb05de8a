/*
 * Holds the lights section of the system state: lights, groups, scenes and alarms keyed by id, the
 * order lists for groups, scenes and alarms, and the lights system. Maps of models are merged by
 * key, while an order list is replaced whole whenever it differs.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MyLights {
    @SerializedName("alarms")
    @JvmField
    var alarms: TreeMap<String?, LightAlarm?>? = TreeMap()

    @SerializedName("alarmsOrder")
    @JvmField
    var alarmsOrder: ArrayList<String>? = ArrayList()

    @SerializedName("groups")
    @JvmField
    var groups: TreeMap<String?, GroupData?>? = TreeMap()

    @SerializedName("groupsOrder")
    @JvmField
    var groupsOrder: ArrayList<String>? = ArrayList()

    @SerializedName("lights")
    @JvmField
    var lights: TreeMap<String?, Light?>? = TreeMap()

    @SerializedName("scenes")
    @JvmField
    var scenes: TreeMap<String?, Scene?>? = TreeMap()

    @SerializedName("scenesOrder")
    @JvmField
    var scenesOrder: ArrayList<String>? = ArrayList()

    @SerializedName("system")
    @JvmField
    var system: LightsSystem? = LightsSystem()

    /**
     * Null when the alarms map is null or has no entry for the id.
     */
    fun getAlarm(id: String?): LightAlarm? = alarms?.get(id)

    fun getScene(id: String?): Scene? = scenes?.get(id)
}
