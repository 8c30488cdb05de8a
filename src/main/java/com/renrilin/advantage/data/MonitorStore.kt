/*
 * Keeps the monitors of each system state in their order through OrderedStore and passes its add,
 * remove and update events to a screen's listener on the main thread. It also holds the monitor
 * that a screen is editing, which merges never touch.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions

/** The monitors (myMonitors) in their order. */
class MonitorStore : OrderedStore<Monitor>(BroadcastActions.MONITOR_UPDATE, "monitorId") {
    interface OnMonitorChangeListener {
        fun onMonitorAdded(monitorId: String?, position: Int, count: Int)
        fun onMonitorRemoved(monitorId: String?, position: Int, count: Int)
        fun onMonitorUpdated(monitorId: String?, position: Int)
    }

    private var listener: OnMonitorChangeListener? = null

    /** The monitor being edited, and whether it and its auto action are new. */
    @JvmField
    var editMonitorData = Monitor()

    @JvmField
    var newMonitor = false

    @JvmField
    var newAutoAction = false

    fun setOnMonitorChangeListener(listener: OnMonitorChangeListener?) {
        // The listener is wrapped so that callbacks from a merge on another thread reach it on the
        // main thread; passing null clears it.
        this.listener = onMainThread(OnMonitorChangeListener::class.java, listener)
    }

    /**
     * Each event covers a single row, so the count is always 1.
     */
    override fun onAdded(id: String, position: Int) { listener?.onMonitorAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { listener?.onMonitorRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { listener?.onMonitorUpdated(id, position) }

    /**
     * context is not used. While blockUpdates is set, or when the monitors map is null, this
     * changes nothing.
     */
    fun updateMonitor(context: Context?, masterData: MasterData) =
        merge(masterData.myMonitors.monitorsOrder, masterData.myMonitors.monitors)

    fun getMonitor(id: String?): Monitor? = item(id)

    fun getMonitorAtPosition(position: Int): Monitor? = itemAt(position)

    fun numberOfRealMonitor() = count()

    /** The monitors and one empty slot for a new one. */
    fun numberOfMonitors() = count() + 1

    /**
     * The match ignores case, and a monitor with a null name never matches.
     */
    fun checkDuplicateName(name: String) = items.values.any { it.name.equals(name, ignoreCase = true) }
}
