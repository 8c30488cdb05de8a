/*
 * Holds the in-memory aircon system state and carries traffic both ways. Incoming JSON is parsed
 * in updateMasterData, filtered by comms state and IP, then merged by updateLocalStoreAndBroadcast
 * into masterData and the light, scene, alarm, thing and monitor stores, which fires local
 * broadcasts and listener callbacks for what changed. Outgoing edits through the setter methods
 * write masterData at once and merge a partial copy into masterDataToSend.
 * scheduleSendJsonAndUpdateGUI then posts a RunnableSendingJSON one second later to dispatch the
 * buffer, and raises delayUpdate for twelve seconds so incoming data is parked instead of
 * overwriting the local edit. Shared state is guarded by the MasterStore class monitor, and the
 * instance getter refuses callers that do not hold it.
 */
package com.renrilin.advantage.jsondata

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BackupFunctions
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconRemoteUpdater
import com.renrilin.advantage.data.BackupDataList
import com.renrilin.advantage.data.ChangeSet
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.data.GarageControllersData
import com.renrilin.advantage.data.HardwareConfig
import com.renrilin.advantage.data.JsonDataStore
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.MyView
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.SceneStore
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.SnapshotIdComparator
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.uart.DataPersister
import com.renrilin.advantage.uart.DataRepository
import com.renrilin.advantage.uart.HandlerAircon
import com.google.gson.Gson
import com.google.gson.JsonParseException
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Singleton with a private constructor, reached only through instance or getInstance while holding
 * the MasterStore class lock.
 */
class MasterStore private constructor() : JsonDataStore() {

    /**
     * Handle to the last posted send runnable. A new edit removes it with removeCallbacks before
     * posting a fresh one, so rapid edits collapse into a single send.
     */
    private var runnableSendingJSON: RunnableSendingJSON? = null
    /**
     * Handle to the pending GUI-delay runnable. Re-posting it restarts the twelve-second window
     * during which incoming data is parked in delayMasterData.
     */
    private var runnableUpdateGUI: RunnableUpdateGUI? = null

    @JvmField
    val editSnapShotData = Snapshot()
    val editZoneData = ZoneData(0)

    @JvmField
    val masterData: MasterData = MasterData()

    @JvmField
    val dataStorage: DataStorage = DataStorage()

    /**
     * When set, updateLocalStoreAndBroadcast takes its broadcast branch even if masterData.update
     * reports no change, and then resets this to false.
     */
    @JvmField
    val forceBroadcast = AtomicBoolean(false)

    /**
     * Address of the system being shown. updateMasterData merges an HTTP response only when its
     * address equals this one, and updateLocalStoreAndBroadcast refreshes it from the incoming
     * wifiIpAddress.
     */
    @JvmField
    var ipAddress: String? = null

    @JvmField
    var garagePinUserEdit: String? = null

    /**
     * Set to true the first time the broadcast branch of updateLocalStoreAndBroadcast runs;
     * clearInstance leaves it unchanged.
     */
    @JvmField
    var isValid = false

    /**
     * disableHtmlEscaping makes Gson write characters such as <, >, & and = literally rather than
     * as unicode escapes, so names and params reach the system unaltered. This instance does not
     * serialize nulls, so null fields are left out of outgoing JSON.
     */
    private val gson = Gson().newBuilder().disableHtmlEscaping().create()
    /**
     * Latest incoming data received while delayUpdate is set. Each arrival replaces the previous
     * one, so only the newest is replayed by RunnableUpdateGUI.
     */
    private var delayMasterData: MasterData? = null
    /**
     * Buffer of partial changes collected between sends. Only fields set on it reach the wire, and
     * RunnableSendingJSON clears its aircons, snapshots and system after dispatching them.
     */
    private val masterDataToSend: MasterData = MasterData()
    /**
     * Last key accepted by setCurrentAirconKey. Unlike currentAirconKey, it is not nulled when a
     * later call passes an unknown key.
     */
    private var lastAvailableAirconKey: String? = null
    @JvmField
    var currentAirconKey: String? = null
    var setupZoneNumberData: Int? = null
    @JvmField
    var mySunsetTime = ""

    /**
     * Ordered snapshot ids behind list positions, kept sorted with SnapshotIdComparator. Every
     * position handed to OnSnapshotChangeListener is an index into this list.
     */
    var snapshotsIndex: ArrayList<String?> = ArrayList()

    @JvmField
    val techSetupDataSystem = SystemData()

    /**
     * Loaded from SharedPreferencesStore in init when the aa service is not installed. It is
     * passed to BackupFunctions.saveBackup for each backup-eligible update.
     */
    @JvmField
    val dataBackupOnPhone: BackupDataList = BackupDataList()

    /**
     * Notified when the aircon count grows or shrinks. The call comes from inside the locked block
     * of updateLocalStoreAndBroadcast.
     */
    var onAirconChangeListener: OnAirconChangeListener? = null

    /**
     * Receives add, remove and update positions from snapshotsIndex. Several callers invoke it
     * while holding the MasterStore class lock.
     */
    var onSnapshotChangeListener: OnSnapshotChangeListener? = null

    /**
     * Returns the store to its searching state. It empties masterData and zeroes flickCount, so
     * the next numberClicks value broadcasts. It clears delayUpdate, so the next incoming data
     * merges at once. It then publishes an empty MyView and garage data and announces a system
     * update. snapshotsIndex, masterDataToSend and currentAirconKey are left as they are.
     */
    fun clearInstance() {
        masterStore!!.masterData.clear()
        flickCount.set(0)
        macZeroDetected.set(false)
        delayUpdate.set(false)
        commsState.set(COMMS_STATE_SEARCHING)
        dataMyViewBehaviorSubject.onNext(MyView())
        dataMyGarageControllersSubject.onNext(GarageControllersData())
        doSystemDataUpdateBroadcast()
    }

