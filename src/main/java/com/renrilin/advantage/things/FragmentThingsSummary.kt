/*
 * Drives a summary screen that combines an aircon power toggle, garage door controls, a warning
 * banner, up to four favourite light scene buttons and a two-column grid of things from
 * ThingsSummaryAdapter. Store state is read and written on the MasterStore singleton while holding
 * the lock on the MasterStore class. That happens both in the fragment's own handlers and in a
 * local broadcast receiver that onResume registers and onPause unregisters. Incoming update
 * actions route either to updateButtons, which ends by calling updateWarnings, or to the scene and
 * sunset refresh methods. Garage taps send target values of 0, 100, 25 or 75 to the thing, block
 * thing updates, and post a RefreshRunnable on a shared handler that lifts the block four seconds
 * later. onCreateView must run before onResume or onPause, because it creates the adapter and the
 * runnable that those methods dereference with !!.
 */
package com.renrilin.advantage.things

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.ViewPowerToggleButton
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.lights.ViewScaledSceneNoLocation
import com.renrilin.advantage.lights.ViewScaledSunsetSceneTime
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.myair5.R
import com.google.android.material.snackbar.Snackbar
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements the click, touch and power-toggle callbacks itself, so each handler switches on the
 * view id or reads airconButton directly. Every lateinit view field except sunsetSceneTimeText is
 * bound in onCreateView, so calling an update method before that throws
 * UninitializedPropertyAccessException.
 */
@SuppressLint("NonConstantResourceId")
class FragmentThingsSummary : BaseFragment(), View.OnClickListener, View.OnTouchListener, ViewPowerToggleButton.OnChangeListener {
    /**
     * Shown by refreshLightScenes when there are two or fewer favourite scenes.
     */
    private lateinit var favouriteScenesHelp: TextView
    /**
     * Shown by updateButtons only outside the lights-only layout, and only when there are no
     * favourites.
     */
    private lateinit var favouritesHelp: TextView

    /**
     * garageText and airconName1 belong to the version 1 garage layout. garageTextV2 and
     * airconTitleGarageV2 replace them for version 2, and updateGarageButtonsVisibility swaps the
     * two pairs.
     */
    private lateinit var garageText: TextView
    private lateinit var garageTextV2: TextView
    private lateinit var airconName1: TextView
    private lateinit var airconTitleGarageV2: TextView

    /**
     * The Look buttons carry the visible background, text colour and pressed style. garageButtonUp
     * and garageButtonDown below receive the clicks and touches.
     */
    private lateinit var garageButtonDownLook: Button
    private lateinit var garageButtonUpLook: Button

    /**
     * Arrow icons that switch between white and dark grey with the active style. They are hidden
     * when a version 1 door's link has timed out.
     */
    private lateinit var garageButtonDownImage: ImageView
    private lateinit var garageButtonUpImage: ImageView

    private lateinit var garageButtonUp: Button
    private lateinit var garageButtonDown: Button

    /**
     * Single push button of the version 2 garage layout. Each click sends either 75 or 25,
     * depending on the door's current value.
     */
    private lateinit var garageDoorV2PushButton: Button

    /**
     * Version 2 status line, set by setGaragePushButton to Open, Closed, Moving... or empty text.
     */
    private lateinit var garageV2StateInfo: TextView

    /**
     * Id of the first garage item in the thing store, or null when there is none. It is reread in
     * onResume and on thing data broadcasts. Every garage handler looks the item up again by this
     * id instead of caching the item.
     */
    private var garageDoorThingId: String? = null

    /**
     * Power toggle for all aircons at once; its change callback is onStateChanged.
     */
    private lateinit var airconButton: ViewPowerToggleButton

    /**
     * The dummy layouts are read as flags as well as displayed. updateButtons and updateWarnings
     * check whether dummyAirconLayout is GONE and whether dummyGarageDoorLayout is INVISIBLE to
     * decide warning alignment and landscape spacing.
     */
    private lateinit var garageDoorButtonLayout: ConstraintLayout
    private lateinit var airconLayout: ConstraintLayout
    private lateinit var dummyGarageDoorLayout: View
    private lateinit var dummyAirconLayout: View
    /**
     * Aircon warning banner: activeWarningLayout holds activeWarningText and warningExclamation. A
     * tap on either opens the screen that onClick picks from the flags below.
     */
    private lateinit var activeWarningLayout: LinearLayout
    /**
     * Version 2 garage warning text and icon, set by updateButtons. Tapping either opens the
     * garage sensor dialog.
     */
    private lateinit var txtActiveWarningGarageV2: TextView
    private lateinit var warningExclamationGarageV2: ImageView
    private lateinit var warningExclamation: ImageView
    private lateinit var activeWarningText: TextView
    /**
     * Version 1 garage warning icon, shown whenever the garage item reports a warning.
     */
    private lateinit var warningImage: ImageView
    /**
     * Set by updateWarnings across every aircon scanned, and read by onClick to choose where a
     * warning tap leads. When the aircon count is null they keep their earlier values.
     */
    private var airconsActive = false
    private var zonesActive = false
    private var freshAirActive = false

    // myplace
    private var thingsAdapter: ThingsSummaryAdapter? = null

    // BroadcastReceiver
    private val broadcastReceiver = ThingsBroadcastReceiver(this)

    // dismisses the current snackbar
    private val snackbarDismisser = SnackbarDismisser()
    /**
     * Hidden when created; a click on it goes to the garage sensor dialog branch of onClick.
     */
    private lateinit var errorButton: Button

    // Sunset Scene
    private lateinit var sunsetSceneTimeText: ViewScaledSunsetSceneTime
    /**
     * A non-null value marks that a scene slot currently holds the sunset preset. bindSceneView
     * clears it when that same slot is rebound to another scene. The two no-location views are set
     * together with it, and updateSunsetScene dereferences them with !!.
     */
    private var sunsetSceneImageView: ImageView? = null
    private var sunsetSceneNoLocation: ViewScaledSceneNoLocation? = null
    private var sunsetSceneNoLocationImage: ImageView? = null
    // map of scene buttons
    private val lightSceneViews = ArrayList<View>()

    /**
     * The garage sensor dialog currently shown, if any; showGarageSensorDialog keeps it to one at
     * a time.
     */
    private var dialog: Dialog? = null

    /**
     * A single alpha fade from transparent to opaque, shared by warningExclamation and
     * warningExclamationGarageV2. updateWarnings sets its pulse timing before starting it on the
     * aircon exclamation.
     */
    private val warningFadeAnimation: Animation = AlphaAnimation(0f, 1f)
    private lateinit var sunsetSceneImage: ImageView

    // watermarks
    private lateinit var myplaceWatermark: ImageView
    private lateinit var myplaceWatermarkMiddle: ImageView
    private lateinit var myairWatermark: ImageView
    private lateinit var mylightsWatermark: ImageView
    private lateinit var mylightsWatermarkMiddle: ImageView
    /**
     * Overlay above garagePushButtonBase. It pulses through garageHighlightAnimation while the
     * door is moving or its state is unknown.
     */
    private lateinit var garagePushButtonHighlight: ImageView

    private lateinit var garagePushButtonBase: ImageView
    private val garageHighlightAnimation: Animation = AlphaAnimation(0f, 1f)

