/*
 * Feeds a RecyclerView with the favourite lights held in MasterStore's lightFavourites. The item
 * count and each row's view type are read from that store under its class lock. The view type
 * chooses a group, relay or single-light layout. Holders subscribe to their own updates when
 * attached to the window and unsubscribe when detached. registerListener installs this adapter as
 * the favourites change listener, which turns additions and removals into range notifications;
 * unregisterListener sets that listener to null.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.LightFavourites
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LightFavouritesAdapter :
    RecyclerView.Adapter<LightViewHolderBase>(), LightFavourites.OnFavouriteChangeListener {

    companion object {
        private val TAG = LightFavouritesAdapter::class.java.simpleName
    }

    /**
     * Only group holders and plain light holders are bound, both through bindFavourite, so
     * position is an index into the favourites list.
     */
    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        if (holder is LightGroupViewHolder) {
            holder.bindFavourite(position)
        } else if (holder is LightViewHolder) {
            holder.bindFavourite(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LightViewHolderBase {
        val holder: LightViewHolderBase
        // 4: light group, 6: relay, anything else: single light
        when (viewType) {
            4 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_group_summary, viewGroup, false)
                holder = LightGroupViewHolder(view, viewType)
            }

            6 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_relay_in_summary, viewGroup, false)
                // Relay rows reuse LightViewHolder with a different layout, and the holder also
                // receives viewType.
                holder = LightViewHolder(view, viewType)
            }

            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_light_in_summary, viewGroup, false)
                holder = LightViewHolder(view, viewType)
            }
        }
        return holder
    }

    /**
     * Subscriptions follow attachment to the window, not binding, so a holder that is bound but
     * not attached gets no updates.
     */
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        if (holder is LightGroupViewHolder) {
            holder.register()
        } else if (holder is LightViewHolder) {
            holder.registerBroadcasts()
        }
    }

    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        if (holder is LightGroupViewHolder) {
            holder.unregister()
        } else if (holder is LightViewHolder) {
            holder.unregisterBroadcasts()
        }
    }

    fun registerListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightFavourites.setOnFavouriteChangeListener(
                this
            )
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightFavourites.setOnFavouriteChangeListener(
                null
            )
        }
    }


    override fun getItemCount(): Int {
        // The count and the types must match what has already been notified, so every change to
        // the favourites has to reach this adapter through the callbacks below.
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().dataStorage.lightFavourites.numberOfFavourites()
        }
    }

    override fun getItemViewType(position: Int): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().dataStorage.lightFavourites.getFavouriteType(position)
        }
    }

    override fun onFavouriteAdded(name: String?, position: Int, count: Int) {
        Timber.d("onFavouriteAdded")
        // For example, adding 2 favourites at position 3 inserts rows 3 and 4 and shifts the later
        // rows down.
        notifyItemRangeInserted(position, count)
    }

    override fun onFavouriteMoved(fromPosition: Int, toPosition: Int) {
        Timber.d("onFavouriteMoved")
    }

    override fun onFavouriteRemoved(name: String?, position: Int, count: Int) {
        Timber.d("onFavouriteRemoved")
        // This mirrors onFavouriteAdded: removing 1 at position 0 shifts every later row up by
        // one.
        notifyItemRangeRemoved(position, count)
    }

    override fun onFavouriteUpdated(name: String?, position: Int) {
        Timber.d("onFavouriteUpdated")

    }
}
