package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.LightsSystem
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import java.util.Calendar
import java.util.TreeMap
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Runs aircon changes from three sources (location and sunset data, in-memory aircon edits and the
 * quiet night schedule), each under the DataRepository class lock.
 */
class HandlerAircon : UartMessageParser() {

    @JvmField
    val commandSender: CommandSender = CommandSender.getInstance()

    private val airconsByUid = TreeMap<String, AirconData>()

    fun updateLocationAndSunset(
        context: Context?,
        postCode: String?,
        country: String?,
        latitude: Double?,
        longitude: Double?,
        sunsetTime: String?
    ) { // Update location and sunset in memory then also store on disk
        // A null or empty sunset time drops the whole update, so country, post code and
        // coordinates are not stored either.
        if (sunsetTime == null || sunsetTime.isEmpty()) {
            return
        }
        val tempLightsSys = LightsSystem()
        tempLightsSys.sunsetTime = sunsetTime
        val tempSysData = SystemData()
        tempSysData.country = country
        tempSysData.postCode = postCode
        tempSysData.latitude = latitude
        tempSysData.longitude = longitude
        Timber.d("DBG location sunset time: $sunsetTime")

        synchronized(DataRepository::class.java) {
            val masterData = DataRepository[context]
            // update sunset time in memory. Do separate to below to ensure both occur
            var changed = masterData.myLights.system!!.update(tempLightsSys, null)
            // updateSystem sits left of || so it always runs; written as changed ||
            // updateSystem(...), it would be skipped whenever the sunset time had already changed.
            changed = updateSystem(
                masterData,
                tempSysData
            ) || changed

            // if something changed then store on disk
            if (changed) {
                // The disk write happens only when memory actually changed, so repeated identical
                // updates cost no I/O.
                DataPersister.getInstance(context).commitWriteAsync(
                    masterData,
                    "storeSunsetTime"
                )
            }
        }
    }

    fun applyAirconUpdate(context: Context, airconInMemory: AirconData) {
        synchronized(DataRepository::class.java) {
            val aircon = getInstance2()
            val airconCancel = AirconData()
            airconCancel.update(null, airconInMemory, null, null)
            val airconUpdate: AirconData? =
                aircon.computeUpdatedAircon(airconCancel, airconInMemory) // only get differences
            // Nothing is sent unless the computed differences include both state and mode.
            if (airconUpdate == null || airconUpdate.info.state == null || airconUpdate.info.mode == null) {
                return
            }

            // The CAN command is encoded before fields are nulled below, so it carries every
            // difference; the nulling only trims what AlarmScheduler receives.
            val canCommand = aircon.encodeAirconState(airconUpdate.info)
            CanBus.getInstance()?.send(context, canCommand)

            // reset any to null if same as in memory, so will not try to send again - otherwise will constantly try to send
            if (airconUpdate.info.state != null && airconUpdate.info.state == airconInMemory.info.state) {
                airconUpdate.info.state = null
            }
            if (airconUpdate.info.mode != null && airconUpdate.info.mode == airconInMemory.info.mode) {
                airconUpdate.info.mode = null
            }
            if (airconUpdate.info.fan != null && airconUpdate.info.fan == airconInMemory.info.fan) {
                airconUpdate.info.fan = null
            }
            if (airconUpdate.info.setTemp != null && airconUpdate.info.setTemp == airconInMemory.info.setTemp) {
                airconUpdate.info.setTemp = null
            }
            if (airconUpdate.info.myZone != null && airconUpdate.info.myZone == airconInMemory.info.myZone) {
                airconUpdate.info.myZone = null
            }
            if (airconUpdate.info.freshAirStatus != null && airconUpdate.info.freshAirStatus == airconInMemory.info.freshAirStatus) {
                airconUpdate.info.freshAirStatus = null
            }
            // Zone count, constants and per-zone settings are always cleared, so the scheduler
            // never receives them, whether or not they differ.
            airconUpdate.info.noOfZones = null
            airconUpdate.info.noOfConstants = null
            airconUpdate.info.constant1 = null
            airconUpdate.info.constant2 = null
            airconUpdate.info.constant3 = null
            // zones must be non-null here or !! throws.
            for (zone in airconUpdate.zones!!.values.filterNotNull()) {
                zone.maxDamper = null
                zone.minDamper = null
                zone.motionConfig = null
                zone.state = null
                zone.setTemp = null
                zone.value = null
            }

            // The uid is set on the update so the scheduler can tell which aircon changed.
            airconUpdate.info.uid = airconInMemory.info.uid
            val alarmScheduler: AlarmScheduler = AlarmScheduler.getInstance()
            if (alarmScheduler != null) {
                alarmScheduler.handleAirconChange(context, airconUpdate)
            }
        }
    }

