/*
 * Keeps one system found before, under Gson names, for reuse. compareAndUpdate folds a fresh
 * sighting of the same system into it, field by field.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** A system found before: its last local address, name, cloud id and app revision. */
class StoredSystem(
    @SerializedName("ip") var ip: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("rid") var rid: String?,
    @SerializedName("myAppRev") var myAppRev: String?
) {
    /** Takes the other's non-null values; true when one differed. */
    fun compareAndUpdate(other: StoredSystem): Boolean {
        var changed = false
        // A null in other never erases a value. Example: the same ip with a new name replaces only
        // the name and returns true.
        if (other.ip != null && other.ip != ip) { ip = other.ip; changed = true }
        if (other.name != null && other.name != name) { name = other.name; changed = true }
        if (other.rid != null && other.rid != rid) { rid = other.rid; changed = true }
        if (other.myAppRev != null && other.myAppRev != myAppRev) { myAppRev = other.myAppRev; changed = true }
        return changed
    }
}
