/*
 * Feeds the scene edit grid. Each row's view type comes from the scene store's item at that
 * position, and each type picks a layout and a holder class. After registerStoreListener, the
 * store's change callbacks become RecyclerView notify calls. If RecyclerView rejects one with
 * IllegalStateException, a full refresh is posted to the main handler instead. Holders bind by
 * position, and they reload or tear down their data as they attach to and detach from the window.
 * The span lookup, set at construction, widens header and type 24 rows.
 */
package com.renrilin.advantage.scenes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.data.SceneStore
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * storeItemsListEdit supplies only the item count, while view types are read from the scene store
 * by position. The list and the store must therefore hold the same number of items in the same
 * order, or getItemViewType fails for a position the list reports.
 */
internal class SceneEditAdapter(
    private val layoutManager: GridLayoutManager,
    private val storeItemsListEdit: ArrayList<ThingItem>
) : RecyclerView.Adapter<LightViewHolderBase>(),
    SceneStore.OnStoreItemChangeListener {

    init {
        // The lookup is installed on the caller's layout manager during construction, so it is
        // live as soon as the adapter exists. For every position it sizes, it asks
        // getItemViewType, and through it the store.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // Group headers and aircons fill the whole row, sonos items take two columns
                return when (getItemViewType(position)) {
                    // With a spanCount of 4, for example, a type 1 row takes all 4 columns, a type
                    // 24 row takes 2, and any other type takes 1, so two plain items fit beside
                    // one type 24 item.
                    7, 1, 18, 25 -> layoutManager.spanCount
                    24 -> 2
                    else -> 1
                }
            }
        })
    }

    /**
     * This is the fallback when a targeted notify throws. Posting notifyDataSetChanged to the main
     * handler runs it after the current layout or scroll pass. If ActivityMain.getInstance()
     * returns null, nothing is posted and the change stays unshown until a later notify.
     */
    private fun postpone() {
        Timber.d("Postponing data ")
        ActivityMain.getInstance()?.let { activityMain ->
            activityMain.mainHandler.post { notifyDataSetChanged() }
        }
    }

    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        // Holders receive only the position and look up their own data. A holder of any other
        // LightViewHolderBase subclass is left unbound.
        when (holder) {
            is ViewHolderLight -> holder.bind(position)
            is ViewHolderGroupInEditScene -> holder.bind(position)
            is ViewHolderGroupThing -> holder.bind(position)
            is SceneThingViewHolder -> holder.bind(position)
            is ViewHolderAirconInEditScene -> holder.bind(position)
            is SonosViewHolder -> holder.bind(position)
            is SonosGroupViewHolder -> holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightViewHolderBase {
        val holder: LightViewHolderBase
        // Types 2 and 3 share ViewHolderLight with different layouts, and every holder gets
        // viewType so it can tell them apart. Any unlisted type, such as 5, falls to the else
        // branch and gets a SceneThingViewHolder.
        when (viewType) {
            1 -> {
                val group = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_light_group_header_in_scene_edit,
                        parent, false
                    )
                holder = ViewHolderGroupInEditScene(group, viewType)
            }
            2 -> {
                val light = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_light_in_scene_edit,
                        parent, false
                    )
                holder = ViewHolderLight(light, viewType)
            }
            3 -> {
                val light = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_light_relay_in_scene_edit,
                        parent, false
                    )
                holder = ViewHolderLight(light, viewType)
            }
            7 -> {
                val group = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_thing_group_header_in_scene_edit,
                        parent, false
                    )
                holder = ViewHolderGroupThing(group, viewType)
            }
            18 -> {
                val aircon = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_aircon_in_scene_edit,
                        parent, false
                    )
                holder = ViewHolderAirconInEditScene(aircon, viewType)
            }
            24 -> {
                val sonos = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_sonos_in_scene_edit,
                        parent, false
                    )
                holder = SonosViewHolder(sonos, viewType)
            }
            25 -> {
                val sonosGroup = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.layout_sonos_group_header_in_scene_edit,
                        parent, false
                    )
                holder = SonosGroupViewHolder(sonosGroup, viewType)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_thing_in_scene_edit,
                    parent, false
                )
                holder = SceneThingViewHolder(view, viewType)
            }
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        // Each holder reloads from the store whenever its view becomes visible again, so a reused
        // view is refreshed before it shows. onViewDetachedFromWindow pairs with this for the same
        // holder classes.
        when (holder) {
            is ViewHolderLight -> holder.reloadLight()
            is ViewHolderGroupInEditScene -> holder.refreshFromStore()
            is ViewHolderGroupThing -> holder.reloadItem()
            is SceneThingViewHolder -> holder.refreshFromStore()
            is ViewHolderAirconInEditScene -> holder.refresh()
            is SonosViewHolder -> holder.refresh()
            is SonosGroupViewHolder -> holder.refresh()
        }
    }

    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        // Mirrors onViewAttachedToWindow by calling each holder's own teardown method whenever the
        // view leaves the window, not only when it is recycled.
        when (holder) {
            is ViewHolderLight -> holder.onViewRecycled()
            is ViewHolderGroupInEditScene -> holder.clearBinding()
            is ViewHolderGroupThing -> holder.onViewRecycled()
            is SceneThingViewHolder -> holder.onUnbind()
            is ViewHolderAirconInEditScene -> holder.unbind()
            is SonosViewHolder -> holder.unbind()
            is SonosGroupViewHolder -> holder.release()
        }
    }

    // Listen to update list data
    fun registerStoreListener() {
        // Locks on the MasterStore class, the same monitor getItemViewType holds, so the listener
        // is not changed while a view type is being read.
        synchronized(MasterStore::class.java) {
            val allStores = MasterStore.getInstance().dataStorage
            allStores.sceneStore.setOnStoreItemChangeListener(this)
        }
    }

    fun unregisterStoreListener() {
        // Passing null stops the scene store from calling back into this adapter. Pair it with
        // each registerStoreListener call.
        synchronized(MasterStore::class.java) {
            val allStores = MasterStore.getInstance().dataStorage
            allStores.sceneStore.setOnStoreItemChangeListener(null)
        }
    }

    override fun getItemCount(): Int {
        return storeItemsListEdit.size
    }

    override fun onStoreItemMoved(key: String?, oldPosition: Int, newPosition: Int) {
        // A move to the same position is ignored, since it would change nothing on screen.
        if (oldPosition != newPosition) {
            Timber.d("Moving $key from $oldPosition to $newPosition")
            try {
                notifyItemMoved(oldPosition, newPosition)
            } catch (ill: IllegalStateException) {
                // Retry with a full refresh later
                postpone()
            }
        }
    }

    override fun onStoreItemUpdated(itemKey: Int) {
        // position being updated
        try {
            // itemKey is used here as an adapter position, not as a key.
            notifyItemChanged(itemKey)
        } catch (ill: IllegalStateException) {
            // Retry with a full refresh later
            postpone()
        }
    }

    override fun onStoreItemsAdded(key: String?, position: Int, numAdded: Int) {
        // A zero count returns before logging or notifying, and the removal callback below does
        // the same.
        if (numAdded == 0) return
        Timber.d("Adding $key to position $position number added $numAdded")
        try {
            notifyItemRangeInserted(position, numAdded)
        } catch (ill: IllegalStateException) {
            // Retry with a full refresh later
            postpone()
        }
    }

    override fun onStoreItemsRemoved(key: String?, position: Int, numRemoved: Int) {
        if (numRemoved == 0) return
        Timber.d("Removing " + key + " from position " + position + " number removed " + numRemoved)
        try {
            notifyItemRangeRemoved(position, numRemoved)
        } catch (ill: IllegalStateException) {
            // Retry with a full refresh later
            postpone()
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            val allStores = MasterStore.getInstance().dataStorage
            // Both non-null assertions throw if the store has no item at this position or the item
            // has no type. The store must therefore cover every position below getItemCount.
            val item = allStores.sceneStore.getItemAtPositionForSceneEdit(position)!!
            return item.type!!
        }
    }

    override fun requestScrollToPosition(position: Int) {
        // requestLayout makes the grid lay out again after the scroll request.
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()
    }

    companion object {
        private val TAG = SceneEditAdapter::class.java.simpleName
    }
}
