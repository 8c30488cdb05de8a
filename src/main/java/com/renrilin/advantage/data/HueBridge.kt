/*
 * Holds one Hue bridge's id, address, user name and model number as Gson-mapped fields, and merges
 * another instance into itself. update walks the three mutable fields in turn: a non-null source
 * value that differs is copied in, written to the optional ChangeSet and flags a change. A missing
 * source value only records a null entry when permitDelete is set. The returned flag tells the
 * caller whether any entry was produced.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.libraryairconlightjson.PersistField

class HueBridge {

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("ipAddress")
    @JvmField
    var ipAddress: String? = null

    @SerializedName("userName")
    @PersistField(export = false)
    @JvmField
    var userName: String? = null

    @SerializedName("modelNumber")
    @JvmField
    var modelNumber: String? = null

// ----------------------------------------------------------------------------

    /** Update Hue Bridge */
    @JvmOverloads
    fun update(
        dataHueBridgeSource: HueBridge,
        pathMap: ChangeSet?,
        permitDelete: Boolean = false
    ): Boolean {
        // The source id is only passed to pathMap and is never copied into this object; with no id
        // or no pathMap nothing happens here.
        dataHueBridgeSource.id?.let { pathMap?.updateHueBridgesPath(it) }
        var changed = false
        dataHueBridgeSource.ipAddress?.let {
            // The safe call makes a null local value count as different: null?.equals(x) is null,
            // and null != true holds, so the source value is copied in.
            if (ipAddress?.equals(it) != true) {
                ipAddress = dataHueBridgeSource.ipAddress
                pathMap?.add("ipAddress", dataHueBridgeSource.ipAddress)
                changed = true
            }
        }
            ?: run {
                // With permitDelete set and a local value present, a null entry is recorded in
                // pathMap; ipAddress itself is not cleared here.
                if (permitDelete && ipAddress != null) {
                    pathMap?.add("ipAddress", null)
                    changed = true
                }
            }

        // Store userName if present
        dataHueBridgeSource.userName?.let {
            if (userName == null || !userName.equals(it)) {
                userName = dataHueBridgeSource.userName
                pathMap?.add("userName", dataHueBridgeSource.userName)
                changed = true
            }
        }
            ?: run {
                if (permitDelete && userName != null) {
                    pathMap?.add("userName", null)
                    changed = true
                }
            }

        // Store modelNumber if present
        dataHueBridgeSource.modelNumber?.let {
            if (modelNumber == null || !modelNumber.equals(it)) {
                modelNumber = dataHueBridgeSource.modelNumber
                pathMap?.add("modelNumber", dataHueBridgeSource.modelNumber)
                changed = true
            }
        }
            ?: run {
                if (permitDelete && modelNumber != null) {
                    pathMap?.add("modelNumber", null)
                    changed = true
                }
            }

        // pathMap may be null, so the comparisons and copies still run and only this flag reports
        // the outcome.
        return changed
    }

}
