/*
 * Drives the air-conditioner control screen. onCreateView builds the views once; after that,
 * power, mode, fan speed, target temperature, running-program notices and an optional garage-door
 * button are repainted from the shared AirconFunctions and MasterStore state. User input arrives
 * through the listener callbacks (onClick, onSelected, onTemperatureChanged, onStateChanged). Each
 * sends its change through AirconFunctions or ThingFunctions and then repaints the affected
 * widgets. Outside changes arrive as local broadcasts, which are registered in onResume and
 * unregistered in onPause. They reach the fragment through the static fragmentRef weak reference,
 * which is also how the text-colour animator finds its views. updateButtons is the full refresh;
 * it re-points the buttonFan and buttonDry aliases to the button variants the unit supports before
 * updateModeButtons restyles them.
 */
package com.renrilin.advantage.aircon

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.percentlayout.widget.PercentRelativeLayout
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.things.ThingFunctions
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Implements the fan-speed, thermometer and power-button listener interfaces itself, so every
 * widget callback lands in this class. View.OnClickListener covers all mode, timer, program-notice
 * and garage views through a single view-id switch in onClick.
 */
class AirconFragment : BaseFragment(), View.OnClickListener, ViewFanSpeed.OnChangeListener,
    ViewThermometer.OnTemperatureChangeListener, ViewPowerToggleButton.OnChangeListener {

    private lateinit var txtTargetTemp: ViewTemperatureText
    private lateinit var txtAirconName: TextView
    private lateinit var buttonCool: ToggleButton
    private lateinit var buttonHeat: ToggleButton
    /**
     * This is an alias, not a view of its own. It starts as the four-mode fan button and
     * updateButtons re-points it to one of the two fan variants, so code that checks or unchecks
     * "the fan button" must go through this field.
     */
    private lateinit var buttonFan: ToggleButton
    private lateinit var buttonFan4Mode: ToggleButton
    private lateinit var buttonFan3Mode: ToggleButton
    /**
     * Alias like buttonFan: it points at either the four-mode or the five-mode dry button, chosen
     * in updateButtons from the unit's mode support.
     */
    private lateinit var buttonDry: ToggleButton
    private lateinit var buttonDry4Mode: ToggleButton
    private lateinit var buttonDry5Mode: ToggleButton
    private lateinit var buttonMyAutoMode: ToggleButton
    private lateinit var buttonFactoryAutoMode: ToggleButton
    private lateinit var btnTimerStart: View
    private lateinit var btnToggleTimer: AutoSizeEmojiTextView
    private lateinit var btnClearTimer: Button
    private lateinit var viewThermometer: ViewThermometer
    private lateinit var viewFanSpeed: ViewFanSpeed
    private lateinit var warningExclamation: ImageView
    private lateinit var buttonAirconOn: ViewPowerToggleButton
    private lateinit var txtRunningProgram: TextView
    private lateinit var myComfortIconImage: ImageView
    private lateinit var txtMyComfortModeActive: TextView
    private lateinit var linearLayoutCustomMode: LinearLayout
    private lateinit var txtMyFanSpeed: TextView

    /**
     * The garage-related views are nullable and only touched with safe calls. If a layout lacks
     * any of them, findViewById leaves the field null and the matching updates do nothing instead
     * of failing.
     */
    private var airconOnConstraint: ConstraintLayout? = null
    private var airText: TextView? = null
    private var garageText: TextView? = null
    private var garagePushButton: Button? = null
    private var garageStateInfoText: TextView? = null
    private var garageDoorButtonLayout: ConstraintLayout? = null
    private var garagePushButtonHighlight: ImageView? = null

    private var garagePushButtonBg: ImageView? = null
    private var garageActiveWarningLayout: LinearLayout? = null
    private var garageActiveWarningText: TextView? = null
    private var garageWarningExclamation: ImageView? = null

    /**
     * Thing-store id of the first garage item. updateGarage refreshes it and the garage click
     * handlers read it; while it is null, updateGarage hides the garage views.
     */
    private var garageItemId: String? = null

    /**
     * Visibility flags for the two timed dialogs. onPause, onResume and the two-minute timer tasks
     * only dismiss a dialog while its flag is set, and each clears the flag before dismissing.
     */
    private var myAutoDialogVisible = false
    private var climateDialogVisible = false
    /**
     * Shared by the myAuto and climate-control dialogs; each show call replaces it with a fresh
     * Timer.
     */
    private var dialogTimer: Timer? = null

    protected var climateControlDialog: Dialog? = null
    protected var myAutoDialog: Dialog? = null
    protected var quietNightDialog: Dialog? = null

    /**
     * Only one sensor-error dialog is tracked; showGarageSensorError returns early while it is
     * showing.
     */
    private var garageDoorSensorErrorDialog: Dialog? = null

    /**
     * Each pulse animation is a single instance reused across calls. garageFadeAnimation runs on
     * both the push-button highlight and the garage warning icon, so changing its timing for one
     * changes it for both.
     */
    private val warningFadeAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
    private val garageFadeAnimation: Animation = AlphaAnimation(0.0f, 1.0f)

    /**
     * Created with placeholder endpoints of 0 and 0; animateModeColor replaces them through
     * setIntValues before every start.
     */
    private val tempColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), 0, 0)

    /**
     * Both helpers are static nested classes with no reference to this fragment; they reach it
     * only through fragmentRef.
     */
    private val broadcastReceiver = AirconReceiver()
    private val colorUpdateListener = TemperatureColorUpdater()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every mode, timer and warning view gets this fragment as its click listener, and onClick
        // tells them apart by view id.
        val view = inflater.inflate(R.layout.fragment_aircon, container, false)
        this.txtTargetTemp = view.findViewById(R.id.txtTemperature)
        buttonCool = view.findViewById(R.id.mode_cooling)
        buttonCool.setOnClickListener(this)
        buttonHeat = view.findViewById(R.id.mode_heating)
        buttonHeat.setOnClickListener(this)
        buttonFan4Mode = view.findViewById(R.id.mode_fan_four_mode)
        // buttonFan and buttonDry start as the four-mode variants; updateButtons later swaps them
        // to whichever variant fits the unit.
        buttonFan = buttonFan4Mode
        buttonFan4Mode.setOnClickListener(this)
        buttonFan3Mode = view.findViewById(R.id.mode_fan_three_mode)
        buttonFan3Mode.setOnClickListener(this)
        buttonDry4Mode = view.findViewById(R.id.mode_dry)
        buttonDry = buttonDry4Mode
        buttonDry4Mode.setOnClickListener(this)
        buttonDry5Mode = view.findViewById(R.id.mode_dry_five_mode)
        buttonDry5Mode.setOnClickListener(this)
        buttonMyAutoMode = view.findViewById(R.id.mode_my_auto)
        buttonMyAutoMode.setOnClickListener(this)
        buttonFactoryAutoMode = view.findViewById(R.id.mode_factory_auto)
        buttonFactoryAutoMode.setOnClickListener(this)

        btnTimerStart = view.findViewById(R.id.buttonMyStartTimer)
        btnTimerStart.setOnClickListener(this)

        btnToggleTimer = view.findViewById(R.id.btnMyToggleTimer)
        btnToggleTimer.setOnClickListener(this)

        btnClearTimer = view.findViewById(R.id.buttonMyTimerOff)
        btnClearTimer.setOnClickListener(this)

        myComfortIconImage = view.findViewById(R.id.myComfortModeIcon)
        txtMyComfortModeActive = view.findViewById(R.id.txtMyComfortModeActive)

        viewThermometer = view.findViewById(R.id.thermometer)
        viewThermometer.setOnTemperatureChangeListener(this)

        viewFanSpeed = view.findViewById(R.id.view_fan_speed)
        viewFanSpeed.setOnChangeListener(this)

        buttonAirconOn = view.findViewById(R.id.airconOn)
        buttonAirconOn.setOnChangeListener(this)

        warningExclamation = view.findViewById(R.id.warningExclamation)
        // Made clickable so that tapping the warning icon opens the same target as tapping the
        // program text.
        warningExclamation.isClickable = true
        warningExclamation.setOnClickListener(this)

        txtRunningProgram = view.findViewById(R.id.txtprogramRunning)
        txtRunningProgram.setOnClickListener(this)

        txtAirconName = view.findViewById(R.id.txtAirconName)
        // Set here and cleared in onDestroyView, so the receiver and the colour updater act only
        // while this view hierarchy exists.
        fragmentRef = WeakReference(this)
        linearLayoutCustomMode = view.findViewById(R.id.linearLayoutModeCustom)

        txtMyFanSpeed = view.findViewById(R.id.myFanSpeedText)

        airconOnConstraint = view.findViewById(R.id.airconOnConstraint)
        airText = view.findViewById(R.id.airText)
        garageText = view.findViewById(R.id.garageText)
        garageDoorButtonLayout = view.findViewById(R.id.garage_door_button_layout)
        garagePushButton = view.findViewById(R.id.garage_push_button_look)
        garagePushButtonBg = view.findViewById(R.id.garage_push_button_bg_base_button)
        garagePushButtonHighlight = view.findViewById(R.id.garage_push_button_look_highlight_animation_button)
        garageStateInfoText = view.findViewById(R.id.garage_v2_state_info_text)
        garageActiveWarningLayout = view.findViewById(R.id.garageActiveWarningLayout)
        garageActiveWarningText = view.findViewById(R.id.garageActiveWarningGarageText)
        garageWarningExclamation = view.findViewById(R.id.garageWarningExclamation)
        // Safe calls, because the garage views may be absent from the inflated layout.
        garagePushButton?.setOnClickListener(this)
        garageActiveWarningLayout?.setOnClickListener(this)
        garageActiveWarningText?.setOnClickListener(this)
        garageWarningExclamation?.setOnClickListener(this)

        return view
    }

    /**
     * Returns true and shows the myAuto notice when auto mode is enabled and the current mode is
     * myauto; otherwise it returns false and shows no dialog.
     */
    override fun isBusy(): Boolean {
        var busy = false
        if (AirconFunctions.isAutoModeEnabled && AirconFunctions.airconMode === AirconMode.myauto) {
            showMyAutoDialog()
            busy = true
        }
        return busy
    }

    /**
     * Returns true, after showing the climate-control notice, whenever AirconFunctions reports
     * climate control running; otherwise it returns false.
     */
    override fun isLocked(): Boolean {
        var locked = false
        if (AirconFunctions.isClimateControlRunning()) {
            showClimateControlDialog()
            locked = true
        }
        return locked
    }

    /**
     * Returns true and opens the quiet-night prompt only when quiet-night mode is both enabled and
     * running. onClick treats true as "hold this mode change" and unchecks the tapped button. The
     * argument onClick passes is a mode-button view id, which the prompt stores and later hands to
     * selectModeButton.
     */
    override fun isTemperatureAllowed(thermometerTemp: Int): Boolean {
        var ableToChangeTemperature = false
        if (AirconFunctions.isQuietNightModeEnabled && AirconFunctions.isQuietNightModeRunning) {
            showQuietNightDialog(thermometerTemp)
            ableToChangeTemperature = true
        }
        return ableToChangeTemperature
    }

    override fun onDestroyView() {
        // Clearing the static weak reference stops the receiver and colour updater from touching
        // views that are being torn down.
        super.onDestroyView()
        fragmentRef = null
    }

    override fun onPause() {
        // Undoes what onResume started: any visible timed dialog and the quiet-night prompt are
        // dismissed, the broadcast receiver is unregistered, and both the warning pulse and the
        // colour animation are stopped.
        super.onPause()
        if (myAutoDialogVisible) {
            myAutoDialogVisible = false
            myAutoDialog!!.dismiss()
        }
        if (climateDialogVisible) {
            climateDialogVisible = false
            climateControlDialog!!.dismiss()
        }
        quietNightDialog?.dismiss()

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That case is logged and ignored so the pause still completes.
        try {
            val lbm = LocalBroadcastManager.getInstance(requireContext())
            lbm.unregisterReceiver(broadcastReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }

        warningExclamation.clearAnimation()

        tempColorAnimator.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Dismisses any timed dialog left over from before the pause, so a resumed screen never
        // starts with a stale notice.
        if (myAutoDialogVisible) {
            myAutoDialogVisible = false
            myAutoDialog!!.dismiss()
        }
        if (climateDialogVisible) {
            climateDialogVisible = false
            climateControlDialog!!.dismiss()
        }

        // The returned key is discarded.
        AirconFunctions.getCurrentAirconKey()
        // Runs before the pulse check below, because updateRunningProgram inside it decides
        // whether the exclamation icon is visible.
        updateButtons()

        // onPause cleared the animation but left the icon VISIBLE, and updateRunningProgram only
        // starts the pulse when visibility changes, so the pulse is restarted here. This sets a
        // 1000 ms duration while updateRunningProgram uses 600 ms; the shared Animation object
        // keeps whichever value was set last.
        if (warningExclamation.visibility == View.VISIBLE) {
            warningFadeAnimation.duration = 1000
            warningFadeAnimation.repeatMode = Animation.REVERSE
            warningFadeAnimation.repeatCount = Animation.INFINITE
            warningExclamation.startAnimation(warningFadeAnimation)
        }
        // Eight actions are registered, but AirconReceiver acts only on the system, zone,
        // aircon-count, thing and garage updates. Clock, schedule and debugging broadcasts arrive
        // and fall through its when without effect.
        val iFilter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        iFilter.addAction("com.renrilin.advantage.clockDataUpdate")
        iFilter.addAction("com.renrilin.advantage.scheduleDataUpdate")
        iFilter.addAction("com.renrilin.advantage.zoneDataUpdate")
        iFilter.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
        iFilter.addAction("com.renrilin.advantage.debuggingUpdate")
        iFilter.addAction("com.renrilin.advantage.thingDataUpdate")
        iFilter.addAction("com.renrilin.advantage.thingGarageDataUpdate")
        val lbm = LocalBroadcastManager.getInstance(requireActivity())
        lbm.registerReceiver(broadcastReceiver, iFilter)

        // updateButtons never touches the garage views, so they are refreshed separately here.
        updateGarage()
    }

    /**
     * Static receiver that looks up the fragment through fragmentRef on each broadcast and drops
     * the broadcast when the view is gone. Aircon-related actions trigger the full updateButtons
     * repaint; thing and garage actions repaint only the garage.
     */
    private class AirconReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef?.get() ?: return
            when (intent.action) {
                null -> {
                    Timber.d("Warning null intent.getAction")
                    return
                }
                "com.renrilin.advantage.systemDataUpdate", "com.renrilin.advantage.zoneDataUpdate", "com.renrilin.advantage.numberOfAirconsUpdate" -> try {
                    fragment.updateButtons()
                } catch (e: IllegalStateException) {
                    Timber.d(TAG, "Crash averted onRec")
                    AppUtils.logError(e)
                }
                "com.renrilin.advantage.thingDataUpdate", "com.renrilin.advantage.thingGarageDataUpdate" -> fragment.updateGarage()
            }
        }
    }

    /**
     * Maps the fan widget's segment index to a FanSpeed, sends it and relabels; any index outside
     * 0 to 3 is ignored. For example, tapping segment 1 sends FanSpeed.medium, and
     * updateFanSpeedLabels sets the widget state back to 1.
     */
    override fun onSelected(buttonPosition: Int) {
        Timber.d("Fan speed change $buttonPosition")
        when (buttonPosition) {
            0 -> {
                val fanSpeedBottom = FanSpeed.low
                AirconFunctions.setFanMode(fanSpeedBottom)
                updateFanSpeedLabels(fanSpeedBottom)
            }
            1 -> {
                val fanSpeedBottom = FanSpeed.medium
                AirconFunctions.setFanMode(fanSpeedBottom)
                updateFanSpeedLabels(fanSpeedBottom)
            }
            2 -> {
                val fanSpeedBottom = FanSpeed.high
                AirconFunctions.setFanMode(fanSpeedBottom)
                updateFanSpeedLabels(fanSpeedBottom)
            }
            // Index 3 becomes autoAA when the AA auto-fan mode is enabled and plain auto
            // otherwise; updateFanSpeedLabels maps both back to state 3.
            3 -> if (AirconFunctions.isAaAutoFanModeEnabled()) {
                val fanSpeedBottom = FanSpeed.autoAA
                AirconFunctions.setFanMode(fanSpeedBottom)
                updateFanSpeedLabels(fanSpeedBottom)
            } else {
                val fanSpeedBottom = FanSpeed.auto
                AirconFunctions.setFanMode(fanSpeedBottom)
                updateFanSpeedLabels(fanSpeedBottom)
            }
        }
    }

    /**
     * Thermometer drags arrive as floats and are rounded to whole degrees in setTargetTemperature.
     */
    override fun onTemperatureChanged(thermometer: ViewThermometer?, temperature: Float) {
        Timber.d("Temperature Value $temperature")
        setTargetTemperature(temperature)
    }

    /**
     * Dispatches every click by view id. All mode buttons follow one pattern: if quiet-night mode
     * holds the change, the tapped button is unchecked and a prompt opens; otherwise
     * selectModeButton applies the mode.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnMyToggleTimer, R.id.buttonMyStartTimer -> {
                // Both timer views start the countdown with the current power state. The timer
                // views are passed along so AirconFunctions can update them directly.
                val airconOn = AirconFunctions.isAirconOn
                AirconFunctions.setCountdownTimer(airconOn, null, btnToggleTimer, btnTimerStart)
            }
            R.id.buttonMyTimerOff -> AirconFunctions.clearCountdownTimer(null, btnToggleTimer, btnTimerStart)
            R.id.garage_push_button_look -> {
                val store: MasterStore
                val garageThingItem: ThingItem?
                synchronized(MasterStore::class.java) {
                    store = MasterStore.getInstance()
                    garageThingItem = store.dataStorage.thingStore.getItem(garageItemId)
                }
                if (garageThingItem != null) {
                    // After an RF link timeout the reported door position cannot be relied on, so
                    // no command is sent. The warning icon's click shows the related error
                    // instead.
                    if (garageThingItem.checkForRFLinkTimeout()) {
                        Timber.d("RF Link Timeout detected")
                        return
                    }
                    // Any non-zero value toggles to closing with value 25, and zero toggles to
                    // opening with value 75. For example, a fully open door reports 100, so a
                    // press sends 25. These are the same numbers updateGarage maps to CLOSING and
                    // OPENING.
                    val (garageState, garageValue) = if (garageThingItem.itemValue != 0) {
                        ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING to 25
                    } else {
                        ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING to 75
                    }
                    // The button shows the moving state before the command goes out; the next
                    // thing broadcast repaints it from the stored value through updateGarage.
                    updateGarageButtonState(garageState)
                    val command = if (garageState == ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING) "open" else "close"
                    Timber.d("sending garage $command command")
                    ThingFunctions.getInstance().setThingValue(view.context, store, garageThingItem, garageValue, true, true)
                    // Records the pressed garage item's id through the Koin-provided
                    // SharedPreferencesStore.
                    KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                        .setLastGarageItemId(view.context, garageThingItem.id)
                    return
                }
                Timber.d("Warning garage door id return null thing")
            }
            // Shows an error dialog for the first problem found, checking RF link timeout before
            // low battery. With neither problem, or with no matching item, the click does nothing.
            R.id.garageWarningExclamation, R.id.garageActiveWarningGarageText, R.id.garageActiveWarningLayout -> {
                val garageThingItem: ThingItem?
                synchronized(MasterStore::class.java) {
                    garageThingItem = MasterStore.getInstance().dataStorage.thingStore.getItem(garageItemId)
                }
                if (garageThingItem != null) {
                    if (garageThingItem.checkForRFLinkTimeout()) {
                        showGarageSensorError(
                            view.context,
                            Utility.normalizeText("AA153") + " - Please check your garage door position"
                        )
                        return
                    }
                    if (garageThingItem.checkForLowBattery()) {
                        showGarageSensorError(view.context, Utility.normalizeText("AA152") + " - Low Battery")
                        return
                    }
                }
            }
            // Uses the same priority as the banner built in updateRunningProgram: aircon error
            // first, then FreshAir, then a running program. The FreshAir branch here checks only
            // the FreshAir status, not whether the aircon is on.
            R.id.txtprogramRunning, R.id.warningExclamation -> {
                if (AirconFunctions.hasAirconError()) {
                    AppUtils.showMainMessage(activity, "FragmentAirconsSetup", R.anim.slide_out_left)
                    return
                }
                if (AirconFunctions.freshAirStatus === AirconData.FreshAirStatus.on) {
                    AppUtils.showMainMessageAction(activity, "FragmentZones", R.anim.slide_out_left, "scrollToFA")
                    return
                }
                if (AppUtils.getPlaceholder() != null) {
                    AppUtils.showMainMessage(activity, "FragmentPrograms", R.anim.slide_out_left)
                }
            }
            // When isTemperatureAllowed returns true, the tap is undone by unchecking; the mode is
            // applied only if the quiet-night prompt is confirmed.
            R.id.mode_cooling -> if (isTemperatureAllowed(R.id.mode_cooling)) {
                buttonCool.isChecked = false
            } else {
                selectModeButton(R.id.mode_cooling)
            }
            // Both dry variants go through mode_dry, and both fan variants below go through one
            // fan path, because selectModeButton treats each pair alike. The button unchecked is
            // whichever one the alias currently points to.
            R.id.mode_dry, R.id.mode_dry_five_mode -> if (isTemperatureAllowed(R.id.mode_dry)) {
                buttonDry.isChecked = false
            } else {
                selectModeButton(R.id.mode_dry)
            }
            R.id.mode_factory_auto -> if (isTemperatureAllowed(R.id.mode_factory_auto)) {
                buttonFactoryAutoMode.isChecked = false
            } else {
                selectModeButton(R.id.mode_factory_auto)
            }
            R.id.mode_fan_four_mode, R.id.mode_fan_three_mode -> if (isTemperatureAllowed(R.id.mode_fan_four_mode)) {
                buttonFan.isChecked = false
            } else {
                selectModeButton(R.id.mode_fan_three_mode)
            }
            R.id.mode_heating -> if (isTemperatureAllowed(R.id.mode_heating)) {
                buttonHeat.isChecked = false
            } else {
                selectModeButton(R.id.mode_heating)
            }
            R.id.mode_my_auto -> if (isTemperatureAllowed(R.id.mode_my_auto)) {
                buttonMyAutoMode.isChecked = false
            } else {
                selectModeButton(R.id.mode_my_auto)
            }
        }
    }

    override fun onStateChanged(viewPowerToggleButton: ViewPowerToggleButton) {
        // The new power state is the inverse of AirconFunctions.isAirconOn; the toggle's own state
        // is not read. Either way the countdown timer is cleared, then the banner and mode styling
        // are repainted for the new state.
        AirconFunctions.setAirconOn(!AirconFunctions.isAirconOn)
        updateRunningProgram()
        AirconFunctions.clearCountdownTimer(null, btnToggleTimer, btnTimerStart)
        updateModeButtons(AirconFunctions.airconMode)
    }

    /**
     * Fades the temperature text, selected fan label and thermometer from the text's current
     * colour to the given colour resource over 2000 ms. Cancelling first means a mode change in
     * mid-fade starts from the colour reached so far.
     */
    private fun animateModeColor(colorToId: Int) {
        val colorFromId = txtTargetTemp.getCurrentTextColor()
        val colorTo = ResourcesCompat.getColor(requireContext().resources, colorToId, null)
        tempColorAnimator.cancel()
        tempColorAnimator.setIntValues(colorFromId, colorTo)
        tempColorAnimator.duration = 2000
        tempColorAnimator.interpolator = AccelerateDecelerateInterpolator()
        // The listener computes colours from animatedFraction and its own stored range, not from
        // the animator's values, so it must receive the same pair as setIntValues.
        colorUpdateListener.setColorRange(colorFromId, colorTo)
        // Removing before adding keeps exactly one copy of the listener attached across repeated
        // calls.
        tempColorAnimator.removeUpdateListener(colorUpdateListener)
        tempColorAnimator.addUpdateListener(colorUpdateListener)
        tempColorAnimator.start()
    }

    private fun setTargetTemperature(temp: Float) {
        Timber.d("DBG temp changeTemp to $temp")
        // Math.round on a float rounds half up: 22.5 becomes 23 and 22.4 becomes 22. The same
        // rounded value is sent to the aircon and shown.
        AirconFunctions.setAirconTemperature(Math.round(temp))
        val tempValue = Math.round(temp)
        updateTemperature(tempValue)
    }

    /**
     * The Open/Closed/Moving text is shown only for version-2 garage items whose RF link is
     * healthy. Otherwise it is INVISIBLE, so it still keeps its layout space.
     */
    private fun updateGarageInfoVisibility(isRFLinkOk: Boolean, garageThingItem: ThingItem) {
        if (!isRFLinkOk) {
            garageStateInfoText?.visibility = View.INVISIBLE
            return
        }
        if (garageThingItem.isGarageVersion2) {
            garageStateInfoText?.visibility = View.VISIBLE
        } else {
            garageStateInfoText?.visibility = View.INVISIBLE
        }
    }

    /**
     * Applies a mode chosen by view id. It checks the button, restyles all mode buttons and sends
     * the mode with setAirconMode3. Every branch except myauto then calls syncTargetTemperature
     * and refreshes the temperature when that call returns true or climate-control mode is
     * enabled. The climate-control flag is only consulted when syncTargetTemperature returns
     * false.
     */
    private fun selectModeButton(buttonId: Int) {
        when (buttonId) {
            R.id.mode_cooling -> {
                buttonCool.isChecked = true
                updateModeButtons(AirconMode.cool)
                AirconFunctions.setAirconMode3(AirconMode.cool)
                if (AirconFunctions.syncTargetTemperature() || AirconFunctions.isClimateControlModeEnabled) {
                    val tempValue = AirconFunctions.getTargetTemperature()
                    updateTemperature(tempValue)
                }
            }
            R.id.mode_heating -> {
                buttonHeat.isChecked = true
                updateModeButtons(AirconMode.heat)
                AirconFunctions.setAirconMode3(AirconMode.heat)
                if (AirconFunctions.syncTargetTemperature() || AirconFunctions.isClimateControlModeEnabled) {
                    val tempValue = AirconFunctions.getTargetTemperature()
                    updateTemperature(tempValue)
                }
            }
            R.id.mode_fan_three_mode, R.id.mode_fan_four_mode -> {
                buttonFan.isChecked = true
                updateModeButtons(AirconMode.vent)
                AirconFunctions.setAirconMode3(AirconMode.vent)
                if (AirconFunctions.syncTargetTemperature() || AirconFunctions.isClimateControlModeEnabled) {
                    val tempValue = AirconFunctions.getTargetTemperature()
                    updateTemperature(tempValue)
                }
            }
            R.id.mode_dry, R.id.mode_dry_five_mode -> {
                buttonDry.isChecked = true
                updateModeButtons(AirconMode.dry)
                AirconFunctions.setAirconMode3(AirconMode.dry)
                if (AirconFunctions.syncTargetTemperature() || AirconFunctions.isClimateControlModeEnabled) {
                    val tempValue = AirconFunctions.getTargetTemperature()
                    updateTemperature(tempValue)
                }
            }
            R.id.mode_my_auto -> {
                buttonMyAutoMode.isChecked = true
                // On systems flagged hasDAikinSystem, the target is preset from the mode being
                // left: 24 when leaving cool, 20 when leaving heat, and unchanged otherwise. This
                // has to happen before setAirconMode3 changes airconMode.
                if (AirconFunctions.hasDAikinSystem) {
                    if (AirconFunctions.airconMode === AirconMode.cool) {
                        AirconFunctions.setAirconTemperature(24)
                    } else if (AirconFunctions.airconMode === AirconMode.heat) {
                        AirconFunctions.setAirconTemperature(20)
                    }
                }
                updateModeButtons(AirconMode.myauto)
                AirconFunctions.setAirconMode3(AirconMode.myauto)
            }
            R.id.mode_factory_auto -> {
                buttonFactoryAutoMode.isChecked = true
                updateModeButtons(AirconMode.auto)
                AirconFunctions.setAirconMode3(AirconMode.auto)
                if (AirconFunctions.syncTargetTemperature() || AirconFunctions.isClimateControlModeEnabled) {
                    val tempValue = AirconFunctions.getTargetTemperature()
                    updateTemperature(tempValue)
                }
            }
        }
        // These run for every id, including one that matches no branch.
        updateTemperatureText()
        updateThermometer()
    }

    /**
     * Sets each mode button's checked state, picks the accent colour and restyles every button
     * variant for power on or off. Colour trace: cool, heat, vent and dry use their own colour;
     * auto uses cool; myauto uses the colour of autoModeSetMode, or cool when that is none of the
     * four; any other mode gets mode_off_gradient_start.
     */
    private fun updateModeButtons(mode: AirconMode) {
        // The fan widget is re-enabled first, so only the dry-mode checks below can leave it
        // dimmed and disabled.
        viewFanSpeed.isEnabled = true
        viewFanSpeed.alpha = 1f
        var modeToColorStart = R.color.cool
        var modeToColorEnd = R.color.cool

        // The non-cool branch sets the off colour; any later match (heat, vent or dry) overwrites
        // it.
        if (mode === AirconMode.cool) {
            buttonCool.isChecked = true
            modeToColorStart = R.color.cool
        } else {
            buttonCool.isChecked = false
            modeToColorStart = R.color.mode_off_gradient_start
        }
        if (mode === AirconMode.heat) {
            buttonHeat.isChecked = true
            modeToColorStart = R.color.heat
        } else {
            buttonHeat.isChecked = false
        }
        if (mode === AirconMode.vent) {
            buttonFan.isChecked = true
            modeToColorStart = R.color.fan
        } else {
            buttonFan.isChecked = false
        }
        if (mode === AirconMode.dry) {
            buttonDry.isChecked = true

            // Units of the supported type, or units whose only dry-mode fan is auto, are forced to
            // auto fan. The label, the fan mode sent and a dimmed, disabled widget all change
            // together.
            if (AirconFunctions.isSupportedUnitType || AirconFunctions.isAutoFanOnlyInDryMode()) {
                val fan = FanSpeed.auto
                updateFanSpeedLabels(fan) // label needs to be Auto
                AirconFunctions.setFanMode(fan)
                viewFanSpeed.isEnabled = false
                viewFanSpeed.alpha = 0.33f
            }

            // Some units block fan changes in dry without forcing auto; for those the widget is
            // only dimmed and disabled.
            if (AirconFunctions.isFanSpeedChangesNotAllowedInDryMode()) {
                viewFanSpeed.isEnabled = false
                viewFanSpeed.alpha = 0.33f
            }

            modeToColorStart = R.color.dry
        } else {
            buttonDry.isChecked = false
        }
        if (mode === AirconMode.myauto) {
            // In myauto the power button shows the mode myauto is running rather than myauto
            // itself, and the end colour follows that same mode.
            buttonAirconOn.setMode(AirconFunctions.autoModeSetMode)
            buttonMyAutoMode.isChecked = true
            when (AirconFunctions.autoModeSetMode) {
                AirconMode.cool -> modeToColorEnd = R.color.cool
                AirconMode.heat -> modeToColorEnd = R.color.heat
                AirconMode.vent -> modeToColorEnd = R.color.fan
                AirconMode.dry -> modeToColorEnd = R.color.dry
                else -> modeToColorEnd = R.color.cool
            }
        } else {
            buttonAirconOn.setMode(mode)
            buttonMyAutoMode.isChecked = false
            modeToColorEnd = modeToColorStart
        }

        // Factory auto forces cool. Every other mode copies modeToColorEnd, which for modes other
        // than myauto equals the colour picked above.
        if (mode === AirconMode.auto) {
            buttonFactoryAutoMode.isChecked = true
            modeToColorStart = R.color.cool
        } else {
            buttonFactoryAutoMode.isChecked = false
            modeToColorStart = modeToColorEnd
        }

        if (AirconFunctions.isAirconOn) {
            animateModeColor(modeToColorStart)

            // Both physical variants of the fan and dry buttons are styled, not just the aliases,
            // so a later alias swap already shows the right look.
            buttonCool.setBackgroundResource(R.drawable.left_blue_button)
            buttonCool.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonHeat.setBackgroundResource(R.drawable.mode_heating_button)
            buttonHeat.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonFan4Mode.setBackgroundResource(R.drawable.mode_fan_button)
            buttonFan4Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonFan3Mode.setBackgroundResource(R.drawable.right_green_button)
            buttonFan3Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonDry5Mode.setBackgroundResource(R.drawable.mode_dry_middle_button)
            buttonDry5Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonDry4Mode.setBackgroundResource(R.drawable.right_purple_button)
            buttonDry4Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            when (AirconFunctions.autoModeSetMode) {
                AirconMode.cool -> buttonMyAutoMode.setBackgroundResource(R.drawable.mode_my_auto_cooling_button)
                AirconMode.heat -> buttonMyAutoMode.setBackgroundResource(R.drawable.mode_my_auto_heating_button)
                AirconMode.vent -> buttonMyAutoMode.setBackgroundResource(R.drawable.mode_my_auto_fan_button)
                AirconMode.dry -> buttonMyAutoMode.setBackgroundResource(R.drawable.mode_my_auto_dry_button)
                else -> buttonMyAutoMode.setBackgroundResource(R.drawable.mode_my_auto_cooling_button)
            }
            buttonMyAutoMode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
            buttonFactoryAutoMode.setBackgroundResource(R.drawable.mode_my_auto_cooling_button)
            buttonFactoryAutoMode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.mode_text_colors, null))
        } else {
            // When powered off, every mode button is greyed and the accent fades to the off
            // colour, whatever the mode.
            animateModeColor(R.color.mode_off_gradient_start)

            buttonCool.setBackgroundResource(R.drawable.left_button)
            buttonCool.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
            buttonHeat.setBackgroundResource(R.drawable.middle_button)
            buttonHeat.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
            buttonFan4Mode.setBackgroundResource(R.drawable.middle_button)
            buttonFan4Mode.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
            buttonFan3Mode.setBackgroundResource(R.drawable.right_button)
            buttonFan3Mode.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
            buttonDry5Mode.setBackgroundResource(R.drawable.middle_button)
            buttonDry5Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.darkgrey, null))
            buttonDry4Mode.setBackgroundResource(R.drawable.right_button)
            buttonDry4Mode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.darkgrey, null))
            buttonMyAutoMode.setBackgroundResource(R.drawable.right_button)
            buttonMyAutoMode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.darkgrey, null))
            buttonFactoryAutoMode.setBackgroundResource(R.drawable.right_button)
            buttonFactoryAutoMode.setTextColor(ResourcesCompat.getColorStateList(requireContext().resources, R.color.darkgrey, null))
        }

        // Labels and text are refreshed last, after any dry-mode fan change above has been sent.
        updateFanSpeedLabels(AirconFunctions.getFanSpeed())
        updateTemperatureText()
    }

    /**
     * Uses four labels when an auto fan exists, with the fourth taken from a string resource in
     * the AA variant, and three otherwise. It then moves the selection to the given speed;
     * FanSpeed values outside the listed cases leave the selection unchanged.
     */
    private fun updateFanSpeedLabels(fan: FanSpeed) {
        if (AirconFunctions.isAaAutoFanModeEnabled()) {
            val holdingString = getString(R.string.myAutoFanSpeedString)
            viewFanSpeed.setLabels(arrayOf<CharSequence>("low", "medium", "high", holdingString))
        } else if (AirconFunctions.isAutoFanAvailable()) {
            viewFanSpeed.setLabels(arrayOf<CharSequence>("low", "medium", "high", "auto"))
        } else {
            // No auto-fan available
            if (viewFanSpeed.mNumberOfLabels != 3) {
                viewFanSpeed.setLabels(arrayOf<CharSequence>("low", "medium", "high"))
            }
        }
        when (fan) {
            FanSpeed.low -> viewFanSpeed.setState(0)
            FanSpeed.medium -> viewFanSpeed.setState(1)
            FanSpeed.high -> viewFanSpeed.setState(2)
            FanSpeed.auto, FanSpeed.autoAA -> viewFanSpeed.setState(3)
            else -> {}
        }
    }

    /**
     * Pulses the highlight over the push button: a 300 ms delay, a 600 ms fade-in, then reversing
     * repeatedly until clearAnimation. Passing false stops the pulse and hides the highlight.
     */
    private fun setGarageAnimation(garageAnimating: Boolean) {
        if (garageAnimating) {
            garageFadeAnimation.duration = 600
            garageFadeAnimation.startOffset = 300
            garageFadeAnimation.repeatMode = Animation.REVERSE
            garageFadeAnimation.repeatCount = Animation.INFINITE
            garagePushButtonHighlight?.visibility = View.VISIBLE
            garagePushButtonHighlight?.startAnimation(garageFadeAnimation)
        } else {
            garagePushButtonHighlight?.clearAnimation()
            garagePushButtonHighlight?.visibility = View.INVISIBLE
        }
    }

    /**
     * Paints the push button for a garage state. Open and closed are static with text; opening and
     * closing show "Moving..." and pulse; unknown pulses with empty text.
     */
    private fun updateGarageButtonState(state: ThingData.GarageButtonState) {
        when (state) {
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP -> {
                garagePushButtonBg?.setBackgroundResource(R.drawable.garage_button_thumb_up_in_summary)
                garagePushButton?.setBackgroundResource(R.drawable.garage_button_v2_open_summary_screen)
                garageStateInfoText?.text = "Open"
                garageStateInfoText?.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.white, null))
                setGarageAnimation(false)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN -> {
                garagePushButtonBg?.setBackgroundResource(R.drawable.garage_button_thumb_up_in_summary)
                garagePushButton?.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageStateInfoText?.text = "Closed"
                garageStateInfoText?.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
                setGarageAnimation(false)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING, ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING -> {
                garagePushButtonBg?.setBackgroundResource(R.drawable.garage_button_thumb_in_summary)
                garagePushButton?.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageStateInfoText?.text = "Moving..."
                garageStateInfoText?.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
                setGarageAnimation(true)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN -> {
                garagePushButtonBg?.setBackgroundResource(R.drawable.garage_button_thumb_in_summary)
                garagePushButton?.setBackgroundResource(R.drawable.garage_button_v2_close_summary_screen)
                garageStateInfoText?.text = ""
                garageStateInfoText?.setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.darkgrey, null))
                setGarageAnimation(true)
            }
        }
    }

    /**
     * The plus/minus buttons are hidden, and true is passed to setProgrammaticTemperature, in
     * three cases: quiet night running, vent mode without MyZone, or dry mode without MyZone and
     * without temperature control. Every other case shows the buttons and passes false. The
     * visibility property is written only when it differs from its current value.
     */
    private fun updateThermometer() {
        val mode = AirconFunctions.airconMode
        if (AirconFunctions.isQuietNightModeRunning) {
            if (viewThermometer.thermometerPlusMinusButtonsVisibility) {
                viewThermometer.thermometerPlusMinusButtonsVisibility = false
            }
            viewThermometer.setProgrammaticTemperature(true, AirconFunctions.getTargetTemperature())
        } else {
            if (mode === AirconMode.vent && !AirconFunctions.isMyZoneActive ||
                mode === AirconMode.dry && !AirconFunctions.isMyZoneActive && !AirconFunctions.isTemperatureControlAvailable()
            ) {
                if (viewThermometer.thermometerPlusMinusButtonsVisibility) {
                    viewThermometer.thermometerPlusMinusButtonsVisibility = false
                }
                viewThermometer.setProgrammaticTemperature(true, AirconFunctions.getTargetTemperature())
            } else {
                if (!viewThermometer.thermometerPlusMinusButtonsVisibility) {
                    viewThermometer.thermometerPlusMinusButtonsVisibility = true
                }
                viewThermometer.setProgrammaticTemperature(false, AirconFunctions.getTargetTemperature())
            }
        }
    }

    /**
     * Replaces any earlier climate-control notice with a new one that dismisses itself after two
     * minutes if it is still flagged visible.
     */
    private fun showClimateControlDialog() {
        climateControlDialog?.dismiss()
        climateControlDialog = Dialog(requireContext())
        climateControlDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        climateControlDialog!!.setContentView(R.layout.dialog_mycomfort_alert)
        val dialogButton = climateControlDialog!!.findViewById<Button>(R.id.buttonOK)
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener { climateControlDialog!!.dismiss() }
        climateControlDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wmlp = climateControlDialog!!.window!!.attributes
        val text = climateControlDialog!!.findViewById<TextView>(R.id.Message)
        text.text = getString(R.string.climateControlModeString) + " is active"
        val renameDescription = climateControlDialog!!.findViewById<TextView>(R.id.renameDescription)
        renameDescription.text = "Please go to the Zones page\nto change individual temperatures."
        wmlp.gravity = Gravity.CENTER_HORIZONTAL
        // The window stays non-focusable while it is shown and copies the activity's
        // systemUiVisibility, so the dialog does not reset the activity's system-bar state. The
        // flag is cleared afterwards so the OK button accepts input.
        climateControlDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        climateControlDialog!!.show()
        climateControlDialog!!.window!!.decorView.systemUiVisibility =
            requireActivity().window.decorView.systemUiVisibility
        climateControlDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        climateControlDialog!!.setCanceledOnTouchOutside(false)
        climateDialogVisible = true
        dialogTimer = Timer()
        // The TimerTask runs on the Timer's own thread after 120000 ms (two minutes) and then
        // cancels whatever timer dialogTimer holds at that moment.
        dialogTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (climateDialogVisible) {
                    climateDialogVisible = false
                    climateControlDialog!!.dismiss()
                }
                dialogTimer!!.cancel()
            }
        }, 120000)
    }

    /**
     * Shows one garage sensor error at a time; while the dialog is showing, a new message is
     * dropped. Each showing is also reported through AppUtils.logError with a new RuntimeException
     * tagged garageDoorSensorDialogShown.
     */
    private fun showGarageSensorError(context: Context, error: String) {
        if (garageDoorSensorErrorDialog != null && garageDoorSensorErrorDialog!!.isShowing) {
            return
        }
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.program_clash_dialog_layout)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<View>(R.id.buttonOK).setOnClickListener { v -> dismissDialog(dialog, v) }
        dialog.setCanceledOnTouchOutside(false)
        garageDoorSensorErrorDialog = dialog
        val message = dialog.findViewById<TextView>(R.id.Message)
        message?.text = "Garage Door Sensor"
        val renameDescription = garageDoorSensorErrorDialog!!.findViewById<TextView>(R.id.renameDescription)
        renameDescription?.text = error
        garageDoorSensorErrorDialog!!.show()
        AppUtils.logError(RuntimeException(), "garageDoorSensorDialogShown")
    }

    /**
     * Built the same way as showClimateControlDialog, but with the myAuto message and its own
     * flag; it overwrites the shared dialogTimer field.
     */
    private fun showMyAutoDialog() {
        myAutoDialog?.dismiss()
        myAutoDialog = Dialog(requireContext())
        myAutoDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myAutoDialog!!.setContentView(R.layout.dialog_mycomfort_alert)
        val dialogButton = myAutoDialog!!.findViewById<Button>(R.id.buttonOK)
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener { myAutoDialog!!.dismiss() }
        myAutoDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val wmlp = myAutoDialog!!.window!!.attributes
        val text = myAutoDialog!!.findViewById<TextView>(R.id.Message)
        text.text = getString(R.string.myAutoModeString) + " is active"
        val renameDescription = myAutoDialog!!.findViewById<TextView>(R.id.renameDescription)
        renameDescription.text = requireContext().resources.getString(R.string.myauto_change_mode_screen_warning_message)
        wmlp.gravity = Gravity.CENTER_HORIZONTAL
        myAutoDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        myAutoDialog!!.show()
        myAutoDialog!!.window!!.decorView.systemUiVisibility =
            requireActivity().window.decorView.systemUiVisibility
        myAutoDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        myAutoDialog!!.setCanceledOnTouchOutside(false)
        myAutoDialogVisible = true
        dialogTimer = Timer()
        dialogTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (myAutoDialogVisible) {
                    myAutoDialogVisible = false
                    myAutoDialog!!.dismiss()
                }
                dialogTimer!!.cancel()
            }
        }, 120000)
    }

    /**
     * Asks whether to leave quiet-night mode for this session. The confirm button's tag holds the
     * value passed in, which onClick supplies as a mode-button view id.
     */
    private fun showQuietNightDialog(temperature: Int) {
        quietNightDialog?.dismiss()
        quietNightDialog = AppUtils.createClearSystemDialog(context, getString(R.string.quietNightModeString) + " is active. Exit from this mode for this session only?")

        val dialogButtonOK = quietNightDialog!!.findViewById<Button>(R.id.deleteYes)
        dialogButtonOK.tag = temperature
        // if button is clicked, close the custom dialog
        dialogButtonOK.setOnClickListener {
            // Confirming clears the quiet-night running state for the current aircon in
            // MasterStore, under the class lock, and then applies the originally tapped mode. The
            // null check makes a tap after the field is cleared do nothing.
            if (quietNightDialog != null) {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    val key = store.getCurrentAirconKey()
                    store.setAirconQuietNightModeIsRunningState(key, false)
                }
                val temp = it.tag as Int
                selectModeButton(temp)
                quietNightDialog!!.dismiss()
                quietNightDialog = null
            }
        }
        val dialogButtonCancel = quietNightDialog!!.findViewById<Button>(R.id.deleteCancel)
        // if button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener {
            if (quietNightDialog != null) {
                quietNightDialog!!.dismiss()
                quietNightDialog = null
            }
        }
    }

    /**
     * When powered on, the toggle shows state 1 and mode styling is fully refreshed. When powered
     * off, it shows state 0 and only the accent colour fades; button styling is left to the
     * caller.
     */
    private fun updateAirconPower(isAirconOn: Boolean, airconPowerButton: ViewPowerToggleButton) {
        if (isAirconOn) {
            airconPowerButton.setState(1)
            updateModeButtons(AirconFunctions.airconMode)
        } else {
            airconPowerButton.setState(0)
            animateModeColor(R.color.mode_off_gradient_start)
        }
    }

    /**
     * Full repaint from current state, in this order: aircon name, power, target temperature,
     * mode-row layout, mode styling, fan labels, program banner and countdown view.
     */
    private fun updateButtons() {
        Timber.d("DBG updateButtons in aircon")

        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            // The name is blanked when there is at most one aircon or the system is zone capable.
            if (store.masterData.aircons.size <= 1 || AppUtils.isZoneCapable()) {
                // for single aircon system, do not show aircon name
                val name = ""
                txtAirconName.text = name
            } else {
                val name = AirconFunctions.airconName
                txtAirconName.text = name
            }
        }

        val airconOn = AirconFunctions.isAirconOn

        updateAirconPower(airconOn, buttonAirconOn)

        // The result is ignored here; the target is always re-read and displayed.
        AirconFunctions.syncTargetTemperature()
        val tempValue = AirconFunctions.getTargetTemperature()
        updateTemperature(tempValue)

        // Picks which physical buttons the mode row shows. Supported unit types get factory auto
        // and the four-mode fan. Units with auto mode enabled get myAuto and the four-mode fan.
        // Others get the four-mode fan with the four-mode dry, or, without dry, the three-mode
        // fan. In the first two layouts, dry uses the five-mode button where available. Each swap
        // hides the old alias before re-pointing and showing it.
        if (AirconFunctions.isSupportedUnitType) {
            buttonMyAutoMode.visibility = View.GONE
            buttonFactoryAutoMode.visibility = View.VISIBLE
            buttonFan.visibility = View.GONE
            buttonFan = buttonFan4Mode
            buttonFan.visibility = View.VISIBLE
            buttonFan.setOnClickListener(this)
            if (AirconFunctions.isDryModeAvailable()) {
                buttonDry.visibility = View.GONE
                buttonDry = buttonDry5Mode
                buttonDry.visibility = View.VISIBLE
                buttonDry.setOnClickListener(this)
            } else {
                buttonDry.visibility = View.GONE
            }
        } else {
            buttonFactoryAutoMode.visibility = View.GONE
            if (AirconFunctions.isAutoModeEnabled) {
                buttonMyAutoMode.visibility = View.VISIBLE
                buttonFan.visibility = View.GONE
                buttonFan = buttonFan4Mode
                buttonFan.visibility = View.VISIBLE
                buttonFan.setOnClickListener(this)
                if (AirconFunctions.isDryModeAvailable()) {
                    buttonDry.visibility = View.GONE
                    buttonDry = buttonDry5Mode
                    buttonDry.visibility = View.VISIBLE
                    buttonDry.setOnClickListener(this)
                } else {
                    buttonDry.visibility = View.GONE
                }
            } else {
                buttonMyAutoMode.visibility = View.GONE
                if (AirconFunctions.isDryModeAvailable()) {
                    buttonDry.visibility = View.GONE
                    buttonDry = buttonDry4Mode
                    buttonDry.visibility = View.VISIBLE
                    buttonDry.setOnClickListener(this)
                    buttonFan.visibility = View.GONE
                    buttonFan = buttonFan4Mode
                    buttonFan.visibility = View.VISIBLE
                    buttonFan.setOnClickListener(this)
                } else {
                    buttonDry.visibility = View.GONE
                    buttonFan.visibility = View.GONE
                    buttonFan = buttonFan3Mode
                    buttonFan.visibility = View.VISIBLE
                    buttonFan.setOnClickListener(this)
                }
            }
        }

        updateModeButtons(AirconFunctions.airconMode)
        updateFanSpeedLabels(AirconFunctions.getFanSpeed())
        updateRunningProgram()
        AirconFunctions.updateCountdownView(null, btnToggleTimer, btnTimerStart)
    }

    /**
     * Runs only when the garage feature is enabled and the controller firmware is V10 or later;
     * otherwise the garage views are left as they are. With no garage item, the power button shows
     * its on/off text and the garage views are hidden. With one, the garage controls appear, the
     * power thumb height becomes 56 or 100 depending on screen size, and the button state and
     * warning are painted from the item.
     */
    private fun updateGarage() {
        if (AppUtils.isFeatureEnabled(AppUtils.Feature.MODE_VIEW_GARAGE_DOOR) && AirconFunctions.isMasterCbFirmwareV10OrLater) {
            val store: MasterStore
            synchronized(MasterStore::class.java) {
                store = MasterStore.getInstance()
                garageItemId = store.dataStorage.thingStore.firstGarageItemIdFromTheItemList
            }
            if (garageItemId == null) {
                buttonAirconOn.setShowOnOffText(true)
                garageDoorButtonLayout?.visibility = View.GONE
                garageText?.visibility = View.GONE
                airText?.visibility = View.GONE
            } else {
                buttonAirconOn.setShowOnOffText(false)
                garageDoorButtonLayout?.visibility = View.VISIBLE
                garageText?.visibility = View.VISIBLE
                airText?.visibility = View.VISIBLE
                if (hardwareInfo.isSmallerThan10Inch) {
                    buttonAirconOn.setThumbHeightPT(56)
                } else {
                    buttonAirconOn.setThumbHeightPT(100)
                }

                // In landscape with a garage shown, the clear-timer button's top margin percent is
                // set to 0.
                if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val countdownParam = btnClearTimer.layoutParams as PercentRelativeLayout.LayoutParams
                    countdownParam.percentLayoutInfo.topMarginPercent = 0f
                    btnClearTimer.layoutParams = countdownParam
                }

                val garageThingItem = store.dataStorage.thingStore.getItem(garageItemId)
                if (garageThingItem != null) {
                    val itemValue = garageThingItem.itemValue
                    if (itemValue != null) {
                        val stateGarageUp: ThingData.GarageButtonState
                        // Stored values map to states: 0 closed, 25 closing, 75 opening, 100 open.
                        // Any other value, for example 50, shows the unknown state, which pulses
                        // like a moving door.
                        when (itemValue.toInt()) {
                            0 -> stateGarageUp = ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN
                            25 -> stateGarageUp = ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING
                            75 -> stateGarageUp = ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING
                            100 -> stateGarageUp = ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP
                            else -> {
                                Timber.d("updateButtons: GARAGE_BUTTON_STATE_UNKNOWN")
                                stateGarageUp = ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN
                            }
                        }
                        updateGarageButtonState(stateGarageUp)
                    }
                }
                if (garageThingItem != null) {
                    // Warning text priority is RF link timeout, then low battery, then a generic
                    // warning; the icon pulses with the shared garageFadeAnimation.
                    if (garageThingItem.thisItemHasWarning()) {
                        garageActiveWarningLayout?.visibility = View.VISIBLE
                        garageActiveWarningText?.visibility = View.VISIBLE
                        garageActiveWarningText?.text = if (garageThingItem.checkForRFLinkTimeout()) "Check Door Position" else (if (garageThingItem.checkForLowBattery()) "Battery Low" else "Garage Warning")
                        garageFadeAnimation.duration = 600
                        garageFadeAnimation.startOffset = 300
                        garageFadeAnimation.repeatMode = Animation.REVERSE
                        garageFadeAnimation.repeatCount = Animation.INFINITE
                        garageWarningExclamation?.visibility = View.VISIBLE
                        garageWarningExclamation?.setImageResource(R.drawable.exclamation_round_background_raw)
                        garageWarningExclamation?.startAnimation(garageFadeAnimation)
                    } else {
                        garageActiveWarningText?.visibility = View.GONE
                        garageWarningExclamation?.visibility = View.GONE
                        garageWarningExclamation?.clearAnimation()
                        garageActiveWarningLayout?.visibility = View.GONE
                    }

                    // update garage info (open close moving)
                    updateGarageInfoVisibility(!garageThingItem.checkForRFLinkTimeout(), garageThingItem)
                }
            }
        }
    }

    /**
     * Chooses one banner by priority: an aircon error (red icon), then FreshAir while the aircon
     * is on (green icon), then running-program text with no icon; with none of these, the text is
     * hidden. Visibility and animations change only on a state change, so repeated broadcasts
     * don't restart the pulse.
     */
    private fun updateRunningProgram() {

        var showWarning = false
        var showProgramText = false

        if (AirconFunctions.hasAirconError()) {
            showProgramText = true
            showWarning = true
            txtRunningProgram.text = "Active Warnings - click to view"
            warningExclamation.setImageResource(R.drawable.exclamation_round_background)
        } else {
            if (AirconFunctions.isAirconOn && AirconFunctions.freshAirStatus === AirconData.FreshAirStatus.on) {
                showProgramText = true
                showWarning = true
                txtRunningProgram.text = "FreshAir is using outside air - click to view"
                warningExclamation.setImageResource(R.drawable.exclamation_round_green_background)
            } else {
                val text = AppUtils.getPlaceholder()
                if (text != null) {
                    showProgramText = true
                    showWarning = false
                    txtRunningProgram.text = text
                }
            }
        }

        if (showProgramText) {
            if (txtRunningProgram.visibility != View.VISIBLE) {
                txtRunningProgram.visibility = View.VISIBLE
                // The parent is invalidated so it redraws with the newly visible text.
                val parent = txtRunningProgram.parent as View
                parent.invalidate()
            }
        } else {
            if (txtRunningProgram.visibility != View.INVISIBLE) {
                // INVISIBLE rather than GONE keeps the text's space so the layout does not shift;
                // the old text stays set.
                txtRunningProgram.visibility = View.INVISIBLE
            }
        }

        if (showWarning) {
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
     * In myauto only the MyZone line is cleared and the number is left as it was. A target of 0
     * returns early and keeps the previous text, whereas updateTemperature shows "--" for that
     * case.
     */
    private fun updateTemperatureText() {
        val tempValue = AirconFunctions.getTargetTemperature()
        val mode = AirconFunctions.airconMode
        if (mode === AirconMode.myauto) {
            txtTargetTemp.myZoneText = ""
        } else {
            if (tempValue == 0) {
                return
            }
            txtTargetTemp.setText(tempValue.toString())
            val myZone = AirconFunctions.getMyZoneName()
            if (myZone != null && myZone.isNotEmpty()) {
                val s = getString(R.string.myZoneIsString) + AirconFunctions.getMyZoneName()
                txtTargetTemp.myZoneText = s
            } else {
                txtTargetTemp.myZoneText = ""
            }
        }
    }

    /**
     * Quiet night takes precedence over climate control; either one hides the number and shows the
     * matching icon and "is active" text. Otherwise the number is shown. updateThermometer runs in
     * every case.
     */
    private fun updateTemperature(temp: Int) {
        if (AirconFunctions.isQuietNightModeRunning) {
            txtTargetTemp.visibility = View.INVISIBLE
            myComfortIconImage.visibility = View.VISIBLE
            myComfortIconImage.setImageResource(R.drawable.nightmode)
            txtMyComfortModeActive.visibility = View.VISIBLE
            linearLayoutCustomMode.visibility = View.VISIBLE
            txtMyComfortModeActive.text = getString(R.string.quietNightModeString) + " is active"
        } else {
            if (AirconFunctions.isClimateControlRunning()) {
                txtTargetTemp.visibility = View.INVISIBLE
                myComfortIconImage.visibility = View.VISIBLE
                myComfortIconImage.setImageResource(R.drawable.climate_control)
                txtMyComfortModeActive.visibility = View.VISIBLE
                linearLayoutCustomMode.visibility = View.VISIBLE
                txtMyComfortModeActive.text =
                    getString(R.string.climateControlModeString) + " is active"
            } else {
                txtTargetTemp.visibility = View.VISIBLE
                if (temp != 0) {
                    txtTargetTemp.setText(temp.toString())
                    val myZone = AirconFunctions.getMyZoneName()
                    if (myZone != null && myZone.isNotEmpty()) {
                        val s = getString(R.string.myZoneIsString) +
                                AirconFunctions.getMyZoneName()
                        txtTargetTemp.myZoneText = s
                    } else {
                        txtTargetTemp.myZoneText = ""
                    }
                    Timber.d("DBG temp tempValue is $temp")
                    viewThermometer.setTemperature(temp)
                } else {
                    // A target of 0 shows "--" and puts the thermometer at the minimum
                    // temperature, rounded to whole degrees.
                    txtTargetTemp.setText("--")
                    txtTargetTemp.myZoneText = ""
                    viewThermometer.setTemperature(Math.round(AirconFunctions.getMinimumTemperature()))
                }

                myComfortIconImage.visibility = View.INVISIBLE
                txtMyComfortModeActive.visibility = View.INVISIBLE
                linearLayoutCustomMode.visibility = View.GONE
            }
        }

        updateThermometer()
    }

    /**
     * On each frame, applies one interpolated colour to the temperature text, the selected fan
     * label and the thermometer progress. The fragment is looked up through fragmentRef, and
     * nothing happens once it is gone. For example, at fraction 0.5, ArgbEvaluator blends each
     * ARGB channel halfway between start and end.
     */
    private class TemperatureColorUpdater : ValueAnimator.AnimatorUpdateListener {

        private var startColor = 0
        private var endColor = 0
        private val evaluator = ArgbEvaluator()

        fun setColorRange(colorFrom: Int, colorTo: Int) {
            startColor = colorFrom
            endColor = colorTo
        }

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val fragment = fragmentRef?.get() ?: return
            val fraction = valueAnimator.animatedFraction
            val currentColor = evaluator.evaluate(fraction, startColor, endColor) as Int
            fragment.txtTargetTemp.setTextColor(currentColor)
            fragment.viewFanSpeed.setSelectedLabelColor(currentColor)
            fragment.viewThermometer.setProgressColour(currentColor)
        }
    }

    companion object {

        private val TAG = AirconFragment::class.java.simpleName

        /**
         * Static so the static receiver and animator listener can reach the live fragment; held
         * weakly so they never keep a destroyed fragment alive.
         */
        private var fragmentRef: WeakReference<AirconFragment>? = null

        /**
         * The clicked view is not used; the dialog is simply dismissed.
         */
        private fun dismissDialog(dialog: Dialog, v: View?) {
            dialog.dismiss()
        }
    }
}
