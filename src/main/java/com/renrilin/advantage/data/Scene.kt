/*
 * Holds one scene as the system's JSON names it: maps of aircons, lights, monitors, things and
 * Sonos speakers keyed by id, plus its name, summary, timer and active days. update merges another
 * Scene into this one through ModelMerge, and clear empties it the same way. generateJSONString
 * sends the scene wrapped under its own id. sceneIsScheduledAtGivenTime turns the timer fields
 * into the schedule check that Snapshot.scheduleState also makes for snapshots.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.sonos.Sonos
import java.util.TreeMap

open class Scene() {
    @SerializedName("activeDays")
    @JvmField
    var activeDays: Int? = null

    @SerializedName("airconStopTime")
    @JvmField
    var airconStopTime: Int? = null

    @SerializedName("airconStopTimeEnabled")
    @JvmField
    var airconStopTimeEnabled: Boolean? = null

    @SerializedName("aircons")
    @JvmField
    var aircons: TreeMap<String?, AirconData?>? = TreeMap()

    @SerializedName("delete")
    @JvmField
    var delete: Boolean? = null

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("lights")
    @JvmField
    var lights: TreeMap<String?, Light?>? = TreeMap()

    @SerializedName("monitors")
    @JvmField
    var monitors: TreeMap<String?, MonitorData?>? = TreeMap()

    @SerializedName("sonos")
    @JvmField
    var sonos: HashMap<String?, Sonos?>? = HashMap()

    @SerializedName("myTimeEnabled")
    @JvmField
    var myTimeEnabled: Boolean? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("runNow")
    @JvmField
    var runNow: Boolean? = null

    @SerializedName("startTime")
    @JvmField
    var startTime: Int? = null

    @SerializedName("summary")
    @JvmField
    var summary: String? = null

    @SerializedName("things")
    @JvmField
    var things: TreeMap<String?, ThingData?>? = TreeMap()

    @SerializedName("timerEnabled")
    @JvmField
    var timerEnabled: Boolean? = null

    constructor(id: String?, name: String?, summary: String?) : this() {
        this.id = id
        this.name = name
        this.summary = summary
    }

    /**
     * Returns false without touching this scene when source is null; otherwise returns what
     * ModelMerge.merge reports. For Java callers, permitDelete defaults to false through the
     * generated overloads.
     */
    @JvmOverloads
    fun update(source: Scene?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    fun update(context: Context?, source: Scene?, changes: ChangeSet?): Boolean = update(source, changes)

    fun clear() = ModelMerge.clear(this)

    /** Empties the scene before another one is copied in for editing. */
    fun sanitiseData() = clear()

    /**
     * Sonos speakers are not counted, so a scene holding only speakers counts as empty.
     */
    fun isNotEmpty() = !aircons.isNullOrEmpty() || !lights.isNullOrEmpty() || !things.isNullOrEmpty() || !monitors.isNullOrEmpty()

    /**
     * The JSON is an object with one key, the scene's id, whose value is the scene.
     */
    fun generateJSONString(): String = ModelMerge.gson.toJson(mapOf(id to this))

    companion object {
        /** A scene runs at startTime when its timer is on; its aircons stop at airconStopTime when that is on. */
        @JvmStatic
        fun sceneIsScheduledAtGivenTime(scene: Scene?, day: Int, minutes: Int): Snapshot.ScheduleState {
            scene ?: return Snapshot.ScheduleState.notScheduled
            // A start time only counts while the timer is on. A null time never matches the Int
            // minutes in scheduleState.
            val start = if (scene.timerEnabled == true) scene.startTime else null
            val stop = if (scene.airconStopTimeEnabled == true) scene.airconStopTime else null
            // Scenes always pass enabled as true, so only the active days and the two times
            // decide. Example: startTime 420 with the timer on, on an active day at 7:00, gives
            // startTimeIsScheduled.
            return Snapshot.scheduleState(true, scene.activeDays, day, minutes, start, stop)
        }
    }
}
