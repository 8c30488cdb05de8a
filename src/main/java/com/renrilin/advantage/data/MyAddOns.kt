/*
 * Holds the Hue bridges by id and their display order; ModelMerge merges each bridge through
 * HueBridge's own update.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MyAddOns {
    @SerializedName("hueBridges")
    @JvmField
    var hueBridges: TreeMap<String?, HueBridge?>? = TreeMap()

    @SerializedName("hueBridgesOrder")
    @JvmField
    var hueBridgesOrder: ArrayList<String>? = ArrayList()

}
