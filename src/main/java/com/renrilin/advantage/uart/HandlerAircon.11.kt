package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class HandlerAircon private constructor(val context: Context) : UartMessageParser() {

    companion object {
        val TAG3 = HandlerAircon::class.java.simpleName
        const val DEFAULT_TEMP = 24.0F
        val lastStatus = AtomicReference("")

        private var instance: HandlerAircon? = null

        fun getInstance(context: Context): HandlerAircon {
            synchronized (HandlerAircon::class.java) {
                // Holds the application context, so the singleton never keeps an Activity alive.
                return instance ?: HandlerAircon(context.applicationContext).also { instance = it }
            }
        }
    }

    fun removeDevice(params: MutableMap<String, String?>) {
        val id = params["id"]
        if (id.isNullOrEmpty()) return

        Timber.d("removeDevice received, id: $id")
        // Same lock as mergeMasterData, so the read-modify-write of the store cannot interleave.
        synchronized(UartStoreFactory::class.java) {
            val masterData: MasterData = UartStoreFactory.getUartStore(context)

            val systemData = SystemData()
            systemData.update(masterData.system)

            // Expects deviceIds to be non-null. An id not in deviceIds leaves the store unchanged.
            systemData.deviceIds!!.let {
                if (it.contains(id)) {
                    systemData.deviceIds!!.remove(id)
                    if (systemData.deviceIdsV2!!.contains(id)) systemData.deviceIdsV2!!.remove(id)
                    if (systemData.deviceNames!!.containsKey(id)) systemData.deviceNames!!.remove(id)
                    // An id already in deletedDevices keeps its first timestamp and is not
                    // refreshed.
                    if (systemData.deletedDevices.isNullOrEmpty() || !systemData.deletedDevices!!.containsKey(id)) {

                        if (systemData.deletedDevices == null) {
                            systemData.deletedDevices = HashMap()
                            systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                        } else {
                            // Below 10 entries the map is rebuilt with the new id plus every other
                            // id from the stored list. With 9 stored entries this reaches 10, and
                            // the next deletion evicts the oldest one.
                            if (systemData.deletedDevices!!.size < 10) {
                                systemData.deletedDevices = HashMap()
                                systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                masterData.system.deletedDevices?.let {
                                    for (key in it.keys) {
                                        if (key != id)
                                            systemData.deletedDevices!![key] =
                                                masterData.system.deletedDevices!![key]
                                    }
                                }

                            } else {
                                if (systemData.deletedDevices!!.containsKey(id)) {
                                    systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                } else {
                                    // list is full: replace the entry with the oldest timestamp
                                    var key = ""
                                    var value: Long? = 0L
                                    for (it2 in systemData.deletedDevices!!.keys) {
                                        // 0L marks that no entry has been picked yet, so the first
                                        // key is always taken and then any smaller timestamp
                                        // replaces it. With {a=300, b=100, c=200}, b is evicted.
                                        if (value != null && value == 0L || systemData.deletedDevices!![it2]!! < value!!) {
                                            key = it2
                                            value = systemData.deletedDevices!![it2]
                                        }
                                    }
                                    systemData.deletedDevices!!.remove(key)
                                    systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                }
                            }
                        }
                    }
                    // Saved only when updateSystem returns true.
                    if (updateSystem(masterData, systemData))
                        RepoInjector.getRepo(context)
                            .saveUartDataNoOverride(masterData, "updateDeviceList")
                }
            }
        }
    }

    fun mergeMasterData(sourceMasterData: MasterData) {

        synchronized(UartStoreFactory::class.java) {
            val masterData: MasterData = UartStoreFactory.getUartStore(context)

            sourceMasterData.aircons.keys.forEach { it ->
                val localAircon = masterData.aircons[it] ?: return@forEach
                val sourceAircon = sourceMasterData.aircons[it]!!
                // The incoming uid is dropped, so mergeAirconData never receives the source's uid.
                sourceAircon.info.uid = null

                // Units without zone following get every incoming following set to 0 and followers
                // emptied.
                if (!AirconFunctions.supportsZoneFollowing(localAircon)) {

                    if (sourceAircon.zones != null) {

                        sourceAircon.zones!!.values.filterNotNull().forEach { z ->
                            z.following = 0
                            if (z.followers != null) {
                                z.followers!!.clear()
                            } else {
                                z.followers = ArrayList()
                            }
                        }
                    }

                } else {
                    if (sourceAircon.zones != null) {

                        sourceAircon.zones!!.keys.forEach { z ->

                            with(sourceAircon.zones!![z]) {
                                if (this != null) {

                                    // An incoming zone with no sensorUid clears the matching local
                                    // zone's sensor data.
                                    if (this.sensorUid == null && localAircon.zones!![z] != null) {
                                        localAircon.zones!![z]!!.clearSensorData()

                                    }

                                    // A follow is cancelled when the zone number matches
                                    // constant1, constant2 or constant3, or when the local zone
                                    // has a sensor or a non-zero type.
                                    if (this.following != null && this.following != 0) {
                                        if (this.number == null) {
                                            // The number is needed for the constant comparisons
                                            // below, so it is taken from the key when absent.
                                            this.number = ZoneData.getZoneNumberFromKey(z)
                                        }

                                        if (localAircon.info.constant1 != null && localAircon.info.constant1!! == this.number) {
                                            this.following = 0
                                        }

                                        if (localAircon.info.constant2 != null && localAircon.info.constant2!! == this.number) {
                                            this.following = 0
                                        }

                                        if (localAircon.info.constant3 != null && localAircon.info.constant3!! == this.number) {
                                            this.following = 0
                                        }

                                        localAircon.zones!![z]?.let {
                                            //a sensor matching the zone has been found, so ok
                                            if (!it.sensorUid.isNullOrEmpty()) {

                                                this.following = 0
                                            } else if (it.type != null && it.type != 0) {
                                                this.following = 0
                                            }
                                        }
                                    }
                                    if (this.following == null || this.following == 0)
                                        this.following = 0

                                }

                            }

                        }

                        // Followers are rebuilt from scratch only after the pass above has
                        // cancelled invalid follows. This keeps a zone from listing a follower
                        // whose following was reset.
                        sourceAircon.zones!!.values.filterNotNull().forEach { z ->

                            if (z.followers != null) {
                                z.followers!!.clear()
                            } else {
                                z.followers = ArrayList()
                            }
                        }
                        sourceAircon.zones!!.keys.forEach { z ->

                            with(sourceAircon.zones!![z]) {
                                if (this != null && this.following != null && this.following != 0) {

                                    // The zone named by following gets this zone's key once. For
                                    // example, zone 2 following 1 gives zone 1 followers [zone 2's
                                    // key]. Targets missing from the map are ignored.
                                    sourceAircon.zones!![ZoneData.getZoneKey(this.following)]?.let {
                                        if (it.followers != null) {
                                            if (!it.followers!!.contains(this.getZoneKey())) {
                                                it.followers!!.add(this.getZoneKey())
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // For these cbType values the source's climate-control and MyAuto fields are
                // cleared before merging. Other types keep them.
                when (localAircon.info.cbType) {
                    2, 3, 51, 0 -> {
                        sourceAircon.info.climateControlModeEnabled = null
                        sourceAircon.info.climateControlModeIsRunning = null
                        sourceAircon.info.myAutoModeEnabled = null
                        sourceAircon.info.myAutoModeIsRunning = null
                        sourceAircon.info.myAutoModeCurrentSetMode = null
                        sourceAircon.info.myAutoCoolTargetTemp = null
                        sourceAircon.info.myAutoHeatTargetTemp = null
                    }
                }

                mergeAirconData(masterData, localAircon, sourceAircon)

                // This runs once for every merged aircon.
                resendAllAircons(context)
            }

            // The system is merged after the aircons, even when no aircon key matched.
            updateSystem(masterData, sourceMasterData.system)
        }

    }

    fun applyAirconMode(aircon: AirconData?, mode: AirconMode?, record: Boolean?): AirconData? {
        // aircon must be non-null. A null from mergeAircon is returned as null.
        val workAircon = mergeAircon(aircon!!.info.uid, aircon)
        if (workAircon == null) return null

        mode?.let {
            workAircon.info.mode = mode
        } ?: run {
            workAircon.info.mode?.let {
                if (it == AirconMode.myauto) {
                    if (aircon.info.myAutoModeEnabled == true) {
                        aircon.info.mode = AirconMode.myauto
                        aircon.info.myAutoModeIsRunning = true
                        aircon.info.myAutoModeCurrentSetMode = AirconMode.cool
                    } else {
                        workAircon.info.mode = AirconMode.cool
                    }
                }
            }
        }

        // A myZone above 0 clears the aircon-level setTemp.
        workAircon.info.myZone?.let {
            if (it > 0) {
                workAircon.info.setTemp = null
            }
        }

        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            .setAirconPreference(context, aircon.info.uid!!, null)

        // record must be non-null, and uid is required by both preference calls.
        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            .setQuietNightModeCancelled(context, aircon.info.uid!!, record!!)

        return workAircon
    }
}
