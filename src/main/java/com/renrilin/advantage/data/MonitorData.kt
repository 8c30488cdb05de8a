/*
 * Holds a monitor's schedule, events and actions as JSON fields and merges a newer copy through
 * ModelMerge. Monitor extends it, and the merge reaches these fields through the class hierarchy.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.google.gson.annotations.SerializedName

open class MonitorData() {
    @SerializedName("actions")
    @JvmField
    var actions: AutoActionData = AutoActionData()

    @SerializedName("activeDays")
    @JvmField
    var activeDays: Int? = null

    @SerializedName("endTime")
    @JvmField
    var endTime: Int? = null

    @SerializedName("events")
    @JvmField
    var events: MonitorEvents? = MonitorEvents()

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("monitorEnabled")
    @JvmField
    var monitorEnabled: Boolean? = null

    @SerializedName("monitorSummary")
    @JvmField
    var monitorSummary: String? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("startTime")
    @JvmField
    var startTime: Int? = null

    @JvmOverloads
    fun update(source: MonitorData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /**
     * context is not used; this forwards to the update above without permitDelete.
     */
    fun update(context: Context?, source: MonitorData?, changes: ChangeSet?): Boolean = update(source, changes)

    fun clear() = ModelMerge.clear(this)

    /** A monitor in a scene keeps its id and whether it is enabled. */
    fun updateMonitorDataForScene(source: MonitorData) {
        // Only the id and the enabled flag are copied; the schedule, events and actions stay as
        // they were.
        id = source.id
        monitorEnabled = source.monitorEnabled
    }
}
