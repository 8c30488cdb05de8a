package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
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

    @JvmOverloads
    fun update(source: Snapshot?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    fun clear() = ModelMerge.clear(this)

    /** JSON for setAirconSnapShot: {"<snapshotId>": {...}}, without the fields kept only locally. */
    fun generateJSONStringWithExclusion(): String = ModelMerge.gson.toJson(mapOf(snapshotId to this))

    fun snapshotIsScheduledAtGivenTime(day: Int, minutes: Int): ScheduleState =
        scheduleState(enabled == true, activeDays, day, minutes, startTime, stopTime)

    companion object {
        const val MAX_NO_SNAPSHOTS = 10

        @JvmStatic
        fun generateShapshotID(index: Int) = "p$index"

        @JvmStatic
        fun getCurrentMinutesOfTheDay(calendar: Calendar) =
            calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]

        /** [day] is Calendar.DAY_OF_WEEK (Sunday 1); activeDays holds Sunday in bit 0 up to Saturday in bit 6. */
        @JvmStatic
        fun scheduleState(enabled: Boolean, activeDays: Int?, day: Int, minutes: Int, start: Int?, stop: Int?): ScheduleState {
            if (!enabled || activeDays == null || (activeDays shr (day - 1)) and 1 == 0) return ScheduleState.notScheduled
            return when (minutes) {
                start -> ScheduleState.startTimeIsScheduled
                stop -> ScheduleState.stopTimeIsScheduled
                else -> ScheduleState.notScheduled
            }
        }
    }
}
