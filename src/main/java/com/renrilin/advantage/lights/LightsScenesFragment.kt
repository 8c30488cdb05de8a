/*
 * Shows the lighting scenes screen: a grid of custom scenes fed by LightSceneAdapter, plus fixed
 * preset buttons built by setupSceneButtons. Taps on either are routed to running, renaming,
 * deleting or editing a scene. All scene data lives in the MasterStore singleton, and reads and
 * writes of it here sit inside synchronized(MasterStore::class.java). Editing copies a scene into
 * sceneStore.editSceneData and then hands over to another screen through AppUtils.showMainMessage,
 * while renaming and deleting go through a dialog and LightFunctions. onResume registers the
 * adapter listener and a local broadcast receiver and clears the paused flag; onPause undoes each
 * of these, so the two must stay paired.
 */
package com.renrilin.advantage.lights

import java.util.TreeMap
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.percentlayout.widget.PercentLayoutHelper
import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AppUtils.Feature
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.VersionCheckThread
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.SceneViewHolder.SceneListener
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.sonos.SonosRepository
import com.google.android.material.snackbar.Snackbar
import io.github.g00fy2.versioncompare.Version
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.HashMap
import java.util.regex.Pattern
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Implements the long-press, custom long-click, click and editor-action callbacks itself, so one
 * instance listens to the preset buttons, the rename dialog buttons, the tabs dialog check areas
 * and the rename text field; onClick tells them apart by view id.
 */
