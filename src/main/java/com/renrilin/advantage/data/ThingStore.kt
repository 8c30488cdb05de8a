/*
 * Keeps the things screens' rows in step with the system state. updateItem rebuilds groups, items
 * and sensor ids from each MasterData, compares each source's Gson JSON with the last one to find
 * changed rows, and tells the listeners and local broadcasts about them. The shown row order lives
 * in expanded: the sensors, then for each group a header and, unless collapsed, its things.
 * refreshRows rebuilds it after any change of membership or collapse. The app's own edits change
 * the same maps at once, and the next updateItem replaces them; while blockUpdates is set,
 * updateItem returns early.
 */
package com.renrilin.advantage.data

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import com.renrilin.advantage.things.ThingFunctions
import org.koin.java.KoinJavaComponent.get

/**
 * The system's things (myThings: blinds, garage doors, relays) and sensors as the things screens
 * list them: the sensors first, then group by group in the groups' order a header row and, while
 * the group is expanded, its things in its thingsOrder. Each row is a [ThingItem] the screens may
 * change before the system confirms it. The rename screen lists the sensors and all things.
 */
class ThingStore {
    interface ThingChangeListener {
        fun onThingsAdded(thingId: String?, position: Int, number: Int)
        fun onThingsRemoved(thingId: String?, position: Int, number: Int)
        fun onThingUpdated(position: Int)
        fun onThingMoved(thingId: String?, oldPosition: Int, newPosition: Int)
        fun requestScrollToPosition(position: Int)
    }

    interface ThingRenameListener {
        fun onThingsRenameAdded(thingId: String?, position: Int, number: Int)
        fun onThingRenameUpdated(position: Int)
    }

    private var listener: ThingChangeListener? = null
    private var renameListener: ThingRenameListener? = null
    /**
     * Group id to group, in the system's groupsOrder. Iteration order decides the row order and
     * which group counts as first in deleteGroup.
     */
    private val groups = LinkedHashMap<String, GroupData>()
    /**
     * Every row's item keyed by id. Groups, things and sensors share this map, so an id used by
     * two of them keeps only the last one taken.
     */
    private val items = HashMap<String, ThingItem>()
    private val sensorIds = ArrayList<String>()
    /**
     * Gson JSON of each id's source at the last updateItem. An unchanged string keeps the old
     * ThingItem, along with any local edits made to it.
     */
    private val snapshots = HashMap<String, String>()
    /**
     * Group ids the user collapsed; every other id, including unknown ones, counts as expanded.
     * updateItem never clears it, so a group stays collapsed across new states.
     */
    private val collapsed = HashSet<String>()
    /**
     * Row ids as last shown. Every position handed to the listener is an index into this list.
     */
    private val expanded = ArrayList<String>()
    /**
     * Rows of the rename screen, filled only by initThingsIdListForRename; updateItem does not
     * rebuild it.
     */
    private val renameIds = ArrayList<String>()
    private var movingId: String? = null

    @Volatile
    var paused = false

    /**
     * While true, updateItem ignores new states. itemBeingMoved sets and clears it with each drag,
     * overwriting whatever setBlockItemUpdates set.
     */
    @Volatile
    var blockUpdates = false

    var thingsPaused: Boolean
        get() = paused
        set(value) {
            paused = value
        }

    /** The groups and their things, collapsed or not. */
    val itemList: List<ThingItem>
        get() = groups.keys.flatMap { listOf(it) + thingIdsOf(it) }.mapNotNull { items[it] }

    /** The first garage door (dip state 3 or 10) of the groups' things, or null. */
    val firstGarageItemIdFromTheItemList: String?
        get() = itemList.firstOrNull { it.type != 7 && (it.channelDipState == 3 || it.channelDipState == 10) }?.id

    fun setOnThingChangeListener(listener: ThingChangeListener?) {
        this.listener = onMainThread(ThingChangeListener::class.java, listener)
    }

    fun setOnThingRenameChangeListener(listener: ThingRenameListener?) {
        renameListener = onMainThread(ThingRenameListener::class.java, listener)
    }

    fun setBlockItemUpdates(context: Context?, block: Boolean) {
        blockUpdates = block
    }

    /**
     * Drops listed ids that have no item, such as a thing the group lists but the state's things
     * map lacks, so a row never points at a missing item.
     */
    private fun thingIdsOf(groupId: String) = groups[groupId]?.thingsOrder.orEmpty().filter { items[it] != null }

