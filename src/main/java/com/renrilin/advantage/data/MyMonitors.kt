/*
 * Holds the monitors by id with their display order; MonitorStore reads both to build its ordered
 * list.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MyMonitors {
    @SerializedName("monitors")
    @JvmField
    var monitors: TreeMap<String?, Monitor?>? = TreeMap()

    @SerializedName("monitorsOrder")
    @JvmField
    var monitorsOrder: ArrayList<String>? = ArrayList()

    fun getMonitor(id: String?): Monitor? = monitors?.get(id)
}
