package com.renrilin.advantage.data

import b7.c_2

class Schedule {
    @c_2("name")
    var name: String? = null

    @c_2("enabled")
    var enabled: Boolean? = null

    @c_2("snapshotId")
    var snapshotId: String? = null

    @c_2("activeDays")
    var activeDays: Int? = null

    @c_2("startTime")
    var startTime: Int? = null

    @c_2("stopTime")
    var stopTime: Int? = null

    @c_2("runNow")
    var runNow: Boolean? = null

    @c_2("delete")
    var delete: Boolean? = null

    /** Aircons */
    @c_2("aircons")
    var aircons: HashMap<String, Aircon> = HashMap()

    @c_2("summary")
    var summary: String? = null

    /**
     * Copies every field into a new Snapshot. Each aircon is converted with getDataAircon and
     * stored under the same key.
     */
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
            // Throws if the new Snapshot's aircons map is null. A key whose value is null is
            // stored with null.
            snapshot.aircons!![aind] = ac?.getDataAircon()
        }
        snapshot.summary = summary
        return snapshot
    }

}
