/*
 * Mirrors the system's light alarms in the shared ordered store. Each new system state is merged
 * in, and the store's add, remove and update callbacks are passed on as alarm events to one
 * listener, which is wrapped by onMainThread. Local edits go the other way: they change the store
 * first and then send the alarm through LightFunctions. A deletion is sent as an alarm that
 * carries only its id and the delete flag.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions

/** The light alarms (myLights.alarms) in their order. */
class AlarmStore : OrderedStore<LightAlarm>(BroadcastActions.LIGHT_ALARM_UPDATE, "alarmID") {
    interface OnAlarmChangeListener {
        fun onAlarmAdded(s: String?, position: Int, count: Int)
        fun onAlarmRemoved(s: String?, position: Int, count: Int)
        fun onAlarmUpdated(s: String?, position: Int)
    }

    private var listener: OnAlarmChangeListener? = null

    fun setOnAlarmChangeListener(listener: OnAlarmChangeListener?) {
        this.listener = onMainThread(OnAlarmChangeListener::class.java, listener)
    }

    /**
     * Each callback reports one row, so the count passed is always 1.
     */
    override fun onAdded(id: String, position: Int) { listener?.onAlarmAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { listener?.onAlarmRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { listener?.onAlarmUpdated(id, position) }

    /**
     * The context is not used; the new state's alarm order and alarm map go straight to the shared
     * merge.
     */
    fun updateAlarm(context: Context?, masterData: MasterData) =
        merge(masterData.myLights.alarmsOrder, masterData.myLights.alarms)

    fun getAlarm(id: String?): LightAlarm? = item(id)

    /** The alarm as the system holds it. */
    fun getMasterScene(id: String?): LightAlarm? = MasterStore.instance.masterData.myLights.getAlarm(id)

    fun getAlarmAtPosition(position: Int): LightAlarm? = itemAt(position)

    /**
     * Counts only the stored alarms, without the empty slot that numberOfAlarms adds.
     */
    fun numberOfRealAlarms() = count()

    /** The alarms and one empty slot for a new one. */
    fun numberOfAlarms() = count() + 1

    /** Saves an alarm at [position] and sends it to the system. */
    fun addAlarm(context: Context, alarm: LightAlarm, position: Int) {
        // An alarm without an id is neither stored nor sent.
        val id = alarm.id ?: return
        put(id, alarm)
        // An id already placed elsewhere is moved to position; a position outside the current
        // order leaves the order as put left it.
        if (order.indexOf(id) != position && position in order.indices) {
            order.remove(id)
            order.add(position, id)
        }
        LightFunctions.getInstance().setLightAlarm(context, alarm)
    }

    fun deleteAlarm(context: Context, id: String?) {
        remove(id)
        LightFunctions.getInstance().setLightAlarm(context, LightAlarm().apply { this.id = id; delete = true })
    }
}
