/*
 * Keeps the lights in the shared ordered store and the groups in a local map. updateLight rebuilds
 * both from each new state, and the screens read rows through expandedRows, which lays out each
 * group row followed by its lights unless that group is folded. Local actions such as switching a
 * group, dragging a light or adding and deleting groups change this copy first and send the change
 * through LightFunctions; blockUpdates keeps incoming states from undoing a drag. The alarm editor
 * works on its own copied rows, and the listener, wrapped by onMainThread, hears adds, removals
 * and updates unless paused.
 */
package com.renrilin.advantage.data

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import org.koin.java.KoinJavaComponent.get

/**
 * The system's lights (myLights) as the lights screens list them: group by group in the groups'
 * order, each group's lights in its lightsOrder. Also holds the alarm being edited.
 */
class LightStore : OrderedStore<Light>(BroadcastActions.LIGHT_DATA_UPDATE, "roomId") {
    interface LightChangeListener {
        fun onLightsAdded(lightId: String?, fromPosition: Int, numberAdded: Int)
        fun onLightsRemoved(lightId: String?, fromPosition: Int, numberRemoved: Int)
        fun onLightUpdated(position: Int)
        fun onLightMoved(lightId: String?, fromPosition: Int, toPosition: Int)
        fun requestScrollToPosition(position: Int)
    }

    interface OnAlarmNameChangeListener {
        fun onAlarmNameUpdated(name: String?)
    }

    /**
     * initLightsAndGroupsForAlarm ticks the editor's rows from this alarm's lights.
     */
    @JvmField
    var editAlarmData = LightAlarm()

    @JvmField
    var newAlarm = false

    private var listener: LightChangeListener? = null
    /**
     * Stored as given, without the onMainThread wrapping that the light listener gets.
     */
    private var alarmNameListener: OnAlarmNameChangeListener? = null
    /**
     * Holds only groups named in the system's groupsOrder; the map's insertion order is the row
     * order.
     */
    private val groups = LinkedHashMap<String, GroupData>()

    val lightsPaused: Boolean
        get() = paused

    fun setOnLightChangeListener(listener: LightChangeListener?) {
        this.listener = onMainThread(LightChangeListener::class.java, listener)
    }

    fun setOnAlarmNameChangeListener(listener: OnAlarmNameChangeListener?) {
        alarmNameListener = listener
    }

    /**
     * Reports the edited alarm's current name; the overload below reports any name given.
     */
    fun notifyAlarmNameChangeListener() {
        alarmNameListener?.onAlarmNameUpdated(editAlarmData.name)
    }

    /** The lights and groups of the alarm editor: copies of the stored ones, ticked when the alarm holds them. */
    @JvmField
    val lightsAndGroupsForAlarm = ArrayList<Light>()

    fun notifyAlarmNameChangeListener(name: String?) {
        alarmNameListener?.onAlarmNameUpdated(name)
    }

    fun initLightsAndGroupsForAlarm() {
        // The old rows are reported removed and the new ones added even while paused.
        val removed = lightsAndGroupsForAlarm.size
        lightsAndGroupsForAlarm.clear()
        listener?.onLightsRemoved(null, 0, removed)
        // Folding is ignored, so every light of every group gets a row in the editor.
        for (row in expandedRows(false)) {
            val copy = Light()
            // A null change set means the copy records no changes.
            copy.update(row, null)
            // The row type is copied after the merge, so the editor's rows match the list's.
            copy.type = row.type
            copy.enableInScene = row.type != 1 && editAlarmData.lights?.containsKey(row.id) == true // the editor reads every row's tick
            lightsAndGroupsForAlarm.add(copy)
        }
        listener?.onLightsAdded(null, 0, lightsAndGroupsForAlarm.size)
    }

    fun getLightAtPositionForAlarmEdit(position: Int): Light? = lightsAndGroupsForAlarm.getOrNull(position)

    fun getLightForAlarmEdit(id: String): Light? = lightsAndGroupsForAlarm.firstOrNull { it.id == id }

