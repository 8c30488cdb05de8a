/*
 * Shows the light alarms held in MasterStore's data storage as a RecyclerView list. Every row gets
 * the same acIndex, zoneIndex, alarmIndex and listener. The row count is read under the
 * MasterStore class lock, which is also held while this adapter is set as, or cleared from, the
 * alarm store's change listener. Once registerListener has run, the store's add, remove and update
 * callbacks become item-range notifications, so rows change in place instead of the whole list
 * rebinding. unregisterListener sets the listener to null, which clears whatever listener is set
 * at that moment.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renrilin.advantage.data.AlarmStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

import timber.log.Timber

class AlarmListAdapter(
        private val acIndex: Int,
        private val zoneIndex: Int,
        private val alarmIndex: Int,
        private val alarmListener: LightAlarmViewHolder.AlarmListener
) : RecyclerView.Adapter<LightAlarmViewHolder>(), AlarmStore.OnAlarmChangeListener {

    override fun onBindViewHolder(holder: LightAlarmViewHolder, position: Int) {
        // Only the position is passed; this adapter hands the holder no alarm object.
        holder.bind(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightAlarmViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_light_alarm_home_screen, viewGroup, false)
        return LightAlarmViewHolder(view, acIndex, zoneIndex, alarmIndex, alarmListener)
    }

    /**
     * Holders register their receivers here and unregister them in onViewDetachedFromWindow, so each register call pairs
     * with one unregister.
     */
    override fun onViewAttachedToWindow(holder: LightAlarmViewHolder) {
        holder.registerReceivers()
    }

    override fun onViewDetachedFromWindow(holder: LightAlarmViewHolder) {
        holder.unregisterReceivers()
    }

    fun registerListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightAlarms.setOnAlarmChangeListener(this)
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightAlarms.setOnAlarmChangeListener(null)
        }
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            // The count is read under the same class lock that registerListener and
            // unregisterListener take.
            return MasterStore.getInstance().dataStorage.lightAlarms.numberOfAlarms()
        }
    }

    override fun onAlarmAdded(s: String?, position: Int, count: Int) {
        Timber.d("Alarm added $s at $position")
        // The range comes straight from the store, so for example two alarms added at position 3
        // insert rows 3 and 4.
        notifyItemRangeInserted(position, count)
    }

    override fun onAlarmRemoved(s: String?, position: Int, count: Int) {
        Timber.d("Removing alarm $s from $position")
        notifyItemRangeRemoved(position, count)
    }

    override fun onAlarmUpdated(s: String?, position: Int) {
        Timber.d("Alarm updated $s at $position")
        notifyItemChanged(position)
    }

    companion object{
        private val TAG = AlarmListAdapter::class.java.simpleName
    }

}
