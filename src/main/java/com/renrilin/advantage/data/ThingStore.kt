package com.renrilin.advantage.data

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import org.koin.java.KoinJavaComponent.get

/**
 * The system's things (myThings: blinds, garage doors, relays) as the things screens list them:
 * group by group in the groups' order, each group's things in its thingsOrder.
 */
class ThingStore : OrderedStore<ThingData>(BroadcastActions.THING_DATA_UPDATE, "roomId") {
    interface ThingChangeListener {
        fun onThingsAdded(thingId: String?, position: Int, number: Int)
        fun onThingsRemoved(thingId: String?, position: Int, number: Int)
        fun onThingUpdated(position: Int)
        fun onThingMoved(thingId: String?, oldPosition: Int, newPosition: Int)
    }

    interface ThingRenameListener {
        fun onThingsRenameAdded(thingId: String?, position: Int, number: Int)
        fun onThingRenameUpdated(position: Int)
    }

    private var listener: ThingChangeListener? = null
    private var renameListener: ThingRenameListener? = null
    private val groups = LinkedHashMap<String, GroupData>()

    val thingsPaused: Boolean
        get() = paused

    fun setOnThingChangeListener(listener: ThingChangeListener?) {
        this.listener = listener
    }

    fun setOnThingRenameChangeListener(listener: ThingRenameListener?) {
        renameListener = listener
    }

    fun setBlockItemUpdates(block: Boolean) {
        blockUpdates = block
    }

    override fun onAdded(id: String, position: Int) { listener?.onThingsAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { listener?.onThingsRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { listener?.onThingUpdated(position) }

    /** Takes the things and groups of a new system state; with [broadcastGroups] a changed group is broadcast by id. */
    fun updateItem(context: Context?, masterData: MasterData, broadcastGroups: Boolean) {
        if (blockUpdates) return
        val things = masterData.myThings
        val newGroups = LinkedHashMap<String, GroupData>()
        things.groupsOrder.orEmpty().forEach { id -> things.groups?.get(id)?.let { newGroups[id] = it } }
        if (broadcastGroups) for ((id, group) in newGroups) {
            val old = groups[id]
            if (old == null || ModelMerge.gson.toJson(old) != ModelMerge.gson.toJson(group))
                get<LocalBroadcaster>(LocalBroadcaster::class.java)
                    .broadcast(Intent(BroadcastActions.THING_GROUP_UPDATE).putExtra("groupId", id))
        }
        groups.clear()
        groups.putAll(newGroups)
        merge(newGroups.values.flatMap { it.thingsOrder.orEmpty() }, things.things)
    }

    fun getItem(id: String?): ThingData? = item(id)

    /** Sets the state of the group holding [thingId] from its things (0 off, above 0 on, else mixed); a change is broadcast. */
    fun checkGroupState(context: Context?, masterStore: MasterStore, thingId: String?) {
        val groupId = getGroupIdOfItem(thingId) ?: return
        val group = groups[groupId]!!
        val states = group.thingsOrder.orEmpty().mapNotNull { item(it)?.value?.let { v -> v > 0 } }.distinct()
        val state = when {
            states.isEmpty() -> return
            states.size > 1 -> ZoneMode.mixed
            states[0] -> ZoneMode.on
            else -> ZoneMode.off
        }
        if (group.state == state) return
        group.state = state
        masterStore.masterData.myThings.groups?.get(groupId)?.state = state
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.THING_GROUP_UPDATE).putExtra("groupId", groupId))
    }

    fun numberOfGroups() = groups.size

    fun getGroupByNumber(number: Int): GroupData? = groups.values.elementAtOrNull(number)

    fun getGroupIdOfItem(thingId: String?): String? =
        groups.entries.firstOrNull { it.value.thingsOrder?.contains(thingId) == true }?.key
}
