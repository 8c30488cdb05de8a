/*
 * Shows the expanded lights from MasterStore's light store in a grid. Group header rows fill a
 * whole row, while light and relay tiles take one cell each. Each position's view type comes from
 * the stored light, and that value picks both the layout in onCreateViewHolder and the span width
 * in LightSpanSizeLookup. Store callbacks become item notifications; if RecyclerView rejects one
 * with IllegalStateException, a full notifyDataSetChanged is posted to the main handler instead.
 * Drags reported by LightDragCallback are written to the store with updatePosition and then
 * mirrored with notifyItemMoved, all under the MasterStore class lock.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

import org.koin.java.KoinJavaComponent

import timber.log.Timber

import java.lang.ref.WeakReference

class LightsAdapter(private val layoutManager: GridLayoutManager)
    : RecyclerView.Adapter<LightViewHolderBase>(), LightStore.LightChangeListener, LightDragCallback.OnLightDragListener {

    /**
     * setReferences runs in this initializer, before the init block gives the lookup to the grid,
     * so the lookup's references are already set when the grid first asks for a span.
     */
    private val spanSizeLookup = LightSpanSizeLookup().apply {
        setReferences(layoutManager, this@LightsAdapter)
    }

    init {
        layoutManager.setSpanSizeLookup(spanSizeLookup)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        val connectionMonitor = KoinJavaComponent.get(ConnectionMonitor::class.java) as ConnectionMonitor
        // Drag reordering is attached only when the ConnectionMonitor reports the service
        // installed; otherwise rows cannot be reordered by touch.
        if (connectionMonitor.isAaServiceInstalled()) {
            val callback = LightDragCallback(this)
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(recyclerView)
        }
    }

    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        if (holder is LightViewHolder) {
            holder.bind(position)
        } else if (holder is LightGroupViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightViewHolderBase {

        return when (viewType) {
            // Type 1 inflates the group header and type 3 the relay layout; every other type gets
            // the standard light layout.
            1 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_light_group_header, viewGroup, false)
                LightGroupViewHolder(view, viewType)
            }
            3 -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_light_relay, viewGroup, false)
                LightViewHolder(view, viewType)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_light, viewGroup, false)
                LightViewHolder(view, viewType)
            }
        }
    }

    /**
     * Registration follows attach and detach, so a holder is registered only while on screen and
     * each register pairs with the unregister below.
     */
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        if (holder is LightViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is LightGroupViewHolder) {
            holder.register()
        }
    }

    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        if (holder is LightViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is LightGroupViewHolder) {
            holder.unregister()
        }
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

    override fun onLightDragged(viewHolderLight: LightViewHolder, position: Int) {

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()

            // A drag of an id the store does not know, or onto position 0 or a negative position
            // such as RecyclerView.NO_POSITION, is dropped without touching the store.
            if (masterStore.dataStorage.lightStore.getLight(viewHolderLight.lightId) == null) {
                return
            }
            if (position <= 0) {
                return
            }

            viewHolderLight.blockLightUpdates(viewHolderLight.itemView.context)
            // fromPosition is read before updatePosition reorders the store, so moving a light
            // from 4 to 2 updates the store first and then notifies the move from 4 to 2, matching
            // the new order.
            val fromPosition = masterStore.dataStorage.lightStore.getExpandedLightPosition(viewHolderLight.lightId)
            if (fromPosition >= 0) {
                Timber.d("Moving light ${viewHolderLight.lightId} to position $position")
                masterStore.dataStorage.lightStore.updatePosition(viewHolderLight.itemView.context,
                        viewHolderLight.lightId!!, position)
                notifyItemMoved(fromPosition, position)
            } else {
                Timber.d("Moving light failed - no fromPosition")
            }
        }
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().dataStorage.lightStore.numberOfExpandedLightsToShow()
        }
    }

    override fun onLightMoved(name: String?, fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        Timber.d("Moving $name from $fromPosition to $toPosition")
        // notifyItem calls throw IllegalStateException while RecyclerView is computing a layout or
        // scrolling, so the change falls back to a later full refresh.
        try {
            notifyItemMoved(fromPosition, toPosition)
        } catch (e: IllegalStateException) {
            postpone()
        }
    }

    override fun onLightUpdated(position: Int) {
        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            postpone()
        }
    }

    override fun onLightsAdded(name: String?, position: Int, count: Int) {
        if (count == 0) {
            return
        }
        Timber.d("Adding $name to position $position number added $count")
        try {
            notifyItemRangeInserted(position, count)
        } catch (e: IllegalStateException) {
            postpone()
        }
    }

    /**
     * Posts notifyDataSetChanged() to the main handler; if ActivityMain has no instance or handler, nothing is
     * posted.
     */
    private fun postpone() {
        Timber.d("Postponing data ")

        val activityMain = ActivityMain.getInstance()
        activityMain?.mainHandler?.post { notifyDataSetChanged() }
    }

    override fun onLightsRemoved(name: String?, position: Int, count: Int) {
        if (count == 0) {
            return
        }
        Timber.d("Removing $name from position $position number removed $count")
        try {
            notifyItemRangeRemoved(position, count)
        } catch (e: IllegalStateException) {
            postpone()
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            // A counted position with no light, or with a light whose type is null, throws here;
            // the returned type feeds both onCreateViewHolder and the span lookup.
            val light = MasterStore.getInstance().dataStorage.lightStore.getExpandedLightByPosition(position)
            return light!!.type!!

        }
    }

    override fun requestScrollToPosition(position: Int) {
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()
    }

    /**
     * Gives group headers (view type 1) the full spanCount and every other position one column;
     * with a spanCount of 3, a header fills its row and three lights share the next.
     */
    private class LightSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        private var layoutManagerRef: WeakReference<GridLayoutManager>? = null
        private var adapterRef: WeakReference<LightsAdapter>? = null

        override fun getSpanSize(position: Int): Int {
            val gridLayoutManager = layoutManagerRef
            val adapterLights = adapterRef
            if (gridLayoutManager != null && adapterLights != null) {

                val layoutManager = gridLayoutManager.get()
                val adapter = adapterLights.get()

                // View type 1 is a group header, which spans the whole row
                if (adapter!!.getItemViewType(position) == 1) {
                    return layoutManager!!.spanCount
                }
            }

            // These checks log only when setReferences was never called, and the position then
            // falls back to one column.
            if (layoutManagerRef == null) {
                AppUtils.logFatalError(RuntimeException(), "null gridLayoutManagerWeakReference")
            }

            if (adapterRef == null) {
                AppUtils.logFatalError(RuntimeException(), "null adapterLightsWeakReference")
            }

            return 1
        }

        fun setReferences(gridLayoutManager: GridLayoutManager, adapterLights:
        LightsAdapter) {
            this.layoutManagerRef = WeakReference(gridLayoutManager)
            this.adapterRef = WeakReference(adapterLights)
        }
    }

    companion object {

        private val TAG = LightsAdapter::class.java.simpleName
    }
}
