package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.Aircon
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Calendar
import java.util.TreeMap

class HandlerAircon(context: Context?) : UartMessageParser() {

    private val context: Context

    private val gson: Gson

    private var calendar: Calendar? = null
    private val closableZoneKeys = ArrayList<String>()

    fun processAirconMessageFromJSON(message: String?, dataFromMqtt: Boolean): ArrayList<String>? {
        var lastModAirconId: String? = null
        var newAirconData: AirconData? = null
        // This object is never stored; it only tests whether the incoming aircon data changes
        // anything, since update returns false when nothing was applied.
        val updatedAirconData = AirconData("dummy")
        val collectionType: Type = object : TypeToken<TreeMap<String, Aircon>>() {}.type
        //parse the json.
        try {
            val airconListType: TreeMap<String, Aircon>? = gson.fromJson(message, collectionType)
            // A null or empty map leaves lastModAirconId and newAirconData null, and
            // buildChangeList is still called with those nulls.
            if (airconListType != null && airconListType.size > 0) {
                // TreeMap keys are sorted, so only the aircon with the lowest key is processed;
                // any other aircons in the message are ignored.
                lastModAirconId = airconListType.firstKey()
                if (lastModAirconId != null) {
                    //we will only store a single aircon's data at a time
//first update the data class with the incoming data.
                    val newAircon: Aircon? = airconListType[lastModAirconId]
                    newAirconData = newAircon?.dataAircon
                    if (hasZoneFollowing(newAirconData)) {
//zone grouping is a special case here.  We create an airconData object that only has
// the zone group data.  Then we will update that into the main data store.
                        synchronized(DataRepository::class.java) {
                            val masterData: MasterData =
                                DataRepository.uartStoreFactory.get(context!!)
                            val aircon = masterData.aircons[lastModAirconId]
                            // If the aircon is not yet in the master data, the zone grouping
                            // change is dropped without error.
                            if (aircon != null) {
                                // Only zone grouping fields are copied into this object, so
                                // updateAircon cannot change any other aircon or zone values.
                                val minimalAirconData = AirconData(aircon.info.uid)
                                for (zone in (newAirconData?.zones?.values ?: listOf()).filterNotNull()) {
//we only copy the zone grouping items to the new object.
                                    val newZone =
                                        ZoneData(ZoneData.getZoneKey(zone.number))
                                    newZone.updateZoneGroupingOnly(zone)
                                    minimalAirconData.zones?.put(newZone.zoneKey, newZone)
                                }
                                if (updateAircon(masterData, minimalAirconData)) {
                                    val persister =
                                        DataPersister.instance.getPersister(context!!)
                                    persister.persist(
                                        masterData,
                                        "processDataZoneGroupMessageFromJSON"
                                    )
                                }
                            }
                        }
                    }
                    // The zone grouping above is already applied and persisted before this check,
                    // so throwing here does not undo it.
                    if (updatedAirconData.update(
                            null,
                            newAirconData,
                            null,
                            null
                        ) == false
                    ) {
                        Timber.d("Valid JSON, but nothing useful there.")
                        throw UartException("Valid JSON, but nothing useful there.")
                    }
                }
            }
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

//now we have the updated data, get the current data stored and apply the changes.
        val changes: ArrayList<String>
        // The lock is taken again separately; master data may change between the zone grouping
        // update and building the change list.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.uartStoreFactory.get(context!!)
            changes = buildChangeList(masterData, newAirconData, lastModAirconId, dataFromMqtt)
        }
        return changes
    }

