/*
 * Builds per-hour air conditioner usage and energy tables for one unit, taken from logged state
 * events and work logs, and publishes them to the UI through two BehaviorSubjects. updateUsage
 * rebuilds a zeroed 56-day UsageMonth and counts, per hour, the minutes spent on in each counted
 * mode. updateEnergy rebuilds a zeroed 28-day EnergyMonth and fills each hour from the summed work
 * of the logs in that hour. Each update replaces the previous month wholesale, so calls can be
 * repeated and in any order. Both read only logs whose unit matches airconId.
 */
package com.renrilin.advantage.energymonitoring

import androidx.lifecycle.ViewModel

import com.renrilin.advantage.airconworklogger.AirconWorkLogger
import com.renrilin.advantage.airconworklogger.model.AirconWorkLog
import com.renrilin.advantage.energymonitoring.model.EnergyDay
import com.renrilin.advantage.energymonitoring.model.EnergyHour
import com.renrilin.advantage.energymonitoring.model.EnergyMonth
import com.renrilin.advantage.energymonitoring.model.UsageDay
import com.renrilin.advantage.energymonitoring.model.UsageHour
import com.renrilin.advantage.energymonitoring.model.UsageMonth
import com.renrilin.advantage.eventlogger.EventLogger
import com.renrilin.advantage.eventlogger.model.AirconStateEvent
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState

import io.reactivex.subjects.BehaviorSubject

import org.koin.java.KoinJavaComponent

import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Both months are lateinit and are first set by updateUsage and updateEnergy, which each replace
 * their month before filling it.
 */
class EnergyMonitoringViewModel : ViewModel() {
    /**
     * Dependencies come from the Koin global context when the ViewModel is built, so they must be
     * registered beforehand.
     */
    private val eventLogger: EventLogger = KoinJavaComponent.get(EventLogger::class.java)
    private val airconWorkLogger: AirconWorkLogger = KoinJavaComponent.get(AirconWorkLogger::class.java)
    private val clock: Clock = KoinJavaComponent.get(Clock::class.java)
    private lateinit var usageMonth: UsageMonth
    private lateinit var energyMonth: EnergyMonth
    /**
     * BehaviorSubject replays the last month to late subscribers, so a view that attaches after an
     * update still gets data.
     */
    val usageSubject: BehaviorSubject<UsageMonth> = BehaviorSubject.create()
    val energySubject: BehaviorSubject<EnergyMonth> = BehaviorSubject.create()

    var chartPeriod = FragmentEnergyMonitoring.EnergyPeriod.DAY

    /**
     * Keys are epoch days from today back to 27 days earlier, each with 24 zeroed hours keyed
     * 0..23.
     */
    private fun createEmptyEnergyMonth(): EnergyMonth {
        var todayEpochDays = LocalDate.now(clock).toEpochDay()
        val minEpochDay = todayEpochDays -28 + 1 //ensure 28 days in month
        val newEnergyMonth = EnergyMonth(mutableMapOf())
        for (epochDays in todayEpochDays downTo minEpochDay) {
            val individualEnergyDay = EnergyDay(mutableMapOf())
            for (hour in 0..23) {
                individualEnergyDay.energyHours[hour] = EnergyHour(0.0, 0.0)
            }
            newEnergyMonth.energyDays[epochDays] = individualEnergyDay
        }
        return newEnergyMonth
    }

    /**
     * The post-decrement in the loop condition writes today first, then stops after minEpochDay,
     * giving 56 days from today minus 55 up to today.
     */
    private fun createEmptyUsageMonth(): UsageMonth {
        var epochDays = LocalDate.now(clock).toEpochDay()
        val minEpochDay = epochDays -56 + 1
        val newUsageMonth = UsageMonth(mutableMapOf())
        do {
            val individualUsageDay = UsageDay(mutableMapOf())
            for (hour in 0..23) {
                individualUsageDay.usageHours[hour] = UsageHour(0f, 0f, 0f, 0f)
            }
            newUsageMonth.usageDays[epochDays] = individualUsageDay
        } while (epochDays-- > minEpochDay)
        return newUsageMonth
    }

    /**
     * A minute outside the 56-day table finds no day and is dropped by the safe call, so old
     * events add nothing.
     */
    private fun incrementHeatCount(time: LocalDateTime) {
        usageMonth.usageDays[time.toLocalDate().toEpochDay()]?.usageHours?.get(time.hour)?.let { it.heat++ }
    }
    private fun incrementCoolCount(time: LocalDateTime) {
        usageMonth.usageDays[time.toLocalDate().toEpochDay()]?.usageHours?.get(time.hour)?.let { it.cool++ }
    }
    private fun incrementDryCount(time: LocalDateTime) {
        usageMonth.usageDays[time.toLocalDate().toEpochDay()]?.usageHours?.get(time.hour)?.let { it.dry++ }
    }
    private fun incrementFanCount(time: LocalDateTime) {
        usageMonth.usageDays[time.toLocalDate().toEpochDay()]?.usageHours?.get(time.hour)?.let { it.fan++ }
    }

    var airconId = "ac1"