    /**
     * Example: sensor s1, collapsed group g1 (t1, t2) and group g2 (t3) give [s1, g1, g2, t3].
     */
    private fun expandedIds(): List<String> = sensorIds + groups.keys.flatMap {
        listOf(it) + if (it in collapsed) emptyList() else thingIdsOf(it)
    }

    private fun broadcast(intent: Intent) = get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(intent)

    /** Shows the rows again after a change of rows: all rows are told removed and added anew. */
    private fun refreshRows() {
        // An unchanged row list needs no notice; updateItem then redraws changed rows one by one.
        val newIds = expandedIds()
        if (newIds == expanded) return
        val oldSize = expanded.size
        expanded.clear()
        expanded.addAll(newIds)
        // expanded still takes the new rows, so later positions match them; the listener is simply
        // not told.
        if (paused) return
        // Sends one whole removal and one whole addition instead of per-row moves. The old size
        // must be read before expanded is cleared.
        listener?.onThingsRemoved(null, 0, oldSize)
        listener?.onThingsAdded(null, 0, newIds.size)
    }

    /**
     * Takes the things, groups and sensors of a new system state. Changed rows are redrawn and
     * broadcast by id (groups only with [broadcastGroups]).
     */
    fun updateItem(context: Context?, masterData: MasterData, broadcastGroups: Boolean) {
        // Ignored states are not queued; only the next state after the block ends updates the
        // rows.
        if (blockUpdates) return
        val things = masterData.myThings
        val sensors = masterData.mySensors
        val changed = ArrayList<String>()
        val newGroups = LinkedHashMap<String, GroupData>()
        // Keeps only ids in groupsOrder that also exist in groups, in groupsOrder's order.
        things.groupsOrder.orEmpty().forEach { id -> things.groups?.get(id)?.let { newGroups[id] = it } }
        val newItems = HashMap<String, ThingItem>()
        val json = HashMap<String, String>()
        // Stores the id's JSON. If it matches the last snapshot and an item exists, the old
        // ThingItem is reused; otherwise a new one is built and the id is marked changed, so any
        // field that differs in a source's JSON redraws its row.
        fun take(id: String, source: Any, item: () -> ThingItem) {
            json[id] = ModelMerge.gson.toJson(source)
            if (snapshots[id] != json[id] || items[id] == null) {
                newItems[id] = item()
                changed += id
            } else newItems[id] = items[id]!!
        }
        for ((id, group) in newGroups) {
            take(id, group) { ThingItem(group) }
            // Only things listed in some group's thingsOrder are taken. A thing in no group gets
            // no item and no row.
            group.thingsOrder.orEmpty().forEach { thingId -> things.things?.get(thingId)?.let { take(thingId, it) { ThingItem(it) } } }
        }
        // Sensors in sensorsOrder come first, then the rest sorted by id; distinct drops repeats.
        // Example: order [b] and keys {c, a, b} give [b, a, c].
        val newSensorIds = (sensors.sensorsOrder.orEmpty() + sensors.sensors.orEmpty().keys.filterNotNull().sorted())
            .distinct().filter { sensors.sensors?.get(it) != null }
        // The filter above found every one of these ids in sensors.sensors, so the !! lookups find
        // a value.
        newSensorIds.forEach { id -> take(id, sensors.sensors!![id]!!) { ThingItem(sensors.sensors!![id]!!) } }
        // The old maps stay in place until every source has been taken, then all are swapped
        // together.
        groups.clear()
        groups.putAll(newGroups)
        items.clear()
        items.putAll(newItems)
        snapshots.clear()
        snapshots.putAll(json)
        sensorIds.clear()
        sensorIds.addAll(newSensorIds)
        // Copied before refreshRows so the loop below can tell whether the row list changed.
        val oldIds = ArrayList(expanded)
        refreshRows()
        for (id in changed) {
            val item = items[id]!!
            // Redraws single rows only when the row list is unchanged; otherwise refreshRows has
            // already re-added every row.
            if (!paused && oldIds == expanded && expanded.indexOf(id) >= 0) listener?.onThingUpdated(expanded.indexOf(id))
            if (renameIds.indexOf(id) >= 0) renameListener?.onThingRenameUpdated(renameIds.indexOf(id))
            // Groups (type 7) are broadcast only when asked; sensors (itemType 4) and other things
            // always are, each carrying its id.
            when {
                item.type == 7 -> if (broadcastGroups) broadcast(Intent(BroadcastActions.THING_GROUP_UPDATE).putExtra("groupId", id))
                item.itemType == 4 -> broadcast(Intent(BroadcastActions.SENSOR_DATA_UPDATE).putExtra("roomId", id))
                else -> broadcast(Intent(BroadcastActions.THING_DATA_UPDATE).putExtra("roomId", id))
            }
        }
    }

