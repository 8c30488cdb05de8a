/*
 * Holds the scenes by id and their order; getScene gives null when the map is null or lacks the
 * id.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MyScenes {
    @SerializedName("scenes")
    @JvmField
    var scenes: TreeMap<String?, Scene?>? = TreeMap()

    @SerializedName("scenesOrder")
    @JvmField
    var scenesOrder: ArrayList<String>? = ArrayList()

    fun getScene(id: String?): Scene? = scenes?.get(id)
}
