/*
 * Gson model of the garage controllers: the controllers by uid plus the order of their uids, with
 * a listener interface for adds, removals and updates by position.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class GarageControllersData {
    @SerializedName("garageControllers")
    @JvmField
    var garageControllers: HashMap<String, GarageController>? = HashMap()

    @SerializedName("garageControllersOrder")
    @JvmField
    var garageControllersOrder: ArrayList<String>? = ArrayList()

    interface GarageControllersListener {
        fun onMyGCAdded(id: String?, index: Int, len: Int)
        fun onMyGCRemoved(id: String?, index: Int, len: Int)
        fun onMyGCUpdated(id: String?, index: Int)
    }

    /** Adds a controller not yet known by uid; true when it was added. */
    fun addGarageController(controller: GarageController): Boolean {
        val uid = controller.uid ?: return false
        // Gson can leave either collection null, so each one is created on first use.
        val controllers = garageControllers ?: HashMap<String, GarageController>().also { garageControllers = it }
        // A duplicate uid leaves both the map and the order unchanged, so each uid appears in the
        // order once.
        if (controllers.containsKey(uid)) return false
        controllers[uid] = controller
        (garageControllersOrder ?: ArrayList<String>().also { garageControllersOrder = it }).add(uid)
        return true
    }
}