    fun getItem(id: String?): ThingItem? = items[id]

    /** Redraws the row of an item the app changed. */
    fun itemUpdated(item: ThingItem) {
        // -1 when the item is not shown (its group is collapsed, or the id is unknown); then only
        // the rename screen can be told.
        val position = expanded.indexOf(item.id)
        if (position >= 0 && !paused) listener?.onThingUpdated(position)
        val renamePosition = renameIds.indexOf(item.id)
        if (renamePosition >= 0) renameListener?.onThingRenameUpdated(renamePosition)
    }

    /** Sets the state of the group holding [thingId] from its things (0 off, above 0 on, else mixed); a change is broadcast. */
    fun checkGroupState(context: Context?, masterStore: MasterStore, thingId: String?) {
        // Returns when the thing is in no group.
        val groupId = getGroupIdOfItem(thingId) ?: return
        val group = groups[groupId]!!
        // Maps each thing's itemValue to above 0 or not and skips things with no item or value.
        // Example: 0 and 100 give [false, true], so mixed; 30 and 100 give [true], so on.
        val states = group.thingsOrder.orEmpty().mapNotNull { items[it]?.itemValue?.let { v -> v > 0 } }.distinct()
        val state = when {
            states.isEmpty() -> return
            states.size > 1 -> ZoneMode.mixed
            states[0] -> ZoneMode.on
            else -> ZoneMode.off
        }
        // An unchanged state is neither written nor broadcast.
        if (group.state == state) return
        group.state = state
        items[groupId]?.groupState = state
        // Also writes MasterStore's copy of the group so it matches the shown state.
        masterStore.masterData.myThings.groups?.get(groupId)?.state = state
        broadcast(Intent(BroadcastActions.THING_GROUP_UPDATE).putExtra("groupId", groupId))
    }

    /** Opens ([state] 3) or closes (4) every thing of a group: sent to the system and shown at once. */
    fun setGroupState(context: Context, groupId: String?, state: Int) {
        val group = groups[groupId] ?: return
        // Any state other than 3 closes the group.
        val on = state == 3
        ThingFunctions.getInstance().sendGroupThing(context, GroupData().also {
            it.id = groupId
            it.state = if (on) ZoneMode.on else ZoneMode.off
        })
        group.state = if (on) ZoneMode.on else ZoneMode.off
        items[groupId]?.let {
            it.groupState = group.state
            it.doUpdate(context)
        }
        // groups[groupId] was found above and the map holds no null key, so groupId is non-null
        // here. Only things that have an item are set.
        thingIdsOf(groupId!!).forEach { id ->
            items[id]!!.let {
                it.itemValue = if (on) 100 else 0
                it.doUpdate(context)
            }
        }
    }

    fun numberOfGroups() = groups.size

    fun getGroupByNumber(number: Int): GroupData? = groups.values.elementAtOrNull(number)

    /**
     * Linear scan in group order; a thing listed in two groups resolves to the first.
     */
    fun getGroupIdOfItem(thingId: String?): String? =
        groups.entries.firstOrNull { it.value.thingsOrder?.contains(thingId) == true }?.key

    fun numberOfExpandedItemsToShow() = expanded.size

    fun getExpandedItemByPosition(position: Int): ThingItem? = expanded.getOrNull(position)?.let { items[it] }

    fun getExpandedItemPosition(id: String?) = expanded.indexOf(id)

    fun getNumberOfSensorItems() = sensorIds.size

    /** The things list holds no lock rows (locks have their own screen). */
    fun getNumberOfLockItems() = 0

    /**
     * True for null and unknown ids too, since only collapsed ids are stored.
     */
    fun isGroupExpanded(groupId: String?) = groupId !in collapsed