    /**
     * Clearing the reference lets showGarageSensorDialog build a fresh dialog on the next warning
     * tap.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Inflates the layout, binds every view field and listener, creates the shared RefreshRunnable
     * and fills the four scene slots. container must be non-null, because its context builds the
     * grid layout manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_things_summary, container, false)
        // recycler view
        val recyclerView: RecyclerView = rootView.findViewById(R.id.my_recycler_view)
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true)
        // two column layout manager in both orientations
        val layoutManager: GridLayoutManager
        // Both orientations get two columns.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            layoutManager = GridLayoutManager(container!!.context, 2)
        } else {
            // portrait
            layoutManager = GridLayoutManager(container!!.context, 2)
        }
        recyclerView.layoutManager = layoutManager
        // specify an adapter
        thingsAdapter = ThingsSummaryAdapter()
        recyclerView.adapter = thingsAdapter
        // my place main controls
        favouriteScenesHelp = rootView.findViewById(R.id.favourite_scenes_help)
        favouritesHelp = rootView.findViewById(R.id.favourites_help)

        garageDoorButtonLayout = rootView.findViewById(R.id.garage_door_button_layout)
        dummyGarageDoorLayout = rootView.findViewById(R.id.dummy_garage_door_layout)
        garageButtonDownLook = rootView.findViewById(R.id.garage_button_down_look)
        garageButtonDownImage = rootView.findViewById(R.id.garage_button_down_image)
        garageButtonUpLook = rootView.findViewById(R.id.garage_button_up_look)
        garageButtonUpImage = rootView.findViewById(R.id.garage_button_up_image)
        garageDoorV2PushButton = rootView.findViewById(R.id.garage_push_button_look)
        garageDoorV2PushButton.setOnClickListener(this)
        garagePushButtonBase = rootView.findViewById(R.id.garage_push_button_bg_base_button)
        garagePushButtonHighlight = rootView.findViewById(R.id.garage_push_button_look_highlight_animation_button)
        garageV2StateInfo = rootView.findViewById(R.id.garage_v2_state_info_text)

        warningImage = rootView.findViewById(R.id.warning_icon)
        warningImage.setOnClickListener(this)

        errorButton = rootView.findViewById(R.id.thing_error_button)
        errorButton.setOnClickListener(this)
        errorButton.visibility = View.GONE

        garageText = rootView.findViewById(R.id.garage_text)
        garageTextV2 = rootView.findViewById(R.id.garage_text_v2)
        airconName1 = rootView.findViewById(R.id.aircon_name_1)
        airconTitleGarageV2 = rootView.findViewById(R.id.aircon_title_for_garage_v2)
        // Up and down each get both listeners. onClick sends the command and sets the lasting
        // style when the link is fine. onTouch gives a pressed look during the touch only when the
        // link has timed out, and returns false so the click still fires.
        rootView.findViewById<View>(R.id.garage_button_up).setOnClickListener(this) // separate on touch as just using setOnClickListener

        rootView.findViewById<View>(R.id.garage_button_down).setOnClickListener(this)
        rootView.findViewById<View>(R.id.garage_button_up).setOnTouchListener(this)
        rootView.findViewById<View>(R.id.garage_button_down).setOnTouchListener(this)
        garageButtonUp = rootView.findViewById(R.id.garage_button_up)
        garageButtonDown = rootView.findViewById(R.id.garage_button_down)
        airconLayout = rootView.findViewById(R.id.aircon_layout)
        dummyAirconLayout = rootView.findViewById(R.id.dummy_aircon_layout)
        airconButton = rootView.findViewById(R.id.aircon_myplace_1)
        // The multi-aircon colour scheme is switched on later by updateButtons, and only when
        // there is more than one aircon.
        airconButton.setOverrideBackgroundModeColourScheme(ViewPowerToggleButton.OverrideScheme.multiAircon)
        airconButton.setOnChangeListener(this)


        activeWarningLayout = rootView.findViewById(R.id.active_warning_layout)
        txtActiveWarningGarageV2 = rootView.findViewById(R.id.txtActiveWarningGarageV2)
        txtActiveWarningGarageV2.setOnClickListener(this)
        warningExclamationGarageV2 = rootView.findViewById(R.id.warningExclamationGarageV2)
        warningExclamationGarageV2.setOnClickListener(this)
        // isClickable is set explicitly because the exclamation images are plain ImageViews.
        warningExclamationGarageV2.isClickable = true

        activeWarningText = rootView.findViewById(R.id.txtActiveWarning)
        activeWarningText.setOnClickListener(this)
        warningExclamation = rootView.findViewById(R.id.warningExclamation)
        warningExclamation.setOnClickListener(this)
        warningExclamation.isClickable = true

        // my watermarks
        myplaceWatermark = rootView.findViewById(R.id.myplace_watermark)
        myplaceWatermarkMiddle = rootView.findViewById(R.id.myplace_watermark_middle)
        myairWatermark = rootView.findViewById(R.id.myair_watermark)
        mylightsWatermarkMiddle = rootView.findViewById(R.id.mylights_watermark_middle)
        mylightsWatermark = rootView.findViewById(R.id.mylights_watermark)
        // Although it comes from the myair_watermark_middle id, this view is toggled with the
        // bottom watermarks in setBottomWatermarksVisible.
        sunsetSceneImage = rootView.findViewById(R.id.myair_watermark_middle)
        // The runnable lives in the companion object, so each onCreateView replaces the one shared
        // by all instances. scheduleUnblockUpdates and onPause use whichever runnable is current.
        refreshRunnable = RefreshRunnable(context)

        // hook onto each light scene element
        initLightSceneViews(this, rootView)

        return rootView
    }


    /**
     * Undoes onResume: dismisses the shared snackbar, stops broadcasts, pauses favourites
     * monitoring and drops the adapter listener. Removing any pending RefreshRunnable means thing
     * updates blocked by a garage tap stay blocked until onResume unblocks them.
     */
    override fun onPause() {
        super.onPause()
        snackbar?.dismiss()
        snackbar = null
        // Any IllegalArgumentException from unregistering is logged instead of thrown.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // stop myplace monitoring thing updated for favourites
            masterStore.dataStorage.myPlaceFavourites.setMyPlaceFavouritesPaused(requireContext(), true)
        }
        thingsAdapter!!.unregisterListener()
        handler.removeCallbacks(refreshRunnable!!)
    }

    /**
     * Inserts the four slot views at positions 0 to 3, then fills them. add with an index inserts
     * rather than replaces. If this runs again on the same instance, the newest views take
     * positions 0 to 3 and the earlier ones shift past them, beyond where the scene code reads.
     */
    fun initLightSceneViews(fragment: Fragment?, rootView: View) {
        // hook onto each light scene element
        lightSceneViews.add(0, rootView.findViewById(R.id.light_scene_1))
        lightSceneViews.add(1, rootView.findViewById(R.id.light_scene_2))
        lightSceneViews.add(2, rootView.findViewById(R.id.light_scene_3))
        lightSceneViews.add(3, rootView.findViewById(R.id.light_scene_4))

        refreshLightScenes()
    }

    /**
     * Registers the adapter listener and the receiver, lifts the light and thing update blocks,
     * resumes favourites monitoring, and redraws the controls from the first garage door. The
     * unblock here also clears a block left by a garage tap whose RefreshRunnable onPause removed.
     */
    override fun onResume() {
        super.onResume()
        thingsAdapter!!.registerListener()
        // register for update messages
        val intentFilter = IntentFilter("com.renrilin.advantage.lightGroupUpdate")
        intentFilter.addAction("com.renrilin.advantage.lightDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.lightSunsetTimeUpdate")
        intentFilter.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
        intentFilter.addAction("com.renrilin.advantage.systemDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.thingGroupUpdate")
        intentFilter.addAction("com.renrilin.advantage.thingDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.thingGarageDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.lightSceneUpdate")
        intentFilter.addAction("com.renrilin.advantage.numberOfLightSceneUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcastReceiver, intentFilter)
        // Store access happens under the MasterStore class lock, the same monitor the receiver and
        // the runnables take.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // don't block light updates
            val lightStore = masterStore.dataStorage.lightStore
            lightStore.setBlockLightUpdates(requireContext(), false)
            masterStore.dataStorage.thingStore.setBlockItemUpdates(context, false)
            // re-start myplace monitoring thing updated for favourites
            masterStore.dataStorage.myPlaceFavourites.setMyPlaceFavouritesPaused(requireContext(), false)
            // update to state of current things
            garageDoorThingId = masterStore.dataStorage.thingStore.firstGarageItemIdFromTheItemList
            if (garageDoorThingId == null) {
                Timber.d("TDBG, onResume, garageDoorThingId: null")
            } else {
                Timber.d("TDBG, onResume, garageDoorThingId: $garageDoorThingId")
            }
            // Like every caller of updateButtons, this runs inside the store lock.
            updateButtons(masterStore)
        }
    }

    /**
     * Blocks thing updates and schedules them to be unblocked again.
     */
    fun scheduleUnblockUpdates() {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // stop thing updates
            masterStore.dataStorage.thingStore.setBlockItemUpdates(null, true)
        }
        // cancel any existing refresh runnables
        if (refreshRunnable != null) {
            // Each call removes the pending unblock and posts it again four seconds later, so
            // repeated taps keep extending the block. For example, taps at 0 s and 3 s unblock at
            // 7 s. Before onCreateView creates the runnable, the block is set but nothing is
            // posted.
            handler.removeCallbacks(refreshRunnable!!)
            handler.postDelayed(refreshRunnable!!, 4000)
        }
    }

    /**
     * Handles every click under the store lock and looks the garage item up fresh by
     * garageDoorThingId. The garage branches return early when the item is missing. Each command
     * they send is counted through SharedPreferencesStore and followed by scheduleUnblockUpdates.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val r = masterStore.dataStorage.thingStore.getItem(garageDoorThingId)
            when (v.id) {
                // Down sends 0, the value updateButtons maps to the closed state. The pressed
                // style appears only when the link has not timed out, while the up style is
                // cleared either way.
                R.id.garage_button_down -> {
                    if (r == null) {
                        Timber.d("Warning garage door id return null thing")
                        return
                    }
                    if (!r.checkForRFLinkTimeout()) {
                        setGarageDownButtonStyle(true)
                    }
                    setGarageUpButtonStyle(false)
                    ThingFunctions.getInstance().setThingValue(v.context,
                            masterStore,
                            r,
                            0,
                            true,
                            true)
                    val userPreferences: SharedPreferencesStore = KoinJavaComponent.get(SharedPreferencesStore::class.java)
                    userPreferences.incrementThingClick(v.context, r.id)
                    scheduleUnblockUpdates()
                }

                // Up sends 100, the value updateButtons maps to the open state.
                R.id.garage_button_up -> {
                    if (r == null) {
                        Timber.d("Warning garage door id return null thing")
                        return
                    }
                    setGarageDownButtonStyle(false)
                    if (!r.checkForRFLinkTimeout()) {
                        setGarageUpButtonStyle(true)
                    }
                    ThingFunctions.getInstance().setThingValue(v.context,
                            masterStore,
                            r,
                            100,
                            true,
                            true)
                    val userPreferences: SharedPreferencesStore = KoinJavaComponent.get(SharedPreferencesStore::class.java)
                    userPreferences.incrementThingClick(v.context, r.id)
                    scheduleUnblockUpdates()
                }

                // Opening is chosen only when the link is fine and the value is exactly 0; every
                // other case sends 25. A value of 0 sends 75 and shows OPENING. A value of 100
                // sends 25 and shows CLOSING. A null value or a timed-out link sends 25 without
                // changing the button look.
                R.id.garage_push_button_look -> {
                    if (r == null) {
                        Timber.d("Warning garage door id return null thing")
                        return
                    }
                    if (!r.checkForRFLinkTimeout() && r.itemValue != null && r.itemValue == 0) {
                        setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                        Timber.d("sending garage open command")
                        ThingFunctions.getInstance().setThingValue(v.context,
                                masterStore,
                                r,
                                75,
                                true,
                                true)
                    } else {
                        // only show the closing state when the door position is known
                        if (!r.checkForRFLinkTimeout() && r.itemValue != null) {
                            setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                        }
                        Timber.d("sending garage close command")
                        ThingFunctions.getInstance().setThingValue(v.context,
                                masterStore,
                                r,
                                25,
                                true,
                                true)
                    }
                    val userPreferences: SharedPreferencesStore = KoinJavaComponent.get(SharedPreferencesStore::class.java)
                    userPreferences.incrementThingClick(v.context, r.id)
                    scheduleUnblockUpdates()
                }

                // The link timeout message takes priority over low battery; if neither applies,
                // the tap does nothing.
                R.id.thing_error_button,
                R.id.txtActiveWarningGarageV2,
                R.id.warningExclamationGarageV2 -> {
                    if (r == null) {
                        Timber.d("Warning garage door id return null thing")
                        return
                    }
                    if (r.checkForRFLinkTimeout()) {
                        showGarageSensorDialog(v.context,
                                Utility.normalizeText("AA153") + " - Please check your garage door position")
                    } else if (r.checkForLowBattery()) {
                        showGarageSensorDialog(v.context,
                                Utility.normalizeText("AA152") + " - Low Batttery")
                    }
                }
                // With no aircons (hasAircons null or false, or a count of 0), the tap opens a
                // setup screen chosen by whether the status text names the lights or the things
                // screen. Otherwise any count other than exactly 1, null included, opens the
                // multiple aircon screen. With one aircon, the first true flag among
                // airconsActive, zonesActive and freshAirActive picks the target; if none is true,
                // nothing happens.
                R.id.txtActiveWarning, R.id.warningExclamation -> {
                    val system = masterStore.masterData.system
                    val noOfAircons = system.noOfAircons
                    val hasAircons = system.hasAircons
                    if (hasAircons == null || !hasAircons || noOfAircons != null && noOfAircons == 0) {
                        val s = NetworkAwareActivity.getStatusText().get()
                        if (s.contains("FragmentLights")) {
                            AppUtils.showMainMessage(activity, "FragmentLightsSetup", R.anim.slide_out_left)
                        } else if (s.contains("FragmentThings")) {
                            AppUtils.showMainMessage(activity, "FragmentThingsSetup", R.anim.slide_out_left)
                        }
                        return
                    }
                    if (noOfAircons == null || noOfAircons != 1) {
                        AppUtils.showMainMessage(activity, "FragmentMultipleAircon", R.anim.slide_out_left)
                    } else {
                        if (airconsActive) {
                            AppUtils.showMainMessage(activity, "FragmentAirconsSetup", R.anim.slide_out_left)
                        } else if (zonesActive) {
                            // Fresh air opens the zones screen with a scrollToFA action instead of
                            // plain navigation.
                            AppUtils.showMainMessage(activity, "FragmentZones", R.anim.slide_out_left)
                        } else if (freshAirActive) {
                            //jump directly to the fresh air tab
                            AppUtils.showMainMessageAction(activity, "FragmentZones", R.anim.slide_out_left, "scrollToFA")
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives transient pressed feedback on the up and down looks. It acts only when a garage item
     * exists and its link has timed out, the one case where onClick leaves the looks unpressed.
     * Every path returns false, so the touch is not consumed and onClick still runs.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Copying the field into a local lets the null check smart-cast it for getItem.
            val garageDoorThingId = garageDoorThingId
            var r: ThingItem? = null
            if (garageDoorThingId != null) {
                r = masterStore.dataStorage.thingStore.getItem(garageDoorThingId)
            }
            if (r == null) {
                return false
            }
            if (!r.checkForRFLinkTimeout()
            ) {
                return false // do nothing
            }
            when (v.id) {
                R.id.garage_button_down -> if (event.actionMasked == MotionEvent.ACTION_UP) {
                    Timber.d("ACTION_UP")
                    garageButtonDownLook.setBackgroundResource(R.drawable.round_button_normal_no_padding)
                } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    Timber.d("ACTION_DOWN")
                    garageButtonDownLook.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
                }

                R.id.garage_button_up -> if (event.actionMasked == MotionEvent.ACTION_UP) {
                    Timber.d("ACTION_UP")
                    garageButtonUpLook.setBackgroundResource(R.drawable.round_button_normal_no_padding)
                } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    Timber.d("ACTION_DOWN")
                    garageButtonUpLook.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
                }
                R.id.garage_push_button_look -> if (event.actionMasked == MotionEvent.ACTION_UP) {
                    Timber.d("ACTION_UP")
                } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    Timber.d("ACTION_DOWN")
                }
            }
            return false
        }
    }

    /**
     * updateButtons calls this with isRfLink set to whether the link has not timed out. For a
     * version 1 door on a timed-out link, both styles are reset and the arrows hidden; they come
     * back on the next call made with the link fine. For a version 2 door, only the status text is
     * shown or hidden.
     */
    private fun updateGarageStateInfo(isRfLink: Boolean, it: ThingItem) {
        if (isRfLink) {

            // version 2 processing
            if (it.isGarageVersion2()) {
                garageV2StateInfo.visibility = View.VISIBLE

            } else {
                garageV2StateInfo.visibility = View.INVISIBLE
                // turn on the garage door ui buttons
                garageButtonUpImage.visibility = View.VISIBLE
                garageButtonDownImage.visibility = View.VISIBLE
            }

        } else {
            //rf link
            // hide the status text when compromised here it's no use.
            garageV2StateInfo.visibility = View.INVISIBLE
            // only version 1 has the up and down buttons
            if (!it.isGarageVersion2()) {
                setGarageDownButtonStyle(false)
                setGarageUpButtonStyle(false)
                // turn off to reduce ui code checking
                garageButtonUpImage.visibility = View.INVISIBLE
                garageButtonDownImage.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * Maps the flag onto the toggle's numeric states 1 and 0.
     */
    private fun setAirconButtonState(on: Boolean) {
        if (on) {
            airconButton.setState(1)
        } else {
            airconButton.setState(0)
        }
    }

    /**
     * Active means the pressed purple background with white text and arrow; inactive means the
     * normal background with dark grey text and arrow. Every caller sets the other direction
     * inactive at the same time, so at most one direction is active.
     */
    private fun setGarageDownButtonStyle(active: Boolean) {
        val res = resources
        if (active) {
            garageButtonDownLook.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            garageButtonDownLook.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
            garageButtonDownImage.setImageResource(R.drawable.arrow_down_white)
        } else {
            garageButtonDownLook.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            garageButtonDownLook.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            garageButtonDownImage.setImageResource(R.drawable.arrow_down_dark_grey)
        }
    }

    /**
     * Sets the base image, overlay image, status text and colour, and highlight pulse for one
     * state. UP and DOWN are static, with white Open and grey Closed text. OPENING, CLOSING and
     * UNKNOWN pulse the highlight; the moving states show Moving... and UNKNOWN shows an empty
     * label.
     */
    private fun setGaragePushButton(garageState: ThingData.GarageButtonState) {
        val res = resources
        Timber.d("setGaragePushButton %s", garageState)

        // Close
        // Turn the master Button bg image
        // and the overlay button to to closed state
        // update the text underneath

        // Open
        // Turn the master Button bg to open state
        // and the overlay button to open state
        // update the text underneath

        // Opening or closing
        // need to run the highlight


        when (garageState) {
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN -> {
                garagePushButtonBase.setBackgroundResource(R.drawable.garage_button_thumb_in_summary)
                garageDoorV2PushButton.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageV2StateInfo.text = ""
                setHighlightAnimation(true)
                garageV2StateInfo.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            }

            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP -> {
                garagePushButtonBase.setBackgroundResource(R.drawable.garage_button_thumb_up_in_summary)
                garageDoorV2PushButton.setBackgroundResource(R.drawable.garage_button_v2_open_summary_screen)
                garageV2StateInfo.text = "Open"
                garageV2StateInfo.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
                setHighlightAnimation(false)
            }

            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN -> {
                garagePushButtonBase.setBackgroundResource(R.drawable.garage_button_thumb_up_in_summary)
                garageDoorV2PushButton.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageV2StateInfo.text = "Closed"
                garageV2StateInfo.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
                setHighlightAnimation(false)
            }

            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING,
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING -> {
                garagePushButtonBase.setBackgroundResource(R.drawable.garage_button_thumb_in_summary)
                garageDoorV2PushButton.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageV2StateInfo.text = "Moving..."
                setHighlightAnimation(true)
                garageV2StateInfo.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            }
        }
    }

    /**
     * The shared animation's timing is set on every start: a 600 ms fade in after a 300 ms offset,
     * then reversed and repeated indefinitely. Turning it off clears the animation before hiding
     * the overlay.
     */
    private fun setHighlightAnimation(active: Boolean) {
        if (active) {
            garageHighlightAnimation.duration = 600
            garageHighlightAnimation.startOffset = 300
            garageHighlightAnimation.repeatMode = Animation.REVERSE
            garageHighlightAnimation.repeatCount = Animation.INFINITE
            garagePushButtonHighlight.visibility = View.VISIBLE
            garagePushButtonHighlight.startAnimation(garageHighlightAnimation)
        } else {
            garagePushButtonHighlight.clearAnimation()
            garagePushButtonHighlight.visibility = View.INVISIBLE
        }
    }

    /**
     * Mirror of setGarageDownButtonStyle for the up look and its arrow.
     */
    private fun setGarageUpButtonStyle(active: Boolean) {
        val res = resources
        if (active) {
            garageButtonUpLook.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            garageButtonUpLook.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
            garageButtonUpImage.setImageResource(R.drawable.arrow_up_white)
        } else {
            garageButtonUpLook.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            garageButtonUpLook.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            garageButtonUpImage.setImageResource(R.drawable.arrow_up_dark_grey)
        }
    }

    /**
     * Fills one slot, whose button runs the scene through SceneClickListener. An id longer than
     * three characters shows its name with the image cleared. Shorter ids are presets shown by
     * image only. The sunset preset instead shows the sunset views and records them in the fields
     * that updateSunsetScene uses.
     */
    private fun bindSceneView(sceneId: String, name: String?, imageId: Int, favouritesView: View, hasMonitors: Boolean) {
        // update favourites with text and image
        val b = favouritesView.findViewById<Button>(R.id.light_scene_button)
        // listen for selection of scene
        b.setOnClickListener(SceneClickListener(activity, context, sceneId, name))
        // update text and image
        val textView = favouritesView.findViewById<TextView>(R.id.light_scene_name)
        if (sceneId.length > 3) {
            // master scene
            textView.text = name
            textView.visibility = View.VISIBLE
            val imageView = favouritesView.findViewById<ImageView>(R.id.light_scene_image)
            // Resource id 0 clears any preset image left in the slot from an earlier binding.
            imageView.setImageResource(0)
        } else {
            textView.text = ""
            textView.visibility = View.INVISIBLE
            if (sceneId == PresetScenes.SCENE_MY_SUNSET.id) {
                // sunset scene has both a scene image and the sunset time so we just hide the image details
                val imageView = favouritesView.findViewById<ImageView>(R.id.light_scene_image)
                imageView.visibility = View.INVISIBLE
                val sunsetImageView = favouritesView.findViewById<ImageView>(R.id.light_sunset_scene_image)
                sunsetImageView.visibility = View.VISIBLE
                // Recording these views is what lets later sunset time broadcasts reach this slot
                // through updateSunsetScene.
                sunsetSceneImageView = favouritesView.findViewById(R.id.light_sunset_scene_image)
                sunsetSceneTimeText = favouritesView.findViewById(R.id.light_sunset_scene_time)
                sunsetSceneTimeText.visibility = View.VISIBLE
                sunsetSceneNoLocation =
                        favouritesView.findViewById(R.id.light_sunset_scene_no_location)
                sunsetSceneNoLocationImage =
                        favouritesView.findViewById(R.id.light_sunset_scene_no_location_image)
                // set image for my sunset
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    updateSunsetScene(masterStore)
                }
            } else {
                val imageView = favouritesView.findViewById<ImageView>(R.id.light_scene_image)
                imageView.setImageResource(imageId)
                imageView.visibility = View.VISIBLE
                // this slot no longer holds the sunset scene, so hide its sunset details
                val sunsetImageView = favouritesView.findViewById<ImageView>(R.id.light_sunset_scene_image)
                sunsetImageView.visibility = View.INVISIBLE
                favouritesView.findViewById<View>(R.id.light_sunset_scene_time).visibility = View.INVISIBLE
                favouritesView.findViewById<View>(R.id.light_sunset_scene_no_location).visibility = View.GONE
                favouritesView.findViewById<View>(R.id.light_sunset_scene_no_location_image).visibility = View.GONE
                // The identity check clears the sunset reference only if it pointed at this slot's
                // view, so a sunset scene bound in another slot stays tracked.
                if (sunsetSceneImageView === sunsetImageView) {
                    sunsetSceneImageView = null
                }
            }
        }
        //fresh icon for this view
        if (hasMonitors) {
            favouritesView.findViewById<View>(R.id.monitor_in_scene_image).visibility = View.VISIBLE
        } else {
            favouritesView.findViewById<View>(R.id.monitor_in_scene_image).visibility = View.GONE
        }
    }

    /**
     * Shows one garage layout and hides the other. Version 2 uses the push button, its base and
     * the status text, with the highlight hidden until setGaragePushButton starts it. Version 1
     * uses the up and down buttons with their looks and arrows. Both branches also swap which
     * title and garage text views are visible.
     */
    private fun updateGarageButtonsVisibility(r: ThingItem) {
        // switch the garage door controls to the layout of its version
        if (r.isGarageVersion2()) {

            //behaviour, show / hide the buttons and text based on thing instance
            garageDoorV2PushButton.visibility = View.VISIBLE
            garagePushButtonBase.visibility = View.VISIBLE
            garagePushButtonHighlight.visibility = View.INVISIBLE
            garageV2StateInfo.visibility = View.VISIBLE

            //hide v1 style garage buttons
            garageButtonDown.visibility = View.INVISIBLE
            garageButtonUp.visibility = View.INVISIBLE
            garageButtonDownLook.visibility = View.INVISIBLE
            garageButtonUpLook.visibility = View.INVISIBLE
            garageButtonDownImage.visibility = View.INVISIBLE
            garageButtonUpImage.visibility = View.INVISIBLE
            garageText.visibility = View.GONE
            airconName1.visibility = View.GONE
            // ver 2 updates
            garageTextV2.visibility = View.VISIBLE
            airconTitleGarageV2.visibility = View.VISIBLE

        } else {
            // instance is still ver 1
            // change garage ui to default behaviour
            //hide all version 2 garage push buttons
            garageDoorV2PushButton.visibility = View.INVISIBLE
            garagePushButtonBase.visibility = View.INVISIBLE
            garagePushButtonHighlight.visibility = View.INVISIBLE
            garageV2StateInfo.visibility = View.INVISIBLE
            //show v1 style garage buttons
            garageButtonDown.visibility = View.VISIBLE
            garageButtonUp.visibility = View.VISIBLE
            garageButtonDownLook.visibility = View.VISIBLE
            garageButtonUpLook.visibility = View.VISIBLE
            garageButtonDownImage.visibility = View.VISIBLE
            garageButtonUpImage.visibility = View.VISIBLE
            garageText.visibility = View.VISIBLE
            airconName1.visibility = View.VISIBLE
            // ver 2 updates
            garageTextV2.visibility = View.GONE
            airconTitleGarageV2.visibility = View.GONE
        }
    }

    /**
     * Shows nothing if a dialog is already up, so repeated taps do not stack dialogs. The dialog
     * cannot be dismissed by touching outside; only the OK button closes it, through
     * dismissDialog. The texts are set after show using safe calls, since findViewById returns
     * null when the layout lacks the view.
     */
    private fun showGarageSensorDialog(context: Context, msg: String) {
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.program_clash_dialog_layout)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val okButton = dialog!!.findViewById<Button>(R.id.buttonOK)
        okButton.setOnClickListener {
            onSensorDialogOk(it)
        }
        dialog!!.setCanceledOnTouchOutside(false)

        dialog!!.show()
        // set title
        val textView = dialog!!.findViewById<TextView>(R.id.Message)
        textView?.text = "Garage Door Sensor"
        val textViewDes = dialog!!.findViewById<TextView>(R.id.renameDescription)
        textViewDes?.text = msg
        // The display is recorded through AppUtils.logError with a newly created RuntimeException
        // and a tag.
        AppUtils.logError(RuntimeException(), "garageDoorSensorDialogShown")

    }

    private fun onSensorDialogOk(view: View) {

        dismissDialog()
    }

    /**
     * Called with the negation of showControls, so these appear only when neither aircon nor
     * garage controls are visible.
     */
    private fun setTopWatermarksVisible(normalScreen: Boolean) {
        if (normalScreen) {
            mylightsWatermark.visibility = View.VISIBLE
            myairWatermark.visibility = View.VISIBLE
            myplaceWatermark.visibility = View.VISIBLE
        } else {
            myplaceWatermark.visibility = View.GONE
            myairWatermark.visibility = View.GONE
            mylightsWatermark.visibility = View.GONE
        }
    }

    /**
     * Driven by the lights-only flag computed in updateButtons.
     */
    private fun setBottomWatermarksVisible(normalScreen: Boolean) {
        if (normalScreen) {
            myplaceWatermarkMiddle.visibility = View.VISIBLE
            mylightsWatermarkMiddle.visibility = View.VISIBLE
            sunsetSceneImage.visibility = View.VISIBLE
        } else {
            myplaceWatermarkMiddle.visibility = View.GONE
            sunsetSceneImage.visibility = View.GONE
            mylightsWatermarkMiddle.visibility = View.GONE
        }
    }

    /**
     * Switches every aircon in the store on or off and sets both timer values to 0. The keys are
     * copied into a list first, so changes to the map during these calls cannot disturb the
     * iteration.
     */
    private fun setAllAirconsPower(masterStore: MasterStore, state: Boolean) {
        val keys: Set<String?> = masterStore.masterData.aircons.keys
        val aircons: MutableList<String?> = ArrayList()
        for (key in keys) {
            aircons.add(key)
        }
        for (ac_name in aircons) {
            masterStore.setAirconPower(ac_name, state)
            // remove all timers
            masterStore.setAirconTimers(ac_name, 0, 0)
        }
    }

    /**
     * Redraws the aircon toggle and garage controls from the store, then picks the watermarks and
     * help text, and ends with updateWarnings. It runs from onResume and from the system, aircon
     * count and thing data broadcasts.
     */
    private fun updateButtons(masterStore: MasterStore) {
        // set when the aircon or garage door controls are shown
        var showControls = false
        val system = masterStore.masterData.system
        val noOfAircons = system.noOfAircons
        // The aircon section changes only when the store knows how many aircons there are. When
        // noOfAircons is null, the layout keeps its last state.
        if (noOfAircons != null) {
            if (system.hasAircons == null || !system.hasAircons!!) {
                airconLayout.visibility = View.INVISIBLE
                dummyAirconLayout.visibility = View.GONE
            } else {
                airconLayout.visibility = View.VISIBLE
                dummyAirconLayout.visibility = View.INVISIBLE
                val keys: Set<String?> = masterStore.masterData.aircons.keys
                val iterator = keys.iterator()
                if (!iterator.hasNext()) {
                    Timber.d("DBG updateButtons called but collection is empty")
                }
                var currentAnyAirconOn = false
                // At most noOfAircons keys are visited in the map's iteration order, and fewer if
                // the map is shorter. For example, a count of 2 with keys ac1, ac2 and ac3 checks
                // only the first two. Any aircon reporting on turns the toggle on.
                for (i in 0 until noOfAircons) {
                    if (iterator.hasNext()) {
                        val airconN = masterStore.masterData.aircons[iterator.next()]
                        if (airconN != null) {
                            if (airconN.info.state === OnOffState.on) {
                                currentAnyAirconOn = true
                            }
                        }
                    }
                }
                setAirconButtonState(currentAnyAirconOn)
                // show the mode of the first aircon on the button
                val currentAirconKey = masterStore.currentAirconKey
                masterStore.currentAirconKey = "ac1"
                val airconFunctions = AirconFunctions
                val mode = airconFunctions.airconMode
                if (mode == AirconMode.myauto) {
                    airconButton.setMode(airconFunctions.autoModeSetMode)
                } else {
                    airconButton.setMode(mode)
                }
                masterStore.currentAirconKey = currentAirconKey
                // The multi-aircon colour override is on only with two or more aircons.
                airconButton.setOverrideBackgroundModeColourEnabled(noOfAircons > 1)
                showControls = true
            }
        }

        // garage
        var showLayoutForLightsOnly = false
        // A null id hides the whole garage area, including the version 2 title views.
        if (garageDoorThingId == null) {
            // no garage doors
            garageDoorButtonLayout.visibility = View.GONE
            dummyGarageDoorLayout.visibility = View.GONE
            // version 2 auto adjustment
            garageTextV2.visibility = View.GONE
            airconTitleGarageV2.visibility = View.GONE
        } else {
            // have garage doors
            garageDoorButtonLayout.visibility = View.VISIBLE
            dummyGarageDoorLayout.visibility = View.INVISIBLE
            val firstGaragedoor = masterStore.dataStorage.thingStore.getItem(garageDoorThingId)
            // The version layout and button state change only when the item exists and has a
            // value. With a null value, the previous layout stays.
            if (firstGaragedoor != null && firstGaragedoor.itemValue != null) {
                updateGarageButtonsVisibility(firstGaragedoor)

                // These values match what onClick sends: 0 closed, 100 open, 25 closing, 75
                // opening. Any other value, such as 50, shows the unknown state with both
                // direction styles off.
                if (firstGaragedoor.itemValue != null && firstGaragedoor.itemValue == 0) {
                    // we have only once garage door and it is down so set the button look
                    setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN)
                    setGarageDownButtonStyle(true)
                    setGarageUpButtonStyle(false)
                } else if (firstGaragedoor.itemValue != null && firstGaragedoor.itemValue == 100) {
                    // we have only once garage door and it is up so set the button look
                    setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP)
                    setGarageDownButtonStyle(false)
                    setGarageUpButtonStyle(true)
                } else if (firstGaragedoor.itemValue != null && firstGaragedoor.itemValue == 25) {
                    // we have only once garage door and it is closing so set the button look
                    setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                } else if (firstGaragedoor.itemValue != null && firstGaragedoor.itemValue == 75) {
                    // we have only once garage door and it is opening so set the button look
                    setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                } else {
                    // we have only once garage door and its state is unknown so set the button look
                    Timber.d("updateButtons: GARAGE_BUTTON_STATE_UNKNOWN")
                    setGaragePushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN)
                    setGarageDownButtonStyle(false)
                    setGarageUpButtonStyle(false)
                }
            }
            // The lights-only layout applies when the store holds exactly one item that is not a
            // group and drawLightsTab is explicitly false. For example, 3 items of which 2 are
            // groups leaves 1, so the flag decides. A null flag leaves the layout off.
            showLayoutForLightsOnly = masterStore.dataStorage.thingStore.itemList.size - masterStore.dataStorage.thingStore.numberOfGroups() == 1 &&
                    masterStore.masterData.system.drawLightsTab != null && !masterStore.masterData.system.drawLightsTab!!
            if (firstGaragedoor != null) {
            val r = firstGaragedoor
            // Version 2 shows a text warning, with link timeout checked before low battery and a
            // generic message last, plus the pulsing exclamation that shares warningFadeAnimation.
            // Version 1 shows only warningImage.
            if (r.thisItemHasWarning()) {
                if (r.isGarageVersion2()) {
                    txtActiveWarningGarageV2.visibility = View.VISIBLE
                    if (r.checkForRFLinkTimeout()) {
                        txtActiveWarningGarageV2.text = "Check garage\ndoor position"
                    } else if (r.checkForLowBattery()) {
                        txtActiveWarningGarageV2.text = "Battery low"

                    } else {
                        txtActiveWarningGarageV2.text = "Active Warnings\nclick here for more info" // default
                    }

                    // add the exclamation as it is needed at this point
                    warningExclamationGarageV2.visibility = View.VISIBLE
                    warningExclamationGarageV2.setImageResource(R.drawable.exclamation_round_background_raw)

                    warningExclamationGarageV2.startAnimation(warningFadeAnimation)
                } else {
                    warningImage.visibility = View.VISIBLE
                }

            } else {
                warningImage.visibility = View.GONE
                // auto hide all version 2 text fields

                txtActiveWarningGarageV2.visibility = View.GONE
                warningExclamationGarageV2.visibility = View.GONE
                warningExclamationGarageV2.clearAnimation()
            }
            // Passes whether the link is fine, the flag that updateGarageStateInfo calls isRfLink.
            updateGarageStateInfo(!r.checkForRFLinkTimeout(), r)
            }
            // The garage controls count as shown whenever an id exists, even if the item lookup
            // returned null.
            showControls = true
        }
        // In portrait, with the aircon placeholder GONE and a garage present, the warnings align
        // left. This check runs before updateWarnings, which may switch dummyAirconLayout from
        // GONE to INVISIBLE in landscape, so it sees the value set earlier in this method.
        if (dummyAirconLayout.visibility == View.GONE) {
            if (dummyGarageDoorLayout.visibility == View.INVISIBLE) {
                // in portrait mode, align the warnings to the left
                val orientation = resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activeWarningLayout.gravity = Gravity.LEFT
                }
            }
        }

        // update watermarks
        setTopWatermarksVisible(!showControls)
        if (showLayoutForLightsOnly) {
            favouritesHelp.visibility = View.GONE
            setBottomWatermarksVisible(true)
        } else {
            setBottomWatermarksVisible(false)
            val fav = masterStore.dataStorage.myPlaceFavourites
            val numberOfFavourites = fav.numberOfMyPlaceFavourites()
            if (numberOfFavourites == 0) {
                favouritesHelp.visibility = View.VISIBLE
            } else {
                favouritesHelp.visibility = View.GONE
            }
        }

        // update warnings to show
        updateWarnings(masterStore)
    }

    /**
     * Recomputes the three warning flags across up to noOfAircons aircons, then shows the banner
     * text and the exclamation. Errors take priority over fresh air: one aircon with a zone error
     * and fresh air on shows the active warnings text, not the fresh air message. If the count is
     * null, the flags from the last run are used.
     */
    private fun updateWarnings(masterStore: MasterStore) {
        val showWarning: Boolean
        val showFAWarning: Boolean
        // aircon warnings
        val masterData = masterStore.masterData
        val noOfAircons = masterData.system.noOfAircons
        if (noOfAircons != null) {
            val keys: Set<String?> = masterStore.masterData.aircons.keys
            val iterator = keys.iterator()
            if (!iterator.hasNext()) {
                Timber.d("DBG updateButtons called but collection is empty")
            }
            airconsActive = false
            zonesActive = false
            freshAirActive = false
            val currentAirconKey = masterStore.currentAirconKey
            for (i in 0 until noOfAircons) {
                if (iterator.hasNext()) {
                    val ac_name = iterator.next()
                    // Each aircon is made current in turn because AirconFunctions reads the
                    // current aircon. The original key is restored after the loop.
                    masterStore.currentAirconKey = ac_name
                    val airconFunctions = AirconFunctions
                    if (airconFunctions.hasAirconError()) {
                        airconsActive = true
                    }
                    if (airconFunctions.hasZoneErrors) {
                        zonesActive = true
                    }
                    if (airconFunctions.isAirconOn && airconFunctions.freshAirStatus === AirconData.FreshAirStatus.on) {
                        freshAirActive = true
                    }
                }
            }
            masterStore.currentAirconKey = currentAirconKey
        }
        if (airconsActive || zonesActive) {
            showWarning = true
            showFAWarning = false
            // update text
            activeWarningText.text = "Active Warnings\nclick here for more info"
            warningExclamation.setImageResource(R.drawable.exclamation_round_background_raw)
            // In landscape, a GONE aircon placeholder becomes INVISIBLE, which keeps its space in
            // the layout.
            if (dummyAirconLayout.visibility == View.GONE) {
                val orientation = resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dummyAirconLayout.visibility = View.INVISIBLE
                }
            }
        } else if (freshAirActive) {
            showWarning = true
            showFAWarning = true
            activeWarningText.text = "FreshAir is using outside air\nclick to view"
            warningExclamation.setImageResource(R.drawable.exclamation_round_green_background_raw)
            if (dummyAirconLayout.visibility == View.GONE) {
                val orientation = resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dummyAirconLayout.visibility = View.INVISIBLE
                }
            }
        } else {
            showWarning = false
            showFAWarning = false
        }
        // show or hide active warning exclamation
        if (showWarning || showFAWarning) {
            activeWarningLayout.visibility = View.VISIBLE
        } else {
            activeWarningLayout.visibility = View.INVISIBLE
        }
        if (showWarning) {
            // Visibility changes only when it differs, and the parent is invalidated after the
            // text appears.
            if (activeWarningText.visibility != View.VISIBLE) {
                activeWarningText.visibility = View.VISIBLE
                (activeWarningText.parent as View).invalidate()
            }
        } else {
            if (activeWarningText.visibility != View.INVISIBLE) {
                activeWarningText.visibility = View.INVISIBLE
            }
        }
        if (showWarning || showFAWarning) {
            // Starting the pulse only on the change from hidden to visible keeps repeated updates
            // from restarting the animation.
            if (warningExclamation.visibility != View.VISIBLE) {
                Timber.d("showing warning")
                warningFadeAnimation.duration = 600
                warningFadeAnimation.startOffset = 300
                warningFadeAnimation.repeatMode = Animation.REVERSE
                warningFadeAnimation.repeatCount = Animation.INFINITE
                warningExclamation.visibility = View.VISIBLE
                warningExclamation.startAnimation(warningFadeAnimation)
            }
        } else {
            if (warningExclamation.visibility != View.INVISIBLE) {
                Timber.d("hiding warning")
                warningExclamation.clearAnimation()
                warningExclamation.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Updates the monitor icon of the favourite scene with the given id.
     */
    private fun updateSceneMonitor(sceneId: String?) {
        // locate the sceneid in those currently configured
        if (sceneId == null) {
            return
        }
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val lightStore = masterStore.dataStorage.lightStore
            // Reloads the favourites list, then finds the first position equal to sceneId. Ids
            // shorter than three characters are looked up as master scenes, others as stored
            // scenes. Only positions 0 to 3 have a slot. A scene past the fourth favourite,
            // missing from the store, or not a favourite leaves every slot unchanged. For example,
            // favourites [a, b, x] with sceneId x update slot 2.
            lightStore.initFavouritesScenes(requireContext())
            var index = 0
            val favouriteScenes = masterStore.dataStorage.lightStore.favScenes
            var scene: Scene? = null
            for (sc in favouriteScenes) {
                if (sc != sceneId) {
                    index++
                    continue
                }
                // Found it so lookup scene and get the monitors configured
                if (sceneId.length < 3) {
                    // a preset
                    scene = masterStore.dataStorage.lightScenes.getMasterScene(sc)
                } else {
                    scene = masterStore.dataStorage.lightScenes.getScene(sc)
                }
                if (scene != null && index < 4) {
                    val favouritesView = lightSceneViews[index]
                    if (scene.monitors != null && scene.monitors!!.size > 0) {
                        favouritesView.findViewById<View>(R.id.monitor_in_scene_image).visibility = View.VISIBLE
                    } else {
                        favouritesView.findViewById<View>(R.id.monitor_in_scene_image).visibility = View.GONE
                    }
                }
                break
            }
        }
    }

    /**
     * Shows the favourite light scenes on the scene buttons.
     */
    private fun refreshLightScenes() {
        // All four slots are hidden first, the first two GONE and the last two INVISIBLE. Each
        // favourite is then bound to the slot matching its position. A missing scene leaves its
        // slot hidden but still advances index, so later favourites keep their positions, and
        // favourites past the fourth are ignored. For example, with five favourites where the
        // second has no scene, slots 0, 2 and 3 show and the fifth is dropped.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val lightStore = masterStore.dataStorage.lightStore
            lightStore.initFavouritesScenes(requireContext())
            lightSceneViews[0].visibility = View.GONE
            lightSceneViews[1].visibility = View.GONE
            lightSceneViews[2].visibility = View.INVISIBLE
            lightSceneViews[3].visibility = View.INVISIBLE
            var index = 0
            val favouriteScenes = masterStore.dataStorage.lightStore.favScenes
            var scene: Scene?
            for (sceneId in favouriteScenes) {
                scene = masterStore.dataStorage.lightScenes.getMasterScene(sceneId)
                var imageId = 0
                // The four presets get a fallback Scene with a default name when the store has no
                // master scene for them, so they always bind. Other ids come from getScene and can
                // be null.
                if (sceneId == PresetScenes.SCENE_MY_WELCOME.id) {
                    if (scene == null) {
                        scene = Scene(PresetScenes.SCENE_MY_WELCOME.id, "MyWelcome", null)
                    }
                    imageId = R.drawable.welcome
                } else if (sceneId == PresetScenes.SCENE_MY_GOODBYE.id) {
                    if (scene == null) {
                        scene = Scene(PresetScenes.SCENE_MY_GOODBYE.id, "MyGoodbye", null)
                    }
                    imageId = R.drawable.goodbye
                } else if (sceneId == PresetScenes.SCENE_MY_ECO.id) {
                    if (scene == null) {
                        scene = Scene(PresetScenes.SCENE_MY_ECO.id, "MyEco", null)
                    }
                    imageId = R.drawable.myeco
                } else if (sceneId == PresetScenes.SCENE_MY_SUNSET.id) {
                    if (scene == null) {
                        scene = Scene(PresetScenes.SCENE_MY_SUNSET.id, "MySunset", null)
                    }
                    imageId = R.drawable.sunset_icon
                } else {
                    scene = masterStore.dataStorage.lightScenes.getScene(sceneId)
                }
                if (scene != null && index < 4) {
                    val hasMonitors = scene.monitors != null && scene.monitors!!.size > 0
                    val sceneName = scene.name
                    bindSceneView(sceneId, sceneName, imageId, lightSceneViews[index], hasMonitors)
                    lightSceneViews[index].visibility = View.VISIBLE
                }
                index += 1
            }
            // The help check counts all favourites, including any beyond the fourth and any
            // without a scene.
            if (masterStore.dataStorage.lightStore.favScenes.size <= 2) {
                // show help
                favouriteScenesHelp.visibility = View.VISIBLE
            } else {
                // hide help
                favouriteScenesHelp.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing until a slot holds the sunset preset. The scene counts as enabled only when the
     * master sunset scene exists with timerEnabled true. When disabled, it shows the dimmed icon
     * and disabled text at 0.4 alpha. When enabled with no received time (null or empty), it shows
     * the no-location view and image instead. When enabled with a time, it shows the icon and the
     * time at full opacity.
     */
    private fun updateSunsetScene(masterStore: MasterStore) {
        // do we have a main sunset scene
        var enabled = false
        // check if the scene has been enabled
        val sunsetScene = masterStore.dataStorage.lightScenes.getMasterScene(PresetScenes.SCENE_MY_SUNSET.id)
        // has a sunset time been received
        val sunsetStringTime = masterStore.mySunsetTime
        if (sunsetSceneImageView != null) {
            // set image for my sunset
            val imageView = sunsetSceneImageView
            val imageViewNoLocation = sunsetSceneNoLocationImage
            if (sunsetScene != null && sunsetScene.timerEnabled != null && sunsetScene.timerEnabled!!) {
                enabled = true
            }

            // if sunset is not enabled fade out the time text and use an image to explain that
            if (!enabled) {
                imageView!!.setImageResource(R.drawable.sunset_icon)
                imageView.visibility = View.VISIBLE
                imageView.alpha = 0.4f // reduced opacity for disabled
                imageViewNoLocation!!.setImageResource(R.drawable.no_loc)
                imageViewNoLocation.visibility = View.GONE // hide in all cases
                // The disabled text comes from a string resource, while an enabled time is shown
                // as the store's string exactly as received.
                sunsetSceneTimeText.setText(R.string.sunset_disabled_time_text)
                sunsetSceneTimeText.visibility = View.VISIBLE
                sunsetSceneTimeText.alpha = 0.4f // reduced opacity for disabled
                sunsetSceneNoLocation!!.visibility = View.GONE
            } else {
                // using sunset as a timer already so now look for up to date times
                if (sunsetStringTime == null || sunsetStringTime.isEmpty()) {
                    // we dont know the time yet
                    imageView!!.setImageResource(R.drawable.sunset_icon)
                    imageView.visibility = View.GONE
                    imageViewNoLocation!!.setImageResource(R.drawable.no_loc)
                    imageViewNoLocation.visibility = View.VISIBLE
                    sunsetSceneTimeText.visibility = View.GONE
                    sunsetSceneNoLocation!!.visibility = View.VISIBLE
                    sunsetSceneNoLocation!!.alpha = 0.4f

                    // no location for sunset
                } else {
                    // we have the time so show the scene image and time
                    imageView!!.setImageResource(R.drawable.sunset_icon)
                    imageView.visibility = View.VISIBLE
                    imageView.alpha = 1f
                    imageViewNoLocation!!.setImageResource(R.drawable.no_loc)
                    imageViewNoLocation.visibility = View.GONE // only show when needed
                    sunsetSceneTimeText.text = sunsetStringTime
                    sunsetSceneTimeText.visibility = View.VISIBLE
                    sunsetSceneTimeText.alpha = 1f
                    sunsetSceneNoLocation!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Routes local update broadcasts to the fragment under the store lock. Because of the weak
     * reference, a broadcast delivered after the fragment is collected returns at once.
     */
    private class ThingsBroadcastReceiver(fragmentThingsSummary: FragmentThingsSummary) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<FragmentThingsSummary>
        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                when (intent.action) {
                    null -> {
                        Timber.d("Warning null intent.getAction")
                    }
                    "com.renrilin.advantage.systemDataUpdate", "com.renrilin.advantage.numberOfAirconsUpdate" -> {
                        fragment.updateButtons(masterStore)
                    }
                    "com.renrilin.advantage.thingGroupUpdate", "com.renrilin.advantage.lightGroupUpdate" -> {
                        Timber.d("Redraw")
                        masterStore.dataStorage.myPlaceFavourites.setMyPlaceFavouritesPaused(context,
                                true)
                        masterStore.dataStorage.myPlaceFavourites.setMyPlaceFavouritesPaused(context,
                                false)
                    }
                    "com.renrilin.advantage.thingDataUpdate", "com.renrilin.advantage.thingGarageDataUpdate" -> {
                        fragment.garageDoorThingId = masterStore.dataStorage.thingStore.firstGarageItemIdFromTheItemList
                        fragment.updateButtons(masterStore)
                        if (fragment.garageDoorThingId == null) {
                            Timber.d("TDBG, thingGarageDataUpdate or thingDataUpdate, garageDoorThingId: null")
                        } else {
                            Timber.d(TAG, "TDBG, thingGarageDataUpdate or thingDataUpdate, garageDoorThingId: ${fragment.garageDoorThingId}")
                        }
                    }
                    "com.renrilin.advantage.lightSunsetTimeUpdate" -> {
                        Timber.d("sunset :" + masterStore.mySunsetTime)
                        fragment.updateSunsetScene(masterStore)
                    }
                    "com.renrilin.advantage.numberOfLightSceneUpdate" -> {
                        // A change in the number of scenes rebinds all slots. A single scene
                        // change only updates that scene's monitor icon, using the sceneID extra.
                        fragment.refreshLightScenes()
                    }
                    "com.renrilin.advantage.lightSceneUpdate" -> {
                        fragment.updateSceneMonitor(intent.getStringExtra("sceneID"))
                    }
                    else -> {
                    }
                }
            }
        }

        init {
            fragmentRef = WeakReference(fragmentThingsSummary)
        }
    }

    /**
     * Dismisses the current snackbar.
     */
    private class SnackbarDismisser : Runnable {
        override fun run() {
            if (snackbar != null) {
                snackbar!!.dismiss()
            }
        }
    }

    /**
     * Runs the selected light scene when its button is clicked.
     */
    private class SceneClickListener constructor(
            activity: Activity?,
            context: Context?,
            sceneId: String?,
            sceneName: String?
    ) : View.OnClickListener {
        private val sceneId: String?
        private val sceneName: String?
        private val contextRef: WeakReference<Context?>
        private val activityRef: WeakReference<Activity?>
        /**
         * Does nothing unless both id and name are present. The scene is rebuilt from them and
         * run, then an alert names it. When HardwareDetector reports the service is not installed,
         * the alert also points to the wall mounted touch screen for editing.
         */
        override fun onClick(view: View) {
            if (sceneId == null || sceneName == null) {
                return
            }
            val activity = activityRef.get()
            // The third Scene argument is an empty string here, whereas refreshLightScenes passes
            // null for its fallback presets.
            val scene = Scene(sceneId, sceneName, "")
            LightFunctions.getInstance().runLightScene(view.context, scene)
            val hardwareDetector: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
            if (!hardwareDetector.isAaServiceInstalled) {
                AppUtils.showMainAlert(activity, "Running scene - $sceneName\nTo edit scene use your wall mounted touch screen")
            } else {
                AppUtils.showMainAlert(activity, "Running scene - $sceneName")
            }
        }

        init {
            contextRef = WeakReference(context)
            activityRef = WeakReference(activity)
            this.sceneId = sceneId
            this.sceneName = sceneName
        }
    }

    /**
     * Runnable used to unblock thing updates
     */
    private class RefreshRunnable constructor(context: Context?) : Runnable {
        private val contextRef: WeakReference<Context?>

        fun getContextRef(): WeakReference<Context?> {
            return contextRef
        }

        /**
         * Lifts the thing update block only while its context is still reachable. If the context
         * has been collected, the block stays until the next onResume.
         */
        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    masterStore.dataStorage.thingStore.setBlockItemUpdates(context, false)
                }
            }
        }

        init {
            contextRef = WeakReference(context)
        }
    }

    /**
     * Shared by every instance of the fragment. The handler uses the no-argument constructor, so
     * it posts to the looper of the thread that first initialises this companion. refreshRunnable
     * is replaced on each onCreateView.
     */
    companion object {
        private val TAG = FragmentThingsSummary::class.java.simpleName
        private val handler = Handler()
        private var refreshRunnable: RefreshRunnable? = null

        // thing snack bar variables
        private var snackbar: Snackbar? = null
    }

    /**
     * Reads the state from airconButton rather than from the passed button and turns every aircon
     * on or off to match, clearing their timers. It then refreshes the warnings, since the fresh
     * air warning depends on an aircon being on.
     */
    override fun onStateChanged(button: ViewPowerToggleButton) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val state = airconButton.getState()
            setAllAirconsPower(masterStore, state == ViewPowerToggleButton.STATE_ON)
            updateWarnings(masterStore)
        }
    }
}
