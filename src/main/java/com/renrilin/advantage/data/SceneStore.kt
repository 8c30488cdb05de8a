/*
 * Keeps the user's scenes in order on top of OrderedStore and runs the scene editor. updateScene
 * filters the preset ids out of the system's scene order and map before merging them. The store's
 * add, remove and update callbacks are forwarded to the scene listener. For editing, editSceneData
 * holds the scene, and workoutTabItemsToShow sets the tab flags from what it holds.
 * initStoreItemsAndGroupsForScene builds every row into allItemsForScene and sceneGroupMembers,
 * then showSelectedTabs copies the rows of the selected tabs into itemsAndGroupsForScene, the list
 * the editor draws. That build must run before repopulating or the group check, which only read
 * those lists.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import com.renrilin.advantage.sonos.SonosRepository
import org.koin.java.KoinJavaComponent.get

/**
 * The system's scenes (myScenes) in their order, plus the scene being edited. The preset scenes
 * (MyWelcome, MyGoodbye...) are kept but not listed among the user's scenes.
 */
open class SceneStore : OrderedStore<Scene>(BroadcastActions.LIGHT_SCENE_UPDATE, "sceneID") {
    /**
     * Row callbacks for the scene-edit list; the positions these methods pass index into
     * itemsAndGroupsForScene.
     */
    interface OnStoreItemChangeListener {
        fun onStoreItemMoved(id: String?, from_position: Int, to_position: Int)
        fun onStoreItemUpdated(position: Int)
        fun onStoreItemsAdded(id: String?, position: Int, itemcount: Int)
        fun onStoreItemsRemoved(id: String?, position: Int, itemcount: Int)
        fun requestScrollToPosition(position: Int)
    }

    /**
     * The editor reads this scene's maps only when building rows, so replacing it shows nothing
     * new until initStoreItemsAndGroupsForScene runs again.
     */
    @JvmField
    var editSceneData = Scene()

    @JvmField
    var newScene = false

    private var sceneChangeListener: LightScenes.OnSceneChangeListener? = null
    private var storeItemChangeListener: OnStoreItemChangeListener? = null

    fun setOnSceneChangeListener(listener: LightScenes.OnSceneChangeListener?) {
        // The listener kept is whatever onMainThread returns for the one passed; null may be
        // passed.
        sceneChangeListener = onMainThread(LightScenes.OnSceneChangeListener::class.java, listener)
    }

    fun setOnStoreItemChangeListener(listener: OnStoreItemChangeListener?) {
        storeItemChangeListener = onMainThread(OnStoreItemChangeListener::class.java, listener)
    }

    fun notifyItemInEditSceneUpdateListener(position: Int) {
        storeItemChangeListener?.onStoreItemUpdated(position)
    }

    /** Redraws the shown row of the scene-edit item [id]. */
    fun notifyItemInEditSceneUpdateListener(id: String) {
        // Searches only the shown rows. An item of an unselected tab, or an unknown id, gives -1
        // and so no callback.
        val position = itemsAndGroupsForScene.indexOfFirst { it.id == id }
        if (position >= 0) notifyItemInEditSceneUpdateListener(position)
    }

    fun setScenesPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setScenesPaused(context: Context?, paused: Boolean) = setScenesPaused(paused)

    fun setBlockSceneUpdates(block: Boolean) {
        blockUpdates = block
    }

    fun setBlockSceneUpdates(context: Context?, block: Boolean) = setBlockSceneUpdates(block)

    /** The tabs (parts of the system) the scene being edited covers. */
    @JvmField
    var myPlaceSelected = false

    @JvmField
    var myAirSelected = false

    @JvmField
    var myLightsSelected = false

    @JvmField
    var monitorsSelected = false

    @JvmField
    var sonosSelected = false

    /** The system has only one kind of item, so no tabs are offered. */
    @JvmField
    var oneTabSystemOnly = false

    /** What the next repopulate does with the items of a tab just left out (or taken back in). */
    @JvmField
    var disableAllMyPlaceItemsOnRepopulate = false

    @JvmField
    var enableAllMyAirItemsOnRepopulate = false

    @JvmField
    var enableAllMyLightsItemsOnRepopulate = false

