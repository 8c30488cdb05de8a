/*
 * Holds one aircon plan, a snapshot: each aircon's settings under its key, the plan's name, active
 * days, start and stop minutes, and whether it is enabled, all under Gson names.
 * initialiseAirconsCollection fills the aircons from the system's current ones, and the summary
 * methods turn them into text lines. scheduleState decides, for snapshots and scenes alike,
 * whether a given weekday and minute is the start or stop time. update and clear go through
 * ModelMerge, like the other models.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import java.util.Calendar
import java.util.TreeMap

class Snapshot() {
    @SerializedName("activeDays")
    @JvmField
    var activeDays: Int? = null

    @SerializedName("aircons")
    @JvmField
    var aircons: TreeMap<String?, AirconData?>? = TreeMap()

    @SerializedName("delete")
    @JvmField
    var delete: Boolean? = null

    @SerializedName("enabled")
    @JvmField
    var enabled: Boolean? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("runNow")
    @JvmField
    var runNow: Boolean? = null

    @SerializedName("snapshotId")
    @JvmField
    var snapshotId: String? = null

    @SerializedName("startTime")
    @JvmField
    var startTime: Int? = null

    @SerializedName("stopTime")
    @JvmField
    var stopTime: Int? = null

    @SerializedName("summary")
    @JvmField
    var summary: String? = null

    /** CAN messages the wall tablet sends when this plan starts; kept locally, never in the JSON. */
    @Transient
    @JvmField
    var CANmsgs: ArrayList<String>? = null

    constructor(
        name: String?, enabled: Boolean?, snapshotId: String?, activeDays: Int?, startTime: Int?,
        stopTime: Int?, runNow: Boolean?, summary: String?
    ) : this() {
        this.name = name
        this.enabled = enabled
        this.snapshotId = snapshotId
        this.activeDays = activeDays
        this.startTime = startTime
        this.stopTime = stopTime
        this.runNow = runNow
        this.summary = summary
    }

    enum class ScheduleState { notScheduled, startTimeIsScheduled, stopTimeIsScheduled }

    /**
     * Returns false without changes when source is null; otherwise returns what ModelMerge.merge
     * reports.
     */
    @JvmOverloads
    fun update(source: Snapshot?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    fun clear() = ModelMerge.clear(this)

    /** JSON for setAirconSnapShot (the snapshot with its snapshotId, as the engine reads it), without the fields kept only locally. */
    fun generateJSONStringWithExclusion(): String = ModelMerge.gson.toJson(this)

    /** Takes each aircon's current settings into this plan, as a snapshot keeps them, with the zones' names for its summary. */
    fun initialiseAirconsCollection(source: TreeMap<String?, AirconData?>?) {
        // The old map is replaced, and each entry is a new AirconData filled by updateForSnapshot.
        // Zone names are then copied in by key from the source aircon's zones. A null source
        // leaves an empty map.
        aircons = TreeMap<String?, AirconData?>().also { copy ->
            source?.forEach { (key, aircon) -> copy[key] = AirconData().apply { updateForSnapshot(aircon); zones?.forEach { (k, z) -> z?.name = aircon?.zones?.get(k)?.name } } }
        }
    }

    /** One line an aircon: name, power, and while on its mode, fan, set temperature and open zones with their percentage. */
    fun generateSummary(): String = summaryLines(showPercent = true, showTemp = true)

    /** zone10e zones only open or close; the other unit of the pair takes no set temperature. */
    fun generateSummaryForZone10e(zone10other: Boolean): String = summaryLines(showPercent = false, showTemp = !zone10other)

    private fun summaryLines(showPercent: Boolean, showTemp: Boolean): String =
        aircons.orEmpty().values.filterNotNull().joinToString("\n") { ac ->
            val info = ac.info
            // A missing name shows as Aircon and a missing state as off. Any state but on ends the
            // line after the state.
            val line = StringBuilder(info.name ?: "Aircon").append(": ").append(info.state ?: "off")
            if (info.state == OnOffState.on) {
                line.append(", ").append(info.mode).append(", fan ").append(info.fan)
                // toInt drops any fraction of the set temperature.
                if (showTemp && info.setTemp != null) line.append(", ").append(info.setTemp!!.toInt()).append("\u00B0")
                val open = ac.zones.orEmpty().values.filterNotNull()
                    .filter { it.state == OpenCloseState.open }
                    .map { if (showPercent) "${it.name} ${it.value ?: 0}%" else it.name }
                if (open.isNotEmpty()) line.append(", zones: ").append(open.joinToString(", "))
            }
            line.toString()
        }

    fun snapshotIsScheduledAtGivenTime(day: Int, minutes: Int): ScheduleState =
        scheduleState(enabled == true, activeDays, day, minutes, startTime, stopTime)

    companion object {
        const val MAX_NO_SNAPSHOTS = 10

        @JvmStatic
        fun generateSnapshotID(index: Int) = "p$index"

        @JvmStatic
        fun getCurrentMinutesOfTheDay(calendar: Calendar) =
            calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]

        /** [day] is Calendar.DAY_OF_WEEK (Sunday 1); activeDays holds Sunday in bit 0 up to Saturday in bit 6. */
        @JvmStatic
        fun scheduleState(enabled: Boolean, activeDays: Int?, day: Int, minutes: Int, start: Int?, stop: Int?): ScheduleState {
            // Example: activeDays 65 has bits 0 and 6 set. For day 7, 65 shr 6 is 1, so the day is
            // active; for day 2, 65 shr 1 is 32, whose bit 0 is 0, so notScheduled.
            if (!enabled || activeDays == null || (activeDays shr (day - 1)) and 1 == 0) return ScheduleState.notScheduled
            // start is checked before stop, so equal times report a start. A null time never
            // matches, because minutes is an Int.
            return when (minutes) {
                start -> ScheduleState.startTimeIsScheduled
                stop -> ScheduleState.stopTimeIsScheduled
                else -> ScheduleState.notScheduled
            }
        }
    }
}
