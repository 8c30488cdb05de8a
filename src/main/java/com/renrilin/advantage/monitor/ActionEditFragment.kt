/*
 * Lets the user pick which device categories (aircon, places, lights, Sonos) an auto action
 * controls, edit the items in those categories, and write the enabled items into the monitor being
 * edited. The fragment and its SceneEditAdapter share one list object, the scene store's
 * itemsAndGroupsForScene, so tasks that rebuild that list in the store change what the grid shows.
 * The rebuilds run as Runnables posted on a shared Handler. Each store read or write is wrapped in
 * synchronized(MasterStore::class.java). onCreateView must run first, because it sets the lateinit
 * views and the adapter that onResume, onPause and onClick dereference.
 */
package com.renrilin.advantage.monitor

import java.util.TreeMap
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AutoActionData
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.SceneStore
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.scenes.SceneEditAdapter
import com.renrilin.advantage.sonos.Sonos
import com.renrilin.advantage.sonos.SonosRepository
import org.koin.java.KoinJavaComponent.get

class ActionEditFragment : BaseFragment(), View.OnClickListener {
    private var title: TextView? = null
    /**
     * Created in onCreateView. onPause, onResume and reloadItems dereference it with !!, so they
     * depend on the view having been created.
     */
    private var adapter: SceneEditAdapter? = null
    private lateinit var myAirLayout: LinearLayout
    private lateinit var myAirCheckbox: CheckBox
    private lateinit var myPlaceLayout: LinearLayout
    private lateinit var myPlaceCheckbox: CheckBox
    private lateinit var myLightsLayout: LinearLayout
    private var myLightsCheckbox: CheckBox? = null

    private lateinit var sonosLayout: LinearLayout
    private var sonosCheckbox: CheckBox? = null

    private lateinit var spotifyLayout: LinearLayout
    private var spotifyCheckbox: CheckBox? = null

    /**
     * Replaced in onCreateView by the scene store's own list, not a copy. Clearing it here
     * therefore clears the store's list, and the store's repopulation shows up in the adapter.
     */
    private var items: ArrayList<ThingItem> = ArrayList()

    private lateinit var backBtn: Button
    private lateinit var saveBtn: Button

    /**
     * Posted once per onCreateView to build the initial item list. repopulateTask is posted on
     * each category toggle.
     */
    private val sceneInitTask =
        SceneInitTask()
    private val repopulateTask = RepopulateTask()
    /**
     * Resolved through Koin when the fragment is constructed, before any view exists.
     */
    private val sonosRepo = get<SonosRepository>(SonosRepository::class.java)


    override fun onCreateView(inflator: LayoutInflater, parent: ViewGroup?, icicle: Bundle?): View {
        val view = inflator.inflate(R.layout.fragment_action_edit, parent, false)

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view_action_edit)
        recyclerView.setHasFixedSize(true)

