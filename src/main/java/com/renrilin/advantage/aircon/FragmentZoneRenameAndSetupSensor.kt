/*
 * Drives the setup screen for one zone at a time, where the user renames the zone, pairs or
 * forgets a wireless zone sensor, and can pick another zone for this zone to follow. The zone
 * being edited comes from MasterStore.setupZoneNumberData on resume and moves forward with the
 * Next button, and reads and writes of the shared MasterStore are done inside a lock on the
 * MasterStore class. Pairing works in two steps: the pair button sets waitingForPairing, and on CB
 * firmware V10 or later it also dispatches setCB10ZonePairing. The controller's answer arrives as
 * a local broadcast handled by ZoneSensorReceiver, which either saves the sensor through
 * savePairedZone or first asks the user through the already-paired dialog. updatePairingState
 * recomputes the pair button, hints and zone-grouping text from a zone's data, and it runs again
 * after each pairing, unpairing, zone change or grouping update.
 */
package com.renrilin.advantage.aircon

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.EmojiEditTextBackKeyIntercept
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Acts as its own click, editor-action, touch and IME-back listener, so the single onClick
 * dispatches by view id across the screen's buttons, the name field and the buttons of both sensor
 * dialogs.
 */
class FragmentZoneRenameAndSetupSensor : BaseFragment(), View.OnClickListener, TextView.OnEditorActionListener,
    View.OnTouchListener, EmojiEditTextBackKeyIntercept.BackKeyListener {
    /**
     * Shows either the list of zones that follow this zone or a "Now following" line, set in the
     * branch of updatePairingState where zone joining is not available.
     */
    private lateinit var textZoneFollowers: TextView
    /**
     * True while the follow-zone dialog is open. It blocks the pair button and stops the joining
     * button from opening a second dialog, and it is cleared by that dialog's dismiss listener, by
     * ZoneGroupClickListener and in onResume.
     */
    private var zoneGroupingDialogShowing: Boolean = false
    /**
     * Set when the pair button is tapped, including when it opens the unpair dialog, and it keeps
     * the zone joining button inert until cleared by the dismiss helpers, by Next or in onResume.
     */
    private var pairingInProgress: Boolean = false
    private lateinit var zoneNameEditText: EmojiEditTextBackKeyIntercept
    /**
     * Kept in a field only so onPause can dismiss the follow-zone dialog if it is still showing.
     */
    private var zoneGroupingDialog: AlertDialog? = null
    /**
     * Only one of the two save buttons is visible at a time: the top one while the keyboard is up,
     * the bottom one otherwise.
     */
    private lateinit var buttonSaveBottom: Button
    private lateinit var buttonSaveTop: Button
    private lateinit var buttonNext: Button
    /**
     * The same button pairs a sensor or forgets it, depending on the label and on
     * sensorPairedWired, both set by updatePairingState.
     */
    private lateinit var buttonZoneSensorPair: Button
    private lateinit var textViewPairingStatus: TextView
    private lateinit var textViewPairingInstruction: TextView
    private lateinit var textViewPairingInstruction2: TextView
    private lateinit var imageViewPairingSuccessTick: ImageView
    private lateinit var textViewPairingError: TextView
    private lateinit var imageViewRfwsSensor: ImageView
    /**
     * Number of the zone being edited. It is null until onResume reads it from MasterStore and
     * then counts up to AirconFunctions.noOfZones through Next, and many paths use it with !!, so
     * they assume onResume has already run.
     */
    var setupZoneNumber: Int? = null
    /**
     * True when the displayed zone has a non-empty sensorUid, as set by updatePairingState. It
     * makes the pair button open the unpair dialog and makes isZoneJoiningAvailable return false.
     */
    private var sensorPairedWired: Boolean = false
    /**
     * True from the pair tap until the first matching pairing broadcast arrives. The receiver
     * clears it before acting, so one request leads to at most one save or already-paired prompt.
     */
    private var waitingForPairing: Boolean = false
    private lateinit var imageViewSensorPairingStatus: ImageView
    private lateinit var imageViewSensorPairButtonPressStatus: ImageView
    /**
     * Hides the sensor-button press dot after a delay. It is created in onCreateView and reposted
     * on the main handler each time the dot is shown.
     */
    private lateinit var runnableClearSensorPairButtonPressStatus: ClearPressStatusRunnable
    /**
     * Created with the fragment but only registered between onResume and onPause, so broadcasts
     * are handled only while the screen is in the foreground.
     */
    private val zoneSensorReceiver = ZoneSensorReceiver(this)
    private var alreadyPairedDialog: Dialog? = null
    /**
     * airconUid, sensorUid and sensorMajorRev are copied from the last accepted pairing broadcast,
     * so savePairedZone can run at once or later when the user confirms in the already-paired
     * dialog.
     */
    private var airconUid: String? = null
    private var sensorUid: String? = null
    /**
     * Null after an RF pairing message, which carries no revision, and then savePairedZone only
     * proceeds on CB firmware V10 or later.
     */
    private var sensorMajorRev: Int? = null
    private var unpairDialog: Dialog? = null
    private lateinit var textViewPairUnpairHint: TextView
    private lateinit var textViewGreenDotHint1: TextView
    private lateinit var textViewGreenDotHint2: TextView
    private lateinit var textViewGreenDotHint3: TextView
    private lateinit var imageViewGreenDotIcon: ImageView
    private lateinit var buttonZoneJoining: Button
    private lateinit var zoneJoiningLayout: ConstraintLayout
    private lateinit var textZoneGrouping: TextView
    /**
     * Holds the position of the selected entry in the follow-zone dialog's list, not a zone
     * number. It is public because ZoneGroupClickListener reads it.
     */
    var pendingZoneNumber: Int? = null

    /**
     * Inflates the layout, binds every view field and routes clicks to this class. Pairing
     * controls are hidden here when the hardware or firmware cannot pair, and no zone data is read
     * until onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_single_zone_rename_and_pair, container, false)
        rootView.findViewById<View>(R.id.btnBack).setOnClickListener(this)

        zoneNameEditText = rootView.findViewById(R.id.zoneNameEditView)
        zoneNameEditText.setOnEditorActionListener(this)
        zoneNameEditText.setOnTouchListener(this)
        // Back pressed while the keyboard is open arrives at onSaveRequested, which moves the save
        // button back to the bottom.
        zoneNameEditText.setOnImeBackKeyPressListener(this)
        zoneNameEditText.setOnClickListener(this)

        textZoneGrouping = rootView.findViewById(R.id.txtZoneGroupingText)


        buttonZoneJoining = rootView.findViewById(R.id.zoneJoiningButton)
        // The joining button starts invisible, and the layout's visibility is then driven by
        // updatePairingState.
        buttonZoneJoining.setVisibility(View.INVISIBLE)

        textZoneFollowers = rootView.findViewById(R.id.txtZoneFollowersText)

        buttonZoneJoining.setOnClickListener(this)
        zoneJoiningLayout = rootView.findViewById(R.id.zoneJoiningLayout)


        buttonSaveTop = rootView.findViewById(R.id.btnSaveTop)
        buttonSaveTop.setOnClickListener(this)
        buttonSaveBottom = rootView.findViewById(R.id.btnSaveBottom)
        buttonSaveBottom.setOnClickListener(this)
        buttonZoneSensorPair = rootView.findViewById(R.id.zoneSensorPairButton)
        buttonZoneSensorPair.setOnClickListener(this)
        textViewPairingStatus = rootView.findViewById(R.id.txtPairingStatus)
        textViewPairingInstruction = rootView.findViewById(R.id.txtPairingInstruction)
        textViewPairingInstruction2 = rootView.findViewById(R.id.txtPairingInstruction2)
        imageViewPairingSuccessTick = rootView.findViewById(R.id.imgPairingSuccess)
        imageViewRfwsSensor = rootView.findViewById(R.id.imgRfwsSensor)
        buttonNext = rootView.findViewById(R.id.btnNext)
        buttonNext.setOnClickListener(this)

        imageViewSensorPairButtonPressStatus = rootView.findViewById(R.id.sensorPairButtonPressStatusImage)
        imageViewSensorPairingStatus = rootView.findViewById(R.id.sensorPairingStatusImage)

        // The runnable holds the press-status image only through a weak reference, so a delayed
        // post on the main handler does not keep the view alive.
        runnableClearSensorPairButtonPressStatus = ClearPressStatusRunnable(imageViewSensorPairButtonPressStatus)

        textViewPairUnpairHint = rootView.findViewById(R.id.txtPairUnpairHint)

        textViewGreenDotHint1 = rootView.findViewById(R.id.txtGreenDotHint1)
        textViewGreenDotHint2 = rootView.findViewById(R.id.txtGreenDotHint2)
        textViewGreenDotHint3 = rootView.findViewById(R.id.txtGreenDotHint3)

        imageViewGreenDotIcon = rootView.findViewById(R.id.greenDotIcon)
        textViewPairingError = rootView.findViewById(R.id.txtPairingInstructionError)

        // This is the same service-and-firmware condition updatePairingState checks, so when
        // pairing is unsupported the pair button, status image and status text stay hidden and
        // updatePairingState never shows them again.
        if (!hardwareInfo.isAaServiceInstalled() || !AirconFunctions.isCbFirmwareSupported) {
            buttonZoneSensorPair.setVisibility(View.INVISIBLE)
            imageViewSensorPairingStatus.setVisibility(View.INVISIBLE)
            textViewPairingStatus.setVisibility(View.GONE)
        }

        return rootView
    }

    /**
     * Closes any open dialog, cancels a pending V10 pairing, saves the name, unregisters the
     * receiver, hides the keyboard and undoes onResume's soft-input mode. The order is chosen so
     * that nothing is left waiting on this screen once it is paused.
     */
    override fun onPause() {
        super.onPause()
        if (unpairDialog?.isShowing() == true) {
            dismissUnpairDialog()
        }

        if (alreadyPairedDialog != null && alreadyPairedDialog?.isShowing() == true) {
            dismissAlreadyPairedDialog()
        }

        if (zoneGroupingDialog?.isShowing() == true) {
            zoneGroupingDialog!!.dismiss()
        }

        // When the user leaves mid-pairing on V10 or later firmware, the controller is told to
        // stop with setCancelCB10ZonePairing. onResume then also clears waitingForPairing, so a
        // late reply is not treated as an answer.
        if (waitingForPairing && AirconFunctions.isCbFirmwareV10OrLater()) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val selectedAircon = masterStore!!.currentAircon

                if (selectedAircon != null) {
                    // The outgoing AirconData carries only the aircon uid plus one bare ZoneData
                    // for this zone, so the message addresses just this zone.
                    val c = AirconData(selectedAircon.info.uid)
                    val zone = ZoneData(setupZoneNumber)

                    c.zones?.put(zone.getZoneKey(), zone)
                    val gson = c.gsonForSendingExternally
                    val json = gson.toJson(c)
                    // Every controller message here uses the same payload form, "json=" followed
                    // by the serialized AirconData, sent through AppUtils.dispatchJsonMessage.
                    val dataToSend = "json=$json"
                    AppUtils.dispatchJsonMessage(requireContext(), "setCancelCB10ZonePairing", dataToSend)
                    Timber.d("setCancelCB10ZonePairing called")
                }
            }
        }

        // The name is written on every pause, which is how edits survive Back, Save and any other
        // way of leaving. The click handlers for those buttons do not save it themselves.
        saveZoneName()
        // Any IllegalArgumentException from unregistering is logged instead of thrown, so the rest
        // of onPause still runs.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(zoneSensorReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }

        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(zoneNameEditText.windowToken, 0)
        // Restores ADJUST_RESIZE because onResume switched the activity window to ADJUST_NOTHING
        // for this screen.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Resets the pairing and dialog flags, loads the zone named by MasterStore.setupZoneNumberData
     * into the name field and pairing views, then registers the receiver and stops the keyboard
     * from resizing the layout.
     */
    override fun onResume() {
        super.onResume()
        pairingInProgress = false
        zoneGroupingDialogShowing = false

        if (unpairDialog?.isShowing() == true) {
            dismissUnpairDialog()
        }

        if (alreadyPairedDialog?.isShowing() == true) {
            dismissAlreadyPairedDialog()
        }
        // Any pairing started before a pause is abandoned, which matches the cancel message
        // onPause sends on V10 firmware.
        waitingForPairing = false
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            setupZoneNumber = masterStore!!.setupZoneNumberData
            if (setupZoneNumber != null) {
                val selectedAircon = masterStore.currentAircon
                if (selectedAircon != null && selectedAircon.zones != null) {
                    // Zones are stored in a map keyed by ZoneData.getZoneKey(number). If the key
                    // is missing, the name and pairing views keep whatever they last showed.
                    val zone = selectedAircon.zones!!.get(ZoneData.getZoneKey(setupZoneNumber!!))
                    if (zone != null) {
                        populateZoneName(zone)
                        updatePairingState(zone)
                    }
                }

                // if this is the last zone (no of zones) then remove the 'next' button
                if (setupZoneNumber == AirconFunctions.noOfZones) {
                    // This path only hides Next. It is shown again only by the Next handler, which
                    // sets it visible whenever the new zone is not the last one.
                    buttonNext.setVisibility(View.INVISIBLE)
                }
            }
        }

        // These five actions must match the branches of ZoneSensorReceiver.onReceive. The two
        // data-update actions are only logged there.
        val intentFilter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.zoneDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.zoneSensorPairingMessageReceived")
        intentFilter.addAction("com.renrilin.advantage.zoneGroupingUpdate")
        intentFilter.addAction("com.renrilin.advantage.zoneSensorRFPairingMessageReceived")

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(zoneSensorReceiver, intentFilter)
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    /**
     * Called when the back key is pressed while the keyboard is shown
     */
    override fun onSaveRequested() {
        showBottomSaveButton()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back and both save buttons just return to the zone list through showMainMessage. The
            // name itself is written by saveZoneName in onPause.
            R.id.btnBack, R.id.btnSaveBottom, R.id.btnSaveTop ->
                AppUtils.showMainMessage(activity, "FragmentZoneSetup", 0)

            // Moves to the next zone. It clears any pairing in progress, saves the current name,
            // stores the new zone number in MasterStore and reloads the views. For example, with
            // noOfZones 4 and zone 3 it loads zone 4 and hides Next, and at zone 4 it returns to
            // the zone list instead.
            R.id.btnNext -> {
                pairingInProgress = false
                // The joining button is disabled during the switch and enabled again at the end of
                // this branch.
                buttonZoneJoining.setEnabled(false)
                waitingForPairing = false
                textViewPairingInstruction.setVisibility(View.INVISIBLE)
                textViewPairingInstruction2.setVisibility(View.INVISIBLE)
                imageViewRfwsSensor.setVisibility(View.INVISIBLE)
                setPairButtonEnabled(true)
                zoneNameEditText.requestFocus()
                showBottomSaveButton()

                if (setupZoneNumber!! + 1 <= AirconFunctions.noOfZones) {
                    saveZoneName()
                    setupZoneNumber = setupZoneNumber!! + 1
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        // Writing the number back means a later onResume reopens this screen on
                        // the zone the user reached, not the one it started on.
                        masterStore!!.setupZoneNumberData = setupZoneNumber
                        val selectedAircon = masterStore.currentAircon
                        if (selectedAircon != null) {
                            if (selectedAircon.zones != null) {
                                val zone: ZoneData? =
                                    selectedAircon.zones!!.get(ZoneData.getZoneKey(setupZoneNumber!!))
                                if (zone != null) {
                                    populateZoneName(zone)
                                    updatePairingState(zone)
                                }
                            }
                        }
                        // if this is the last zone (no of zones) then remove the 'next' button
                        if (setupZoneNumber == AirconFunctions.noOfZones) {
                            buttonNext.setVisibility(View.INVISIBLE)
                        } else {
                            buttonNext.setVisibility(View.VISIBLE)
                        }
                    }
                } else {
                    AppUtils.showMainMessage(activity, "FragmentZoneSetup", 0)
                }

                // Hides the press dot so a signal from the previous zone's sensor is not shown
                // against the new zone.
                imageViewSensorPairButtonPressStatus.setVisibility(View.INVISIBLE)
                buttonZoneJoining.setEnabled(true)
            }

            // Only used in Unpairing
            R.id.dialogConfirmationButtonYes -> {
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val selectedAircon = masterStore!!.currentAircon
                    if (selectedAircon != null) {
                        val c = AirconData(selectedAircon.info.uid)
                        val zone = ZoneData(setupZoneNumber)
                        zone.sensorUid = "000000"
                        c.zones?.put(zone.getZoneKey(), zone)
                        val gson = c.gsonForSendingExternally
                        val json = gson.toJson(c)
                        val dataToSend = "json=$json"
                        Timber.d("DBG DB sending set zone sensor json:$json")
                        AppUtils.dispatchJsonMessage(requireContext(), "setZoneSensor", dataToSend)

                        // Clear the sensor data of the zone
                        val storedZone: ZoneData? = selectedAircon.zones?.get(zone.getZoneKey())
                        if (storedZone != null) {
                            storedZone.clearSensorData()
                        }
                        updatePairingState(storedZone)
                        imageViewSensorPairingStatus.setVisibility(View.INVISIBLE)
                    }
                }
                dismissUnpairDialog()
            }

            // Declining the unpair dialog just closes it, and dismissUnpairDialog also clears
            // pairingInProgress.
            R.id.dialogConfirmationButtonNo -> dismissUnpairDialog()

            // Declining the already-paired prompt goes through cancelPairing, which restores the
            // idle pairing views and closes the prompt.
            R.id.dialogNotifyButtonNo -> cancelPairing()

            // Accepting pairs the sensor anyway. savePairedZone removes the same sensor from any
            // other zone in the local copy.
            R.id.dialogNotifyButtonYes -> {
                savePairedZone()
                dismissAlreadyPairedDialog()
            }

            // Opens the follow dialog only when grouping is enabled and neither the dialog nor a
            // pairing is active. Next stays disabled until the dialog's dismiss listener or
            // ZoneGroupClickListener enables it again.
            R.id.zoneJoiningButton -> {
                if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && !zoneGroupingDialogShowing && !pairingInProgress) {
                    buttonNext.setEnabled(false)
                    showZoneFollowDialog(context)
                }
            }

            // Select the whole default name so that typing replaces it
            R.id.zoneNameEditView -> {
                // For zone 3 the default is "Zone3". Clearing and requesting focus again is what
                // makes select-all-on-focus take effect on this tap, so typing replaces the whole
                // default name.
                val defaultNameForZone = "Zone" + setupZoneNumber
                val zoneName = zoneNameEditText.text.toString()
                if (zoneName == defaultNameForZone) {
                    zoneNameEditText.setSelectAllOnFocus(true)
                    zoneNameEditText.clearFocus()
                    zoneNameEditText.requestFocus()
                }
            }

            // Starts pairing, or opens the unpair dialog when a sensor is already paired.
            // Otherwise it hides the grouping section, disables pair and dims Next, and shows
            // instructions worded for the firmware version.
            R.id.zoneSensorPairButton -> {
                textViewPairingError.setVisibility(View.GONE)
                textViewPairingError.setText("")

                // A tap while the follow dialog is open is ignored, after the old error text has
                // already been cleared.
                if (zoneGroupingDialogShowing) {
                    return
                }

                // Set before the unpair branch, so the joining button stays blocked while the
                // unpair dialog is open too. dismissUnpairDialog clears it.
                pairingInProgress = true

                if (sensorPairedWired) {
                    showUnpairDialog()
                    return
                }

                zoneJoiningLayout.visibility = View.GONE
                showBottomSaveButton()
                setPairButtonEnabled(false)
                textViewPairingInstruction.setVisibility(View.VISIBLE)

                // Firmware V10 or later shows its own instruction text and also sends
                // setCB10ZonePairing below. Older firmware sends nothing and just waits for a
                // pairing broadcast.
                if (AirconFunctions.isCbFirmwareV10OrLater()) {
                    textViewPairingInstruction.setText(R.string.zone_sensor_cb10_pairing_instruction_string)
                } else {
                    textViewPairingInstruction.setText(R.string.zone_sensor_pairing_instruction_string)
                }
                textViewPairingInstruction2.setVisibility(View.VISIBLE)
                imageViewRfwsSensor.setVisibility(View.VISIBLE)
                waitingForPairing = true
                buttonNext.setEnabled(false)
                buttonNext.setAlpha(0.35f)

                if (AirconFunctions.isCbFirmwareV10OrLater()) {
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val selectedAircon = masterStore!!.currentAircon

                        if (selectedAircon != null) {
                            val c = AirconData(selectedAircon.info.uid)
                            val zone = ZoneData(setupZoneNumber)

                            c.zones?.put(zone.getZoneKey(), zone)
                            val gson = c.gsonForSendingExternally
                            val json = gson.toJson(c)
                            val dataToSend = "json=$json"
                            AppUtils.dispatchJsonMessage(requireContext(), "setCB10ZonePairing", dataToSend)
                        }
                    }
                }
            }
        }
    }

    /**
     * Done on the keyboard moves the save button to the bottom and hides the keyboard. Returning
     * false lets the IME's default handling still run.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            showBottomSaveButton()
        }
        return false
    }

    /**
     * Returning false leaves the touch unconsumed, so the EditText still focuses and opens the
     * keyboard.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // when the name field is touched, switch the save button to top as the keyboard will appear
        if (event.action == MotionEvent.ACTION_DOWN) {
            buttonSaveBottom.visibility = View.INVISIBLE
            buttonSaveTop.visibility = View.VISIBLE
        }
        return false
    }

    /**
     * Dismisses the dialog only if one was created, but always clears pairingInProgress so the
     * joining button works again.
     */
    private fun dismissUnpairDialog() {
        if (unpairDialog != null) {
            unpairDialog!!.dismiss()
        }
        pairingInProgress = false
    }

    /**
     * Same pattern as dismissUnpairDialog, for the already-paired prompt.
     */
    private fun dismissAlreadyPairedDialog() {
        if (alreadyPairedDialog != null) {
            alreadyPairedDialog!!.dismiss()
        }
        pairingInProgress = false
    }

    /**
     * Counterpart of showTopSaveButton. It also hides the keyboard, since the bottom button is
     * only shown when typing has ended.
     */
    private fun showBottomSaveButton() {
        buttonSaveTop.visibility = View.INVISIBLE
        buttonSaveBottom.visibility = View.VISIBLE

        // hide the keypad
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(zoneNameEditText.windowToken, 0)
    }

    /**
     * Rebuilds the pairing controls and the zone-grouping section from one zone's data. It expects
     * a non-null zone, which is dereferenced with !! in both parts. The pairing part runs only
     * when the service is installed and the firmware is supported, while the grouping part runs in
     * every case.
     */
    private fun updatePairingState(zone: ZoneData?) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val selectedAircon = masterStore!!.currentAircon

            val proSupport = hardwareInfo.isAaServiceInstalled()

            if (proSupport && AirconFunctions.isCbFirmwareSupported) {
                // Orientation only chooses between portrait and landscape wording of the same
                // hint.
                val orientation = this.resources.configuration.orientation
                textViewPairUnpairHint.visibility = View.VISIBLE
                // The success tick, status text and green-dot hints are hidden on every refresh.
                // savePairedZone shows them again after calling this method, which is why it calls
                // this method first.
                textViewPairingStatus.setVisibility(View.GONE)
                imageViewPairingSuccessTick.setVisibility(View.GONE)

                textViewGreenDotHint1.visibility = View.GONE
                textViewGreenDotHint2.visibility = View.GONE
                textViewGreenDotHint3.visibility = View.GONE

                imageViewGreenDotIcon.visibility = View.GONE

                // We are paired
                if (!zone!!.sensorUid.isNullOrEmpty()) {
                    buttonZoneSensorPair.setText(R.string.zone_sensor_forget_sensor_string)

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        textViewPairUnpairHint.setText(R.string.zone_sensor_pairing_hint_unpair_portrait)
                    } else {
                        textViewPairUnpairHint.setText(R.string.zone_sensor_pairing_hint_unpair)
                    }
                    imageViewSensorPairingStatus.setVisibility(View.VISIBLE)
                    buttonZoneSensorPair.setVisibility(View.VISIBLE)
                    sensorPairedWired = true
                } else { // Done for hiding the "pair" button if zone follower in zone grouping
                    // A zone that follows another existing zone gets no pair button. For example,
                    // following 2 with zone 2 present hides it, while following 0 or a missing
                    // zone 2 shows it.
                    var followingZone: ZoneData? = null
                    if (zone.following != null && zone.following != 0 && selectedAircon != null) {
                        followingZone = selectedAircon.zones?.get(ZoneData.getZoneKey(zone.following))
                    }

                    if (followingZone == null) {
                        textViewPairUnpairHint.visibility = View.VISIBLE
                        buttonZoneSensorPair.visibility = View.VISIBLE
                    } else {
                        textViewPairUnpairHint.visibility = View.GONE
                        buttonZoneSensorPair.visibility = View.INVISIBLE
                    }


                    buttonZoneSensorPair.setText(R.string.zone_sensor_pair_sensor_string)
                    // A zone of type 2 keeps the pair label but is disabled and dimmed, with the
                    // wired-sensor-detected hint in place of the pairing hint.
                    if (zone.type != null && zone.type == 2) {
                        buttonZoneSensorPair.setEnabled(false)
                        buttonZoneSensorPair.setAlpha(0.3f)
                        textViewPairUnpairHint.setText(R.string.zone_sensor_pairing_status_wired_sensor_detected_string)
                    } else {
                        buttonZoneSensorPair.setEnabled(true)
                        buttonZoneSensorPair.setAlpha(1f)

                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            textViewPairUnpairHint.setText(R.string.zone_sensor_pairing_hint_pair_portrait)
                        } else {
                            textViewPairUnpairHint.setText(R.string.zone_sensor_pairing_hint_pair)
                        }
                    }
                    imageViewSensorPairingStatus.setVisibility(View.INVISIBLE)
                    sensorPairedWired = false
                }
            } else {
                // Without pairing support only the hint is hidden here. The other pairing views
                // keep the state onCreateView gave them.
                textViewPairUnpairHint.setVisibility(View.GONE)
            }

            // zone following/followers
            if (isZoneJoiningAvailable(selectedAircon, zone, sensorPairedWired)) {
                zoneJoiningLayout.visibility = View.VISIBLE
                textZoneFollowers.text = ""

                if (zone!!.following != null && zone.following != 0 && selectedAircon != null
                    && selectedAircon.zones?.get(ZoneData.getZoneKey(zone.following)) != null
                ) {
                    textZoneGrouping.visibility = View.VISIBLE
                    val followedZone = selectedAircon.zones!!.get(ZoneData.getZoneKey(zone.following))
                    textZoneGrouping.text = "Now following " + followedZone!!.name
                    zoneNameEditText.setEnabled(false)
                    zoneNameEditText.setAlpha(0.35f)
                } else {
                    textZoneGrouping.text = ""
                    zoneNameEditText.setEnabled(true)
                    zoneNameEditText.setAlpha(1f)
                }

            } else {
                // Zones that cannot join land here, including leaders, since
                // isZoneJoiningAvailable returns false for any zone with followers. The name field
                // is unlocked first, and the texts below may lock it again.
                zoneNameEditText.setEnabled(true)
                zoneNameEditText.setAlpha(1f)
                textZoneGrouping.text = ""

                // Show status "This zone is followed by:" if any other zone is following this zone
                if (zone!!.followers != null && zone.followers!!.size > 0) {
                    zoneJoiningLayout.visibility = View.VISIBLE
                    val followerInfo = StringBuilder()
                    followerInfo.append("This zone is followed by: ")
                    for (key in zone.followers!!) {
                        var followingZone: ZoneData? = null
                        if (selectedAircon != null) {
                            followingZone = selectedAircon.zones?.get(key)
                        }
                        if (followingZone != null) {
                            if (zone.followers!!.size == 1) {
                                followerInfo.append(followingZone.name + "\n")
                            } else {
                                followerInfo.append("\n- " + followingZone.name)
                            }
                        }
                    }
                    textZoneFollowers.text = followerInfo.toString()
                    textZoneFollowers.visibility = View.VISIBLE
                } else if (zone.following != null && zone.following != 0 && selectedAircon != null
                    && selectedAircon.zones!!.get(ZoneData.getZoneKey(zone.following)) != null
                ) {
                    // Reached when the zone has no followers but follows an existing zone. It
                    // shows "Now following <name>" in the followers text and locks the name field.
                    zoneJoiningLayout.visibility = View.VISIBLE
                    val followingZone = selectedAircon.zones!!.get(ZoneData.getZoneKey(zone.following))
                    textZoneFollowers.text = "Now following " + followingZone!!.name
                    textZoneFollowers.visibility = View.VISIBLE
                    zoneNameEditText.setEnabled(false)
                    zoneNameEditText.setAlpha(0.35f)
                } else {
                    // Neither leader nor follower, so the whole grouping section is removed.
                    zoneJoiningLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Loads a zone's name into the field with the cursor at the end and opens the keyboard.
     * Select-all is turned off here, so only the default-name tap in onClick turns it back on.
     */
    private fun populateZoneName(zone: ZoneData) {
        zoneNameEditText.setText(zone.name)
        zoneNameEditText.setSelection(zoneNameEditText.getText()!!.length) // set cursor to end of text

        zoneNameEditText.setSelectAllOnFocus(false)
        zoneNameEditText.requestFocus()

        // show keyboard
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(zoneNameEditText, InputMethodManager.SHOW_IMPLICIT)
        // Posted to the view's queue so the save button moves to the top after the current UI
        // work, once the keyboard request has been made.
        zoneNameEditText.post(Runnable { this.showTopSaveButton() })
        zoneNameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        // The paired indicator needs both a stored sensorUid and the service, which matches the
        // condition onCreateView uses to hide it.
        if (!zone.sensorUid.isNullOrEmpty() && hardwareInfo.isAaServiceInstalled()) {
            imageViewSensorPairingStatus.setVisibility(View.VISIBLE)
        } else {
            imageViewSensorPairingStatus.setVisibility(View.INVISIBLE)
        }
    }

    private fun showTopSaveButton() {
        buttonSaveTop.visibility = View.VISIBLE
        buttonSaveBottom.visibility = View.INVISIBLE
    }

    /**
     * Returns true only when grouping is enabled, the service and firmware support it, and the
     * zone has type 0. The zone number must also match none of the aircon's constant1 to
     * constant3, no sensor may be paired, and the zone must have no followers. For example, zone 3
     * of type 0, with constants 1, 5 and 6, no sensor and no followers, gives true, but the same
     * zone with one follower gives false.
     */
    private fun isZoneJoiningAvailable(selectedAircon: AirconData?, zone: ZoneData?, sensorPairedWired: Boolean): Boolean {
        if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && hardwareInfo.isAaServiceInstalled()
            && AirconFunctions.isCbFirmwareSupported
        ) {
            if ((zone!!.type == 0 && selectedAircon!!.info.constant1 != zone.number
                        && selectedAircon.info.constant2 != zone.number
                        && selectedAircon.info.constant3 != zone.number && !sensorPairedWired)
            ) {
                if (zone.followers != null && zone.followers!!.size > 0) {
                    return false
                }
                return true
            }
        }
        return false
    }

    /**
     * Returns the screen to the idle pairing state: views are rebuilt from the stored zone, pair
     * and Next are restored, and the wait ends. It is used when the user declines the
     * already-paired prompt.
     */
    private fun cancelPairing() {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val selectedAircon = masterStore!!.currentAircon
            val zone: ZoneData? = selectedAircon?.zones?.get(ZoneData.getZoneKey(setupZoneNumber))
            updatePairingState(zone)
        }
        setPairButtonEnabled(true)
        textViewPairingInstruction.setVisibility(View.INVISIBLE)
        textViewPairingInstruction2.setVisibility(View.INVISIBLE)
        imageViewRfwsSensor.setVisibility(View.INVISIBLE)
        waitingForPairing = false
        buttonNext.setEnabled(true)
        buttonNext.setAlpha(1f)

        dismissAlreadyPairedDialog()
    }

    private fun saveZoneName() {
        // trim with it <= ' ' strips spaces and control characters at both ends, so "  Kitchen \n"
        // is saved as "Kitchen".
        val zoneName = zoneNameEditText.getText().toString().trim { it <= ' ' }

        // An empty or whitespace-only field leaves the stored name unchanged. The save needs
        // setupZoneNumber to be set, which onResume does.
        if (zoneName.trim { it <= ' ' }.isNotEmpty() || zoneName.isNotEmpty()) {       //save the changed name
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                masterStore!!.setCurrentAirconZoneName(setupZoneNumber!!, zoneName)
            }
        }
    }

    /**
     * Disabled is shown at 0.35 alpha, the same dimming used for Next while a pairing is pending.
     */
    private fun setPairButtonEnabled(enabled: Boolean) {
        if (enabled) {
            buttonZoneSensorPair.setAlpha(1f)
            buttonZoneSensorPair.setEnabled(true)
        } else {
            buttonZoneSensorPair.setAlpha(0.35f)
            buttonZoneSensorPair.setEnabled(false)
        }
    }

    /**
     * Requires the uids from the last pairing broadcast and, unless the firmware is V10 or later,
     * a sensor major revision. If these are missing it does nothing, and the pairing views stay in
     * their waiting state.
     */
    private fun savePairedZone() {
        if (!airconUid.isNullOrEmpty() && !sensorUid.isNullOrEmpty()
            && (sensorMajorRev != null || AirconFunctions.isCbFirmwareV10OrLater())) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val selectedAircon = masterStore!!.currentAircon

                // The outgoing message carries only the aircon uid and this zone with its new
                // sensorUid, plus the revision when one was received.
                val c = AirconData(airconUid)
                val zone = ZoneData(setupZoneNumber)
                zone.sensorUid = sensorUid
                if (sensorMajorRev != null) {
                    zone.sensorMajorRev = sensorMajorRev!!
                }
                c.zones?.put(zone.getZoneKey(), zone)
                val gson = c.gsonForSendingExternally
                val json = gson.toJson(c)
                val dataToSend = "json=$json"
                Timber.d("DBG DB sending set zone sensor json:$json")
                AppUtils.dispatchJsonMessage(requireContext(), "setZoneSensor", dataToSend)

                // The local copy is updated right away, so the screen reflects the pairing without
                // waiting for new data from the controller.
                val storedZone: ZoneData? = selectedAircon?.zones?.get(zone.getZoneKey())
                if (storedZone != null) {
                    storedZone.update(zone, null)
                }

                // A sensor belongs to at most one zone in the local copy. For example, a sensor
                // stored on zone 2 and now paired to zone 4 has its data cleared from zone 2.
                for (key in selectedAircon?.zones!!.keys) {
                    // Clear the sensor from any other zone it was paired with
                    if (key != zone.getZoneKey()) {
                        val otherZone: ZoneData? = selectedAircon!!.zones?.get(key)
                        if (otherZone!!.sensorUid != null && otherZone.sensorUid == zone.sensorUid) {
                            otherZone.clearSensorData()
                        }
                    }
                }

                // updatePairingState must run before the success views below, because it hides the
                // tick, the status text and the green-dot hints.
                updatePairingState(storedZone)
                setPairButtonEnabled(true)
                textViewPairingInstruction.setVisibility(View.INVISIBLE)
                textViewPairingInstruction2.setVisibility(View.INVISIBLE)
                imageViewRfwsSensor.setVisibility(View.INVISIBLE)
                buttonNext.setEnabled(true)
                buttonNext.setAlpha(1f)
                imageViewPairingSuccessTick.setVisibility(View.VISIBLE)

                textViewPairingStatus.setText(R.string.zone_sensor_pairing_status_succesfully_paired_string)
                textViewPairingStatus.setVisibility(View.VISIBLE)

                textViewGreenDotHint1.visibility = View.VISIBLE
                textViewGreenDotHint2.visibility = View.VISIBLE
                textViewGreenDotHint3.visibility = View.VISIBLE

                imageViewGreenDotIcon.visibility = View.VISIBLE

                imageViewSensorPairButtonPressStatus.setVisibility(View.VISIBLE)

                val activityMain = ActivityMain.getInstance()
                if (activityMain != null) {
                    if (runnableClearSensorPairButtonPressStatus != null) {
                        val handler = activityMain.mainHandler
                        // Removing the pending runnable before posting again restarts the timer,
                        // so the dot stays until DIALOG_DELAY_MS after the latest signal.
                        handler.removeCallbacks(runnableClearSensorPairButtonPressStatus)
                        handler.postDelayed(runnableClearSensorPairButtonPressStatus, ZoneSetupFragment.DIALOG_DELAY_MS.toLong())
                    }
                }
            }
        }
    }

    /**
     * Builds a new untitled unpair dialog on each call, with a transparent window, so the layout
     * draws its own frame. Yes and No go to onClick, and a touch outside does not close it.
     */
    private fun showUnpairDialog() {
        unpairDialog = Dialog(requireContext())
        unpairDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        unpairDialog!!.setContentView(R.layout.dialog_confirmation_unpair_sensor)
        val window = unpairDialog!!.getWindow()
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        unpairDialog!!.findViewById<View>(R.id.dialogConfirmationButtonYes).setOnClickListener(this)
        unpairDialog!!.findViewById<View>(R.id.dialogConfirmationButtonNo).setOnClickListener(this)
        unpairDialog!!.setCanceledOnTouchOutside(false)

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // When the zone has followers, the description warns that unpairing affects zone
            // grouping. Otherwise the layout's own text stays.
            if (setupZoneNumber != null) {
                val selectedAircon = masterStore!!.currentAircon
                val zone: ZoneData? = selectedAircon?.zones?.get(ZoneData.getZoneKey(setupZoneNumber!!))

                if (zone!!.followers != null && zone.followers!!.size > 0) {
                    val txtTitle = unpairDialog!!.findViewById<View>(R.id.renameDescription) as TextView
                    txtTitle.text = "This zone is part of Zone Grouping. Are you sure you want to unpair?"
                }
            }
        }

        unpairDialog!!.show()
    }

    /**
     * Leaves the waiting state the same way cancelPairing does, but does not reload the zone, and
     * shows the message below the instructions. The next pair tap clears it.
     */
    private fun showPairingError(errorMessage: String) {
        setPairButtonEnabled(true)
        textViewPairingInstruction.setVisibility(View.INVISIBLE)
        textViewPairingInstruction2.setVisibility(View.INVISIBLE)
        imageViewRfwsSensor.setVisibility(View.INVISIBLE)
        waitingForPairing = false
        buttonNext.setEnabled(true)
        buttonNext.setAlpha(1f)

        textViewPairingError.setVisibility(View.VISIBLE)
        textViewPairingError.setText(errorMessage)
    }

    /**
     * Shown when the replying sensor is already on some zone, including this one. No leads to
     * cancelPairing and Yes leads to savePairedZone, both through onClick.
     */
    private fun showAlreadyPairedDialog() {
        alreadyPairedDialog = Dialog(requireContext())
        alreadyPairedDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alreadyPairedDialog!!.setContentView(R.layout.dialog_notify_sensor_already_paired)
        val window = alreadyPairedDialog!!.getWindow()
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alreadyPairedDialog!!.findViewById<View>(R.id.dialogNotifyButtonNo).setOnClickListener(this)
        alreadyPairedDialog!!.findViewById<View>(R.id.dialogNotifyButtonYes).setOnClickListener(this)
        alreadyPairedDialog!!.setCanceledOnTouchOutside(false)
        alreadyPairedDialog!!.show()
    }

    /**
     * Handles ZONE JOINING button
     */
    private fun showZoneFollowDialog(context: Context?) {
        // Builds the list of zones this zone may follow, opens a single-choice dialog with a
        // trailing "none" entry, and on OK asks for confirmation before handing the choice to
        // ZoneGroupClickListener.
        synchronized(MasterStore::class.java) {
            val zoneNamesList: MutableList<String?> = ArrayList<String?>()
            val zoneNumbers: MutableList<Int?> = ArrayList<Int?>()

            val masterStore = MasterStore.getInstance()
            val selectedAircon = masterStore!!.currentAircon
            var isCurrentZoneExistingFollowedZone = false
            val zone: ZoneData? = selectedAircon?.zones?.get(ZoneData.getZoneKey(setupZoneNumber))

            if (isZoneJoiningAvailable(selectedAircon, zone, sensorPairedWired)) {
                val zoneList: List<ZoneData> = selectedAircon?.zones?.values!!.mapNotNull { it }

                var checkedItem = 0
                for (zoneToCheck in zoneList) {
                    // ignore the current zone, zones without a sensor and zones already following another zone
                    if ((setupZoneNumber == zoneToCheck.number
                                || ((zoneToCheck.type == null || zoneToCheck.type != 2)
                                    && (zoneToCheck.type == null || zoneToCheck.type != 0)
                                    && zoneToCheck.sensorUid.isNullOrEmpty())
                                || (zoneToCheck.following != null && zoneToCheck.following != 0))
                    ) {
                        continue
                    }
                    zoneNamesList.add(zoneToCheck.name)
                    zoneNumbers.add(zoneToCheck.number!!)
                    /// this condition is met when there is already following zone for current zone
                    if (zone != null && zone.following != null && zone.following == zoneToCheck.number) {
                        checkedItem = (zoneNamesList.size - 1)
                        isCurrentZoneExistingFollowedZone = true
                    }
                }

                // add a "none" entry for clearing the zone following
                zoneNamesList.add("none")
                // zoneNumbers runs parallel to zoneNamesList, so the "none" entry gets its own
                // number, 11, at the same position.
                zoneNumbers.add(11)

                // With no current leader among the candidates, "none" is preselected. For example,
                // with candidates zone 1 and zone 2, following zone 2 checks position 1, while
                // following nothing checks position 2.
                if (!isCurrentZoneExistingFollowedZone) {
                    checkedItem = (zoneNamesList.size - 1)
                }

                // Starts at the preselected position, so pressing OK without touching the list
                // keeps the current choice.
                pendingZoneNumber = checkedItem
                val zonesArrayList = zoneNamesList.toTypedArray<String?>()
                val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
                alertDialog.setTitle("select the zone that this zone will follow")
                alertDialog.setSingleChoiceItems(zonesArrayList, checkedItem,
                    DialogInterface.OnClickListener { dialog: DialogInterface, index: Int ->
                        Timber.d("DBGSSS setSingleChoiceItems:" + index)
                        pendingZoneNumber = index
                    })
                // OK does not apply anything. It opens a second confirmation dialog whose "yes" is
                // handled by ZoneGroupClickListener using pendingZoneNumber.
                alertDialog.setPositiveButton("ok",
                    DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                        if (pendingZoneNumber == null) {
                            return@OnClickListener
                        }
                        Timber.d("DBGSSS setPositiveButton:" + pendingZoneNumber)

                        val confirmDialog = AlertDialog.Builder(
                            requireContext(),
                            R.style.AlertDialogStyle
                        )
                        confirmDialog.setMessage(Html.fromHtml("<font color='#787878'>This will change how your aircon operates, are you sure you want to continue?</font>"))
                        confirmDialog.setNegativeButton("cancel", null)
                        confirmDialog.setPositiveButton(
                            "yes",
                            com.renrilin.advantage.aircon.ZoneGroupClickListener(
                                this@FragmentZoneRenameAndSetupSensor,
                                zoneNamesList, masterStore, zoneNumbers
                            )
                        )
                        val dialog = confirmDialog.create()
                        dialog.show()
                        // getButton is called after show(), when the dialog's buttons exist, and
                        // the confirmation dialog gets the same round-button styling as the list
                        // dialog.
                        val buttonPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        val buttonNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

                        buttonNeg.setBackground(resources.getDrawable(R.drawable.round_button))
                        buttonPos.setBackground(resources.getDrawable(R.drawable.round_button))
                        buttonPos.setTextSize(resources.getDimension(R.dimen.zone_grouping_button_text_size))
                        buttonNeg.setTextSize(resources.getDimension(R.dimen.zone_grouping_button_text_size))
                        buttonPos.setAllCaps(false)
                        buttonNeg.setAllCaps(false)

                        val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        val outerPadding = resources.getDimensionPixelOffset(R.dimen.button_shadow_padding)
                        params.setMargins(outerPadding, 0, outerPadding, outerPadding)
                        buttonNeg.setLayoutParams(params)
                        buttonPos.setLayoutParams(params)
                        val w = resources.getDimensionPixelSize(R.dimen.zonesetup_button_back_width)
                        buttonPos.setWidth(w)
                        buttonNeg.setWidth(w)

                        // set the divider color
                        val dialogDivider: View? = dialog.findViewById<View?>(
                            dialog.getContext().getResources()
                                .getIdentifier("android:id/titleDivider", null, null)
                        )
                        dialogDivider?.setBackgroundColor(resources.getColor(R.color.darkgrey))
                    })
                alertDialog.setNegativeButton("cancel", null)
                // Not cancelable, so Back does nothing and only the OK or cancel buttons close the
                // dialog.
                alertDialog.setCancelable(false)
                // Runs for both OK and cancel, clearing the showing flag and enabling Next that
                // the joining click disabled.
                alertDialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface: DialogInterface ->
                    zoneGroupingDialogShowing = false
                    buttonNext.setEnabled(true)
                })

                // The flag is set before show so that a pair tap made while the dialog opens is
                // already ignored.
                zoneGroupingDialogShowing = true
                zoneGroupingDialog = alertDialog.create()
                zoneGroupingDialog!!.show()

                val buttonPos = zoneGroupingDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                val buttonNeg = zoneGroupingDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)

                buttonNeg.setBackground(resources.getDrawable(R.drawable.round_button))
                buttonPos.setBackground(resources.getDrawable(R.drawable.round_button))
                buttonPos.setTextSize(resources.getDimension(R.dimen.zone_grouping_button_text_size))
                buttonNeg.setTextSize(resources.getDimension(R.dimen.zone_grouping_button_text_size))
                buttonPos.setAllCaps(false)
                buttonNeg.setAllCaps(false)

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val outerPadding = resources.getDimensionPixelOffset(R.dimen.button_shadow_padding)
                params.setMargins(outerPadding, 0, outerPadding, outerPadding)
                buttonNeg.setLayoutParams(params)
                buttonPos.setLayoutParams(params)
                val w = resources.getDimensionPixelSize(R.dimen.zonesetup_button_back_width)
                buttonPos.setWidth(w)
                buttonNeg.setWidth(w)

                // set the divider color
                val id: Int = zoneGroupingDialog!!.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null)
                val dialogDivider: View? = zoneGroupingDialog!!.findViewById<View?>(id)
                dialogDivider?.setBackgroundColor(resources.getColor(R.color.darkgrey))
            }
        }
    }

    /**
     * Handles "yes" in the confirmation dialog. It reads the chosen position from the fragment and
     * looks up its name for logging. When the position is in range, it clears the dialog flag and
     * enables Next again 200 ms later on the main handler.
     */
    private class ZoneGroupClickListener(
        private val isZoneConfig: FragmentZoneRenameAndSetupSensor,
        private val zoneNamesList: MutableList<String?>,
        private val masterStore: MasterStore?,
        private val zoneNumbers: MutableList<Int?>
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, `when`: Int) {
            if (isZoneConfig.pendingZoneNumber == null) {
                return
            }

            val zoneName = zoneNamesList[isZoneConfig.pendingZoneNumber!!]
            Timber.d("onClick zoneNumbers:" + zoneNumbers)
            Timber.d("onClick at:" + isZoneConfig.pendingZoneNumber + ", zoneName:" + zoneName)
            if (isZoneConfig.pendingZoneNumber!! < zoneNumbers.size) {
                isZoneConfig.zoneGroupingDialogShowing = false

                val uiHandler = ActivityMain.getInstance()?.mainHandler
                uiHandler?.postDelayed(Runnable {
                    isZoneConfig.buttonNext.setEnabled(true)
                }, 200)
            }
        }
    }

    /**
     * Handles this screen's local broadcasts through a weak reference to the fragment, so
     * registration does not keep a destroyed fragment alive. A collected fragment makes each
     * broadcast a no-op.
     */
    private class ZoneSensorReceiver(fragment: FragmentZoneRenameAndSetupSensor) : BroadcastReceiver() {
        private val fragmentRef = WeakReference<FragmentZoneRenameAndSetupSensor?>(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val f = fragmentRef.get() ?: return
            if (intent.getAction() == null) {
                Timber.d("Warning null intent.getAction")
            } else when (intent.getAction()) {
                "com.renrilin.advantage.systemDataUpdate" -> Timber.d("systemData changed")
                "com.renrilin.advantage.zoneDataUpdate" -> Timber.d("zoneData changed")
                "com.renrilin.advantage.zoneSensorPairingMessageReceived" -> {
                    val airconUid = intent.getStringExtra("airconUid")
                    val sensorUid = intent.getStringExtra("sensorUid")
                    // A missing revision defaults to 0, so sensorMajorRev is never null on this
                    // path, and savePairedZone's revision check passes on any firmware.
                    val sensorMajorRev = intent.getIntExtra("sensorMajorRev", 0)
                    if (airconUid == null || sensorUid == null) {
                        Timber.d("Error - received incomplete/invalid sensor pairing message")
                        return
                    }
                    Timber.d(TAG, "Zone sensor pairing message received, airconUID: $airconUid, sensorUID: $sensorUid, sensor major rev: $sensorMajorRev")

                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val selectedAircon = masterStore!!.currentAircon

                        if (selectedAircon == null || selectedAircon.info.uid != airconUid) {
                            return
                        }
                        // When a pairing was requested, the wait is consumed once, the reply
                        // details are kept on the fragment, and the user is asked first if the
                        // sensor is already on a zone.
                        if (f.waitingForPairing) {
                            f.waitingForPairing = false
                            var alreadyPaired = false
                            // The scan covers every zone, this one included, so pairing the same
                            // sensor to this zone again also raises the already-paired prompt.
                            for (key in selectedAircon.zones!!.keys) {
                                val z = selectedAircon.zones!!.get(key)
                                if (sensorUid == z!!.sensorUid) {
                                    alreadyPaired = true
                                }
                            }

                            f.airconUid = airconUid
                            f.sensorUid = sensorUid
                            f.sensorMajorRev = sensorMajorRev

                            if (alreadyPaired) {
                                f.showAlreadyPairedDialog()
                            } else {
                                f.savePairedZone()
                            }
                        } else if (sensorUid == ZoneHelper.getSensorUid(f.setupZoneNumber)) { // not waiting for pairing, just show the green dot when this zone's sensor sends
                            f.imageViewSensorPairButtonPressStatus.setVisibility(View.VISIBLE)

                            val activityMain = ActivityMain.getInstance()

                            if (activityMain != null) {
                                if (f.runnableClearSensorPairButtonPressStatus != null) {
                                    val handler = activityMain.mainHandler
                                    handler.removeCallbacks(f.runnableClearSensorPairButtonPressStatus)
                                    handler.postDelayed(
                                        f.runnableClearSensorPairButtonPressStatus,
                                        ZoneSetupFragment.DIALOG_DELAY_MS.toLong()
                                    )
                                }
                            }
                        }
                    }
                }

                "com.renrilin.advantage.zoneSensorRFPairingMessageReceived" -> {
                    Timber.d("zoneSensorRFPairingMessageReceived changed")

                    val airconUid = intent.getStringExtra("airconUid")
                    val sensorUid = intent.getStringExtra("sensorUid")
                    // Both channelNo and pairingStatus default to 0 when absent, and statuses
                    // other than 2 and 3 fall through with no action.
                    val channelNo = intent.getIntExtra("channelNo", 0)
                    val pairingStatus = intent.getIntExtra("pairingStatus", 0)

                    if (pairingStatus == 2) { // full success message: channel number, sensor uid
                        if (airconUid == null || sensorUid == null) {
                            return
                        }

                        // The reported channel must equal the zone being edited. For example,
                        // editing zone 3 and receiving channel 5 shows "Invalid channel number"
                        // and ends the wait.
                        if (f.setupZoneNumber == null || f.setupZoneNumber != channelNo) {
                            Timber.d("Error - different channel number received, ignoring incoming data for now")
                            f.showPairingError("Invalid channel number, please try again")
                            return
                        }

                        synchronized(MasterStore::class.java) {
                            val masterStore = MasterStore.getInstance()
                            val selectedAircon = masterStore!!.currentAircon

                            if (selectedAircon == null) {
                                return
                            }
                            // Same flow as the wired branch, except that the revision is stored as
                            // null, so savePairedZone then requires V10 or later firmware.
                            if (f.waitingForPairing) {
                                f.waitingForPairing = false
                                var alreadyPaired = false
                                for (key in selectedAircon.zones!!.keys) {
                                    val z = selectedAircon.zones!!.get(key)
                                    if (sensorUid == z!!.sensorUid) {
                                        alreadyPaired = true
                                    }
                                }

                                f.airconUid = airconUid
                                f.sensorUid = sensorUid
                                f.sensorMajorRev = null // for RF sensor we do not get the major revision

                                if (alreadyPaired) {
                                    f.showAlreadyPairedDialog()
                                } else {
                                    f.savePairedZone()
                                }
                            } else if (sensorUid == ZoneHelper.getSensorUid(f.setupZoneNumber)) { // not waiting for pairing, just show the green dot when this zone's sensor sends
                                f.imageViewSensorPairButtonPressStatus.setVisibility(View.VISIBLE)

                                val activityMain = ActivityMain.getInstance()

                                if (activityMain != null) {
                                    if (f.runnableClearSensorPairButtonPressStatus != null) {
                                        val handler = activityMain.mainHandler
                                        handler.removeCallbacks(f.runnableClearSensorPairButtonPressStatus)
                                        handler.postDelayed(
                                            f.runnableClearSensorPairButtonPressStatus,
                                            ZoneSetupFragment.DIALOG_DELAY_MS.toLong()
                                        )
                                    }
                                }
                            }
                        }
                    } else if (pairingStatus == 3) { // failure message
                        f.showPairingError("Pairing failed, please try again")
                    }
                }

                "com.renrilin.advantage.zoneGroupingUpdate" -> {
                    // Refreshes the pairing and grouping views for the zone number held in
                    // MasterStore, which Next keeps equal to the fragment's own field.
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val zoneNo = masterStore!!.setupZoneNumberData
                        if (zoneNo != null) {
                            val selectedAircon = masterStore.currentAircon
                            f.updatePairingState(selectedAircon?.zones!!.get(ZoneData.getZoneKey(zoneNo)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides an image when run, holding it only weakly, so a post that fires after the view is gone
     * does nothing.
     */
    private class ClearPressStatusRunnable(view: ImageView?) : Runnable {
        private val viewRef = WeakReference<ImageView?>(view)

        override fun run() {
            val view = viewRef.get()
            if (view != null) {
                view.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        /**
         * Class simple name, passed to one of the receiver's Timber log calls.
         */
        private val TAG: String = FragmentZoneRenameAndSetupSensor::class.java.simpleName
    }
}