    @JvmField
    var disableAllMonitorsItemsOnRepopulate = false

    @JvmField
    var disableAllSonosItemsOnRepopulate = false

    /** Sets the tab of each kind of item the scene being edited holds. */
    fun workoutTabItemsToShow() {
        val scene = editSceneData
        // Only ever sets a flag to true: a kind the scene lacks keeps whatever flag it already
        // had.
        if (!scene.things.isNullOrEmpty()) myPlaceSelected = true
        if (!scene.aircons.isNullOrEmpty()) myAirSelected = true
        if (!scene.lights.isNullOrEmpty()) myLightsSelected = true
        if (!scene.monitors.isNullOrEmpty()) monitorsSelected = true
        if (!scene.sonos.isNullOrEmpty()) sonosSelected = true
    }

    /** Every item of the system the scene editor can offer, groups first, ticked when the scene holds it. */
    private val allItemsForScene = ArrayList<ThingItem>()

    /** Each group's members in the editor, by group id. */
    private val sceneGroupMembers = HashMap<String, ArrayList<ThingItem>>()

    /** The rows the scene editor shows: the items of the selected tabs. */
    @JvmField
    val itemsAndGroupsForScene = ArrayList<ThingItem>()

    fun getItemAtPositionForSceneEdit(position: Int): ThingItem? = itemsAndGroupsForScene.getOrNull(position)

    fun getItemForSceneEdit(id: String): ThingItem? = allItemsForScene.firstOrNull { it.id == id }

    /**
     * Returns the stored list itself, not a copy, so changes to it change the group. An unknown id
     * gets a new empty list that is not stored.
     */
    fun getitemsInGroupFromEditSceneCollection(groupId: String): ArrayList<ThingItem> = sceneGroupMembers[groupId] ?: ArrayList()

    private fun addGroupForScene(group: ThingItem, members: List<ThingItem>) {
        // A group is ticked only when it has members and every one is ticked, so an empty group
        // stays unticked. Example: three lights with two ticked leave the group unticked.
        group.enableInScene = members.isNotEmpty() && members.all { it.enableInScene == true }
        // The group row goes in before its members, and showSelectedTabs keeps that order.
        allItemsForScene += group
        allItemsForScene += members
        // The list is new, but it holds the same row objects as allItemsForScene. Ticking a row
        // through either list is seen by both, and contains() in the group check finds it.
        sceneGroupMembers[group.id] = ArrayList(members)
    }