    fun notifyLightInEditAlarmUpdateListener(id: String) {
        val position = lightsAndGroupsForAlarm.indexOfFirst { it.id == id }
        // An id with no row is ignored.
        if (position >= 0) listener?.onLightUpdated(position)
    }

    fun setLightsPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setBlockLightUpdates(block: Boolean) {
        blockUpdates = block
    }

    /**
     * The context is not used.
     */
    fun setBlockLightUpdates(context: Context?, block: Boolean) = setBlockLightUpdates(block)

    /** While a light is dragged to a new place, new system states are not taken; "" ends the drag. */
    fun lightBeingMoved(context: Context?, moving: Boolean, lightId: String?) {
        // Any call with moving false lifts the block, whatever the id.
        blockUpdates = moving && !lightId.isNullOrEmpty()
    }

    // The list shows groups and folded groups (expanded rows): added and removed lights are told
    // as a new list by updateLight, a changed light by its row.
    override fun onAdded(id: String, position: Int) {}
    override fun onRemoved(id: String, position: Int) {}
    /**
     * Positions come from the shown rows, so a light inside a folded group gets no row update.
     */
    override fun onUpdated(id: String, position: Int) { getExpandedLightPosition(id).takeIf { it >= 0 }?.let { listener?.onLightUpdated(it) } }

