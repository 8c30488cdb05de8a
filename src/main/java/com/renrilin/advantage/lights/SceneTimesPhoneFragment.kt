/*
 * Fragment screen for a scene's timing: start time, aircon stop time, timer enabled or disabled, a
 * MyTime option, a styled scene summary and an optional help page. onResume reads the shared
 * editSceneData from MasterStore's sceneStore and fills the views, always inside
 * synchronized(MasterStore::class.java), the lock every shared-data access here uses. The time
 * picker dialog writes new times back into editSceneData on OK. Continue and Run Now copy the
 * toggle states into it and hand it to LightFunctions.setLightScene. onResume registers a scene
 * change listener and a local broadcast receiver that keep the shown data current, and onPause
 * removes both; onCreateView must run first because every view field is lateinit.
 */
package com.renrilin.advantage.lights

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.ViewUserTouchArea
import com.renrilin.advantage.data.LightScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * One instance serves three roles: the click listener for the screen buttons and the dialog OK
 * button, the change listener on the shared LightScenes, and the time-change listener for both
 * dialog pickers. onClick tells its sources apart by view id.
 */
class SceneTimesPhoneFragment : BaseFragment(), View.OnClickListener,
    LightScenes.OnSceneChangeListener, TimePicker.OnTimeChangedListener {

    companion object {
        private val TAG: String = SceneTimesPhoneFragment::class.java.name
        /**
         * Local asset help pages shown in helpWebView. onResume and loadHelpWebView pick one with
         * the same chain of build and aircon checks.
         */
        private const val helpUrlDefault = "file:///android_asset/mylights_myplace_help_set_scenes_phone.html"
        private const val helpUrlZone10e = "file:///android_asset/aircon_help_set_scenes_phone_zone10e.html"
        private const val helpUrlZone10ePlus = "file:///android_asset/aircon_help_set_scenes_phone_zone10e+.html"
        private const val helpUrlEzone = "file:///android_asset/aircon_help_set_scenes_phone_ezone.html"
        private const val helpUrlFujitsu = "file:///android_asset/aircon_help_set_scenes_phone_fujitsu.html"
    }

    /**
     * Shows the scene name. loadHelpWebView switches its focusability while help is on screen.
     */
    private lateinit var txtEditView: TextView
    /**
     * btnEnable and btnDisable behave as a two-button radio pair. On Continue or Run Now,
     * btnEnable's state becomes editSceneData.timerEnabled.
     */
    private lateinit var btnEnable: ToggleButton
    private lateinit var btnDisable: ToggleButton
    private lateinit var buttonHelp: ToggleButton

    private lateinit var layoutWebView: LinearLayout
    /**
     * Nullable, but dereferenced with !! everywhere, so it relies on onCreateView having assigned
     * it.
     */
    private var helpWebView: WebView? = null

    private lateinit var sceneSummaryText: TextView
    private lateinit var sceneSummaryTextScrollView: ScrollView

    /**
     * Both are copied from editSceneData in onResume. The broadcast receiver filters on sceneId,
     * and the Run Now message shows sceneName.
     */
    private var sceneId: String? = null
    private var sceneName: String? = null

    private lateinit var layoutStartStopTime: ConstraintLayout
    private lateinit var sceneStartTimeValueText: TextView
    private lateinit var airconStopTimeValueText: TextView
    private lateinit var airconStopTimeText: TextView
    /**
     * Opens the time picker. applyTimeFieldsEnabled disables it while the timer is off.
     */
    private lateinit var startStopTimeEditButtonTouchArea: ViewUserTouchArea

    private lateinit var layoutMyTime: LinearLayout
    private lateinit var checkBoxMyTime: CheckBox
    private lateinit var scrollForMoreText: TextView
    /**
     * A single alpha fade reused by every global layout pass that finds the summary overflowing;
     * it is configured and started inside that listener.
     */
    private val scrollAnimation = AlphaAnimation(0.0f, 1.0f) as Animation

    /**
     * Enable or disable time related inputs based on the selected item (enabled/disabled).
     */
    private fun applyTimeFieldsEnabled(enabled: Boolean) {
        // Disabling only dims layoutStartStopTime and does not disable it, so the touch area's
        // isEnabled flag is what blocks opening the picker. The MyTime row is disabled recursively
        // as well as dimmed.
        if (enabled) {
            layoutStartStopTime.alpha = 1.0f
            setViewGroupEnabled(true, layoutMyTime)
            layoutMyTime.alpha = 1.0f
            startStopTimeEditButtonTouchArea.isEnabled = true
        } else {
            layoutStartStopTime.alpha = 0.3f
            setViewGroupEnabled(false, layoutMyTime)
            layoutMyTime.alpha = 0.3f
            startStopTimeEditButtonTouchArea.isEnabled = false
        }
    }

    /**
     * Dismiss the scene time picker dialog if it is showing.
     */
    private fun dismissTimePicker() {
        // Clearing the field lets showTimePicker build a fresh dialog next time, and it makes the
        // OK handler and onTimeChanged do nothing once the dialog is gone.
        timePickerDialog?.let { dialog ->
            dialog.dismiss()
            timePickerDialog = null
        }
    }

    /**
     * Set enabled for all components and subgroups
     * in this component
     */
    private fun setViewGroupEnabled(
        enabled: Boolean, viewGroup: ViewGroup
    ) {
        // Depth first: each child gets enabled and clickable set, and any child that is itself a
        // ViewGroup is walked the same way, so every descendant ends with the same state.
        viewGroup.isEnabled = enabled
        for (i in 0 until viewGroup.childCount) {
            viewGroup.getChildAt(i).isEnabled = enabled
            viewGroup.getChildAt(i).isClickable = enabled
            if (viewGroup.getChildAt(i) is ViewGroup) {
                // recursive call till checking every separate  component
                setViewGroupEnabled(
                    enabled,
                    viewGroup.getChildAt(i) as ViewGroup
                )
            }
        }
    }

    private fun saveScene(scene: Scene) {
        // Persisting or sending the scene is left entirely to the LightFunctions singleton; this
        // fragment keeps no copy of its own.
        val lightFunctions: LightFunctions = LightFunctions.getInstance()
        lightFunctions.setLightScene(requireContext(), scene)
    }

    /**
     * Non-null only between showTimePicker creating a dialog and dismissTimePicker clearing it.
     */
    private var timePickerDialog: Dialog? = null

    /**
     * Show dialog to set the time to start and stop aircon.
     */
    private fun showTimePicker() {
        // Only create a new time picker if dialog not showing currently.
        if (timePickerDialog == null || !timePickerDialog!!.isShowing) {
            // A new Dialog is built each time, using the tablet or phone layout. Both layouts must
            // contain every id looked up below, because the results are cast or used as non-null.
            timePickerDialog = Dialog(requireContext())
            (timePickerDialog)!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (hardwareInfo.isTablet()) {
                timePickerDialog!!.setContentView(R.layout.dialog_scene_time_picker)
            } else {
                timePickerDialog!!.setContentView(R.layout.dialog_scene_time_picker_phone)
            }
            // Swaps the default dialog window background for a transparent one.
            timePickerDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val tpSceneStart = timePickerDialog!!.findViewById<View>(
                R.id.tpSceneStart
            ) as TimePicker
            AppUtils.configureMinutePicker(tpSceneStart)
            // Both pickers report to onTimeChanged, which re-evaluates the next-day note as the
            // user scrolls.
            tpSceneStart.setOnTimeChangedListener(this)

            val tpAirconStop = timePickerDialog!!.findViewById<View>(
                R.id.tpAirconStop) as TimePicker
            AppUtils.configureMinutePicker(tpAirconStop)
            tpAirconStop.setOnTimeChangedListener(this)

            val okButton = timePickerDialog!!.findViewById<View>(R.id.buttonOkSceneTimePicker)
            okButton.setOnClickListener(this)

            val cancelButton =
                timePickerDialog!!.findViewById<View>(R.id.buttonCancelSceneTimePicker)
            // Cancel closes the dialog without reading the pickers, so editSceneData keeps its
            // previous times.
            cancelButton.setOnClickListener {
                dismissTimePicker()
            }

            val tvAirconStopNextDayInfo =
                timePickerDialog!!.findViewById<View>(R.id.airconStopNextDayInfoText) as TextView

            val tvAirconStopTitle = timePickerDialog!!.findViewById<View>(R.id.airconStopTitleText) as TextView
            // The stop title marks itself as aircon-only when any of the three other features is
            // enabled. onCreateView uses the same test for the main screen label.
            val otherFeaturesEnabled: Boolean = AppUtils.isFeatureEnabled(AppUtils.Feature.EVENTS) ||
                    AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE) ||
                    AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)
            if (!otherFeaturesEnabled) {
                tvAirconStopTitle.text = "Stop time:"
            } else {
                tvAirconStopTitle.text = "Stop time:\n(aircon only)"
            }

            val airconStopGroup = timePickerDialog!!.findViewById<View>(R.id.airconStopGroup) as Group
            // startTime and airconStopTime must both be non-null here, or the !! throws.
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val sceneStore = masterStore.dataStorage.sceneStore
                var time = sceneStore.editSceneData.startTime!!
                // Times are minutes since midnight, and the minute picker holds a 15-minute slot
                // index. For example, 570 gives hour 570/60 = 9 and slot (570%60)/15 = 2, and the
                // OK handler maps that back to 9*60 + 2*15 = 570. A value off the 15-minute grid
                // rounds down: 577 shows slot 2 and saves as 570.
                tpSceneStart.setCurrentHour(time / 60)
                tpSceneStart.setCurrentMinute(time % 60 / 15)
                time = sceneStore.editSceneData.airconStopTime!!
                tpAirconStop.setCurrentHour(time / 60)
                tpAirconStop.setCurrentMinute(time % 60 / 15)

                // A stop time at or before the start, equal times included, falls on the next day,
                // so the note is shown.
                if (sceneStore.editSceneData.airconStopTime!! <= sceneStore.editSceneData.startTime!!) {
                    tvAirconStopNextDayInfo.visibility = View.VISIBLE
                } else {
                    tvAirconStopNextDayInfo.visibility = View.INVISIBLE
                }
                val aircons = sceneStore.editSceneData.aircons
                // The stop picker and the next-day note are hidden when the scene has no aircons
                // list, has an empty one, or the current aircon matches isZone10Unit26. Once the
                // note is GONE, onTimeChanged never shows it again.
                if (aircons == null) {
                    airconStopGroup.visibility = View.GONE
                    tvAirconStopNextDayInfo.visibility = View.GONE
                } else if (aircons.size == 0 || AirconFunctions.isZone10Unit26(
                        masterStore.getAircon()
                    )
                ) {
                    airconStopGroup.visibility = View.GONE
                    tvAirconStopNextDayInfo.visibility = View.GONE
                }
            }
            // Taps outside do not close the dialog; only OK or Cancel can.
            timePickerDialog!!.setCanceledOnTouchOutside(false)
            timePickerDialog!!.show()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.Help -> {
                // The help state is stored globally in ActivityMain.helpShown so onResume can
                // restore it.
                ActivityMain.helpShown.set(buttonHelp.isChecked)
                loadHelpWebView(buttonHelp.isChecked)
            }

            R.id.startStopTimeEditButtonTouchArea -> showTimePicker()
            R.id.buttonOkSceneTimePicker -> {
                // Converts both pickers to minutes since midnight. The % 4 keeps the slot between
                // 0 and 3, so the minute part is 0, 15, 30 or 45. Hour 22 with slot 3, for
                // example, gives 1320 + 45 = 1365. The main screen is refreshed inside the same
                // lock.
                timePickerDialog?.let { dialog ->
                val tpSceneStart = dialog.
                    findViewById<TimePicker>(R.id.tpSceneStart)
                val tpAirconStop = dialog.
                    findViewById<TimePicker>(R.id.tpAirconStop)
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val sceneStore = masterStore.dataStorage.sceneStore
                    sceneStore.editSceneData.startTime =
                        tpSceneStart.getCurrentHour() * 60 + (tpSceneStart.getCurrentMinute() % 4) * 15
                    sceneStore.editSceneData.airconStopTime =
                        tpAirconStop.getCurrentHour() * 60 + (tpAirconStop
                            .getCurrentMinute() % 4) * 15
                    // show the new start/stop times on the main screen
                    displayTimes(sceneStore.editSceneData)
                }
                }
                // The dialog closes after the values are written. If no dialog exists, nothing is
                // written.
                dismissTimePicker()
            }

            R.id.btnBack -> {
                // Navigation happens only while help is hidden. The target depends on which tag
                // the last-shown fragment tag in SharedPreferencesStore contains. A null tag
                // returns at once, and a tag matching none of the three leaves the screen as it
                // is.
                if (layoutWebView.visibility != View.VISIBLE) {
                    val fragmentTag =
                        SharedPreferencesStore.getLastFragment(requireContext())
                            ?: return
                    if (fragmentTag.contains("FragmentLights")) {
                        AppUtils.showFragment(activity, "FragmentLightsScenes", 0)
                    } else if (fragmentTag.contains("FragmentThings")) {
                        AppUtils.showFragment(activity, "FragmentThingsScenes", 0)
                    } else if (fragmentTag.contains("FragmentPrograms")
                    ) {
                        AppUtils.showFragment(activity, "FragmentPrograms", 0)
                    }
                }
            }

            R.id.btnContinue -> {
                // Copies the toggle and checkbox states into the shared editSceneData and clears
                // activeDays, runNow, lights, things and name before saving. These fields are
                // cleared on the shared object itself, so later readers of editSceneData see them
                // as null until something sets them again.
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val sceneStorage: LightScenes =
                        masterStore.dataStorage.lightScenes
                    val sceneStore = masterStore.dataStorage.sceneStore
                    sceneStore.editSceneData.activeDays = null
                    sceneStore.editSceneData.timerEnabled = btnEnable.isChecked
                    sceneStore.editSceneData.runNow = null
                    sceneStore.editSceneData.lights = null
                    sceneStore.editSceneData.things = null
                    sceneStore.editSceneData.myTimeEnabled = checkBoxMyTime.isChecked
                    sceneStore.editSceneData.name = null
                    saveScene(sceneStore.editSceneData)
                    // After saving, the same edit data is also applied to the locally stored scene
                    // with this id, if one exists.
                    val storedScene: Scene? =
                        sceneStorage.getScene(sceneStore.editSceneData.id)
                    storedScene?.update(
                        context,
                        sceneStore.editSceneData,
                        null
                    )
                }
                // Same return navigation as the Back button, skipped while help is showing.
                if (layoutWebView.visibility != View.VISIBLE) {
                    val fragmentTag =
                        SharedPreferencesStore.getLastFragment(requireContext())
                            ?: return
                    if (fragmentTag.contains("FragmentLights")) {
                        AppUtils.showFragment(activity, "FragmentLightsScenes", 0)
                    } else if (fragmentTag.contains("FragmentThings")) {
                        AppUtils.showFragment(activity, "FragmentThingsScenes", 0)
                    } else if (fragmentTag.contains("FragmentPrograms")
                    ) {
                        AppUtils.showFragment(activity, "FragmentPrograms", 0)
                    }
                }
            }

            R.id.btnRunNow -> {
                // Same preparation as Continue, but with runNow set to true. There is no local
                // scene update and no navigation afterwards.
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val sceneStore = masterStore.dataStorage.sceneStore
                    sceneStore.editSceneData.activeDays = null
                    sceneStore.editSceneData.timerEnabled = btnEnable.isChecked
                    sceneStore.editSceneData.runNow = true
                    sceneStore.editSceneData.lights = null
                    sceneStore.editSceneData.things = null
                    sceneStore.editSceneData.myTimeEnabled = checkBoxMyTime.isChecked
                    sceneStore.editSceneData.name = null
                    saveScene(sceneStore.editSceneData)
                }
                // Devices that are not wall-mounted screens get an extra line telling the user
                // where scenes are edited.
                if (!hardwareInfo.isWallMountedScreen()) {
                    AppUtils.showMessage(
                        activity,
                        "Running scene - $sceneName" +
                                "\nTo edit scene use your wall mounted touch screen"
                    )
                } else
                    AppUtils.showMessage(activity, "Running scene - $sceneName")
            }
        }
    }

    /**
     * Update the start and stop time fields to indicate the updated.
     *
     * @param scene The scene with the updated times for which times to display.
     */
    private fun displayTimes(scene: Scene) {
        // The stop time gets a trailing " *" when it falls at or before the start, the same
        // next-day rule the dialog note uses. For example, start 1320 and stop 360 show the stop
        // with the star. If either time is null, no star is added.
        sceneStartTimeValueText.text =
            AppUtils.formatTime12h(scene.startTime)
        val text = AppUtils.formatTime12h(scene.airconStopTime)
        val stopTime = scene.airconStopTime
        val startTime = scene.startTime
        if (stopTime != null && startTime != null) {
            if (stopTime <= startTime) {
                airconStopTimeValueText.text = "$text *"
                return
            }
        }
        airconStopTimeValueText.text = text
    }

    /**
     * Binds every lateinit view and wires the listeners. Nothing is loaded from the scene here;
     * onResume does that.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView: View =
            inflater.inflate(R.layout.fragment_scene_times_phone, container, false)

        txtEditView = rootView.findViewById(R.id.ProgramNameTxt)

        buttonHelp = rootView.findViewById(R.id.Help)
        buttonHelp.setOnClickListener(this)
        layoutWebView = rootView.findViewById(R.id.layout_help_webview)
        helpWebView = rootView.findViewById(R.id.help_webview)

        layoutStartStopTime = rootView.findViewById<View>(R.id.layout_start_stop_time) as ConstraintLayout
        val startStopTimeEditButton = rootView.findViewById<View>(
            R.id.startStopTimeEditButton
        ) as LinearLayout
        startStopTimeEditButtonTouchArea =
            rootView.findViewById(R.id.startStopTimeEditButtonTouchArea)
        // The two drawables and the button-look layout are handed to ViewUserTouchArea. Clicks
        // register on the touch area, not on the layout, and route to onClick.
        startStopTimeEditButtonTouchArea.setBackgroundResIds(
            R.drawable.round_button_in_scene_edit,
            R.drawable.round_button_pressed_in_scene_edit
        )
        startStopTimeEditButtonTouchArea.setButtonLookLayout(startStopTimeEditButton)
        startStopTimeEditButtonTouchArea.setOnClickListener(this)

        sceneStartTimeValueText = rootView.findViewById<View>(R.id.scene_start_time_value_text) as TextView
        airconStopTimeValueText = rootView.findViewById<View>(R.id.aircon_stop_time_value_text) as TextView
        airconStopTimeText = rootView.findViewById<View>(R.id.aircon_stop_time_text) as TextView

        // Same feature test as the dialog title: with any other feature enabled, the label says
        // the stop time is for the aircon.
        val otherFeaturesEnabled: Boolean = AppUtils.isFeatureEnabled(AppUtils.Feature.EVENTS) ||
                AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE) ||
                AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)
        if (!otherFeaturesEnabled) {
            airconStopTimeText.text = "Stop time:"
        } else {
            airconStopTimeText.text = "AC stop time:"
        }

        var button =
            rootView.findViewById<View>(R.id.btnBack)
        button.setOnClickListener(this)
        button = rootView.findViewById<View>(R.id.btnContinue)
        button.setOnClickListener(this)
        button = rootView.findViewById<View>(R.id.btnRunNow)
        button.setOnClickListener(this)
        btnEnable =
            rootView.findViewById<View>(R.id.btnEnable) as ToggleButton
        // A default only; onResume overwrites it from the scene's timerEnabled.
        btnEnable.isChecked = true
        // Each toggle forces itself checked and the other one unchecked, so tapping the
        // already-checked toggle cannot leave both off. The time fields are then dimmed or
        // restored to match.
        btnEnable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Changed state
                btnEnable.isChecked = true
                btnDisable.isChecked = !btnEnable.isChecked
                applyTimeFieldsEnabled(
                    btnEnable.isChecked
                )
            }
        })
        btnDisable =
            rootView.findViewById<View>(R.id.btnDisable) as ToggleButton
        btnDisable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Changed state
                btnDisable.isChecked = true
                btnEnable.isChecked = !btnDisable.isChecked
                applyTimeFieldsEnabled(
                    btnEnable.isChecked
                )
            }
        })
        sceneSummaryTextScrollView =
            rootView.findViewById(R.id.sceneSummaryTextScrollView)
        sceneSummaryText =
            rootView.findViewById(R.id.sceneSummaryText)
        scrollForMoreText =
            rootView.findViewById(R.id.scrollForMoreText)


        // This listener is never removed, so it runs on every layout pass. When the scroll view is
        // shorter than its content, for example 300 against 450 giving -150, the hint is shown and
        // pulses; otherwise it is removed from layout.
        val observer = sceneSummaryTextScrollView.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (
                    sceneSummaryTextScrollView.measuredHeight -
                    sceneSummaryTextScrollView.getChildAt(0).height < 0
                ) {
                    scrollForMoreText.visibility =
                        View.VISIBLE
                    // Fade over 1.5 seconds
                    scrollAnimation.duration = 1500
                    // Start animation after offset
                    scrollAnimation.startOffset = 300
                    // Animation will reverse itself on every odd repeat
                    scrollAnimation.repeatMode =
                        Animation.REVERSE
                    scrollAnimation.repeatCount =
                        Animation.INFINITE
                    // Apply animation
                    scrollForMoreText.startAnimation(scrollAnimation)
                } else {
                    scrollForMoreText.visibility =
                        View.GONE
                }
            }
        })
        // This observer belongs to the whole view tree, so a scroll anywhere in the tree stops the
        // pulse and hides the hint. The hint stays INVISIBLE until the next layout pass
        // re-evaluates it.
        observer.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                scrollForMoreText.clearAnimation()
                scrollForMoreText.visibility =
                    View.INVISIBLE
            }
        })

        layoutMyTime =
            rootView.findViewById(R.id.layout_my_time)
        checkBoxMyTime =
            rootView.findViewById(R.id.checkBoxMytime)
        // A default only; onResume changes it only when the scene's myTimeEnabled is non-null.
        checkBoxMyTime.isChecked = false
        return rootView
    }

    /**
     * Hooks this fragment into the shared LightScenes so onSceneUpdated fires. onPause undoes this
     * by passing null.
     */
    fun registerSceneListener() {
        // register for updates for screen to change
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.lightScenes
                .setOnSceneChangeListener(this)
        }
    }

    /**
     * Resets the newScene flag and drops both update channels. It also unchecks help without
     * touching ActivityMain.helpShown, closes any picker dialog and scrolls the summary back to
     * the top. Unregistering the receiver throws IllegalArgumentException if it was never
     * registered, and that exception is logged rather than thrown.
     */
    override fun onPause() {
        super.onPause()
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore.newScene = false
        }
        unregisterSceneListener()
        buttonHelp.isChecked = false
        dismissTimePicker()
        sceneSummaryTextScrollView.scrollTo(0, 0)
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(sceneUpdateReceiver)
        } catch (e: java.lang.IllegalArgumentException) {
            // Receiver may not have been registered
            AppUtils.logException(e)
        }
    }

    /**
     * Clears the listener slot by setting null, under the same lock used to set it.
     */
    fun unregisterSceneListener() {
        // unregister for updates for the screen to change
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.lightScenes
                .setOnSceneChangeListener(null)
        }
    }

    /**
     * Runs the listener setup, picks the help page, restores the help state and fills every field
     * from editSceneData. It styles the summary and finally registers the broadcast receiver.
     */
    override fun onResume() {
        super.onResume()
        registerSceneListener()

        // The first matching branch wins. A package name containing both "ezone" and "zone10"
        // therefore gets the ezone page, and the aircon model is checked only on the zone10 path.
        if (AppUtils.isAnywair()) {
            helpWebView!!.loadUrl(helpUrlFujitsu)
        } else if (ActivityMain.mPackageName?.contains("ezone") == true) {
            helpWebView!!.loadUrl(helpUrlEzone)
        } else if (ActivityMain.mPackageName?.contains("zone10") == true) {
            synchronized(MasterStore::class.java) {
            AirconFunctions.getCurrentAirconKey()
            if (AirconFunctions.isZone10eLogo(
                    MasterStore.getInstance().getAircon()))
                helpWebView!!.loadUrl(helpUrlZone10ePlus)
            else
                helpWebView!!.loadUrl(helpUrlZone10e)
            }
        } else {
            helpWebView!!.loadUrl(helpUrlDefault)
        }

        // Restores the help panel to the state last chosen on this or another screen.
        buttonHelp.isChecked = ActivityMain.helpShown.get()
        loadHelpWebView(buttonHelp.isChecked)

        synchronized(MasterStore::class.java) {
            val masterStore =
                MasterStore.getInstance()
            val sceneStore =
                masterStore.dataStorage.sceneStore

            // The MyTime row appears only when lights are part of the scene. INVISIBLE keeps its
            // space in the layout.
            if (sceneStore.myLightsSelected) {
                layoutMyTime.visibility = View.VISIBLE
            } else {
                layoutMyTime.visibility = View.INVISIBLE
            }
            // The stop-time row uses the same exclusion as the dialog: it needs an aircon in the
            // scene and no isZone10Unit26 match.
            if (sceneStore.myAirSelected && !AirconFunctions.isZone10Unit26(
                    masterStore.getAircon()
                )
            ) {
                airconStopTimeValueText.visibility =
                    View.VISIBLE
                airconStopTimeText.visibility = View.VISIBLE
            } else {
                airconStopTimeValueText.visibility =
                    View.INVISIBLE
                airconStopTimeText.visibility =
                    View.INVISIBLE
            }

            // display the start and stop times.
            // otherwise leave blank
            displayTimes(sceneStore.editSceneData)

            // Both null and false show the timer as disabled.
            var enabled = sceneStore.editSceneData.timerEnabled
            if (enabled == true) {
                btnEnable.isChecked = true
                btnDisable.isChecked = false
            } else { // if enabled==null or enabled==false
                btnEnable.isChecked = false
                btnDisable.isChecked = true
            }

            // A null myTimeEnabled leaves the checkbox as it was, which is the unchecked default
            // from onCreateView or the previous resume.
            enabled = sceneStore.editSceneData.myTimeEnabled
            if (enabled != null) {
                checkBoxMyTime.isChecked = enabled
            }

            // Both toggles are re-enabled at full opacity, then the time fields follow btnEnable.
            btnEnable.isEnabled = true
            btnDisable.isEnabled = true
            btnEnable.alpha = 1.0f
            btnDisable.alpha = 1.0f
            applyTimeFieldsEnabled(btnEnable.isChecked)

            txtEditView.text = sceneStore.editSceneData.name

            sceneId = sceneStore.editSceneData.id
            sceneName = sceneStore.editSceneData.name

            // Highlights headings and individual item status (open etc)
            // in scene summary text/
            val ss = sceneStore.editSceneData.summary
            if (ss != null) {
                //set which bits of the summary text should be a different color
                val indexMyAir = ss.indexOf("MyAir:")
                val indexMyLights = ss.indexOf("MyLights:")
                val indexMyPlace = ss.indexOf("MyPlace:")
                val indexEvents = ss.indexOf("Events:")
                val indexSonos = ss.indexOf("Sonos:")
                val summaryText = SpannableStringBuilder()
                summaryText.append(ss)
                // indexOf returns -1 when the heading is absent, so the > 0 test skips it. A
                // heading at position 0 is not styled either.
                if (indexMyAir > 0) {
                    summaryText.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(
                                R.color.myair_background
                            )
                        ),
                        indexMyAir,
                        indexMyAir + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        indexMyAir,
                        indexMyAir + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexMyLights > 0) {
                    summaryText.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(
                                R.color.mylights_foreground_summary
                            )
                        ),
                        indexMyLights,
                        indexMyLights + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        indexMyLights,
                        indexMyLights + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexMyPlace > 0) {
                    summaryText.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(
                                R.color.mythings_background
                            )
                        ),
                        indexMyPlace,
                        indexMyPlace + 8,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        indexMyPlace,
                        indexMyPlace + 8,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // The Events heading is made bold but gets no color span.
                if (indexEvents > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        indexEvents,
                        indexEvents + 7,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexSonos > 0) {
                    summaryText.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(
                                R.color.mylauncher_background
                            )
                        ),
                        indexSonos,
                        indexSonos + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        indexSonos,
                        indexSonos + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                var index: Int
                var indexFrom = 0
                var indexTo: Int
                // Styles every occurrence. After each match, indexFrom moves to its end, so in "…
                // open zones: A … open zones: B" the second search starts after the first phrase.
                // The loop ends when indexOf returns -1.
                do {
                    index = ss.indexOf("open zones:", indexFrom)
                    indexTo = index + 11
                    if (index > 0) {
                        indexFrom = indexTo
                        summaryText.setSpan(
                            StyleSpan(Typeface.ITALIC),
                            index,
                            indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        summaryText.setSpan(
                            UnderlineSpan(), index, indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } while (index > 0)
                indexFrom = 0
                do {
                    index = ss.indexOf("will turn on:", indexFrom)
                    indexTo = index + 13
                    if (index > 0) {
                        indexFrom = indexTo
                        summaryText.setSpan(
                            StyleSpan(Typeface.ITALIC),
                            index,
                            indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        summaryText.setSpan(
                            UnderlineSpan(), index, indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } while (index > 0)
                indexFrom = 0
                do {
                    index = ss.indexOf("will turn off:", indexFrom)
                    indexTo = index + 14
                    if (index > 0) {
                        indexFrom = indexTo
                        summaryText.setSpan(
                            StyleSpan(Typeface.ITALIC),
                            index,
                            indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        summaryText.setSpan(
                            UnderlineSpan(), index, indexTo,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } while (index > 0)
                // Unlike the loops above, only the first occurrence of each of these four phrases
                // is styled.
                var indexUp = ss.indexOf("will move up:")
                var indexDown = ss.indexOf("will move down:")
                var indexOpen = ss.indexOf("will open:")
                var indexClose = ss.indexOf("will close:")
                if (indexUp > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexUp,
                        indexUp + 13,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexUp,
                        indexUp + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexDown > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexDown,
                        indexDown + 15,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexDown,
                        indexDown + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexOpen > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexOpen,
                        indexOpen + 10,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexOpen,
                        indexOpen + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexClose > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexClose,
                        indexClose + 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexClose,
                        indexClose + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // indexUp and indexDown are reused here for the enabled/disabled pair, and below
                // for the play/pause pair.
                indexUp = ss.indexOf("will be enabled:")
                indexDown = ss.indexOf("will be disabled:")
                if (indexUp > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexUp,
                        indexUp + 16,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexUp,
                        indexUp + 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexDown > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexDown,
                        indexDown + 17,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexDown,
                        indexDown + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                indexUp = ss.indexOf("will play:")
                indexDown = ss.indexOf("will pause:")
                if (indexUp > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexUp,
                        indexUp + 10,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexUp,
                        indexUp + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (indexDown > 0) {
                    summaryText.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        indexDown,
                        indexDown + 11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryText.setSpan(
                        UnderlineSpan(), indexDown,
                        indexDown + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // SPANNABLE keeps the spans attached when the text is set.
                sceneSummaryText.setText(
                    summaryText,
                    TextView.BufferType.SPANNABLE
                )
            }
        }

        // register for updates for screen to change
        val filter = IntentFilter("com.renrilin.advantage.lightSceneUpdate")
        // The receiver listens only for the light-scene update action on the local broadcast
        // channel, and onPause unregisters it.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(sceneUpdateReceiver, filter)
    }

    /**
     * When help is on, it loads the page chosen by the same chain as onResume. It installs a plain
     * WebViewClient so the pages open inside the WebView, shows the panel and makes the name field
     * unfocusable. When help is off, focus in touch mode is restored, which also makes the field
     * focusable again, and the panel is removed from layout.
     */
    private fun loadHelpWebView(
        isHelp: Boolean
    ) {
        if (isHelp) {
            if (AppUtils.isAnywair()) {
                Timber.d(helpUrlFujitsu)
                helpWebView!!.setWebViewClient(WebViewClient())
                helpWebView!!.loadUrl(helpUrlFujitsu)
            } else if (ActivityMain.mPackageName?.contains("ezone") == true) {
                Timber.d(helpUrlEzone)
                helpWebView!!.setWebViewClient(WebViewClient())
                helpWebView!!.loadUrl(helpUrlEzone)
            } else if (ActivityMain.mPackageName?.contains("zone10") == true) {
                synchronized(MasterStore::class.java) {
                AirconFunctions.getCurrentAirconKey()
                if (AirconFunctions.isZone10eLogo(
                        MasterStore.getInstance().getAircon())) {
                    Timber.d(helpUrlZone10ePlus)
                    helpWebView!!.setWebViewClient(WebViewClient())
                    helpWebView!!.loadUrl(helpUrlZone10ePlus)
                } else {
                    Timber.d(helpUrlZone10e)
                    helpWebView!!.setWebViewClient(WebViewClient())
                    helpWebView!!.loadUrl(helpUrlZone10e)
                }
                }
            } else {
                Timber.d(helpUrlDefault)
                helpWebView!!.setWebViewClient(WebViewClient())
                helpWebView!!.loadUrl(helpUrlDefault)

            }
            layoutWebView.visibility = View.VISIBLE
            txtEditView.isFocusable = false
        } else {
            txtEditView.isFocusableInTouchMode = true
            layoutWebView.visibility = View.GONE
        }
    }


    /**
     * BroadcastReceiver to listen for local broadcasts for updated light scene data
     * and update this display to refresh it.
     */
    private class SceneUpdateReceiver(fragment: SceneTimesPhoneFragment) :
        BroadcastReceiver() {
        /**
         * Holds the fragment only weakly, so this receiver does not keep it alive. Once the
         * fragment is collected, broadcasts are ignored.
         */
        private val fragmentRef: WeakReference<SceneTimesPhoneFragment> = WeakReference(fragment)

        /**
         * Acts only on the update action, and only when its sceneID extra matches the scene being
         * edited. The stored scene's name, timer state, MyTime flag and times are then copied into
         * the views, and name and times also go into editSceneData.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            when (intent.action) {
                null -> Timber.d("Warning null intent.getAction")
                "com.renrilin.advantage.lightSceneUpdate" -> {
                    //get the new scene data
                    val updatedSceneId = intent.getStringExtra("sceneID") ?: return
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val sceneStorage = masterStore.dataStorage.lightScenes
                        if (fragment.sceneId != null) {
                            if (fragment.sceneId ==
                                updatedSceneId
                            ) {
                                val scene = sceneStorage.getScene(updatedSceneId) ?: return
                                // Writing the name back into editSceneData refills it after
                                // Continue or Run Now set it to null.
                                scene.name?.let {
                                    masterStore.dataStorage.sceneStore.editSceneData.name =
                                        it
                                    fragment.txtEditView.text = scene.name
                                }
                                scene.timerEnabled?.let {
                                    fragment.btnEnable.isChecked = it
                                    fragment.btnDisable.isChecked =
                                        !fragment.btnEnable.isChecked
                                    fragment.applyTimeFieldsEnabled(
                                        fragment.btnEnable.isChecked
                                    )
                                }
                                scene.myTimeEnabled?.let { fragment.checkBoxMyTime.isChecked = it }
                                // Times are copied only when both start and stop are non-null, so
                                // the edit data never gets one time without the other.
                                scene.startTime?.let {
                                    scene.airconStopTime?.let {
                                        masterStore.dataStorage.sceneStore.editSceneData
                                            .startTime =
                                            scene.startTime
                                        masterStore.dataStorage.sceneStore.editSceneData
                                            .airconStopTime =
                                            scene.airconStopTime!!
                                        fragment
                                            .displayTimes(
                                                scene
                                            )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Built once per fragment instance, so onResume and onPause register and unregister the same
     * object.
     */
    private val sceneUpdateReceiver: SceneUpdateReceiver = SceneUpdateReceiver(this)

    /**
     * Refreshes only the displayed name. editSceneData is left as it is, and a null id or an
     * unknown scene changes nothing.
     */
    override fun onSceneUpdated(sceneID: String?, newStatus: Int) {
        // Refresh the displayed name from the updated scene.
        if (sceneID != null) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val sceneStorage = masterStore.dataStorage.lightScenes
                val scene = sceneStorage.getScene(sceneID)
                if (scene != null) {
                    scene.name?.let {
                        txtEditView.text = scene.name
                            }
                }
            }
        }
    }

    /**
     * Additions and removals of other scenes do not affect this screen.
     */
    override fun onSceneAdded(sceneID: String?, status: Int, action: Int) {}
    override fun onSceneRemoved(sceneID: String?, status: Int, action: Int) {}
    /**
     * Recomputes both times exactly as the OK handler does, but only to decide the next-day note.
     * For example, start 22:00 slot 0 is 1320 and stop 6:00 is 360, so the note turns VISIBLE. A
     * note already GONE because the aircon stop is hidden stays GONE.
     */
    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        timePickerDialog?.let { dialog ->
            val tpSceneStart = dialog.findViewById<TimePicker>(R.id.tpSceneStart)
            val tpAirconStop = dialog.findViewById<TimePicker>(R.id.tpAirconStop)
            val sceneStart = tpSceneStart.getCurrentHour() * 60 +
                    tpSceneStart.getCurrentMinute() % 4 * 15
            val airconStop = tpAirconStop.getCurrentHour() * 60 +
                    tpAirconStop.getCurrentMinute() % 4 * 15
            val infoText =
                dialog.findViewById<View>(R.id.airconStopNextDayInfoText) as TextView
            if (infoText.visibility != View.GONE) {
                if (airconStop <= sceneStart) {
                    infoText.visibility = View.VISIBLE
                } else {
                    infoText.visibility = View.INVISIBLE
                }
            }
        }
    }
}