class LightsScenesFragment : BaseFragment(), LongPressTouchListener.LongPressCallback,
    ViewScaledSceneName.CustomOnLongClickListener, View.OnClickListener,
    TextView.OnEditorActionListener {

    /**
     * Created in onCreateView and force-unwrapped in onResume and onPause, so those must only run
     * after the view exists.
     */
    private var sceneAdapter: LightSceneAdapter? = null
    /**
     * Kept so that a second showRenameDialog, cancelSceneEdit or onPause can close the open
     * dialog; it is reset to null after dismissing, so repeated calls do nothing.
     */
    private var renameDialog: Dialog? = null
    /**
     * Bound each time showRenameDialog builds a dialog; hideKeyboard and deleteScene read it, so
     * they rely on a rename dialog having been shown at least once.
     */
    private lateinit var editTxtRenameFav: EditText
    /**
     * Built in onCreate with the context; it is posted on the shared handler after a delete and
     * removed in onPause, so the block flag does not stay set.
     */
    private lateinit var blockUpdatesResetTask: BlockUpdatesResetTask
    /**
     * Star icons of the four preset buttons, taken from each button's favourite_image in
     * setupSceneButtons and refreshed from saved favourites in onResume.
     */
    private lateinit var starMyWelcome: ImageButton
    private lateinit var starMyGoodbye: ImageButton
    private lateinit var starMyEco: ImageButton
    private lateinit var starSunset: ImageButton
    /**
     * Sunset sub-views are bound only in setupSceneButton for the sunset id; when that button is
     * hidden they stay uninitialised, which is why setSunsetTimeText checks isInitialized.
     */
    private lateinit var sunsetSceneTimeText: ViewScaledSunsetSceneTime
    private lateinit var sunsetSceneNameText: ViewScaledSunsetSceneName
    private lateinit var sunsetNoLocationText: ViewScaledSceneNoLocation
    private lateinit var sunsetNoLocationImage: ImageView
    private lateinit var sunsetSceneImage: ImageView
    /**
     * Whole preset button containers; setupSceneButtons hides them on the programs screen, and the
     * bottom row goes only when both are gone.
     */
    private lateinit var myEco: View
    private lateinit var mySunset: View
    private lateinit var customSceneHelpText: TextView
    private var tabsSelectionDialog: Dialog? = null
    /**
     * Grid position saved by showTabsSelectionDialog and read back when the Add button is pressed,
     * since the dialog itself does not carry it.
     */
    private var tabPosition: Int = 0
    private var masterSceneTextLayout: LinearLayout? = null
    private lateinit var layoutMasterScenes: LinearLayout
    private var divider: PercentRelativeLayout? = null
    private lateinit var customSceneTitle: TextView
    private var customSceneTitleLine: View? = null
    /**
     * Maps each preset scene id to its button view so updateMasterSceneIconState can find the
     * icons for a broadcast scene id; other ids are absent and ignored.
     */
    private lateinit var masterSceneButtonViews: HashMap<String, View>
    private var masterSceneBottomRow: LinearLayout? = null
    /**
     * One runnable instance, so calling removeCallbacks before each postDelayed leaves at most one
     * pending dismissal.
     */
    private val dismissSnackbarTask = DismissSnackbarTask()
    /**
     * Resolved from Koin when the fragment is constructed; its current list decides whether a
     * Sonos tab counts in updateSceneTabsFlags and showTabsSelectionDialog.
     */
    private val sonosStore: SonosRepository = KoinJavaComponent.get(SonosRepository::class.java)

    /**
     * Holds the fragment weakly; it is registered in onResume and unregistered in onPause.
     */
    private val sceneUpdateReceiver = SceneUpdateReceiver(this)


    /**
     * Inflates the layout and wires the scene grid and adapter. It then shows or hides the preset
     * block by the MASTER_SCENE feature, may cover the screen with a blocking notice on phones,
     * and builds the preset buttons last.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_lights_scenes, container, false)

        // RecyclerView node initialized here
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view_lights_scenes)
        with(recyclerView)
        {
            setHasFixedSize(true)
            // Both orientation branches produce a two-column grid; container is force-unwrapped,
            // so the fragment must be attached to a parent view.
            layoutManager = if (this@LightsScenesFragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(container!!.context, 2)
            } else {
                GridLayoutManager(container!!.context, 2)
            }
        }
        // The callback keeps weak references to this fragment and the root view; the adapter
        // reports select, edit and favourite events through it.
        val sceneDragCallback = SceneDragCallback(this, rootView)
        // The three colours are passed as resolved colour values in the order white, dark grey,
        // light grey.
        sceneAdapter = LightSceneAdapter(
            resources.getColor(R.color.white),
            resources.getColor(R.color.darkgrey),
            resources.getColor(R.color.lightgrey),
            sceneDragCallback
        )
        recyclerView.adapter = sceneAdapter
        customSceneTitle = rootView.findViewById(R.id.custom_scene_title)
        customSceneTitleLine = rootView.findViewById(R.id.custom_scene_title_line)
        // With the feature off, the custom scenes heading and its rule are hidden here; the preset
        // block is handled separately below.
        if (!AppUtils.isFeatureEnabled(Feature.MASTER_SCENE)) {
            customSceneTitle.visibility = View.GONE
            customSceneTitleLine?.visibility = View.GONE
        }
        masterSceneTextLayout = rootView.findViewById(R.id.master_scene_text_layout)
        layoutMasterScenes = rootView.findViewById(R.id.scenes_layout)
        masterSceneBottomRow = rootView.findViewById(R.id.layout_master_scenes_bottom_row_portrait)
        divider = rootView.findViewById(R.id.divider1)

        if (!AppUtils.isFeatureEnabled(Feature.MASTER_SCENE)) {
            layoutMasterScenes.visibility = View.GONE
            divider?.visibility = View.GONE
            masterSceneTextLayout?.visibility = View.GONE
        } else {
            layoutMasterScenes.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
            masterSceneTextLayout?.visibility = View.VISIBLE
        }
        customSceneHelpText = rootView.findViewById(R.id.custom_scene_help_text)
        // Starts hidden; updateCustomSceneHelpText decides later, in onResume and on scene count
        // broadcasts.
        customSceneHelpText.visibility = View.GONE
        // The version check runs only on phones. The required app revision is read under the store
        // lock as a string built by a template.
        if (!hardwareInfo.isTablet()) {
            val myAppRev: String? = synchronized(MasterStore::class.java) {
                "${MasterStore.getInstance().masterData.system.myAppRev}"
            }
            if (myAppRev?.isNotEmpty() == true) {
                val minVersion = Version(myAppRev)
                val blockingLayout: FrameLayout = rootView.findViewById(R.id.blockingLayout)
                // When the system reports a higher required revision than the installed app, the
                // blocking layout is shown over the screen; otherwise it is hidden. Example:
                // required 3.2.0 against installed 3.1.5 shows it.
                if (minVersion.isHigherThan(VersionCheckThread.getAppVersion())) {
                    blockingLayout.visibility = View.VISIBLE
                    val infoText: TextView = rootView.findViewById(R.id.infoText)
                    // Each match of the pattern in the info text becomes the same fixed link,
                    // whatever the matched text.
                    val matchFilter = Linkify.TransformFilter { _, _ ->
                        "https://www.vendor.example/videos"
                    }
                    Linkify.addLinks(
                        infoText,
                        Pattern.compile("here"), null, null, matchFilter
                    )
                } else {
                    blockingLayout.visibility = View.GONE
                }
            }
        }
        // Must run before onResume, which reads the star fields and masterSceneButtonViews that
        // this fills.
        setupSceneButtons(rootView)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than as a field initializer because requireContext only works once the
        // fragment is attached.
        blockUpdatesResetTask = BlockUpdatesResetTask(requireContext())
    }

    /**
     * Mirrors onResume. It closes the shared snackbar, marks scenes paused and lifts any update
     * block, drops a pending reset, unregisters the adapter listener and receiver, and closes both
     * dialogs so none outlives the pause.
     */
    override fun onPause() {
        super.onPause()
        // Close pending snackbar
        sceneSnackbar?.let {
            it.dismiss()
            sceneSnackbar = null
        }
        synchronized(MasterStore::class.java)
        { val master = MasterStore.getInstance()
            master.dataStorage.lightScenes.setScenesPaused(requireContext(), true)
            // The block is cleared directly here, so the pending reset task removed next is no
            // longer needed.
            master.dataStorage.lightScenes.setBlockSceneUpdates(requireContext(), false)
        }
        handler.removeCallbacks(blockUpdatesResetTask)
        sceneAdapter!!.unregisterListener()
        dismissRenameDialog()
        dismissTabsSelectionDialog()

        // LocalBroadcastManager throws IllegalArgumentException when the receiver is not
        // registered; that is logged and not rethrown.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(sceneUpdateReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    /**
     * Registers the adapter listener and unpauses scene updates. When a lights or things tab is
     * drawn, the star icons are synced with saved favourites. It then refreshes the help text and
     * the preset icon states, and listens for sunset, scene and scene-count broadcasts.
     */
    override fun onResume() {
        super.onResume()
        sceneAdapter!!.registerListener()
        synchronized(MasterStore::class.java)
        {
            val master = MasterStore.getInstance()
            master.dataStorage.lightScenes.setScenesPaused(requireContext(), false)
            master.dataStorage.lightScenes.setBlockSceneUpdates(requireContext(), false)
            // Stars are only refreshed when the system draws a lights or things tab; otherwise all
            // four are made invisible while keeping their layout space.
            if (master.masterData.system.drawThingsTab == true || master.masterData.system.drawLightsTab == true) {
                if (SharedPreferencesStore.containsSceneFav(requireContext(), PresetScenes.SCENE_MY_WELCOME.id)) {
                    Timber.d("MyWelcome is fav")
                    starMyWelcome.setImageResource(R.drawable.light_star_full)
                } else {
                    starMyWelcome.setImageResource(R.drawable.light_star_empty)
                }
                if (SharedPreferencesStore.containsSceneFav(requireContext(), PresetScenes.SCENE_MY_GOODBYE.id)) {
                    Timber.d("MyGoodbye is fav")
                    starMyGoodbye.setImageResource(R.drawable.light_star_full)
                } else {
                    starMyGoodbye.setImageResource(R.drawable.light_star_empty)
                }
                if (SharedPreferencesStore.containsSceneFav(requireContext(), PresetScenes.SCENE_MY_ECO.id)) {
                    Timber.d("MyEco is fav")
                    starMyEco.setImageResource(R.drawable.light_star_full)
                } else {
                    starMyEco.setImageResource(R.drawable.light_star_empty)
                }
                if (SharedPreferencesStore.containsSceneFav(requireContext(), PresetScenes.SCENE_MY_SUNSET.id)) {
                    Timber.d("MySunset is fav")
                    starSunset.setImageResource(R.drawable.light_star_full)
                } else {
                    starSunset.setImageResource(R.drawable.light_star_empty)
                }
                // Called after the stars are updated, still under the lock.
                master.dataStorage.lightStore.initFavouritesScenes(requireContext())
            }
            else {
                starMyWelcome.visibility = View.INVISIBLE
                starMyGoodbye.visibility = View.INVISIBLE
                starMyEco.visibility = View.INVISIBLE
                starSunset.visibility = View.INVISIBLE
            }
            updateCustomSceneHelpText(master)
        }
        // Only welcome, goodbye and sunset get their monitor icon state refreshed here; the eco
        // button is not refreshed.
        updateMasterSceneIconState(requireContext(), PresetScenes.SCENE_MY_WELCOME.id)
        updateMasterSceneIconState(requireContext(), PresetScenes.SCENE_MY_GOODBYE.id)
        updateMasterSceneIconState(requireContext(), PresetScenes.SCENE_MY_SUNSET.id)

        // The three action strings must match the ones handled in SceneUpdateReceiver.onReceive.
        val filter = IntentFilter("com.renrilin.advantage.lightSunsetTimeUpdate")
        filter.addAction("com.renrilin.advantage.lightSceneUpdate")
        filter.addAction("com.renrilin.advantage.numberOfLightSceneUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(sceneUpdateReceiver, filter)
    }

    /**
     * A long press on a grid item opens the rename dialog. A position holding no scene starts a
     * new one: the first free name of the form Scene N is chosen, for example Scene 3 when Scene 1
     * and Scene 2 exist, and a fresh id is assigned. Otherwise the stored scene is loaded into
     * editSceneData. Negative positions are ignored.
     */
    override fun onLongPress(view: View?, itemPosition: Int) {
        if (itemPosition < 0) {
            return
        }
        // Was long press so show a rename dialog.
        synchronized(MasterStore::class.java)
        {
            val master = MasterStore.getInstance()
            val sceneToRename: Scene? =
                master.dataStorage.lightScenes.getSceneAtPosition(itemPosition)
            if (sceneToRename == null) {
                // newScene true makes showRenameDialog hide the delete button and makes
                // deleteScene skip the store.
                master.dataStorage.sceneStore.newScene = true

                // We need to create a name for the new scene
                var newSceneNumber = 1
                // A do-while sets the name at least once before the duplicate check, and it stops
                // at the first unused number.
                do {
                    master.dataStorage.sceneStore.editSceneData.name = "Scene $newSceneNumber"
                    newSceneNumber++
                } while (master.dataStorage.lightScenes.checkDuplicateName(master.dataStorage.sceneStore.editSceneData.name!!))
                assignNewSceneId(master)
            } else {
                // Put a copy of this scene its edit scene object
                // that we are going to rename
                master.dataStorage.sceneStore.newScene = false
                // newScene false makes the dialog offer delete for this scene.
                master.dataStorage.sceneStore.editSceneData.update(null, sceneToRename, null)
            }
            showRenameDialog(master.dataStorage.sceneStore.editSceneData)
        }
    }

    /**
     * Does nothing when no dialog is open; clearing the field lets showRenameDialog and onPause
     * call it repeatedly.
     */
    private fun dismissRenameDialog() {
        renameDialog?.let {
            it.dismiss()
            renameDialog = null
        }
    }

    /**
     * Ends an edit session for the cancel, back key, save and delete paths. It closes the dialog,
     * hides the keyboard using the text field's window token, and unpauses the scene updates that
     * showRenameDialog paused.
     */
    private fun cancelSceneEdit() {
        dismissRenameDialog()
        hideKeyboard()
        synchronized(MasterStore::class.java)
        { val master = MasterStore.getInstance()
            master.dataStorage.lightScenes.setScenesPaused(requireContext(), false)
        }
    }

    /**
     * Shared by onPause, the back arrow and the Add button.
     */
    private fun dismissTabsSelectionDialog() {
        tabsSelectionDialog?.let {
            it.dismiss()
            tabsSelectionDialog = null
        }
    }

    /**
     * Listener for the dialog's delete button. It holds the fragment and scene weakly so the
     * listener does not keep them alive. If either was null at construction, a click does nothing.
     */
    private class DeleteSceneClickListener(fragment: LightsScenesFragment?, scene: Scene?) : View.OnClickListener {
        private var fragmentRef: WeakReference<LightsScenesFragment>? = null
        private var sceneRef: WeakReference<Scene>? = null

        init {
            if (fragment != null) {
                this.fragmentRef = WeakReference(fragment)
            }
            if (scene != null) {
                this.sceneRef = WeakReference(scene)
            }
        }

        override fun onClick(v: View) {
            val fragment = fragmentRef
            val scene = sceneRef
            if (fragment != null && scene != null) {
                fragment.get()!!.deleteScene(scene.get())
            }
        }
    }

    /**
     * Only a scene that already exists is deleted; for a new, unsaved scene the dialog just
     * closes. The name is blanked and the scene sent through LightFunctions before it is removed
     * locally. Scene updates are then blocked and a reset is scheduled 4000 ms later; the reset is
     * cancelled first, so repeated deletes push the deadline out rather than stacking.
     */
    private fun deleteScene(scene: Scene?) {
        synchronized(MasterStore::class.java)
        {
            val master = MasterStore.getInstance()

            if (!master.dataStorage.sceneStore.newScene) {
                scene!!.name = ""
                persistScene(scene)
                master.dataStorage.lightScenes.deleteScene(requireContext(), scene.id)
                master.dataStorage.lightScenes.setBlockSceneUpdates(editTxtRenameFav.context, true)

                // Timer to make sure the update block is removed again
                handler.removeCallbacks(blockUpdatesResetTask)
                handler.postDelayed(blockUpdatesResetTask, 4000)
            }
        }
        // Runs in both cases, outside the lock.
        cancelSceneEdit()
    }

    private fun hideKeyboard() {
        // The unchecked cast on a nullable result requires the fragment to be attached to an
        // activity.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editTxtRenameFav.windowToken, 0)
    }


    /**
     * Replaces the scene's light map with one entry per id in lightStore.lightList. Each entry is
     * copied from the stored light and then set on or off by currentOn. With dim set, lights whose
     * type is 2 get value 100. Every entry is marked enabled in the scene and keyed by the copied
     * light's own id; null ids are skipped. Callers use on for welcome, off for goodbye, and on
     * with dim for sunset.
     */
    private fun populateSceneLights(
        scene: Scene,
        master: MasterStore,
        currentOn: Boolean,
        dim: Boolean
    ) {
        // An existing map is reused but cleared first, so no light from an earlier fill survives.
        if (scene.lights == null) {
            scene.lights = TreeMap()
        } else {
            scene.lights!!.clear()
        }
        for (id in master.dataStorage.lightStore.lightList) {
            val fromLight = master.dataStorage.lightStore.getLight(id)
            if (id != null) {
                val newLight = Light()
                newLight.update(null, fromLight, null)
                if (currentOn) {
                    newLight.state = ToggleState.on
                } else {
                    newLight.state = ToggleState.off
                }
                if (dim) {
                    if (newLight.type != null && newLight.type == 2) {
                        newLight.value = 100
                    }
                }
                newLight.enableInScene = true
                scene.lights!![newLight.id] = newLight
            }
        }
    }

    /**
     * Tries ids s10001, s10002 and so on until getScene finds no scene with that id, leaving the
     * free id in editSceneData.id. Example: with s10001 and s10002 taken, the result is s10003.
     * Past 10012 an exception is reported on each further step, but the search still continues
     * until a free id is found.
     */
    private fun assignNewSceneId(master: MasterStore) {
        var newSceneIdNumber = 10001

        //Ensure it doesn't overlap with an existing id.
        var foundNewId = false
        while (!foundNewId) {
            master.dataStorage.sceneStore.editSceneData.id = "s$newSceneIdNumber"
            if (master.dataStorage.lightScenes.getScene(master.dataStorage.sceneStore.editSceneData.id) == null) {
                foundNewId = true
            } else {
                newSceneIdNumber++
                if (newSceneIdNumber > 10012) {
                    AppUtils.reportException(NullPointerException("Scene ID overflow"))
                }
            }
        }
    }

    /**
     * Sends the scene through LightFunctions; deleteScene uses it with a blanked name.
     */
    private fun persistScene(scene: Scene) {
        LightFunctions.getInstance().setLightScene(requireContext(), scene)
    }

    /**
     * Handles the three local broadcasts. A sunset time change refreshes the sunset text. A scene
     * update refreshes that preset's monitor icon, and for the sunset scene its text first. A
     * scene count change refreshes the help text. If the fragment has been collected, the
     * broadcast is dropped.
     */
    private class SceneUpdateReceiver(fragmentLightsScenes: LightsScenesFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<LightsScenesFragment> = WeakReference(fragmentLightsScenes)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return

            when (intent.action) {
                null -> Timber.d("Warning null intent.getAction")
                "com.renrilin.advantage.lightSunsetTimeUpdate" -> synchronized(MasterStore::class.java) {
                    fragment.setSunsetTimeText(MasterStore.getInstance().mySunsetTime)
                }
                "com.renrilin.advantage.lightSceneUpdate" -> {
                    val sceneID = intent.getStringExtra("sceneID")
                    // The text is updated before the icon state, so the monitor icon copies the
                    // sunset image's new alpha.
                    if (sceneID != null && sceneID == PresetScenes.SCENE_MY_SUNSET.id) {
                        // Must update the sunset scene text fields
                        synchronized(MasterStore::class.java) {
                            fragment.setSunsetTimeText(MasterStore.getInstance().mySunsetTime)
                        }
                    }
                    // Called for any scene id, including null and custom ids, which
                    // updateMasterSceneIconState ignores.
                    fragment.updateMasterSceneIconState(context, sceneID)
                }
                "com.renrilin.advantage.numberOfLightSceneUpdate" -> synchronized(MasterStore::class.java)
                { fragment.updateCustomSceneHelpText(
                    MasterStore.getInstance()
                )
                }
            }
        }
    }

    /**
     * Dismisses whichever snackbar is current in the shared companion field at run time, which may
     * differ from the one shown when the task was posted.
     */
    private class DismissSnackbarTask : Runnable {
        override fun run() {
            sceneSnackbar?.dismiss()
        }
    }

    /**
     * Clears the scene update block that deleteScene set; because the context is held weakly, a
     * collected context makes the run do nothing.
     */
    private class BlockUpdatesResetTask(context: Context?) : Runnable {
        val contextRef: WeakReference<Context?> = WeakReference(context)
        override fun run() {
            contextRef.get()?.let { context ->
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().dataStorage.lightScenes.setBlockSceneUpdates(
                        context, false
                    )
                }
            }
        }
    }

    /**
     * Builds the scene dialog and pauses scene updates while it is open. Ids shorter than three
     * characters get the preset form: the name field is hidden, delete is relabelled reset, and
     * the description comes from the matching string. Longer ids get the custom form: delete shows
     * only for an existing scene, and the keyboard opens. Button wiring and text set-up happen
     * after the lock is released.
     */
    private fun showRenameDialog(scene: Scene) {
        dismissRenameDialog()

        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            master.dataStorage.lightScenes.setScenesPaused(requireContext(), true)
            renameDialog = Dialog(requireContext())
            renameDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            renameDialog?.setContentView(R.layout.dialog_scene_rename)
            renameDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            editTxtRenameFav = renameDialog!!.findViewById(R.id.editScene)
            // If this is a master scene we need to change the form
            if (scene.id!!.length < 3) {
                // This has to be a master scene
                val title =
                    renameDialog!!.findViewById<TextView>(R.id.dialog_title)
                val renameDescription =
                    renameDialog!!.findViewById<TextView>(R.id.renameDescription)
                val btnDelete =
                    renameDialog!!.findViewById<Button>(R.id.btnDelete)
                btnDelete.text = "reset"
                title.text = "Save Master Scene"
                editTxtRenameFav.visibility = View.GONE
                // For s3 the dialog can only be closed: save and reset are hidden, and cancel
                // takes the round button style in their place.
                when (scene.id) {
                    "s1" -> renameDescription.text =
                        getResources().getString(R.string.masterSceneWelcomeTextString)
                    "s2" -> renameDescription.text =
                        getResources().getString(R.string.masterSceneGoodbyeTextString)
                    "s3" -> {
                        renameDescription.text =
                                "This scene dims your brightest lights, and can save you money."
                        renameDialog!!.findViewById<View>(R.id.btnSave).visibility = View.GONE
                        btnDelete.visibility = View.GONE
                        val btnCancel =
                            renameDialog!!.findViewById<Button>(R.id.btnCancel)
                        btnCancel.setBackgroundResource(R.drawable.round_button)
                        btnCancel.setPadding(0, 0, 0, 0)
                    }
                    "s4" -> renameDescription.text =
                        getResources().getString(R.string.masterSceneSunsetTextString)
                }
            } else {
                val btnDelete =
                    renameDialog!!.findViewById<Button>(R.id.btnDelete)
                // newScene is set by the caller before this runs, so it tells whether there is a
                // stored scene to delete.
                if (master.dataStorage.sceneStore.newScene) {
                    btnDelete.visibility = View.GONE
                } else {
                    btnDelete.visibility = View.VISIBLE
                }
                editTxtRenameFav.visibility = View.VISIBLE
                // Open the soft keyboard by default
                renameDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        }
        // Save and cancel go to this fragment's onClick; delete gets its own listener that carries
        // the scene.
        val saveButton = renameDialog!!.findViewById<View>(R.id.btnSave)
        saveButton.setOnClickListener(this)
        val deleteButton = renameDialog!!.findViewById<View>(R.id.btnDelete)
        deleteButton.setOnClickListener(DeleteSceneClickListener(this, scene))
        val cancelButton = renameDialog!!.findViewById<View>(R.id.btnCancel)
        cancelButton.setOnClickListener(this)
        // Touches outside do not close it, so the only exits are the buttons, the back key and the
        // keyboard done action, and each ends in cancelSceneEdit.
        renameDialog!!.setCanceledOnTouchOutside(false)
        editTxtRenameFav.setText(scene.name)
        // A default name such as Scene 4 is selected whole so it can be typed over; any other name
        // keeps the cursor at its end. scene.name is force-unwrapped, so the scene must have a
        // name here.
        if (scene.name!!.startsWith("Scene ")) {
            editTxtRenameFav.setSelectAllOnFocus(true)
        } else {
            editTxtRenameFav.setSelection(scene.name!!.length)
        }
        editTxtRenameFav.requestFocus()
        editTxtRenameFav.setOnEditorActionListener(this)
        // Back is consumed and routed through cancelSceneEdit so scene updates are unpaused; other
        // keys fall through.
        renameDialog!!.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelSceneEdit()
                true
            } else {
                false
            }
        }
        renameDialog!!.show()
    }

    /**
     * Shown instead of opening the editor for the eco scene. The snackbar is indefinite: OK clears
     * the shared field, and a timer dismisses it after 8000 ms, replacing any earlier timer. The
     * pressed state is cleared so the anchor view does not stay highlighted.
     */
    private fun showMyEcoSnackbar(view: View) {
        sceneSnackbar = Snackbar.make(view, "You can't edit MyEco scene", Snackbar.LENGTH_INDEFINITE)
            .setAction("OK") { sceneSnackbar = null }
        val snackBarView = sceneSnackbar!!.view
        snackBarView.setBackgroundColor(resources.getColor(R.color.snackbar_background))
        sceneSnackbar!!.show()
        handler.removeCallbacks(dismissSnackbarTask)
        handler.postDelayed(dismissSnackbarTask, 8000)
        view.isPressed = false
    }

    /**
     * Same pattern as the eco snackbar but without the custom background; used when the favourites
     * store returns false or the adapter reports a favourite event.
     */
    private fun showFavouriteLimitSnackbar(view: View) {
        sceneSnackbar = Snackbar.make(view, "Maximum number of favourite scenes reached", Snackbar.LENGTH_INDEFINITE)
            .setAction("OK") { sceneSnackbar = null }
        sceneSnackbar!!.show()
        handler.removeCallbacks(dismissSnackbarTask)
        handler.postDelayed(dismissSnackbarTask, 8000)
        view.isPressed = false
    }

    /**
     * Bridges adapter item events to the fragment through weak references to the fragment and the
     * root view. The root view anchors snackbars and is passed on to processEditingScene.
     * onFavourite and onEdit do nothing if either reference has been cleared.
     */
    private class SceneDragCallback(fragment: LightsScenesFragment?, view: View?) : SceneListener {
        private var fragmentRef: WeakReference<LightsScenesFragment>? = null
        private var viewRef: WeakReference<View>? = null

        init {
            if (fragment != null) {
                this.fragmentRef = WeakReference(fragment)
            }
            if (view != null) {
                this.viewRef = WeakReference(view)
            }
        }

        /**
         * itemPosition is not used; any favourite event from the adapter shows the limit snackbar.
         */
        override fun onFavourite(itemPosition: Int) {
            val view = viewRef?.get()
            val fragment = fragmentRef?.get()
            if (view != null && fragment != null) {
                fragment.showFavouriteLimitSnackbar(view)
            }
        }

        /**
         * For an empty slot, systems with a single kind of tab go straight to the editor using the
         * flags just computed, while others first ask which tabs to include. For an existing
         * scene, all five selection flags are cleared before editing. processEditingScene locks
         * again inside this block, which JVM monitors allow because they are reentrant.
         */
        override fun onEdit(itemPosition: Int) {
            val view = viewRef?.get()
            val fragment = fragmentRef?.get()
            if (fragment != null && view != null) {
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()
                    val sceneStore = master.dataStorage.sceneStore
                    val scene: Scene? =
                        master.dataStorage.lightScenes.getSceneAtPosition(itemPosition)
                    fragment.updateSceneTabsFlags(master)
                    if (scene == null) {
                        if (sceneStore.oneTabSystemOnly) {
                            // An empty id makes processEditingScene treat the position as a custom
                            // scene.
                            fragment.processEditingScene(view, "", itemPosition)
                        } else {
                            // Another system is present so we need to prompt for the tabs to be included
                            fragment.showTabsSelectionDialog(itemPosition)
                        }
                    } else {
                        sceneStore.myPlaceSelected = false
                        sceneStore.myAirSelected = false
                        sceneStore.myLightsSelected = false
                        sceneStore.monitorsSelected = false
                        sceneStore.sonosSelected = false
                        fragment.processEditingScene(view, "", itemPosition)
                    }
                }
            }
        }

        /**
         * Runs the scene at the position and shows an alert; a missing name appears as Scene.
         */
        override fun onSelect(itemPosition: Int) {
            val fragmentRef = fragmentRef
            val viewRef = viewRef
            if (fragmentRef != null && viewRef != null) {
                val fragment = fragmentRef.get()
                val view = viewRef.get()
                synchronized(MasterStore::class.java)
                {
                    val scene: Scene? =
                        MasterStore.getInstance().dataStorage.lightScenes.getSceneAtPosition(itemPosition)
                    if (scene != null) {
                        fragment!!.runScene(view, scene.id!!, scene.name ?: "Scene")
                    }
                }
            }
        }
    }

    /**
     * The view tag holds the id that setupSceneButton set. The four known ids get their display
     * names, and any other id runs with an empty name.
     */
    override fun onShortClick(view: View): Boolean {
        val id = view.tag as String
        Timber.d("onClick:$id")
        var name = ""
        when (id) {
            "s1" -> name = resources.getString(R.string.masterSceneWelcomeTextString)
            "s2" -> name = resources.getString(R.string.masterSceneGoodbyeTextString)
            "s3" -> name = resources.getString(R.string.masterSceneEcoTextString)
            "s4" -> name = resources.getString(R.string.masterSceneSunsetTextString)
        }
        runScene(view, id, name)
        return true
    }

    /**
     * Builds a new Scene from the id and name only, with an empty third argument, and asks
     * LightFunctions to run it. On phones the alert adds a note that editing is done on the wall
     * screen.
     */
    private fun runScene(view: View?, id: String, name: String?) {
        val scene = Scene(id, name, "")
        val lightFunctions = LightFunctions.getInstance()
        lightFunctions.runLightScene(requireContext(), scene)
        if (!hardwareInfo.isTablet()) {
            AppUtils.showMainAlert(activity,"Running scene - $name\nTo edit scene use your wall mounted touch screen")
        } else {
            AppUtils.showMainAlert(activity,"Running scene - $name")
        }
    }

    /**
     * Unlike onSelect, this passes the stored scene object itself and shows no alert.
     */
    override fun onItemTapped(view: View, itemPosition: Int) {
        Timber.d("onItemClick:$view")
        synchronized(MasterStore::class.java)
        {
            val scene: Scene? = MasterStore.getInstance().dataStorage.lightScenes.getSceneAtPosition(itemPosition)
            if (scene != null) {
                LightFunctions.getInstance().runLightScene(view.context, scene)
            }
        }
    }

    /**
     * Long clicks on preset buttons run the scene just like short clicks.
     */
    override fun onLongClick(view: View): Boolean {
        return onShortClick(view)
    }

    /**
     * One handler for every view that registered this fragment. A check area toggles its checkbox
     * and hides the warning. Add needs at least one ticked box, stores the choices in sceneStore
     * and opens the editor at tabPosition. The star toggles a favourite, and the edit button opens
     * the editor unless activation has expired.
     */
    override fun onClick(view: View) {
        // A nullable cast, because the dialog buttons carry no tag.
        val id = view.tag as? String
        when (view.id) {
            R.id.btnSave -> saveMasterScene()
            R.id.btnCancel -> cancelSceneEdit()
            // Each check-area branch does nothing when the tabs dialog is not open.
            R.id.monitorsCheckboxTouchAreaSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val monitorsCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.monitorsCheckboxSceneTabsSelection)
                monitorsCheckbox.isChecked = !monitorsCheckbox.isChecked
                val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                warningMessageText.visibility = View.INVISIBLE
            }
            R.id.myairCheckboxTouchAreaSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val myairCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.myairCheckboxSceneTabsSelection)
                myairCheckbox.isChecked = !myairCheckbox.isChecked
                val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                warningMessageText.visibility = View.INVISIBLE
            }
            R.id.mylightsCheckboxTouchAreaSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val mylightsCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.mylightsCheckboxSceneTabsSelection)
                mylightsCheckbox.isChecked = !mylightsCheckbox.isChecked
                val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                warningMessageText.visibility = View.INVISIBLE
            }
            R.id.myplaceCheckboxTouchAreaSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val myplaceCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.myplaceCheckboxSceneTabsSelection)
                myplaceCheckbox.isChecked = !myplaceCheckbox.isChecked
                val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                warningMessageText.visibility = View.INVISIBLE
            }
            R.id.sonosCheckboxTouchAreaSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val sonosCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.sonosCheckboxSceneTabsSelection)
                sonosCheckbox.isChecked = !sonosCheckbox.isChecked
                val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                warningMessageText.visibility = View.INVISIBLE
            }
            R.id.buttonAddSceneTabsSelection -> if (tabsSelectionDialog != null) {
                val myplaceCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.myplaceCheckboxSceneTabsSelection)
                val myairCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.myairCheckboxSceneTabsSelection)
                val mylightsCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.mylightsCheckboxSceneTabsSelection)
                val monitorsCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.monitorsCheckboxSceneTabsSelection)
                val sonosCheckbox = tabsSelectionDialog!!.findViewById<CheckBox>(R.id.sonosCheckboxSceneTabsSelection)
                // With nothing ticked, the warning shows and the dialog stays open.
                if (!myplaceCheckbox.isChecked &&
                    !myairCheckbox.isChecked &&
                    !mylightsCheckbox.isChecked &&
                    !monitorsCheckbox.isChecked &&
                    !sonosCheckbox.isChecked) {
                    val warningMessageText = tabsSelectionDialog!!.findViewById<TextView>(R.id.warningMessageTextSceneTabsSelection)
                    warningMessageText.visibility = View.VISIBLE
                } else {
                    synchronized(MasterStore::class.java) {
                        val master = MasterStore.getInstance()
                        val sceneStore = master.dataStorage.sceneStore
                        sceneStore.myPlaceSelected = myplaceCheckbox.isChecked
                        sceneStore.myAirSelected = myairCheckbox.isChecked
                        sceneStore.myLightsSelected = mylightsCheckbox.isChecked
                        sceneStore.monitorsSelected = monitorsCheckbox.isChecked
                        sceneStore.sonosSelected = sonosCheckbox.isChecked
                    }
                    // The dialog is closed before editing starts; tabPosition still holds the
                    // position recorded when it opened.
                    dismissTabsSelectionDialog()
                    processEditingScene(view, "", tabPosition)
                }
            }
            R.id.favourite_image -> {
                if (id == null) {
                    return
                }
                Timber.d("star pressed:$id")
                // A false result leads to the limit snackbar. On true, the icon is set from
                // containsSceneFav rather than flipped locally, so it matches the stored state.
                val favsOk = SharedPreferencesStore.toggleSceneFav(view.context, id)
                if (favsOk) {
                    if (view is ImageView) {
                        if (SharedPreferencesStore.containsSceneFav(view.context, id)) {
                            Timber.d("star on")
                            view.setImageResource(R.drawable.light_star_full)
                        } else {
                            Timber.d("star off")
                            view.setImageResource(R.drawable.light_star_empty)
                        }
                    }
                } else {
                    showFavouriteLimitSnackbar(view)
                }
            }
            R.id.button_edit_scene -> {
                Timber.d("edit scene button pressed")
                // An expired activation code opens the activation screen instead of the editor.
                if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                    val main = ActivityMain.getInstance()
                    main?.let { AppUtils.showMainMessage(it, "FragmentActivation", 0) }
                    return
                }
                Timber.d("onClick:$id")
                // -1 because preset edits are selected by id, not by grid position.
                processEditingScene(view, id, -1)
            }
        }
    }

    /**
     * Opens the scene time screen through showMainMessage and then closes the dialog; nothing is
     * written to the store here.
     */
    private fun saveMasterScene() {
        AppUtils.showMainMessage(activity, "FragmentSceneSetTime", 0)
        cancelSceneEdit()
    }

    /**
     * Loads editSceneData for the editor and then opens the phone or tablet edit screen. An empty
     * or null id means a custom scene at itemPosition, and a non-empty id means a preset. The eco
     * preset and negative positions return early without navigating.
     */
    private fun processEditingScene(
        view: View,
        id: String?,
        itemPosition: Int
    ) {
        synchronized(MasterStore::class.java)
        {
            val master = MasterStore.getInstance()
            // Runs before either branch fills the edit buffer.
            master.dataStorage.sceneStore.editSceneData.sanitiseData()
            var foundNewScene = false
            if (id == null || id.isEmpty()) {
                if (itemPosition < 0) {
                    return
                }
                Timber.d("ProcessEditingSceneRequest: custom scene pos:$itemPosition")
                val scene: Scene? = master.dataStorage.lightScenes.getSceneAtPosition(itemPosition)
                if (scene == null) {
                    master.dataStorage.sceneStore.newScene = true

                    // We need to create a name for the new scene
                    var newSceneNumber = 1
                    do {
                        master.dataStorage.sceneStore.editSceneData.name = "Scene $newSceneNumber"
                        newSceneNumber++
                    } while (master.dataStorage.lightScenes.checkDuplicateName(master.dataStorage.sceneStore.editSceneData.name!!))
                    assignNewSceneId(master)
                    // and a start/stop time
                    master.dataStorage.sceneStore.editSceneData.startTime =
                        Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE] / 15 * 15
                    // Start time is minutes since midnight rounded down to a quarter hour, and
                    // stop time is two hours later. Example at 14:37: start 14*60+30 = 870, stop
                    // 16*60+30 = 990. At 23:10 the stop is 25*60 = 1500, which wraps to 60.
                    master.dataStorage.sceneStore.editSceneData.airconStopTime =
                        (Calendar.getInstance()[Calendar.HOUR_OF_DAY] + 2) * 60 + Calendar.getInstance()[Calendar.MINUTE] / 15 * 15
                    if (master.dataStorage.sceneStore.editSceneData.airconStopTime!! >= 1440) {
                        master.dataStorage.sceneStore.editSceneData.airconStopTime =
                            master.dataStorage.sceneStore.editSceneData.airconStopTime!! - 1440
                    }
                    // A new custom scene starts with no active days and its timer enabled.
                    master.dataStorage.sceneStore.editSceneData.activeDays = 0
                    master.dataStorage.sceneStore.editSceneData.timerEnabled = true
                    master.dataStorage.sceneStore.editSceneData.myTimeEnabled = false
                } else {
                    // Missing timer fields on an existing scene are defaulted before copying.
                    // Unlike new scenes, these times are not rounded, so 14:37 gives 877.
                    if (scene.timerEnabled == null) scene.timerEnabled = false
                    if (scene.startTime == null) scene.startTime =
                        Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE]
                    if (scene.airconStopTime == null) scene.airconStopTime =
                        Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE]
                    if (scene.activeDays == null) scene.activeDays = 0
                    // Put a copy of this scene its edit scene object
                    // that we are going to edit
                    master.dataStorage.sceneStore.newScene = false
                    master.dataStorage.sceneStore.editSceneData.update(null, scene, null)
                }
            } else {
                Timber.d("ProcessEditingSceneRequest: master id:$id")
                // Eco cannot be edited; the snackbar is shown and nothing is changed.
                if (id == PresetScenes.SCENE_MY_ECO.id) {
                    showMyEcoSnackbar(view)
                    return
                }
                // Sets the tab flags from the system before deciding whether to keep them.
                updateSceneTabsFlags(master)
                var masterScene: Scene? = master.dataStorage.lightScenes.getMasterScene(id)
                // With no stored preset yet, a blank scene is created. For welcome, goodbye and
                // sunset it is filled with every light when the lights tab is selected.
                if (masterScene == null) {
                    foundNewScene = true
                    masterScene = Scene()
                    masterScene.timerEnabled = false
                    masterScene.myTimeEnabled = false
                } else {
                    foundNewScene = false
                    master.dataStorage.sceneStore.myPlaceSelected = false
                    master.dataStorage.sceneStore.myAirSelected = false
                    master.dataStorage.sceneStore.myLightsSelected = false
                    master.dataStorage.sceneStore.monitorsSelected = false
                    master.dataStorage.sceneStore.sonosSelected = false
                }
                if (foundNewScene) {
                    when (id) {
                        "s1" -> {
                            masterScene.name =
                                resources.getString(R.string.masterSceneWelcomeTextString)
                            if (masterScene.lights == null) {
                                if (master.dataStorage.sceneStore.myLightsSelected) {
                                    populateSceneLights(masterScene, master, true, false)
                                }
                            }
                        }

                        "s2" -> {
                            masterScene.name =
                                resources.getString(R.string.masterSceneGoodbyeTextString)
                            if (masterScene.lights == null) {
                                if (master.dataStorage.sceneStore.myLightsSelected) {
                                    populateSceneLights(masterScene, master, false, false)
                                }
                            }
                        }

                        "s3" -> masterScene.name = resources.getString(R.string.masterSceneEcoTextString)
                        "s4" -> {
                            masterScene.name =
                                resources.getString(R.string.masterSceneSunsetTextString)
                            if (masterScene.lights == null) {
                                if (master.dataStorage.sceneStore.myLightsSelected) {
                                    populateSceneLights(masterScene, master, true, true)
                                }
                            }
                        }

                        else -> masterScene.name = "Master Scene"
                    }

                    // On systems with more than one kind of tab, all flags are cleared afterwards,
                    // so only the light fill above used them.
                    if (!master.dataStorage.sceneStore.oneTabSystemOnly) {
                        master.dataStorage.sceneStore.myPlaceSelected = false
                        master.dataStorage.sceneStore.myAirSelected = false
                        master.dataStorage.sceneStore.myLightsSelected = false
                        master.dataStorage.sceneStore.monitorsSelected = false
                        master.dataStorage.sceneStore.sonosSelected = false
                    }
                }
                masterScene.id = id
                // Only the sunset preset keeps its timer flag; every preset gets zero start and
                // stop times and no active days.
                if (id != PresetScenes.SCENE_MY_SUNSET.id) {
                    masterScene.timerEnabled = false
                }
                masterScene.startTime = 0
                masterScene.airconStopTime = 0
                masterScene.airconStopTimeEnabled = false
                masterScene.activeDays = 0

                // Put a copy of this scene its edit scene object
                // that we are going to edit
                master.dataStorage.sceneStore.newScene = false
                master.dataStorage.sceneStore.editSceneData.update(null, masterScene, null)
            }

            // Runs for both branches once editSceneData holds the scene.
            master.dataStorage.sceneStore.workoutTabItemsToShow()
        }
        if (hardwareInfo.isTablet()) {
            AppUtils.showMainMessage(activity,"FragmentSceneSetTime", 0)
        } else {
            AppUtils.showMainMessage(activity,"FragmentSceneSetTimePhone", 0)
        }
    }

    /**
     * Sets the place, air and lights flags from the system's hardware flags. oneTabSystemOnly is
     * set when exactly one of those three is present and there are no monitors and no Sonos
     * devices. Example: aircons only with no monitors gives true, while aircons plus lights gives
     * false. The monitor list is force-unwrapped, so it must not be null.
     */
    private fun updateSceneTabsFlags(master: MasterStore) {
        master.dataStorage.sceneStore.myPlaceSelected =
            master.masterData.system.hasThingsBOG == true
        master.dataStorage.sceneStore.myAirSelected = master.masterData.system.hasAircons == true
        val hasMyLightsORMyThings =
            (master.masterData.system.hasLights == true || master.masterData.system.hasThingsLight == true)
        master.dataStorage.sceneStore.myLightsSelected = hasMyLightsORMyThings
        master.dataStorage.sceneStore.oneTabSystemOnly =
            ((master.dataStorage.sceneStore.myAirSelected && !master.dataStorage.sceneStore.myPlaceSelected
                    && !hasMyLightsORMyThings) || (!master.dataStorage.sceneStore.myAirSelected && master.dataStorage.sceneStore.myPlaceSelected
                    && !hasMyLightsORMyThings) || (!master.dataStorage.sceneStore.myAirSelected && !master.dataStorage.sceneStore.myPlaceSelected
                    && hasMyLightsORMyThings)) &&
                master.masterData.myMonitors.monitors!!.size == 0 &&
                    (sonosStore.getSonosListSubject().value?.size ?: 0) == 0
    }

    /**
     * The done key acts like save; returning false leaves the event unconsumed.
     */
    override fun onEditorAction(v: TextView, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == EditorInfo.IME_ACTION_DONE) {
            saveMasterScene()
        }
        return false
    }


    /**
     * Creates the tabs dialog and remembers the position for the Add button. All check areas and
     * Add are routed to onClick. Each checkbox row the system cannot use is hidden; the place and
     * lights rows also need their feature enabled.
     */
    private fun showTabsSelectionDialog(customScene: Int) {
        tabsSelectionDialog = Dialog(requireContext())
        tabsSelectionDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        tabsSelectionDialog!!.setContentView(R.layout.dialog_scene_tabs_selection)
        tabsSelectionDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val addButton = tabsSelectionDialog!!.findViewById<View>(R.id.buttonAddSceneTabsSelection)
        addButton.setOnClickListener(this)
        tabPosition = customScene
        val backImageView = tabsSelectionDialog!!.findViewById<View>(R.id.buttonBackSceneTabsSelection)
        backImageView.setOnClickListener { dismissTabsSelectionDialog() }
        val myPlaceCheckboxTA = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxTouchAreaSceneTabsSelection)
        myPlaceCheckboxTA.setOnClickListener(this)
        val myAirCheckboxTA = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxTouchAreaSceneTabsSelection)
        myAirCheckboxTA.setOnClickListener(this)
        val myLightsCheckboxTA = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxTouchAreaSceneTabsSelection)
        myLightsCheckboxTA.setOnClickListener(this)
        val monitorsCheckboxTA = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxTouchAreaSceneTabsSelection)
        monitorsCheckboxTA.setOnClickListener(this)
        val sonosCheckboxTA = tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxTouchAreaSceneTabsSelection)
        sonosCheckboxTA.setOnClickListener(this)

        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            val hasAirconTab = master.masterData.system.hasAircons == true
            val hasLights =
                master.masterData.system.hasLights == true || master.masterData.system.hasThingsLight == true
            val hasPlaceTab =
                master.masterData.system.hasThingsBOG == true
            val hasSonosTab = !sonosStore.getSonosListSubject().value.isNullOrEmpty()
            // The monitor list is force-unwrapped here as well.
            val hasMonitorsTab = master.masterData.myMonitors.monitors!!.size > 0
            if (!hasPlaceTab || !AppUtils.isFeatureEnabled(Feature.MY_PLACE)) {
                val myPlaceCheckboxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxLayoutSceneTabsSelection)
                myPlaceCheckboxLayout.visibility = View.GONE
            }
            if (!hasAirconTab) {
                val myAirCheckboxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxLayoutSceneTabsSelection)
                myAirCheckboxLayout.visibility = View.GONE
            }
            if (!hasLights || !AppUtils.isFeatureEnabled(Feature.MY_LIGHTS)) {
                val myLightsCheckboxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxLayoutSceneTabsSelection)
                myLightsCheckboxLayout.visibility = View.GONE
            }
            if (!hasMonitorsTab) {
                val monitorsCheckboxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxLayoutSceneTabsSelection)
                monitorsCheckboxLayout.visibility = View.GONE
            }
            if (!hasSonosTab) {
                val sonosCheckboxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxLayoutSceneTabsSelection)
                sonosCheckboxLayout.visibility = View.GONE
            }
        }
        tabsSelectionDialog!!.setCanceledOnTouchOutside(false)
        tabsSelectionDialog!!.show()
    }

    /**
     * Runs only on phones. With zero real scenes: if either tab flag is unknown, the help shows
     * with its current text; a lights or things tab selects the general text; neither selects the
     * air-only text. Any real scene hides the help.
     */
    private fun updateCustomSceneHelpText(master: MasterStore) {
        if (!hardwareInfo.isTablet()) {
            if (master.dataStorage.lightScenes.numberOfRealScenes() == 0) {
                if (master.masterData.system.drawThingsTab == null || master.masterData.system.drawLightsTab == null) {
                    customSceneHelpText.visibility = View.VISIBLE
                    return
                }
                if (master.masterData.system.drawLightsTab == true || master.masterData.system.drawThingsTab == true) {
                    customSceneHelpText.setText(R.string.scenes_custom_scene_help_string)
                } else {
                    customSceneHelpText.setText(R.string.scenes_custom_scene_help_for_myair_only_string)
                }
                customSceneHelpText.visibility = View.VISIBLE
            } else {
                customSceneHelpText.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the four preset buttons, records each in masterSceneButtonViews and keeps its star for
     * onResume. When NetworkAwareActivity.statusText equals FragmentPrograms, eco and sunset are
     * hidden without wiring but still stored in the map. The bottom row is hidden only when both
     * are gone.
     */
    fun setupSceneButtons(view: View) {
        // A fresh map on each call, so a second call drops the references to the old views.
        masterSceneButtonViews = HashMap()
        val mywelcome = view.findViewById<View>(R.id.light_summary_mywelcome)
        starMyWelcome = mywelcome.findViewById(R.id.favourite_image)
        setupSceneButton(
            PresetScenes.SCENE_MY_WELCOME.id,
            R.drawable.welcome, mywelcome
        )
        masterSceneButtonViews[PresetScenes.SCENE_MY_WELCOME.id] = mywelcome
        val mygoodbye = view.findViewById<View>(R.id.light_summary_mygoodbye)
        starMyGoodbye = mygoodbye.findViewById(R.id.favourite_image)
        setupSceneButton(
            PresetScenes.SCENE_MY_GOODBYE.id,
            R.drawable.goodbye, mygoodbye
        )
        masterSceneButtonViews[PresetScenes.SCENE_MY_GOODBYE.id] = mygoodbye
        myEco = view.findViewById<View>(R.id.light_summary_myeco)
        starMyEco = myEco.findViewById(R.id.favourite_image)
        if (NetworkAwareActivity.statusText.get() != "FragmentPrograms") {
            setupSceneButton(PresetScenes.SCENE_MY_ECO.id, R.drawable.myeco, myEco)
        } else {
            myEco.visibility = View.GONE
        }
        masterSceneButtonViews[PresetScenes.SCENE_MY_ECO.id] = myEco
        mySunset = view.findViewById(R.id.light_summary_sunset)
        starSunset = mySunset.findViewById(R.id.favourite_image)
        if (NetworkAwareActivity.statusText.get() != "FragmentPrograms") {
            setupSceneButton(
                PresetScenes.SCENE_MY_SUNSET.id,
                R.drawable.sunset_icon, mySunset
            )
        } else {
            mySunset.visibility = View.GONE
        }
        masterSceneButtonViews[PresetScenes.SCENE_MY_SUNSET.id] = mySunset
        if (myEco.visibility == View.GONE) {
            if (mySunset.visibility == View.GONE) masterSceneBottomRow?.visibility =
                View.GONE // Hide the bottom row
        }
    }


    /**
     * Wires both scene image buttons and the edit button to this fragment, with the id as tag,
     * then adjusts by device and id. On phones every preset loses its pencil and edit button, and
     * sunset binds its time views with percent margins. On tablets sunset binds its time views and
     * eco loses its edit controls. Finally the star is tagged and wired, and eco is made invisible
     * when unavailable.
     */
    private fun setupSceneButton(
        id: String,
        imageId: Int,
        view: View
    ) {
        val imageView = view.findViewById<View>(R.id.light_scene_button) as ViewScaledSceneName
        imageView.setOnClickListener(this)
        imageView.setCustomOnLongClickListener(this)
        // onShortClick casts this tag to String.
        imageView.tag = id
        imageView.text = ""
        val editButton = view.findViewById<View>(R.id.button_edit_scene) as Button
        editButton.setOnClickListener(this)
        editButton.tag = id
        val daysAndTimeLayout = view.findViewById<View>(R.id.daysAndTimeLayout)
        daysAndTimeLayout.visibility = View.GONE
        val fullImageView = view.findViewById<View>(R.id.full_light_scene_button) as ViewScaledSceneName
        fullImageView.setOnClickListener(this)
        fullImageView.setCustomOnLongClickListener(this)
        fullImageView.tag = id
        fullImageView.text = ""
        if (!hardwareInfo.isTablet()) {
            if (id == PresetScenes.SCENE_MY_SUNSET.id) {
                sunsetSceneImage =
                    view.findViewById<View>(R.id.light_sunset_scene_image) as ImageView
                sunsetSceneImage.setImageResource(imageId)
                sunsetSceneImage.visibility = View.VISIBLE
                sunsetNoLocationText = view.findViewById(R.id.light_sunset_scene_no_location)
                sunsetNoLocationImage = view.findViewById(R.id.light_sunset_scene_no_location_image)
                sunsetSceneNameText =
                    view.findViewById<View>(R.id.light_sunset_scene_name) as ViewScaledSunsetSceneName
                sunsetSceneTimeText =
                    view.findViewById<View>(R.id.light_sunset_scene_time) as ViewScaledSunsetSceneTime
                sunsetSceneTimeText.visibility = View.VISIBLE
                // Set initial text
                synchronized(MasterStore::class.java)
                { setSunsetTimeText(MasterStore.getInstance().mySunsetTime) }
                // Left margins are fractions of the parent width; for example, 0.35 places the
                // view 35% of the way across.
                setViewPercent(sunsetSceneTimeText, 0.35f)
                setViewPercent(sunsetSceneNameText, 0.35f)
                // One device model in landscape gets a smaller image margin than the 0.15 used
                // elsewhere.
                if (Build.MODEL == "PIC10GS8" && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setViewPercent(sunsetSceneImage, 0.1f)
                } else {
                    setViewPercent(sunsetSceneImage, 0.15f)
                }
                setViewPercent(sunsetNoLocationText, 0.35f)
                setViewPercent(sunsetNoLocationImage, 0.05f)
            } else {
                val sceneImage = view.findViewById<View>(R.id.my_eco_scene_image) as ImageView
                sceneImage.setImageResource(imageId)
            }
            view.findViewById<View>(R.id.image_pencil).visibility = View.GONE
            view.findViewById<View>(R.id.button_edit_scene).visibility = View.GONE
            imageView.setBackground(null)
        } else if (id == PresetScenes.SCENE_MY_SUNSET.id) {
            sunsetNoLocationText = view.findViewById(R.id.light_sunset_scene_no_location)
            sunsetNoLocationImage = view.findViewById(R.id.light_sunset_scene_no_location_image)
            val sunsetImage = view.findViewById<View>(R.id.light_sunset_scene_image) as ImageView
            sunsetImage.setImageResource(imageId)
            view.findViewById<View>(R.id.light_sunset_scene_image).visibility = View.VISIBLE
            sunsetSceneImage = view.findViewById(R.id.light_sunset_scene_image)
            sunsetSceneTimeText =
                view.findViewById<View>(R.id.light_sunset_scene_time) as ViewScaledSunsetSceneTime
            sunsetSceneTimeText.visibility = View.VISIBLE
            // Set initial text
            synchronized(MasterStore::class.java)
            { setSunsetTimeText(MasterStore.getInstance().mySunsetTime) }
        } else if (id == PresetScenes.SCENE_MY_ECO.id) {
            val ecoImage = view.findViewById<View>(R.id.my_eco_scene_image) as ImageView
            ecoImage.setImageResource(imageId)
            view.findViewById<View>(R.id.image_pencil).visibility = View.GONE
            view.findViewById<View>(R.id.button_edit_scene).visibility = View.GONE
            imageView.setBackground(null)
        } else {
            val sceneImage = view.findViewById<View>(R.id.light_scene_image) as ImageView
            sceneImage.setImageResource(imageId)
        }
        fullImageView.visibility = View.VISIBLE
        val starImageView = view.findViewById<View>(R.id.favourite_image) as ImageView
        starImageView.tag = id
        starImageView.setOnClickListener(this)
        // INVISIBLE rather than GONE keeps the button's layout slot.
        if (id == PresetScenes.SCENE_MY_ECO.id && (!LightFunctions.isMyEcoAvailable())) {
            myEco.visibility = View.INVISIBLE
        }
    }

    /**
     * Picks one of three looks from the stored sunset scene. Timer on with no time: the sun and
     * time are hidden, and the no-location icon and text show at 0.4 alpha. Timer on with a time:
     * sun and time show at full alpha. Timer off, or no stored scene: the sun and the disabled
     * text show at 0.4 alpha. Nothing changes until the sunset views are bound.
     */
    private fun setSunsetTimeText(sunsetTime: String?) {
        // Callers often already hold this lock; taking it again is allowed because JVM monitors
        // are reentrant.
        synchronized(MasterStore::class.java)
        {
            val scene =
                MasterStore.getInstance().dataStorage.lightScenes.getMasterScene(
                    PresetScenes.SCENE_MY_SUNSET.id)
            if (this::sunsetSceneImage.isInitialized && this::sunsetSceneTimeText.isInitialized) {
                if (scene?.timerEnabled != null && scene.timerEnabled!!) {
                    if (sunsetTime == null || sunsetTime.isEmpty()) {
                        sunsetSceneImage.setImageResource(R.drawable.sunset_icon)
                        sunsetSceneImage.visibility = View.GONE
                        sunsetNoLocationImage.setImageResource(R.drawable.no_loc)
                        sunsetNoLocationImage.visibility = View.VISIBLE
                        sunsetSceneTimeText.visibility = View.GONE
                        sunsetNoLocationText.visibility = View.VISIBLE
                        sunsetNoLocationText.alpha = 0.4f
                    } else {
                        sunsetSceneImage.setImageResource(R.drawable.sunset_icon)
                        sunsetSceneImage.visibility = View.VISIBLE
                        sunsetSceneImage.alpha = 1f
                        sunsetNoLocationImage.setImageResource(R.drawable.no_loc)
                        sunsetNoLocationImage.visibility = View.GONE
                        sunsetSceneTimeText.setText(sunsetTime)
                        sunsetSceneTimeText.visibility = View.VISIBLE
                        sunsetSceneTimeText.alpha = 1f
                        sunsetNoLocationText.visibility = View.GONE
                    }
                } else {
                    sunsetSceneImage.setImageResource(R.drawable.sunset_icon)
                    sunsetSceneImage.visibility = View.VISIBLE
                    sunsetSceneImage.alpha = 0.4f
                    sunsetNoLocationImage.setImageResource(R.drawable.no_loc)
                    sunsetNoLocationImage.visibility = View.GONE
                    sunsetSceneTimeText.setText(R.string.sunset_disabled_time_text)
                    sunsetSceneTimeText.visibility = View.VISIBLE
                    sunsetSceneTimeText.alpha = 0.4f
                    sunsetNoLocationText.visibility = View.GONE
                }
            }
            // Runs even when the sunset views are not bound; on phones with the feature on, it
            // sets the sunset button visible.
            if (!hardwareInfo.isTablet() && AppUtils.isFeatureEnabled(Feature.MY_SUNSET)) {
                mySunset.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows a monitors marker on a preset button when its stored scene lists at least one monitor:
     * tablets use the small image and phones the full-button overlay. Without monitors, both
     * markers are hidden. Null ids, ids missing from the map and presets with no stored scene
     * leave the button unchanged.
     */
    private fun updateMasterSceneIconState(context: Context, sceneID: String?) {
        if (sceneID == null) {
            return
        }
        val sceneButtonView = masterSceneButtonViews[sceneID] ?: return
        synchronized(MasterStore::class.java) {
            val scene = MasterStore.getInstance().dataStorage.lightScenes.getMasterScene(sceneID)
            if (scene != null) {
                if (scene.monitors != null) {
                    if (scene.monitors!!.size > 0) {
                        if (hardwareInfo.isTablet()) { // use monitors scene icon
                            sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image_full_button).visibility =
                                View.GONE
                            sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image).visibility =
                                View.VISIBLE
                        } else { // Bottom left corner scene icon
                            sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image_full_button).visibility =
                                View.VISIBLE
                            sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image).visibility =
                                View.INVISIBLE
                        }
                    } else {
                        sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image_full_button).visibility =
                            View.GONE
                        sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image).visibility =
                            View.INVISIBLE
                    }
                } else {
                    sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image_full_button).visibility =
                        View.GONE
                    sceneButtonView.findViewById<View>(R.id.monitor_in_scene_image).visibility = View.INVISIBLE
                }
                // The sunset marker copies the sunset image's alpha, so it dims with the button
                // when the timer is off; setSunsetTimeText must run first for the alpha to be
                // current.
                if (sceneID == PresetScenes.SCENE_MY_SUNSET.id) {
                    val sunsetImageView = sceneButtonView.findViewById<ImageView>(R.id.light_sunset_scene_image)
                    val montiorSceneImageBottomLeft =
                        sceneButtonView.findViewById<ImageView>(R.id.monitor_in_scene_image)
                    if (montiorSceneImageBottomLeft != null && sunsetImageView != null) {
                        montiorSceneImageBottomLeft.setAlpha(sunsetImageView.alpha)
                    }
                }
            }
        }
    }

    /**
     * Shared by all instances: one current snackbar and one handler for the delayed tasks.
     */
    companion object {
        private var sceneSnackbar: Snackbar? = null
        /**
         * The no-argument Handler binds to the looper of the thread that first initialises this
         * class.
         */
        private val handler = Handler()

        /**
         * Changes only the left margin percent. The view must sit in a percent layout, or the cast
         * throws ClassCastException, and a null view fails at the force-unwrap.
         */
        fun setViewPercent(view: View?, percent: Float) {
            val param = view!!.layoutParams as PercentLayoutHelper.PercentLayoutParams
            val info = param.percentLayoutInfo
            info.leftMarginPercent = percent
        }
    }

}
