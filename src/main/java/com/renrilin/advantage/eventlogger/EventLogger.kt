/*
 * Records each aircon's power and mode changes into an eight-week rolling event list that is
 * stored on the device, but only when the tablet reports energy monitoring. On construction it
 * loads the stored events and publishes them, then watches master data for aircon ids. The first
 * time an id appears, it starts that aircon's own subscription, which turns master data into state
 * events. An event is kept only when power or mode differs from that aircon's last stored event;
 * the list is then pruned, republished and saved.
 */
package com.renrilin.advantage.eventlogger

import app.di2.TabletFeatures
import app.di2.subscribeObservableIo
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.eventlogger.model.AirconStateEvent
import com.renrilin.advantage.eventlogger.model.EventMonth
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.systemlistener.SystemListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.time.Clock
import java.time.Instant
import java.util.TreeMap
import timber.log.Timber

class EventLogger(
    private val systemListener: SystemListener,
    private val eventStore: EventStore = EventStore(),
    private val clock: Clock,
    tabletFeatures: TabletFeatures,
) {

    companion object {
        /**
         * 56 days × 86,400 seconds = 4,838,400 seconds; since the check is strictly greater, an
         * event exactly this old is kept.
         */
        private const val RETENTION_SECONDS = 56L * 24 * 60 * 60 // 8 weeks
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * A BehaviorSubject replays the latest month to new subscribers: first the loaded store, then
     * the store's month again after every recorded change.
     */
    val eventsSubject: BehaviorSubject<EventMonth> = BehaviorSubject.create()

    init {
        if (tabletFeatures.hasEnergyMonitoring()) {
            eventStore.loadFromSharedPref()
            eventsSubject.onNext(eventStore.month)
            // distinctUntilChanged skips repeated equal aircon maps, and distinct over the
            // flattened keys lets each id through once for the life of this logger, so
            // startLogging runs once per aircon.
            disposables.add(
                systemListener.masterDataSubject
                    .filter { hasAircons(it) }
                    .map { extractAirconMap(it) }
                    .distinctUntilChanged()
                    .flatMapIterable { airconKeys(it) }
                    .distinct()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                        { startLoggingIfPresent(it) },
                        { logError(it) }
                    )
            )

        } else {
            Timber.d("Aircon event logging not enabled.")
            // Nothing was added in this branch; disposing marks the container disposed, so
            // anything added later would be disposed at once.
            disposables.dispose()
        }

    }

    private fun logError(throwable: Throwable) {
        Timber.e(throwable)
    }

    /**
     * Null keys from the aircon map are dropped here instead of starting a logger.
     */
    private fun startLoggingIfPresent(airconId: String?) {
        airconId?.let { startLogging(it) }
    }

    private fun hasAircons(masterData: MasterData): Boolean =
        masterData.aircons.isNotEmpty()

    private fun extractAirconMap(masterData: MasterData): TreeMap<String?, AirconData?> =
        masterData.aircons

    private fun airconKeys(aircons: TreeMap<String?, AirconData?>): Iterable<String?> =
        aircons.keys

    /**
     * The timestamp comes from the injected clock and overwrites whatever the incoming event
     * carried.
     */
    private fun recordEvent(event: AirconStateEvent) {
        val now = Instant.now(clock).epochSecond

        // check if state changed compared to last recorded event for this aircon
        val lastEvent = eventStore.month.events.lastOrNull { it.aircon == event.aircon }
        if (lastEvent == null || lastEvent.power != event.power || lastEvent.mode != event.mode) {
            //add event and prune older than 56 days
            event.timeStampEpochSeconds = now
            eventStore.month.events.add(event)
            Timber.d("AC: ${event.aircon}, Power: ${event.power}, Mode: ${event.mode}, Time:${event.timeStampEpochSeconds}")
            // Pruning runs after the add and measures against the same now; for example, an event
            // stamped now minus 4,838,401 is removed.
            pruneOldEvents(now)
            eventsSubject.onNext(eventStore.month)
            // persist updated store
            eventStore.save()
        }
    }

    private fun buildStateEvent(airconId: String, aircon: AirconData?): AirconStateEvent {

        // A missing aircon or info block falls back to the default state and mode.
        val state = aircon?.info?.state ?: AirconData.DEFAULT_STATE
        val mode = aircon?.info?.let {
            when (it.mode) {
                // In auto or myauto, the logged mode is myAutoModeCurrentSetMode rather than auto
                // itself, so changes in that value count as mode changes. If it is null, the
                // default mode is used.
                AirconMode.auto, AirconMode.myauto -> it.myAutoModeCurrentSetMode
                else -> it.mode
            }
        } ?: AirconData.DEFAULT_MODE

        return AirconStateEvent(
            aircon = airconId,
            power = state,
            mode = mode
        )
    }

    private fun pruneOldEvents(nowEpochSeconds: Long) {
        eventStore.month.events.removeIf { isOlderThanRetention(nowEpochSeconds, it) }
    }

    private fun isOlderThanRetention(nowEpochSeconds: Long, event: AirconStateEvent): Boolean {
        return nowEpochSeconds - event.timeStampEpochSeconds > RETENTION_SECONDS
    }

    private fun hasModeAndState(
        airconId: String,
        masterData: MasterData,
    ): Boolean {
        // Updates where this aircon is absent or lacks mode or state are skipped rather than
        // logged with default values.
        return masterData.aircons[airconId]?.info?.mode != null
                && masterData.aircons[airconId]?.info?.state != null
    }

    private fun buildEventForAircon(
        airconId: String,
        masterData: MasterData,
    ): AirconStateEvent {
        return buildStateEvent(airconId, masterData.aircons[airconId])
    }

    private fun startLogging(airconId: String) {
        val flow =
            systemListener.masterDataSubject
                .filter { hasModeAndState(airconId, it) }
                .map { buildEventForAircon(airconId, it) }
                .distinctUntilChanged()

        disposables.add(
            subscribeObservableIo(flow) {
                recordEvent(it)
            }
        )
        Timber.d("Logging events for $airconId.")
    }

}