    /**
     * Merges a partial aircon update into the pending buffer. An existing pending entry absorbs
     * the new info and zones, so setAirconTemp followed by setAirconFan inside one second yields
     * one entry with both setTemp and fan. With no pending entry, the caller's object itself is
     * stored.
     */
    private fun sendJSON(airconKey: String, data: AirconData) {
        synchronized(MasterStore::class.java) {
            masterDataToSend.aircons[airconKey]?.apply {
                val infoSet = data.info
                // The caller's info uid is overwritten before the merge, and the pending uid is
                // cleared afterwards, so the info that is sent carries no uid.
                infoSet.uid = "dummy"
                info.update(infoSet, null)
                // clear the uid of the data to send
                info.uid = null

                // Null zone entries in the incoming map are dropped before merging.
                val newZones = data.zones?.values?.filterNotNull()?.toList()

                newZones?.let { updatedZones ->
                    val updateZones = zones ?: TreeMap<String?, ZoneData?>()
                    // Zones are matched by ZoneData.getZoneKey(number). An unseen zone is stored
                    // as given, and a known one is updated in place.
                    updatedZones.forEach { zoneData ->
                        val key = ZoneData.getZoneKey(zoneData.number)
                        val existingZone = updateZones[key]
                        if (existingZone == null) {
                            updateZones[key] = zoneData
                        } else if (existingZone.update(zoneData, null)) {
                            updateZones[key] = existingZone
                        }
                    }
                    // The zone map is only assigned when non-empty, so an entry that had no zones
                    // does not gain an empty map from this merge.
                    if (updateZones.isNotEmpty()) {
                        zones = updateZones
                    }
                }
                masterDataToSend.aircons[airconKey] = this
            } ?: run {
                // Storing the caller's object means later merges for this key mutate that same
                // AirconData.
                masterDataToSend.aircons[airconKey] = data
            }
            // Every buffered change restarts both the one-second send timer and the twelve-second
            // update hold.
            scheduleSendJsonAndUpdateGUI()
        }
    }

    /**
     * Merges the system fields into the pending system. RunnableSendingJSON sends them only if the
     * resulting JSON is longer than "{}".
     */
    private fun sendJSON(system: SystemData) {
        synchronized(MasterStore::class.java) {
            masterDataToSend.system.update(system)
            scheduleSendJsonAndUpdateGUI()
        }
    }

    /**
     * A pending snapshot with the same id is merged, and if update reports a change the incoming
     * object replaces it. Otherwise the incoming snapshot is inserted.
     */
    private fun sendJSON(snapshot: Snapshot) {
        synchronized(MasterStore::class.java) {
            masterDataToSend.snapshots[snapshot.snapshotId]?.apply {
                if (update(snapshot, null))
                    masterDataToSend.snapshots[snapshot.snapshotId] = snapshot
            } ?: masterDataToSend.snapshots.put(snapshot.snapshotId, snapshot)
            scheduleSendJsonAndUpdateGUI()
        }
    }

    /**
     * Wraps one zone in a fresh AirconData keyed by its zone key, so zone edits travel through the
     * aircon merge above. This relies on AirconData() starting with a non-null zones map.
     */
    private fun sendJSON(airconKey: String, zone: ZoneData) {
        AirconData().apply {
            zones!!.put(zone.getZoneKey(), zone)
            sendJSON(airconKey, this)
        }
    }

    /**
     * Stores a field-by-field copy, so masterData does not share the caller's object. The insert
     * index is only a starting slot, because the list is sorted straight after and the reported
     * position is the post-sort index.
     */
    private fun addSnapshot(snapshot: Snapshot, index: Int) {
        Timber.d("DBG DB Adding new snapshot ${snapshot.snapshotId}")
        val newSnapshot = Snapshot(
            snapshot.name,
            snapshot.enabled,
            snapshot.snapshotId,
            snapshot.activeDays,
            snapshot.startTime,
            snapshot.stopTime,
            snapshot.runNow,
            snapshot.summary
        )
        val newIndex = synchronized(MasterStore::class.java) {
            snapshotsIndex.add(index, snapshot.snapshotId)
            Collections.sort(snapshotsIndex, SnapshotIdComparator())
            masterData.snapshots[snapshot.snapshotId] = newSnapshot
            snapshotsIndex.indexOf(snapshot.snapshotId)
        }
        // Below MAX_NO_SNAPSHOTS one add is reported. At or above the cap, every position from
        // newIndex to the end is reported as updated. Example: the new id sorts to index 2 of 5
        // and 5 is below the cap, so onSnapshotAdded(id, 2, 1) is called.
        if (onSnapshotChangeListener != null) {
            if (snapshotsIndex.size < Snapshot.MAX_NO_SNAPSHOTS) {
                onSnapshotChangeListener!!.onSnapshotAdded(snapshot.snapshotId!!, newIndex, 1)
            } else {
                for (i in newIndex until snapshotsIndex.size)
                    onSnapshotChangeListener!!.onSnapshotUpdated(snapshot.snapshotId!!, i)
            }
        }
    }

    /**
     * Does nothing when no ActivityMain instance exists; changes then stay in masterDataToSend
     * until a later call finds an activity. Because the old runnable is removed first, five edits
     * 200 ms apart produce one send one second after the last edit.
     */
    private fun scheduleSendJsonAndUpdateGUI() {
        ActivityMain.getInstance()?.apply {
            runnableSendingJSON?.let { mainHandler.removeCallbacks(it) }
            val sendingJSON = RunnableSendingJSON(this, this@MasterStore)
            mainHandler.postDelayed(sendingJSON, DELAY_TO_SEND_JSON_MILLIS)
            runnableSendingJSON = sendingJSON
            Timber.d("DBG update masterstore scheduling runnable delay")
            runnableUpdateGUI?.let { mainHandler.removeCallbacks(it) }
            // delayUpdate is raised before the GUI runnable is posted, so incoming data arriving
            // from here on is parked until RunnableUpdateGUI clears the flag.
            delayUpdate.set(true)
            val updateGUI = RunnableUpdateGUI(this)
            mainHandler.postDelayed(updateGUI, DELAY_TO_UPDATE_GUI_MILLIS)
            runnableUpdateGUI = updateGUI
        }

    }

    /**
     * The position is captured before removal, so the listener receives the slot the id occupied.
     * removeData false trims only the index, as updateLocalStoreAndBroadcast does for ids missing
     * from fresh data. An id not in the list gives i = -1, which is below the cap, so
     * onSnapshotRemoved receives -1.
     */
    fun deleteSnapshot(snapshotId: String?, removeData: Boolean) {
        synchronized(MasterStore::class.java) {
            Timber.d("DBG DB Deleting snapshot $snapshotId")
            val i = snapshotsIndex.indexOf(snapshotId)
            if (removeData) {
                masterData.snapshots.remove(snapshotId)
            }
            snapshotsIndex.remove(snapshotId)
            onSnapshotChangeListener?.apply {
                if (i < Snapshot.MAX_NO_SNAPSHOTS) {
                    onSnapshotRemoved(snapshotId!!, i, 1)
                } else {
                    onSnapshotUpdated(snapshotId!!, i)
                }
            }
        }
    }

    val aAServiceRev: String?
        get() = masterData.system.aaServiceRev

