package com.renrilin.advantage.aircon

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference

/**
 * A RecyclerView Adapter that binds the list of aircons to views.
 */
class AirconListAdapter(
    val layoutManager: GridLayoutManager
) : RecyclerView.Adapter<ViewHolderAircon>(), MasterStore.OnAirconChangeListener {
    private val spanSizeLookup: AirconSpanSizeLookup = AirconSpanSizeLookup()

    init {
        spanSizeLookup.setLayoutManager(layoutManager)
    }

    override fun onBindViewHolder(holder: ViewHolderAircon, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderAircon {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.view_single_aircon, viewGroup, false)
        return ViewHolderAircon(itemView)
    }

    /**
     * Broadcasts are received only while the holder is attached, so recycled, detached holders do
     * not react to updates.
     */
    override fun onViewAttachedToWindow(holder: ViewHolderAircon) {
        holder.registerBroadcasts()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolderAircon) {
        holder.unregisterBroadcasts()
    }

    fun registerListener() {
        // Uses the same MasterStore class monitor as the data reads, so the listener swap cannot
        // interleave with them.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().onAirconChangeListener = this
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().onAirconChangeListener = null
        }
    }

    override fun getItemCount(): Int {
        // The count is read under the lock, but the list can still change before binding happens.
        return synchronized(MasterStore::class.java) {
            MasterStore.getInstance().masterData.aircons.size
        }
    }

    /**
     * Implement OnAirconChangeListener interface
     */
    override fun onAirconAdded() {
        // There is no specific add item, so any add results in a redraw of the whole list.
        notifyDataSetChanged()
    }

    /**
     * Positions are ignored, and the whole list rebinds.
     */
    override fun onAirconMoved(fromPosition: Int, toPosition: Int) {
        // There is no specific move item, so any move results in a redraw of the whole list.
        notifyDataSetChanged()
    }

    override fun onAirconRemoved() {
        // There is no specific delete item, so any delete results in a redraw of the whole list.
        notifyDataSetChanged()
    }

    override fun onAirconUpdated(airconUid: String, position: Int) {
        // Nothing to do here
    }

    override fun requestScrollToPosition(position: Int) {
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()
    }

    /**
     * Makes every item span the full width of the grid.
     */
    private class AirconSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * A weak reference keeps the layout manager from being held alive by this lookup. When the
         * reference is cleared, each item takes one span.
         */
        private var gridLayoutManagerRef: WeakReference<GridLayoutManager?>? = null
        override fun getSpanSize(position: Int): Int {
            // A missing reference is reported, but the lookup still returns a usable size of 1.
            if (gridLayoutManagerRef == null) {
                AppUtils.logFatalError(RuntimeException(), "null gridLayoutManagerWeakReference")
            }
            return gridLayoutManagerRef?.get()?.spanCount ?: 1
        }

        fun setLayoutManager(gridLayoutManager: GridLayoutManager) {
            gridLayoutManagerRef = WeakReference(gridLayoutManager)
        }
    }
}