        // use a grid layout manager so that we can control how many list items to show per row
        val gridLayoutManager: GridLayoutManager
        // The column count comes from integer resources and differs by orientation, so rotating
        // the screen changes the grid width.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = GridLayoutManager(
                parent!!.context,
                resources.getInteger(R.integer.number_lights_horizontal_edit_scene)
            )
        } else {
            gridLayoutManager = GridLayoutManager(
                parent!!.context,
                resources.getInteger(R.integer.number_lights_portrait)
            )
        }
        recyclerView.layoutManager = gridLayoutManager

        // Share the scene store's item list and start it empty
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            items = masterStore.dataStorage.sceneStore.itemsAndGroupsForScene
            // Clearing leaves the grid empty until sceneInitTask fills the same list.
            items.clear()
        }

        adapter = SceneEditAdapter(gridLayoutManager, items)

        // This drops every pending runnable on the shared handler, including a queued
        // repopulateTask, so only the init task runs. The 10 ms delay moves list building out of
        // view creation.
        uiHandler.removeCallbacksAndMessages(null)
        uiHandler.postDelayed(sceneInitTask, 10L)


        // Attach the adapter to the recyclerview to populate items
        recyclerView.adapter = adapter


        title = view.findViewById(R.id.autoActionNameTxt)

        // Set clickable checkboxes to be included in scene
        myAirLayout = view.findViewById(R.id.myair_checkbox)
        // The listener is on the row layout, not the checkbox. onClick matches the layout ids and
        // flips the checkbox itself.
        myAirLayout.setOnClickListener(this)
        myAirCheckbox = view.findViewById(R.id.myair_checkbox_image)

        myPlaceLayout = view.findViewById(R.id.myplace_checkbox)
        myPlaceLayout.setOnClickListener(this)
        myPlaceCheckbox = view.findViewById(R.id.myplace_checkbox_image)

        myLightsLayout = view.findViewById(R.id.mylights_checkbox)
        myLightsLayout.setOnClickListener(this)
        myLightsCheckbox = view.findViewById(R.id.mylights_checkbox_image)


        spotifyLayout = view.findViewById(R.id.spotify_checkbox)
        spotifyLayout.setOnClickListener(this)
        // onClick flips only this checkbox. No scene store flag or saved field is written for it,
        // and onResume never makes its row visible.
        spotifyCheckbox = view.findViewById(R.id.spotify_checkbox_image)


        sonosLayout = view.findViewById(R.id.sonos_checkbox)
        sonosLayout.setOnClickListener(this)
        sonosCheckbox = view.findViewById(R.id.sonos_checkbox_image)

        // Rename the aircon option for the e-zone and anywAiR packages
        if (ActivityMain.packageNameRef?.contains("ezone") == true) {
            val myAirNameText = view.findViewById<View>(R.id.myair_checkbox_name) as TextView
            myAirNameText.text = "e-zone"
        } else if (ActivityMain.packageNameRef?.contains("anywair") == true) {
            val myAirNameText = view.findViewById<View>(R.id.myair_checkbox_name) as TextView
            myAirNameText.text = "anywAiR"
        }

        backBtn = view.findViewById(R.id.btnBack)
        backBtn.setOnClickListener(this)

        saveBtn = view.findViewById(R.id.btnSave)
        saveBtn.setOnClickListener(this)

        return view
    }

    override fun onPause() {
        super.onPause()

        // This is paired with the registration in onResume, so the adapter listens to store
        // changes only while the fragment is resumed.
        adapter!!.unregisterStoreListener()
    }

    override fun onResume() {
        super.onResume()

        adapter!!.registerStoreListener()

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()

            // Only display the options if there is something to display in the list
            val hasAircons = masterStore.masterData.system.hasAircons == true
            val hasLights = masterStore.masterData.system.hasLights == true
            val hasThingsLights =
                masterStore.masterData.system.hasThingsLight == true
            val hasThingsBOG = masterStore.masterData.system.hasThingsBOG == true

            // A null subject value and an empty list both leave hasSonos false, so the Sonos row
            // stays as laid out.
            var hasSonos = false
            if (sonosRepo.getSonosListSubject().value != null) {
                hasSonos = sonosRepo.getSonosListSubject().value!!.size > 0
            }

            // Rows are only ever set to VISIBLE here. Nothing in this class hides them again.
            if (hasAircons) {
                myAirLayout.visibility = View.VISIBLE
            }
            if (hasLights || hasThingsLights) {
                myLightsLayout.visibility = View.VISIBLE
            }
            // The place row stays hidden in anywair builds even when BOG things exist.
            if (hasThingsBOG && !AppUtils.isAnywair()) {
                myPlaceLayout.visibility = View.VISIBLE
            }

            if (hasSonos) {
                sonosLayout.visibility = View.VISIBLE
            }

            // For example, a monitor named Kitchen gives "Auto Action - Kitchen". With a null
            // name, the title is just "Auto Action".
            var titleTxt = "Auto Action"
            val name =
                masterStore.dataStorage.monitorEditStore.editMonitorData.name
            if (name != null) {
                titleTxt = "$titleTxt - $name"
            }

            // Set the view title
            title!!.text = titleTxt

            // Update the checkbox selections
            val sceneStore = masterStore.dataStorage.sceneStore
            // The checkboxes are read back from the store flags, so the selections survive pause
            // and resume.
            myAirCheckbox.isChecked = sceneStore.myAirSelected

            myPlaceCheckbox.isChecked = sceneStore.myPlaceSelected

            myLightsCheckbox!!.isChecked = sceneStore.myLightsSelected
            sonosCheckbox!!.isChecked = sceneStore.sonosSelected
        }
    }

    /**
     * All handling runs under the MasterStore lock. reloadItems only posts a task, so the
     * repopulation itself runs later, after this lock is released.
     */
    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val sceneStore = masterStore.dataStorage.sceneStore

            when (v.id) {
                R.id.myair_checkbox -> {
                    // myAirLayout
                    myAirCheckbox.isChecked = !myAirCheckbox.isChecked

                    // Update the scene store selection
                    sceneStore.myAirSelected = myAirCheckbox.isChecked

                    // The flag is written to the store before the reload, so the repopulation sees
                    // the new selection.
                    reloadItems()
                }

                R.id.myplace_checkbox -> {
                    // myPlaceLayout
                    myPlaceCheckbox.isChecked = !myPlaceCheckbox.isChecked

                    // Update the scene store selection
                    sceneStore.myPlaceSelected = myPlaceCheckbox.isChecked

                    reloadItems()
                }

                R.id.mylights_checkbox -> {
                    // myLightsLayout
                    myLightsCheckbox!!.isChecked = !myLightsCheckbox!!.isChecked

                    // Update the scene store selection
                    sceneStore.myLightsSelected = myLightsCheckbox!!.isChecked

                    reloadItems()
                }

                R.id.spotify_checkbox -> {
                    // spotifyLayout
                    spotifyCheckbox!!.isChecked = !spotifyCheckbox!!.isChecked
                }

                R.id.sonos_checkbox -> {
                    // sonosLayout
                    sonosCheckbox!!.isChecked = !sonosCheckbox!!.isChecked


                    // Update the scene store selection
                    sceneStore.sonosSelected = sonosCheckbox!!.isChecked
                    reloadItems()
                }

                R.id.btnSave -> {
                    // saveButtonLayout
                    val monitorEditStore = masterStore.dataStorage.monitorEditStore
                    // This reads the fragment's items, the store's shared list, so only items
                    // present at save time are recorded.
                    saveActions(sceneStore, monitorEditStore.editMonitorData.actions)
                    // The action is marked as no longer new before returning to the monitor edit
                    // screen.
                    monitorEditStore.newAutoAction = false
                    // Return to the monitor edit screen
                    AppUtils.showMainMessage(activity, "FragmentMonitorEdit", 0)
                }

                R.id.btnBack -> {
                    // Return to the monitor edit screen
                    AppUtils.showMainMessage(activity, "FragmentMonitorEdit", 0)
                }
            }
        }
    }

    /*
     * Clear the list and schedule the scene store to repopulate it for the current selections.
     */
    fun reloadItems() {

        // The list is cleared and the adapter notified first, so the grid empties at once instead
        // of showing stale items until the task runs.
        items.clear()
        adapter!!.notifyDataSetChanged()

        // Cancelling pending runnables collapses rapid taps into one repopulation, 10 ms after the
        // last tap. It also cancels a still-pending sceneInitTask.
        uiHandler.removeCallbacksAndMessages(null)
        uiHandler.postDelayed(repopulateTask, 10L)
    }

    /**
     * On a configuration change, the currently enabled items are copied into editSceneData, and
     * the scene is marked as not new.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            populateSceneData(masterStore.dataStorage.sceneStore)

            masterStore.dataStorage.sceneStore.newScene = false
        }
    }

    /*
	 * Save any items that have been "enabled" for the action into the given
	 * auto action data.
	 */
    private fun saveActions(sceneStore: SceneStore, autoAction: AutoActionData) {
        autoAction.thingsEnabled = sceneStore.myPlaceSelected
        autoAction.airconsEnabled = sceneStore.myAirSelected
        autoAction.lightsEnabled = sceneStore.myLightsSelected
        autoAction.sonosEnabled = sceneStore.sonosSelected

        autoAction.things = TreeMap()
        autoAction.aircons = TreeMap()
        autoAction.lights = TreeMap()
        autoAction.sonos = TreeMap()


        // Iterate through all possible scene items to work out what are included.
        for (item in items) {
            if (item.enableInScene!!) {
                // For example, an item with itemType 1 and type 1 is skipped. An item with
                // itemType 1 and type 3 is stored as a Light keyed by light.id.
                if ((item.itemType == 1) && (item.type != 1)) {
                    // Lights
                    val light = Light()
                    light.updateLightDataForScene(item.getItemAsDataLight()!!)
                    autoAction.lights!![light.id] = light
                }
            }

            if (item.enableInScene!!) {
                // The same pattern applies to things: itemType 2 is saved unless its type is 7.
                if ((item.itemType == 2) && (item.type != 7)) {
                    // Things
                    val thing = ThingData()
                    thing.updateThingDataForScene(item.getItemAsDataThing()!!)
                    autoAction.things!![thing.id] = thing
                }
            }

            if (item.enableInScene!!) {
                if (item.itemType == 3) {
                    // Aircons
                    val aircon = AirconData()

                    // When the item has no aircon or its state is null, an empty AirconData is
                    // still stored under the item's id.
                    if ((item.aircon != null) && (item.aircon!!.info.state != null)) {
                        // An aircon that is off keeps only its off state and uid. Any other state
                        // copies the full snapshot through updateForSnapshot.
                        if (item.aircon!!.info.state == OnOffState.off) {
                            // Aircon is off: store only its off state and uid
                            aircon.info.state = OnOffState.off
                            aircon.info.uid = item.aircon!!.info.uid
                        } else {
                            aircon.updateForSnapshot(item.aircon)
                        }
                    }

                    // Aircons are keyed by the item's id, while lights and things use the id of
                    // the copied object.
                    autoAction.aircons!![item.id] = aircon
                }
            }
            if (item.enableInScene!!) {
                if ((item.itemType == 7) && (item.type != 25)) {
                    // Save Sonos
                    // Copy the Sonos entry
                    val sonos = item.sonos
                    // A new Sonos is built field by field, so the saved map holds its own object
                    // rather than the list item's.
                    val updSonos = com.renrilin.advantage.sonos.Sonos(
                        sonos!!.udn,
                        sonos.hostAddress,
                        sonos.modelNumber,
                        sonos.modelName,
                        sonos.roomName,
                        sonos.displayName,
                        sonos.friendlyName,
                        sonos.playInScene
                    )
                    // Entries are keyed by udn, so two items with the same udn leave only the
                    // later one.
                    autoAction.sonos!![updSonos.udn] = updSonos
                }
            }
        }
    }

    /*
	 * Copy the enabled items into the scene store's edit scene data.
	 */
    private fun populateSceneData(sceneStore: SceneStore) {
        // Overwrite the existing selections
        sceneStore.editSceneData.lights = TreeMap()
        sceneStore.editSceneData.things = TreeMap()
        sceneStore.editSceneData.aircons = TreeMap()
        sceneStore.editSceneData.sonos = HashMap()


        // Iterate through all possible scene items to work out what are included.
        for (item in items) {
            if (item.enableInScene!!) {
                if ((item.itemType == 1) && (item.type != 1)) {
                    // Lights
                    val light = Light()
                    light.updateLightDataForScene(item.getItemAsDataLight()!!)
                    sceneStore.editSceneData.lights!![light.id] = light
                }
            }

            if (item.enableInScene!!) {
                if ((item.itemType == 2) && (item.type != 7)) {
                    // Things
                    val thing = ThingData()
                    thing.updateThingDataForScene(item.getItemAsDataThing()!!)
                    sceneStore.editSceneData.things!![thing.id] = thing
                }
            }

            if (item.enableInScene!!) {
                if (item.itemType == 3) {
                    // Aircons
                    val aircon = AirconData()

                    if ((item.aircon != null) && (item.aircon!!.info.state != null)) {
                        if (item.aircon!!.info.state == OnOffState.off) {
                            // Aircon is off: store only its off state, uid and name
                            aircon.info.state = OnOffState.off
                            aircon.info.uid = item.aircon!!.info.uid
                            aircon.info.name = item.aircon!!.info.name
                        } else {
                            aircon.updateForSnapshot(item.aircon)
                        }
                    }

                    sceneStore.editSceneData.aircons!![item.id] = aircon
                }
            }
            if (item.enableInScene!!) {
                if ((item.itemType == 7) && (item.type != 25)) {
                    // Save Sonos
                    // Copy the Sonos entry
                    val sonos = item.sonos
                    val updSonos = com.renrilin.advantage.sonos.Sonos(
                        sonos!!.udn,
                        sonos.hostAddress,
                        sonos.modelNumber,
                        sonos.modelName,
                        sonos.roomName,
                        sonos.displayName,
                        sonos.friendlyName,
                        sonos.playInScene
                    )
                    sceneStore.editSceneData.sonos!![updSonos.udn] = updSonos
                }
            }
        }
        // The stop time is enabled exactly when at least one aircon entry was stored. That count
        // includes the empty entries stored for aircons without a state.
        sceneStore.editSceneData.airconStopTimeEnabled =
            sceneStore.editSceneData.aircons!!.size > 0
    }


    /*
     * Builds the scene item list and updates each item's group included state.
     */
    private class SceneInitTask :
        Runnable {

        /**
         * The store rebuilds the shared list, and then each item's group included state is
         * updated. Elements are dereferenced with !!, so the list must not contain nulls.
         */
        override fun run() {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()

                masterStore.dataStorage.sceneStore.initStoreItemsAndGroupsForScene(false, true)

                for (item in masterStore.dataStorage.sceneStore.itemsAndGroupsForScene) {
                    masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(
                        item!!
                    )
                }
            }
        }
    }


    /*
     * Repopulates the scene item list for editing.
     */
    private class RepopulateTask :
        Runnable {

        /**
         * The store refills the shared list for the current category selections. Because the
         * adapter holds the same list, the grid shows the result.
         */
        override fun run() {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                masterStore.dataStorage.sceneStore.repopulateStoreItemsAndGroupsForSceneEdit()
            }
        }
    }


    companion object {
        private val TAG = ActionEditFragment::class.java.simpleName

        /**
         * This Handler belongs to the companion, so all instances share it.
         * removeCallbacksAndMessages(null) in one instance also cancels tasks posted by another. A
         * no-argument Handler binds to the looper of the thread that first initializes the
         * companion.
         */
        private val uiHandler = Handler()
    }
}