    /**
     * Builds the editor's items from the system and the scene being edited: aircons, light groups
     * and lights, thing groups and things, monitors (unless [includeMonitors] is false) and Sonos
     * speakers; then shows those of the selected tabs, telling the list when [notifyList].
     */
    fun initStoreItemsAndGroupsForScene(includeMonitors: Boolean, notifyList: Boolean) {
        val master = MasterStore.instance.masterData
        val scene = editSceneData
        // Both lists are rebuilt from scratch out of the system and editSceneData, so ticks made
        // only on the old rows are lost.
        allItemsForScene.clear()
        sceneGroupMembers.clear()
        // Aircons get no group row. Each is its own itemType 3 row, ticked when the scene has an
        // entry under its key.
        for ((key, aircon) in master.aircons) {
            val inScene = scene.aircons?.get(key)
            allItemsForScene += ThingItem().apply {
                id = key; itemType = 3; type = 18; name = aircon?.info?.name
                // An "off" scene keeps only the aircon's state: its row takes the rest from the system's aircon.
                this.aircon = AirconData().also { it.updateForSnapshot(if (inScene?.zones.isNullOrEmpty()) aircon else inScene) }
                // A state stored in the scene replaces the copied one, also when the zones were
                // taken from the system's aircon.
                inScene?.info?.state?.let { this.aircon!!.info.state = it }
                enableInScene = inScene != null
            }
        }
        val lights = master.myLights
        // Rows follow groupsOrder and each group's lightsOrder. An id missing from the groups or
        // lights map is skipped, and a light in no listed group gets no row.
        for (groupId in lights.groupsOrder.orEmpty()) {
            val group = lights.groups?.get(groupId) ?: continue
            val members = group.lightsOrder.orEmpty().mapNotNull { id ->
                val light = lights.lights?.get(id) ?: return@mapNotNull null
                val inScene = scene.lights?.get(id)
                ThingItem(light).apply {
                    // The scene's state always replaces the light's. Its value does so only when
                    // it is non-null; otherwise the light's own value stays.
                    if (inScene != null) { state = inScene.state; itemValue = inScene.value ?: itemValue }
                    enableInScene = inScene != null
                }
            }
            addGroupForScene(ThingItem().apply { id = groupId; itemType = 1; type = 1; name = group.name }, members)
        }
        val things = master.myThings
        for (groupId in things.groupsOrder.orEmpty()) {
            val group = things.groups?.get(groupId) ?: continue
            val members = group.thingsOrder.orEmpty().mapNotNull { id ->
                val thing = things.things?.get(id) ?: return@mapNotNull null
                val inScene = scene.things?.get(id)
                ThingItem(thing).apply {
                    // Things take only a non-null value from the scene; unlike lights, no state is
                    // copied.
                    if (inScene?.value != null) itemValue = inScene.value
                    enableInScene = inScene != null
                }
            }
            addGroupForScene(ThingItem(group), members)
        }
        if (includeMonitors) {
            val monitors = master.myMonitors
            val members = monitors.monitorsOrder.orEmpty().mapNotNull { id ->
                val monitor = monitors.monitors?.get(id) ?: return@mapNotNull null
                val inScene = scene.monitors?.get(id)
                ThingItem().apply {
                    this.id = id; itemType = 5; type = 22; name = monitor.name
                    // The row's MonitorData is a new object, updated from the scene's monitor when
                    // the scene has one, else from the system's.
                    this.monitor = MonitorData().also { it.update(inScene ?: monitor, null) }
                    enableInScene = inScene != null
                }
            }
            // The monitors group row has the fixed id "monitors" and appears only when at least
            // one monitor is listed.
            if (members.isNotEmpty()) addGroupForScene(ThingItem().apply { id = "monitors"; itemType = 5; type = 23; name = "Monitors" }, members)
        }
        // Speakers come from the repository's latest emitted list; with no list yet, no Sonos rows
        // are made.
        val speakers = get<SonosRepository>(SonosRepository::class.java).getSonosListSubject().value.orEmpty()
        val members = speakers.map { sonos ->
            val inScene = scene.sonos?.get(sonos.udn)
            ThingItem().apply {
                id = sonos.udn; itemType = 7; type = 24; name = sonos.roomName
                // playInScene comes from the scene's entry when that entry has it set; otherwise
                // the speaker's own value is used.
                this.sonos = sonos.copy(playInScene = inScene?.playInScene ?: sonos.playInScene)
                enableInScene = inScene != null
            }
        }
        if (members.isNotEmpty()) addGroupForScene(ThingItem().apply { id = "sonos"; itemType = 7; type = 25; name = "Sonos" }, members)
        showSelectedTabs(notifyList)
    }

    /**
     * Sensors (itemType 4) and rows without an itemType are never shown in the editor.
     */
    private fun isSelectedTab(item: ThingItem) = when (item.itemType) {
        1 -> myLightsSelected
        2 -> myPlaceSelected
        3 -> myAirSelected
        5 -> monitorsSelected
        7 -> sonosSelected
        else -> false
    }

    private fun showSelectedTabs(notifyList: Boolean) {
        // Removal is reported with the old count after the list is emptied, then all new rows as
        // one insert at 0. Example: 12 rows before and 5 selected after give removed(null, 0, 12),
        // then added(null, 0, 5).
        val removed = itemsAndGroupsForScene.size
        itemsAndGroupsForScene.clear()
        if (notifyList) storeItemChangeListener?.onStoreItemsRemoved(null, 0, removed)
        itemsAndGroupsForScene += allItemsForScene.filter { isSelectedTab(it) }
        if (notifyList) storeItemChangeListener?.onStoreItemsAdded(null, 0, itemsAndGroupsForScene.size)
    }

