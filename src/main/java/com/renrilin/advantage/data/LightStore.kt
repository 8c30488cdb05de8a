package com.renrilin.advantage.data

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.jsondata.MasterStore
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
    }

    interface OnAlarmNameChangeListener {
        fun onAlarmNameUpdated(name: String?)
    }

    @JvmField
    var editAlarmData = LightAlarm()

    @JvmField
    var newAlarm = false

    private var listener: LightChangeListener? = null
    private var alarmNameListener: OnAlarmNameChangeListener? = null
    private val groups = LinkedHashMap<String, GroupData>()

    val lightsPaused: Boolean
        get() = paused

    fun setOnLightChangeListener(listener: LightChangeListener?) {
        this.listener = listener
    }

    fun setOnAlarmNameChangeListener(listener: OnAlarmNameChangeListener?) {
        alarmNameListener = listener
    }

    fun notifyAlarmNameChangeListener() {
        alarmNameListener?.onAlarmNameUpdated(editAlarmData.name)
    }

    fun setLightsPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setBlockLightUpdates(block: Boolean) {
        blockUpdates = block
    }

    override fun onAdded(id: String, position: Int) { listener?.onLightsAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { listener?.onLightsRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { listener?.onLightUpdated(position) }

    /** Takes the lights and groups of a new system state; a changed group is broadcast by id. */
    fun updateLight(context: Context?, masterData: MasterData) {
        if (blockUpdates) return
        val lights = masterData.myLights
        val groupIds = lights.groupsOrder.orEmpty().filter { lights.groups?.get(it) != null }
        val newGroups = LinkedHashMap<String, GroupData>()
        groupIds.forEach { newGroups[it] = lights.groups!![it]!! }
        for ((id, group) in newGroups) {
            val old = groups[id]
            if (old == null || ModelMerge.gson.toJson(old) != ModelMerge.gson.toJson(group))
                get<LocalBroadcaster>(LocalBroadcaster::class.java)
                    .broadcast(Intent(BroadcastActions.LIGHT_GROUP_UPDATE).putExtra("groupId", id))
        }
        groups.clear()
        groups.putAll(newGroups)
        merge(newGroups.values.flatMap { it.lightsOrder.orEmpty() }, lights.lights)
    }

    fun getLight(id: String?): Light? = item(id)

    /** Sets the state of the group holding [lightId] from its lights: on, off or mixed; a change is broadcast. */
    fun checkGroupState(context: Context?, masterStore: MasterStore, lightId: String?) {
        val groupId = getGroupIdOfLight(lightId) ?: return
        val group = groups[groupId]!!
        val states = group.lightsOrder.orEmpty().mapNotNull { item(it)?.state }.distinct()
        val state = when {
            states.isEmpty() -> return
            states.size > 1 -> ZoneMode.mixed
            states[0] == ToggleState.on -> ZoneMode.on
            else -> ZoneMode.off
        }
        if (group.state == state) return
        group.state = state
        masterStore.masterData.myLights.groups?.get(groupId)?.state = state
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(BroadcastActions.LIGHT_GROUP_UPDATE).putExtra("groupId", groupId))
    }

    fun numberOfGroups() = groups.size

    fun getGroupByNumber(number: Int): GroupData? = groups.values.elementAtOrNull(number)

    fun getGroupIdOfLight(lightId: String?): String? =
        groups.entries.firstOrNull { it.value.lightsOrder?.contains(lightId) == true }?.key
}