    /**
     * Maps a zero-based position to key "ac" + (position + 1); for example, 0 gives "ac1". A
     * position at or past the aircon count returns null, and if keys are not numbered contiguously
     * a position within the count can also return null.
     */
    fun getAirconAtPosition(position: Int): AirconData? {
        synchronized(MasterStore::class.java) {
            if (masterData.aircons.size <= position) return null
            return masterData.aircons["ac" + (position + 1)]
        }
    }

    /**
     * Linear scan returning the key of the first aircon whose info uid equals uid, or null when
     * none does.
     */
    fun getAirconKeyFromUid(uid: String): String? {
        synchronized(MasterStore::class.java) {
            return masterData.aircons.entries.find { it.value?.info?.uid == uid }?.key
        }
    }

    fun getAircon(airconKey: String?): AirconData? {
        synchronized(MasterStore::class.java) {
            return try {
                masterData.aircons[airconKey]
            } catch (ex: NullPointerException) {
                null
            }
        }
    }

    /**
     * Uses the validated current key, so it returns null when the selected aircon has disappeared.
     */
    fun getAircon(): AirconData? = getAircon(getCurrentAirconKey())

    /**
     * Returns null when there is no current key or masterData lacks that key.
     */
    val currentAircon: AirconData?
        get() = synchronized(MasterStore::class.java) getCurrentAirconData@{
            val airconKey = getCurrentAirconKey() ?: return@getCurrentAirconData null
            if (!masterData.aircons.containsKey(airconKey)) {
                return@getCurrentAirconData null
            }
            return@getCurrentAirconData masterData.aircons[airconKey]
        }

    fun currentAirconCbTypeIsRFSplitSystem() = currentAirconCbTypeIsRFSplitSystem(getCurrentAirconKey())

    /**
     * Returns false when the aircon is missing or its cbType is null.
     */
    fun currentAirconCbTypeIsRFSplitSystem(airconKey: String?): Boolean {
        synchronized(MasterStore::class.java) {
            getAircon(airconKey)?.apply {
                info.cbType?.let {
                    // cbType 4 is the RF split system
                    if (it == 4) return true
                }
            }
            return false
        }
    }

    /**
     * Validated on every call against masterData. After a refresh drops the selected aircon,
     * callers get null even though the field still holds the old key.
     */
    fun getCurrentAirconKey() = if (getAircon(currentAirconKey) == null) {
        null
    } else {
        currentAirconKey
    }

    /**
     * An unknown key nulls currentAirconKey but keeps lastAvailableAirconKey, which
     * getLastAvailableAirconKey can still return once that aircon is present again.
     */
    fun setCurrentAirconKey(currentAirconKey: String?) {
        synchronized(MasterStore::class.java) {
            if (getAircon(currentAirconKey) != null) {
                this.currentAirconKey = currentAirconKey
                this.lastAvailableAirconKey = currentAirconKey
            } else {
                this.currentAirconKey = null
            }
        }
    }

    /**
     * Looks only in the current aircon's zones. It returns null when there is no current aircon or
     * no zone with that number.
     */
    fun getDataZone(zoneNumber: Int): ZoneData? {
        val aircon = masterStore!!.getAircon() ?: return null
        return aircon.zones!![ZoneData.getZoneKey(zoneNumber)]
    }

    fun getLastAvailableAirconKey() = if (getAircon(lastAvailableAirconKey) == null) {
        null
    } else {
        lastAvailableAirconKey
    }

    /**
     * An index out of range returns null through the caught exception, and so does an id still in
     * the index that has no entry in masterData.snapshots.
     */
    fun getSnapshotAtPosition(position: Int): Snapshot? {
        return synchronized(MasterStore::class.java) {
            try {
                masterData.snapshots[snapshotsIndex[position]]
            } catch (ex: IndexOutOfBoundsException) {
                null
            }
        }

    }

    val systemType: String?
        get() = masterData.system.sysType

    val tspModel: String?
        get() = masterData.system.tspModel


    /**
     * Resolved from Koin when the store is built. It decides demo-build behaviour and whether the
     * aa service path is taken.
     */
    private val getTabletInfo: HardwareDetector = get(HardwareDetector::class.java)

    /**
     * Classified only by aircon count: 0 gives NOT_DETECTED, 1 gives SINGLE_MYAIR, and 2 or more
     * gives MYAIR_PLUS.
     */
    fun myAirPlusType(): AirPlusType {
        return synchronized(MasterStore::class.java) {
            when (masterData.aircons.size) {
                0 -> AirPlusType.NOT_DETECTED
                1 -> AirPlusType.SINGLE_MYAIR
                else -> AirPlusType.MYAIR_PLUS
            }
        }
    }