    /** Takes the lights and groups of a new system state; a changed group is broadcast by id. */
    fun updateLight(context: Context?, masterData: MasterData) {
        // While blocked, the whole state is skipped, groups included, and the listener hears
        // nothing.
        if (blockUpdates) return
        val lights = masterData.myLights
        // Ids in groupsOrder with no group are dropped, and groups missing from groupsOrder never
        // show.
        val groupIds = lights.groupsOrder.orEmpty().filter { lights.groups?.get(it) != null }
        val newGroups = LinkedHashMap<String, GroupData>()
        groupIds.forEach { newGroups[it] = lights.groups!![it]!! }
        for ((id, group) in newGroups) {
            val old = groups[id]
            // Groups are compared as JSON, so any field change, including their light order,
            // counts; a new group always counts.
            if (old == null || ModelMerge.gson.toJson(old) != ModelMerge.gson.toJson(group)) {
                get<LocalBroadcaster>(LocalBroadcaster::class.java)
                    .broadcast(Intent(BroadcastActions.LIGHT_GROUP_UPDATE).putExtra("groupId", id))
                // A changed group is broadcast twice: by groupId, and by roomId, the key this
                // store's base is given.
                get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.LIGHT_DATA_UPDATE).putExtra("roomId", id))
            }
        }
        // The rows are captured before the groups are swapped, so a changed layout can be
        // reported.
        val before = expandedRows().map { it.id }
        groups.clear()
        groups.putAll(newGroups)
        // The light order handed to merge is each group's lightsOrder, taken in group order.
        merge(newGroups.values.flatMap { it.lightsOrder.orEmpty() }, lights.lights)
        val after = expandedRows().map { it.id }
        // A changed row list is reported as a full swap, all old rows removed then all new ones
        // added; an unchanged list, or a paused store, reports nothing.
        if (before != after && !paused) {
            listener?.onLightsRemoved(null, 0, before.size)
            listener?.onLightsAdded(null, 0, after.size)
        }
    }

    fun getLight(id: String?): Light? = item(id)

    /** The ids of all lights, in the order of their groups. */
    val lightList: List<String?>
        get() = order.toList()

    /** A group as a row of the lights screens: type 1, its name, on when its lights are on. */
    fun getGroupLight(id: String?): Light? {
        val group = groups[id] ?: return null
        // A group whose state is mixed or null shows as off.
        return Light(id, group.name, if (group.state == ZoneMode.on) ToggleState.on else ToggleState.off).apply { type = 1 }
    }

    /** Groups whose lights are folded away on the lights screen; every group starts open. */
    private val collapsedGroups = HashSet<String>()

    /** Each group's rows: the group, then its lights unless folded away (or always, when [folding] is false). */
    private fun expandedRows(folding: Boolean = true): List<Light> = groups.keys.flatMap { groupId ->
        val lights = if (folding && groupId in collapsedGroups) emptyList()
        else groups[groupId]!!.lightsOrder.orEmpty().mapNotNull { item(it) }
        // A light without a type gets one worked out on the object that item returned.
        lights.forEach { if (it.type == null) it.workOutType() }
        // The group row comes first: groups A (lights a1, a2) and a folded B (b1) give rows A, a1,
        // a2, B.
        listOfNotNull(getGroupLight(groupId)) + lights
    }

    /**
     * Each of these rebuilds the rows, so every call walks all groups.
     */
    fun numberOfExpandedLightsToShow() = expandedRows().size

    fun getExpandedLightByPosition(position: Int): Light? = expandedRows().getOrNull(position)

    fun getExpandedLightPosition(id: String?) = expandedRows().indexOfFirst { it.id == id }

    /**
     * Groups never folded, unknown ids and null all read as expanded.
     */
    fun isGroupExpanded(id: String?) = id !in collapsedGroups

    /** Folds a group's lights away or shows them again; 1 when they now show. */
    fun toggleExpandedGroup(id: String?): Int {
        val group = groups[id] ?: return 0
        // Taken before the toggle; the group row stays where it is, so its lights start at
        // position + 1.
        val position = getExpandedLightPosition(id)
        // Only lights the store knows are counted, matching the rows that expandedRows shows.
        val count = group.lightsOrder.orEmpty().count { item(it) != null }
        // remove returns true only when the group was folded, so this branch unfolds it.
        return if (collapsedGroups.remove(id)) {
            // The fold changes even while paused; only the listener call is skipped.
            if (!paused) listener?.onLightsAdded(id, position + 1, count)
            1
        } else {
            // id is not null here, because groups held it.
            collapsedGroups.add(id!!)
            if (!paused) listener?.onLightsRemoved(id, position + 1, count)
            0
        }
    }

    /** How many known lights each group holds. */
    val numberInGroup: Map<String?, Int>
        get() = groups.entries.associate { (id, group) -> id as String? to group.lightsOrder.orEmpty().count { item(it) != null } }

    /** Turns every light of a group on (3) or off (4) here and sends the group's new state. */
    fun setGroupState(context: Context, groupId: String?, state: Int) {
        // For an unknown group nothing is changed or sent.
        val group = groups[groupId] ?: return
        // Any state other than 3 means off.
        val toggle = if (state == 3) ToggleState.on else ToggleState.off
        group.lightsOrder.orEmpty().mapNotNull { item(it) }.forEach {
            it.state = toggle
            // Each light is shown locally through doUpdate before the group message goes out.
            it.doUpdate(context)
        }
        // The local group state is set at once rather than waiting for the next updateLight.
        group.state = if (state == 3) ZoneMode.on else ZoneMode.off
        // The message carries only the group id and the new state.
        LightFunctions.getInstance().setLightGroup(context, LightGroup(groupId).apply { this.state = toggle })
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.LIGHT_DATA_UPDATE).putExtra("roomId", groupId))
    }

    /** Moves a dragged light to the group and place of the row at [position] and sends that group's new order. */
    fun updatePosition(context: Context, lightId: String, position: Int) {
        // The rows are taken before any change, so position refers to the rows the user saw.
        val rows = expandedRows()
        val target = rows.getOrNull(position) ?: return
        if (target.id == lightId) return
        // Dropping on a group row puts the light in that group; dropping on a light puts it in
        // that light's group.
        val groupId = if (target.type == 1) target.id else getGroupIdOfLight(target.id)
        val group = groups[groupId] ?: return
        // The light first leaves every group it is listed in, so it ends up in the target group
        // only.
        groups.values.forEach { it.lightsOrder?.remove(lightId) }
        val order = group.lightsOrder ?: ArrayList<String>().also { group.lightsOrder = it }
        // On a group row the light goes first. On a light it takes that light's index, plus one
        // when dragged from above: with rows A, x, y, z, dropping x on z (position 3) finds z at
        // index 1 once x is removed, adds 1, and gives y, z, x. A target missing from the order
        // means the light is appended.
        val index = if (target.type == 1) 0 else order.indexOf(target.id).let { if (it < 0) order.size else it + if (rows.indexOfFirst { r -> r.id == lightId } < position) 1 else 0 }
        order.add(index.coerceIn(0, order.size), lightId)
        // The target group's whole new order is sent as nested LightGroup entries by id; the
        // listener is not told here.
        val message = LightGroup(groupId).apply { lights = ArrayList(order.map { LightGroup(it) }) }
        LightFunctions.getInstance().setLightGroup(context, message)
    }

    /** Adds a group the app made before the system confirms it. */
    fun addGroup(light: Light) {
        val id = light.id ?: return
        // An existing id is left as it is.
        if (groups.containsKey(id)) return
        // A new group starts empty and off.
        groups[id] = GroupData().apply { this.id = id; name = light.name; lightsOrder = ArrayList(); state = ZoneMode.off }
        // New groups go last in the map, so this group's row comes after all others.
        if (!paused) listener?.onLightsAdded(id, getExpandedLightPosition(id), 1)
    }

    /** Moves a light into a group before the system confirms it. */
    fun addLightToGroup(lightId: String?, groupId: String?) {
        // The listener is not told; the rows change at the next read.
        val group = groups[groupId] ?: return
        lightId ?: return
        groups.values.forEach { it.lightsOrder?.remove(lightId) }
        (group.lightsOrder ?: ArrayList<String>().also { group.lightsOrder = it }).add(lightId)
    }

    /** Removes a group the app deleted before the system confirms it. */
    fun deleteGroup(groupId: String) {
        // The position and row count are taken before removal, so the count covers the group row
        // and its shown lights.
        val position = getExpandedLightPosition(groupId)
        val rowsBefore = numberOfExpandedLightsToShow()
        // For an unknown id nothing changes.
        groups.remove(groupId) ?: return
        if (!paused) listener?.onLightsRemoved(groupId, position, rowsBefore - numberOfExpandedLightsToShow())
    }

    /** The ids of the favourite scenes, as the settings keep them. */
    @JvmField
    var favScenes = ArrayList<String>()

    fun initFavouritesScenes(context: Context) {
        // The setting is one comma-separated string; entries are trimmed and empty ones dropped,
        // so " a, ,b" gives [a, b], and a missing setting gives an empty list.
        favScenes = ArrayList(SharedPreferencesStore.getScenesFavs(context).orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() })
    }

    /** Sets the state of the group holding [lightId] from its lights: on, off or mixed; a change is broadcast. */
    fun checkGroupState(context: Context?, masterStore: MasterStore, lightId: String?) {
        // A light in no group changes nothing.
        val groupId = getGroupIdOfLight(lightId) ?: return
        val group = groups[groupId]!!
        // Lights with no state, or not in the store, are ignored; two different states give mixed.
        val states = group.lightsOrder.orEmpty().mapNotNull { item(it)?.state }.distinct()
        val state = when {
            // A group with no known light states keeps its state.
            states.isEmpty() -> return
            states.size > 1 -> ZoneMode.mixed
            states[0] == ToggleState.on -> ZoneMode.on
            else -> ZoneMode.off
        }
        // An unchanged state sends no broadcast.
        if (group.state == state) return
        group.state = state
        // The state is also written into the master state, so both copies agree.
        masterStore.masterData.myLights.groups?.get(groupId)?.state = state
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.LIGHT_GROUP_UPDATE).putExtra("groupId", groupId))
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.LIGHT_DATA_UPDATE).putExtra("roomId", groupId))
    }

    fun numberOfGroups() = groups.size

    /**
     * The index follows the groups' order; out of range gives null.
     */
    fun getGroupByNumber(number: Int): GroupData? = groups.values.elementAtOrNull(number)

    /**
     * When a light is listed in several groups, the first group listing it wins.
     */
    fun getGroupIdOfLight(lightId: String?): String? =
        groups.entries.firstOrNull { it.value.lightsOrder?.contains(lightId) == true }?.key
}
