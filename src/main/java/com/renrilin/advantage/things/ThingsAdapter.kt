/*
 * Backs the main expandable grid of things, group headers and sensors, with counts, positions and
 * view types all read from the shared thing store under a lock on MasterStore's class. The
 * constructor installs a span lookup that asks this adapter for each position's view type to size
 * header and sensor cells. Store changes arrive through ThingChangeListener callbacks once
 * registerListener has run, and become RecyclerView notifications. When RecyclerView rejects one,
 * a full refresh is posted on the main activity's handler. When the ConnectionMonitor reports the
 * service as installed, drag-to-reorder is enabled and each drop goes through onThingMoved2 to
 * update the store's positions.
 */
package com.renrilin.advantage.things

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.ThingStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

// Displays a list of Things as an expandable RecyclerView
class ThingsAdapter(layoutManager: GridLayoutManager) : RecyclerView.Adapter<LightViewHolderBase>(),
    ThingStore.ThingChangeListener,
    ThingMoveCallback.ThingMoveListener {

    private val layoutManager: GridLayoutManager

    /**
     * Installing the lookup here means span sizes depend on this adapter from the first layout
     * onward.
     */
    init {
        this.layoutManager = layoutManager
        val thingsSpanSizeLookup = ThingsSpanSizeLookup()
        thingsSpanSizeLookup.setReferences(layoutManager, this)
        layoutManager.spanSizeLookup = thingsSpanSizeLookup
    }

    private class ThingsSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        /**
         * Both references are weak, so the lookup, which the layout manager holds, does not keep
         * the manager or adapter alive. If setReferences has not run, every cell falls back to
         * span 2.
         */
        private var layoutManagerRef: WeakReference<GridLayoutManager>? = null
        private var adapterRef: WeakReference<ThingsAdapter>? = null

        override fun getSpanSize(position: Int): Int {

            // Returns from getSpanSize only when both references were set. Type 7 spans the full
            // row, and a sensor spans the full row in portrait but a resource-defined width in
            // landscape. Every other type takes 2 spans.
            layoutManagerRef?.let { refManager ->
                adapterRef?.let { refAdapter ->
                    val gridLayoutManager: GridLayoutManager? = refManager.get()
                    val adapterThings = refAdapter.get()!!
                    // group headers (7) and sensors (21) get their own span sizes
                    return if (adapterThings.getItemViewType(position) == 7) {
                        gridLayoutManager!!.spanCount
                    } else if (adapterThings.getItemViewType(position) == 21) {
                        // Uses the orientation captured when the adapter was last attached to a
                        // RecyclerView, not a live reading.
                        if (adapterThings.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            MyApp.appContext!!.resources
                                .getInteger(R.integer.view_holder_sensor_span_size_landscape)
                        } else {
                            gridLayoutManager!!.spanCount
                        }
                    } else {
                        2
                    }
                }
            }

            // Reached only when a reference was never set; the condition is passed to
            // AppUtils.logFatalError and span 2 is returned so layout can continue.
            if (layoutManagerRef == null) {
                AppUtils.logFatalError(
                    RuntimeException(),
                    "null gridLayoutManagerWeakReference"
                )
            }
            if (adapterRef == null) {
                AppUtils.logFatalError(
                    RuntimeException(),
                    "null adapterThingsWeakReference"
                )
            }

            return 2
        }

        fun setReferences(
            gridLayoutManager: GridLayoutManager,
            adapterThings: ThingsAdapter
        ) {
            layoutManagerRef = WeakReference(gridLayoutManager)
            adapterRef = WeakReference(adapterThings)
        }


    }

    /**
     * Stays portrait until onAttachedToRecyclerView reads the real configuration.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT // default

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Dragging is wired up only when the ConnectionMonitor reports the service as installed;
        // otherwise items cannot be reordered by touch.
        if (KoinJavaComponent.get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled()) {
            val callback: ItemTouchHelper.Callback =
                ThingMoveCallback(this)
            // A new touch helper is created and attached on each attach to a RecyclerView.
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(recyclerView)
        }
        orientation = recyclerView.resources.configuration.orientation
    }

    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {

        if (holder is ThingViewHolder) {
            holder.bind(position)
        } else if (holder is ThingGroupViewHolder) {
            holder.bind(position)
        } else if (holder is SensorViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightViewHolderBase {
        val viewHolder: LightViewHolderBase
        val viewHolderView: View
        val layoutInflater: LayoutInflater
        // Type 7 is a group header and 21 a sensor, matching the span rules in
        // ThingsSpanSizeLookup; every other type uses the generic thing layout and is passed to
        // the holder.
        when (viewType) {
            7 -> {
                layoutInflater = LayoutInflater.from(viewGroup.context)
                viewHolderView = layoutInflater.inflate(
                    R.layout.layout_thing_group_header, viewGroup, false
                )
                viewHolder = ThingGroupViewHolder(viewHolderView, viewType)
            }
            21 -> {
                layoutInflater = LayoutInflater.from(viewGroup.context)
                viewHolderView = layoutInflater.inflate(
                    R.layout.layout_sensor, viewGroup, false
                )
                viewHolder =
                    SensorViewHolder(viewHolderView, viewType)
            }
            else -> {
                layoutInflater = LayoutInflater.from(viewGroup.context)
                viewHolderView = layoutInflater.inflate(
                    R.layout.layout_thing, viewGroup, false
                )
                viewHolder = ThingViewHolder(viewHolderView, viewType)
            }
        }
        return viewHolder
    }

    // register for broadcasts
    override fun onViewAttachedToWindow(
        holder: LightViewHolderBase
    ) {

        if (holder is ThingViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is ThingGroupViewHolder) {
            holder.register()
        } else if (holder is SensorViewHolder) {
            holder.registerBroadcasts()
        }
    }

    // unregister broadcasts
    override fun onViewDetachedFromWindow(
        holder: LightViewHolderBase
    ) {

        if (holder is ThingViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is ThingGroupViewHolder) {
            holder.unregister()
        } else if (holder is SensorViewHolder) {
            holder.unregisterBroadcasts()
        }
    }

    fun registerListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setOnThingChangeListener(this)
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setOnThingChangeListener(null)
        }
    }

    // When a notification can't be applied right now, post a full refresh via the main activity
    private fun postponeUpdate() {
        Timber.d("Postponing data ")
        val activityMain = ActivityMain.getInstance()
        activityMain?.let {
            activityMain.mainHandler.post { runPostponedUpdate(this) }
        }
    }


    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().dataStorage.thingStore.numberOfExpandedItemsToShow()
        }
    }

    /**
     * Holds the store lock for the whole move, so the position lookup, the store update and the
     * notification all see the same data.
     */
    override fun onThingMoved2(viewHolderThing: ThingViewHolder, position: Int) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val thing = masterStore.dataStorage.thingStore.getItem(viewHolderThing.thingId)

            if (thing != null) {
                // Can't move sensors and can't move to sensor spots
                if (position <= masterStore.dataStorage.thingStore.getNumberOfSensorItems() + masterStore.dataStorage.thingStore.getNumberOfLockItems()) return

                // The unblock is scheduled before the old position is checked, so it runs even
                // when the move then fails.
                viewHolderThing.scheduleUnblock()

                val oldPosition: Int = masterStore.dataStorage.thingStore
                    .getExpandedItemPosition(viewHolderThing.thingId)
                // A negative position means the thing is not among the expanded items, so nothing
                // is moved or notified.
                if (oldPosition < 0) {
                    Timber.d( "Moving thing failed - no fromPosition")
                    return
                }

                Timber.d("Moving thing " + viewHolderThing.thingId + " to position " + position)

                masterStore.dataStorage.thingStore.updatePosition(
                    viewHolderThing.itemView.context, viewHolderThing.thingId!!, position)

                // This notification is sent directly, without the try/catch and postponed refresh
                // that the store callbacks use.
                notifyItemMoved(oldPosition, position)
            }
        }
    }

    override fun onThingMoved(thingId: String?, oldPosition: Int, newPosition: Int) {

        // Equal positions are skipped, so no empty move is sent to RecyclerView.
        if (oldPosition != newPosition) {
            Timber.d("Moving $thingId from $oldPosition to $newPosition")
            try {
                // A failed move is replaced by a postponed full refresh, which also picks up any
                // other changes made in the meantime.
                notifyItemMoved(oldPosition, newPosition)
            } catch (e: IllegalStateException) {
                postponeUpdate()
            }
        }
    }

    override fun onThingUpdated(position: Int) {
        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            postponeUpdate()
        }
    }

    override fun onThingsAdded(thingId: String?, position: Int, number: Int) {
        // A zero-count insert is ignored rather than passed to RecyclerView.
        if (number == 0) return
        Timber.d("Adding $thingId to position $position number added $number")
        try {
            notifyItemRangeInserted(position, number)
        } catch (e: IllegalStateException) {
            postponeUpdate()
        }
    }


    override fun onThingsRemoved(thingId: String?, position: Int, number: Int) {
        // A zero-count removal is ignored in the same way.
        if (number == 0) return
        Timber.d("Removing $thingId from position $position number removed $number")
        try {
            notifyItemRangeRemoved(position, number)
        } catch (e: IllegalStateException) {
            postponeUpdate()
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            val thingGeneral = MasterStore.getInstance().dataStorage.thingStore.getExpandedItemByPosition(position)
            // Assumes every position below getItemCount has an item with a type. The store's type
            // value is the view type that onCreateViewHolder and the span lookup switch on.
            return thingGeneral!!.type!!
        }
    }

    override fun requestScrollToPosition(positionStart: Int) {
        layoutManager.scrollToPosition(positionStart)

                // requestLayout makes the scroll take effect on the next layout pass.
                layoutManager.requestLayout()
    }

    companion object {
        private val TAG = ThingsAdapter::class.java.simpleName

        private fun runPostponedUpdate(adapter: ThingsAdapter) {
            // Rebinds every row, replacing whichever move, change, insert or removal notification
            // failed.
            adapter.notifyDataSetChanged()
        }
    }
}
