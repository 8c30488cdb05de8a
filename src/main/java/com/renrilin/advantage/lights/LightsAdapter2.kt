/*
 * Feeds a grid RecyclerView with the lights shown while editing a light alarm. The item count
 * comes from lightsListEdit, but each row's view type is read from the light store's alarm-edit
 * positions, so both must list the same items in the same order. After registerListener the
 * adapter receives light store change callbacks and turns them into targeted notifications. If
 * RecyclerView rejects one with IllegalStateException, a full refresh is posted to ActivityMain's
 * handler instead. Holders register their broadcasts while attached to the window and unregister
 * on detach.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LightsAdapter2(
    private val layoutManager: GridLayoutManager,
    private val lightsListEdit: ArrayList<Light>
) :
    RecyclerView.Adapter<LightViewHolderBase>(), LightStore.LightChangeListener {

    /**
     * Posting defers notifyDataSetChanged until the current layout or scroll pass has finished. If
     * ActivityMain.getInstance() returns null, the refresh is dropped.
     */
    private fun postponeRefresh() {
        Timber.d("Postponing data ")
        val mainActivity = ActivityMain.getInstance()
        mainActivity?.let {
            val myRunnable = Runnable {
                notifyDataSetChanged()
            }
            mainActivity.mainHandler.post(myRunnable)
        }
    }

    init {
        //Set column span for header
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // With spanCount 3, for example, a type 1 header fills all 3 columns while each light
            // row takes 1.
            override fun getSpanSize(position: Int): Int {
                // Returning 1 when no full span is needed, full span
                //otherwise
                return when (getItemViewType(position)) {
                    1 -> layoutManager.spanCount
                    else -> 1
                }
            }
        })
    }

    /**
     * Holders of any other LightViewHolderBase subclass are left unbound.
     */
    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        when (holder) {
            is AlarmLightViewHolder -> holder.bind(position)
            is LightGroupViewHolder2 -> holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightViewHolderBase {
        // 1: group header, 3: relay, anything else: regular light
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_group_header_in_alarm_edit, viewGroup, false)
                LightGroupViewHolder2(view, viewType)
            }
            // Relays reuse AlarmLightViewHolder with their own layout, and viewType is passed on
            // to the holder.
            3 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_relay_in_alarm_edit, viewGroup, false)
                AlarmLightViewHolder(view, viewType)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_in_alarm_edit, viewGroup, false)
                AlarmLightViewHolder(view, viewType)
            }
        }
    }

    /**
     * Registration follows window attachment, so holders that are off screen or in the recycle
     * pool get no broadcasts.
     */
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        if (holder is AlarmLightViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is LightGroupViewHolder2) {
            holder.registerBroadcasts()
        }
    }

    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        if (holder is AlarmLightViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is LightGroupViewHolder2) {
            holder.unregisterBroadcasts()
        }
    }

    /**
     * Part of LightChangeListener: scrolls the grid to the position, then asks for a new layout
     * pass.
     */
    override fun requestScrollToPosition(position: Int) {
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()
    }

    /**
     * Both register and unregister take the MasterStore lock before touching the store;
     * unregisterListener clears the listener by passing null.
     */
    fun registerListener() {
        synchronized(MasterStore::class.java) {
            val lightStore = MasterStore.getInstance().dataStorage.lightStore
            lightStore.setOnLightChangeListener(this)
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            val lightStore = MasterStore.getInstance().dataStorage.lightStore
            lightStore.setOnLightChangeListener(null)
        }
    }

    override fun getItemCount(): Int = lightsListEdit.size

    override fun onLightMoved(lightId: String?, fromPosition: Int, toPosition: Int) {
        // Equal positions are ignored here, as are zero counts in the add and remove callbacks.
        if (fromPosition != toPosition) {
            Timber.d("Moving $lightId from $fromPosition to $toPosition")
            try {
                notifyItemMoved(fromPosition, toPosition)
            } catch (e: IllegalStateException) {
                postponeRefresh()
            }
        }
    }

    override fun onLightsAdded(lightId: String?, fromPosition: Int, numberAdded: Int) {
        if (numberAdded == 0) return
        Timber.d("Adding $lightId to position $fromPosition number added $numberAdded")
        try {
            notifyItemRangeInserted(fromPosition, numberAdded)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun onLightUpdated(postion: Int) {
        try {
            notifyItemChanged(postion)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun onLightsRemoved(lightId: String?, fromPosition: Int, numberRemoved: Int) {
        if (numberRemoved == 0) return
        Timber.d("Removing $lightId from position $fromPosition number removed $numberRemoved")
        try {
            notifyItemRangeRemoved(fromPosition, numberRemoved)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            val lightStore = MasterStore.getInstance().dataStorage.lightStore
            val result = lightStore.getLightAtPositionForAlarmEdit(position)
            // Runs on every view creation and from the span lookup, taking the MasterStore lock
            // each time. A missing light or a null type at a position throws NullPointerException
            // through the !! operators.
            return result!!.type!!
        }
    }
}