    fun handleQuietNightMode(context: Context) {
        val calNow = Calendar.getInstance()
        // Minutes since midnight, e.g. 23:30 gives 1410 and 05:59 gives 359.
        val currentTime = Snapshot.getCurrentMinutesOfTheDay(calNow)
        synchronized(DataRepository::class.java) {

            val masterData = DataRepository[context]
            for (airconUidToCheck in masterData.aircons.keys) {
                var airconUpdate: AirconData? = null
                val airconMemory = masterData.aircons[airconUidToCheck]!!
                if (airconMemory.info.quietNightModeEnabled != null && airconMemory.info.quietNightModeEnabled!!) { // quiet night mode enabled
                    // quietNightMode holds whether the user cancelled quiet night mode for this
                    // aircon, not whether it is on.
                    val quietNightMode: Boolean = SharedPreferencesStore.isQuietNightModeCancelled(
                        context,
                        airconMemory.info.uid!!
                    )
                    if (airconMemory.info.quietNightModeIsRunning != null && airconMemory.info.quietNightModeIsRunning!!) {  // quiet night mode is currently running, so check it has now finished
                        // The quiet window wraps midnight, so it needs OR: 1410 >= 1320 is inside,
                        // 359 < 360 is inside, 720 is outside.
                        if (currentTime >= QUIET_START_MINUTES || currentTime < 360) { // it is between 10pm and 6am, so keep the quiet settings applied
                            if (airconMemory.info.mode != null && airconMemory.info.mode != AirconMode.vent) {
                                // The update copy is created only when a first difference is
                                // found; later checks reuse it so earlier edits are kept.
                                airconUpdate = AirconData(airconMemory.info.uid)
                                airconUpdate.update(null, airconMemory, null, null)
                                airconUpdate.info.mode = AirconMode.vent
                            }
                            // The aircon set temperature is forced to 16 only when myZone is 0.
                            if (airconMemory.info.myZone != null && airconMemory.info.myZone == 0
                                && airconMemory.info.setTemp != 16f
                            ) {
                                if (airconUpdate == null) {
                                    airconUpdate = AirconData(airconMemory.info.uid)
                                    airconUpdate.update(null, airconMemory, null, null)
                                }
                                airconUpdate.info.setTemp = 16f
                            }
                            // zones of type 0 go back to 100%, other zones back to 16 degrees
                            for (key in airconMemory.zones!!.keys) {
                                // Zones without a type are left untouched; type 0 zones are driven
                                // by value, all others by setTemp.
                                val zone = airconMemory.zones!![key]
                                if (zone != null && zone.type != null) {
                                    if (zone.type == 0) {
                                        if (zone.value != null && zone.value != 100) {
                                            if (airconUpdate == null) {
                                                airconUpdate = AirconData(airconMemory.info.uid)
                                                airconUpdate.update(null, airconMemory, null, null)
                                            }
                                            airconUpdate.zones!![key]?.value = 100
                                        }
                                    } else if (zone.setTemp != null && zone.setTemp != 16f) {
                                        if (airconUpdate == null) {
                                            airconUpdate = AirconData(airconMemory.info.uid)
                                            airconUpdate.update(null, airconMemory, null, null)
                                        }
                                        airconUpdate.zones!![key]?.setTemp = 16f
                                    }
                                }
                            }
                            if (airconUpdate != null) {
                                // Trims the update to the fields that differ from memory.
                                airconUpdate = computeUpdatedAircon(airconUpdate, airconMemory) // only get differences
                            }
                        } else {  // reverse the command
                            // The running flag is cleared even if there is nothing to restore, so
                            // this branch runs only once per night.
                            airconMemory.info.quietNightModeIsRunning = false
                            val airconRestore = applyAirconMode(airconMemory, null, false)
                            if (airconRestore != null) {
                                val quietNightModeCancel = AirconData(airconMemory.info.uid)
                                quietNightModeCancel.update(null, airconMemory, null, null)
                                // The restore data is layered over a copy of memory, so fields it
                                // does not set keep their current values.
                                quietNightModeCancel.update(null, airconRestore, null, null)
                                airconUpdate = computeUpdatedAircon(
                                    quietNightModeCancel,
                                    airconMemory
                                ) // only get differences
                            }
                        }
                    } else {  // quiet night is not yet running
                        // The exact complement of the window above: 360 <= time < 1320.
                        if (currentTime < QUIET_START_MINUTES && currentTime >= 360) {  // it is between 6am and 10pm
                            if (quietNightMode) {
                                // A daytime reset of the cancel flag lets quiet mode start again
                                // the next night.
                                KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                    .setQuietNightModeCancelled(
                                        context,
                                        airconMemory.info.uid!!,
                                        false
                                    ) // reset for next time
                            }
                        } else { // between 10pm and 6am, so set the current mode to quiet mode
                            // A cancellation stays in force for the rest of the night because only
                            // the daytime branch clears it.
                            if (!quietNightMode) {  // only take action if user has not already cancelled quiet for this aircon - which will remain set until time goes between 6am and 10pm
                                // only take action if the aircon is on and cooling
                                if (airconMemory.info.state != null && airconMemory.info.mode != null) {
                                    // && binds tighter than ||, so myauto counts only when its
                                    // current set mode is cool.
                                    if (airconMemory.info.state == OnOffState.on
                                        && (airconMemory.info.mode == AirconMode.cool
                                                || airconMemory.info.mode == AirconMode.myauto && airconMemory.info.myAutoModeCurrentSetMode != null && airconMemory.info.myAutoModeCurrentSetMode == AirconMode.cool)
                                    ) {

                                        // store settings so can be restored later
                                        airconMemory.info.quietNightModeIsRunning = true

                                        // first store zone settings and mode so they can be restored
                                        val airconWithZonesCollapsed =
                                            AirconData()
                                        // The backup is taken before anything is changed and is
                                        // both kept in airconsByUid and handed to
                                        // SharedPreferencesStore.
                                        airconWithZonesCollapsed.updateForAutoModeBackup(
                                            airconMemory
                                        )
                                        // The mode is written into the backup explicitly so the
                                        // cooling mode can be restored.
                                        airconWithZonesCollapsed.info.mode = airconMemory.info.mode
                                        airconsByUid.put(airconMemory.info.uid!!, airconWithZonesCollapsed)
                                        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                            .saveAirconBackup(
                                                context,
                                                airconMemory.info.uid!!,
                                                airconWithZonesCollapsed
                                            )

                                        // then change the mode and temperature, but not the state (on/off)
                                        airconUpdate = AirconData()
                                        airconUpdate.update(null, airconMemory, null, null)
                                        airconUpdate.info.mode = AirconMode.vent
                                        airconUpdate.info.setTemp = 16f

                                        // zones of type 0 open to 100%, other zones set to 16 degrees
                                        if (airconUpdate.zones!!.size > 0) {
                                            for (key in airconUpdate.zones!!.keys) {
                                                if (airconUpdate.zones!![key] != null) {
                                                    if (airconUpdate.zones!![key]!!.type !=
                                                        null
                                                    ) {
                                                        if (airconUpdate.zones!![key]!!.type !=
                                                            0) {
                                                            airconUpdate.zones!![key]!!.setTemp =
                                                                16f
                                                        } else {
                                                            airconUpdate.zones!![key]!!
                                                                .value = 100
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // finally, if anything changed then send the zone commands followed by the aircon command
                    if (airconUpdate != null) {
                        // first any specified zone values
                        if (airconUpdate.zones!!.size > 0) {
                            // Zone commands go out before the aircon command; only zones with a
                            // value are sent here, so zones changed only by setTemp send nothing
                            // in this loop.
                            for (key in airconUpdate.zones!!.keys) {
                                val zone = airconUpdate.zones!![key]
                                if (zone != null && zone.value != null) {
                                    // value for logging
                                    val value = zone.value

                                    val zoneUpdate = JsonBuilder.getInstance().buildZoneCommand(
                                        airconMemory.info.uid,
                                        zone
                                    )
                                    CanBus.getInstance().send(context, zoneUpdate)
                                    Timber.d(
                                        "Sending JZ10(2) for UID - " + airconMemory.info.uid + " - zone " + zone.number
                                                + ", " + value + "% :" + zoneUpdate
                                    )
                                }
                            }
                        }
                        // The update is diffed again because the branch that starts quiet mode
                        // builds a full copy without diffing.
                        airconUpdate = computeUpdatedAircon(airconUpdate, airconMemory) // just get differences
                        val canCommand = encodeAirconState(airconUpdate!!.info)
                        CanBus.getInstance().send(context, canCommand)

                        airconUpdate.info.uid =
                            airconMemory.info.uid
                        AlarmScheduler.getInstance().handleAirconChange(context, airconUpdate)
                    }
                } else { // quiet night mode disabled or not set, so it is not running
                    // Clearing the flag keeps a later re-enable from landing in the restore branch
                    // with a stale running state.
                    airconMemory.info.quietNightModeIsRunning = false
                }
            }
        }
    }

    companion object {
        private val TAG: String = HandlerAircon::class.java.getSimpleName()
        /**
         * 22 * 60 = 1320 minutes; the window end of 360 is 6 * 60.
         */
        const val QUIET_START_MINUTES =
            22 * 60 // 10pm in minutes
        private var Const2Maxed: Boolean = false
    }
}
