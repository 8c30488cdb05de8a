/*
 * Records suburb temperature readings from SystemListener by epoch day. It keeps only recent days,
 * publishes the month and saves it. The tempStore.month object is shared state and is changed in
 * place. For each reading the steps run in order: append the reading, prune old days, emit the
 * month, then save. The work only starts when energy monitoring is present and not disabled;
 * otherwise nothing is loaded and the subject never emits.
 */
package com.renrilin.advantage.temperaturelogger

import app.di2.TabletFeatures
import app.di2.subscribeObservableIo
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.temperaturelogger.model.TempDay
import com.renrilin.advantage.temperaturelogger.model.TempMonth
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.time.Clock
import java.time.LocalDate

class TemperatureLogger(
    private val systemListener: SystemListener,
    private val tempStore: TempStore = TempStore(),
    private val clock: Clock,
    tabletFeatures: TabletFeatures
) {


    /**
     * This is a BehaviorSubject, so new subscribers get the latest month at once. Every emission
     * passes the same changeable TempMonth instance.
     */
    var subject: BehaviorSubject<TempMonth> = BehaviorSubject.create()

    init {
        if (tabletFeatures.hasEnergyMonitoring() && !tabletFeatures.isDisabled()) {
            tempStore.loadFromSharedPref()
            // The loaded history is emitted before the subscription starts, so observers see it
            // before any new reading arrives.
            subject.onNext(tempStore.month)
            subscribeToSuburbTemp()
        } else {
            Timber.d("Temperature logging not enabled.")
        }
    }

    private fun pruneOldDays(today: Long) {
        // Keys are epoch days. With today = 19000, day 18972 (difference 28) is kept and day 18971
        // is removed.
        tempStore.month.tempDays.entries.removeIf { (date, _) -> today - date > 28 }
    }

    private fun recordTemperature(temperature: Double?) {
        // The day comes from the injected clock and its zone, which lets tests fix the date.
        val today = LocalDate.now(clock).toEpochDay()
        // A null temperature adds nothing, but pruning, emitting and saving still happen.
        temperature?.let {
            // The day's first reading creates a TempDay with a one-item list, and later readings
            // are appended to it.
            if (tempStore.month.tempDays.get(today) == null) {
                tempStore.month.tempDays.put(today, TempDay(mutableListOf(it)))
            } else {
                tempStore.month.tempDays.get(today)?.temps?.add(it)
            }
            Timber.d("Temp: $temperature, Day: $today")
        }
        pruneOldDays(today)
        subject.onNext(tempStore.month)
        tempStore.saveToSharedPref()
    }


    private fun subscribeToSuburbTemp() {

        // Only valid suburb temperatures pass through, and a reading equal to the previous one is
        // dropped, so an unchanged value is never recorded twice in a row.
        systemListener.masterDataSubject
            .filter { it.system.isValidSuburbTemp() }
            .distinctUntilChanged { master -> master.system.suburbTemp }
            .subscribeObservableIo {
                recordTemperature(it.system.suburbTemp?.toDouble())
            }
    }


}
