/*
 * Edits the scene held in MasterStore's sceneStore.editSceneData: its name, timer state, active
 * days, start and stop times, MyTime flag, and the lights, things, aircons, monitors and sonos
 * entries chosen in a grid. The edited scene can then be saved, run or deleted. onCreateView binds
 * the views and posts a delayed task that builds the store's item list behind the grid. onResume
 * copies editSceneData into every control, and onClick writes each change straight back into it.
 * Before saving or running, copySceneItemsToStore rebuilds the scene's item maps from the grid
 * list, and validateSceneHasItems blocks a scene with none. Store reads and writes here happen
 * inside a lock on the MasterStore class, which the posted tasks and the sunset receiver also
 * take.
 */
package com.renrilin.advantage.lights

import java.util.TreeMap
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.ViewUserTouchArea
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.MonitorData
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.SceneStore
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.scenes.SceneEditAdapter2
import com.renrilin.advantage.sonos.Sonos
import com.renrilin.advantage.sonos.SonosRepository
import com.google.android.material.snackbar.Snackbar
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Implements the click and time-change listeners itself, so onClick and onTimeChanged serve the
 * page, the tab and time dialogs, the day buttons and both time pickers.
 */
class FragmentScenesTimeset : BaseFragment(), View.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * Dismisses the shared snackbar if one is set. It reads the companion field when it runs, so
     * it acts on whichever snackbar is current at that moment.
     */
    private class SnackbarDismisser : Runnable {
        override fun run() {
            if (snackbarInstance != null) {
                snackbarInstance!!.dismiss()
            }
        }
    }

    companion object {

        /**
         * Passed as the first argument to the debug log call at the end of copySceneItemsToStore.
         */
        private val className: String = FragmentScenesTimeset::class.java.name
        /**
         * The help pages are bundled asset files loaded into helpWebView. onResume and
         * updateHelpWebView choose among these constants by the same precedence, and
         * helpUrlMySunset names the same asset as helpUrlMyPlace.
         */
        private val helpUrlMyPlace =
            "file:///android_asset/mylights_myplace_help_set_scenes.html"
        private val helpUrlEzone = "file:///android_asset/aircon_help_set_scenes_ezone.html"
        private val helpUrlFujitsu =
            "file:///android_asset/aircon_help_set_scenes_fujitsu.html"
        private val helpUrlZone10e =
            "file:///android_asset/aircon_help_set_scenes_zone10e.html"
        private val helpUrlZone10ePlus =
            "file:///android_asset/aircon_help_set_scenes_zone10e+.html"
        private val helpUrlMySunset =
            "file:///android_asset/mylights_myplace_help_set_scenes.html"
        /**
         * Ordered Monday to Sunday. onCreateView tags the button at index i with i + 1, so Monday
         * carries tag 1 and Sunday tag 7, and those tags drive the activeDays bit arithmetic in
         * onResume and onClick.
         */
        private val dayButtonIds = intArrayOf(
            R.id.btnMonday,
            R.id.btnTuesday,
            R.id.btnWednesday,
            R.id.btnThursday,
            R.id.btnFriday,
            R.id.btnSaturday,
            R.id.btnSunday
        )

        /**
         * A single Handler shared by every instance through the companion; the no-argument
         * constructor binds it to the looper of the thread that first loads this class. Because it
         * is shared, removeCallbacksAndMessages(null) drops the store tasks and scroll hints
         * posted by any instance.
         */
        private val mainHandler = Handler()
        /**
         * Static, so it outlives any one fragment. onPause dismisses it and clears it.
         */
        private var snackbarInstance: Snackbar? = null
    }

    /**
     * Both store tasks take the MasterStore lock themselves and run later on mainHandler, after
     * the call that posted them has returned.
     */
    private val storeInitTask = StoreInitTask()
    private val storeRepopulateTask = StoreRepopulateTask()
    /**
     * Holds the fragment weakly, so a post still pending on the shared handler does not keep a
     * finished fragment reachable.
     */
    private val scrollHintTask = ScrollHintTask(this)
    private val sunsetReceiver = SunsetTimeReceiver(this)
    /**
     * Filled in onCreateView. Index i is the day with tag i + 1, and it is tied to activeDays bit
     * (i + 1) % 7.
     */
    private var dayButtons: Array<ToggleButton>? = null
    private var enableButton: ToggleButton? = null
    private var disableButton: ToggleButton? = null
    private var checkBoxMyTime: CheckBox? = null

    private var helpButton: ToggleButton? = null
    private var helpWebView: WebView? = null
    private var helpWebViewLayout: LinearLayout? = null
    /**
     * onCreateView replaces this with the store's own itemsAndGroupsForScene list, so this field
     * and the adapter refer to the list the store held at that moment. copySceneItemsToStore reads
     * the scene's items from it.
     */
    private var sceneItems = ArrayList<ThingItem>()
    private var lightsRecyclerView: LightsInSceneEditRecyclerView? = null
    /**
     * Fades from transparent to opaque. ScrollHintTask sets it to reverse and repeat forever,
     * giving a pulsing hint that lasts until clearAnimation is called.
     */
    private val scrollHintAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
    private var sceneAdapter: SceneEditAdapter2? = null
    private var planDaysLayout: LinearLayout? = null
    private var sunsetTimeLayout: LinearLayout? = null
    private var sunsetTimeText: TextView? = null
    private var noLocationLayout: LinearLayout? = null
    private var myTimeLayout: LinearLayout? = null

    private var sceneNameEdit: EditText? = null
    private var startStopTimeEditTouchArea: ViewUserTouchArea? = null
    private var startStopTimeLayout: ConstraintLayout? = null
    private var tabsSelectionEditButtonLayout: ConstraintLayout? = null
    private var sceneStartTimeText: TextView? = null
    private var airconStopTimeValueText: TextView? = null
    private var airconStopTimeText: TextView? = null
    private var setTimeLayout: LinearLayout? = null
    private var setTheTimeText: TextView? = null
    /**
     * Each dialog is kept in a field when built, and the dismiss helpers clear the field. The show
     * methods check isShowing so a second copy is not stacked on an open one.
     */
    private var tabsSelectionDialog: Dialog? = null
    private var snapshotEditDialog: Dialog? = null
    private var scrollForMoreText: TextView? = null
    private var timePickerDialog: Dialog? = null
    /**
     * Resolved through Koin when the fragment is constructed. showTabsSelectionDialog reads the
     * current value of its list subject to decide whether the sonos row appears.
     */
    private val sonosRepository: SonosRepository = KoinJavaComponent.get(SonosRepository::class.java)
    /**
     * Spacer views that onResume sets to INVISIBLE for the My Sunset scene. INVISIBLE rather than
     * GONE keeps the space they occupy.
     */
    private var dummyEnableDisablePadding: View? = null
    private var dummyMyTimePadding: LinearLayout? = null
    /**
     * Shown only for scenes whose id is longer than three characters. deleteButtonSpace is used
     * with safe calls, so a layout without that view is tolerated.
     */
    private var deleteButtonLayout: View? = null
    private var deleteButtonSpace: View? = null

    /**
     * Applies the timer state to the controls. Off dims the day, time and MyTime areas to 0.3
     * alpha and disables them for every scene. On restores them, except that the My Sunset scene
     * leaves planDaysLayout and startStopTimeLayout untouched, because onResume hides those rows
     * for that scene.
     */
    private fun applyEnabledState(scene: Scene, enabled: Boolean) {
        if (enabled) {
            if (scene.id != PresetScenes.SCENE_MY_SUNSET.id) {
                planDaysLayout!!.alpha = 1f
                startStopTimeLayout!!.alpha = 1f
            }
            myTimeLayout!!.alpha = 1f
        } else {
            planDaysLayout!!.alpha = 0.3f
            myTimeLayout!!.alpha = 0.3f
            startStopTimeLayout!!.alpha = 0.3f
        }
        if (enabled) {
            if (scene.id != PresetScenes.SCENE_MY_SUNSET.id) {
                setGroupEnabled(true, planDaysLayout)
                startStopTimeEditTouchArea!!.isEnabled = true
            }
            setGroupEnabled(true, myTimeLayout)
        } else {
            // setGroupEnabled also clears isClickable on every descendant, so the day buttons stop
            // taking clicks and do not just look disabled.
            setGroupEnabled(false, planDaysLayout)
            setGroupEnabled(false, myTimeLayout)
            startStopTimeEditTouchArea!!.isEnabled = false
        }
    }

    /**
     * Posted from onCreateView. Under the MasterStore lock it rebuilds the store's item and group
     * list for the edited scene. It then passes each item, in list order, to
     * checkAndUpdateGroupIncludedStateInEditSceneForAnItem.
     */
    private class StoreInitTask : Runnable {
        override fun run() {
            synchronized(MasterStore::class.java) {
                val store = MasterStore.getInstance()
                store.dataStorage.sceneStore.initStoreItemsAndGroupsForScene(true, true)
                val items = store.dataStorage.sceneStore.itemsAndGroupsForScene
                for (item in items) {
                    store.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)
                }
            }
        }
    }

    /**
     * Posted after the tab choice changes, or when onResume picks tabs for a one-tab system. It
     * repopulates the store's scene item list under the same lock.
     */
    private class StoreRepopulateTask : Runnable {
        override fun run() {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().dataStorage.sceneStore.repopulateStoreItemsAndGroupsForSceneEdit()
            }
        }
    }

    /**
     * Runs a second after the grid is set up or the tabs change. If the grid's content is taller
     * than its visible height, it shows scrollForMoreText pulsing. Otherwise it hides the text and
     * removes every scroll listener from the grid, including the one waiting to hide the hint.
     */
    private class ScrollHintTask(fragment: FragmentScenesTimeset) : Runnable {
        private val fragmentRef: WeakReference<FragmentScenesTimeset> = WeakReference(fragment)

        override fun run() {
            // Returns quietly once the fragment has been collected.
            val fragment = fragmentRef.get() ?: return
            val lightsRecyclerView = fragment.lightsRecyclerView!!
            if (lightsRecyclerView.computeVerticalScrollRange() > lightsRecyclerView.height) {
                val scrollForMoreText = fragment.scrollForMoreText!!
                scrollForMoreText.visibility = View.VISIBLE
                fragment.scrollHintAnimation.duration = 1500L
                fragment.scrollHintAnimation.startOffset = 300L
                fragment.scrollHintAnimation.repeatMode = Animation.REVERSE
                fragment.scrollHintAnimation.repeatCount = Animation.INFINITE
                scrollForMoreText.startAnimation(fragment.scrollHintAnimation)
            } else {
                val scrollForMoreText = fragment.scrollForMoreText!!
                scrollForMoreText.clearAnimation()
                scrollForMoreText.visibility = View.GONE
                lightsRecyclerView.clearOnScrollListeners()
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. The weak reference keeps it from holding the
     * fragment, and only the My Sunset scene reacts to a sunset time update.
     */
    private class SunsetTimeReceiver(fragment: FragmentScenesTimeset) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<FragmentScenesTimeset> = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            synchronized(MasterStore::class.java) {
                val store = MasterStore.getInstance()
                val action = intent.action
                // A null action is logged and ignored. Only the sunset update action changes the
                // screen, and only while the My Sunset scene is the one being edited.
                if (action == null) {
                    Timber.d("Warning null intent.getAction")
                } else if (action == "com.renrilin.advantage.lightSunsetTimeUpdate") {
                    Timber.d("sunset :" + store.mySunsetTime)
                    if (store.dataStorage.sceneStore.editSceneData.id == PresetScenes.SCENE_MY_SUNSET.id) {
                        fragment.updateSunsetUi(store)
                    }
                }
            }
        }
    }

    /**
     * With a non-empty sunset time, shows that time and makes the enable and disable toggles
     * usable at full alpha. With a null or empty time, shows the no-location layout and disables
     * and dims both toggles, so the timer state cannot be changed until a time arrives.
     */
    private fun updateSunsetUi(store: MasterStore) {
        if (store.mySunsetTime != null && store.mySunsetTime!!.isNotEmpty()) {
            noLocationLayout!!.visibility = View.GONE
            sunsetTimeText!!.visibility = View.VISIBLE
            sunsetTimeText!!.text = store.mySunsetTime
            enableButton!!.isEnabled = true
            disableButton!!.isEnabled = true
            enableButton!!.alpha = 1.0f
            disableButton!!.alpha = 1.0f
        } else {
            noLocationLayout!!.visibility = View.VISIBLE
            sunsetTimeText!!.visibility = View.GONE
            enableButton!!.isEnabled = false
            disableButton!!.isEnabled = false
            enableButton!!.alpha = 0.3f
            disableButton!!.alpha = 0.3f
        }
    }

    /**
     * Times are minutes after midnight. Example: startTime 1320 and airconStopTime 360 give 360 <=
     * 1320, so the stop text gets a trailing asterisk; equal times get one too. Both times are
     * dereferenced with !!, so a null time throws here.
     */
    private fun updateTimeTexts(s: Scene) {
        sceneStartTimeText!!.text = AppUtils.formatTime12h(s.startTime)
        val stopTime = AppUtils.formatTime12h(s.airconStopTime)
        // a stop time not after the start time falls on the next day
        val text = if (s.airconStopTime!! <= s.startTime!!) {
            "$stopTime *"
        } else {
            stopTime
        }
        airconStopTimeValueText!!.text = text
    }

    /**
     * Walks the whole subtree depth first, setting enabled and clickable on every child and
     * recursing into child groups; the root itself only gets isEnabled. A null group throws at the
     * !!.
     */
    private fun setGroupEnabled(enabled: Boolean, group: ViewGroup?) {
        val g = group!!
        g.isEnabled = enabled
        val n = g.childCount
        for (i in 0 until n) {
            val child = g.getChildAt(i)
            child.isEnabled = enabled
            child.isClickable = enabled
            if (child is ViewGroup) {
                setGroupEnabled(enabled, child)
            }
        }
    }

    /**
     * Nulls the field after dismissing, so the next show call builds a fresh dialog instead of
     * reusing a closed one.
     */
    private fun dismissSnapshotDialog() {
        snapshotEditDialog?.let {
            it.dismiss()
            snapshotEditDialog = null
        }
    }

    private fun dismissTabsDialog() {
        tabsSelectionDialog?.let {
            it.dismiss()
            tabsSelectionDialog = null
        }
    }

    private fun dismissTimePickerDialog() {
        timePickerDialog?.let {
            it.dismiss()
            timePickerDialog = null
        }
    }

    /**
     * Returns true as soon as any of the five item maps is non-empty. With all five empty, it
     * shows an error dialog, keeps it in snapshotEditDialog so the OK button can close it, and
     * returns false so the caller stops before saving. Each map is read with !!.
     * copySceneItemsToStore gives all five fresh maps just before every call here.
     */
    private fun validateSceneHasItems(v: View, s: Scene): Boolean {
        if (s.lights!!.size != 0 ||
            s.things!!.size != 0 ||
            s.aircons!!.size != 0 ||
            s.monitors!!.size != 0 ||
            s.sonos!!.size != 0) {
            return true
        }
        val dialog = Dialog(v.context)
        snapshotEditDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.program_clash_dialog_layout)
        (dialog.findViewById<View>(R.id.Message) as TextView).text = "Scene error"
        (dialog.findViewById<View>(R.id.renameDescription) as TextView).setText(R.string.noItemsControlledInSceneString)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        (dialog.findViewById<View>(R.id.buttonOK) as Button).setOnClickListener {
            snapshotEditDialog!!.dismiss()
            snapshotEditDialog = null
        }
        val lpnew = dialog.window!!.attributes
        lpnew.gravity = Gravity.CENTER_HORIZONTAL
        // Order matters here. The window stays unfocusable while show() runs, the activity's
        // system UI flags are copied onto the dialog's decor view, and only then is focus allowed,
        // so the dialog opens with the same system bar state as the activity.
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.show()
        dialog.window!!.decorView.systemUiVisibility = requireActivity().window.decorView.systemUiVisibility
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.setCanceledOnTouchOutside(false)
        return false
    }

    /**
     * Closes any earlier snapshot dialog and builds the delete confirmation in its place. The
     * delete button is made visible and wired only when editSceneData is non-null; otherwise only
     * cancel does anything.
     */
    private fun showDeleteSceneDialog() {
        dismissSnapshotDialog()
        snapshotEditDialog = Dialog(requireContext())
        snapshotEditDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        snapshotEditDialog!!.setContentView(R.layout.dialog_snapshot_edit)
        val d = snapshotEditDialog!!
        d.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        (d.findViewById<View>(R.id.dialog_title) as TextView).text = "delete scene"
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            if (store.dataStorage.sceneStore.editSceneData != null) {
                val deleteButton = d.findViewById<View>(R.id.btnDelete) as Button
                deleteButton.visibility = View.VISIBLE
                val editButton = d.findViewById<View>(R.id.btnEditProgram) as Button
                editButton.visibility = View.GONE
                (d.findViewById<View>(R.id.renameDescription) as TextView).text = "are you sure?"
                deleteButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Closes the dialog first. Then, under the lock, it checks that the scene
                        // exists in whichever store applies: local lightScenes when
                        // usesLocalScenes holds, otherwise masterData.myScenes. A scene not found
                        // there is left alone, but the navigation below still runs.
                        hideSnapshotDialog()
                        synchronized(MasterStore::class.java) {
                            val masterStore = MasterStore.getInstance()
                            if (AppUtils.usesLocalScenes()) {
                                if (masterStore.dataStorage.lightScenes.getScene(masterStore.dataStorage.sceneStore.editSceneData.id) != null) {
                                    deleteSceneFrom(masterStore.dataStorage.sceneStore.editSceneData)
                                }
                            } else {
                                if (masterStore.masterData.myScenes.scenes!!.containsKey(masterStore.dataStorage.sceneStore.editSceneData.id)) {
                                    deleteSceneFrom(masterStore.dataStorage.sceneStore.editSceneData)
                                }
                            }
                        }
                        // Navigates back with the first matching fragment name winning, in the
                        // order Lights, Things, Programs. A null last fragment returns, and a name
                        // matching none of them leaves this screen showing.
                        val lastFragment = SharedPreferencesStore.getLastFragment(requireContext()) ?: return
                        when {
                            lastFragment.contains("FragmentLights") -> AppUtils.changeFragment(activity, "FragmentLightsScenes", 0)
                            lastFragment.contains("FragmentThings") -> AppUtils.changeFragment(activity, "FragmentThingsScenes", 0)
                            lastFragment.contains("FragmentPrograms") -> AppUtils.changeFragment(activity, "FragmentPrograms", 0)
                        }
                    }
                })
            }

        }
        d.findViewById<View>(R.id.btnCancel).setOnClickListener { hideSnapshotDialog() }
        d.setCanceledOnTouchOutside(false)
        d.show()
    }

    private fun hideSnapshotDialog() {
        dismissSnapshotDialog()
    }

    /**
     * Blanks the scene's name and sends the scene through saveSceneToStorage. It drops the scene
     * from the favourites if SharedPreferencesStore lists it, then deletes it by id from
     * lightScenes. The caller already holds the MasterStore lock; Java monitors are reentrant, so
     * the nested synchronized on the same class does not block.
     */
    private fun deleteSceneFrom(s: Scene) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            s.name = ""
            saveSceneToStorage(s)
            val storage = store.dataStorage.lightScenes
            if (SharedPreferencesStore.containsSceneFav(requireContext(), s.id)) {
                SharedPreferencesStore.toggleSceneFav(requireContext(), s.id)
            }
            storage.deleteScene(requireContext(), s.id)
        }
    }

    /**
     * Passes the scene to LightFunctions.setLightScene. The continue, run-now and delete paths all
     * go through here.
     */
    private fun saveSceneToStorage(s: Scene) {
        LightFunctions.getInstance().setLightScene(requireContext(), s)
    }

    /**
     * Returns at once if the dialog is already showing. The four tab checkboxes start from the
     * store's selection flags. Rows for tabs the system lacks are hidden: aircon when hasAircons
     * is not true, lights and things also when their feature is off, monitors when the monitor map
     * is empty, and sonos when the repository list is empty.
     */
    private fun showTabsSelectionDialog() {
        if (tabsSelectionDialog != null && tabsSelectionDialog!!.isShowing) return
        tabsSelectionDialog = Dialog(requireContext())
        tabsSelectionDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        tabsSelectionDialog!!.setContentView(R.layout.dialog_scene_tabs_selection)
        tabsSelectionDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val td = tabsSelectionDialog!!
        (td.findViewById<View>(R.id.dialog_title) as TextView).text = "edit scene"
        val addButton = td.findViewById<View>(R.id.buttonAddSceneTabsSelection) as Button
        addButton.text = "ok"
        // The OK button and every row touch area route to onClick, which reads the checkboxes back
        // out of this dialog.
        addButton.setOnClickListener(this)

        tabsSelectionDialog!!.findViewById<View>(R.id.buttonBackSceneTabsSelection).setOnClickListener { dismissTabsDialog() }

        val helpButton = tabsSelectionDialog!!.findViewById<View>(R.id.buttonHelpSceneTabsSelection)
        helpButton.visibility = View.GONE
        val myPlaceCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxSceneTabsSelection) as CheckBox
        val myAirCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxSceneTabsSelection) as CheckBox
        val myLightsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxSceneTabsSelection) as CheckBox
        val monitorsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxSceneTabsSelection) as CheckBox
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val s = store.dataStorage.sceneStore
            myPlaceCheckBox.isChecked = s.myPlaceSelected
            myAirCheckBox.isChecked = s.myAirSelected
            myLightsCheckBox.isChecked = s.myLightsSelected
            monitorsCheckBox.isChecked = s.monitorsSelected
            // Each repopulate flag is set to the inverse of its tab's selection as it stands when
            // the dialog opens, before the user changes anything.
            s.disableAllMyPlaceItemsOnRepopulate = !s.myPlaceSelected
            s.enableAllMyAirItemsOnRepopulate = !s.myAirSelected
            s.enableAllMyLightsItemsOnRepopulate = !s.myLightsSelected
            s.disableAllMonitorsItemsOnRepopulate = !s.monitorsSelected
            s.disableAllSonosItemsOnRepopulate = !s.sonosSelected
            val hasAircon = store.masterData.system.hasAircons == true
            val hasLights = store.masterData.system.hasLights == true || store.masterData.system.hasThingsLight == true
            val hasThings = store.masterData.system.hasThingsBOG == true
            val monitors = store.masterData.myMonitors.monitors!!
            // value!! throws if the subject has not yet emitted a list.
            val sonos = sonosRepository.getSonosListSubject().value!!
            if (!hasAircon) {
                val myAirCheckBoxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxLayoutSceneTabsSelection)
                myAirCheckBoxLayout.visibility = View.GONE
            }
            if (!hasLights || !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)) {
                val myLightsCheckBoxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxLayoutSceneTabsSelection)
                myLightsCheckBoxLayout.visibility = View.GONE
            }
            if (!hasThings || !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE)) {
                val myPlaceCheckBoxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxLayoutSceneTabsSelection)
                myPlaceCheckBoxLayout.visibility = View.GONE
            }
            if (monitors.size <= 0) {
                val monitorCheckBoxLayout = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxLayoutSceneTabsSelection)
                monitorCheckBoxLayout.visibility = View.GONE
            }
            if (sonos.isEmpty()) {
                val sonosLayout = tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxLayoutSceneTabsSelection)
                sonosLayout.visibility = View.GONE
            }

        }

        // Touches on the row areas flip the checkboxes in onClick, which also hides the no-tab
        // warning.
        tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxTouchAreaSceneTabsSelection).setOnClickListener(this)
        tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxTouchAreaSceneTabsSelection).setOnClickListener(this)
        tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxTouchAreaSceneTabsSelection).setOnClickListener(this)
        tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxTouchAreaSceneTabsSelection).setOnClickListener(this)
        tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxTouchAreaSceneTabsSelection).setOnClickListener(this)

        tabsSelectionDialog!!.setCanceledOnTouchOutside(false)
        tabsSelectionDialog!!.show()
    }


    /**
     * Opens one dialog with two pickers, start time and aircon stop time. Both are set from the
     * edited scene and both report changes to onTimeChanged. The stop picker and the next-day note
     * are hidden when the aircon tab is not selected or when isZone10Unit26 holds for the store's
     * aircon.
     */
    private fun showTimePickerDialog() {
        if (timePickerDialog != null && timePickerDialog!!.isShowing) return
        timePickerDialog = Dialog(requireContext())
        timePickerDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog!!.setContentView(R.layout.dialog_scene_time_picker)
        timePickerDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val td = timePickerDialog!!

        val sceneStartTimePicker = td.findViewById<View>(R.id.tpSceneStart) as TimePicker
        AppUtils.setTimePickerInterval(sceneStartTimePicker)
        sceneStartTimePicker.setOnTimeChangedListener(this)

        val airconStopTimePicker = td.findViewById<View>(R.id.tpAirconStop) as TimePicker
        AppUtils.setTimePickerInterval(airconStopTimePicker)
        airconStopTimePicker.setOnTimeChangedListener(this)

        td.findViewById<View>(R.id.buttonOkSceneTimePicker).setOnClickListener(this)

        td.findViewById<View>(R.id.buttonCancelSceneTimePicker).setOnClickListener { dismissTimePickerDialog() }

        val nextDayInfoText = td.findViewById<View>(R.id.airconStopNextDayInfoText) as TextView
        val stopTitleText = td.findViewById<View>(R.id.airconStopTitleText) as TextView
        // With none of the three features enabled, the title is plain. Otherwise it notes that the
        // stop time applies to aircons only.
        if (!AppUtils.isFeatureEnabled(AppUtils.Feature.EVENTS) && !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE) && !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)) {
            stopTitleText.text = "Stop time:"
        } else {
            stopTitleText.text = "Stop time:\n(aircon only)"
        }
        val airconStopGroup = td.findViewById<View>(R.id.airconStopGroup) as Group
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val s = store.dataStorage.sceneStore
            // the minute spinner shows quarter hours
            sceneStartTimePicker.currentHour = s.editSceneData.startTime!! / 60
            // Example: startTime 495 gives hour 495 / 60 = 8 and spinner index (495 % 60) / 15 =
            // 1. buttonOkSceneTimePicker turns that back into 8 * 60 + 15 * 1 = 495. Minutes that
            // are not a multiple of 15 round down.
            sceneStartTimePicker.currentMinute = (s.editSceneData.startTime!! % 60) / 15

            airconStopTimePicker.currentHour = s.editSceneData.airconStopTime!! / 60
            airconStopTimePicker.currentMinute = (s.editSceneData.airconStopTime!! % 60) / 15


            // The note shows when the stop time is not after the start time. INVISIBLE rather than
            // GONE keeps its space and leaves onTimeChanged free to toggle it.
            if (s.editSceneData.airconStopTime!! <= s.editSceneData.startTime!!) {
                nextDayInfoText.visibility = View.VISIBLE
            } else {
                nextDayInfoText.visibility = View.INVISIBLE
            }

            if (!s.myAirSelected || AirconFunctions.isZone10Unit26(store.getAircon())) {
                // Setting the note to GONE also tells onTimeChanged to leave it hidden for the
                // rest of this dialog's life.
                airconStopGroup.visibility = View.GONE
                nextDayInfoText.visibility = View.GONE

            }
        }
        timePickerDialog!!.setCanceledOnTouchOutside(false)
        timePickerDialog!!.show()
    }

    /**
     * When visible, picks the help page by precedence: My Sunset first, then AppUtils.isFujitsu(),
     * then build flavor substrings, then the default page. It loads the page with a fresh
     * WebViewClient, so navigation stays inside this WebView. The name field is unfocusable while
     * help shows and regains focusability when help hides.
     */
    private fun updateHelpWebView(visible: Boolean, isMySunset: Boolean) {
        if (visible) {
            if (isMySunset) {
                Timber.d(helpUrlMySunset)
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(helpUrlMySunset)
            } else if (AppUtils.isFujitsu()) {
                Timber.d(helpUrlFujitsu)
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(helpUrlFujitsu)
            } else if (ActivityMain.getFlavor()?.contains("ezone") == true) {
                Timber.d(helpUrlEzone)
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(helpUrlEzone)
            } else if (ActivityMain.getFlavor()?.contains("zone10") == true) {
                // This branch refreshes the aircon info under the lock before choosing between the
                // two variants of the help page.
                synchronized(MasterStore::class.java) {
                    AirconFunctions.refreshAirconInfo()
                    if (AirconFunctions.isZone10eLogo(MasterStore.getInstance().getAircon())) {
                        Timber.d(helpUrlZone10ePlus)
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(helpUrlZone10ePlus)
                    } else {
                        Timber.d(helpUrlZone10e)
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(helpUrlZone10e)
                    }
                }
            } else {
                Timber.d(helpUrlMyPlace)
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(helpUrlMyPlace)
            }
            sceneNameEdit!!.isFocusable = false
            helpWebViewLayout!!.visibility = View.VISIBLE
        } else {
            sceneNameEdit!!.isFocusable = true
            sceneNameEdit!!.isFocusableInTouchMode = true
            helpWebViewLayout!!.visibility = View.GONE
        }
    }

    /**
     * Inflates the layout, binds every view field and listener, and schedules the delayed store
     * init and scroll hint on mainHandler. The controls get their values later, in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_scene_times, group, false)
        lightsRecyclerView = view.findViewById<View>(R.id.recycler_view_in_scence_edit_lights_group) as LightsInSceneEditRecyclerView
        lightsRecyclerView!!.setHasFixedSize(true)
        val layoutManager: GridLayoutManager
        // The column count comes from integer resources, one for landscape and one for portrait.
        // group!! throws if the view is inflated without a container.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(
                group!!.context,
                resources.getInteger(R.integer.number_lights_horizontal_edit_scene)
            )
        } else {
            layoutManager = GridLayoutManager(
                group!!.context,
                resources.getInteger(R.integer.number_lights_portrait)
            )
        }
        lightsRecyclerView!!.setLayoutManager(layoutManager)
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            // sceneItems now refers to the store's list, so clearing it empties the store's list
            // too. The grid therefore starts blank until the posted init task rebuilds the store's
            // items.
            sceneItems = store.dataStorage.sceneStore.itemsAndGroupsForScene
            sceneItems.clear()
        }
        sceneAdapter = SceneEditAdapter2(layoutManager, sceneItems)
        // Drops anything still pending on the shared handler. It then posts the init task 10 ms
        // later, and below, the scroll hint 1000 ms later.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(storeInitTask, 10)
        lightsRecyclerView!!.setAdapter(sceneAdapter)
        scrollForMoreText = view.findViewById<View>(R.id.scrollForMoreText) as TextView
        mainHandler.postDelayed(scrollHintTask, 1000)
        // Hides the hint on the first downward scroll and then removes itself, so it acts at most
        // once.
        lightsRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    val v = scrollForMoreText!!
                    v.clearAnimation()
                    v.visibility = View.INVISIBLE
                    recyclerView.removeOnScrollListener(this)
                }
            }
        })


        deleteButtonLayout = view.findViewById<View>(R.id.delete_button_layout)
        deleteButtonSpace = view.findViewById<View>(R.id.delete_button_space)

        setTheTimeText = view.findViewById<View>(R.id.set_the_time_text) as TextView
        setTimeLayout = view.findViewById<View>(R.id.set_time_layout) as LinearLayout

        (view.findViewById<View>(R.id.btnSetLocation) as Button).setOnClickListener(this)
        view.findViewById<View>(R.id.no_location_found_image) as ImageView


        helpButton = view.findViewById<View>(R.id.Help) as ToggleButton
        helpButton!!.setOnClickListener(this)
        helpWebViewLayout = view.findViewById<View>(R.id.layout_help_webview) as LinearLayout
        helpWebView = view.findViewById<View>(R.id.help_webview) as WebView
        sceneNameEdit = view.findViewById<View>(R.id.ProgramNameEditView) as EditText
        sceneNameEdit!!.setOnClickListener(this)
        sceneNameEdit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Done on the keyboard saves the name through saveSceneName. Returning false
                // leaves the default handling of the action to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        saveSceneName(store.dataStorage.sceneStore.editSceneData)
                    }
                }
                return false
            }
        })

        // Any touch reaching the page background hides the keyboard. Returning false lets the
        // touch carry on to other handlers.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (sceneNameEdit!!.visibility == View.VISIBLE) {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(sceneNameEdit!!.windowToken, 0)
                }
                return false
            }
        })


        planDaysLayout = view.findViewById<View>(R.id.layout_plan_days) as LinearLayout
        sunsetTimeLayout = view.findViewById<View>(R.id.layout_sunset_time) as LinearLayout

        sunsetTimeText = view.findViewById<View>(R.id.sunset_time_text) as TextView

        // The array is first filled with placeholder buttons so it is non-null, then each slot is
        // replaced with the layout's button. Tag i + 1 gives Monday 1 through Sunday 7.
        dayButtons = Array(dayButtonIds.size) { ToggleButton(requireContext()) }
        for (i in dayButtonIds.indices) {
            dayButtons!![i] = view.findViewById<View>(dayButtonIds[i]) as ToggleButton
            dayButtons!![i].tag = i + 1
            dayButtons!![i].setOnClickListener(this)
        }

        noLocationLayout = view.findViewById<View>(R.id.no_location_layout) as LinearLayout

        val tabsSelectionEditButton = view.findViewById<View>(R.id.tabsSelectionEditButton) as LinearLayout
        val tabsSelectionEditButtonTouchArea = view.findViewById<View>(R.id.tabsSelectionEditButtonTouchArea) as ViewUserTouchArea
        tabsSelectionEditButtonTouchArea.setBackgroundResIds(R.drawable.round_button_in_scene_edit, R.drawable.round_button_pressed_in_scene_edit)
        tabsSelectionEditButtonTouchArea.setButtonLookLayout(tabsSelectionEditButton)
        tabsSelectionEditButtonTouchArea.setOnClickListener(this)
        tabsSelectionEditButtonLayout = view.findViewById<View>(R.id.tabsSelectionEditButtonLayout) as ConstraintLayout

        startStopTimeLayout = view.findViewById<View>(R.id.layout_start_stop_time) as ConstraintLayout

        val startStopTimeEditButton = view.findViewById<View>(R.id.startStopTimeEditButton) as LinearLayout
        startStopTimeEditTouchArea = view.findViewById<View>(R.id.startStopTimeEditButtonTouchArea) as ViewUserTouchArea
        startStopTimeEditTouchArea!!.setBackgroundResIds(R.drawable.round_button_in_scene_edit, R.drawable.round_button_pressed_in_scene_edit)
        startStopTimeEditTouchArea!!.setButtonLookLayout(startStopTimeEditButton)
        startStopTimeEditTouchArea!!.setOnClickListener(this)

        sceneStartTimeText = view.findViewById<View>(R.id.scene_start_time_value_text) as TextView
        airconStopTimeValueText = view.findViewById<View>(R.id.aircon_stop_time_value_text) as TextView
        airconStopTimeText = view.findViewById<View>(R.id.aircon_stop_time_text) as TextView

        // The same three-feature test as the picker dialog's title.
        if (!AppUtils.isFeatureEnabled(AppUtils.Feature.EVENTS) && !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE) && !AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)) {
            airconStopTimeText!!.text = "Stop time:"
        } else {
            airconStopTimeText!!.text = "AC stop time:"
        }

        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        view.findViewById<View>(R.id.btnRunNow).setOnClickListener(this)
        view.findViewById<View>(R.id.btnDelete).setOnClickListener(this)
        view.findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        // Enable and disable act as a pair. A tap on either writes timerEnabled, forces that
        // button checked and the other unchecked, and reapplies the enabled state, so tapping an
        // already checked button leaves it checked.
        enableButton = view.findViewById<View>(R.id.btnEnable) as ToggleButton
        enableButton!!.isChecked = true
        enableButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    store.dataStorage.sceneStore.editSceneData.timerEnabled = true
                    enableButton!!.isChecked = true
                    disableButton!!.isChecked = !enableButton!!.isChecked
                    applyEnabledState(store.dataStorage.sceneStore.editSceneData, enableButton!!.isChecked)
                }
            }
        })
        disableButton = view.findViewById<View>(R.id.btnDisable) as ToggleButton
        disableButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    store.dataStorage.sceneStore.editSceneData.timerEnabled = false
                    disableButton!!.isChecked = true
                    enableButton!!.isChecked = !disableButton!!.isChecked
                    applyEnabledState(store.dataStorage.sceneStore.editSceneData, enableButton!!.isChecked)
                }
            }
        })

        dummyEnableDisablePadding = view.findViewById<View>(R.id.dummyPaddingEnableDisableButtonForPortrait)
        dummyMyTimePadding = view.findViewById<View>(R.id.dummy_layout_my_time_padding) as LinearLayout


        myTimeLayout = view.findViewById<View>(R.id.layout_my_time) as LinearLayout

        // Starts unchecked; onResume sets it from editSceneData.myTimeEnabled.
        checkBoxMyTime = view.findViewById<View>(R.id.checkBoxMytime) as CheckBox
        checkBoxMyTime!!.isChecked = false
        checkBoxMyTime!!.setOnClickListener(this)

        // The page does not resize for the keyboard. onPause puts ADJUST_RESIZE back on the activity
        // window.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        return view
    }

    /**
     * Keeps the old name when the field is blank or whitespace only. Either way it writes the
     * stored name back into the field and puts the cursor at its end. Example: typing three spaces
     * leaves s.name as it was and restores it on screen. A null s.name at that point throws at the
     * !!.
     */
    private fun saveSceneName(s: Scene) {
        if (sceneNameEdit!!.text != null) {
            val name = sceneNameEdit!!.text.toString()
            if (name.trim { it <= ' ' }.isNotEmpty() && name != "") {
                s.name = name
            }
        }
        sceneNameEdit!!.setText(s.name)
        sceneNameEdit!!.setSelection(s.name!!.length)
    }

    /**
     * On leaving: stops the adapter hearing store changes, restores the soft input mode, closes every dialog and the
     * snackbar, and clears the help toggle. It then unregisters the sunset receiver, logging
     * rather than throwing if that fails.
     */
    override fun onPause() {
        super.onPause()
        sceneAdapter!!.unregisterStoreListener()
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        snapshotEditDialog?.dismiss()
        dismissTimePickerDialog()
        dismissTabsDialog()

        snackbarInstance?.dismiss()
        snackbarInstance = null

        // Only the toggle is reset. The shared help mode in ActivityMain keeps its value, and
        // onResume sets the toggle back from it.
        helpButton!!.isChecked = false
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(sunsetReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    /**
     * On return: registers for sunset updates and sets every control from editSceneData. This
     * registration matches the unregister in onPause.
     */
    override fun onResume() {
        super.onResume()
        // Pairs with unregisterStoreListener in onPause, so the grid hears store changes only
        // while the fragment is resumed.
        sceneAdapter!!.registerStoreListener()

        val intentFilter = IntentFilter("com.renrilin.advantage.lightSunsetTimeUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            sunsetReceiver,
            intentFilter
        )

        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val s = store.dataStorage.sceneStore
            // INVISIBLE keeps the button's place in the layout while hiding the tab choice on a
            // one-tab system.
            if (s.oneTabSystemOnly) {
                tabsSelectionEditButtonLayout!!.visibility = View.INVISIBLE
            }

            // MyTime shows only when the lights tab is selected and MyTime is supported. Otherwise
            // one build flavor keeps its space as INVISIBLE and the others collapse it with GONE.
            if (s.myLightsSelected && LightFunctions.isMyTimeSupported()) {
                myTimeLayout!!.visibility = View.VISIBLE
            } else {
                val flavor = ActivityMain.getFlavor()
                if (flavor != null && flavor.contains("myair5")) {
                    myTimeLayout!!.visibility = View.INVISIBLE
                } else {
                    myTimeLayout!!.visibility = View.GONE
                }
            }

            // Scene ids longer than three characters get the full editor: times, days, enable
            // toggles, name, MyTime and delete. Shorter ids take the else branch, where the name
            // is locked and delete is hidden.
            if (s.editSceneData.id!!.length > 3) {
                // The stop time shows only when the aircon tab is selected and isZone10Unit26 is
                // false for the store's aircon, the same test the time picker dialog uses.
                if (s.myAirSelected && !AirconFunctions.isZone10Unit26(store.getAircon())) {
                    airconStopTimeValueText!!.visibility = View.VISIBLE
                    airconStopTimeText!!.visibility = View.VISIBLE
                } else {
                    airconStopTimeValueText!!.visibility = View.INVISIBLE
                    airconStopTimeText!!.visibility = View.INVISIBLE
                }

                updateTimeTexts(s.editSceneData)

                // bit (day % 7) marks an active day, Sunday being bit 0
                for (i in 0..6) {
                    // Example: activeDays 3 has bits 0 and 1 set, so Sunday (i = 6, bit 7 % 7 = 0)
                    // and Monday (i = 0, bit 1) come up checked and the rest unchecked.
                    dayButtons!![i].isChecked = (s.editSceneData.activeDays!! and (1 shl ((i + 1) % 7))) != 0
                }
                if (s.editSceneData.timerEnabled == true) {
                    enableButton!!.isChecked = true
                    disableButton!!.isChecked = false
                } else {
                    enableButton!!.isChecked = false
                    disableButton!!.isChecked = true
                }
                checkBoxMyTime!!.isChecked = s.editSceneData.myTimeEnabled == true

                enableButton!!.setEnabled(true)
                disableButton!!.setEnabled(true)
                sceneNameEdit!!.setEnabled(true)
                checkBoxMyTime!!.setEnabled(true)

                enableButton!!.alpha = 1f
                disableButton!!.alpha = 1f
                sceneNameEdit!!.alpha = 1f
                checkBoxMyTime!!.alpha = 1f
                applyEnabledState(store.dataStorage.sceneStore.editSceneData, enableButton!!.isChecked)
                deleteButtonLayout!!.visibility = View.VISIBLE
                deleteButtonSpace?.visibility = View.VISIBLE
            } else {
                if (s.editSceneData.timerEnabled == true) {
                    enableButton!!.isChecked = true
                    disableButton!!.isChecked = false
                } else {
                    enableButton!!.isChecked = false
                    disableButton!!.isChecked = true
                }
                checkBoxMyTime!!.isChecked = s.editSceneData.myTimeEnabled == true
                // Here the name cannot be edited and is drawn on a grey background, while the
                // alpha stays full.
                sceneNameEdit!!.setEnabled(false)
                sceneNameEdit!!.alpha = 1f
                sceneNameEdit!!.setBackgroundResource(R.drawable.greybuttonnoshadow)

                applyEnabledState(store.dataStorage.sceneStore.editSceneData, enableButton!!.isChecked)

                // In this branch, only the My Sunset scene keeps the time-setting row visible.
                if (store.dataStorage.sceneStore.editSceneData.id != PresetScenes.SCENE_MY_SUNSET.id) {
                    setTheTimeText!!.visibility = View.INVISIBLE
                    setTimeLayout!!.visibility = View.INVISIBLE
                }
                deleteButtonLayout!!.visibility = View.GONE
                deleteButtonSpace?.visibility = View.GONE

                // The My Sunset scene swaps the day and time rows for the sunset row and hides the
                // padding spacers. It then hands the enable toggles to updateSunsetUi, which
                // disables them when no sunset time is known.
                if (s.editSceneData.id == PresetScenes.SCENE_MY_SUNSET.id) {
                    if (s.editSceneData.timerEnabled == true) {
                        enableButton!!.isChecked = true
                        disableButton!!.isChecked = false
                    } else {
                        enableButton!!.isChecked = false
                        disableButton!!.isChecked = true
                    }
                    planDaysLayout!!.visibility = View.GONE
                    sunsetTimeLayout!!.visibility = View.VISIBLE
                    startStopTimeLayout!!.visibility = View.GONE
                    if (ActivityMain.getFlavor()?.contains("myair5") == true) {
                        dummyMyTimePadding!!.visibility = View.INVISIBLE
                    }
                    dummyEnableDisablePadding!!.visibility = View.INVISIBLE

                    updateSunsetUi(store)
                }
            }


            val editSceneData = store.dataStorage.sceneStore.editSceneData
            // A scene with no aircons, lights, things or monitors gets its tabs chosen here. The
            // sonos map is not part of this test.
            if (editSceneData.aircons.isNullOrEmpty()
                && editSceneData.lights.isNullOrEmpty()
                && editSceneData.things.isNullOrEmpty()
                && editSceneData.monitors.isNullOrEmpty()) {
                // On a one-tab system, an existing scene takes its tabs from the system's
                // capabilities. The grid is then emptied and a repopulate is posted in place of
                // any pending handler work.
                if (s.oneTabSystemOnly && !s.newScene) {
                    s.myPlaceSelected = store.masterData.system.hasThingsBOG == true
                    s.myAirSelected = store.masterData.system.hasAircons == true
                    s.myLightsSelected = store.masterData.system.hasLights == true || store.masterData.system.hasThingsLight == true

                    // this will generate all of this systems data
                    s.initStoreItemsAndGroupsForScene(false, false)
                    sceneItems.clear()
                    sceneAdapter!!.notifyDataSetChanged()

                    // This also cancels the scroll hint posted in onCreateView, if it has not yet
                    // run.
                    mainHandler.removeCallbacksAndMessages(null)
                    mainHandler.postDelayed(storeRepopulateTask, 10)
                } else if ((s.editSceneData.id!!.length < 4 || !s.newScene)
                    && !s.myPlaceSelected && !s.myAirSelected && !s.myLightsSelected && !s.monitorsSelected && !s.sonosSelected) {
                    // no items and no tab selected yet, so ask which tabs the scene covers
                    showTabsSelectionDialog()
                }
            }

            // Preloads the help page using the same precedence as updateHelpWebView, which loads
            // it again below when help mode is on.
            if (s.editSceneData.id == PresetScenes.SCENE_MY_SUNSET.id) {
                helpWebView!!.loadUrl(helpUrlMySunset)
            } else if (AppUtils.isFujitsu()) {
                helpWebView!!.loadUrl(helpUrlFujitsu)
            } else if (ActivityMain.getFlavor()?.contains("ezone") == true) {
                helpWebView!!.loadUrl(helpUrlEzone)
            } else if (ActivityMain.getFlavor()?.contains("zone10") == true) {
                AirconFunctions.refreshAirconInfo()
                if (AirconFunctions.isZone10eLogo(store.getAircon())) {
                    helpWebView!!.loadUrl(helpUrlZone10ePlus)
                } else {
                    helpWebView!!.loadUrl(helpUrlZone10e)
                }
            } else {
                helpWebView!!.loadUrl(helpUrlMyPlace)
            }

            // The toggle follows the shared help mode, so a help mode left on elsewhere opens the
            // help view here.
            helpButton!!.isChecked = ActivityMain.getHelpMode().get()
            updateHelpWebView(
                helpButton!!.isChecked,
                store.dataStorage.sceneStore.editSceneData.id == PresetScenes.SCENE_MY_SUNSET.id
            )

            // The name field is filled last, focused, and set to select all on focus.
            sceneNameEdit!!.setText(s.editSceneData.name)
            sceneNameEdit!!.requestFocus()
            sceneNameEdit!!.setSelectAllOnFocus(true)
        }
    }


    /**
     * A single dispatcher, keyed on view id, for the page, both dialogs and the day buttons. Ids
     * not listed fall into the empty else branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Hides the keyboard, stores the toggle state in the shared help mode, and shows or
            // hides the help view to match.
            R.id.Help -> {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(sceneNameEdit!!.windowToken, 0)
                val helpOn = ActivityMain.getHelpMode()
                helpOn.set(helpButton!!.isChecked)

                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    updateHelpWebView(
                        helpButton!!.isChecked,
                        store.dataStorage.sceneStore.editSceneData.id == PresetScenes.SCENE_MY_SUNSET
                            .id
                    )
                }
            }
            // Example: "Scene 7" or "Scene 12" matches the pattern, so the whole name is selected
            // and typing replaces it; "Morning" does not match, so the cursor goes to the end.
            // Focus is cleared first, so the select-all setting applies when focus returns.
            R.id.ProgramNameEditView -> {
                sceneNameEdit!!.clearFocus()
                val name = sceneNameEdit!!.text.toString()
                if (Regex("Scene \\d{1,2}\\b").containsMatchIn(name)) {
                    sceneNameEdit!!.setSelectAllOnFocus(true)
                } else {
                    sceneNameEdit!!.setSelectAllOnFocus(false)
                    sceneNameEdit!!.setSelection(sceneNameEdit!!.text.length)
                }
                sceneNameEdit!!.requestFocus()
            }
            R.id.btnBack -> {
                // Back is ignored while the help view is visible.
                if (helpWebViewLayout!!.visibility != View.VISIBLE) {
                    val lastFragment = SharedPreferencesStore.getLastFragment(requireContext()) ?: return
                    when {
                        lastFragment.contains("FragmentLights") -> AppUtils.changeFragment(activity, "FragmentLightsScenes", 0)
                        lastFragment.contains("FragmentThings") -> AppUtils.changeFragment(activity, "FragmentThingsScenes", 0)
                        lastFragment.contains("FragmentPrograms") -> AppUtils.changeFragment(activity, "FragmentPrograms", 0)
                    }
                }
            }
            // Writes the trimmed name (if non-blank), the timer and MyTime flags into
            // editSceneData, clears runNow, rebuilds the item maps and validates. A scene with no
            // items shows the error dialog and returns, staying on this page. Otherwise the scene
            // goes through saveSceneToStorage and is then added to lightScenes, with
            // numberOfRealScenes as the last argument, when new, or used to update the existing
            // entry.
            R.id.btnContinue -> {
                if (sceneNameEdit!!.text != null) {
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        val sceneStorage = store.dataStorage.lightScenes
                        val name = sceneNameEdit!!.text.toString().trim { it <= ' ' }
                        if (name.isNotEmpty()) {
                            store.dataStorage.sceneStore.editSceneData.name = name
                        }
                        store.dataStorage.sceneStore.editSceneData.timerEnabled = enableButton!!.isChecked
                        store.dataStorage.sceneStore.editSceneData.myTimeEnabled = checkBoxMyTime!!.isChecked
                        store.dataStorage.sceneStore.editSceneData.runNow = null
                        val trimmedName = sceneNameEdit!!.text.toString().trim { it <= ' ' }
                        if (trimmedName.isNotEmpty()) {
                            store.dataStorage.sceneStore.editSceneData.name = trimmedName
                        }
                        copySceneItemsToStore(store.dataStorage.sceneStore)
                        if (!validateSceneHasItems(v, store.dataStorage.sceneStore.editSceneData)) return
                        saveSceneToStorage(store.dataStorage.sceneStore.editSceneData)
                        val s = store.dataStorage.sceneStore
                        if (s.newScene) {
                            sceneStorage.addScene(requireContext(), store.dataStorage.sceneStore.editSceneData, sceneStorage.numberOfRealScenes())
                        } else {
                            // Ids longer than three characters are looked up with getScene,
                            // shorter ones with getMasterScene. A scene that cannot be found is
                            // only logged.
                            val scene = if (store.dataStorage.sceneStore.editSceneData.id!!.length > 3)
                                sceneStorage.getScene(store.dataStorage.sceneStore.editSceneData.id)
                            else
                                sceneStorage.getMasterScene(
                                    store.dataStorage.sceneStore.editSceneData.id
                                )
                            if (scene != null)
                                scene.update(requireContext(), store.dataStorage.sceneStore.editSceneData, null)
                            else {
                                Timber.d("Trying to edit null scene")
                            }
                        }
                    }
                }
                // Navigation runs even when the name field's text is null, but not after a failed
                // validation, which has already returned above.
                val lastFragment = SharedPreferencesStore.getLastFragment(requireContext()) ?: return
                when {
                    lastFragment.contains("FragmentLights") -> AppUtils.changeFragment(activity, "FragmentLightsScenes", 0)
                    lastFragment.contains("FragmentThings") -> AppUtils.changeFragment(activity, "FragmentThingsScenes", 0)
                    lastFragment.contains("FragmentPrograms") -> AppUtils.changeFragment(activity, "FragmentPrograms", 0)
                }
            }
            R.id.btnDelete -> {
                showDeleteSceneDialog()
            }
            R.id.btnMonday, R.id.btnTuesday, R.id.btnWednesday, R.id.btnThursday, R.id.btnFriday, R.id.btnSaturday, R.id.btnSunday -> {
                // The tag is 1 for Monday through 7 for Sunday. Anything else, including a missing
                // tag, is ignored.
                val n = v.tag as Int?
                if (n != null && n > 0 && n < 8) {
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        // Toggles bit n % 7 and keeps the button in step. Example: activeDays 3
                        // and a Monday tap (n = 1) find bit 1 set, so the button is unchecked and
                        // activeDays becomes 3 and not 2, which is 1. A Sunday tap (n = 7) uses
                        // bit 0.
                        val editSceneData = store.dataStorage.sceneStore.editSceneData
                        // bit (day % 7) marks an active day, Sunday being bit 0
                        if ((editSceneData.activeDays!! and (1 shl (n % 7))) != 0) {
                            dayButtons!![n - 1].setChecked(false)
                            editSceneData.activeDays =
                                (1 shl (n % 7)).inv() and editSceneData.activeDays!!
                        } else {
                            dayButtons!![n - 1].setChecked(true)
                            editSceneData.activeDays =
                                (1 shl (n % 7)) or editSceneData.activeDays!!
                        }
                    }
                }
            }

            // Saves like continue but sets runNow to true, and writes to lightScenes only when
            // usesLocalScenes holds. Clearing newScene afterwards means a later continue updates
            // this scene rather than adding it again. A failed validation returns before that, and
            // before the running message.
            R.id.btnRunNow -> {
                Timber.d("run now pressed")
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    store.dataStorage.sceneStore.editSceneData.timerEnabled = enableButton!!.isChecked
                    store.dataStorage.sceneStore.editSceneData.myTimeEnabled = checkBoxMyTime!!.isChecked
                    store.dataStorage.sceneStore.editSceneData.runNow = true
                    val name = sceneNameEdit!!.text.toString().trim { it <= ' ' }
                    if (name.isNotEmpty()) {
                        store.dataStorage.sceneStore.editSceneData.name = name
                    }
                    copySceneItemsToStore(store.dataStorage.sceneStore)
                    if (!validateSceneHasItems(v, store.dataStorage.sceneStore.editSceneData)) return
                    saveSceneToStorage(store.dataStorage.sceneStore.editSceneData)
                    if (AppUtils.usesLocalScenes()) {
                        val sceneStorage = store.dataStorage.lightScenes
                        if (!store.dataStorage.sceneStore.newScene) {
                            val scene = if (store.dataStorage.sceneStore.editSceneData.id!!.length > 3)
                                sceneStorage.getScene(store.dataStorage.sceneStore.editSceneData.id)
                            else
                                sceneStorage.getMasterScene(
                                    store.dataStorage.sceneStore.editSceneData.id
                                )
                            if (scene != null)
                                scene.update(requireContext(), store.dataStorage.sceneStore.editSceneData, null)
                            else {
                                Timber.d("Trying to edit null scene")
                            }
                        } else {
                            sceneStorage.addScene(requireContext(), store.dataStorage.sceneStore.editSceneData, sceneStorage.numberOfRealScenes())
                        }
                    }
                    store.dataStorage.sceneStore.newScene = false
                }
                AppUtils.showMessage(activity, "Running scene")
            }
            // Stores the timer state and the current grid choices in editSceneData before
            // switching to the location screen.
            R.id.btnSetLocation -> {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    store.dataStorage.sceneStore.editSceneData.timerEnabled = enableButton!!.isChecked
                    copySceneItemsToStore(store.dataStorage.sceneStore)
                }
                AppUtils.changeFragment(activity, "FragmentSceneSetLocation", 0)
            }
            // With no tab checked, the warning shows and the dialog stays open. Otherwise the
            // choices go to the store, and the stop time and MyTime rows follow the same rules as
            // in onResume. The grid is emptied, a repopulate is posted after clearing pending
            // handler work, and the dialog closes.
            R.id.buttonAddSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val myPlaceCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxSceneTabsSelection) as CheckBox
                    val myAirCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxSceneTabsSelection) as CheckBox
                    val myLightsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxSceneTabsSelection) as CheckBox
                    val monitorsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxSceneTabsSelection) as CheckBox
                    val sonosCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxSceneTabsSelection) as CheckBox
                    if (!myPlaceCheckBox.isChecked &&
                        !myAirCheckBox.isChecked &&
                        !myLightsCheckBox.isChecked &&
                        !monitorsCheckBox.isChecked &&
                        !sonosCheckBox.isChecked) {
                        val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                        warningMessageText.visibility = View.VISIBLE
                    } else {
                        synchronized(MasterStore::class.java) {
                            val store = MasterStore.getInstance()
                            val s = store.dataStorage.sceneStore
                            s.myPlaceSelected = myPlaceCheckBox.isChecked
                            s.myAirSelected = myAirCheckBox.isChecked
                            s.myLightsSelected = myLightsCheckBox.isChecked
                            s.monitorsSelected = monitorsCheckBox.isChecked
                            s.sonosSelected = sonosCheckBox.isChecked

                            if (s.myAirSelected && !AirconFunctions.isZone10Unit26(store.getAircon())) {
                                airconStopTimeValueText!!.visibility = View.VISIBLE
                                airconStopTimeText!!.visibility = View.VISIBLE
                            } else {
                                airconStopTimeValueText!!.visibility = View.INVISIBLE
                                airconStopTimeText!!.visibility = View.INVISIBLE
                            }
                            if (s.myLightsSelected && LightFunctions.isMyTimeSupported()) {
                                myTimeLayout!!.visibility = View.VISIBLE
                            } else {
                                val flavor = ActivityMain.getFlavor()
                                if (flavor != null && flavor.contains("myair5")) {
                                    myTimeLayout!!.visibility = View.INVISIBLE
                                } else {
                                    myTimeLayout!!.visibility = View.GONE
                                }
                            }

                            sceneItems.clear()
                            sceneAdapter!!.notifyDataSetChanged()
                            mainHandler.removeCallbacksAndMessages(null)
                            mainHandler.postDelayed(storeRepopulateTask, 10)
                        }
                        dismissTabsDialog()
                    }
                }
                // Runs whether or not the choice was accepted: the scroll hint is rescheduled a
                // second later and a fresh one-shot scroll listener is added to the grid.
                mainHandler.removeCallbacks(scrollHintTask)
                mainHandler.postDelayed(scrollHintTask, 1000)
                lightsRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy > 0) {
                            val v = scrollForMoreText!!
                            v.clearAnimation()
                            v.visibility = View.INVISIBLE
                            recyclerView.removeOnScrollListener(this)
                        }
                    }
                })
            }
            // Example: hour 21 with spinner index 2 stores 21 * 60 + 15 * 2 = 1290. The % 4 keeps
            // the index in 0 to 3. Both times are written, even when the stop picker was hidden.
            R.id.buttonOkSceneTimePicker -> {
                if (timePickerDialog != null) {
                    val sceneStartTimePicker = timePickerDialog!!.findViewById<View>(R.id.tpSceneStart) as TimePicker
                    val airconStopTimePicker = timePickerDialog!!.findViewById<View>(R.id.tpAirconStop) as TimePicker
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        val s = store.dataStorage.sceneStore
                        s.editSceneData.startTime =
                            sceneStartTimePicker.currentHour * 60 + 15 * (sceneStartTimePicker.currentMinute % 4)
                        s.editSceneData.airconStopTime =
                            airconStopTimePicker.currentHour * 60 + 15 * (airconStopTimePicker.currentMinute % 4)
                        updateTimeTexts(s.editSceneData)
                    }
                }
                dismissTimePickerDialog()
            }
            // Writes the checkbox state straight into editSceneData, without waiting for continue.
            R.id.checkBoxMytime -> {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    store.dataStorage.sceneStore.editSceneData.myTimeEnabled = checkBoxMyTime!!.isChecked
                }
            }
            R.id.startStopTimeEditButtonTouchArea -> {
                showTimePickerDialog()
            }
            R.id.tabsSelectionEditButtonTouchArea -> {
                showTabsSelectionDialog()
            }
            // Each row touch area flips its checkbox and hides the warning, so the message left by
            // an empty choice goes away as soon as any box changes.
            R.id.myplaceCheckboxTouchAreaSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val myPlaceCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myplaceCheckboxSceneTabsSelection) as CheckBox
                    myPlaceCheckBox.isChecked = !myPlaceCheckBox.isChecked
                    val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                    warningMessageText.visibility = View.INVISIBLE
                }
            }
            R.id.myairCheckboxTouchAreaSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val myAirCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.myairCheckboxSceneTabsSelection) as CheckBox
                    myAirCheckBox.isChecked = !myAirCheckBox.isChecked
                    val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                    warningMessageText.visibility = View.INVISIBLE
                }
            }
            R.id.mylightsCheckboxTouchAreaSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val myLightsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.mylightsCheckboxSceneTabsSelection) as CheckBox
                    myLightsCheckBox.isChecked = !myLightsCheckBox.isChecked
                    val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                    warningMessageText.visibility = View.INVISIBLE
                }
            }
            R.id.monitorsCheckboxTouchAreaSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val monitorsCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.monitorsCheckboxSceneTabsSelection) as CheckBox
                    monitorsCheckBox.isChecked = !monitorsCheckBox.isChecked
                    val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                    warningMessageText.visibility = View.INVISIBLE
                }
            }
            R.id.sonosCheckboxTouchAreaSceneTabsSelection -> {
                if (tabsSelectionDialog != null) {
                    val sonosCheckBox = tabsSelectionDialog!!.findViewById<View>(R.id.sonosCheckboxSceneTabsSelection) as CheckBox
                    sonosCheckBox.isChecked = !sonosCheckBox.isChecked
                    val warningMessageText = tabsSelectionDialog!!.findViewById<View>(R.id.warningMessageTextSceneTabsSelection) as TextView
                    warningMessageText.visibility = View.INVISIBLE
                }
            }
            else -> {
            }
        }
    }


    /**
     * Replaces all five item maps with new empty ones, then adds each grid item whose
     * enableInScene is true, so anything switched off since the last call is dropped. Lights,
     * things and monitors are keyed by their own id, aircons by the item id and sonos entries by
     * udn; a later item with the same key overwrites an earlier one. airconStopTimeEnabled ends
     * true only when at least one aircon was added.
     */
    private fun copySceneItemsToStore(s: SceneStore) {
        s.editSceneData.lights = TreeMap()
        s.editSceneData.things = TreeMap()
        s.editSceneData.aircons = TreeMap()
        s.editSceneData.monitors = TreeMap()
        s.editSceneData.sonos = HashMap()

        // item types: 1 light, 2 thing, 3 aircon, 5 monitor, 7 sonos
        for (item in sceneItems) {
            // enableInScene is read with !!, so a null value throws. Each branch except aircon
            // also skips one value of item.type: 1, 7, 23 or 25, by branch.
            if (item.enableInScene!! && item.itemType == 1 && item.type != 1) {
                val light = Light()
                light.updateLightDataForScene(item.itemAsDataLight!!)
                s.editSceneData.lights!![light.id] = light
            }
            if (item.enableInScene!! && item.itemType == 2 && item.type != 7) {
                val thing = ThingData()
                thing.updateThingDataForScene(item.itemAsDataThing!!)
                s.editSceneData.things!![thing.id] = thing
            }
            if (item.enableInScene!! && item.itemType == 3) {
                val aircon = AirconData()
                // An aircon that is off keeps only its state, uid and name; any other state copies
                // the full snapshot. With no aircon or no state, an empty AirconData is still
                // stored under the item id.
                if (item.aircon != null && item.aircon!!.info.state != null) {
                    if (item.aircon!!.info.state == OnOffState.off) {
                        aircon.info.state = OnOffState.off
                        aircon.info.uid = item.aircon!!.info.uid
                        aircon.info.name = item.aircon!!.info.name
                    } else {
                        aircon.updateForSnapshot(item.aircon)
                    }
                }
                s.editSceneData.aircons!![item.id] = aircon
            }
            if (item.enableInScene!! && item.itemType == 5 && item.type != 23) {
                val monitor = MonitorData()
                monitor.updateMonitorDataForScene(item.monitor!!)
                s.editSceneData.monitors!![monitor.id] = monitor
            }
            if (item.enableInScene!! && item.itemType == 7 && item.type != 25) {
                // A new instance is built from the item's fields rather than storing the item's
                // own object in the map.
                val sonos = Sonos(item.sonos!!.udn,
                    item.sonos!!.hostAddress,
                    item.sonos!!.modelNumber,
                    item.sonos!!.modelName,
                    item.sonos!!.roomName,
                    item.sonos!!.displayName,
                    item.sonos!!.friendlyName,
                    item.sonos!!.playInScene
                )
                s.editSceneData.sonos!![sonos.udn] = sonos
            }
        }
        if (s.editSceneData.aircons!!.size > 0) {
            s.editSceneData.airconStopTimeEnabled = true
        } else {
            s.editSceneData.airconStopTimeEnabled = false
        }
        Timber.d(className, "DBG total lights to be sent:" + s.editSceneData.lights!!.size + ", total things to be sent:" + s.editSceneData.things!!.size + ", total aircon to be sent:" + s.editSceneData.aircons!!.size)
    }

    /**
     * When the name field holds non-blank text, stores that name untrimmed, rebuilds the item maps
     * and clears newScene. With a blank name, nothing is stored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (sceneNameEdit!!.text != null) {
            val name = sceneNameEdit!!.text.toString()
            if (name.trim { it <= ' ' }.isNotEmpty()) {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    val s = store.dataStorage.sceneStore
                    s.editSceneData.name = name
                    copySceneItemsToStore(s)
                    store.dataStorage.sceneStore.newScene = false
                }
            }
        }
    }

    /**
     * Called by either picker. It recomputes both times in minutes and updates the next-day note.
     * Example: start 22:00 gives 1320 and stop 06:00 gives 360, and 360 <= 1320 shows the note.
     * Once showTimePickerDialog has set the note to GONE, it stays hidden.
     */
    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (timePickerDialog != null) {
            val sceneStartTimePicker = timePickerDialog!!.findViewById<View>(R.id.tpSceneStart) as TimePicker
            val airconStopTimePicker = timePickerDialog!!.findViewById<View>(R.id.tpAirconStop) as TimePicker
            val stt = sceneStartTimePicker.currentHour * 60 + 15 * (sceneStartTimePicker.currentMinute % 4)
            val aot = airconStopTimePicker.currentHour * 60 + 15 * (airconStopTimePicker.currentMinute % 4)
            val nextDayInfoText = timePickerDialog!!.findViewById<View>(R.id.airconStopNextDayInfoText) as TextView
            if (nextDayInfoText.visibility != View.GONE) {
                if (aot <= stt) {
                    nextDayInfoText.visibility = View.VISIBLE
                } else {
                    nextDayInfoText.visibility = View.INVISIBLE
                }
            }
        }
    }

}
