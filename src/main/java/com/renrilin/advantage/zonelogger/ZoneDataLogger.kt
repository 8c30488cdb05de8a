/*
 * Converts master data for aircons "ac1" and "ac2" into zone models and logs the ones that change.
 * buildAllZones produces a map keyed "<aircon>_<zone key>". updateZones diffs that map against the
 * previous one held in zones, stamps the changed models and appends them to zoneDataStore, then
 * prunes and saves the store. It finally emits the store's list on zonesSubject, a BehaviorSubject
 * that replays the latest list to new subscribers.
 */
package com.renrilin.advantage.zonelogger

import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.zonelogger.model.ZoneModel
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class ZoneDataLogger(
    systemListener: SystemListener,
    private val zoneDataStore: ZoneDataStore = ZoneDataStore()
) {

    var zonesSubject: BehaviorSubject<List<ZoneModel>> = BehaviorSubject.create()
    private var zones: Map<String, ZoneModel> = emptyMap()
    init {
        Timber.d("Zone logging not enabled.")
    }

    private fun mapMasterData(masterData: MasterData): Map<String, ZoneModel> = buildAllZones(masterData)

    private fun invokeMapper(mapper: (MasterData) -> Map<String, ZoneModel>, masterData: MasterData): Map<String, ZoneModel> = mapper(masterData)

    private fun applyZones(updatedZones: Map<String, ZoneModel>) = updateZones(updatedZones)

    private fun updateZones(updatedZones: Map<String, ZoneModel>) {
        var newlyAdded: MutableMap<String, ZoneModel> = LinkedHashMap()

        // While zones is empty (the first update, or one after an empty map), every zone is
        // logged. After that, only ids present in both old and new maps whose models are not equal
        // are logged, so an id that first appears later is not logged until it changes again.
        if (zones.isEmpty()) {
            zones = updatedZones
            newlyAdded = updatedZones.toMutableMap()
        } else {
            zones.forEach { (id, zone) ->
                val match = updatedZones[id]
                if (match != null && zone != match) newlyAdded[id] = match
            }
            zones = updatedZones
        }

        // One now serves both for stamping and for removeExpired, so a single update carries a
        // single timestamp.
        val now = System.currentTimeMillis()
        newlyAdded.forEach { (id, zone) ->
            zone.timeStampEpochMillis = now
            zone.zoneID = id
            zoneDataStore.zones.add(zone)
        }

        zoneDataStore.removeExpired(now)
        zoneDataStore.saveToSharedPref()
        zonesSubject.onNext(zoneDataStore.zones)
    }

    /**
     * A missing aircon gives an empty map and a null zone gives zeros. For example, key "z01"
     * under "ac1" becomes "ac1_z01".
     */
    private fun buildZones(masterData: MasterData, acNo: String) =
        masterData.aircons[acNo]?.zones?.map { (key, zone) ->
            "${acNo}_$key" to ZoneModel(
                zoneID = "${acNo}_$key",
                setTemp = zone?.setTemp ?: 0f,
                measuredTemp = zone?.measuredTemp ?: 0f,
                motorPercent = zone?.value ?: 0
            )
        }?.toMap() ?: emptyMap()

    private fun buildAllZones(masterData: MasterData): Map<String, ZoneModel> =
        (buildZones(masterData, "ac1") + buildZones(masterData, "ac2"))
            .also { Timber.d(it.toString()) }
}
