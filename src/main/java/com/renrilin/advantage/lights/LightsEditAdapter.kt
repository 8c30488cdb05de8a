/*
 * Adapter for a grid that edits dim offset settings for a list of ThingItems, with each cell
 * taking one column. The item count comes from the list passed to the constructor. View types are
 * read from MasterStore's dimOffsetSettingStore at the same positions, so the list and the store
 * must stay the same length and order. registerListener makes this adapter the LightStore change
 * listener, and its callbacks become RecyclerView notifications. If a notification throws
 * IllegalStateException, a full refresh is posted to the main handler instead.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.util.ArrayList

class LightsEditAdapter(
    private val layoutManager: GridLayoutManager,
    lightsListEdit: ArrayList<ThingItem>,
    listener: OnLightSelectedListener
) :
    RecyclerView.Adapter<DimOffsetLightViewHolder>(), LightStore.LightChangeListener {

    /**
     * -1 means no cell is highlighted. Callers set this field directly, and the highlight only
     * changes for rows that are rebound afterwards.
     */
    @JvmField
    var selectedPosition = -1
    private val lightsList: ArrayList<ThingItem>
    private val listener: OnLightSelectedListener

    companion object {
        private val TAG = LightsEditAdapter::class.java.simpleName
    }

    init {
        // Every position gets span 1, so each item fills exactly one column whatever the grid's
        // span count.
        layoutManager.setSpanSizeLookup(SingleSpanLookup())
        lightsList = lightsListEdit
        this.listener = listener
    }

    class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    override fun onBindViewHolder(holder: DimOffsetLightViewHolder, position: Int) {
        holder.bindPosition(position, listener)
        // The selected state and the background both follow selectedPosition, so only the row at
        // that index is highlighted.
        holder.itemView.isSelected = selectedPosition == position
        holder.setBackgroundVisible(selectedPosition == position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DimOffsetLightViewHolder {
        // View type 2 gets the light layout, every other type the thing layout
        if (viewType == 2) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_light_in_dim_offset_edit, viewGroup, false)
            return DimOffsetLightViewHolder(view, viewType, this)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_thing_in_dim_offset_edit, viewGroup, false)
            return DimOffsetLightViewHolder(view, viewType, this)
        }
    }

    override fun onViewAttachedToWindow(holder: DimOffsetLightViewHolder) {
        // Holders listen for broadcasts only while attached to the window.
        holder.registerBroadcasts()
    }

    override fun onViewDetachedFromWindow(holder: DimOffsetLightViewHolder) {
        holder.unregisterBroadcasts()
    }

    fun registerListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightStore.setOnLightChangeListener(this)
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightStore.setOnLightChangeListener(null)
        }
    }

    override fun getItemCount(): Int {
        return lightsList.size
    }

    override fun onLightMoved(name: String?, fromPosition: Int, toPosition: Int) {
        // A move to the same position changes nothing, so no notification is sent.
        if (fromPosition == toPosition) {
            return
        }
        Timber.d("Moving $name from $fromPosition to $toPosition")
        // RecyclerView throws IllegalStateException when it is notified during a layout pass or a
        // scroll; in that case the whole list is refreshed later instead.
        try {
            notifyItemMoved(fromPosition, toPosition)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun onLightUpdated(position: Int) {
        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun onLightsAdded(name: String?, position: Int, count: Int) {
        // Zero-length ranges are skipped, so no empty notification is sent.
        if (count == 0) {
            return
        }
        Timber.d("Adding $name to position $position number added $count")
        try {
            notifyItemRangeInserted(position, count)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun onLightsRemoved(name: String?, position: Int, count: Int) {
        if (count == 0) {
            return
        }
        Timber.d("Removing $name from position $position number removed $count")
        try {
            notifyItemRangeRemoved(position, count)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    /**
     * Posting defers notifyDataSetChanged to a later turn of the main loop, after the current
     * layout pass. It redraws every row instead of the single change. Without an ActivityMain
     * instance, the change is not notified at all.
     */
    private fun postponeRefresh() {
        Timber.d("Postponing data ")
        val main = ActivityMain.getInstance()
        if (main != null) {
            main.mainHandler.post(Runnable { notifyDataSetChanged() })
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            // Both !! throw NullPointerException if the store has no item at this position or the
            // item has no type.
            val item: ThingItem =
                MasterStore.getInstance().dataStorage.dimOffsetSettingStore.getItemAtPositionForDimOffsetSetup(
                    position
                )!!
            return item.type!!
        }
    }

    override fun requestScrollToPosition(position: Int) {
        // Scrolls the grid to the position, then asks for a new layout.
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()
    }

    // Interface for the click events.
    interface OnLightSelectedListener {
        fun onLightSelected(light: ThingItem?)
    }
}
