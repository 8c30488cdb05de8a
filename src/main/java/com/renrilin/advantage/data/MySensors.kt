/*
 * Holds the sensors by id and their display order, both filled from the system state JSON.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MySensors {
    @SerializedName("sensors")
    @JvmField
    var sensors: TreeMap<String?, SensorData?>? = TreeMap()

    @SerializedName("sensorsOrder")
    @JvmField
    var sensorsOrder: ArrayList<String>? = ArrayList()

}
