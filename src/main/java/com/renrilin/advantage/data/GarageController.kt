/*
 * Gson model of one garage controller, identified by uid; the secondary constructor sets the uid
 * from code.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class GarageController() {
    @SerializedName("uid")
    @JvmField
    var uid: String? = null

    constructor(uid: String?) : this() {
        this.uid = uid
    }
}
