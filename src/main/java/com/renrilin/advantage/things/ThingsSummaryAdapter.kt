/*
 * Feeds the summary list from the favourites kept in MasterStore. The item count and each
 * position's view type are read from that store, under the MasterStore class lock, on every call.
 * The view type picks the holder class and layout, and binding is handed to the holder with only
 * its position. Holders are registered when attached to the window and unregistered when detached.
 * Between registerListener and unregisterListener, added and removed favourites become range
 * insert and remove notifications.
 */
package com.renrilin.advantage.things

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.MyPlaceFavourites
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * An adapter to handle the favourite system scenes, groups and things displayed in the Summary screen.
 */

class ThingsSummaryAdapter : RecyclerView.Adapter<LightViewHolderBase>(),
        MyPlaceFavourites.MyPlaceFavouriteListener {

    /**
     * Each holder class has its own bind method; a holder that is none of these four types is left
     * unbound.
     */
    override fun onBindViewHolder(holder: LightViewHolderBase, position: Int) {
        if (holder is LightGroupViewHolder) {
            // Bind the data from the store for this Favourite scene or group
            holder.selectFavouriteLight(position)
        } else if (holder is LightViewHolder) {
            // Bind the data from the store for this Favourite system thing
            holder.loadFavouriteLight(position)
        } else if (holder is ThingViewHolder) {
            // Bind the data from the store for this thing shown in summary screen
            holder.bindFavourite(position)
        } else if (holder is GroupThingViewHolder) {
            // Bind the data from the store for this thing group shown in summary screen
            holder.bind(position)
        }
    }

    /**
     * 4 gives LightGroupViewHolder with the light-group layout. 5 and 6 both give LightViewHolder,
     * with the light and relay layouts. 12 gives GroupThingViewHolder without the view type. Any
     * other value gives ThingViewHolder with the value passed through.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightViewHolderBase {
        // The view type is the favourite type reported by the favourites store
        return when (viewType) {
            4 -> LightGroupViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_light_group_in_myplace_summary, parent, false),
                    viewType)
            5 -> LightViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_light_in_myplace_summary, parent, false),
                    viewType)
            6 -> LightViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_light_relay_in_myplace_summary, parent, false),
                    viewType)
            12 -> GroupThingViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_thing_group_in_summary, parent, false)
            )
            else -> ThingViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_thing_in_summary, parent, false),
                    viewType)
        }
    }

    /**
     * Every registration here is paired with the matching unregister call in
     * onViewDetachedFromWindow for the same holder class.
     */
    override fun onViewAttachedToWindow(holder: LightViewHolderBase) {
        if (holder is LightGroupViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is LightViewHolder) {
            holder.register()
        } else if (holder is ThingViewHolder) {
            holder.registerBroadcasts()
        } else if (holder is GroupThingViewHolder) {
            holder.registerBroadcasts()
        }
    }

    override fun onViewDetachedFromWindow(holder: LightViewHolderBase) {
        if (holder is LightGroupViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is LightViewHolder) {
            holder.unregister()
        } else if (holder is ThingViewHolder) {
            holder.unregisterBroadcasts()
        } else if (holder is GroupThingViewHolder) {
            holder.unregisterBroadcasts()
        }
    }

    /**
     * The store keeps one listener through a setter, so registering replaces whatever listener was
     * set before.
     */
    fun registerListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.myPlaceFavourites.setOnMyPlaceFavouriteChangeListener(this)
        }
    }

    /**
     * Clears the store's listener whichever object set it, not only this adapter.
     */
    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.myPlaceFavourites.setOnMyPlaceFavouriteChangeListener(null)
        }
    }

    /**
     * Read live from the store, so every store change must be matched by a notify call before the
     * list next lays out.
     */
    override fun getItemCount(): Int {
        return synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.myPlaceFavourites.numberOfMyPlaceFavourites()
        }
    }

    override fun onMyPlaceFavouriteAdded(id: String?, position: Int, totalCount: Int) {
        Timber.d("onFavouriteAdded")
        // Inserts totalCount rows starting at position; for example, position 2 with totalCount 3
        // marks rows 2 to 4 as new.
        notifyItemRangeInserted(position, totalCount)
    }

    override fun onMyPlaceFavouriteMoved(fromPosition: Int, toPosition: Int) {
        Timber.d("onFavouriteMoved")
    }

    override fun onMyPlaceFavouriteRemoved(id: String?, position: Int, totalCount: Int) {
        Timber.d("onFavouriteRemoved")
        // Removes totalCount rows starting at position, the same range rule as for additions.
        notifyItemRangeRemoved(position, totalCount)
    }

    override fun onMyPlaceFavouriteUpdated(id: String?, totalCount: Int) {
        Timber.d("onFavouriteUpdated")
    }

    /**
     * The type comes from the store for this position and is the value onCreateViewHolder switches
     * on.
     */
    override fun getItemViewType(position: Int): Int {
        return synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.myPlaceFavourites.getMyPlaceFavouriteType(position)
        }
    }

    companion object {
        private val TAG = ThingsSummaryAdapter::class.java.simpleName
    }
}
