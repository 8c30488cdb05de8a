/*
 * Builds the MyPlace favourites list from the master store and the shared preferences each time it
 * is resumed, and tells a listener on the main thread when the list changed. Each row is an id
 * with a row type. The getters turn a position back into a light, a thing or a group through the
 * master store.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.jsondata.MasterStore
import org.koin.java.KoinJavaComponent.get

/**
 * The MyPlace summary's favourites: the pinned light groups (row type 4) and thing groups (12),
 * then the lights (5 dimmable, 6 relay) and things (their favouriteType) used at least once,
 * most used first. The rows are taken again each time the summary resumes them.
 */
class MyPlaceFavourites {
    interface MyPlaceFavouriteListener {
        fun onMyPlaceFavouriteAdded(id: String?, position: Int, totalCount: Int)
        fun onMyPlaceFavouriteMoved(fromPosition: Int, toPosition: Int)
        fun onMyPlaceFavouriteRemoved(id: String?, position: Int, totalCount: Int)
        fun onMyPlaceFavouriteUpdated(id: String?, totalCount: Int)
    }

    /**
     * Each pair is an item id and its row type; positions index this list directly.
     */
    private val rows = ArrayList<Pair<String, Int>>()
    private var listener: MyPlaceFavouriteListener? = null

    /**
     * Starts paused, so no rows exist until the first resume.
     */
    @Volatile
    var paused = true

    fun setOnMyPlaceFavouriteChangeListener(listener: MyPlaceFavouriteListener?) {
        this.listener = onMainThread(MyPlaceFavouriteListener::class.java, listener)
    }

    /** Resuming takes the favourites again. */
    fun setMyPlaceFavouritesPaused(context: Context?, paused: Boolean) {
        this.paused = paused
        // Pausing only sets the flag, and the rows keep their last contents.
        if (!paused) update(context, MasterStore.getInstance())
    }

    private fun update(context: Context?, masterStore: MasterStore) {
        // The preferences store is fetched from Koin on each update.
        val prefs = get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
        val lights = masterStore.masterData.myLights
        val things = masterStore.dataStorage.thingStore
        val newRows = ArrayList<Pair<String, Int>>()
        // Pinned light groups follow groupsOrder; ids without a group entry are left out.
        lights.groupsOrder.orEmpty().filter { lights.groups?.get(it) != null && prefs.isGroupPinned(context, it) }
            .forEach { newRows += it to 4 }
        (0 until things.numberOfGroups()).mapNotNull { things.getGroupByNumber(it)?.id }
            .filter { prefs.isThingGroupPinned(context, it) }.forEach { newRows += it to 12 }
        // Lights never clicked are left out, and ties keep the map's key order because the sort is
        // stable. Example: counts of 3, 0 and 7 on lights a, b and c give rows c then a.
        lights.lights.orEmpty().values.filterNotNull().filter { prefs.getLightClickCount(context, it.id) > 0 }
            .sortedByDescending { prefs.getLightClickCount(context, it.id) }
            .forEach { newRows += it.id!! to if (it.relay == true) 6 else 5 }
        // Things of type 7 are never listed, whatever their click count.
        things.itemList.filter { it.type != 7 && prefs.getThingClickCount(context, it.id) > 0 }
            .sortedByDescending { prefs.getThingClickCount(context, it.id) }
            .forEach { newRows += it.id to it.favouriteType }
        // Pairs and lists compare by content, so an unchanged list sends no events.
        if (newRows == rows) return
        val oldSize = rows.size
        rows.clear()
        rows.addAll(newRows)
        // The whole list is reported as removed and then added again, not diffed. Example: 3 old
        // rows and 4 new ones give a removal of 3 at position 0, then an addition of 4 at 0.
        listener?.onMyPlaceFavouriteRemoved(null, 0, oldSize)
        listener?.onMyPlaceFavouriteAdded(null, 0, rows.size)
    }

    fun numberOfMyPlaceFavourites() = rows.size

    /**
     * Throws for a position outside the rows, unlike the getters below, which return null.
     */
    fun getMyPlaceFavouriteType(position: Int) = rows[position].second

    /** The number of pinned groups, light and thing groups together. */
    fun getNumbersOfFavouriteGroup(context: Context?, masterStore: MasterStore) =
        rows.count { it.second == 4 || it.second == 12 }

    /** The thing or thing group of a row; null for light rows. */
    fun getThingFavourite(position: Int): ThingItem? =
        rows.getOrNull(position)?.takeIf { it.second >= 12 }?.let { MasterStore.getInstance().dataStorage.thingStore.getItem(it.first) }

    /** The light of a row, or for a light group row the group as a light of type 1; null for thing rows. */
    fun getLightFavourite(position: Int): Light? {
        // A position outside the rows gives null.
        val (id, type) = rows.getOrNull(position) ?: return null
        val masterStore = MasterStore.getInstance()
        return when (type) {
            // A group row becomes a new Light built from the group's id and name with type 1, not
            // a light taken from the store.
            4 -> masterStore.masterData.myLights.groups?.get(id)?.let { Light(id, it.name, null).apply { this.type = 1 } }
            // Rows of type 5 and 6 both come from the light store; the relay flag only chose the
            // row type.
            5, 6 -> masterStore.dataStorage.lightStore.getLight(id)
            else -> null
        }
    }
}
