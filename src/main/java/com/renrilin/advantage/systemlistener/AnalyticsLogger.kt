/*
 * Watches master data updates and turns per-zone damper errors into analytics events. The logger
 * only starts when the tablet reports the AA service installed. It then loads stored events,
 * publishes them and subscribes to master data. Each update walks every aircon and zone, tracks
 * which zones are in error, and fires a set or gone event on each change. Every fired event goes
 * to the reporter and is appended to the store as JSON. The store list is then trimmed, saved and
 * republished.
 */
package com.renrilin.advantage.systemlistener

import app.firebase.AnalyticsReporter
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.aircon.ZoneHelper
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.systemlistener.model.BatteryLowEvent
import com.google.gson.Gson
import io.reactivex.subjects.BehaviorSubject
import app.di2.subscribeObservableIo

/**
 * When the AA service is missing, nothing is loaded, eventsSubject never emits and master data is
 * never observed.
 */
class AnalyticsLogger(
    systemListener: SystemListener,
    getTabletInfo: ConnectionMonitor,
    private val fireAnalytics: AnalyticsReporter,
    private val analyticsStore: AnalyticsStore = AnalyticsStore()
) {
    /**
     * Replays the latest stored list to each new subscriber; after every fired event a whole new
     * list is emitted.
     */
    val eventsSubject: BehaviorSubject<List<String>> = BehaviorSubject.create()
    /**
     * Zones now in error, held only in memory and empty at start, so a zone already in error at
     * the first update fires a set event.
     */
    private var batteryLowEvents = emptyList<BatteryLowEvent>()

    init {
        if (getTabletInfo.isAaServiceInstalled) {
            analyticsStore.loadFromSharedPref()
            eventsSubject.onNext(analyticsStore.events)
            systemListener.masterDataSubject.subscribeObservableIo { reportAircons(it) }
        }
    }

    private fun reportAircons(masterData: MasterData) {
        val systemId = masterData.system.mid
        reportBatteryLow(masterData.aircons, systemId)
    }

    private fun reportBatteryLow(aircons: Map<String?, AirconData?>, systemId: String?) {
        aircons.forEach { (acUid, aircon) ->
            if (acUid == null || aircon == null) return@forEach
            val info = aircon.info ?: return@forEach
            val acModel = info.uid ?: return@forEach
            val zones = aircon.zones ?: return@forEach

            // Missing firmware parts default to 0, so major 5 with no minor gives "5.0".
            val majorRev = info.cbFWRevMajor ?: 0
            val minorRev = info.cbFWRevMinor ?: 0
            val mcFirmwareVer = "$majorRev.$minorRev"

            zones.forEach { (zoneId, zone) ->
                val nowMillis = System.currentTimeMillis()
                // events are only reported from this point in time on
                val releaseMillis: Long = 1704114000000

                // A zone is skipped while the clock is before the fixed epoch-millisecond cutoff,
                // or when its id or data is null.
                if (nowMillis < releaseMillis || zoneId == null || zone == null) return@forEach

                // Ids are joined with no separator: aircon "ac1" and zone "z2" give "ac1z2".
                val sysZoneId = "$acUid$zoneId"
                val sensorModel = zone.sensorUid
                // Infix "and" binds tighter than "!=", so this tests whether any damper mask bit
                // is set. A null error counts as no error.
                val isError = (zone.error ?: 0) and ZoneHelper.getDamperMask() != 0
                val sensorFWVersion = zone.sensorMajorRev?.toString()

                synchronized(AnalyticsLogger::class.java) {
                    val existingEvent = batteryLowEvents.find { it.id == sysZoneId }

                    // Only transitions fire: an error on an untracked zone fires "aa86_set", and a
                    // tracked zone that clears fires "aa86_gone". A steady state fires nothing.
                    if (isError && existingEvent == null) {
                        // Add new event
                        batteryLowEvents = batteryLowEvents + BatteryLowEvent(sysZoneId, nowMillis)

                        fireEvent(
                            zoneId, "aa86_set", systemId, acModel, sensorModel,
                            null, sensorFWVersion, mcFirmwareVer, null
                        )
                    } else if (!isError && existingEvent != null) {
                        // Measured from when the error was first seen; 90500 ms gives 90 after the
                        // integer division below.
                        val durationMillis = nowMillis - existingEvent.timestamp

                        // Remove the event
                        batteryLowEvents = removeEvent(batteryLowEvents, sysZoneId)

                        fireEvent(
                            zoneId, "aa86_gone", systemId, acModel, sensorModel,
                            durationFormatted = AppUtils.formatDuration(durationMillis),
                            sensorFWVersion,
                            mcFirmwareVer,
                            durationMillis / 1000
                        )
                    }
                }
            }
        }
    }

    private fun fireEvent(
        zoneId: String,
        action: String,
        systemId: String?,
        acModel: String,
        sensorModel: String?,
        durationFormatted: String?,
        sensorFWVersion: String?,
        mcFirmwareVer: String,
        durationSeconds: Long?
    ) {
        fireAnalytics.logEvent(
            category = AnalyticsReporter.EventCategory.RF,
            errorCode = action,
            eventDescription = "zoneId - $zoneId",
            cbMid = systemId,
            cbUid = acModel,
            deviceId = sensorModel,
            timeTakenMs = durationFormatted,
            cbFirmwareSw = mcFirmwareVer,
            deviceFirmwareSw = sensorFWVersion,
            timeTakenMsInt = durationSeconds
        )
        // Each event also goes into the stored list the analytics log screen shows.
        analyticsStore.events = analyticsStore.events + Gson().toJson(mapOf("event" to action, "zoneId" to zoneId,
            "systemId" to systemId, "acModel" to acModel, "sensor" to sensorModel, "duration" to durationFormatted))
        // Trimming before the save keeps the stored list at 1000 entries or fewer; subscribers are
        // fed only after it is saved.
        analyticsStore.trimEvents()
        analyticsStore.saveToSharedPref()
        eventsSubject.onNext(analyticsStore.events)
    }

    private fun removeEvent(list: List<BatteryLowEvent>, id: String): List<BatteryLowEvent> {
        return list.filterNot { it.id == id }
    }
}
