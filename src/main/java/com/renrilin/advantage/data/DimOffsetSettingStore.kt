/*
 * Builds, on demand, the flat list that the dim offset setup pages through.
 */
package com.renrilin.advantage.data

import com.renrilin.advantage.jsondata.MasterStore

/** The dimmable lights and things whose dim offset the dealer sets, in the order the system lists them. */
class DimOffsetSettingStore {
    @JvmField
    val dataStoreItemsDimmableList = ArrayList<ThingItem>()

    /**
     * Reads the current system state on each call, so it must run again after the state changes;
     * lights come first, then things.
     */
    fun initList() {
        val master = MasterStore.instance.masterData
        dataStoreItemsDimmableList.clear()
        // Relay lights are left out; a light with no relay flag counts as dimmable.
        master.myLights.lights?.values?.filterNotNull()?.filter { it.relay != true }?.forEach { dataStoreItemsDimmableList += ThingItem(it) }
        // A thing counts as dimmable when it carries a dim percent.
        master.myThings.things?.values?.filterNotNull()?.filter { it.dimPercent != null }?.forEach { dataStoreItemsDimmableList += ThingItem(it) }
    }

    /**
     * A position out of range gives null.
     */
    fun getItemAtPositionForDimOffsetSetup(position: Int): ThingItem? = dataStoreItemsDimmableList.getOrNull(position)
}
