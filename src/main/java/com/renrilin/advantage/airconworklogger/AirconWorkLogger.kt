/*
 * When the tablet has energy monitoring, loads and publishes the stored month of work logs, then
 * watches master data for aircon IDs; each newly seen ID gets a subscription to the quarter-hour
 * toggle stream that records one work sample per emission. A sample comes from the aircon's on/off
 * state, mode and the gap between set and measured temperature in its myZone zone. It is appended
 * to the month held by AirconWorkStore, entries older than 28 days are pruned, and the month is
 * published on monthSubject and saved. Without energy monitoring nothing is subscribed and
 * monthSubject never emits.
 */
package com.renrilin.advantage.airconworklogger

import app.di2.TabletFeatures
import app.di2.subscribeObservableIo
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.airconworklogger.model.AirconWorkLog
import com.renrilin.advantage.airconworklogger.model.AirconWorkMonth
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.uart.DataRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.time.Clock
import java.time.Instant
import kotlin.math.abs

/**
 * Logs work done by the aircon units in
 * a persistent store.
 *
 * The work log timestamp is based on the Instant of the given clock.
 */

class AirconWorkLogger(
    private val systemListener: SystemListener,
    private val clock: Clock,
    private val airconWorkStore: AirconWorkStore = AirconWorkStore(),
    tabletFeatures: TabletFeatures,
) {

    companion object {
        /**
         * 28 × 24 × 60 × 60 × 1000 = 2,419,200,000 ms; the Long literals matter because this
         * exceeds Int.MAX_VALUE.
         */
        private const val RETENTION_MILLIS: Long = 28L * 24L * 60L * 60L * 1000L
    }

    private val disposables = CompositeDisposable()
    /**
     * Replays the latest month to each new subscriber.
     */
    val monthSubject: BehaviorSubject<AirconWorkMonth> = BehaviorSubject.create()

    init {
        if (tabletFeatures.hasEnergyMonitoring()) {
            airconWorkStore.loadFromSharedPref()
            monthSubject.onNext(airconWorkStore.month)
            val aircons =
                systemListener.masterDataSubject.filter { it.aircons.isNotEmpty() }
                    .map { it.aircons }
                    .distinctUntilChanged()
            // distinct() runs over the whole stream, so each aircon ID reaches logWorkFor at most
            // once and never gets a second quarter-hour subscription.
            val airconIds = aircons.flatMapIterable { it.keys }.distinct()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
            disposables.add(airconIds.subscribe(
                { airconId ->
                    airconId?.let { id ->
                        logWorkFor(id)
                    }
                },
                { e -> Timber.e(e) }
            ))
        } else {
            Timber.d("Aircon work logging not enabled.")
            disposables.clear()
        }
    }

    private fun recordWork(airconId: String) {
        val airconData: AirconData? = synchronized(DataRepository::class.java) {

            DataRepository.getMasterData(MyApp.appContext).aircons[airconId]

        }
        val myZoneNumber = airconData?.info?.myZone
        // A missing or zero myZone skips the sample; otherwise myZone 3 becomes zone key z03 and
        // 12 becomes z12.
        if (myZoneNumber != null && myZoneNumber != 0) {
            val zoneId = (if (myZoneNumber < 10) "z0" else "z") + myZoneNumber
            // Work: off = 0, fan only = 0.05, otherwise the temperature difference capped at 1
            val airconZoneData = airconData?.zones?.get(zoneId)
            val targetTemp = airconZoneData?.setTemp
            val measuredTemp = airconZoneData?.measuredTemp
            if (targetTemp != null && measuredTemp != null) {
                val tempDiff = abs(targetTemp - measuredTemp)
                // Order matters: an off unit logs 0 even in vent mode. Example: set 24, measured
                // 22.5 gives a gap of 1.5, capped to 1.0; measured 23.5 gives 0.5.
                val work: Double = when {
                    airconData?.info?.state == OnOffState.off -> {
                        0.0
                    }
                    airconData?.info?.mode == AirconMode.vent -> {
                        .05 // fan only
                    }
                    tempDiff > 1 -> {
                        1.0 // capped at 1
                    }
                    tempDiff >= 0 -> {
                        tempDiff.toDouble()
                    }
                    else -> {
                        0.0
                    }
                }
                val now = Instant.now(clock).toEpochMilli()
                val airconWorkLog = AirconWorkLog(
                    airconId, // aircon ID
                    work,    // work
                    now,    // timestamp
                )
                Timber.d("Zone: $zoneId, Measured Temp: $measuredTemp, Target Temp: $targetTemp")
                Timber.d(
                    "AC: ${airconWorkLog.airconID}, Work: ${airconWorkLog.work}, " +
                            "Time:${airconWorkLog.timestampEpochMillis}"
                )
                val month = airconWorkStore.month
                month.airconWorkLogs.add(
                    airconWorkLog
                )
                // Pruning uses the same now, so the new entry (age 0) always survives.
                pruneOldLogs(now)
                monthSubject.onNext(month)
                airconWorkStore.saveToSharedPref()
            }
        }
    }


    /**
     * Each call adds a subscription; every toggle emission records one sample for this ID.
     */
    private fun logWorkFor(airconId: String) {
        disposables.add(
            subscribeObservableIo(systemListener.quarterHourToggleSubject) {
                recordWork(airconId)
            }
        )
        Timber.d("Logging work for $airconId.")
    }

    private fun pruneOldLogs(now: Long) {
        airconWorkStore.month.airconWorkLogs.removeIf {
            isExpired(now, it)
        }
    }

    /**
     * Strictly greater: a log exactly 28 days old is kept.
     */
    private fun isExpired(
        now: Long,
        workLog: AirconWorkLog
    ) = now - workLog.timestampEpochMillis > RETENTION_MILLIS

}
