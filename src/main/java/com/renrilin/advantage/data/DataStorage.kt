/*
 * Created once with every store inside. The alias fields point at the same instances, so a change
 * made through either name shows under both.
 */
package com.renrilin.advantage.data

/** The stores the screens read the system's lights, things, scenes, alarms and monitors from. */
class DataStorage {
    @JvmField
    val lightStore = LightStore()

    @JvmField
    val lightFavourites = LightFavourites()

    @JvmField
    val thingStore = ThingStore()

    @JvmField
    val myPlaceFavourites = MyPlaceFavourites()

    @JvmField
    val lightScenes = LightScenes()

    /** The scene editor works on the same scene store. */
    @JvmField
    val sceneStore: SceneStore = lightScenes

    @JvmField
    val lightAlarms = AlarmStore()

    @JvmField
    val dimOffsetSettingStore = DimOffsetSettingStore()

    @JvmField
    val monitorStore = MonitorStore()

    /** The monitor editor works on the same monitor store. */
    @JvmField
    val monitorEditStore: MonitorStore = monitorStore

    /** Empties every store, as when the app leaves a system. */
    fun clearAllDataStores() {
        // Each store is fed a new empty state through its usual update path instead of being
        // emptied directly. While light updates are blocked, the light store ignores this one.
        val empty = MasterData()
        lightStore.updateLight(null, empty)
        thingStore.updateItem(null, empty, false)
        lightScenes.updateScene(null, empty)
        lightAlarms.updateAlarm(null, empty)
        monitorStore.updateMonitor(null, empty)
    }
}
