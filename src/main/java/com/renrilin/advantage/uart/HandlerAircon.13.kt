package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.AppUtils
import com.google.gson.Gson
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class HandlerAircon (@JvmField val commandSender: CommandSender) : UartMessageParser() {

    companion object {
        private var const1Maxed: Boolean = false
        @JvmField
        val initInProgress = AtomicBoolean(false)
        private var alarmStartPending: Boolean = false

    }

    fun startScheduledLights(context: Context): Boolean {
        val timeCal = Calendar.getInstance()

        val currentMins =
            Snapshot.getCurrentMinutesOfTheDay(timeCal!!)

        // Calendar: Sunday=1, Monday=2, Tuesday=3, Wednesday=4, Thursday=5, Friday=6, Saturday=7
        val currentDay = timeCal.get(Calendar.DAY_OF_WEEK)

        var result = false
        var alarmsNeedQuery = false

        // Loading, changing and saving the shared data all happen under one class-wide lock, so
        // other holders of this lock never see a half-done update.
        synchronized(DataRepository::class.java) {
            val data = DataRepository.load(context)
            for (id in data.myLights.alarmsOrder!!) {
                val scene = data.myLights.getAlarm(id)
                val state = Scene.sceneIsScheduledAtGivenTime(scene, currentDay, currentMins)

                if (state == Snapshot.ScheduleState.startTimeIsScheduled) {
                    // Null light entries are skipped. An alarm with no lights still has its timer
                    // turned off, but it adds nothing to the query.
                    val lights = scene!!.lights!!.values.filterNotNull()
                    for (ld in lights) {
                        commandSender.addLightToQuery(ld.id)
                        alarmsNeedQuery = true
                    }
                    // disable the alarm's timer
                    scene.timerEnabled = false
                    val json2 = Gson().toJson(scene)
                    val handlerLights = HandlerLights.getInstance()
                    try {
                        handlerLights.updateAlarm(context, json2)
                    } catch (e: UartException) {
                        AppUtils.recordError(e)
                    }
                    val logMsg = "Light alarm start, " + scene.id + " - " + scene.name
                    KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).sendDebugLog(logMsg, "T")
                }
            }
            // One query covers every light from all alarms that started this minute. It is sent
            // only if at least one light was added.
            if (alarmsNeedQuery) {
                result = commandSender.sendQuery(context)
            }
        }
        // False when no alarm started a light, otherwise whatever sendQuery returned.
        return result
    }

    fun turnAirconOff(acKey: String) {
        val lightData =
            LightData.getInstance(MyApp.appContext)
        synchronized(DataRepository::class.java) {
            val data = DataRepository.load(MyApp.appContext)
            val aircon = data.aircons[acKey]
            if (aircon != null) {
                // The change holds only the uid and the off state, so only the on/off state is
                // sent.
                val change = AirconData(aircon.info.uid)
                change.info.state = OnOffState.off
                try {
                    buildChangeList(data, change, acKey, false)
                } catch (e: UartException) {
                    AppUtils.recordError(e)
                }
                // The local record is set to off even when building the change list failed above.
                aircon.info.update(change.info, null)
                lightData.updateFromMasterData(data, "AirconOffDueToBadPV")
            }
        }
    }

    fun applyClimateControl(context: Context?) {
        synchronized(DataRepository::class.java) {
            val data = DataRepository.load(context)
            for (key in data.aircons.keys) {
                val aircon = data.aircons[key]
                if (aircon != null) {
                    if (shouldClimateControlBeRun(aircon)) {
                        aircon.info.climateControlModeIsRunning = true
                        var maxZone = 0
                        var maxZoneTemp = 0.0F
                        if (aircon.info.setTemp != null
                            && aircon.zones != null
                            && aircon.zones!!.size > 0
                        ) {
                            for (zoneIdx in aircon.zones!!.keys) {
                                val zone = aircon.zones!![zoneIdx] ?: continue
                                if (zone.type == null || zone.state == null || zone.setTemp == null || zone.measuredTemp == null || zone.number == null || aircon.info.mode == null) {
                                    continue
                                }
                                // Zones of type 0 and closed zones take no part in choosing
                                // myZone.
                                if (zone.type!! == 0
                                    || zone.state != OpenCloseState.open
                                ) {
                                    continue
                                }
                                // A positive diff means the zone is short of its set point: in
                                // heat mode, set 22 and measured 19.5 gives 2.5; in any other
                                // mode, measured above set counts.
                                val diff: Float =
                                    if (aircon.info.mode == AirconMode.heat) {
                                        zone.setTemp!! - zone.measuredTemp!!
                                    } else {
                                        zone.measuredTemp!! - zone.setTemp!!
                                    }
                                // maxZoneTemp starts at 0, so only a zone with a positive diff can
                                // be chosen, and on equal diffs the first zone seen keeps the
                                // spot. With no such zone, maxZone stays 0 and myZone is left as
                                // it is.
                                if (diff > maxZoneTemp) {
                                    maxZoneTemp = diff
                                    maxZone = zone.number!!
                                }
                            } // end zone loop
                            if (maxZone != 0 && maxZone != aircon.info.myZone) {
                                val change = AirconData()
                                change.info.myZone = maxZone
                                // This call has no catch, so a UartException leaves the lock and
                                // reaches the caller.
                                buildChangeList(data, change, key, false)
                                Timber.d(
                                    "Climate Control: Change MyZone from " + aircon.info.myZone + " to " + maxZone
                                )
                            }
                        }
                    } else {
                        aircon.info.climateControlModeIsRunning = false
                    }
                }
            }
        }
    }

    fun resetMasterData(masterData: MasterData) {
        // Clear everything in the existing master data
        masterData.clear()
        // Reset special flags
        masterData.oneAirconOnly = false
        masterData.multipleAirconDetectedOnOneAirconOnlySystem = false
        masterData.system.mid = "11111"

        // Set after the master data has been cleared.
        initInProgress.set(true)
    }

    fun applyMyAutoMode(context: Context) {
        synchronized(DataRepository::class.java) {
            val data = DataRepository.load(context)
            for (key in data.aircons.keys) {
                val aircon = data.aircons[key]
                // Skipped while quiet night mode runs; such an aircon falls through to the else
                // branch and is marked as not in MyAuto.
                if ((aircon != null) && (aircon.info.myAutoModeEnabled == true) &&
                    (aircon.info.mode == AirconMode.myauto) && (aircon.info.quietNightModeIsRunning != true)) {
                    // check if the current temp is outside the range of the set points and if so set the appropriate mode
                    aircon.info.myAutoModeIsRunning = true

                    // first ensure that the target temps are valid
                    if (!AirconData.isMyAutoRangeValid(
                            aircon.info.myAutoCoolTargetTemp,
                            aircon.info.myAutoHeatTargetTemp
                        )
                    ) {
                        // if not, set them back to the defaults
                        aircon.info.myAutoCoolTargetTemp = 24
                        aircon.info.myAutoHeatTargetTemp = 20
                    }
                    // Both candidates start at the current myZone, so a side with no zone found
                    // keeps it; this throws if myZone is null.
                    var heatMaxZone = aircon.info.myZone!!
                    var coolMaxZone = aircon.info.myZone!!
                    var coolMaxZoneTemp = 0.0F
                    var heatMaxZoneTemp = 0.0F
                    var coolZoneCount = 0
                    var heatZoneCount = 0
                    if (aircon.zones!!.size > 0
                    ) {
                        for (zoneIdx in aircon.zones!!.keys) {
                            val zone = aircon.zones!![zoneIdx] ?: continue
                            if (zone.type == null || zone.state == null || zone.measuredTemp == null || zone.number == null
                            ) {
                                continue
                            }
                            if (zone.type!! == 0 || zone.state != OpenCloseState.open
                            ) {
                                continue
                            }
                            // A zone needs cooling only from half a degree above the cool target:
                            // with target 24, a zone at 25.0 passes (24.5) and gives coolDiff 0.5,
                            // while 24.4 counts for neither side.
                            if (zone.measuredTemp!! >= (aircon.info.myAutoCoolTargetTemp!! + 0.5f)
                            ) {
                                // a zone that exceeds the cool target needs cooling
                                coolZoneCount++
                                val coolDiff: Float =
                                    zone.measuredTemp!! - (aircon.info.myAutoCoolTargetTemp!! + 0.5f)
                                if (coolDiff > coolMaxZoneTemp) {
                                    coolMaxZoneTemp = coolDiff
                                    coolMaxZone = zone.number!!
                                }
                            } else if (zone.measuredTemp!! < (aircon.info.myAutoHeatTargetTemp!!)) {
                                heatZoneCount++
                                val heatDiff: Float =
                                    (aircon.info.myAutoHeatTargetTemp!!) - zone.measuredTemp!!
                                if (heatDiff > heatMaxZoneTemp) {
                                    heatMaxZoneTemp = heatDiff
                                    heatMaxZone = zone.number!!
                                }
                            }
                        } // end zone loop

                        val change = AirconData()
                        change.updateForSnapshot(aircon)
                        if (coolZoneCount > 0 || heatZoneCount > 0) {
                            // Heat wins only with strictly more zones; a tie, such as one hot and
                            // one cold zone, picks cool.
                            if (heatZoneCount > coolZoneCount) {
                                change.info.myAutoModeCurrentSetMode = AirconMode.heat
                                change.info.myZone = heatMaxZone
                                change.info.setTemp = aircon.info.myAutoHeatTargetTemp!!.toFloat()
                            } else {
                                change.info.myAutoModeCurrentSetMode = AirconMode.cool
                                change.info.myZone = coolMaxZone
                                change.info.setTemp = aircon.info.myAutoCoolTargetTemp!!.toFloat()
                            }
                        } else {
                            // no zone is outside the range: keep heating if already heating, else cool
                            if (aircon.info.myAutoModeCurrentSetMode != null && aircon.info.myAutoModeCurrentSetMode == AirconMode.heat) {
                                change.info.myZone = heatMaxZone
                                change.info.setTemp = aircon.info.myAutoHeatTargetTemp!!.toFloat()
                            } else {
                                change.info.myAutoModeCurrentSetMode = AirconMode.cool
                                change.info.myZone = coolMaxZone
                                change.info.setTemp = aircon.info.myAutoCoolTargetTemp!!.toFloat()
                            }
                        }

                        // make the setTemp and zone temp the same for climate control zones
                        for (zoneIdx in aircon.zones!!.keys) {
                            val zone = aircon.zones!![zoneIdx] ?: continue
                            if (zone.type == null || zone.type!! == 0
                            ) {
                                continue
                            }
                            // Only zones of a non-zero type that are also present in the change
                            // get the new set temp.
                            change.zones!![zoneIdx]?.setTemp = change.info.setTemp
                        } // end zone loop

                        // a myZone of 0 is sent as null
                        if (change.info.myZone == 0) {
                            change.info.myZone = null
                        }
                        buildChangeList(data, change, key, false)
                    }
                } else if (aircon != null) {
                    // Outside MyAuto, the current set mode simply mirrors the aircon's own mode.
                    aircon.info.myAutoModeIsRunning = false
                    aircon.info.myAutoModeCurrentSetMode = aircon.info.mode
                }
            }
        }
    }
    
}
