/*
 * Shows up to ten aircon zone rows and lets the user open and close zones, step their targets,
 * pick the myzone, switch fresh air and, on some units, switch power and run timers. onCreateView
 * binds each zone's views once into SparseArrays keyed by zone number, and tags each clickable
 * view with that number. onClick routes a tap by view id and tag into onZoneClick, which changes
 * state through ZoneHelper, AirconFunctions and MasterStore and then redraws through updateZone.
 * Zones that follow another zone are hidden and kept in step with their leader. onResume registers
 * a local broadcast receiver that redraws on data changes, and onPause unregisters it and
 * dismisses any open dialog.
 */
package com.renrilin.advantage.aircon

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.AirconData.FreshAirStatus
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.HandlerAircon
import com.renrilin.advantage.uart.UartHelper
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the click listener for every tagged zone view and for the timer and warning views, and
 * as the change listener for the fresh air toggle and the main power toggle, so all input arrives
 * through onClick and onStateChanged.
 */
class FragmentZones : BaseFragment(),
    View.OnClickListener,
    ViewPowerToggleButton.OnChangeListener {

    /**
     * Zone number last drawn as the myzone, or 0 for none; updateZone and the receiver compare it
     * with AirconFunctions.myZone so that the zone losing the myzone role gets redrawn.
     */
    private var previousMyZone = 0
    /**
     * Fresh air status last applied by updateFreshAirMode; the receiver compares it with the live
     * status to decide whether the fresh air row and the last separator need redrawing.
     */
    private var freshAirMode: FreshAirStatus = FreshAirStatus.none
    /**
     * Flipped by toggleBlinkState each time it runs, before it redraws every zone.
     */
    private var blinkOn = false

    private var clashDialog: Dialog? = null
    /**
     * Set while a clash dialog is being built and cleared 100 ms later by a posted Runnable, so a
     * second tap arriving within that window does not build another dialog.
     */
    private var clashDialogPending = false
    /**
     * True from show until the dialog is dismissed by the 2 minute timer, onPause or onResume;
     * those paths check it before calling dismiss.
     */
    private var clashDialogShowing = false

    protected var quietNightDialog: Dialog? = null
    private var quietNightDialogShowing = false
    /**
     * Holds AirconFunctions.isShowMeasuredTemp as of the last initZoneButtons run; a
     * systemDataUpdate broadcast re-runs initZoneButtons when the live value no longer matches it.
     */
    private var quietNightRunning = false

    protected var myTempDialog: Dialog? = null
    private var myTempDialogShowing = false

    protected var myAutoDialog: Dialog? = null
    private var myAutoDialogShowing = false

    /**
     * One field shared by the clash, myTemp and myAuto dialogs; each show assigns a new Timer
     * here, and the task run by that Timer cancels it through this field.
     */
    private var dialogTimer: Timer? = null

    /**
     * Used by onResume to scroll to the fresh air row when the activity's pending message asks for
     * it.
     */
    private var zonesScrollView: ScrollViewZones? = null

    private lateinit var btnFreshAir: ViewPowerToggleButton
    private val disabledAlpha: Float = 0.3f
    /**
     * Fades the warning exclamation from transparent to opaque; duration and repeat settings are
     * applied in updateMainPowerControl and onResume before it starts.
     */
    private val warningBlinkAnimation: Animation = AlphaAnimation(0.0f, 1.0f)

    /**
     * Disposed in onPause when it is not null.
     */
    private var subscription: Disposable? = null

    private lateinit var txtAirconName: TextView
    private lateinit var layoutFreshAir: LinearLayout
    private var freshAirDescText: TextView? = null
    private var fanSpeedText: TextView? = null
    private lateinit var btnMainSwitchZone10ePlus: ViewPowerToggleButton
    private lateinit var layoutPowerControlZone10ePlus: ConstraintLayout
    private lateinit var btnTimerStart: ViewScaledTimerStartButtonText
    private lateinit var btnToggleTimer: ViewScaledTimerToggleButtonText
    private lateinit var textViewActiveWarning: TextView
    private lateinit var imageViewWarningExclamation: ImageView


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Clear the controls arrays so no effect if view being restored
        zoneLayouts.clear()
        zoneSeparators.clear()
        zoneNameLayouts.clear()
        zoneNameTexts.clear()
        zoneTargetTexts.clear()
        zonePlusIcons.clear()
        zonePlusButtons.clear()
        zoneMinusButtons.clear()
        zonePlusTouchAreas.clear()
        zoneMinusTouchAreas.clear()
        constantMarkIcons.clear()
        myZoneIcons.clear()
        myZoneImages.clear()
        motionSensorIcons.clear()
        warningIcons.clear()
        measuredTempTexts.clear()
        zoneControlLayouts.clear()

        // Inflated with attachToRoot false, since the fragment framework attaches the returned
        // view itself.
        val view = inflater.inflate(R.layout.fragment_zones, container, false)

        txtAirconName = view.findViewById(R.id.txtAirconName)


        // Binds the ten fixed zone slots so every per-zone SparseArray is keyed 1 to 10 by zone
        // number, while zoneWarningStates is indexed by zone number minus one.
        bindZoneViews(view,1,R.id.zone_1)
        bindZoneViews(view,2,R.id.zone_2)
        bindZoneViews(view,3,R.id.zone_3)
        bindZoneViews(view,4,R.id.zone_4)
        bindZoneViews(view,5,R.id.zone_5)
        bindZoneViews(view,6,R.id.zone_6)
        bindZoneViews(view,7,R.id.zone_7)
        bindZoneViews(view,8,R.id.zone_8)
        bindZoneViews(view,9,R.id.zone_9)
        bindZoneViews(view,10,R.id.zone_10)

        layoutFreshAir = view.findViewById(R.id.layoutFreshAir)

        // The fresh air toggle is drawn in vent mode with the fresh air colour scheme, and its
        // changes go to onStateChanged.
        btnFreshAir = layoutFreshAir.findViewById<ViewPowerToggleButton>(R.id.btnFreshAir)
        btnFreshAir.setMode(AirconMode.vent)
        btnFreshAir.setOverrideBackgroundModeColourScheme(ViewPowerToggleButton.OverrideScheme.freshAir)


        btnFreshAir.setOnChangeListener(this)

        freshAirDescText = layoutFreshAir.findViewById<TextView>(R.id.txtFreshAirDesc)


        // The main power toggle gets its change listener only when updateMainPowerControl finds a
        // unit that uses this power control layout.
        btnMainSwitchZone10ePlus = view.findViewById(R.id.btnZone10ePlusAirconOn)
        layoutPowerControlZone10ePlus = view.findViewById(R.id.layoutPowerControlZone10ePlus)

        // Both timer buttons and the off button below are handled in onClick by their view ids and
        // carry no zone tag, so onClick stops after the id switch for them.
        btnTimerStart = view.findViewById(R.id.btnMyStartTimerZone10ePlus)
        btnTimerStart.setOnClickListener(this)

        btnToggleTimer = view.findViewById(R.id.btnMyToggleTimerZone10ePlus)
        btnToggleTimer.setOnClickListener(this)

        val offButton: Button = view.findViewById(R.id.btnMyTimerOffZone10ePlus)
        offButton.setOnClickListener(this)

        // Tapping the warning text or the blinking exclamation opens the aircon setup screen, but
        // only while AirconFunctions.hasAirconError is true.
        textViewActiveWarning = view.findViewById(R.id.txtActiveWarning)
        textViewActiveWarning.setOnClickListener(this)
        imageViewWarningExclamation = view.findViewById(R.id.warningExclamation)
        imageViewWarningExclamation.setClickable(true)
        imageViewWarningExclamation.setOnClickListener(this)

        zonesScrollView = view.findViewById<ScrollViewZones>(R.id.zonesScrollView)

        fanSpeedText = view.findViewById<TextView>(R.id.myFanSpeedText)


        return view

    }


    //**********************************************************************************************************************
    //**********************************************************************************************************************
    //******** UI Updaters
    //**********************************************************************************************************************
    //**********************************************************************************************************************
    // Toggle zone and make all followers match it
    private fun activateZoneAndFollowers(zoneNumber: Int) {

        // The tapped zone is toggled and redrawn first, so the follower loop below compares each
        // follower against the zone's new open state.
        ZoneHelper.toggleZone(zoneNumber)
        updateZone(zoneNumber)

        // Every read of the current aircon's zone map is done while holding the MasterStore class
        // lock, in the same way as the rest of this fragment.
        synchronized(MasterStore::class.java) {
            // Toggle followers so they match this one
            val store = MasterStore.getInstance()
            val aircon = store.currentAircon
            val zoneKey = ZoneData.getZoneKey(zoneNumber)
            val targetZone = aircon?.zones?.get(zoneKey)
            val followers: ArrayList<String>? = targetZone?.followers
            if (followers != null) {
                if (followers.size > 0) {
                    for (r in followers) {
                        val followerZone = store.currentAircon?.zones?.get(r)
                        if (followerZone != null) {
                            // Only followers whose open state differs from the leader get toggled,
                            // so a follower that already matches is left alone; if the leader is
                            // now open, a closed follower opens and an open one stays open.
                            if (ZoneHelper.isZoneOpen(followerZone.number) !=
                                ZoneHelper.isZoneOpen(zoneNumber)
                            ) {
                                ZoneHelper.toggleZone(followerZone.number)
                                followerZone.number?.let { updateZone(it) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the zone that zoneNumber follows, looked up by zone key in the current aircon, or
     * null when the zone follows nothing, is unknown, or names a leader key that has no zone.
     */
    private fun getFollowedZone(zoneNumber: Int): ZoneData? {

        synchronized(MasterStore::class.java) {

            val aircon = MasterStore.getInstance().currentAircon

            // Find the zone this one follows

            val targetZone = aircon?.zones?.get(ZoneData.getZoneKey(zoneNumber))
            // A missing zone gives 0, and a following number of null or 0 both mean that the zone
            // has no leader.
            val followingZoneNo = if (null != targetZone) targetZone.following else 0
            if (followingZoneNo != null)
                if (followingZoneNo != 0) {
                    val followingZone =
                        aircon?.zones?.get(ZoneData.getZoneKey(followingZoneNo))
                    if (null != followingZone) {
                        return followingZone
                    }
                }
        }
        return null
    }

    /**
     * Rebuilds the whole zone screen from live data; it is called from onResume and from the
     * broadcast receiver whenever the zone count, the aircon list or the system data change.
     */
    private fun initZoneButtons() {
        Timber.d( "DBG initZoneButtons")
        synchronized(MasterStore::class.java) {

            val numberOfAircons: Int = MasterStore.getInstance().masterData.aircons.size
            // The aircon name row is given a full button height and shows the name only when more
            // than one aircon exists and AppUtils.isZoneCapable is false; otherwise it is shrunk
            // to the shadow padding height and its text is cleared.
            if (numberOfAircons > 1 && !AppUtils.isZoneCapable()) {
                txtAirconName.getLayoutParams().height =
                    (resources.getDimensionPixelSize(R.dimen.button_height))
                txtAirconName.text = AirconFunctions.airconName
            } else {
                txtAirconName.getLayoutParams().height =
                    (resources.getDimensionPixelSize(R.dimen.button_shadow_padding))
                txtAirconName.text = ""
            }
        }
        updateAllZones() // show all first

        // Records the zone count in the companion field so that the receiver can tell when a
        // systemDataUpdate changes the number of zones.
        noOfZones = AirconFunctions.noOfZones

        updateFreshAirMode(AirconFunctions.freshAirStatus)
        // The fresh air button uses its override background colours only while the aircon is off.
        btnFreshAir.setOverrideBackgroundModeColourEnabled(!AirconFunctions.isAirconOn)
        btnFreshAir.setModeNoAnimation(AirconMode.vent)

        // Snapshot read back by the systemDataUpdate branch of the receiver to detect a change in
        // isShowMeasuredTemp.
        quietNightRunning = AirconFunctions.isShowMeasuredTemp
    }

    /**
     * Handles a tap on one zone's view, chosen by the view id, and returns after the matching
     * branch; a tap on a zone that follows another zone does nothing.
     */
    private fun onZoneClick(view: View, zoneNumber: Int) {
        // Follower rows are hidden by updateZone, and any change to them goes through their leader
        // instead.
        if (getFollowedZone(zoneNumber) != null) return // can't click on a follower zone
        when (view.getId()) {
            R.id.warninglayout -> {
                // With a connected VAMS unit, any tap on the warning icon opens the aircon setup
                // screen instead of showing a zone warning dialog.
                if (AppUtils.isVams && UartHelper.isConnected()) {
                    AppUtils.showMainMessage(
                        activity,
                        "FragmentAirconsSetup",
                        R.anim.slide_out_left
                    )
                } else {

                    // Warning states come from the last updateZone run: 4 opens the setup screen,
                    // 1 and 2 each build a dialog with their own error text, and 0 returns without
                    // showing anything.
                    val zoneWarningState = zoneWarningStates[zoneNumber-1]
                    if (zoneWarningState == 4) {
                        AppUtils.showMainMessage(
                            activity,
                            "FragmentAirconsSetup",
                            R.anim.slide_out_left
                        )
                    } else {

                        val warningText: String
                        val messageText: String


                        // State 1 shows the sensor error texts and state 2 the battery warning
                        // texts, and the error code prefix in each is picked by
                        // hardwareInfo.isAaServiceInstalled.
                        if (zoneWarningState == 1) {
                            warningText =
                                Utility.normalizeText(if (hardwareInfo.isAaServiceInstalled())"Error AA89 - " else "Error AA88 - ") + resources.getString(R.string.tsSensorErrorLong)
                            messageText = resources.getString(R.string.tsTempSensorClash)
                        } else if (zoneWarningState == 2) {
                            warningText =
                                Utility.normalizeText(if (hardwareInfo.isAaServiceInstalled())"Error AA86 - " else "Error AA85 - ") +
                                        resources.getString(R.string.tsCheckBatteryWarning)
                            messageText = resources.getString(R.string.tsLowBatteryWarning)
                        } else {
                            return  // must be OK then
                        }


                        // Builds the warning dialog once per tap burst; setting the pending flag
                        // here blocks another dialog until the Runnable below clears it.
                        if (!clashDialogPending) {
                            clashDialogPending = true

                            clashDialog = Dialog(view.getContext())
                            clashDialog!!.requestWindowFeature(1)
                            clashDialog!!.setContentView(R.layout.program_clash_dialog_layout)


                            clashDialog!!.findViewById<Button>(R.id.buttonOK).setOnClickListener {
                                clashDialog!!.dismiss()
                            }
                            clashDialog!!.getWindow()!!
                                .setBackgroundDrawableResource(android.R.color.transparent)
                            val wmlp = clashDialog!!.getWindow()!!.getAttributes()

                            clashDialog!!.findViewById<TextView>(R.id.Message).text = messageText
                            clashDialog!!.findViewById<TextView>(R.id.renameDescription).text =
                                warningText

                            wmlp.gravity = Gravity.CENTER_HORIZONTAL
                            // The window is made non-focusable while it is shown, is given the
                            // activity's system UI visibility flags, and only then is made
                            // focusable again, so showing the dialog does not change the
                            // activity's system bar state.
                            clashDialog!!.getWindow()!!.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            )

                            clashDialog!!.show()

                            clashDialog!!.window!!.decorView.setSystemUiVisibility(
                                requireActivity().window.decorView.systemUiVisibility
                            )
                            clashDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            clashDialog!!.setCanceledOnTouchOutside(false)
                            clashDialogShowing = true
                            // Dismisses the dialog after 1000 * 60 * 2 = 120000 ms (2 minutes) if
                            // it is still flagged as showing, then cancels the Timer so its thread
                            // ends.
                            dialogTimer = Timer()
                            dialogTimer!!.schedule(object : TimerTask() {
                                override fun run() {
                                    if (clashDialogShowing) {
                                        clashDialogShowing = false
                                        clashDialog!!.dismiss()
                                    }
                                    dialogTimer!!.cancel()
                                }
                            }, (1000 * 60 * 2).toLong())
                            // Clears the pending flag after 100 ms on the thread that created the
                            // Handler, so only taps within that window are dropped.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    clashDialogPending = false
                                }
                            }, 100)
                        }
                    }
                }
                return
            }
            R.id.motionsensor -> {
                // Lets ZoneHelper toggle the zone's motion setting, then redraws the zone so the
                // motion icon reflects the new state.
                ZoneHelper.toggleMotion(zoneNumber)
                updateZone(zoneNumber)
                return
            }

            R.id.touchAreaZoneMinusButton -> {
                Timber.d("zoneminus:$zoneNumber")
                // While quiet night mode is enabled and running, both step buttons only offer to
                // exit that mode and leave the zone untouched.
                if (AirconFunctions.isQuietNightModeEnabled && AirconFunctions.isQuietNightModeRunning) {
                    showQuietNightDialog()
                    return
                }
                // Under myauto with auto mode enabled, a zone of type 2 cannot be stepped;
                // showMyAutoDialog is called with changemyzone false, so it only tells the user
                // that the mode is active.
                if ((AirconFunctions.isAutoModeEnabled && AirconFunctions.airconMode===AirconMode.myauto
                                && ZoneHelper.getZoneType(zoneNumber) == 2)) {
                    showMyAutoDialog(zoneNumber, false)
                    return
                }
                // The first tap on a closed zone opens it together with its followers, and only
                // taps on an open zone change its target.
                if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                    activateZoneAndFollowers(zoneNumber)
                    updateZone(zoneNumber)
                } else {   // working on decreasing zone target if open

                    // ZoneHelper.decreaseTemp works from the target text now on screen and returns
                    // whether the value changed along with the new target, which is written back
                    // at once; the full redraw happens only when it changed.
                    val (changed, newTemp) = ZoneHelper.decreaseTemp(
                        zoneNumber,
                        (zoneTargetTexts[zoneNumber] as TextView).text.toString()
                    )
                    setZoneTargetText(zoneNumber, newTemp)
                    if (changed) {
                        updateZone(zoneNumber)
                    }
                    // if we have followers - set them to match us
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        val aircon = store.currentAircon
                        val zoneKey = ZoneData.getZoneKey(zoneNumber)
                        val targetZone = aircon?.zones?.get(zoneKey)
                        val followers: ArrayList<String>? = targetZone?.followers
                        if (followers != null) {
                            if (followers.size > 0) {
                                for (r in followers) {
                                    val followerZone = store.currentAircon?.zones?.get(r)
                                    if (followerZone != null) {
                                        // Each follower's value is computed by
                                        // HandlerAircon.calculateZoneValue from the leader zone,
                                        // passed through roundToNearestFive, stored with
                                        // MasterStore.setZoneValue and then redrawn, so the
                                        // followers track the leader's new target.
                                        val targetZoneValue = HandlerAircon.calculateZoneValue(store.currentAircon, targetZone)
                                        followerZone.value = HandlerAircon.roundToNearestFive(targetZoneValue)
                                        store.setZoneValue(null, followerZone.number!!, followerZone.value)
                                        followerZone.number?.let { updateZone(it) }
                                        Timber.d(TAG, "DBGSS (JZ10) set follower zone " + r + " value to " + targetZoneValue)
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }

            R.id.touchAreaZonePlusButton -> {
                Timber.d("zoneplus:$zoneNumber")
                if (AirconFunctions.isQuietNightModeEnabled && AirconFunctions.isQuietNightModeRunning) {
                    showQuietNightDialog()
                    return
                }
                if ((AirconFunctions.isAutoModeEnabled && AirconFunctions.airconMode===AirconMode.myauto
                                && ZoneHelper.getZoneType(zoneNumber) == 2)) {
                    showMyAutoDialog(zoneNumber, false)
                    return
                }

                // The plus path has the same guards as the minus path: quiet night first, then
                // myauto, then opening a closed zone.
                if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                    activateZoneAndFollowers(zoneNumber)
                    updateZone(zoneNumber)
                } else {   // working on increasing zone target if open
                    // ZoneHelper.increaseTemp returns only the new target; it is written to the
                    // target text here, with no full redraw of this zone before the followers are
                    // updated.
                    val newTemp = ZoneHelper.increaseTemp(
                        zoneNumber,
                        (zoneTargetTexts[zoneNumber] as TextView).getText().toString()
                    )
                    setZoneTargetText(zoneNumber, newTemp)

                    // if we have followers - set them to match us
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        val aircon = store.currentAircon
                        val zoneKey = ZoneData.getZoneKey(zoneNumber)
                        val targetZone = aircon?.zones?.get(zoneKey)
                        val followers: ArrayList<String>? = targetZone?.followers
                        if (followers != null) {
                            if (followers.size > 0) {
                                for (r in followers) {
                                    val followerZone = store.currentAircon?.zones?.get(r)
                                    if (followerZone != null) {
                                        val targetZoneValue =
                                            HandlerAircon.calculateZoneValue(store.currentAircon, targetZone)
                                        followerZone.value =
                                            HandlerAircon.roundToNearestFive(targetZoneValue)
                                        store.setZoneValue(
                                            null,
                                            followerZone.number!!,
                                            followerZone.value
                                        )
                                        followerZone.number?.let { updateZone(it) }
                                        Timber.d(TAG, "DBGSS (JZ10) set follower zone " + r + " value to " + targetZoneValue)
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }

            R.id.zoneTemp -> {
                // Tapping the target text opens a closed zone and its followers, and does nothing
                // on a zone that is already open.
                if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                    activateZoneAndFollowers(zoneNumber)
                }
                return
            }

            R.id.zoneButtonTouchArea -> {
                // Tapping the zone name toggles the zone and its followers unless it is the
                // current myzone, which the name tap never toggles.
                if (zoneNumber != AirconFunctions.myZone) {
                    activateZoneAndFollowers(zoneNumber)
                }
                return
            }

            R.id.measuredTemp, R.id.myzone -> {
                // Runs only when the myzone feature is active; the checks run in order of
                // priority: quiet night, then climate control (which asks for confirmation in
                // showMyTempDialog), then myauto, then the myzone is changed directly.
                if ((zoneNumber != 0 && AirconFunctions.isMyZoneActive)) {
                    if (AirconFunctions.isQuietNightModeEnabled && AirconFunctions.isQuietNightModeRunning) {
                        showQuietNightDialog()
                        return
                    }

                    if (AirconFunctions.isClimateControlRunning()) {
                        showMyTempDialog(zoneNumber)
                        return
                    }
                    if ((AirconFunctions.isAutoModeEnabled && AirconFunctions.airconMode===AirconMode.myauto
                                    && ZoneHelper.getZoneType(zoneNumber) == 2)) {
                        showMyAutoDialog(zoneNumber, true)
                        return
                    }

                    // Making a zone the myzone also opens it if it was closed; an open zone is
                    // just redrawn, and that redraw also refreshes the previous myzone through
                    // previousMyZone.
                    AirconFunctions.setMyZoneNumber(zoneNumber)
                    if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                        activateZoneAndFollowers(zoneNumber)
                    } else updateZone(zoneNumber)
                }
                return
            }
        }
    }

    /**
     * Records the status for the receiver's change check, hides the fresh air row for none, and
     * otherwise shows the row with the toggle state and description text that match off or on.
     */
    private fun updateFreshAirMode(state: FreshAirStatus) {
        freshAirMode = state
        when (state) {
            FreshAirStatus.none -> {
                layoutFreshAir.visibility = View.GONE
            }

            FreshAirStatus.off -> {
                layoutFreshAir.visibility = View.VISIBLE
                btnFreshAir.setState(ViewPowerToggleButton.STATE_OFF)
                freshAirDescText!!.setText(R.string.FreshAirOffdescString)
            }

            FreshAirStatus.on -> {
                layoutFreshAir.visibility = View.VISIBLE
                btnFreshAir.setState(ViewPowerToggleButton.STATE_ON)
                freshAirDescText!!.setText(R.string.FreshAirOndescString)
            }
        }
    }

    /**
     * Draws the separator under a zone only when a fresh air row exists below the zones;
     * updateZone uses it for the last zone, and the receiver calls it with the zone count when
     * fresh air status changes.
     */
    private fun updateZoneSeparator(zone: Int) {

        if (AirconFunctions.freshAirStatus !== FreshAirStatus.none) {
            zoneSeparators[zone].visibility = View.VISIBLE
        } else
            zoneSeparators[zone].visibility = View.INVISIBLE
    }

    /**
     * Warning state per zone, indexed by zone number minus one and set by updateZone: 0 none, 1
     * and 2 dialog warnings, 4 the zone 1 error that opens the setup screen.
     */
    private val zoneWarningStates = IntArray(10)

    /**
     * These SparseArrays are keyed by zone number 1 to 10 and filled once per view by
     * bindZoneViews; onCreateView clears them first.
     */
    private val zoneLayouts = SparseArray<LinearLayout>(10)
    private val zoneSeparators = SparseArray<View>(10)
    private val zoneNameLayouts = SparseArray<RelativeLayout>(10)
    private val zoneControlLayouts = SparseArray<RelativeLayout>(10)
    private val zoneNameTexts = SparseArray<TextView>(10)
    private val zoneTargetTexts = SparseArray<TextView>(10)
    private val zonePlusIcons = SparseArray<ImageView>(10)
    private val zoneMinusIcons = SparseArray<ImageView>(10)
    private val zonePlusButtons = SparseArray<LinearLayout>(10)
    private val zoneMinusButtons = SparseArray<LinearLayout>(10)
    private val zonePlusTouchAreas = SparseArray<ViewUserTouchArea>(10)
    private val zoneMinusTouchAreas = SparseArray<ViewUserTouchArea>(10)
    private val constantMarkIcons = SparseArray<ImageView>(10)
    private val myZoneIcons = SparseArray<ImageView>(10)
    private val myZoneImages = SparseArray<ImageView>(10)
    private val motionSensorIcons = SparseArray<ImageView>(10)
    private val warningIcons = SparseArray<ImageView>(10)
    private val measuredTempTexts = SparseArray<TextView>(10)

    /**
     * Finds every control inside one zone slot's layout, stores it under the zone number, and tags
     * each clickable child with that number so onClick can recover the zone from the tapped view.
     */
    private fun bindZoneViews(view: View, number: Int, layoutID: Int) {

        var zoneData: LinearLayout
        var temp: View

        zoneData = view.findViewById<LinearLayout>(layoutID)
        zoneLayouts.append(number, zoneData)

        temp = zoneData.findViewById<RelativeLayout>(R.id.zoneControl)
        // A zone's tag is an Int here; onClick relies on the tag being an Int to recognise a zone
        // view.
        temp.setTag(number)
        zoneControlLayouts.append(number, temp)

        temp = zoneData.findViewById<RelativeLayout>(R.id.zonename)
        temp.setTag(number)
        zoneNameLayouts.append(number, temp)

        temp = zoneData.findViewById<Button>(R.id.zoneButtonTouchArea)
        temp.setTag(number)
        temp.setOnClickListener(this)

        temp = zoneData.findViewById<TextView>(R.id.zonenametxt)
        zoneNameTexts.append(number, temp)

        temp = zoneData.findViewById<TextView>(R.id.zoneTemp)
        temp.setOnClickListener(this)
        temp.setTag(number)
        zoneTargetTexts.append(number, temp)

        temp = zoneData.findViewById<TextView>(R.id.measuredTemp)
        temp.setOnClickListener(this)
        temp.setTag(number)
        measuredTempTexts.append(number, temp)

        temp = zoneData.findViewById<LinearLayout>(R.id.zoneminus)
        temp.setTag(number)
        temp.setOnClickListener(this)
        zoneMinusButtons.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.zoneminustxt)
        zoneMinusIcons.append(number, temp)

        temp = zoneData.findViewById<LinearLayout>(R.id.zoneplus)
        temp.setTag(number)
        temp.setOnClickListener(this)
        zonePlusButtons.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.zoneplustxt)
        zonePlusIcons.append(number, temp)

        temp = zoneData.findViewById<View>(R.id.zoneseparator)
        temp.setTag(number)
        zoneSeparators.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.imgConstantMark)
        temp.setTag(number)
        // The constant mark starts hidden, and updateZone shows it only for constant zones.
        temp.visibility = View.INVISIBLE
        constantMarkIcons.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.warninglayout)
        temp.setTag(number)
        temp.setOnClickListener(this)
        warningIcons.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.motionsensor)
        temp.setTag(number)
        temp.setOnClickListener(this)
        // The motion icon starts GONE, and updateZone decides whether it appears.
        temp.visibility = View.GONE
        motionSensorIcons.append(number, temp)

        temp = zoneData.findViewById<ImageView>(R.id.myzone)
        temp.setTag(number)
        temp.setOnClickListener(this)
        myZoneIcons.append(number, temp)

        // Right after this image is bound, the myzone icon bound just above is hidden; updateZone
        // shows it again for zones of type 2 when it applies.
        temp = zoneData.findViewById<ImageView>(R.id.imgMyZoneIcon)
        temp.setTag(number)
        (myZoneIcons[number] as ImageView).visibility = View.GONE
        myZoneImages.append(number, temp)


        // Each touch area carries the zone tag and is linked to the layout that draws its button,
        // so a tap on the touch area is routed to onZoneClick under the touch area's id rather
        // than the drawn button's id.
        val minusButtonArea =
            zoneData.findViewById<ViewUserTouchArea>(R.id.touchAreaZoneMinusButton)
        minusButtonArea.setTag(number)

        val minusButtonGraphicsLayout = zoneMinusButtons[number] as LinearLayout
        minusButtonArea.setOnClickListener(this)
        minusButtonArea.setButtonLookLayout(minusButtonGraphicsLayout)
        zoneMinusTouchAreas.append(number, minusButtonArea)

        val plusButtonArea =
            zoneData.findViewById<ViewUserTouchArea>(R.id.touchAreaZonePlusButton)
        plusButtonArea.setTag(number)
        val plusButtonGraphicsLayout = zonePlusButtons[number] as LinearLayout

        plusButtonArea.setOnClickListener(this)
        plusButtonArea.setButtonLookLayout(plusButtonGraphicsLayout)
        zonePlusTouchAreas.append(number, plusButtonArea)

    }

    /**
     * Asks the user to confirm moving the myzone while climate control runs; it returns at once
     * when the zone already is the myzone, and it dismisses any earlier myTemp dialog so only one
     * exists.
     */
    private fun showMyTempDialog(zoneNumber: Int) {
        if (AirconFunctions.myZone == zoneNumber) return
        if (myTempDialog != null) myTempDialog!!.dismiss()
        myTempDialog = Dialog(requireContext())
        myTempDialog!!.requestWindowFeature(1)
        myTempDialog!!.setContentView(R.layout.dialog_mytemp_change_myzone)

        val btnOk: Button = myTempDialog!!.findViewById(R.id.buttonOK)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // set the new zone as the myzone and turn it on ready for updating

                AirconFunctions.setMyZoneNumber(zoneNumber)

                // On confirm the zone becomes the myzone and is opened with its followers if
                // closed, or just redrawn if it was already open.
                if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                    activateZoneAndFollowers(zoneNumber)
                } else updateZone(zoneNumber)


                myTempDialog!!.dismiss()
            }
        })
        val btnNo: Button = myTempDialog!!.findViewById(R.id.buttonNo)
        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myTempDialog!!.dismiss()
            }
        })

        myTempDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wmlp = myTempDialog!!.window!!.attributes


        wmlp.gravity = Gravity.CENTER_HORIZONTAL
        myTempDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        myTempDialog!!.show()
        myTempDialog!!.window!!.decorView.setSystemUiVisibility(
            requireActivity().window.decorView.systemUiVisibility
        )
        myTempDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        myTempDialog!!.setCanceledOnTouchOutside(false)
        myTempDialogShowing = true
        // Auto-dismisses after 120000 ms (2 minutes) if still flagged as showing, then cancels
        // this Timer.
        dialogTimer = Timer()
        dialogTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // this code will be executed after 2 minutes
                if (myTempDialogShowing) {
                    myTempDialogShowing = false
                    myTempDialog!!.dismiss()
                }
                dialogTimer!!.cancel()
            }
        }, (1000 * 60 * 2).toLong())
    }

    /**
     * With changemyzone true it asks the user to confirm moving the myzone under myauto and
     * returns at once if the zone already is the myzone; with changemyzone false it only informs
     * the user, and its OK button just dismisses.
     */
    private fun showMyAutoDialog(zoneNumber: Int, changemyzone: Boolean) {
        if (changemyzone && AirconFunctions.myZone == zoneNumber) return
        if (myAutoDialog != null) myAutoDialog!!.dismiss()
        myAutoDialog = Dialog(requireContext())
        myAutoDialog!!.requestWindowFeature(1)


        // The information variant reuses the clash dialog layout and fills in its texts below,
        // while the confirmation variant has a layout of its own.
        if (!changemyzone) {
            myAutoDialog!!.setContentView(R.layout.program_clash_dialog_layout)
        } else {
            myAutoDialog!!.setContentView(R.layout.dialog_myauto_change_myzone)
        }

        val btnOk: Button = myAutoDialog!!.findViewById(R.id.buttonOK)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // set the new zone as the myzone and turn it on ready for updating

                if (changemyzone) {
                    AirconFunctions.setMyZoneNumber(zoneNumber)

                    if (!ZoneHelper.isZoneOpen(zoneNumber)) {
                        activateZoneAndFollowers(zoneNumber)
                    } else updateZone(zoneNumber)
                }
                myAutoDialog!!.dismiss()
            }
        })
        // not every layout used here has a No button
        val btnNo =
            myAutoDialog!!.findViewById<Button>(R.id.buttonNo)
        if (btnNo != null) {
            btnNo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    myAutoDialog!!.dismiss()
                }
            })
        }
        myAutoDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wmlp = myAutoDialog!!.window!!.attributes

        // Only the reused clash layout needs its texts filled in, with the myauto mode name
        // followed by " is active" and the change warning message.
        if (!changemyzone) {
            myAutoDialog!!.findViewById<TextView>(R.id.Message).setText(
                resources.getString(R.string.myAutoModeString) + " is active"
            )
            myAutoDialog!!.findViewById<TextView>(R.id.renameDescription)
                .setText(
                    requireContext().getResources()
                        .getString(R.string.myauto_change_warning_message)
                )
        }

        wmlp.gravity = Gravity.CENTER_HORIZONTAL
        myAutoDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        myAutoDialog!!.show()
        myAutoDialog!!.window!!.decorView.setSystemUiVisibility(
            requireActivity().window.decorView.systemUiVisibility
        )
        myAutoDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        myAutoDialog!!.setCanceledOnTouchOutside(false)
        myAutoDialogShowing = true
        dialogTimer = Timer()
        dialogTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // this code will be executed after 2 minutes
                if (myAutoDialogShowing) {
                    myAutoDialogShowing = false
                    myAutoDialog!!.dismiss()
                }
                dialogTimer!!.cancel()
            }
        }, (1000 * 60 * 2).toLong())
    }

    /**
     * Offers to exit quiet night mode when a locked control is tapped, and it dismisses any
     * earlier quiet night dialog first so only one is kept.
     */
    private fun showQuietNightDialog() {
        // normal mode buttons are locked. Show a dialog allowing exit from quiet night mode

        if (quietNightDialog != null) quietNightDialog!!.dismiss()

        quietNightDialog = AppUtils.createClearSystemDialog(
            context,
            resources.getString(R.string.quietNightModeString) + " is active. Exit from this mode?"
        )



        quietNightDialog!!.findViewById<Button>(R.id.deleteYes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (quietNightDialog != null) {
                        // clear the quiet night lock in aircon json
                        synchronized(MasterStore::class.java) {
                            val store = MasterStore.getInstance()
                            // Choosing yes clears the quiet night running state of the current
                            // aircon in MasterStore, and then dismisses the dialog and drops the
                            // reference to it.
                            store.setAirconQuietNightModeIsRunningState(
                                store.getCurrentAirconKey(),
                                false
                            )
                        }
                        quietNightDialog!!.dismiss()
                        quietNightDialog = null
                    }
                }
            })
        quietNightDialog!!.findViewById<Button>(R.id.deleteCancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (quietNightDialog != null) {
                        quietNightDialog!!.dismiss()
                        quietNightDialog = null
                    }
                }
            })
        // Clearing the showing flag on every dismissal keeps onPause and onResume from dismissing
        // a dialog that is already gone.
        quietNightDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                quietNightDialogShowing = false
            }
        })
        quietNightDialogShowing = true
    }


    /**
     * Maps the power flag onto the toggle button's state values, 1 for on and 0 for off.
     */
    private fun updatePowerButtonState(isOn:Boolean, button:ViewPowerToggleButton) {

        if (isOn) {
            button.setState(1)
        } else {
            button.setState(0)

        }
    }

    /**
     * Shows the power, timer and warning controls only when AirconFunctions.isZone10OtherUnit
     * matches the current aircon, and it attaches the power toggle listener in that same case.
     */
    private fun updateMainPowerControl() {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val aircon = store.currentAircon

            if (AirconFunctions.isZone10OtherUnit(aircon)) {
                layoutPowerControlZone10ePlus.visibility = View.VISIBLE
                btnMainSwitchZone10ePlus.setOnChangeListener(this)
                if (AirconFunctions.hasAirconError()) {
                    textViewActiveWarning.visibility = View.VISIBLE
                    imageViewWarningExclamation.visibility = View.VISIBLE

                    // The hasStarted check keeps repeated updates from restarting the blink; each
                    // cycle fades in over 1000 ms, reverses and repeats without end until
                    // clearAnimation is called.
                    if (!warningBlinkAnimation.hasStarted()) {
                        warningBlinkAnimation.duration = 1000
                        warningBlinkAnimation.repeatMode = Animation.REVERSE
                        warningBlinkAnimation.repeatCount = Animation.INFINITE
                        imageViewWarningExclamation.startAnimation(warningBlinkAnimation)
                    }

                } else {
                    textViewActiveWarning.visibility = View.INVISIBLE
                    imageViewWarningExclamation.visibility = View.INVISIBLE
                    imageViewWarningExclamation.clearAnimation()
                }

            } else {
                layoutPowerControlZone10ePlus.visibility = View.GONE

            }
        }
    }

    /**
     * Redraws one zone row from live data: its visibility and name, separator, myzone highlight,
     * warning icon, measured temperature, constant mark, colours, target text and motion icon; a
     * zone that ZoneHelper reports missing is not touched.
     */
    private fun updateZone(zoneNumber: Int) {
        Timber.d( "DBG updateZone $zoneNumber")
        var showZone = !ZoneHelper.isZoneMissing(zoneNumber)
        // Zones numbered below the zone count always get a separator; the last zone's separator
        // depends on fresh air, so with 6 zones, zones 1 to 5 show one and zone 6 shows one only
        // when a fresh air row exists.
        val maxZoneNumber = if (showZone) AirconFunctions.noOfZones else 0

        if (showZone) {

            // A follower's row is hidden and its name text is set to the leader's name plus "
            // Group"; any other zone shows its own name and its row is made visible.
            val followedZone = getFollowedZone(zoneNumber)
            if (null != followedZone) {
                (zoneLayouts[zoneNumber] as LinearLayout).visibility = View.GONE
                (zoneNameTexts[zoneNumber] as TextView).setText(followedZone.name.toString() + " Group")
            } else {
                (zoneNameTexts[zoneNumber] as TextView).setText(
                    ZoneHelper.getZoneName(
                        zoneNumber
                    )
                )
                (zoneLayouts[zoneNumber] as LinearLayout).visibility = View.VISIBLE
            }

            if (zoneNumber
                < maxZoneNumber) {
                    zoneSeparators[zoneNumber].visibility = View.VISIBLE
            } else {
                updateZoneSeparator(zoneNumber)
            }


            val isMyZone: Boolean =
                (AirconFunctions.isMyZoneActive && AirconFunctions.myZone == zoneNumber)

            // When this zone has just become the myzone, the old myzone is redrawn so it loses its
            // highlight; that nested call stops there because the old zone is no longer the
            // myzone.
            if (isMyZone) {
                if (AirconFunctions.myZone != previousMyZone) {
                    val oldZone = previousMyZone
                    previousMyZone = AirconFunctions.myZone
                    if (oldZone != 0) {
                        updateZone(oldZone)
                    }
                }
            }

            // These checks run in order: a zone 1 error marks every zone with state 4, an
            // isSensorOk result of true gives state 1, an isDamperOk result of false gives state 0
            // with the icon hidden, and any other case gives state 2 and also hides the myzone
            // image.
            var hasWarning: Boolean
            if (AirconFunctions.hasZone1Error()) {
                warningIcons[zoneNumber].visibility = View.VISIBLE
                zoneWarningStates[zoneNumber - 1] = 4
                hasWarning = true
            } else if (ZoneHelper.isSensorOk(zoneNumber)) {
                warningIcons[zoneNumber].visibility = View.VISIBLE
                zoneWarningStates[zoneNumber - 1] = 1
                hasWarning = true
            } else if (!ZoneHelper.isDamperOk(zoneNumber)) {
                warningIcons[zoneNumber].visibility = View.INVISIBLE
                zoneWarningStates[zoneNumber - 1] = 0
                hasWarning = false
            } else {
                warningIcons[zoneNumber].visibility = View.VISIBLE
                myZoneImages[zoneNumber].visibility = View.GONE
                zoneWarningStates[zoneNumber - 1] = 2
                hasWarning = true
            }


            // With VAMS connected the warning icon is always shown, since tapping it opens setup;
            // without a connection the icon is hidden only when no warning was found above.
            if (AppUtils.isVams) {
                if (UartHelper.isConnected()) {
                    warningIcons[zoneNumber].visibility = View.VISIBLE
                } else {
                    // VAMS unit not active - but still show a warning if the zone set up has a problem
                    if (!hasWarning) {
                        warningIcons[zoneNumber].visibility = View.INVISIBLE
                    }
                }
            }

            // The measured temperature is shown only for zones of type 2 while
            // AirconFunctions.isShowMeasuredTemp is true.
            if (AirconFunctions.isShowMeasuredTemp && ZoneHelper.getZoneType(zoneNumber) == 2) {
                measuredTempTexts[zoneNumber].visibility = View.VISIBLE
            } else
                measuredTempTexts[zoneNumber].visibility = View.INVISIBLE

            // non-mytemp zones could be constant temp zones

            if (AirconFunctions.isZoneConstant(zoneNumber)) {
                // A constant zone's mark is white only while the aircon is on and the zone is
                // open, and grey otherwise; for the myzone it is hidden again further down.
                if (AirconFunctions.isAirconOn) {
                    if (ZoneHelper.isZoneOpen(zoneNumber)) {
                        (constantMarkIcons[zoneNumber] as ImageView).setImageResource(R.drawable.constant_zone_icon_white)
                    } else {
                        (constantMarkIcons[zoneNumber] as ImageView).setImageResource(R.drawable.constant_zone_icon_grey)
                    }
                } else (constantMarkIcons[zoneNumber] as ImageView).setImageResource(R.drawable.constant_zone_icon_grey)
                (constantMarkIcons[zoneNumber] as ImageView).visibility = View.VISIBLE
            } else {
                (constantMarkIcons[zoneNumber] as ImageView).visibility = View.INVISIBLE
            }


            // Only zones of type 2 show the myzone icon: it is enabled for the myzone, disabled
            // for other zones when myzone is active or measured temperatures are shown, and
            // otherwise hidden.
            if ((ZoneHelper.getZoneType(zoneNumber) == 2)) {
                if (AirconFunctions.isMyZoneActive) {
                    if (isMyZone) {
                        myZoneIcons[zoneNumber].setImageResource(R.drawable.myzoneenabled)
                        myZoneImages[zoneNumber].visibility = View.VISIBLE
                        (constantMarkIcons[zoneNumber] as ImageView).visibility = View.GONE
                    } else {
                        myZoneIcons[zoneNumber].setImageResource(R.drawable.myzonedisabled)
                        myZoneImages[zoneNumber].visibility = View.GONE
                    }
                    (myZoneIcons[zoneNumber] as ImageView).visibility = View.VISIBLE
                } else if (AirconFunctions.isShowMeasuredTemp) {
                    myZoneIcons[zoneNumber].setImageResource(R.drawable.myzonedisabled)
                    (myZoneIcons[zoneNumber] as ImageView).visibility = View.VISIBLE
                    myZoneImages[zoneNumber].visibility = View.GONE
                } else {
                    (myZoneIcons[zoneNumber] as ImageView).visibility = View.INVISIBLE
                    myZoneImages[zoneNumber].visibility = View.GONE
                }
                // Adding 0.5 before truncating rounds to the nearest degree for non-negative
                // values: 22.5 shows 23 and 22.4 shows 22.
                setMeasuredTempDegrees(zoneNumber, (ZoneHelper.getMeasuredTemp(zoneNumber) + 0.5f).toInt())
            } else {
                (myZoneIcons[zoneNumber] as ImageView).visibility = View.INVISIBLE
                myZoneImages[zoneNumber].visibility = View.GONE
            }
            // A closed zone that is not the myzone is drawn in the off style, with dimmed step
            // buttons and the off string in place of a target, while the myzone is always drawn in
            // the active style even when closed.
            if (!(ZoneHelper.isZoneOpen(zoneNumber)) && !isMyZone) {
                zoneNameLayouts[zoneNumber].setBackgroundResource(R.drawable.round_button)
                (zoneNameTexts[zoneNumber] as TextView).setTextColor(
                    resources.getColor(R.color.zones_main_text_off_state)
                )
                (zoneMinusButtons[zoneNumber] as LinearLayout).alpha = 0.5f
                (zonePlusButtons[zoneNumber] as LinearLayout).alpha = 0.5f
                (zoneTargetTexts[zoneNumber] as TextView).setText(resources.getString(R.string.offString))
                (zoneTargetTexts[zoneNumber] as TextView).setTextColor(
                    resources.getColor(R.color.zones_off_text)
                )
            } else {

                var mode = AirconFunctions.airconMode

                // Under myauto the colour follows the mode that auto mode has chosen, so myauto
                // running heat colours the zones orange.
                if (mode === AirconMode.myauto) mode = AirconFunctions.autoModeSetMode

                if (isMyZone) { // MyZone uses the dark variant of the mode colour
                    if (AirconFunctions.isAirconOn) {

                        // The myzone uses the dark button colour for cool, heat, vent and dry,
                        // falls back to dark blue for any other mode, and uses dark grey while the
                        // aircon is off.
                        when (mode) {
                            com.renrilin.advantage.libraryairconlightjson.AirconMode.cool -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_dark_blue_button
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.heat -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_dark_orange_button
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.vent -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_dark_green_button
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.dry -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_dark_purple_button
                            )

                            else -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_dark_blue_button
                            )
                        }
                    } else
                        zoneNameLayouts[zoneNumber].setBackgroundResource(R.drawable.round_dark_grey_button)
                } else {
                    // normal controlled aircon with targets
                    if (AirconFunctions.isAirconOn) {
                        // Other open zones use the pressed variant of the mode colour in the same
                        // way; for example an open zone in heat with the aircon on gets
                        // round_orange_button_pressed.
                        when (mode) {
                            com.renrilin.advantage.libraryairconlightjson.AirconMode.cool -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_blue_button_pressed
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.heat -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_orange_button_pressed
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.vent -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_green_button_pressed
                            )

                            com.renrilin.advantage.libraryairconlightjson.AirconMode.dry -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_purple_button_pressed
                            )

                            else -> zoneNameLayouts[zoneNumber].setBackgroundResource(
                                R.drawable.round_blue_button_pressed
                            )
                        }
                    } else
                        zoneNameLayouts[zoneNumber].setBackgroundResource(R.drawable.round_button_pressed)
                }
                // Name text uses the main colour while the aircon is on, and also for the myzone
                // while it is off; any other zone gets the off-state colour.
                if (AirconFunctions.isAirconOn) {
                    (zoneNameTexts[zoneNumber] as TextView).setTextColor(resources.getColor(R.color.zones_main_text))
                } else if (isMyZone)
                    (zoneNameTexts[zoneNumber] as TextView).setTextColor(resources.getColor(R.color.zones_main_text))
                else (zoneNameTexts[zoneNumber] as TextView).setTextColor(
                    resources.getColor(R.color.zones_main_text_off_state)
                )
                // Only zones that follow nothing write a target: zones of type 2 show degrees from
                // getSetTemp, and other zones show a percentage from getZoneValue.
                if (followedZone?.number == null) {
                    if (ZoneHelper.getZoneType(zoneNumber) == 2)   // showing temp target for my zone
                        setZoneTargetText(zoneNumber, ZoneHelper.getSetTemp(zoneNumber))
                    else  //showing % target
                        setZoneTargetText(zoneNumber, ZoneHelper.getZoneValue(zoneNumber).toFloat())
                }
                (zoneTargetTexts[zoneNumber] as TextView).setTextColor(resources.getColor(R.color.darkgrey))

                (zoneMinusButtons[zoneNumber] as LinearLayout).visibility = View.VISIBLE
                (zoneMinusButtons[zoneNumber] as LinearLayout).alpha = 1f
                (zonePlusButtons[zoneNumber] as LinearLayout).visibility = View.VISIBLE
                (zonePlusButtons[zoneNumber] as LinearLayout).alpha = 1f
                (zonePlusIcons[zoneNumber] as ImageView).visibility = View.VISIBLE
                (zoneMinusButtons[zoneNumber] as LinearLayout).setBackgroundResource(R.drawable.round_button)
                (zonePlusButtons[zoneNumber] as LinearLayout).setBackgroundResource(R.drawable.round_button)

            }


            // Checking if motion sensor needs updating - and how to show its state
            val motionSensor = motionSensorIcons[zoneNumber]
            // The motion icon is used only when the package name contains one of the two names
            // checked here; in any other package it is GONE.
            if (ActivityMain.packageNameRef?.contains("myair5") == true
                || ActivityMain.packageNameRef?.contains("myair4") == true
            ) {
                if (ZoneHelper.getZoneType(zoneNumber) == 2) {
                    if (ZoneHelper.getMotion(zoneNumber) != 0) {
                        if (motionSensor.visibility !== View.VISIBLE) {
                            motionSensor.visibility = View.VISIBLE
                        }
                        // A motion value of 0 hides the icon, 1 shows the disabled image, and any
                        // other non-zero value shows the enabled image; zones not of type 2 keep
                        // it hidden.
                        if (ZoneHelper.getMotion(zoneNumber) != 1) {
                            motionSensor.setImageResource(R.drawable.motionenabled)
                        } else {
                            motionSensor.setImageResource(R.drawable.motiondisabled)
                        }

                    } else {
                        if (motionSensor.visibility !== View.INVISIBLE) {
                            motionSensor.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    if (motionSensor.visibility !== View.INVISIBLE) {
                        motionSensor.visibility = View.INVISIBLE
                    }
                }
            } else {
                motionSensor.visibility = View.GONE
            }
        }
    }

    // updates all zones to onscreen fields taking actual live data from aircon json
    private fun updateAllZones() {
        var zone: Int
        val numberofzones: Int = AirconFunctions.noOfZones

        // Walks all ten slots in order: slots above the zone count are hidden, and slots within it
        // are shown and redrawn through updateZone.
        var x = 1
        while (x < 11) {
            zone = x
            if (zone <= numberofzones) {  // is a real zone
                // Under VAMS zones 1 and 2 stay hidden and are not redrawn; with 4 zones under
                // VAMS only slots 3 and 4 are shown.
                if (AppUtils.isVams && zone <= 2) {
                    (zoneLayouts[zone] as LinearLayout).visibility = View.GONE
                } else {
                    (zoneLayouts[zone] as LinearLayout).visibility = View.VISIBLE
                    updateZone(zone)
                }
            } else {   // not a real zone
                (zoneLayouts[zone] as LinearLayout).visibility = View.GONE
            }
            x++
        }
    }

    /**
     * Writes a whole number of degrees followed by the degree unit string, for example 23 followed
     * by that unit.
     */
    private fun setMeasuredTempDegrees(zoneNumber: Int, degrees: Int) {
        val myTempString = degrees.toString() + getResources().getString(R.string.setToTempUnitDegree)
        (measuredTempTexts[zoneNumber] as TextView).text = myTempString
    }

    /**
     * Writes the value times ten as the float's plain text with no unit, so 2.5f shows as 25.0.
     */
    private fun setMeasuredTempTenths(zoneNumber: Int, degrees: Float) {
        val myTempString = (degrees * 10).toString()
        (measuredTempTexts[zoneNumber] as TextView).text = myTempString
    }


    /**
     * Writes the integer as it is, with no unit.
     */
    private fun setMeasuredTempRaw(zoneNumber: Int, measuredTemp: Int) {
        (measuredTempTexts[zoneNumber] as TextView).text = measuredTemp.toString()
    }

    /**
     * Zones of type 2 show the truncated value with the degree unit, so 23.7 shows as 23; other
     * zones show a percentage, where a stored zone value of 0 always shows 5 and any other value
     * shows the truncated argument.
     */
    private fun setZoneTargetText(zoneNumber: Int, zoneSetTemp: Float) {
        var target: Int
        var targetString: String
        if (ZoneHelper.getZoneType(zoneNumber) == 2) {
            target = zoneSetTemp.toInt()
            targetString = target.toString() + getResources().getString(R.string.setToTempUnitDegree)
        } else {  // %
            if (ZoneHelper.getZoneValue(zoneNumber) == 0) target = 5
            else target = zoneSetTemp.toInt()
            targetString = target.toString() + getResources().getString(R.string.percentString)
        }
        (zoneTargetTexts[zoneNumber] as TextView).text = targetString
    }

    /**
     * Closes any open dialog, stops listening for data broadcasts, stops the warning blink and
     * disposes the subscription, so that no updates reach views while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()

        if (clashDialogShowing) {
            clashDialogShowing = false
            clashDialog!!.dismiss()
        }
        if (myAutoDialogShowing) {
            myAutoDialogShowing = false
            myAutoDialog!!.dismiss()
        }
        if (myAutoDialogShowing) {
            myAutoDialogShowing = false
            myAutoDialog!!.dismiss()
        }
        if (myTempDialogShowing) {
            myTempDialogShowing = false
            myTempDialog!!.dismiss()
        }
        if (quietNightDialogShowing) {
            quietNightDialogShowing = false
            quietNightDialog!!.dismiss()
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here instead of being rethrown.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
        imageViewWarningExclamation.clearAnimation()
        if (null != subscription) subscription!!.dispose()
    }

    /**
     * Clears any leftover dialogs, starts listening for data broadcasts, and redraws the power
     * controls, zones, power toggle and timer view from live data.
     */
    override fun onResume() {
        // update the zones
        super.onResume()
        if (clashDialogShowing) {
            clashDialogShowing = false
            clashDialog!!.dismiss()
        }
        if (myAutoDialogShowing) {
            myAutoDialogShowing = false
            myAutoDialog!!.dismiss()
        }

        if (myTempDialogShowing) {
            myTempDialogShowing = false
            myTempDialog!!.dismiss()
        }
        if (quietNightDialogShowing) {
            quietNightDialogShowing = false
            quietNightDialog!!.dismiss()
        }

        // The receiver handles these four local broadcast actions; registering the same receiver
        // object is what lets onPause unregister it.
        val filter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        filter.addAction("com.renrilin.advantage.zoneDataUpdate")
        filter.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
        filter.addAction("com.renrilin.advantage.debuggingUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateReceiver, filter)


        AirconFunctions.getCurrentAirconKey()

        // updateMainPowerControl runs before initZoneButtons so the power control layout is shown
        // or hidden before the zones are drawn.
        updateMainPowerControl()

        initZoneButtons()
        updatePowerButtonState(AirconFunctions.isAirconOn, btnMainSwitchZone10ePlus)

        AirconFunctions.updateCountdownView(null, btnToggleTimer, btnTimerStart)
        // Restarts the blink when the warning was left visible, since onPause cleared the
        // animation.
        if (imageViewWarningExclamation.visibility === View.VISIBLE) {
            warningBlinkAnimation.duration = 1000
            warningBlinkAnimation.repeatMode = Animation.REVERSE
            warningBlinkAnimation.repeatCount = Animation.INFINITE
            imageViewWarningExclamation.startAnimation(warningBlinkAnimation)
        }

        // Scrolls to the fresh air row when the activity's pending message equals "scrollToFA".
        if (ActivityMain.pendingMessage.get() == "scrollToFA") {
            zonesScrollView!!.scrollToFreshAir()
        }

    }

    /**
     * Flips the fragment's blinkOn flag and then redraws every zone slot through updateAllZones.
     */
    private fun toggleBlinkState(fragment: FragmentZones, tick: Long) { // toggle blink state
        fragment.blinkOn = !fragment.blinkOn
        fragment.updateAllZones()
    }

    /**
     * First handles the warning and timer views by id, then treats any view carrying an Int tag as
     * a zone view; a view with no tag, or a tag that is not an Int, ends here.
     */
    override fun onClick(view: View) {

        when (view.getId()) {
            R.id.txtActiveWarning, R.id.warningExclamation -> {
                if (AirconFunctions.hasAirconError()) {
                    AppUtils.showMainMessage(
                        activity,
                        "FragmentAirconsSetup",
                        R.anim.slide_out_left
                    )
                }
            }
            R.id.btnMyStartTimerZone10ePlus, R.id.btnMyToggleTimerZone10ePlus -> {
                val turnOn = AirconFunctions.isAirconOn
                AirconFunctions.applyTimerSettings(
                    turnOn, null, btnToggleTimer, btnTimerStart
                )
            }
            R.id.btnMyTimerOffZone10ePlus -> {
                AirconFunctions.resetTimersAndUpdateView(null, btnToggleTimer, btnTimerStart)
            }
        }


        // Zones that ZoneHelper reports missing are ignored, and any other tagged view goes to
        // onZoneClick with its zone number.
        val zoneNumber = view.getTag() as? Int ?: return

        //if a zone that is missing ignore activity - except for the fresh air button
        if (view.getId() == R.id.btnFreshAir || (!ZoneHelper.isZoneMissing(zoneNumber))) {
            onZoneClick(view, zoneNumber)
        }

    }

    /**
     * Handles the two toggle buttons; both read the live state from AirconFunctions rather than
     * the button's own state.
     */
    override fun onStateChanged(view: ViewPowerToggleButton) {
        when (view.getId()) {
            R.id.btnFreshAir -> {

                val freshAirState = AirconFunctions.freshAirStatus
                // Only off turns fresh air on, and any other status, on or none, is set to off;
                // the row is then redrawn from the resulting live status.
                if (freshAirState === FreshAirStatus.off) {
                    AirconFunctions.setFreshAirState(FreshAirStatus.on)
                } else {
                    AirconFunctions.setFreshAirState(FreshAirStatus.off)
                }
                updateFreshAirMode(AirconFunctions.freshAirStatus)
            }

            R.id.btnZone10ePlusAirconOn -> {
                // Switches the aircon power to the opposite of its live state, resets the timers
                // and their view, and redraws every zone for the new on or off colours.
                AirconFunctions.setAirconPower2(!AirconFunctions.isAirconOn)
                AirconFunctions.resetTimersAndUpdateView(
                    null,
                    btnToggleTimer,
                    btnTimerStart
                )
                updateAllZones()
            }
        }
    }

    // Receiver of broadcast messages.
    private class UpdateReceiver(fragment: FragmentZones) :
        BroadcastReceiver() {
        /**
         * The receiver holds the fragment weakly so that it does not keep the fragment alive, and
         * it ignores broadcasts once the fragment has been collected.
         */
        private val fragmentRef: WeakReference<FragmentZones>

        init {
            fragmentRef = WeakReference<FragmentZones>(fragment)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            val action = intent.action
            if (action != null) {
                when (action) {
                    "com.renrilin.advantage.systemDataUpdate" -> {
                        Timber.d( "systemData changed - updating")

                        // read system data and update the UI
                        if (noOfZones != AirconFunctions.noOfZones || fragment.quietNightRunning != AirconFunctions.isShowMeasuredTemp) {
                            fragment.initZoneButtons()
                        }

                        // Compares the live myzone with the one last drawn: a new non-zero myzone
                        // is redrawn, which also redraws the old one, while a myzone of 0 redraws
                        // the previous one if it is still within the zone count.
                        val oldzone = AirconFunctions.myZone

                        if (oldzone != fragment.previousMyZone) {
                            if (oldzone != 0) {
                                fragment.updateZone(oldzone)
                            } else if (fragment.previousMyZone > 0 && fragment.previousMyZone <= AirconFunctions.noOfZones)
                                    fragment.updateZone(fragment.previousMyZone)
                        }

                        // if Fresh Air Status changed we need to make the correct mode visible
                        if (AirconFunctions.freshAirStatus !== fragment.freshAirMode) {
                            // A change in fresh air status redraws the fresh air row and the last
                            // zone's separator, which depends on that row being present.
                            fragment.updateFreshAirMode(AirconFunctions.freshAirStatus)
                            fragment.updateZoneSeparator(AirconFunctions.noOfZones)
                        }
                        fragment.updatePowerButtonState(AirconFunctions.isAirconOn, fragment.btnMainSwitchZone10ePlus)
                        AirconFunctions.updateCountdownView(
                            null,
                            fragment.btnToggleTimer,
                            fragment.btnTimerStart
                        )

                        fragment.updateMainPowerControl()
                        // initZoneButtons runs at the end of every systemDataUpdate, whether or
                        // not the zone count check above already ran it.
                        fragment.initZoneButtons()
                    }

                    "com.renrilin.advantage.zoneDataUpdate" -> {
                        Timber.d( "DBG zoneData changed - updating")
                        // A missing zoneNumber extra reads as 0 and falls outside 1 to 10, so only
                        // the VAMS full redraw below can run for it.
                        val affectedZone: Int =
                            intent.getIntExtra("zoneNumber", 0)

                        // catch zones out of range
                        if (affectedZone > 0 && affectedZone <= 10) {
                            fragment.updateZone(affectedZone)

                            //update the zone btns for follower zones
                            synchronized(MasterStore::class.java) {
                                val store = MasterStore.getInstance()
                                //find out who are the followers of this zone number
                                val followedZone =
                                    store.getDataZone(affectedZone)
                                // After the zone itself, each of its followers found in the
                                // current aircon is redrawn, so their group rows match the leader.
                                if (null != followedZone) {
                                    val followers = followedZone.followers
                                    if (followers != null) {
                                        for (followerKey in followers) {
                                            val zone = store.currentAircon?.zones?.get(followerKey)
                                            if (zone?.number != null) {
                                                fragment.updateZone(zone.number!!)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Under VAMS every zone data broadcast redraws all slots, not only the
                        // affected zone.
                        if (AppUtils.isVams) fragment.updateAllZones()
                    }

                    "com.renrilin.advantage.numberOfAirconsUpdate" -> fragment.initZoneButtons()

                    "com.renrilin.advantage.debuggingUpdate" -> {}
                }
            } else Timber.d( "Warning null intent.getAction")
        }
    }

    /**
     * Created along with the fragment and reused, so that the object onResume registers is the
     * same one onPause unregisters.
     */
    private val updateReceiver: UpdateReceiver = UpdateReceiver(this)

    companion object {
        // Shared by all instances; it holds the zone count seen by the last initZoneButtons run
        // and is compared with the live count on each systemDataUpdate.
        private var noOfZones = 0

        // Exposed to Java as a plain static field through @JvmField.
        @JvmField
        val initialZoneCount: Int = 5
        // Tag string built from the class's simple name.
        private val TAG: String = FragmentZones::class.java.simpleName
    }
}
