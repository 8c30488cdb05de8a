/*
 * Only ids and row types are held, and each row is looked up again at read time, so favourites
 * always show the stores' current state. Each rebuild reads the light store and
 * SharedPreferencesStore: the pinned flags for groups and the click counts for lights. The
 * listener, wrapped by onMainThread, is then told that all old rows went and all new ones came.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.jsondata.MasterStore
import org.koin.java.KoinJavaComponent.get

/**
 * The favourites of the lights summary: the pinned groups (type 4), then the lights used at least
 * once, most used first (type 5, relays 6). Rebuilt each time the summary resumes.
 */
class LightFavourites {
    interface OnFavouriteChangeListener {
        fun onFavouriteAdded(name: String?, position: Int, count: Int)
        fun onFavouriteMoved(fromPosition: Int, toPosition: Int)
        fun onFavouriteRemoved(name: String?, position: Int, count: Int)
        fun onFavouriteUpdated(name: String?, position: Int)
    }

    /** Each favourite's id and row type. */
    private val favourites = ArrayList<Pair<String, Int>>()
    private var listener: OnFavouriteChangeListener? = null

    fun setOnFavouriteChangeListener(listener: OnFavouriteChangeListener?) {
        this.listener = onMainThread(OnFavouriteChangeListener::class.java, listener)
    }

    fun numberOfFavourites() = favourites.size

    /**
     * Type 4 is looked up as a group and any other type as a light; a group or light that has
     * since gone reads as null.
     */
    fun getLightFavourite(position: Int): Light? = favourites.getOrNull(position)?.let { (id, type) ->
        val lightStore = MasterStore.instance.dataStorage.lightStore
        if (type == 4) lightStore.getGroupLight(id) else lightStore.getLight(id)
    }

    /**
     * An out-of-range position reads as 5, an ordinary light.
     */
    fun getFavouriteType(position: Int) = favourites.getOrNull(position)?.second ?: 5

    /** Pausing keeps the list; resuming rebuilds it from the stores and the settings. */
    fun setFavouritesPaused(context: Context, paused: Boolean) {
        if (paused) return
        val prefs = get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
        val lightStore = MasterStore.instance.dataStorage.lightStore
        // The old size is kept so the listener hears every old row removed before any new one is
        // added.
        val removed = favourites.size
        favourites.clear()
        listener?.onFavouriteRemoved(null, 0, removed)
        for (i in 0 until lightStore.numberOfGroups()) {
            val id = lightStore.getGroupByNumber(i)?.id ?: continue
            // Pinned groups keep the light store's group order.
            if (prefs.isGroupPinned(context, id)) favourites += id to 4
        }
        // Lights never clicked are left out, and the stable sort keeps equal counts in the light
        // list's order: counts a=3, b=0, c=5, d=3 give c, a, d.
        lightStore.lightList.mapNotNull { lightStore.getLight(it) }
            .map { it to prefs.getLightClickCount(context, it.id) }.filter { it.second > 0 }
            .sortedByDescending { it.second }
            .forEach { (light, _) -> favourites += light.id!! to if (light.relay == true) 6 else 5 }
        // The additions are reported even when the list is empty.
        listener?.onFavouriteAdded(null, 0, favourites.size)
    }
}
