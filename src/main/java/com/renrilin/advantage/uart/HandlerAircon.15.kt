package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.VersionCheckThread
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class HandlerAircon internal constructor(private val context: Context) : UartMessageParser() {
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    /*----------------------------------------------------   Sending serial messages    ---------------------------------------------------*/
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    companion object {
        private val TAG = HandlerAircon::class.java.simpleName

        /**
         * Shared by all instances and exposed as a plain field for Java callers.
         */
        @JvmField
        val initInProgress = AtomicBoolean(false)
    }

    //-------------  Refresh the aircon system from the master data

    fun refreshFromMaster(masterData: MasterData): Boolean{
        val systemData = SystemData()
        val versionChecker = VersionCheckThread.getInstance(context)
        // An update is flagged only when no init is in progress and the version checker reports
        // the app as available.
        systemData.needsUpdate = (!initInProgress.get()) && versionChecker.isAppAvailable(context)
        return updateSystem(masterData, systemData)
    }



    fun updateAirconInfo(aircon: AirconData?, aircon_info: AirconInfo?): Boolean {
        var update_complete = false
        // Returns true only when aircon is non-null and its info reports a change; only then is
        // the snapshot notifier told. aircon_info must be non-null whenever aircon is.
        if (aircon != null && aircon.info.update(aircon_info!!, null)) {
            SnapshotNotifier.getInstance(context)
                .notifyAirconUpdate(context, aircon.info.uid, aircon)
            update_complete = true

        }
        return update_complete
    }
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    /*----------------------------------------------------   Snapshot and Schedule runners    --------------------------------------------------*/
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    //-------------  Check through the scenes to see if any have stop or start times scheduled now, stop the aircons or run the scenes
    fun checkSceneSchedules(context: Context) {
        // The time is sampled once, so every scene is compared against the same minute and day.
        val current_time: Calendar = Calendar.getInstance()
        val time_now: Int = Snapshot.Companion.getCurrentMinutesOfTheDay(current_time)
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        val day: Int = current_time[Calendar.DAY_OF_WEEK]
        // The lock is held for the whole run, including CAN sends, so master data cannot change
        // between reading the schedules and acting on them.
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)
            val comms: FirebaseComms = KoinJavaComponent.get(
                FirebaseComms::class.java
            )
            val current_aircon_state = if (masterData.aircons.size > 0) AirconFunctions.checkAirconState(
                masterData.aircons[masterData.aircons.firstKey()!!]
            ) else false
            // Collects the stopping scene ids for one debug line, for example "s1, s3".
            val stopped_scenes = StringBuilder()
            var first_scene = true
            var stop_scheduled = false
            // scenesOrder must be non-null here. The start loop below accepts null as an empty
            // list.
            for (sceneId in masterData.myScenes.scenesOrder!!) {
                val scene = masterData.myScenes.getScene(sceneId)
                if (Scene.sceneIsScheduledAtGivenTime(scene, day, time_now) == Snapshot.ScheduleState.stopTimeIsScheduled) {
                    if (first_scene) {
                        first_scene = false
                    } else {
                        stopped_scenes.append(", ")
                    }
                    stopped_scenes.append(sceneId)
                    stop_scheduled = true
                }
            }
            // Same gate as the snapshot runner. The stop is skipped entirely when checkAirconState
            // returns true for the first aircon, even if several scenes are due to stop.
            if (stop_scheduled && !current_aircon_state) {
                for (aircon in masterData.aircons.values.filterNotNull()) {
                    // Quiet night mode is switched off before the aircon is stopped
                    val quiet_night_aircon: AirconData? = if (aircon.info.quietNightModeIsRunning == true) {
                        aircon.info.quietNightModeIsRunning = false
                        applyAirconMode(aircon, null, false)
                    } else {
                        null
                    }
                    val airconJob = AirconData()
                    // The job starts as a copy of the live aircon and is then overlaid with the
                    // result of leaving quiet night mode, so the off command carries both.
                    airconJob.update(null, aircon, null, null)
                    if (quiet_night_aircon != null) {
                        airconJob.update(null, quiet_night_aircon, null, null)
                    }
                    airconJob.info.state = OnOffState.off
                    // computeUpdatedAircon must return non-null here, otherwise this throws while
                    // the lock is held.
                    val updatedAirconJob = computeUpdatedAircon(airconJob, aircon)!!
                    val jobAircon = encodeAirconState(updatedAirconJob.info)
                    val canBus = CanBus.getInstance()
                    canBus.sendMessage(context, jobAircon)
                    if (quiet_night_aircon != null) {
                        if (airconJob.zones!!.size > 0) {
                            for (zoneKey in airconJob.zones!!.keys) {
                                val zone = airconJob.zones!![zoneKey]
                                if (zone != null) {
                                    val type = zone.type
                                    // Type 0 zones are opened to 100%, other zones get a set temperature of 16
                                    if (type != null) {
                                        if (type != 0) {
                                            zone.setTemp = 16.0f
                                        } else {
                                            zone.value = 100
                                        }
                                    }
                                    val jobZone = JsonBuilder.getInstance().encodeZoneState(aircon.info.uid, zone)
                                    canBus.sendMessage(context, jobZone)
                                    Timber.d(
                                        "Sending JZ10(1) for UID - " + aircon.info.uid + " - zone " + zone.number + ", " + zone.value + "% :" + jobZone
                                    )
                                }
                            }
                        }
                    }
                    // Without quiet night mode, the listener is told only the uid and off state.
                    // With it, the listener gets the full updated job, including the quiet night
                    // flag.
                    val updatedAirconData = AirconData()
                    if (quiet_night_aircon != null) {
                        updatedAirconData.update(null, updatedAirconJob, null, null)
                    }
                    val updatedAirconInfo = updatedAirconData.info
                    updatedAirconInfo.uid = aircon.info.uid //required for the aircon listener
                    updatedAirconInfo.state = OnOffState.off
                    SystemListenerHolder.getInstance().notifyAirconChange(context, updatedAirconData)
                }
                comms.sendDebugLog("Scene stop time processed for sceneId: $stopped_scenes", "T")
            }
            // Stops are processed before starts, so if one scene stops and another starts in the
            // same minute, the aircons are switched off first and the starting scene then runs.
            for (sceneId in masterData.myScenes.scenesOrder?.filterNotNull() ?: emptyList()) {
                val scene = masterData.myScenes.getScene(sceneId)
                if (Scene.sceneIsScheduledAtGivenTime(scene, day, time_now) == Snapshot.ScheduleState.startTimeIsScheduled) {
                    val lights = HandlerLights.getInstance()
                    val run_scene = lights.updateSceneStates(
                        context, lights.resolveScene(context, scene, masterData), masterData
                    )
                    val sceneCanMessages = lights.buildSceneCanMessages(context, run_scene)
                    var sent_can = false
                    if (lights.sendSceneCanMessages(context, sceneCanMessages, run_scene, masterData)) {
                        Timber.d("checkAndRunSceneSchedule - sending out scene CAN msgs from Scheduler: $sceneCanMessages")
                        sent_can = true
                    }
                    // The scene is passed to checkAndRunScene whether or not the CAN messages were
                    // sent, and both outcomes are logged.
                    val sent_xml = checkAndRunScene(run_scene)
                    val log_message = StringBuilder()
                    log_message.append("Scene start, ")
                    if (run_scene?.id != null) {
                        log_message.append(run_scene.id)
                        log_message.append(" - ")
                    } else {
                        log_message.append("null scene.id - ")
                    }
                    if (run_scene?.name != null) {
                        log_message.append(run_scene.name)
                    } else {
                        log_message.append("null scene.name")
                    }
                    if (sent_can) {
                        log_message.append(", sent CAN")
                    }
                    if (sent_xml) {
                        log_message.append(", sent XML")
                    }
                    comms.sendDebugLog(log_message.toString(), "T")
                }
            }
        }
    }

    //-------------  Check through the snapshots to see if any have matching scheduler times in the current day and send their CAN messages
    fun checkSnapshotSchedules(context: Context) {
        val current_time: Calendar = Calendar.getInstance()
        val time_now: Int = Snapshot.Companion.getCurrentMinutesOfTheDay(current_time)
        val day: Int = current_time[Calendar.DAY_OF_WEEK]
        var stop_scheduled = false
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)
            var schedule_running_aircon: AirconData? = null
            val comms: FirebaseComms = KoinJavaComponent.get(
                FirebaseComms::class.java
            )
            val current_aircon_state = if (masterData.aircons.size > 0) AirconFunctions.checkAirconState(
                masterData.aircons[masterData.aircons.firstKey()!!]
            ) else false
            // Snapshots are keyed "p1" to "pMAX_NO_SNAPSHOTS" inclusive. Missing keys are skipped.
            for (snapshot in 1 .. Snapshot.Companion.MAX_NO_SNAPSHOTS) {
                val snapshot_i = masterData.snapshots["p$snapshot"]
                if (snapshot_i != null) {
                    val scheduleState = snapshot_i.snapshotIsScheduledAtGivenTime(day, time_now)
                    if (scheduleState == Snapshot.ScheduleState.startTimeIsScheduled) {
                        Timber.d("DBG DB sending out CAN msgs from Scheduler")
                        val CANmsgList: ArrayList<String>? = snapshot_i.CANmsgs
                        if (CANmsgList != null) {
                            for (CANmsg in CANmsgList) {
                                CanBus.getInstance().sendMessage(
                                    context, CANmsg
                                )
                            }
                        }
                        // A starting snapshot with no aircons still sends its CAN messages, but
                        // logs a warning instead of notifying the listener.
                        if (snapshot_i.aircons!!.size > 0) {
                            if (snapshot_i.aircons != null) {
                                schedule_running_aircon =
                                    snapshot_i.aircons!!.get(snapshot_i.aircons!!.firstKey())
                            }
                            if (schedule_running_aircon != null) {
                                SystemListenerHolder.getInstance().notifyAirconChange(context, schedule_running_aircon)
                                Timber.d("DBG DB alarm event running snapshot id:" + snapshot_i.snapshotId)
                            }
                            comms.sendDebugLog(
                                "Aircon plan start, " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        } else {
                            comms.sendDebugLog(
                                "WARNING! Aircon plan start but aircons size is 0 (XML), " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        }
                        // Returns from the whole check: the lowest-numbered snapshot with a start
                        // time now wins, and any stop times found before it, or in later
                        // snapshots, are not acted on this run.
                        return
                    } else if (scheduleState == Snapshot.ScheduleState.stopTimeIsScheduled) {
                        //do this outside the loop
                        stop_scheduled = true
                        // One log line is written per stopping snapshot, but only when the stop
                        // will actually be sent below.
                        if (!current_aircon_state) {
                            comms.sendDebugLog(
                                "Aircon plan stop, " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        }
                    }
                }
            }
            // Stops are sent only when checkAirconState reports false for the first aircon. With
            // no aircons it is false, but the loop below then has nothing to stop.
            if (stop_scheduled && !current_aircon_state) {
                // Iterates over a copy of the values rather than the live collection.
                for (aircon in ArrayList(masterData.aircons.values)) {
                    if (aircon != null) {
                        val airconJob = AirconData()
                        airconJob.update(null, aircon, null, null)
                        val airconInfo: AirconInfo = airconJob.info
                        val onOff =
                            OnOffState.off
                        airconInfo.state = onOff
                        val jobAircon = encodeAirconState(airconInfo)
                        CanBus.getInstance().sendMessage(
                            context, jobAircon
                        )
                        // Only uid and state are filled in, so the listener sees just the
                        // switch-off.
                        val updatedAirconData = AirconData()
                        updatedAirconData.info.uid = aircon.info.uid //required for the aircon listener
                        updatedAirconData.info.state = onOff
                        SystemListenerHolder.getInstance().notifyAirconChange(context, updatedAirconData)
                    }
                }
            }
        }
    }


}