    /**
     * Shows the items of the tabs now selected. A tab taken in since the flags were set has its
     * aircons and lights ticked, its things, monitors and speakers unticked.
     */
    fun repopulateStoreItemsAndGroupsForSceneEdit() {
        // Group rows share their members' itemType, so they are ticked or unticked along with
        // them. Each flag acts only while its tab is selected.
        for (item in allItemsForScene) {
            when (item.itemType) {
                1 -> if (enableAllMyLightsItemsOnRepopulate && myLightsSelected) item.enableInScene = true
                2 -> if (disableAllMyPlaceItemsOnRepopulate && myPlaceSelected) item.enableInScene = false
                3 -> if (enableAllMyAirItemsOnRepopulate && myAirSelected) item.enableInScene = true
                5 -> if (disableAllMonitorsItemsOnRepopulate && monitorsSelected) item.enableInScene = false
                7 -> if (disableAllSonosItemsOnRepopulate && sonosSelected) item.enableInScene = false
            }
        }
        // The flags work once: all are cleared after every repopulate, whether or not they were
        // used.
        disableAllMyPlaceItemsOnRepopulate = false
        enableAllMyAirItemsOnRepopulate = false
        enableAllMyLightsItemsOnRepopulate = false
        disableAllMonitorsItemsOnRepopulate = false
        disableAllSonosItemsOnRepopulate = false
        showSelectedTabs(true)
    }

    /** Ticks the group holding [item] when all its members are ticked, unticks it otherwise. */
    fun checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item: ThingItem) {
        // The group is found by identity of the row object, since ThingItem has no equals of its
        // own, so item must be a row from these lists. Aircons belong to no group and return here.
        val (groupId, members) = sceneGroupMembers.entries.firstOrNull { it.value.contains(item) } ?: return
        val group = getItemForSceneEdit(groupId) ?: return
        val included = members.all { it.enableInScene == true }
        // No callback is made when the tick is unchanged. A group that is not shown is changed but
        // not redrawn.
        if (group.enableInScene == included) return
        group.enableInScene = included
        val position = itemsAndGroupsForScene.indexOf(group)
        if (position >= 0) storeItemChangeListener?.onStoreItemUpdated(position)
    }

    /**
     * The store reports one scene at a time, so the count passed on is always 1.
     */
    override fun onAdded(id: String, position: Int) { sceneChangeListener?.onSceneAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { sceneChangeListener?.onSceneRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { sceneChangeListener?.onSceneUpdated(id, position) }

    /**
     * Presets are filtered out of both the order and the map before merging, so they never become
     * rows here; getMasterScene still reaches them.
     */
    fun updateScene(context: Context?, masterData: MasterData) =
        merge(masterData.myScenes.scenesOrder?.filterNot { PresetScenes.isPreset(it) },
            masterData.myScenes.scenes?.filterKeys { !PresetScenes.isPreset(it) })

    fun getScene(id: String?): Scene? = item(id)

    /** The scene as the system holds it, presets included. */
    fun getMasterScene(id: String?): Scene? = MasterStore.instance.masterData.myScenes.getScene(id)

    fun getSceneAtPosition(position: Int): Scene? = itemAt(position)

    fun numberOfRealScenes() = count()

    /** The user's scenes and one empty slot for a new one. */
    fun numberOfScenes() = count() + 1

    /**
     * The comparison ignores case, and a scene without a name never matches.
     */
    fun checkDuplicateName(name: String) = items.values.any { it.name.equals(name, ignoreCase = true) }

    /** Saves a scene at [position] and sends it to the system. */
    fun addScene(context: Context, scene: Scene, position: Int) {
        // A scene without an id is neither stored nor sent.
        val id = scene.id ?: return
        put(id, scene)
        // The id is moved only when position is a valid index of the order after put and differs
        // from where the id sits. Example: order a, b, c with scene c at position 0 gives c, a, b;
        // position 5 leaves the order as put made it.
        if (order.indexOf(id) != position && position in order.indices) {
            order.remove(id)
            order.add(position, id)
        }
        LightFunctions.getInstance().setLightScene(context, scene)
    }

    /** Removes a scene and tells the system to delete it. */
    fun deleteScene(context: Context, id: String?) {
        remove(id)
        // The local removal happens first. The system is then sent a bare scene holding only the
        // id with delete set to true.
        LightFunctions.getInstance().setLightScene(context, Scene().apply { this.id = id; delete = true })
    }
}