    /** Shows or hides the things of a group; 1 when they are now shown, 0 when hidden. */
    fun toggleExpandedGroup(groupId: String?): Int {
        if (groupId == null || groups[groupId] == null) return 0
        // remove returns true when the group was collapsed, so one call flips the state either
        // way.
        if (!collapsed.remove(groupId)) collapsed.add(groupId)
        refreshRows()
        return if (isGroupExpanded(groupId)) 1 else 0
    }

    /** Adds a group the app created, before the system confirms it. */
    fun addGroup(group: ThingItem) {
        // A group item without an id is ignored.
        val id = group.id ?: return
        groups[id] = GroupData().also {
            it.id = id
            it.name = group.name
            it.buttonType = group.buttonType
            it.state = group.groupState
            it.thingsOrder = ArrayList()
        }
        items[id] = group
        refreshRows()
    }

    /** Moves a thing into a group, at the group's end, before the system confirms it. */
    fun addItemToGroup(thingId: String?, groupId: String?) {
        val group = groups[groupId] ?: return
        // Removing the thing from every group first keeps it in at most one group. thingId must be
        // non-null once the group is found.
        groups.values.forEach { it.thingsOrder?.remove(thingId) }
        (group.thingsOrder ?: ArrayList<String>().also { group.thingsOrder = it }).add(thingId!!)
        refreshRows()
    }

    /** Removes a group the app deleted; its things go to the first group (m0), as the system does. */
    fun deleteGroup(context: Context?, groupId: String) {
        val group = groups.remove(groupId) ?: return
        items.remove(groupId)
        // With no group left, the deleted group's things drop out of the rows, though their items
        // stay in items.
        groups.values.firstOrNull()?.let { first ->
            (first.thingsOrder ?: ArrayList<String>().also { first.thingsOrder = it }).addAll(group.thingsOrder.orEmpty())
        }
        refreshRows()
    }

    /** While a thing is dragged ([moving]), updates from the system are held back. */
    fun itemBeingMoved(context: Context?, moving: Boolean, thingId: String?) {
        // A null or empty id ends the drag the same way moving false does.
        movingId = if (!moving || thingId.isNullOrEmpty()) null else thingId
        blockUpdates = movingId != null
    }

    /**
     * Moves a dragged thing to row [position] of the shown list: into the group whose header is
     * above that row, at that place, and tells the system (setThingToGroupThing).
     */
    fun updatePosition(context: Context, thingId: String, position: Int) {
        val from = expanded.indexOf(thingId)
        // Does nothing for a thing that is not shown, a row outside the list, or a drop on its own
        // row.
        if (from < 0 || position !in expanded.indices || from == position) return
        val rows = ArrayList(expanded)
        // Example: rows [g1, t1, t2, g2, t3]. Moving t1 to 3 gives [g1, t2, g2, t1, t3]; the
        // nearest header above row 3 is g2 and place is 0, so t1 becomes g2's first thing.
        rows.removeAt(from)
        rows.add(position, thingId)
        // A drop among the sensors, above every header, is ignored.
        val groupId = rows.subList(0, position).lastOrNull { groups.containsKey(it) } ?: return
        val place = rows.subList(rows.indexOf(groupId) + 1, position).size
        groups.values.forEach { it.thingsOrder?.remove(thingId) }
        val order = groups[groupId]!!.thingsOrder ?: ArrayList<String>().also { groups[groupId]!!.thingsOrder = it }
        // The insert index is kept within the order's current size.
        order.add(place.coerceAtMost(order.size), thingId)
        // Rebuilt directly, without notifying the listener.
        expanded.clear()
        expanded.addAll(expandedIds())
        // position sends place, the index within the group, not the row index.
        AppUtils.dispatchJsonMessage(context, "setThingToGroupThing", "id=$thingId&groupId=$groupId&position=$place")
    }

    /** Lists the sensors and every thing for the rename screen. */
    fun initThingsIdListForRename() {
        renameIds.clear()
        // Includes things of collapsed groups, since thingIdsOf ignores collapse.
        renameIds.addAll(sensorIds + groups.keys.flatMap { thingIdsOf(it) })
        renameListener?.onThingsRenameAdded(null, 0, renameIds.size)
    }

    fun clearThingIdListForRename() = renameIds.clear()

    fun numberOfThingsRename() = renameIds.size

    fun getThingIdRenameFromPosition(position: Int): String? = renameIds.getOrNull(position)
}
