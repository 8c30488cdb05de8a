package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

class MasterData {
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

    @SerializedName("wifiIpAddress")
    @JvmField
    var wifiIpAddress: String? = null

    /** Merges a whole system state; maps take the source's entries and drop the ones it no longer has. */
    @JvmOverloads
    fun update(source: MasterData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    fun clear() = ModelMerge.clear(this)

    fun copy(): MasterData = ModelMerge.gson.fromJson(ModelMerge.gson.toJson(this), MasterData::class.java)

    fun getAirconByUid(uid: String?): AirconData? = aircons.values.firstOrNull { it?.info?.uid == uid }
}