    fun processSystemMessageFromJSON(message: String?, dataFromMqtt: Boolean) {
        //parse the json.
        var systemData: SystemData
        try {
            systemData = gson.fromJson<SystemData>(message, SystemData::class.java)
        } catch (ex: JsonSyntaxException) {
            // Unlike the other handlers, a parse failure here is logged and swallowed rather than
            // thrown as UartException.
            AppUtils.logError(ex)
            return
        }

        //now we have the updated data, apply the changes.
        if (dataFromMqtt) {
            // Only data arriving through MQTT is sanitised; UART data is applied as parsed.
            systemData.sanitiseData()
        }
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.uartStoreFactory.get(context!!)
            if (updateSystem(masterData, systemData)) {
                //persist the data.
                val persister = DataPersister.instance.getPersister(context!!)
                persister.persist(masterData, "processDataSystemMessageFromJSON")
            }
        }
    }

    fun processSingleAirconMessageFromJSON(message: String?) {
        //parse the json.
        var airconData: AirconData
        // A parse failure throws UartException, so nothing reaches the master data.
        airconData = try {
            //incoming changes.
            gson.fromJson<AirconData>(message, AirconData::class.java)
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

        //now we have the updated data, apply the changes.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.uartStoreFactory.get(context!!)
            sendSensorPairing(masterData, airconData)
        }
    }

    /**
     * Merges the incoming aircon data over the new aircon data and works out the fan
     * and mode values to use.
     */
    fun computeUpdatedAircon(currentAircon: AirconData?, newAircon: AirconData?): AirconData? {
        // Either input being null gives null rather than a partial result.
        if (currentAircon == null || newAircon == null) {
            return null
        }
        val computedAircon = AirconData(currentAircon.info.uid)
        computedAircon.update(null, currentAircon, null, null)
        // Only when currentAircon carries a fan value is newAircon's myFanSpeedIsRunning
        // rewritten, set true exactly when that fan is autoAA.
        if (currentAircon.info.fan != null) {
//we have fan in the incoming message, so we need to get the current
//myFanSpeedIsRunning value and store that.
            var currentSystemAircon = AirconData()
            currentSystemAircon.update(null, newAircon, null, null)
            currentSystemAircon.info.myFanSpeedIsRunning = currentAircon.info.fan == FanSpeed.autoAA
            updateAirconInfo(newAircon, currentSystemAircon.info)
        }
        var updatedAircon = AirconData(newAircon.info.uid)
        updatedAircon.update(null, newAircon, null, null)
        // currentAircon is applied last, so any field it sets wins over newAircon's value for the
        // same field.
        updatedAircon.update(null, currentAircon, null, null)
        // The fan value autoAA is translated here. With aaAutoFanModeEnabled it becomes the
        // resolved speed, and a null result makes the whole method return null. Otherwise it falls
        // back to auto if available, else high.
        if (updatedAircon.info.fan == FanSpeed.autoAA) {
            if (updatedAircon.info.aaAutoFanModeEnabled != null && updatedAircon.info.aaAutoFanModeEnabled == true) {
                computedAircon.info.fan = resolveAutoFanSpeed(updatedAircon)
                if (computedAircon.info.fan == null) {
                    return null
                }
            } else {
                if (updatedAircon.isAutoFanAvailable()) {
                    computedAircon.info.fan = FanSpeed.auto
                } else {
                    computedAircon.info.fan = FanSpeed.high
                }
            }
        }

//need to get the mode response in a modified form to account for the system setting
//mode to my auto.  If new mode = my auto, then send the set mode for my auto
//instead - or 'cool' if we don't know the last set mode or my auto mode is not running.
        if (updatedAircon.info.mode == AirconMode.myauto) {
            // The mode becomes myAutoModeCurrentSetMode only when my auto is running and that set
            // mode is known and not myauto itself; every other case gives cool.
            if (updatedAircon.info.myAutoModeIsRunning != null &&
                updatedAircon.info.myAutoModeIsRunning == true
            ) {
                if (updatedAircon.info.myAutoModeCurrentSetMode != null) {
                    if (updatedAircon.info.myAutoModeCurrentSetMode != AirconMode.myauto) {
                        computedAircon.info.mode = updatedAircon.info.myAutoModeCurrentSetMode
                    } else {
                        //the set mode for myauto cannot be myauto, so set cool instead.
                        computedAircon.info.mode = AirconMode.cool
                    }
                } else {
//we don't know the preference for the mode for my auto - so default to cool.
                    computedAircon.info.mode = AirconMode.cool
                }
            } else {
                //my auto mode is not running - so default to cool.
                computedAircon.info.mode = AirconMode.cool
            }
        }
        //still need to work out the zone grouping stuff
        processZoneGrouping(currentAircon, computedAircon)
        return computedAircon
    }

    fun processSnapshotMessageFromJSON(
        message: String?,
        dataFromMqtt: Boolean
    ): ArrayList<String>? {
        //parse the json.
        val snapshot: Snapshot? = gson.fromJson(message, Snapshot::class.java)
        Timber.d("DBG DB processSnapShotMessageFromJSON")
        //sanity check
        if (snapshot == null || snapshot.snapshotId == null) {
            // null means the message was unusable, while an empty list means it was handled with
            // no CAN messages to return.
            return null
        }
        if (dataFromMqtt) {
//we don't want to store can messages and aircons for snapshots arriving through
//mqtt. Instead, we will use the current local values for these.
            snapshot.CANmsgs = null
            snapshot.aircons = null
        }
        // The summary is never taken from the sender. It is regenerated locally only when a
        // snapshot is created, and stays null otherwise.
        snapshot.summary = null
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.uartStoreFactory.get(context!!)

            //actually do the update.
            var currentSnapshot: Snapshot? = masterData.snapshots[snapshot.snapshotId]
            if (currentSnapshot == null) {
//this is a new snapshot
                if (snapshot.delete != null && snapshot.delete == true) {
//the snapshot doesn't exist locally, but the sender wants it deleted.  Nothing
//to do here.
                    Timber.d("DBG DB snapshot doesn't exist anyway, no need to delete anymore")
                    return ArrayList<String>()
                } else {
//create the new snapshot
                    Timber.d("DBG DB create a new snapshot and add to memory")
                    currentSnapshot = Snapshot()
                    // The new snapshot is put in the map before it is filled. Later changes go
                    // through the same reference.
                    masterData.snapshots[snapshot!!.snapshotId] = currentSnapshot
                    //set the can messages and aircon data, using the current local values, if
//the incoming snapshot doesn't have that data.
                    if (snapshot.aircons != null) {
                        if (snapshot.aircons!!.size > 0) {
//done once when the snapshot is created.
                            currentSnapshot!!.CANmsgs = collectCanMessages(snapshot.aircons)
                            currentSnapshot.aircons = snapshot.aircons
                        } else {
                            currentSnapshot!!.CANmsgs = collectCanMessages(masterData.aircons)
                            currentSnapshot.initialiseAirconsCollection(masterData.aircons)
                        }
                    } else {
                        currentSnapshot!!.CANmsgs = collectCanMessages(masterData.aircons)
                        currentSnapshot.initialiseAirconsCollection(masterData.aircons)
                    }

                    //in case the system is Zone10, we need to do something different.
                    val systemFeatures: String? =
                        ActivityMain.getSystemFeature()
                    if (systemFeatures != null && systemFeatures!!.contains("zone10")) {
                        var zone10other = false
                        // zone10other looks only at the first aircon and stays false when there
                        // are none.
                        if (masterData.aircons.size > 0) {
                            zone10other =
                                AirconFunctions.isZone10OtherUnit(masterData.aircons[masterData.aircons.firstKey()])
                        }
                        //zone10 units use a separate summary method.
                        snapshot.summary = currentSnapshot!!.generateSummaryForZone10e(zone10other)
                    } else {
                        snapshot.summary = currentSnapshot!!.generateSummary()
                    }
                    Timber.d("DBG DB no of can messages:" + currentSnapshot.CANmsgs?.size)
                    Timber.d("DBG DB canMsg:" + currentSnapshot.CANmsgs)
                }
            } else {
                // The delete path returns early, so the merge and notification at the end of the
                // method are skipped.
                if (snapshot.delete != null && snapshot.delete == true) {
                    Timber.d("DBG DB delete snapshot: " + snapshot.snapshotId + " from memory")
                    masterData.snapshots.remove(snapshot.snapshotId)
                    //tell the notifier that data is updated..
                    val notifier = DataUpdateNotifier.instance.getNotifier(context!!)
                    notifier.notifySnapshotDeleted(context!!, snapshot.snapshotId)
                    //now need to persist the data.
                    val persister = DataPersister.instance.getPersister(context!!)
                    persister.persist(masterData, "snapshotDelete")
                    updateSnapshotCount(masterData)
                    return ArrayList<String>()
                } else {
                    if (snapshot.runNow != null && snapshot.runNow == true) {
                        // The stored CAN messages are sent in order on every runNow request, while
                        // the repository lock is still held.
                        if (currentSnapshot!!.CANmsgs != null) {
                            Timber.d("DBG DB runNow id:" + snapshot!!.snapshotId + ", CAN msgs size:" + currentSnapshot.CANmsgs?.size)
                            for (canMsg in currentSnapshot.CANmsgs!!) {
                                CanBus.instance.getHandler().sendCanMessage(context!!, canMsg)
                                Timber.d("DBG DB canMsg:$canMsg")
                            }
                        } else {
                            Timber.d("DBG DB null CANmsgs @ runNow from id:" + snapshot.snapshotId)
                        }
                        //need to raise an alarm event here as well.
                        val airconData: AirconData? = currentSnapshot.aircons!![currentSnapshot.aircons!!.firstKey()]
                        if (airconData != null) {
                            AlarmScheduler.instance.getScheduler().raiseAlarmEvent(context, airconData)
                            Timber.d("DBG DB (runNow) alarm event running snapshot id:" + currentSnapshot!!.snapshotId)
                        }
                    }
                }
            }

            // The stored snapshot is notified, persisted and recounted only when merging the
            // incoming fields changed it.
            if (currentSnapshot!!.update(snapshot, null)) {
                Timber.d("DBG DB do broadcast in processSnapshotMessageFromJSON")
                //tell the notifier that data is updated..
                val notifier = DataUpdateNotifier.instance.getNotifier(context!!)
                notifier.notifySnapshotUpdated(context!!, currentSnapshot.snapshotId, currentSnapshot)
                val persister = DataPersister.instance.getPersister(context!!)
                persister.persist(masterData, "snapShotUpdate")
                updateSnapshotCount(masterData)
            }
            // Returns the stored CAN messages, which can be null, for created, updated and run
            // snapshots alike.
            return currentSnapshot.CANmsgs
        }
    }

    fun processDataZoneGroupMessageFromJSON(message: String?) {
        //parse the json.
        var aircon: AirconData
        aircon = try {
            //incoming changes.
            gson.fromJson(message, AirconData::class.java)
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

        //now we have the updated data, apply the changes.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.uartStoreFactory.get(context!!)
            if (updateAircon(masterData, aircon)) {
                //persist the data.
                val persister: DataPersister = DataPersister.instance.getPersister(context!!)
                persister.persist(masterData, "processDataZoneGroupMessageFromJSON")

                //tell fragment about the change.
                val intent = Intent("com.renrilin.advantage.zoneGroupingUpdate")
                // The broadcast goes out only when updateAircon reported a change.
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            }
        }
    }
}
