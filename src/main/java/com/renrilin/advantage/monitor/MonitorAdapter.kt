/*
 * Fills a RecyclerView with one row per monitor in the shared monitor store, and redraws rows when
 * the store reports inserts, removals or updates. Each call to getItemCount reads the count from
 * the store under the MasterStore class lock. Each holder registers its broadcasts while its row
 * is attached to the window and unregisters them when the row is detached. Store callbacks only
 * arrive between registerMonitorListener and unregisterMonitorListener.
 */
package com.renrilin.advantage.monitor

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.MonitorStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class MonitorAdapter(
    private val monitorListener: MonitorViewHolder.MonitorListener
) : RecyclerView.Adapter<MonitorViewHolder>(),
    MonitorStore.OnMonitorChangeListener {

    companion object {
        private val TAG: String = MonitorAdapter::class.java.simpleName
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonitorViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_monitor_item, parent, false)
        return MonitorViewHolder(v, monitorListener)
    }

    /**
     * RecyclerView reuses holders across positions, so setChecked(false) runs before
     * bind(position) to reset that state.
     */
    override fun onBindViewHolder(holder: MonitorViewHolder, position: Int) {
        holder.setChecked(false)
        holder.bind(position)
    }

    /**
     * Paired with onViewDetachedFromWindow, so a holder's broadcast registration lasts only while
     * its row is attached.
     */
    override fun onViewAttachedToWindow(holder: MonitorViewHolder) {
        holder.registerBroadcasts(holder.itemView.context)
    }

    override fun onViewDetachedFromWindow(holder: MonitorViewHolder) {
        holder.unregisterBroadcasts(holder.itemView.context)
    }

    /**
     * Both methods use setOnMonitorChangeListener, which MonitorEditPhoneFragment also calls.
     * Unregistering passes null no matter which listener is set at that moment.
     */
    fun registerMonitorListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.monitorStore
                .setOnMonitorChangeListener(this)
        }
    }

    fun unregisterMonitorListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.monitorStore
                .setOnMonitorChangeListener(null)
        }
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.instance.dataStorage.monitorStore.numberOfMonitors()
        }
    }

    override fun onMonitorAdded(monitorId: String?, position: Int, count: Int) {
        Timber.d("Monitor added $monitorId at $position")
        notifyItemRangeInserted(position, count)
    }

    /**
     * Ignores position and count and rebinds every row.
     */
    override fun onMonitorRemoved(monitorId: String?, position: Int, count: Int) {
        Timber.d("Removing monitor $monitorId from $position")
        notifyDataSetChanged()
    }

    override fun onMonitorUpdated(monitorId: String?, position: Int) {
        Timber.d("Monitor updated $monitorId at $position")
        notifyItemChanged(position)
    }


}
