package com.renrilin.advantage.data

import android.content.Context
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions

/**
 * The system's scenes (myScenes) in their order, plus the scene being edited. The preset scenes
 * (MyWelcome, MyGoodbye...) are kept but not listed among the user's scenes.
 */
open class SceneStore : OrderedStore<Scene>(BroadcastActions.LIGHT_SCENE_UPDATE, "sceneID") {
    interface OnStoreItemChangeListener {
        fun onStoreItemMoved(id: String?, from_position: Int, to_position: Int)
        fun onStoreItemUpdated(position: Int)
    }

    @JvmField
    var editSceneData = Scene()

    @JvmField
    var newScene = false

    private var sceneChangeListener: LightScenes.OnSceneChangeListener? = null
    private var storeItemChangeListener: OnStoreItemChangeListener? = null

    fun setOnSceneChangeListener(listener: LightScenes.OnSceneChangeListener?) {
        sceneChangeListener = listener
    }

    fun setOnStoreItemChangeListener(listener: OnStoreItemChangeListener?) {
        storeItemChangeListener = listener
    }

    fun notifyItemInEditSceneUpdateListener(position: Int) {
        storeItemChangeListener?.onStoreItemUpdated(position)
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

    override fun onAdded(id: String, position: Int) { sceneChangeListener?.onSceneAdded(id, position, 1) }
    override fun onRemoved(id: String, position: Int) { sceneChangeListener?.onSceneRemoved(id, position, 1) }
    override fun onUpdated(id: String, position: Int) { sceneChangeListener?.onSceneUpdated(id, position) }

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

    fun checkDuplicateName(name: String) = items.values.any { it.name.equals(name, ignoreCase = true) }

    /** Saves a scene at [position] and sends it to the system. */
    fun addScene(context: Context, scene: Scene, position: Int) {
        val id = scene.id ?: return
        put(id, scene)
        if (order.indexOf(id) != position && position in order.indices) {
            order.remove(id)
            order.add(position, id)
        }
        LightFunctions.getInstance().setLightScene(context, scene)
    }

    /** Removes a scene and tells the system to delete it. */
    fun deleteScene(context: Context, id: String?) {
        remove(id)
        LightFunctions.getInstance().setLightScene(context, Scene().apply { this.id = id; delete = true })
    }
}
