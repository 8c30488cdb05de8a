/*
 * Displays one air-conditioning unit in a list row and turns taps on its controls into changes on
 * the shared MasterStore. bind records the unit's uid for a list position. registerBroadcasts then
 * subscribes to local data-update broadcasts and draws the current data, and each later system or
 * zone update redraws the row through bindData. Reads and writes of MasterStore happen inside a
 * lock on the MasterStore class, and before calling AirconFunctions the code selects this unit
 * with setCurrentAirconKey. The power toggle also copies its state into a scene item being edited
 * for the same uid.
 */
package com.renrilin.advantage.aircon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

class ViewHolderAircon(view: View) : LightViewHolderBase(view),
    ViewPowerToggleButton.OnChangeListener {

    // <Fields>

    private var rootView: View? = null
    /**
     * Created at the end of init with a weak reference back to this holder; registerBroadcasts and
     * unregisterBroadcasts add it to and remove it from LocalBroadcastManager.
     */
    private val airconReceiver: AirconReceiver
    /**
     * Set only by bind; it stays null until bind finds a unit with a uid, and bindData,
     * setFanSpeedText, updateModeDisplay and onClick dereference it with !!, so bind must run
     * before them.
     */
    private var airconUid: String? = null
    /**
     * Reports user toggles through onStateChanged; setPowerState and updateModeDisplay push the
     * store's state and mode into it.
     */
    private val powerButton: ViewPowerToggleButton
    private val timerToggleButton: AutoSizeEmojiTextView
    private val timerStartButton: AutoSizeEmojiTextView
    private val timerOffButton: Button
    private val temperatureText: TextView
    private val specialTemperatureText: TextView
    private val specialTemperatureIcon: ImageView
    private val nameText: TextView
    private val nameButton: TextView
    private val fanSpeedText: TextView
    /**
     * The warning icon and its touch area are always made visible or invisible together in
     * bindData, so the icon never shows without a tappable area.
     */
    private val warningLayout: ImageView
    private val warningTouchArea: TextView
    private val fanButtonIcon: ImageView

    // </Fields>


    // <Private>

    private fun setPowerState(hasPower: Boolean) {
        // Maps the Boolean onto the button's numeric state, 1 for on and 0 for off; onStateChanged
        // later reads it back with getState.
        if (hasPower) {
            powerButton.setState(1)
        } else {
            powerButton.setState(0)
        }
    }

    private fun setTextColorRes(textView: TextView, colorResource: Int) {
        // ResourcesCompat resolves the colour resource with no theme, so the same call works
        // across API levels.
        textView.setTextColor(ResourcesCompat.getColor(textView.resources, colorResource, null))
    }

    private fun bindData(data: AirconData) {
        // Redraws the whole row from one unit's data: name, power state, mode and temperature, fan
        // label, warning marker and timer buttons. The helpers it calls take the same lock and set
        // the current aircon key themselves; the JVM monitor is reentrant, so the nested
        // synchronized blocks do not block.
        Timber.d("updateData called for id:" + airconUid)
        nameText.text = data.info.name
        if (data.info.state == OnOffState.on) {
            setPowerState(true)
        } else {
            setPowerState(false)
        }
        updateModeDisplay(
            temperatureText,
            specialTemperatureText,
            specialTemperatureIcon
        )
        setFanSpeedText(fanSpeedText)
        synchronized(MasterStore::class.java) {
            val store = MasterStore.instance
            store.setCurrentAirconKey(store.getAirconKeyFromUid(airconUid!!))
            val localErrorCode = data.info.airconErrorCode

            // The system-wide TSP error code is consulted only when the unit reports a non-empty
            // error code of its own. With a null or empty unit code, hasError is null and the
            // marker depends only on the zone, filter and aircon checks below.
            val hasError = if (localErrorCode == null || localErrorCode.isEmpty()) {
                null
            } else {
                store.masterData.system.tspErrorCode
            }
            val airconFunctions = AirconFunctions
            // Example: the unit has a non-empty error code and the system code is noError, so the
            // else branch runs and the marker shows only if a zone, filter or aircon check is
            // true.
            if (hasError != null && hasError != TspErrorCode.noError) {
                warningLayout.visibility = View.VISIBLE
                warningTouchArea.visibility = View.VISIBLE
            } else {
                if (airconFunctions.hasZoneErrors || airconFunctions.isFilterCleanRequired() || airconFunctions.hasAirconError()) {
                    warningLayout.visibility = View.VISIBLE
                    warningTouchArea.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the views' space in the layout, so hiding the marker does
                    // not shift the rest of the row.
                    warningLayout.visibility = View.INVISIBLE
                    warningTouchArea.visibility = View.INVISIBLE
                }

            }
            // The key is looked up again from the uid and passed explicitly, so the timer views
            // reflect this unit.
            airconFunctions.updateCountdownView(
                store.getAirconKeyFromUid(airconUid!!),
                timerToggleButton, timerStartButton
            )
            // Clears the selection at the end of the lock, so later AirconFunctions callers must
            // select their own unit before use.
            store.setCurrentAirconKey(null)
        }
    }

    /**
     * Writes a short label for the selected unit's fan speed. Five speeds use fixed text and
     * autoAA uses a string resource.
     */
    private fun setFanSpeedText(view: TextView) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.instance
            store.setCurrentAirconKey(store.getAirconKeyFromUid(airconUid!!))
            val airconFunctions = AirconFunctions
            val fanSpeed = airconFunctions.getFanSpeed()
            when (fanSpeed) {
                FanSpeed.off -> view.text = "off"
                FanSpeed.low -> view.text = "low"
                FanSpeed.medium -> view.text = "med"
                FanSpeed.high -> view.text = "high"
                FanSpeed.auto -> view.text = "auto"
                FanSpeed.autoAA -> view.text =
                    view.resources.getString(R.string.myAutoFanSpeedString)
            }
        }
    }

    /**
     * Chooses between the target temperature, a text label and an icon for the selected unit. Both
     * callers pass specialTemperatureText as txtDry, so the "dry" and "fan" labels share one view.
     */
    private fun updateModeDisplay(
        temperatureText: TextView,
        txtDry: TextView,
        imgTemperatureSpecial: ImageView
    ) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.instance
            val airconKey = store.getAirconKeyFromUid(airconUid!!)
            store.setCurrentAirconKey(airconKey)
            val airconFunctions = AirconFunctions
            // In myauto the row shows the mode myauto is currently running. Example: airconMode
            // myauto with autoModeSetMode cool takes the cool branch and paints the temperature in
            // the cool colour.
            var mode: AirconMode =
                if (airconFunctions.airconMode == AirconMode.myauto)
                    airconFunctions.autoModeSetMode
                else airconFunctions.airconMode

            // Runs before getTargetTemperature, so the value read below comes after the sync.
            airconFunctions.syncTargetTemperature()

            val temperature = airconFunctions.getTargetTemperature()
            // Example: a target of 24 becomes the text "24°".
            val temperatureString = "$temperature°"

            // The power button receives the resolved mode, not myauto itself.
            powerButton.setMode(mode)

            // In every branch a powered-off unit uses the mode_off_gradient_start colour instead
            // of the mode colour. Modes without a branch leave the texts as they were.
            when (mode) {
                AirconMode.heat -> {
                    if (airconFunctions.isAirconOn)
                        setTextColorRes(temperatureText, R.color.heat)
                    else
                        setTextColorRes(temperatureText, R.color.mode_off_gradient_start)
                    temperatureText.text = temperatureString
                    temperatureText.visibility = View.VISIBLE
                    txtDry.visibility = View.INVISIBLE
                }

                // Cool and auto share the cool colour and both show the temperature.
                AirconMode.cool, AirconMode.auto -> {
                    if (airconFunctions.isAirconOn)
                        setTextColorRes(temperatureText, R.color.cool)
                    else
                        setTextColorRes(temperatureText, R.color.mode_off_gradient_start)

                    temperatureText.text = temperatureString
                    temperatureText.visibility = View.VISIBLE
                    txtDry.visibility = View.INVISIBLE
                }

                AirconMode.dry -> {
                    // In dry mode the temperature is shown only while MyZone is active; otherwise
                    // the label view shows "dry" and the temperature is hidden.
                    if (airconFunctions.isMyZoneActive) {
                        if (airconFunctions.isAirconOn)
                            setTextColorRes(temperatureText, R.color.dry)
                        else
                            setTextColorRes(temperatureText, R.color.mode_off_gradient_start)
                        temperatureText.text = temperatureString
                        temperatureText.visibility = View.VISIBLE
                        txtDry.visibility = View.INVISIBLE
                    } else {
                        if (airconFunctions.isAirconOn)
                            setTextColorRes(txtDry, R.color.dry)
                        else
                            setTextColorRes(txtDry, R.color.mode_off_gradient_start)
                        txtDry.text = "dry"
                        temperatureText.visibility = View.INVISIBLE
                        txtDry.visibility = View.VISIBLE
                    }
                }

                // Vent has no temperature to show, so only the "fan" label is visible.
                AirconMode.vent -> {
                    if (airconFunctions.isAirconOn)
                        setTextColorRes(txtDry, R.color.fan)
                    else
                        setTextColorRes(txtDry, R.color.mode_off_gradient_start)
                    txtDry.text = "fan" // Todo change text to show faster fan?
                    temperatureText.visibility = View.INVISIBLE
                    txtDry.visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // Quiet night mode must be both enabled and running for this unit. It is checked
            // first, so its icon wins over climate control, and either icon hides both text views.
            if (airconFunctions.isQuietNightModeEnabledFor(airconKey) && airconFunctions.isQuietNightModeRunningFor(
                    airconKey
                )
            ) {
                val resource =
                    R.drawable.nightmode
                imgTemperatureSpecial.visibility = View.VISIBLE
                temperatureText.visibility = View.INVISIBLE
                txtDry.visibility = View.INVISIBLE
                imgTemperatureSpecial.setImageResource(resource)
            } else if (airconFunctions.isClimateControlRunning(airconKey)) {
                val resource =
                    R.drawable.climate_control
                imgTemperatureSpecial.visibility = View.VISIBLE
                temperatureText.visibility = View.INVISIBLE
                txtDry.visibility = View.INVISIBLE
                imgTemperatureSpecial.setImageResource(resource)
            } else {
                // With neither feature running, only the icon is hidden; the text visibility set
                // by the mode branch above stays as it is.
                imgTemperatureSpecial.visibility = View.INVISIBLE
            }
        }

    }

    // </Private>


    // <Lifecycle>

    init {
        // Each clickable view uses this holder as its listener, and onClick tells them apart by
        // view id.
        Timber.v("ViewHolderAircon constructor")

        powerButton = view.findViewById(R.id.btnSingleAirconOn)
        // The power button reports through OnChangeListener, which calls onStateChanged rather
        // than onClick.
        powerButton.setOnChangeListener(this)

        timerToggleButton = view.findViewById(R.id.btnToggleTimer)
        timerToggleButton.setOnClickListener(this)

        timerStartButton = view.findViewById(R.id.buttonStartTimer)
        timerStartButton.setOnClickListener(this)

        timerOffButton = view.findViewById(R.id.buttonTimerOff)
        timerOffButton.setOnClickListener(this)

        temperatureText = view.findViewById(R.id.txtTemperature)
        specialTemperatureText = view.findViewById(R.id.txtTemperatureSpecial)
        specialTemperatureIcon = view.findViewById(R.id.imgTemperatureSpecial)
        nameText = view.findViewById(R.id.txtAirconName)
        nameButton = view.findViewById(R.id.txtAirconNameButton)
        nameButton.setOnClickListener(this)

        fanSpeedText = view.findViewById(R.id.txtFanSpeed)
        fanButtonIcon = view.findViewById(R.id.imgFanButton)
        warningLayout = view.findViewById(R.id.airconWarningLayout)
        warningTouchArea = view.findViewById(R.id.airconWarningTouchArea)
        warningTouchArea.setOnClickListener(this)

        // The receiver is only created here; nothing is received until registerBroadcasts
        // registers it.
        airconReceiver = AirconReceiver(this)
    }

    /**
     * Only records which unit this row shows; drawing happens in registerBroadcasts and bindData.
     * If the position has no unit, or the unit has no uid, airconUid keeps whatever value it had
     * before.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val aircon =
                MasterStore.instance
                    .getAirconAtPosition(position)
            if (aircon != null) {
                aircon.info.uid?.let {
                    airconUid = it
                }
            }
        }

        Timber.d("onBind $airconUid")
    }

    fun registerBroadcasts() {
        // Removing the receiver first means a repeated call does not leave it registered twice.
        unregisterBroadcasts()
        Timber.d("registerBroadcasts $airconUid")
        val context: Context? = itemView.context
        if (context != null)
            with(LocalBroadcastManager.getInstance(context)) {
                // One filter carries all three actions; AirconReceiver redraws only for the system
                // and zone updates.
                IntentFilter("com.renrilin.advantage.systemDataUpdate").also {
                    it.addAction("com.renrilin.advantage.zoneDataUpdate")
                    it.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
                    registerReceiver(airconReceiver, it)
                }
            }
        // Draws straight away from the current store data, so the row is filled without waiting
        // for a broadcast. If no unit has this uid, nothing is drawn.
        synchronized(MasterStore::class.java) {
            MasterStore.instance.let { store ->
                val aircon =
                    store.masterData.getAirconByUid(airconUid)
                if (aircon != null)
                    bindData(aircon)
            }
        }
    }

    /**
     * Removes the broadcast receiver of this view holder
     */
    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $airconUid")

        val context: Context? = itemView.context
        if (context != null)
            // An IllegalArgumentException raised while removing the receiver is logged through
            // logFatalError instead of propagating to the caller.
            try {
                with(LocalBroadcastManager.getInstance(context)) {
                    if (airconReceiver != null) {
                        unregisterReceiver(airconReceiver)
                    }
                }
            } catch (ex: IllegalArgumentException) {
                AppUtils.logFatalError(ex)
            }
    }

    // </Lifecycle>

    /**
     * Handle UI button pressed for this instance of the view holder
     */
    override fun onClick(v: View) {
        // All click handling runs under the MasterStore lock, with this unit selected as the
        // current aircon. If the uid maps to no key, only an error is logged.
        synchronized(MasterStore::class.java) {
            val store =
                MasterStore.instance
            val airconKey = store.getAirconKeyFromUid(airconUid!!)
            airconKey?.let {
                store.setCurrentAirconKey(airconKey)
                val aircon = store.getAircon(airconKey)
                airconUid?.apply {
                    when (v.id) {
                        // Routes the warning tap to one screen in priority order. An error code on
                        // the unit, a system TSP error or a zone 1 error opens
                        // FragmentAirconsSetup; other zone errors open FragmentZones; a required
                        // filter clean opens FragmentAirconsSetup. With none of these, nothing
                        // opens.
                        R.id.airconWarningTouchArea -> {
                            aircon?.let {
                                // Open the screen that matches the current aircon or system error.
                                ActivityMain.getInstance()?.let { main: ActivityMain ->
                                    val localErrorCode = aircon.info.airconErrorCode

                                    if (localErrorCode != null && localErrorCode.isNotEmpty()){
                                        AppUtils.showMainMessage(main, "FragmentAirconsSetup", 0)
                                    }else{
                                        val systemErrorData = store.masterData.system.tspErrorCode
                                        if (systemErrorData != null && systemErrorData != TspErrorCode.noError) {
                                            AppUtils.showMainMessage(main, "FragmentAirconsSetup", 0)
                                        }else{
                                            val airconFunctions = AirconFunctions
                                            if (airconFunctions.hasZone1Error()) {
                                                AppUtils.showMainMessage(main, "FragmentAirconsSetup", 0)
                                            }else if (airconFunctions.hasZoneErrors) {
                                                AppUtils.showMainMessage(main, "FragmentZones", 0)
                                            }else if (airconFunctions.isFilterCleanRequired()) {
                                                AppUtils.showMainMessage(main, "FragmentAirconsSetup", 0)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Both timer buttons share one handler, which passes the unit's current
                        // power state along with the key and both timer views.
                        R.id.btnToggleTimer, R.id.buttonStartTimer -> {
                            val airconFunctions = AirconFunctions
                            val isOn = airconFunctions.isAirconOn
                            airconFunctions.applyTimerSettings(
                                isOn,
                                airconKey,
                                timerToggleButton,
                                timerStartButton
                            )
                        }

                        // Clears this unit's timers and redraws both timer buttons.
                        R.id.buttonTimerOff -> {
                            AirconFunctions.resetTimersAndUpdateView(
                                airconKey,
                                timerToggleButton,
                                timerStartButton
                            )
                        }

                        R.id.txtAirconNameButton -> {
                            // open FragmentAircon for this aircon
                            Timber.d("Opening aircon $airconKey")
                            // The key is set again just before sending the message and is not
                            // cleared afterwards, so this unit is still selected when the
                            // FragmentAircon message goes out.
                            store.setCurrentAirconKey(airconKey)
                            ActivityMain.getInstance()?.let { main: ActivityMain ->
                                AppUtils.showMainMessage(main, "FragmentAircon", 0)
                            }
                        }
                    }
                } ?: AppUtils.logError(NullPointerException("ViewHolderAircon - onClick - id is null"))
            } ?: AppUtils.logError(NullPointerException("ViewHolderAircon - onClick - airconKey is null"))
        }
    }

    /**
     * Handle UI power button pressed for this instance of the view holder
     */
    override fun onStateChanged(view: ViewPowerToggleButton) {
        // Writes the toggle's new state to the store as this unit's power, then redraws the mode
        // display, because on and off use different colours, and resets the timers. It does
        // nothing to the store if the uid or key cannot be resolved.
        if (airconUid != null) {
            synchronized(MasterStore::class.java) {
                val store =
                    MasterStore.instance
                val airconKey = store.getAirconKeyFromUid(airconUid!!)
                airconKey?.let {
                    store.setCurrentAirconKey(airconKey)
                    val aircon = store.getAircon(airconKey)
                    aircon?.let {
                        if (powerButton.getState() == ViewPowerToggleButton.STATE_ON)
                            store.setAirconPower(airconKey, true)
                        else
                            store.setAirconPower(airconKey, false)
                        updateModeDisplay(
                            temperatureText, specialTemperatureText,
                            specialTemperatureIcon
                        )
                        val airconFunctions = AirconFunctions
                        airconFunctions.resetTimersAndUpdateView(
                            airconKey, timerToggleButton,
                            timerStartButton
                        )

                    }
                }
            }
        }
        // Also update the aircon of the scene item being edited, if any
        synchronized(MasterStore::class.java) {
            val store = MasterStore.instance
            if (airconUid != null) {
                // The same uid is looked up in the scene store; when no scene item is being edited
                // for it, nothing changes.
                val item: ThingItem? = store.dataStorage.sceneStore.getItemForSceneEdit(airconUid!!)
                item?.let {
                    // The toggle's view id picks the scene field: airconOn sets the unit's on/off
                    // state and btnFreshAir sets its fresh-air status. Other ids and items without
                    // aircon data are left unchanged.
                    when (view.id) {
                        R.id.airconOn -> {
                            if (item.aircon != null) {
                                if (view.getState() == ViewPowerToggleButton.STATE_ON) {
                                    item.aircon!!.info.state = OnOffState.on
                                } else {
                                    item.aircon!!.info.state = OnOffState.off
                                }
                            }
                        }
                        R.id.btnFreshAir -> {
                            if (item.aircon != null) {
                                if (view.getState() == ViewPowerToggleButton.STATE_ON) {
                                    item.aircon!!.info.freshAirStatus = AirconData.FreshAirStatus.on
                                } else {
                                    item.aircon!!.info.freshAirStatus = AirconData.FreshAirStatus.off
                                }
                            }
                        }
                    }
                }
            } else {
                // Logs a null uid, which blocks the scene update.
                AppUtils.logError(NullPointerException("ViewHolderAirconInEditScene - onStateChanged - id is null"))
            }
        }
    }

    companion object {
        private val TAG: String = ViewHolderAircon::class.java.simpleName
        private const val NORMAL_TEXT_SIZE = 16f
        private const val SPECIAL_TEXT_SIZE = 32f

    }

    /**
     * Recipient object to receive broadcasts which interest this view holder's data
     */
    private class AirconReceiver(viewHolderAircon: ViewHolderAircon) : BroadcastReceiver() {

        /**
         * The weak reference keeps a registered receiver from holding the view holder in memory;
         * once the holder is collected, onReceive returns at once.
         */
        private val viewHolderRef = WeakReference(viewHolderAircon)

        override fun onReceive(context: Context, intent: Intent) {

            val holder = viewHolderRef.get() ?: return
            // Only system and zone updates redraw the row. Other actions match no branch, and a
            // null action is only logged.
            when (intent.action) {
                "com.renrilin.advantage.systemDataUpdate", "com.renrilin.advantage.zoneDataUpdate" -> {
                    synchronized(MasterStore::class.java) {
                        MasterStore.instance.let { store ->
                            val data = store.masterData
                            // The unit is looked up by uid on each broadcast, so the redraw uses
                            // the store's latest data. If the uid is null or unknown, nothing is
                            // redrawn.
                            val aircon = data.getAirconByUid(holder.airconUid)
                            if (aircon != null)
                                holder.bindData(aircon)
                        }
                    }
                }
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }
    }


}