    /**
     * The per-field setters share a pattern. A null key falls back to the current key, and nothing
     * happens when neither resolves to a stored aircon. The field is written to the local aircon
     * so the UI sees it at once, and to a fresh AirconData holding only that field, which sendJSON
     * buffers for the next send.
     */
    fun resetAirconFilterCleanWarning(airconKey: String?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    // Zero is written both locally and to the outgoing copy, clearing the filter
                    // clean status.
                    airconToSend.info.filterCleanStatus = 0
                    info.filterCleanStatus = airconToSend.info.filterCleanStatus
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Buffers a caller-built partial for the current aircon without touching masterData. Nothing
     * is sent when no current aircon exists.
     */
    fun sendAirconJson(airconToSend: AirconData) {
        getCurrentAirconKey()?.let {
            sendJSON(it, airconToSend)
        }
    }

    /**
     * Merges the whole live system into the pending send. RunnableSendingJSON later sanitises it
     * (unless the aa service is installed) and drops allTspErrorCodes.
     */
    fun sendAirconSystemJson() {
        sendJSON(masterData.system)
    }

    fun setAirconAaAutoFanModeEnabledState(airconKey: String?, enabled: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.aaAutoFanModeEnabled = enabled
                    info.aaAutoFanModeEnabled = airconToSend.info.aaAutoFanModeEnabled
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconClimateControlModeEnabledState(airconKey: String?, enabled: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.climateControlModeEnabled = enabled
                    this.info.climateControlModeEnabled = airconToSend.info.climateControlModeEnabled

                    // The running flag is derived locally, as the wall tablet's climate control does.
                    // In demo builds it just follows enabled. It is not sent.
                    this.info.climateControlModeIsRunning = HandlerAircon.isActiveClimateMode(this)
                    if (getTabletInfo.isDemoBuildDetected()) {
                        this.info.climateControlModeIsRunning = enabled
                    }

                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * With no pending entry for the key, a null fan is set locally but, as this Gson instance
     * omits nulls, no fan field goes out.
     */
    fun setAirconFan(airconKey: String?, fan: FanSpeed?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.fan = fan
                    this.info.fan = fan
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconFreshAirState(airconKey: String?, freshAirStatus: AirconData.FreshAirStatus?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.freshAirStatus = freshAirStatus
                    this.info.freshAirStatus = freshAirStatus
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Any mode other than myauto is also remembered locally in myAutoModeCurrentSetMode, so
     * switching MyAuto off can restore it. The remembered mode is not sent.
     */
    fun setAirconMode(airconKey: String?, airconMode: AirconMode) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.mode = airconMode
                    this.info.mode = airconMode
                    if (airconMode != AirconMode.myauto) {
                        this.info.myAutoModeCurrentSetMode = airconMode
                    }
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * When MyAuto goes from enabled to disabled and restoring is not skipped, the local mode
     * returns to the remembered mode, or cool if none was remembered. Only myAutoModeEnabled is
     * put in the outgoing copy, so the restored mode is not sent by this call.
     */
    fun setAirconMyAutoModeEnabledState(airconKey: String?, enabled: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    if (!AirconFunctions.skipsMyAutoModeRestore()) {
                        if (this.info.myAutoModeEnabled == true) {
                            if (!enabled) {  //toggled off myauto
                                if (this.info.myAutoModeCurrentSetMode != null) {
                                    this.info.mode = this.info.myAutoModeCurrentSetMode
                                } else {
                                    this.info.mode = AirconMode.cool
                                }
                            }
                        }
                    }
                    airconToSend.info.myAutoModeEnabled = enabled
                    this.info.myAutoModeEnabled = airconToSend.info.myAutoModeEnabled
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Both targets are written as given; a null one is stored locally as null and left out of the
     * JSON by this Gson instance.
     */
    fun setAirconMyAutoSetting(airconKey: String?, myAutoCoolTargetTemp: Int?, myAutoHeatTargetTemp: Int?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.myAutoCoolTargetTemp = myAutoCoolTargetTemp
                    info.myAutoCoolTargetTemp = airconToSend.info.myAutoCoolTargetTemp
                    airconToSend.info.myAutoHeatTargetTemp = myAutoHeatTargetTemp
                    info.myAutoHeatTargetTemp = airconToSend.info.myAutoHeatTargetTemp
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconMyZoneZoneNumber(airconKey: String?, myZone: Int?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.myZone = myZone
                    info.myZone = airconToSend.info.myZone
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconName(airconKey: String?, name: String?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.name = name
                    info.name = airconToSend.info.name
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconNightModeEnabledState(airconKey: String?, enabled: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.quietNightModeEnabled = enabled
                    info.quietNightModeEnabled = airconToSend.info.quietNightModeEnabled
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Power off also clears the local quietNightModeIsRunning flag. That change is not sent, and
     * only state goes out.
     */
    fun setAirconPower(airconKey: String?, power: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    if (power) {
                        airconToSend.info.state = OnOffState.on
                        info.state = OnOffState.on
                    } else {
                        airconToSend.info.state = OnOffState.off
                        info.state = OnOffState.off
                        if (info.quietNightModeIsRunning == true) {
                            info.quietNightModeIsRunning = false
                        }
                    }
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    fun setAirconQuietNightModeIsRunningState(airconKey: String?, running: Boolean) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.quietNightModeIsRunning = running
                    info.quietNightModeIsRunning =
                        airconToSend.info.quietNightModeIsRunning
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * An unseen id goes through addSnapshot, which is re-entrant on the lock already held here. A
     * known id is merged in place, and the listener is told only if the id is in the index. In
     * both cases the whole incoming snapshot is buffered for sending.
     */
    fun setAirconSnapShot(snapshot: Snapshot?) {
        snapshot?.let {
            synchronized(MasterStore::class.java) {
                val oldSnapshot = masterStore!!.masterData.snapshots[snapshot.snapshotId]
                if (oldSnapshot == null) {
                    addSnapshot(snapshot, snapshotsIndex.size)
                } else {
                    oldSnapshot.update(snapshot, null)
                    val index = snapshotsIndex.indexOf(snapshot.snapshotId)
                    if (onSnapshotChangeListener != null && index >= 0) {
                        onSnapshotChangeListener!!.onSnapshotUpdated(snapshot.snapshotId!!, index)
                    }
                }
                sendJSON(snapshot)
            }
        }
    }

    /**
     * The integer temperature is stored and sent as a float, for example 24 becomes 24.0.
     */
    fun setAirconTemp(airconKey: String?, temp: Int) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.setTemp = temp.toFloat()
                    info.setTemp = airconToSend.info.setTemp
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Both countdowns go out in one partial, so changing one still sends the other as passed.
     */
    fun setAirconTimers(airconKey: String?, countDownToOn: Int?, countDownToOff: Int?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                getAircon(key)?.apply {
                    val airconToSend = AirconData()
                    airconToSend.info.countDownToOn = countDownToOn
                    info.countDownToOn = airconToSend.info.countDownToOn
                    airconToSend.info.countDownToOff = countDownToOff
                    info.countDownToOff = airconToSend.info.countDownToOff
                    sendJSON(key, airconToSend)
                }
            }
        }
    }

    /**
     * Acts only on the current aircon. Only motionConfig is sent. Locally, motion 2 sets
     * zone.motion to 20, and any other value is copied; for example, motion 1 stores 1 in both
     * fields.
     */
    fun setCurrentAirconZoneMotionState(zoneNumber: Int, motion: Int) {
        getCurrentAirconKey()?.let { key ->
            synchronized(MasterStore::class.java) {
                val aircon: AirconData? = getAircon(key)
                getDataZone(zoneNumber)?.let { zone ->
                    aircon?.apply {
                        val zoneToSend = ZoneData(zoneNumber).apply {
                            this.motionConfig = motion
                        }
                        zone.motionConfig = zoneToSend.motionConfig
                        if (motion == 2) {
                            zone.motion = 20
                        } else {
                            zone.motion = motion
                        }
                        sendJSON(key, zoneToSend)
                    }
                }
            }
        }
    }

    /**
     * Renames a zone of the current aircon locally and buffers a zone carrying only its number and
     * name.
     */
    fun setCurrentAirconZoneName(zoneNumber: Int, name: String?) {
        getCurrentAirconKey()?.let { key ->
            synchronized(MasterStore::class.java) {
                val aircon: AirconData? = getAircon(key)
                getDataZone(zoneNumber)?.let { zone ->
                    aircon?.apply {
                        val zoneToSend = ZoneData(zoneNumber).apply {
                            this.name = name
                        }
                        zone.name = zoneToSend.name
                        sendJSON(key, zoneToSend)
                    }
                }
            }
        }
    }

    /**
     * Opens or closes a zone of the current aircon locally and buffers only its state.
     */
    fun setCurrentAirconZoneState(zoneNumber: Int, openCloseState: OpenCloseState?) {

        getCurrentAirconKey()?.let { key ->
            synchronized(MasterStore::class.java) {
                val aircon: AirconData? = getAircon(key)
                getDataZone(zoneNumber)?.let { zone ->
                    aircon?.apply {
                        val zoneToSend = ZoneData(zoneNumber).apply {
                            state = openCloseState
                        }
                        zone.state = zoneToSend.state
                        sendJSON(key, zoneToSend)
                    }
                }
            }
        }
    }

    /**
     * Sets a zone's target temperature locally and buffers only setTemp; a null value is stored
     * locally and omitted from the JSON.
     */
    fun setCurrentAirconZoneTemperature(zoneNumber: Int, zoneTemperature: Float?) {
        getCurrentAirconKey()?.let { key ->
            synchronized(MasterStore::class.java) {
                val aircon: AirconData? = getAircon(key)
                getDataZone(zoneNumber)?.let { zone ->
                    aircon?.apply {
                        val zoneToSend = ZoneData(zoneNumber).apply {
                            setTemp = zoneTemperature
                        }
                        zone.setTemp = zoneToSend.setTemp
                        sendJSON(key, zoneToSend)
                    }
                }
            }
        }
    }

    /**
     * Unlike the other zone setters, this takes an explicit aircon key and reads the zone from
     * that aircon rather than the current one.
     */
    fun setZoneValue(airconKey: String?, zoneNumber: Int, zoneValue: Int?) {
        (airconKey ?: getCurrentAirconKey())?.let { key ->
            synchronized(MasterStore::class.java) {
                val aircon: AirconData? = getAircon(key)
                aircon?.zones?.get(ZoneData.getZoneKey(zoneNumber))?.let { zone ->
                    aircon?.apply {
                        val zoneToSend = ZoneData(zoneNumber).apply {
                            value = zoneValue
                        }
                        zone.value = zoneValue
                        sendJSON(key, zoneToSend)
                    }
                }
            }
        }
    }

    /**
     * Local-only change: nothing is buffered, sent or broadcast.
     */
    fun updateFreshAirStateLocally(uuid: String?, fasStatus: AirconData.FreshAirStatus?) {
        masterData.getAirconByUid(uuid)!!.apply {
            info.freshAirStatus = fasStatus
        }
    }

    /**
     * Merges fresh data into every store and announces what changed. While delayUpdate is set, the
     * data is parked instead, so a local edit is not overwritten before the system has received
     * it.
     */
    fun updateLocalStoreAndBroadcast(context: Context, myData: MasterData?, doBroadcast: Boolean) {
        // Forwarding to FirebaseComms happens before the delay check, so it occurs even when the
        // local merge is deferred.
        if (doBroadcast)
            get<FirebaseComms>(FirebaseComms::class.java).sendAirconUpdate(myData, doBroadcast)
        if (delayUpdate.get()) {
            Timber.d("Delaying update")
            delayMasterData = myData
        } else {
            synchronized(MasterStore::class.java) {
                val changeSet = ChangeSet()

                var airConNumbersChanged = false
                var addButtonWasAdded = false
                var thingNumbersChanged = false
                if (myData != null) {
                    val oldNoOfAircons = masterData.system.noOfAircons
                    val newNoOfAircons = myData.system.noOfAircons
                    // Examples: a count going from null to 2 is a change, 2 to 3 is a change, and
                    // 3 to null is not.
                    airConNumbersChanged = when {
                        oldNoOfAircons == null -> newNoOfAircons != null
                        newNoOfAircons != null -> oldNoOfAircons != newNoOfAircons
                        else -> false
                    }
                    // Growth or a first appearance counts as added. For example, 2 to 1 leaves
                    // this false, so onAirconRemoved is called.
                    if (airConNumbersChanged) addButtonWasAdded = oldNoOfAircons == null || newNoOfAircons!! > oldNoOfAircons

                    // Only the list sizes are compared, so a replaced thing with an unchanged
                    // count is not reported here.
                    val oldNoOfThings = masterData.myThings.things!!.size
                    val newNoOfThings = myData.myThings.things!!.size
                    thingNumbersChanged = oldNoOfThings != newNoOfThings
                }

                myData?.wifiIpAddress?.let { masterStore!!.ipAddress = it }

                //store lights and handle click changes
                masterStore!!.dataStorage.lightStore.updateLight(context, myData!!)
                val lastUsedLightId = myData.myLights.system!!.lastUsedLightId
                val newNumberClicks = myData.myLights.system!!.numberClicks

                // A click broadcast fires only when numberClicks differs from the last seen value.
                // For example, 4 then 5 sends one broadcast with roomId, and a repeated 5 sends
                // none.
                if (lastUsedLightId != null && newNumberClicks != null) {
                    if (newNumberClicks != flickCount.get()) {
                        flickCount.set(newNumberClicks)
                        val flickIntent = Intent("com.renrilin.advantage.lightStateUpdate").apply {
                            putExtra("roomId", lastUsedLightId)
                        }
                        val localBroadcaster: LocalBroadcaster = get(LocalBroadcaster::class.java)
                        localBroadcaster.broadcast(flickIntent)
                    }
                }

                // This is checked before updateScene runs, so a My Sunset scene arriving for the
                // first time triggers the sunset broadcast.
                var doSunsetBroadcast = false
                val sceneStore: SceneStore = masterStore!!.dataStorage.lightScenes
                val mySunsetScene = sceneStore.getMasterScene(PresetScenes.SCENE_MY_SUNSET.id)
                if (mySunsetScene == null) {
                    if (myData.myScenes.scenes!![PresetScenes.SCENE_MY_SUNSET.id] != null) {
                        doSunsetBroadcast = true
                    }
                }

                //myScene
                masterStore!!.dataStorage.lightScenes.updateScene(context, myData)
                masterStore!!.dataStorage.lightAlarms.updateAlarm(context, myData)

                // A changed sunset time also triggers it, and the new time is remembered for the
                // next comparison.
                val sunsetTime = myData.myLights.system!!.sunsetTime
                if (sunsetTime != null && mySunsetTime != sunsetTime) {
                    Timber.d("DB sunset broadcast:$sunsetTime")
                    mySunsetTime = sunsetTime
                    doSunsetBroadcast = true
                }
                if (doSunsetBroadcast) {
                    get<LocalBroadcaster>(LocalBroadcaster::class.java).sendAction("com.renrilin.advantage.lightSunsetTimeUpdate")
                }

                //store myThings
                masterStore!!.dataStorage.thingStore.updateItem(context, myData, true)

                //store myMonitor
                masterStore!!.dataStorage.monitorStore.updateMonitor(context, myData)

                // UPDATE MASTER STORE DATA
                val masterDataChanged = masterData.update(myData, changeSet)
                // Missing display flags get defaults on every broadcasting merge: hasThingsLight
                // and drawThingsTab become false, and drawLightsTab copies hasLights, or false.
                if (masterDataChanged || forceBroadcast.get()) {
                    masterData.system.hasThingsLight?.let {
                    } ?: run {
                        masterData.system.hasThingsLight = false
                    }
                    masterData.system.drawThingsTab?.let {
                    } ?: run {
                        masterData.system.drawThingsTab = false
                    }
                    masterData.system.drawLightsTab?.let {
                    } ?: run {
                        masterData.system.drawLightsTab = masterData.system.hasLights ?: false
                    }
                    forceBroadcast.set(false)
                    // Each change becomes its own local broadcast, with airconKey, zoneNumber and
                    // snapshotId extras added when known.
                    val broadcastInfos = changeSet.broadcastInfos
                    for (broadcastInfo in broadcastInfos) {
                        val intent = Intent(broadcastInfo.broadcastString)
                        broadcastInfo.airconKey?.let { intent.putExtra("airconKey", it) }
                        // The zone number is read from the merged masterData, using zoneId as the
                        // map key.
                        broadcastInfo.zoneId?.let { zoneId ->
                            broadcastInfo.airconKey?.let { airconKey ->
                                masterData.aircons[airconKey]?.let { airconData ->
                                    airconData.zones!![zoneId]?.let { zoneData ->
                                        zoneData.number?.let { number -> intent.putExtra("zoneNumber", number) }
                                    }
                                }
                            }
                        }
                        // A snapshot id first seen here is appended, sorted and reported with the
                        // same cap rule as addSnapshot.
                        broadcastInfo.snapshotId?.let { snapshotId: String ->
                            intent.putExtra("snapshotId", snapshotId)
                            if (snapshotsIndex.contains(snapshotId)) {
                                val index = snapshotsIndex.indexOf(snapshotId)
                                onSnapshotChangeListener?.onSnapshotUpdated(snapshotId, index)
                            } else {
                                snapshotsIndex.add(snapshotsIndex.size, snapshotId)
                                Collections.sort(snapshotsIndex, SnapshotIdComparator())
                                val newIndex = snapshotsIndex.indexOf(snapshotId)
                                onSnapshotChangeListener?.let {
                                    if (snapshotsIndex.size < Snapshot.MAX_NO_SNAPSHOTS) {
                                        onSnapshotChangeListener!!.onSnapshotAdded(snapshotId, newIndex, 1)
                                    } else {
                                        for (i in newIndex until snapshotsIndex.size)
                                            onSnapshotChangeListener!!.onSnapshotUpdated(snapshotId, i)
                                    }
                                }
                            }
                        }
                        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(intent)
                    }

                    // Subscribers receive the new MyView, or an empty one when absent, each time
                    // this branch runs.
                    myData.myView?.let {
                        Timber.d("myView has data %s", it)
                        dataMyViewBehaviorSubject.onNext(it)
                    } ?: run {
                        Timber.d("myView is empty")
                        dataMyViewBehaviorSubject.onNext(MyView())
                    }
                    myData.myGarageRFControllers?.let {
                        Timber.d("myGarageControllers has data %s", it)
                        dataMyGarageControllersSubject.onNext(it)
                    } ?: run {
                        Timber.d("myGarageControllers is empty")
                        dataMyGarageControllersSubject.onNext(GarageControllersData())
                    }
                    isValid = true
                }

                // The aircon count broadcast is independent of masterDataChanged and runs whenever
                // the count changed.
                if (airConNumbersChanged) {
                    val intent = Intent("com.renrilin.advantage.numberOfAirconsUpdate").apply {
                        putExtra("noOfAircons", masterData.system.noOfAircons)
                    }
                    get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(intent)
                    onAirconChangeListener?.apply {
                        if (addButtonWasAdded) {
                            onAirconAdded()
                        } else {
                            onAirconRemoved()
                        }
                    }
                }
                if (thingNumbersChanged) {
                    val intent = Intent("com.renrilin.advantage.numberOfThingsUpdate").apply {
                        putExtra("noOfThings", masterData.myThings.things!!.size)
                    }
                    get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(intent)
                }

                //check for any deleted snapshots to remove from the index
                val snapshotKeysToDelete: MutableList<String?> = ArrayList()
                snapshotKeysToDelete.addAll(snapshotsIndex)
                snapshotKeysToDelete.removeAll(myData.snapshots.keys)
                for (item in snapshotKeysToDelete) {
                    deleteSnapshot(item, false)
                }

                // Backup runs only when the feature is enabled, the aa service is absent, the
                // update did not come from a broadcast and it carries a backupId. The system type
                // must also match the app mode, either e-zone or MyAir5.
                if (AppUtils.isFeatureEnabled(AppUtils.Feature.DATA_BACKUP)) {
                    if (!getTabletInfo.isAaServiceInstalled && !doBroadcast && myData.system.backupId != null) {
                        if (((myData.system.sysType == "e-zone") && AppUtils.isEzoneMode()) ||
                            ((myData.system.sysType == "MyAir5") && AppUtils.isMyair5())
                        ) {
                            val localFileChanged = BackupFunctions().saveBackup(context, dataBackupOnPhone, myData)
                            if (localFileChanged) {
                                get<LocalBroadcaster>(LocalBroadcaster::class.java).sendAction("com.renrilin.advantage.backupDataUpdate")
                            }
                            // A hardware id is derived from the new data and compared with the
                            // last one, and the change is broadcast only when it differs.
                            HardwareConfig().apply {
                                updateFromMasterData(myData)
                                val newHardwareId = generateHardwareId()
                                val hardwareId = this@MasterStore.currentHardwareId
                                if (hardwareId == null || hardwareId != newHardwareId) {
                                    this@MasterStore.currentHardwareId = newHardwareId
                                    get<LocalBroadcaster>(LocalBroadcaster::class.java).sendAction("com.renrilin.advantage.hardwareIdHasChanged")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Last hardware id computed from backup-eligible data.
     */
    private var currentHardwareId: String? = ""

    /**
     * Entry point for raw responses. A null response makes Gson return null, so nothing further
     * happens. Every parsed system is first recorded in StoredSystems, and then comms state
     * decides whether the data is merged or handed to AirconRemoteUpdater.
     */
    fun updateMasterData(context: Context, response: String?, ipAddress: String?, fromLocalProvider: Boolean, doBroadcast: Boolean) {
        // If parsing throws JsonParseException, the error is logged and nothing is stored, broadcast or
        // forwarded.
        val myData = try {
            gson.fromJson(response, MasterData::class.java)
        } catch (ex: JsonParseException) {
            AppUtils.logError(ex)
            return
        }
        myData?.apply {
            // When functioning data updates are enabled, the data is flagged needsUpdate, and its
            // device ids are sent back as a setMySystem request with sanitising off.
            if (DataPersister.getInstance(context).isFunctioningDataUpdateEnabled.get()) {
                myData.system.needsUpdate = true
                myData.system.deviceIds?.let {
                    val systemFied = SystemData()
                    systemFied.deviceIds = ArrayList(it)
                    val params = "json=${systemFied.generateJSONString()}"
                    Intent("com.renrilin.advantage.sendJsonMessageRequest").apply {
                        putExtra("messageRequest", "setMySystem")
                        putExtra("messageParams", params)
                        putExtra("doSanitising", false)
                        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(this)
                    }
                }
            }

            StoredSystems.getInstance(context).addSystem(context, ipAddress, myData.system)
            // Data from the local provider is never merged here; only the garage subject and
            // system listener below see it.
            if (!fromLocalProvider) {
                // Once a comms channel is chosen, data merges when no address is given or the
                // address equals the current one, and other addresses are ignored. While still
                // searching, it goes to AirconRemoteUpdater unless an aircon update is running,
                // and the aa service bypasses that check.
                if (commsState.get() != COMMS_STATE_UART_SEARCHING && commsState.get() != COMMS_STATE_SEARCHING) {
                    if (!ipAddress.isNullOrEmpty()) {
                        if (masterStore!!.ipAddress != null && ipAddress == masterStore!!.ipAddress) {
                            updateLocalStoreAndBroadcast(context, myData, doBroadcast)
                        }
                    } else {
                        updateLocalStoreAndBroadcast(context, myData, doBroadcast)
                    }
                } else if (!ActivityMain.updatingAircon.get() || getTabletInfo.isAaServiceInstalled) {
                    get<AirconRemoteUpdater>(AirconRemoteUpdater::class.java).update(context, myData, ipAddress)
                }
            }
            // Emits from the merged store rather than from the parsed response.
            dataMyGarageControllersSubject.onNext(masterData.myGarageRFControllers)

            //send data to system listener
            if (!getTabletInfo.isAaServiceInstalled) {
                // The listener receives masterData.copy() rather than the live object.
                get<SystemListener>(SystemListener::class.java).onMasterDataReceived(masterData.copy())
            }
        }
    }

    /**
     * Changes only the local system and announces it; nothing is buffered for sending.
     */
    fun updateSystem(logoPIN: String?, dealerPhone: String?) {
        masterData.system.apply {
            this.logoPIN = logoPIN
            this.dealerPhoneNumber = dealerPhone
        }
        doSystemDataUpdateBroadcast()
    }

    fun updateSystemName(name: String?) {
        synchronized(MasterStore::class.java) {
            masterData.system.name = name
        }
        doSystemDataUpdateBroadcast()
    }

    fun updateMyPlaceDealerPhoneNumberAndLogoPin(pin: String?, phoneNumber: String?) {
        masterData.system.apply {
            this.myPlaceLogoPIN = pin
            this.myPlaceDealerPhoneNumber = phoneNumber
        }
        doSystemDataUpdateBroadcast()
    }

    fun updateMyLightsDealerPhoneNumberAndLogoPin(pin: String?, phoneNumber: String?) {
        masterData.system.apply {
            this.myLightsLogoPIN = pin
            this.myLightsDealerPhoneNumber = phoneNumber
        }
        doSystemDataUpdateBroadcast()
    }

    /**
     * Positions are indices into snapshotsIndex, and the counts passed are 1 in this class.
     */
    interface OnSnapshotChangeListener {
        fun onSnapshotAdded(snapshotId: String, position: Int, numberAdded: Int)
        fun onSnapshotRemoved(snapshotId: String, position: Int, numberRemoved: Int)
        fun onSnapshotMoved(fromPosition: Int, toPosition: Int)
        fun onSnapshotUpdated(snapshotId: String, position: Int)
    }

    interface OnAirconChangeListener {
        fun onAirconAdded()
        fun onAirconRemoved()
        fun onAirconMoved(fromPosition: Int, toPosition: Int)
        fun onAirconUpdated(airconKey: String, position: Int)
        fun requestScrollToPosition(position: Int)
    }

    /**
     * Posted through mainHandler, it holds the context and store weakly so a pending send does not
     * keep either alive. Each pending aircon is wrapped as a one-entry map {key: data} and sent as
     * its own setAircon message.
     */
    private class RunnableSendingJSON(context: Context, masterStore: MasterStore) : Runnable {
        val contextWeakReference: WeakReference<Context> = WeakReference(context)
        val masterStoreWeakReference: WeakReference<MasterStore> = WeakReference(masterStore)
        private val getTabletInfo = get<HardwareDetector>(HardwareDetector::class.java)
        override fun run() {
            val context = contextWeakReference.get()
            val masterStore = masterStoreWeakReference.get()
            if (context == null || masterStore == null) return  //weak references are dead
            val firebaseComms: FirebaseComms = get(FirebaseComms::class.java)
            synchronized(MasterStore::class.java) {
                for ((key, value) in masterStore.masterDataToSend.aircons) {
                    val airconDataMap: MutableMap<String, AirconData> = LinkedHashMap()
                    airconDataMap[key!!] = value!!
                    var json = masterStore.gson.toJson(airconDataMap)
                    // Empty zones or info objects left by the partial are cut out. For example,
                    // {"ac1":{"info":{},"zones":{...}}} becomes {"ac1":{"zones":{...}}}. The
                    // patterns include the comma, so they match only where the empty object has a
                    // neighbour on that side.
                    if (json.contains(",\"zones\":{}"))
                        json = json.replace(",\"zones\":{}", "")
                    if (json.contains("\"info\":{},"))
                        json = json.replace("\"info\":{},", "")
                    val params = "json=$json"
                    Timber.d("DBG Sending setAircon,$params")
                    AppUtils.dispatchJsonMessage(context, "setAircon", params)
                    if (getTabletInfo.isAaServiceInstalled) firebaseComms.sendDebugLog("setAircon$json", "T")
                }
                masterStore.masterDataToSend.aircons.clear()

                // Each pending snapshot goes out as a separate setAirconSnapShot message,
                // serialized with generateJSONStringWithExclusion.
                for (aircon in masterStore.masterDataToSend.snapshots.values.filterNotNull()) {
                    val json = aircon.generateJSONStringWithExclusion()
                    val params = "json=$json"
                    Timber.d("DBG DB Sending " + "setAirconSnapShot")
                    AppUtils.dispatchJsonMessage(context, "setAirconSnapShot", params)
                    if (getTabletInfo.isAaServiceInstalled) firebaseComms.sendDebugLog("setAirconSnapShot$json", "T")
                }
                masterStore.masterDataToSend.snapshots.clear()

                // allTspErrorCodes is nulled so it never goes out. A length above 2 means the JSON
                // is more than "{}", so an untouched system sends nothing.
                if (!getTabletInfo.isAaServiceInstalled) masterStore.masterDataToSend.system.sanitiseData()
                masterStore.masterDataToSend.system.allTspErrorCodes = null
                val json: String = masterStore.masterDataToSend.system.generateJSONString()
                if (json.length > 2) {
                    val params = "json=$json"
                    Timber.d("DBG Sending setMySystem,$params")
                    AppUtils.dispatchJsonMessage(context, "setMySystem", params)
                    if (getTabletInfo.isAaServiceInstalled) {
                        firebaseComms.sendDebugLog("setMySystem$json", "T")
                    }
                }
                // Cleared after sending, so the next batch starts from an empty system.
                masterStore.masterDataToSend.system.clear()
            }
        }
    }

    /**
     * Ends the delay window and replays parked data only when the aa service is installed or comms
     * state is Firebase login. Otherwise the parked data stays in delayMasterData.
     */
    private class RunnableUpdateGUI(context: Context) : Runnable {
        val contextWeakReference: WeakReference<Context> = WeakReference(context)
        override fun run() {
            val context = contextWeakReference.get()
            synchronized(MasterStore::class.java) {
                // Read inside the synchronized block because the instance getter throws unless the
                // lock is held.
                val masterStore: MasterStore? = instance
                if (context == null || masterStore == null) {
                    //weak references are dead
                    Timber.d("DBG RunnableUpdateGUI weak ref null abandoning...")
                    // The flag is cleared even when abandoning, so later incoming data is not held
                    // back.
                    delayUpdate.set(false)
                    return
                }
                Timber.d("DBG RunnableUpdateGUI delayUpdate disabled")
                delayUpdate.set(false)
                val updatedData = masterStore.delayMasterData
                if ((get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled
                            || commsState.get() == COMMS_STATE_FIREBASE_LOGIN)
                    && updatedData != null
                ) {
                    masterStore.updateLocalStoreAndBroadcast(context, updatedData, false)
                    masterStore.delayMasterData = null
                }
            }
        }
    }

    /**
     * Result of myAirPlusType, chosen by aircon count.
     */
    enum class AirPlusType {
        NOT_DETECTED, SINGLE_MYAIR, MYAIR_PLUS
    }

    companion object {
        private val LOG_TAG = MasterStore::class.java.simpleName

        /**
         * Window after the latest edit during which incoming data is parked rather than merged.
         */
        private const val DELAY_TO_UPDATE_GUI_MILLIS: Long = 12000
        /**
         * Debounce before buffered changes are dispatched.
         */
        private const val DELAY_TO_SEND_JSON_MILLIS: Long = 1000

        /**
         * Volatile so the double-checked creation in the instance getter publishes a fully built
         * store.
         */
        @Volatile
        private var masterStore: MasterStore? = null

        /**
         * Shared flag: true from scheduling an edit until RunnableUpdateGUI runs or clearInstance
         * resets it.
         */
        @JvmField
        val delayUpdate = AtomicBoolean(false)

        /**
         * Comms states held in commsState. updateMasterData treats the SEARCHING and
         * UART_SEARCHING states as not yet settled.
         */
        const val COMMS_STATE_SEARCHING = 0
        const val COMMS_STATE_HTTP_CHOSEN = 1
        const val COMMS_STATE_UART_SEARCHING = 2
        const val COMMS_STATE_UART_CHOSEN = 3
        const val COMMS_STATE_FIREBASE_SEARCHING = 4
        const val COMMS_STATE_FIREBASE_LOGIN = 5
        @JvmField
        val commsState = AtomicInteger(COMMS_STATE_SEARCHING)
        fun doSystemDataUpdateBroadcast() {
            get<LocalBroadcaster>(LocalBroadcaster::class.java).sendSystemDataUpdate()
        }

        @JvmStatic
        fun getInstance(): MasterStore = instance

        /**
         * Created lazily with double-checked locking. The caller must then hold the MasterStore
         * class lock and must not hold the DataRepository lock, or a NullPointerException is
         * thrown. For example, MasterStore.getInstance() called from Java outside
         * synchronized(MasterStore.class) throws.
         */
        val instance: MasterStore
            @JvmName("lockedInstance") get() {
                if (masterStore == null) {
                    synchronized(MasterStore::class.java) {
                        if (masterStore == null) {
                            masterStore = MasterStore()
                        }
                    }
                }
                if (!Thread.holdsLock(MasterStore::class.java)) {
                    throw NullPointerException("You need to have synchronized (MasterStore.class)")
                } else if (Thread.holdsLock(DataRepository::class.java)) {
                    throw NullPointerException("This thread already synchronized with " + "MyMasterData" + ".class")
                }
                return masterStore!!
            }

        /**
         * Last numberClicks seen, compared to decide whether a light click broadcast is due.
         */
        private val flickCount = AtomicLong(0)

        /**
         * Reset to false by clearInstance.
         */
        @JvmField
        var macZeroDetected = AtomicBoolean(false)
    }

    @JvmField
    val googleHomeNoOfPairedAccounts = AtomicLong(0)

    /**
     * Clears the pending system so the first send starts empty. The phone backup list is loaded
     * only when the aa service is not installed.
     */
    init {
        masterDataToSend.system.clear()
        if (!getTabletInfo.isAaServiceInstalled) {
            dataBackupOnPhone.set(get<SharedPreferencesStore>(SharedPreferencesStore::class.java).getBackupDataList(MyApp.appContext))
            dataBackupOnPhone.populateBackupId()
        }
    }
}
