/*
 * Holds the whole system state as Gson maps it: aircons and snapshots keyed by id, the add-on,
 * garage, light, monitor, scene, sensor and thing sections, the view and the system data. update
 * merges a newer state into it through ModelMerge and records the changes in a ChangeSet. copy and
 * export go through ModelMerge's Gson instance, so only serialized, non-transient fields travel,
 * and the two flags below never leave the object.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

open class MasterData {
    @SerializedName("aircons")
    @JvmField
    var aircons: TreeMap<String?, AirconData?> = TreeMap()

    @SerializedName("myAddOns")
    @JvmField
    var myAddOns: MyAddOns = MyAddOns()

    @SerializedName("myGarageRFControllers")
    @JvmField
    var myGarageRFControllers: GarageControllersData = GarageControllersData()

    @SerializedName("myLights")
    @JvmField
    var myLights: MyLights = MyLights()

    @SerializedName("myMonitors")
    @JvmField
    var myMonitors: MyMonitors = MyMonitors()

    @SerializedName("myScenes")
    @JvmField
    var myScenes: MyScenes = MyScenes()

    @SerializedName("mySensors")
    @JvmField
    var mySensors: MySensors = MySensors()

    @SerializedName("myThings")
    @JvmField
    var myThings: MyThings = MyThings()

    @SerializedName("myView")
    @JvmField
    var myView: MyView? = null

    @SerializedName("snapshots")
    @JvmField
    var snapshots: TreeMap<String?, Snapshot?> = TreeMap()

    @SerializedName("system")
    @JvmField
    var system: SystemData = SystemData()

    /** Set on a tablet that shows one aircon only; a second aircon seen on the bus raises the flag below. */
    @Transient
    @JvmField
    var oneAirconOnly: Boolean = false

    /**
     * This flag is transient, so serialization, merge and clear all skip it, and it keeps its
     * value across updates.
     */
    @Transient
    @JvmField
    var multipleAirconDetectedOnOneAirconOnlySystem: Boolean = false

    @SerializedName("wifiIpAddress")
    @JvmField
    var wifiIpAddress: String? = null

    /** Merges a whole system state; maps take the source's entries, and with permitDelete drop the ones it no longer has. */
    @JvmOverloads
    fun update(source: MasterData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /**
     * Resets every serialized field to the value a new MasterData holds; the transient flags keep
     * theirs.
     */
    fun clear() = ModelMerge.clear(this)

    /**
     * A deep copy made by a JSON round trip, so the transient flags come back false in the copy.
     */
    fun copy(): MasterData = ModelMerge.gson.fromJson(ModelMerge.gson.toJson(this), MasterData::class.java)

    /** Re-keys the aircons ac1, ac2... by uid, enabled ones first, and numbers their order; [dropDisabled] removes the rest. */
    fun sortAircons(dropDisabled: Boolean) {
        // Example: aircons with uid b (enabled), a (enabled false) and c (enabled null) sort as b,
        // c, a, because only enabled == false sorts last. They become ac1, ac2 and ac3 with order
        // 1, 2 and 3. Null entries are always dropped.
        val sorted = aircons.values.filterNotNull().filter { !dropDisabled || it.info.enabled != false }
            .sortedWith(compareBy({ it.info.enabled == false }, { it.info.uid }))
        // The map is cleared before the aircons go back in, so an aircon that moves from ac3 to
        // ac2 leaves no stale ac3 entry.
        aircons.clear()
        sorted.forEachIndexed { i, ac -> ac.info.order = i + 1; aircons["ac" + (i + 1)] = ac }
    }

    /** A split-type aircon (board type 4 or 5) is among the aircons. */
    fun containsSplitAircon(): Boolean = aircons.values.any { it?.info?.cbType == 4 || it?.info?.cbType == 5 }

    /**
     * With a null uid this also matches a null entry or an aircon that has no uid.
     */
    fun getAirconByUid(uid: String?): AirconData? = aircons.values.firstOrNull { it?.info?.uid == uid }

    /** Drops the live readings, keeping the setup a backup restores. */
    fun clearDataForBackup() = aircons.values.forEach { a -> a?.zones?.values?.forEach { it?.clearDataForBackup() } }

    /**
     * Uses the same Gson output as copy, so the transient flags are not exported.
     */
    fun generateJSONStringForExport(): String = ModelMerge.gson.toJson(this)
}
