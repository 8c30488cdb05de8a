/*
 * Backs the thing rename list from the shared thing store, picking one of two row layouts per
 * position and listening to the store for rename changes. Every store read happens inside a lock
 * on MasterStore's class. getItemViewType maps each thing to a view type, and onCreateViewHolder
 * inflates the sensor layout for type 21 and the generic thing layout for every other type.
 * Binding and broadcast registration dispatch on the holder's concrete class. Store callbacks only
 * arrive after registerRenameListener, and they become fine-grained notifications, with a full
 * refresh posted on the main activity's handler when RecyclerView rejects them.
 */
package com.renrilin.advantage.things

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.data.ThingStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

// Displays a list of Things as a RecyclerView for renaming
class ThingRenameAdapter : RecyclerView.Adapter<LightViewHolderBase>(),  ThingStore.ThingRenameListener {

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().dataStorage.thingStore.numberOfThingsRename()
        }
    }

    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        // Holders of any other LightViewHolderBase subclass are left unbound, but
        // onCreateViewHolder only ever produces these two classes.
        if (holder is ThingRenameViewHolder) {
            holder.bind(position)
        } else if (holder is ThingRenameViewHolder2) {
            holder.bind(
                position,
            )
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightViewHolderBase {
        val viewHolder: LightViewHolderBase
        val viewHolderView: View
        val layoutInflater: LayoutInflater
        // 21 is the sensor view type
        if (viewType == 21) {
            layoutInflater = LayoutInflater.from(viewGroup.context)
            viewHolderView = layoutInflater.inflate(
                R.layout.layout_sensor_in_rename_screen, viewGroup, false
            )
            viewHolder = ThingRenameViewHolder2(viewHolderView)
        } else {
            layoutInflater = LayoutInflater.from(viewGroup.context)
            viewHolderView = layoutInflater.inflate(
                R.layout.layout_thing_in_rename_screen, viewGroup, false
            )
            // Every view type other than 21 lands here and is passed on to the holder, so rows of
            // types 8, 9, 10, 11, 19 and 26 share this layout.
            viewHolder = ThingRenameViewHolder(viewHolderView, viewType)
        }
        return viewHolder
    }

    // register for updates broadcasts
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        if (holder is ThingRenameViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is ThingRenameViewHolder2) {
            holder.registerBroadcasts()
        }
    }

    // unregister broadcasts
    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        if (holder is ThingRenameViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is ThingRenameViewHolder2) {
            holder.unregisterBroadcasts()
        }
    }

    fun registerRenameListener() {
        // Pair with unregisterRenameListener so the store stops calling back into this adapter
        // once the screen no longer shows it.
        synchronized(MasterStore::class.java) { MasterStore.getInstance().dataStorage.thingStore.setOnThingRenameChangeListener(
            this
        ) }
    }

    fun unregisterRenameListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setOnThingRenameChangeListener(
            null
        )
        }
    }

    // When a notification can't be applied right now, post a full refresh via the main activity
    private fun postponeUpdate() {
        Timber.d("Postponing data ")
        // If there is no main activity instance, the refresh is dropped and the list stays as it
        // was.
        val activityMain = ActivityMain.getInstance()
        activityMain?.let {
            // Posting defers notifyDataSetChanged to a later main-thread message, so it runs after
            // the layout or scroll pass that made the direct notification fail.
            activityMain.mainHandler.post { runPostponedUpdate(this) }
        }
    }

    override fun onThingRenameUpdated(position: Int) {
        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            postponeUpdate()
        }
    }

    override fun onThingsRenameAdded(thingId: String?, position: Int, number: Int) {
        // A zero-count insert is ignored rather than passed to RecyclerView.
        if (number == 0) return
        Timber.d("Adding $thingId to position $position number added $number")
        try {
            notifyItemRangeInserted(position, number)
        } catch (e: IllegalStateException) {
            postponeUpdate()
        }
    }



    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            // The value 8 is the fallback when the position has no thing id or the id has no
            // stored thing.
            var returnType: Int = 8
            val masterStore = MasterStore.getInstance()
            val thingId: String? = masterStore.dataStorage.thingStore.getThingIdRenameFromPosition(position)

            thingId?.let {
                val thing = masterStore.dataStorage.thingStore.getItem(thingId)
                thing?.let {
                    // Checks run in order and the first match wins. A thing with itemType 4 gives
                    // 21 whatever its dip state. Dip states 1 and 3 both give 8, and e.g.
                    // channelDipState 2 gives 9. A thing with none of these but buttonType
                    // openClose gives 11.
                    if (thing.itemType != null && thing.itemType == 4) {
                        returnType = 21
                    } else if (thing.channelDipState != null && thing.channelDipState == 1) {
                        returnType = 8
                    } else if (thing.channelDipState != null && thing.channelDipState == 2) {
                        returnType = 9
                    } else if (thing.channelDipState != null && thing.channelDipState == 3) {
                        returnType = 8
                    } else if (thing.channelDipState != null && thing.channelDipState == 10) {
                        returnType = 26
                    } else if (thing.channelDipState != null && thing.channelDipState == 9) {
                        returnType = 19
                    } else if (thing.buttonType != null && thing.buttonType == "openClose") {
                        returnType = 11
                    } else {
                        returnType = 10
                    }
                }
            }

            return returnType
        }
    }

    companion object {
        private val TAG = ThingRenameAdapter::class.java.simpleName

        private fun runPostponedUpdate(adapter: ThingRenameAdapter) {
            // Rebinds every row, replacing whichever finer-grained notification failed.
            adapter.notifyDataSetChanged()
        }
    }


}
