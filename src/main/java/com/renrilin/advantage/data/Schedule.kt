/*
 * Holds a schedule's Gson-mapped settings and its aircons keyed by string. getSnapshot builds a
 * Snapshot by copying every scalar field and converting each aircon.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class Schedule {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("enabled")
    var enabled: Boolean? = null

    @SerializedName("snapshotId")
    var snapshotId: String? = null

    @SerializedName("activeDays")
    var activeDays: Int? = null

    @SerializedName("startTime")
    var startTime: Int? = null

    @SerializedName("stopTime")
    var stopTime: Int? = null

    @SerializedName("runNow")
    var runNow: Boolean? = null

    @SerializedName("delete")
    var delete: Boolean? = null

    /** Aircons */
    @SerializedName("aircons")
    var aircons: HashMap<String, Aircon> = HashMap()

    @SerializedName("summary")
    var summary: String? = null

    fun getSnapshot(): Snapshot {
        val snapshot = Snapshot()
        snapshot.name = name
        snapshot.enabled = enabled
        snapshot.snapshotId = snapshotId
        snapshot.activeDays = activeDays
        snapshot.startTime = startTime
        snapshot.stopTime = stopTime
        snapshot.runNow = runNow
        snapshot.delete = delete
        for (aind in aircons.keys) {
            val ac = aircons[aind]
            // The !! throws if Snapshot leaves aircons null; a null Aircon value in this map is
            // stored as a null entry.
            snapshot.aircons!![aind] = ac?.getDataAircon()
        }
        snapshot.summary = summary
        return snapshot
    }

}