    /**
     * Each call counts one increment per whole minute the unit was on in a mode, so an hour's
     * count is its minutes of use.
     */
    fun updateUsage() {
        val rawEvents = eventLogger.eventsSubject.value
        // The logger's subject must already hold a value, since a null value makes this cast
        // throw.
        val events = (rawEvents?.events as List<AirconStateEvent>).filter { it.aircon == airconId }

        // An event lasts until the next event's timestamp, so the list is read in time order; the
        // last event runs until now from the injected clock.
        val nowSeconds = Instant.now(clock).epochSecond
        usageMonth = createEmptyUsageMonth()
        events.forEachIndexed { index, event ->
            val eventLengthSeconds = if (index == events.size -1) {
                nowSeconds - event.timeStampEpochSeconds
            } else {
                events[index + 1].timeStampEpochSeconds - event.timeStampEpochSeconds
            }
            //eventLengthSeconds is length of this event in seconds.
            //if eventLengthSeconds is a minute or less, don't add any usage

            //if one or more events after this one,  period is between them
            //if no events after this, period is event.timeStamp to nowSeconds
            if (eventLengthSeconds > 60) {
                // Minutes are stepped in clock.zone local time, so an hour bucket follows the
                // clock's zone. For example, heat from 10:58 lasting five minutes adds 2 to hour
                // 10 and 3 to hour 11.
                var currentMinute = Instant.ofEpochSecond(event.timeStampEpochSeconds).atZone(clock.zone)!!.toLocalDateTime()!!
                val endMinute = Instant.ofEpochSecond(event.timeStampEpochSeconds + eventLengthSeconds).atZone(clock.zone)!!.toLocalDateTime()!!
                while (currentMinute < endMinute) {
                    if (event.power == OnOffState.on) {
                        when (event.mode) {
                            AirconMode.heat -> incrementHeatCount(currentMinute)
                            AirconMode.cool -> incrementCoolCount(currentMinute)
                            AirconMode.vent -> incrementFanCount(currentMinute)
                            AirconMode.dry -> incrementDryCount(currentMinute)
                            AirconMode.auto, AirconMode.myauto -> {
                                //auto modes are not counted
                            }
                        }
                    }
                    currentMinute = currentMinute.plusMinutes(1)
                }
            }
        }
        // The fresh month is pushed to subscribers only after every event is counted.
        usageSubject.onNext(usageMonth!!)
    }
    /**
     * The log list must hold a value before this runs. Hours are bucketed in the system default
     * zone from the wall clock, not from the injected clock.
     */
    fun updateEnergy() {
        val rawAirconWorkLogs = airconWorkLogger.monthSubject.value
        val airconWorkLogs = (rawAirconWorkLogs?.airconWorkLogs as List<AirconWorkLog>).filter { it.airconID == airconId }
        energyMonth = createEmptyEnergyMonth()
        val now: ZonedDateTime = Instant.now().atZone(ZoneId.systemDefault())
        val nowEpochDay = now.toLocalDate().toEpochDay()
        val nowHour = now.hour

        // group the logs, key is epoch day and hour
        val groupedByHour: MutableMap<Pair<Long,Int>, MutableList<AirconWorkLog>> = mutableMapOf()
        airconWorkLogs.forEach {
            // Logs are grouped by epoch day and hour, so several logs in one hour share one list
            // and are summed.
            val localDateTime: ZonedDateTime = Instant.ofEpochMilli(it.timestampEpochMillis!!).atZone(ZoneId.systemDefault())
            val dayHourPair: Pair<Long,Int> = Pair(localDateTime.toLocalDate().toEpochDay(), localDateTime.hour)
            var groupOfLogs = groupedByHour[dayHourPair]
            if (groupOfLogs == null) groupOfLogs = mutableListOf()
            groupOfLogs.add(it)
            groupedByHour[dayHourPair] = groupOfLogs
        }
        //at this point we have a groupedByHour, where key is day/hour,
        //and logs at that hour
        groupedByHour.forEach {
            val key = it.key
            val logs = it.value
            val dayEpoch: Long = key.first
            val hour: Int = key.second
            //if logs missing for this hour, don't add an hour in
            val workDone = logs.map { it.work!! }.sum()
            //scale work to kUsage, then price it at a fixed tariff
            var kUsage = 0.0
            var dollars = 0.0
            //the current hour is left at zero
            if (!(dayEpoch == nowEpochDay)  || !(hour == nowHour ) )
                {

                    // For example, logs summing to 0.5 give a kUsage of 3.0 and dollars of 94.8.
                    kUsage = workDone * 6
                    dollars = 31.6 * kUsage
                }
            // Only days inside the 28-day table are changed in energyMonth. For other days the
            // fallback EnergyDay is written to and then discarded, so those hours never show.
            val day = energyMonth.energyDays[dayEpoch] ?: EnergyDay(mutableMapOf())
            day.energyHours[hour] = EnergyHour(
                    energykWh = kUsage,
                    cost =  dollars)
        }

        // Hours without logs keep the zero values they were built with.
        energySubject.onNext(energyMonth)
    }

}
