/*
 * Merge code calls setPath or usePath before adding keys. Each add or addSetValue then files the
 * value under the current path plus the key and notes the broadcast chosen for that path, so a
 * path must be set before its values. Broadcasts are kept once each, in first-noted order, and
 * broadcastInfos hands them out as a list for the caller to send.
 */
package com.renrilin.advantage.data

import com.renrilin.advantage.libraryairconlightjson.BroadcastActions

/**
 * Collects the changes one merge makes: paths for the Firebase mirror (updateChildrenStore for
 * changed values, setValueStore for whole values set or deleted) and the broadcasts the screens
 * need. A value added with localOnly is kept out of the Firebase stores but still broadcast.
 */
class ChangeSet {
    class BroadcastInfo(
        val broadcastString: String,
        val airconKey: String? = null,
        val zoneId: String? = null,
        val snapshotId: String? = null
    ) {
        /**
         * Value equality lets the set drop repeated broadcasts for the same aircon, zone or plan.
         */
        override fun equals(other: Any?) = other is BroadcastInfo && other.broadcastString == broadcastString &&
            other.airconKey == airconKey && other.zoneId == zoneId && other.snapshotId == snapshotId

        override fun hashCode() = listOf(broadcastString, airconKey, zoneId, snapshotId).hashCode()
    }

    @JvmField
    val updateChildrenStore: HashMap<String, Any?> = HashMap()

    @JvmField
    val setValueStore: HashMap<String, Any?> = HashMap()

    /**
     * A LinkedHashSet, so each broadcast is kept once and in the order it was first noted.
     */
    private val broadcasts = LinkedHashSet<BroadcastInfo>()
    /**
     * Starts at the root, where a key is filed as "/key" and no broadcast is chosen.
     */
    private var path = "/"
    private var broadcast: BroadcastInfo? = null

    val broadcastInfos: List<BroadcastInfo>
        get() = broadcasts.toList()

    /** The broadcast follows the path: an aircon's info, a zone, a plan or the system. */
    fun setPath(path: String) {
        // Paths start and end with a slash, so p[0] is empty. "/aircons/ac1/zones/z2/" splits into
        // ["", aircons, ac1, zones, z2, ""], size 6, which gives a zone broadcast for ac1 and z2.
        val p = path.split('/')
        usePath(path, when {
            p.size > 5 && p[1] == "aircons" && p[3] == "zones" -> BroadcastInfo(BroadcastActions.ZONE_DATA_UPDATE, p[2], p[4])
            // "/aircons/ac1/" (4 parts) or "/aircons/ac1/info/" (5 parts) gives a system broadcast
            // for aircon ac1.
            p.size > 3 && p[1] == "aircons" -> BroadcastInfo(BroadcastActions.SYSTEM_DATA_UPDATE, p[2])
            // "/snapshots/" itself splits into only 3 parts, so it gets no broadcast here;
            // noteBroadcast then uses each key as the snapshot id.
            p.size > 3 && p[1] == "snapshots" -> BroadcastInfo(BroadcastActions.SCHEDULE_DATA_UPDATE, snapshotId = p[2])
            // "/system/" and the bare "/aircons/" (3 parts each) get the system-wide broadcast.
            p[1] == "system" || p[1] == "aircons" -> BroadcastInfo(BroadcastActions.SYSTEM_DATA_UPDATE)
            else -> null
        })
    }

    @JvmOverloads
    fun add(key: String, value: Any?, localOnly: Boolean = false) {
        if (!localOnly) updateChildrenStore[path + key] = value
        noteBroadcast(key)
    }

    private fun noteBroadcast(key: String) {
        // When the path has no broadcast, only "/snapshots/" still yields one per key; any other
        // path notes nothing.
        broadcasts.add(broadcast
            ?: if (path == "/snapshots/") BroadcastInfo(BroadcastActions.SCHEDULE_DATA_UPDATE, snapshotId = key) else return)
    }

    fun addSetValue(key: String, value: Any?) {
        setValueStore[path + key] = value
        noteBroadcast(key)
    }

    fun updateSystemPath() = setPath("/system/")

    /**
     * Add-on paths carry no broadcast.
     */
    fun updateHueBridgesPath(id: String) = usePath("/myAddOns/hueBridges/$id/", null)

    fun usePath(path: String, broadcastInfo: BroadcastInfo?) {
        this.path = path
        broadcast = broadcastInfo
    }

    /**
     * True only when nothing was filed and no broadcast was noted.
     */
    fun isEmpty() = updateChildrenStore.isEmpty() && setValueStore.isEmpty() && broadcasts.isEmpty()
}
