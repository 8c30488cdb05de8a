/*
 * Feeds a RecyclerView grid with the scene-edit items and keeps it in step with the scene store.
 * The view type of the store's item at each position picks both the holder class and layout in
 * onCreateViewHolder and the column span in the lookup installed at construction. Holders get
 * bind(position) when bound, pull current store data when attached and release it when detached.
 * After registerStoreListener runs, store change callbacks become RecyclerView notify calls, with
 * a posted full refresh as fallback when a notify throws. Store access here is guarded by the
 * MasterStore class lock, the same lock the view holders take.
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

/*
 * Scene create recycler
 */
internal class SceneEditAdapter2(
    private val layoutManager: GridLayoutManager,
    private val storeItemsListEdit: java.util.ArrayList<ThingItem>
)

    : RecyclerView.Adapter<LightViewHolderBase>(), SceneStore.OnStoreItemChangeListener {

    /**
     * The lookup is installed on the shared layout manager at construction, so the span rules
     * apply from the first layout and replace any lookup the manager had before.
     */
    init {
        // Configure the lookup for column spans
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // getItemViewType is called again in each branch, and each call takes the store lock
            // and looks up the item. For example, with a span count of 4, a type 23 header fills
            // the row, two type 22 monitors share one row, and four type 2 lights share one row.
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) == 7) {
                    // Thing group headers span the full row
                    layoutManager.spanCount
                } else if (getItemViewType(position) == 1) {
                    // Light group headers span the full row
                    layoutManager.spanCount
                } else if (getItemViewType(position) == 18) {
                    // Aircons span the full row
                    layoutManager.spanCount
                } else if (getItemViewType(position) == 23) {
                    // Monitor group headers span the full row
                    layoutManager.spanCount
                }
                else if (getItemViewType(position) == 25) {
                    // Sonos group headers span the full row
                    layoutManager.spanCount
                }

                else if (getItemViewType(position) == 22) {
                    // Monitor items take two columns
                    2
                } else if (getItemViewType(position) == 24) {
                    // Sonos items take two columns
                    2
                } else {
                    // Every type not listed above, including lights (2, 3) and thing items, takes
                    // a single column.
                    1
                }
            }
        });
    }

    /**
     * The holder class was fixed by onCreateViewHolder from the view type, so the class check
     * stands in for the type check. A holder of any other class is left unbound.
     */
    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        when (holder) {
            is ViewHolderLight -> {
                holder.bind(position)
            }
            is ViewHolderGroupInEditScene -> {
                holder.bind(position)
            }
            is ViewHolderGroupThing -> {
                holder.bind(position)
            }
            is SceneThingViewHolder -> {
               holder.bind(position)
            }
            is ViewHolderAirconInEditScene -> {
                holder.bind(position)
            }
            is MonitorViewHolder -> {
                holder.bind(position)
            }
            is MonitorGroupViewHolder -> {
                holder.bind(position)
            }
            is SonosViewHolder -> {
                holder.bind(position)
            }

            is SonosGroupViewHolder -> {
                holder.bind(position)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType:
    Int): LightViewHolderBase {
        // Each holder also receives viewType. Types 2 and 3 share ViewHolderLight but inflate
        // different layouts, and the else branch catches every unlisted type, so an unknown type
        // still gets a SceneThingViewHolder rather than failing.
        return when (viewType) {
            // Scene items - hopefully lights, group light or thing
            2 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_in_scene_edit, viewGroup, false)
                ViewHolderLight(itemView, viewType)
            }
            3 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_relay_in_scene_edit, viewGroup, false)
                ViewHolderLight(itemView, viewType)
            }

            1 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_light_group_header_in_scene_edit,
                        viewGroup,
                        false
                    )
                ViewHolderGroupInEditScene(itemView, viewType)
            }

            7 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_thing_group_header_in_scene_edit,
                        viewGroup,
                        false
                    )
                ViewHolderGroupThing(itemView, viewType)
            }
            // Scene aircons
            18 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_aircon_in_scene_edit, viewGroup, false
                    )
                ViewHolderAirconInEditScene(itemView, viewType)
            }

            22 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_monitor_in_scene_edit, viewGroup, false
                    )
                MonitorViewHolder(itemView, viewType)
            }

            23 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_monitor_group_header_in_scene_edit,
                        viewGroup, false
                    )
                MonitorGroupViewHolder(itemView, viewType)
            }

            24 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_sonos_in_scene_edit, viewGroup, false
                    )
                SonosViewHolder(itemView, viewType)
            }


            25 -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.layout_sonos_group_header_in_scene_edit,
                        viewGroup, false
                    )
                SonosGroupViewHolder(itemView, viewType)
            }

            // Any other type is a thing item
            else -> {
                val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_thing_in_scene_edit, viewGroup, false)
                SceneThingViewHolder(itemView, viewType)
            }
        }
    }

    /**
     * Binding may only record the position or id, as ViewHolderGroupInEditScene does. The visible
     * content is loaded from the store here, so a view that scrolls back into sight shows current
     * store state even when it is not bound again.
     */
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        when (holder) {
            is ViewHolderLight -> {
                holder.reloadLight()
            }

            is ViewHolderGroupInEditScene -> {
                holder.refreshFromStore()
            }

            is ViewHolderGroupThing -> {
                holder.reloadItem()
            }

            is SceneThingViewHolder -> {
                holder.refreshFromStore()
            }

            is ViewHolderAirconInEditScene -> {
                holder.refresh()
            }

            is MonitorViewHolder -> {
                holder.refresh()
            }

            is MonitorGroupViewHolder -> {
                holder.refresh()
            }
            is SonosViewHolder -> {
                holder.refresh()
            }

            is SonosGroupViewHolder -> {
                holder.refresh()
              }
        }
    }

    /**
     * Release happens on detach, not on recycle, and pairs with the reload in
     * onViewAttachedToWindow. A holder that detaches and reattaches without rebinding is released
     * and then refreshed again.
     */
    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        // Release anything held by the holder, eg collections, callbacks etc.
        when (holder) {
            is ViewHolderLight -> {
                holder.onViewRecycled()
            }
            is ViewHolderGroupInEditScene -> {
                holder.clearBinding()
            }
            is ViewHolderGroupThing -> {
                holder.onViewRecycled()
            }
            is SceneThingViewHolder -> {
                holder.onUnbind()
            }
            is ViewHolderAirconInEditScene -> {
                holder.unbind()
            }
            is MonitorViewHolder -> {
                holder.unbind()
            }

            is MonitorGroupViewHolder -> {
                holder.release()
            }

            is SonosViewHolder -> {
                holder.unbind()
            }

            is SonosGroupViewHolder -> {
                holder.release()
            }
        }
    }

    /**
     * Until this runs, store changes reach no notify call and the grid shows stale rows. It takes
     * the same lock as the store reads.
     */
    fun registerStoreListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore
                .setOnStoreItemChangeListener(this)
        }
    }

    /**
     * Clears the listener by passing null, so later store changes no longer notify this adapter.
     */
    fun unregisterStoreListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore
                .setOnStoreItemChangeListener(null)
        }
    }

    /**
     * The count comes from the constructor list, but view types and holder data come from the
     * scene store by position. The two must hold the same items in the same order, or positions
     * can point at the wrong item or past the store's end.
     */
    override fun getItemCount(): Int {
        return storeItemsListEdit.size
    }

    /**
     * Equal positions return early, so a no-op move neither logs nor notifies.
     */
    override fun onStoreItemMoved(id: String?, from_position: Int, to_position: Int) {
        if (from_position == to_position) {
            return
        }
        Timber.d("Moving $id from $from_position to $to_position")
        // RecyclerView throws IllegalStateException if notified while it is computing a layout or
        // scrolling. In that case the exact move is dropped and replaced by a posted full refresh.
        try {
            notifyItemMoved(from_position, to_position)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    // Refreshes the whole list later on the main handler
    private fun postponeRefresh() {
        // The posted runnable runs after the current layout pass, when notifying is allowed again.
        // Its notifyDataSetChanged rebinds every row, which also covers the specific change that
        // failed.
        Timber.d("Postponing data ")
        // If ActivityMain.getInstance() or its mainHandler is null, nothing is posted and the change is
        // not shown.
        ActivityMain.getInstance()?.mainHandler?.post(Runnable {
            runRefresh(this)
        })
    }

    /**
     * The adapter arrives as a parameter from the runnable in postponeRefresh.
     */
    private fun runRefresh(sceneEditAdapter2: SceneEditAdapter2) {
        sceneEditAdapter2.notifyDataSetChanged()
    }


    /**
     * Rebinds only the row at this position. If that throws while the list is laid out, it falls
     * back to a full refresh.
     */
    override fun onStoreItemUpdated(position: Int) {
        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    /**
     * A zero count returns before logging or notifying. For position 5 and count 3, rows 5 to 7
     * are inserted and the rows after them shift down by 3.
     */
    override fun onStoreItemsAdded(id: String?, position: Int,
                                   itemcount: Int) {
        if (itemcount == 0) {
            return
        }
        Timber.d("Adding $id to position $position number added $itemcount")
        try {
            notifyItemRangeInserted(position, itemcount)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    /**
     * A zero count returns early. For position 2 and count 2, rows 2 and 3 are removed and the
     * rows after them shift up by 2.
     */
    override fun onStoreItemsRemoved(id: String?, position:
                                     Int, itemcount: Int) {
        if (itemcount == 0) {
            return
        }
        Timber.d("Removing $id from position $position number removed $itemcount")
        try {
            notifyItemRangeRemoved(position, itemcount)
        } catch (e: IllegalStateException) {
            postponeRefresh()
        }
    }

    /**
     * Both the item and its type are forced non-null, so a position the store cannot resolve
     * throws a NullPointerException. The same numbers drive both the holder choice and the span
     * lookup.
     */
    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            val thingItem = MasterStore.getInstance().dataStorage
                .sceneStore.getItemAtPositionForSceneEdit(position)
            return thingItem!!.type!!
        }
    }

    /**
     * After the scroll request it asks for a new layout pass, so the jump takes effect even when
     * no other change triggers a layout.
     */
    override fun requestScrollToPosition(position: Int) {
        layoutManager.scrollToPosition(position)
        layoutManager.requestLayout()


    }

    companion object {
        private val TAG = SceneEditAdapter2::class.java.simpleName
    }

}
