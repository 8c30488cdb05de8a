/*
 * Runs a screen for setting up wireless devices. From it the user pairs an aircon or a garage door
 * controller with the system, and pairs, unpairs or calibrates up to two garage sensors on a
 * controller picked from a list. Each screen is a set of view visibilities plus a value in
 * currentState, which setTitleForState and the back button read to pick the title and where back
 * goes. Commands are built as Jz55Message or Jz57Message, turned into a "json=" string with Gson
 * and handed to AppUtils.dispatchJsonMessage, and each pair or unpair send also starts a
 * three-second busy timer. Results come back as local broadcasts to PairingReceiver, which is
 * registered in onResume and unregistered in onPause; it cancels the timer, writes the status line
 * and turns the action buttons on or off. onCreateView must bind the lateinit views before
 * onResume, the listeners or the receiver touch them.
 */
package com.renrilin.advantage

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.connectivity.ConnectionState
import app.di2.subscribeObservableMain
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.Jz55Message
import com.renrilin.advantage.data.Jz57Message
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.HandlerAircon
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The fragment is its own View.OnClickListener, so every button bound in onCreateView goes through
 * the single onClick below, which tells them apart by view id.
 */
class RfSetupFragment : BaseFragment(), View.OnClickListener {

    private lateinit var statusInfoText: TextView
    private lateinit var pairingInstructionTop: TextView
    private lateinit var pairingInstructionBottom: TextView
    /**
     * Shows the id of the garage controller chosen in the list. Sensor pair, unpair, calibrate and
     * cancel paths read their target uid back from this text, so it carries state as well as
     * display.
     */
    private lateinit var selectedGarageControllerText: TextView
    /**
     * Made visible by PairingReceiver on a successful pairing or calibration, and hidden again by
     * showInitialScreen and the back button.
     */
    private lateinit var pairingTick: ImageView
    private lateinit var initialGreetingText: TextView

    private lateinit var textTitle: TextView
    private lateinit var buttonBack: Button
    private lateinit var buttonMyGarageSetup: Button
    private lateinit var buttonPairMyAircon: Button
    private lateinit var buttonPairMyGarageController: Button
    private lateinit var buttonSendMyAirconPairingCommand: Button
    private lateinit var buttonSendMyGarageControllerPairingCommand: Button
    private lateinit var buttonSendMyGarageSensor1PairingCommand: Button
    private lateinit var buttonSendMyGarageSensor2PairingCommand: Button
    private lateinit var buttonUnpairSensor1: Button
    private lateinit var buttonUnpairSensor2: Button
    private lateinit var buttonCalibrateGarageSensor1: Button
    private lateinit var buttonCalibrateGarageSensor2: Button
    private lateinit var buttonSendGarageSensorUpCalibration: Button
    private lateinit var buttonSendGarageSensorDownCalibration: Button

    private lateinit var buttonCancel: Button
    private lateinit var buttonMyGCSetupBack: Button
    private lateinit var garageControllerTitleText: TextView
    private lateinit var infoNoGarageControllerText: TextView
    private lateinit var myGCSetupLayout: ConstraintLayout
    /**
     * Built in onCreateView with a callback that opens the sensor screen for the row the user
     * picks; onResume redraws it whenever the controller data changes.
     */
    private lateinit var adapter: AdapterMyGarageControllers

    /**
     * Replaced each time a calibrate or unpair dialog is built, so closeDialog always acts on the
     * most recent one; closeDialog must not run before either dialog has been shown, or the
     * lateinit field is still unset.
     */
    private lateinit var dialog: Dialog

    /**
     * Set only through newInstance and held weakly; the back button on the initial screen uses it
     * to jump the pager, and falls back to a main-activity message when it is null or cleared.
     */
    private var viewPagerRef: WeakReference<LockableViewPager?>? = null
    /**
     * Holds one of the five screen values below; only the show* methods change it, and the back
     * handling branches on it.
     */
    private var currentState = 0
    /**
     * Channel passed to showCalibrationDialog and sent as the last field of the Jz57Message
     * calibration command.
     */
    private var selectedChannel = 0
    /**
     * Device type of a pairing the receiver reported as in progress (status 1), and 0 otherwise;
     * sendCancelPairingCommand does nothing while it is 0.
     */
    private var currentPairingDeviceType = 0
    /**
     * Value 0 marks the initial device-setup screen; the four values below are 1 to 4, so each
     * branch of setTitleForState matches exactly one screen.
     */
    private var stateDeviceSetup = 0
    /**
     * Holds the back-button click subscription added in onResume; onPause clears it so each resume
     * adds exactly one fresh subscription instead of stacking them.
     */
    private val pairingDisposables = CompositeDisposable()
    private val stateGarageSetup = 1
    private val stateGarageControllerSetup = 2
    private val stateAirconSetup = 3
    private val stateSensorSetup = 4

    /**
     * One receiver per fragment, registered for both pairing and calibration actions in onResume.
     */
    private val receiver = PairingReceiver(this)
    /**
     * Holds the pending busy timers. Clearing it cancels them, so a pairing result or a cancel
     * that arrives within three seconds stops the "System busy" message from showing.
     */
    private val timeoutDisposables: CompositeDisposable =
        CompositeDisposable()

    /**
     * Maps a screen value to its title. AppUtils.isAnywair picks the names without the "My" prefix
     * for the garage screens, and a value outside 0 to 4 leaves the title as it was.
     */
    private fun setTitleForState(state: Int) {
        when (state) {
            stateDeviceSetup -> {
                textTitle.text = "Wireless Device Setup"
            }
            stateGarageSetup -> {
                val title =
                    if (AppUtils.isAnywair()) "Garage Setup" else "MyGarage Setup"
                textTitle.text = title
            }
            stateGarageControllerSetup -> {
                val title =
                    if (AppUtils.isAnywair()) "GarageController Setup" else "MyGarageController Setup"
                textTitle.text = title
            }
            stateAirconSetup -> {
                val title = "MyAircon Setup"
                textTitle.text = title
            }
            stateSensorSetup -> {
                val title = if (AppUtils.isAnywair()) "GarageSensor Setup" else "MyGarageSensor Setup"
                textTitle.text = title
            }
        }
    }

    private fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * Used by every dialog button handler, and dismisses whichever dialog was built last.
     */
    private fun closeDialog() {
        dismissDialog()
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing ActivityMain forward and drops the
     * activities above it, instead of stacking a new copy; NEW_TASK lets the start work from any
     * context.
     */
    private fun navigateToMain() {
        val intentNow = Intent(context, ActivityMain::class.java)
        intentNow.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intentNow)
    }

    /**
     * Tells the device to stop a pairing the receiver last reported as in progress, by sending a
     * Jz55Message with 0 in its second and last fields and the recorded device type in its third.
     * The back button calls it when leaving a pairing screen.
     */
    private fun sendCancelPairingCommand() {
        // 0 means no pairing is known to be running, so nothing is sent and any busy timer is left
        // pending.
        if (currentPairingDeviceType == 0) return
        // Cancels the busy timer first, so backing out does not show the busy message three
        // seconds later.
        clearPairingTimeout()
        // When the version check fails, nothing is sent, even though the timer has already been
        // cleared.
        if (AirconFunctions.isAppVersionMet()) {
            synchronized(MasterStore::class.java) {
                val masterStore: MasterStore =
                    MasterStore.getInstance()
                // In garage controller and aircon setup the pairing was addressed to the system
                // mid. Sensor pairing was addressed to the selected controller id shown on screen.
                // The cancel must target the same uid.
                var uid: String? = if (currentState == stateGarageControllerSetup || currentState == stateAirconSetup) masterStore.masterData.system.mid else selectedGarageControllerText.text.toString()
                // The system mid must exist even when the target is the on-screen controller id,
                // and an empty id stops the send.
                if (masterStore.masterData.system.mid != null && uid != null && uid != "") {
                    // An id of exactly six characters loses its first character before sending, the same
                    // as in the pair, unpair and calibrate paths. Ids of any other length are sent
                    // unchanged.
                    if (uid.length == 6) uid = uid.substring(1)
                    Timber.d("sendCancelPairingProcess currentPairingDeviceType: $currentPairingDeviceType, uid: $uid")
                    val message: Jz55Message =
                        Jz55Message(uid, 0, currentPairingDeviceType, 0)
                    // Every command in this class is sent as the form-style string "json="
                    // followed by the serialised message.
                    val json = "json=" + Gson().toJson(message)
                    AppUtils.dispatchJsonMessage(
                        requireContext(), "setRFPairing", json
                    )
                    showStatusMessage("Command sent")
                }
            }
        }
    }

    /**
     * The receiver turns these off while a pairing is in progress and back on for any other
     * status. Dimming to alpha 0.3 shows the disabled state, since isEnabled alone may not change
     * the look. The up and down calibration buttons and the two screen-entry buttons are not part
     * of this set.
     */
    private fun setPairingButtonsEnabled(enabled: Boolean) {
        buttonSendMyAirconPairingCommand.isEnabled = enabled
        buttonSendMyGarageControllerPairingCommand.isEnabled = enabled
        buttonSendMyGarageSensor1PairingCommand.isEnabled = enabled
        buttonSendMyGarageSensor2PairingCommand.isEnabled = enabled
        buttonUnpairSensor1.isEnabled = enabled
        buttonUnpairSensor2.isEnabled = enabled
        buttonCalibrateGarageSensor1.isEnabled = enabled
        buttonCalibrateGarageSensor2.isEnabled = enabled

        val alpha = if (enabled) 1.0f else 0.3f

        buttonSendMyAirconPairingCommand.alpha = alpha
        buttonSendMyGarageControllerPairingCommand.alpha = alpha
        buttonSendMyGarageSensor1PairingCommand.alpha = alpha
        buttonSendMyGarageSensor2PairingCommand.alpha = alpha
        buttonUnpairSensor1.alpha = alpha
        buttonUnpairSensor2.alpha = alpha
        buttonCalibrateGarageSensor1.alpha = alpha
        buttonCalibrateGarageSensor2.alpha = alpha
    }

    /**
     * Leaves only the send-controller-pairing button, hides the list and the controller id, and
     * loads the pairing and controller instructions from HTML string resources, trimming the
     * surrounding whitespace that fromHtml can add.
     */
    private fun showGarageControllerPairingScreen() {
        myGCSetupLayout.visibility = View.INVISIBLE
        buttonPairMyAircon.visibility = View.GONE
        buttonMyGarageSetup.visibility = View.GONE
        selectedGarageControllerText.visibility = View.INVISIBLE
        garageControllerTitleText.visibility = View.INVISIBLE
        buttonSendMyAirconPairingCommand.visibility = View.GONE
        buttonSendMyGarageControllerPairingCommand.visibility = View.VISIBLE
        buttonSendMyGarageSensor1PairingCommand.visibility = View.GONE
        buttonSendMyGarageSensor2PairingCommand.visibility = View.GONE
        buttonUnpairSensor1.visibility = View.GONE
        buttonUnpairSensor2.visibility = View.GONE
        buttonCalibrateGarageSensor1.visibility = View.GONE
        buttonCalibrateGarageSensor2.visibility = View.GONE
        buttonSendGarageSensorUpCalibration.visibility = View.GONE
        buttonSendGarageSensorDownCalibration.visibility = View.GONE
        var instructions: String = getString(R.string.instruction_pairing_top)
        val txtInstructionTop = Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionTop.text = txtInstructionTop
        pairingInstructionTop.visibility = View.VISIBLE
        instructions = getString(R.string.instruction_mygc)
        val txtInstructionBottom = Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionBottom.text = txtInstructionBottom
        pairingInstructionBottom.visibility = View.VISIBLE
        initialGreetingText.visibility = View.INVISIBLE
        // The state is set before the title call because setTitleForState reads it; from this
        // state the back button cancels pairing and returns to the controller list.
        currentState = stateGarageControllerSetup
        setTitleForState(currentState)
    }

    /**
     * Only shows the list layout on top and sets the state, without hiding the other pairing
     * buttons, so the list must cover them. It is reached from the initial screen and by backing
     * out of the controller or sensor screens.
     */
    private fun showGarageControllerList() {
        myGCSetupLayout.visibility = View.VISIBLE
        // A pairing that was left running would otherwise leave the buttons dimmed when the user
        // comes back to the list.
        setPairingButtonsEnabled(true) // force enablement
        // Sets the empty-list hint from the adapter's current count; the onResume subscription
        // updates it again whenever new controller data arrives.
        if (adapter.itemCount > 0) {
            infoNoGarageControllerText.visibility = View.INVISIBLE
        } else {
            infoNoGarageControllerText.visibility = View.VISIBLE
        }
        currentState = stateGarageSetup
        setTitleForState(currentState)
    }

    /**
     * Same layout as the controller pairing screen, but shows only the aircon pairing button and
     * the aircon instructions. It does not change the list layout's visibility.
     */
    private fun showAirconPairingScreen() {
        buttonPairMyAircon.visibility = View.GONE
        buttonMyGarageSetup.visibility = View.GONE
        selectedGarageControllerText.visibility = View.INVISIBLE
        garageControllerTitleText.visibility = View.INVISIBLE
        buttonSendMyAirconPairingCommand.visibility = View.VISIBLE
        buttonSendMyGarageControllerPairingCommand.visibility = View.GONE
        buttonSendMyGarageSensor1PairingCommand.visibility = View.GONE
        buttonSendMyGarageSensor2PairingCommand.visibility = View.GONE
        buttonUnpairSensor1.visibility = View.GONE
        buttonUnpairSensor2.visibility = View.GONE
        buttonCalibrateGarageSensor1.visibility = View.GONE
        buttonCalibrateGarageSensor2.visibility = View.GONE
        buttonSendGarageSensorUpCalibration.visibility = View.GONE
        buttonSendGarageSensorDownCalibration.visibility = View.GONE
        var instructions: String = getString(R.string.instruction_pairing_top)
        val txtInstructionTop = Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionTop.text = txtInstructionTop
        pairingInstructionTop.visibility = View.VISIBLE
        instructions = getString(R.string.instruction_aircon)
        val txtInstructionBottom = Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionBottom.text = txtInstructionBottom
        pairingInstructionBottom.visibility = View.VISIBLE
        initialGreetingText.visibility = View.INVISIBLE
        currentState = stateAirconSetup
        setTitleForState(currentState)
    }

    /**
     * Opens the screen for one sensor slot of the chosen controller. With show true it offers the
     * pair button; with show false it offers the unpair button and hides the instructions.
     * sensorNumber 1 picks slot 1 and any other value picks slot 2. For example, (false, 2,
     * "A12345") shows only the Unpair sensor 2 button, with "A12345" as the selected controller.
     */
    private fun showSensorPairingScreen(show: Boolean, sensorNumber: Int, uid: String) {
        myGCSetupLayout.visibility = View.INVISIBLE
        buttonMyGarageSetup.visibility = View.GONE
        buttonPairMyAircon.visibility = View.GONE
        garageControllerTitleText.visibility = View.VISIBLE
        selectedGarageControllerText.visibility = View.VISIBLE
        // Storing the uid here is what the later pair, unpair and calibrate handlers read back as
        // their target.
        selectedGarageControllerText.text = uid
        buttonSendMyAirconPairingCommand.visibility = View.GONE
        buttonSendMyGarageControllerPairingCommand.visibility = View.GONE
        if (show) {
            buttonUnpairSensor1.visibility = View.GONE
            buttonUnpairSensor2.visibility = View.GONE
            if (sensorNumber == 1) {
                buttonSendMyGarageSensor1PairingCommand.visibility = View.VISIBLE
                buttonSendMyGarageSensor2PairingCommand.visibility = View.GONE
            } else {
                buttonSendMyGarageSensor1PairingCommand.visibility = View.GONE
                buttonSendMyGarageSensor2PairingCommand.visibility = View.VISIBLE
            }
        } else {
            buttonSendMyGarageSensor1PairingCommand.visibility = View.GONE
            buttonSendMyGarageSensor2PairingCommand.visibility = View.GONE
            if (sensorNumber == 1) {
                buttonUnpairSensor1.visibility = View.VISIBLE
                buttonUnpairSensor2.visibility = View.GONE
            } else {
                buttonUnpairSensor1.visibility = View.GONE
                buttonUnpairSensor2.visibility = View.VISIBLE
            }
        }
        buttonCalibrateGarageSensor1.visibility = View.GONE
        buttonCalibrateGarageSensor2.visibility = View.GONE
        buttonSendGarageSensorUpCalibration.visibility = View.GONE
        buttonSendGarageSensorDownCalibration.visibility = View.GONE
        val instructions: String =
            getString(R.string.instruction_pairing_top)
        val txtInstructionTop: CharSequence = Html.fromHtml(instructions, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionTop.text = txtInstructionTop
        val instructionsSensor: String = getString(R.string.instruction_mygs)
        val txtInstructionBottom: CharSequence = Html.fromHtml(instructionsSensor, Html.FROM_HTML_MODE_LEGACY).trim()
        pairingInstructionBottom.text = txtInstructionBottom
        // Set visible here and then overridden by the show branch below, which decides the final
        // visibility of both instruction lines.
        pairingInstructionBottom.visibility = View.VISIBLE
        if (show) {
            pairingInstructionTop.visibility = View.VISIBLE
            pairingInstructionBottom.visibility = View.VISIBLE
        } else {
            pairingInstructionTop.visibility = View.INVISIBLE
            pairingInstructionBottom.visibility = View.INVISIBLE
        }
        initialGreetingText.visibility = View.INVISIBLE
        currentState = stateSensorSetup
        setTitleForState(currentState)
    }

    /**
     * Reuses the snapshot edit dialog layout. btnDelete is relabelled as the confirm button and
     * btnEditProgram is hidden. direction is 0 for down and 1 for up, as onClick maps it, while
     * channel only appears in the warning text. The Jz57Message sends selectedChannel.
     */
    private fun showCalibrationDialog(direction: Int, channel: Int) {
        dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_snapshot_edit)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val textTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        textTitle.text = "calibrate garage sensor"
        synchronized(MasterStore::class.java) {
            val buttonAdd = dialog.findViewById<Button>(R.id.btnDelete)
            buttonAdd.visibility = View.VISIBLE
            buttonAdd.text = "calibrate"
            val buttonEditProgram = dialog.findViewById<Button>(R.id.btnEditProgram)
            buttonEditProgram.visibility = View.GONE
            val tv = dialog.findViewById<TextView>(R.id.renameDescription)
            tv.text =
                "Warning!!! This will operate the garage door $channel. Please keep clear of the area.\nOnce you pressed the Calibrate button, hold the pairing button on the sensor for 6 seconds to start the calibration process at which the garage door will start to move"
            // The confirm handler gets the direction. Both handlers close the dialog, and the
            // confirm handler closes it whether or not a command was sent.
            buttonAdd.setOnClickListener { v -> onCalibrateConfirmed(this, direction, v) }
        }
        val buttonCancelClick = dialog.findViewById<Button>(R.id.btnCancel)
        buttonCancelClick.text = "cancel"
        buttonCancelClick.setOnClickListener { v -> onCalibrateCancelled(this, v) }
        // Touching outside does not close it, so only the two buttons do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Same dialog layout as calibration, asking to confirm removal of sensor slot 1 or 2 of the
     * controller shown on screen.
     */
    private fun showUnpairDialog(sensorNumber: Int) {
        dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_snapshot_edit)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val textTitle = dialog.findViewById<TextView>(R.id.dialog_title)
        textTitle.text = "unpair garage sensor"
        synchronized(MasterStore::class.java) {
            val buttonAdd = dialog.findViewById<Button>(R.id.btnDelete)
            buttonAdd.visibility = View.VISIBLE
            buttonAdd.text = "unpair"
            val buttonEditProgram = dialog.findViewById<Button>(R.id.btnEditProgram)
            buttonEditProgram.visibility = View.GONE
            val tv = dialog.findViewById<TextView>(R.id.renameDescription)
            tv.text = "are you sure? This will remove your garage door $sensorNumber control"
            buttonAdd.setOnClickListener { v -> onUnpairConfirmed(this, sensorNumber, v) }
        }
        val buttonCancelClick = dialog.findViewById<Button>(R.id.btnCancel)
        buttonCancelClick.text = "cancel"
        buttonCancelClick.setOnClickListener { v -> onUnpairCancelled(this, v) }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns every control to the starting state: only the garage-setup entry and the greeting
     * are shown, the tick and status are hidden, and the buttons are re-enabled. It does not hide
     * the controller list layout; btnMyGCSetupBack hides that before calling here.
     */
    private fun showInitialScreen() {
        buttonPairMyAircon.visibility = View.GONE
        buttonMyGarageSetup.visibility = View.VISIBLE
        selectedGarageControllerText.visibility = View.INVISIBLE
        garageControllerTitleText.visibility = View.INVISIBLE
        buttonSendMyAirconPairingCommand.visibility = View.GONE
        buttonSendMyGarageControllerPairingCommand.visibility = View.GONE
        buttonSendMyGarageSensor1PairingCommand.visibility = View.GONE
        buttonSendMyGarageSensor2PairingCommand.visibility = View.GONE
        buttonUnpairSensor1.visibility = View.GONE
        buttonUnpairSensor2.visibility = View.GONE
        buttonCalibrateGarageSensor1.visibility = View.GONE
        buttonCalibrateGarageSensor2.visibility = View.GONE
        buttonSendGarageSensorUpCalibration.visibility = View.GONE
        buttonSendGarageSensorDownCalibration.visibility = View.GONE
        pairingTick.visibility = View.GONE
        setPairingButtonsEnabled(true)
        pairingInstructionTop.text = ""
        pairingInstructionBottom.text = ""
        initialGreetingText.visibility = View.VISIBLE
        currentState = stateDeviceSetup
        setTitleForState(currentState)
        // An empty message hides the status line rather than leaving a blank view.
        showStatusMessage("")
    }

    /**
     * Shows the text, or collapses the view with GONE when the text is empty, so the status line
     * takes up no space when idle.
     */
    private fun showStatusMessage(message: String) {
        Timber.d("Status update: $message")
        if (message == "") {
            statusInfoText.visibility = View.GONE
        } else {
            statusInfoText.visibility = View.VISIBLE
        }
        statusInfoText.text = message
    }

    /**
     * A static nested receiver that reaches the fragment only through a weak reference, so a
     * pending broadcast does not keep a finished fragment in memory. It returns at once if the
     * fragment has already been collected.
     */
    private class PairingReceiver(fragment: RfSetupFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<RfSetupFragment> = WeakReference(fragment)
        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            if (intent.action == null) {
                Timber.d("Warning null intent.getAction")
                return
            }
            // Cancelling the busy timer first means any pairing reply, whatever its status, stops
            // the "System busy" message from showing.
            if (intent.action == "com.renrilin.advantage.RFDevicePairingMessageReceived") {
                fragment.clearPairingTimeout()
                Timber.d(TAG, "RFDevicePairingMessageReceived changed")
                val rfDeviceOriginUid = intent.getStringExtra(RF_DEVICE_ORIGIN_UID)
                // Missing int extras read as 0. A status of 0 matches no branch below, so only the
                // button re-enabling at the end takes effect.
                val pairingStatus = intent.getIntExtra(PAIRING_STATUS, 0)
                val rfDeviceType = intent.getIntExtra(RF_DEVICE_TYPE, 0)
                val channelNo = intent.getIntExtra(CHANNEL_NO, 0)
                val rfDeviceUid = intent.getStringExtra(RF_DEVICE_UID)
                var rfDeviceTypeName = "Unknown"
                // Turns the numeric type into a label for the status text; any code not listed
                // stays "Unknown". The same codes 3, 2 and 128 are the third argument of the
                // pairing messages this class sends.
                when (rfDeviceType) {
                    3 -> rfDeviceTypeName = "FJ Split CB"
                    1 -> rfDeviceTypeName = "CB Gateway"
                    2 -> rfDeviceTypeName =
                        "Garage Door Gateway"
                    128 -> rfDeviceTypeName =
                        "Garage Door Sensor"
                    129 -> rfDeviceTypeName = "Wireless Temp sensor"
                    130 -> rfDeviceTypeName =
                        "Wireless Temp Motion Sensor"
                    255 -> rfDeviceTypeName = "Non RF Device"
                }
                // Status 1 means in progress, 2 success, 3 nothing found and 4 unpaired. Any other
                // value leaves the status text unchanged.
                when (pairingStatus) {
                    1 -> fragment.showStatusMessage(
                        "Pairing in progress ($rfDeviceTypeName)"
                    )
                    2 -> {
                        // Success is shown only when both uids are present. For a type other than
                        // 3, 2 or 128 the tick appears but the previous status text stays.
                        if (rfDeviceOriginUid != null && rfDeviceUid != null) {
                            when (rfDeviceType) {
                                3 -> fragment.showStatusMessage(
                                    "Aircon Pairing successful ($rfDeviceUid)"
                                )
                                2 -> fragment.showStatusMessage(
                                    "Garage Door Controller Pairing successful ($rfDeviceUid). Please label the controller with this ID"
                                )
                                128 -> fragment.showStatusMessage(
                                    "Garage Door Sensor Pairing successful ($rfDeviceUid)"
                                )
                            }
                            fragment.pairingTick.visibility = View.VISIBLE
                        }
                    }
                    3 -> fragment.showStatusMessage(
                        "No device found, please try again"
                    )
                    4 -> {
                        fragment.showStatusMessage(
                            "Unpairing successful ($rfDeviceTypeName)"
                        )
                        if (rfDeviceOriginUid != null) {
                            // The channel becomes two lowercase hex digits, and Locale.ENGLISH
                            // keeps those digits ASCII. For example, origin "12345" with channel
                            // 10 gives "123450a". This message is sent raw, without the "json="
                            // prefix.
                            val channel = String.format(Locale.ENGLISH, "%02x", channelNo)
                            val message = rfDeviceOriginUid + channel
                            AppUtils.dispatchJsonMessage(context, "setRemoveDevice", message)
                        }
                    }
                }
                // In progress disables the action buttons and records the type so back can cancel
                // it; every other status re-enables them and clears the type to 0.
                if (pairingStatus == 1) {
                    fragment.setPairingButtonsEnabled(false)
                    fragment.currentPairingDeviceType = rfDeviceType
                } else {
                    fragment.setPairingButtonsEnabled(true)
                    fragment.currentPairingDeviceType = 0
                }
            } else if (intent.action == "com.renrilin.advantage.RFDeviceCalibrationMessageReceived") {
                Timber.d(TAG, "RFDeviceCalibrationMessageReceived changed")
                val rfDeviceOriginUid = intent.getStringExtra(RF_DEVICE_ORIGIN_UID)
                val calibrationStatus = intent.getIntExtra(CALIBRATION_STATUS, 0)
                val channelNo = intent.getIntExtra(CHANNEL_NO, 0)
                when (calibrationStatus) {
                    1 -> fragment.showStatusMessage(
                        "Calibration in progress"
                    )
                    2 -> {
                        // Success is reported only when the origin uid is present; otherwise
                        // status 2 changes nothing.
                        if (rfDeviceOriginUid != null) {
                            fragment.showStatusMessage(
                                "Calibration successful ($rfDeviceOriginUid, channel: $channelNo)."
                            )
                            fragment.pairingTick.visibility = View.VISIBLE
                        }
                    }
                    3 -> fragment.showStatusMessage(
                        "Calibration failed, please try again"
                    )
                }
            }
        }
    }

    private inner class MembershipSnapshot(
        var membershipStatus: MembershipStatus,
        var connectionState: ConnectionState
    )

    /**
     * Stops the timer so the busy message cannot fire while the screen is not shown, and
     * unregisters the receiver so results that arrive while paused are not applied. An
     * IllegalArgumentException from the unregister is logged instead of being thrown.
     */
    override fun onPause() {
        super.onPause()
        clearPairingTimeout()
        try {
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
        /**
         * Drops the back-button subscription, which onResume adds again.
         */
        pairingDisposables.clear()
    }

    /**
     * Inflates the layout, binds the views and points every button's click at this fragment. The
     * adapter callback opens the sensor screen for the controller and slot the user picks.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_rf_setup, container, false)
        buttonPairMyAircon = rootView.findViewById(R.id.pairmyAircon)
        buttonPairMyAircon.setOnClickListener(this)
        buttonPairMyGarageController = rootView.findViewById(R.id.pairmyGController)
        buttonPairMyGarageController.setOnClickListener(this)
        myGCSetupLayout = rootView.findViewById(R.id.MyGarageSetupLayout)
        buttonSendMyAirconPairingCommand = rootView.findViewById(R.id.sendMyAirconPairingCommand)
        buttonSendMyAirconPairingCommand.setOnClickListener(this)
        buttonSendMyGarageControllerPairingCommand =
            rootView.findViewById(R.id.sendMyGCPairingCommand)
        buttonSendMyGarageControllerPairingCommand.setOnClickListener(this)
        buttonSendMyGarageSensor1PairingCommand = rootView.findViewById(R.id.sendMyGS1PairingCommand)
        buttonSendMyGarageSensor1PairingCommand.setOnClickListener(this)
        buttonSendMyGarageSensor2PairingCommand = rootView.findViewById(R.id.sendMyGS2PairingCommand)
        buttonSendMyGarageSensor2PairingCommand.setOnClickListener(this)
        buttonUnpairSensor1 = rootView.findViewById(R.id.sendMyGS1UnPairCommand)
        buttonUnpairSensor1.setOnClickListener(this)
        buttonUnpairSensor2 = rootView.findViewById(R.id.sendMyGS2UnPairCommand)
        buttonUnpairSensor2.setOnClickListener(this)
        buttonCalibrateGarageSensor1 = rootView.findViewById(R.id.calibrateMyGS1)
        buttonCalibrateGarageSensor1.setOnClickListener(this)
        buttonCalibrateGarageSensor2 = rootView.findViewById(R.id.calibrateMyGS2)
        buttonCalibrateGarageSensor2.setOnClickListener(this)
        buttonSendGarageSensorUpCalibration =
            rootView.findViewById(R.id.sendMyGSUpCalibrationCommand)
        buttonSendGarageSensorUpCalibration.setOnClickListener(this)
        buttonSendGarageSensorDownCalibration =
            rootView.findViewById(R.id.sendMyGSDownCalibrationCommand)
        buttonSendGarageSensorDownCalibration.setOnClickListener(this)
        buttonBack = rootView.findViewById(R.id.btnBack)
        buttonBack.setOnClickListener(this)
        initialGreetingText = rootView.findViewById(R.id.initial_greeting_text)
        selectedGarageControllerText = rootView.findViewById(R.id.myGCSelectedText)
        pairingTick = rootView.findViewById(R.id.pairing_tick)
        pairingTick.visibility = View.GONE
        pairingInstructionTop = rootView.findViewById(R.id.instruction_text)
        pairingInstructionBottom = rootView.findViewById(R.id.instruction_text_2)
        statusInfoText = rootView.findViewById(R.id.info_status_text)
        textTitle = rootView.findViewById(R.id.title)
        garageControllerTitleText = rootView.findViewById(R.id.myGCTitleText)
        infoNoGarageControllerText = rootView.findViewById(R.id.no_garage_controller_info_text)
        buttonMyGarageSetup = rootView.findViewById(R.id.buttonMyGarageSetup)
        buttonMyGarageSetup.setOnClickListener(this)
        buttonMyGCSetupBack = rootView.findViewById(R.id.btnMyGCSetupBack)
        buttonMyGCSetupBack.setOnClickListener(this)
        val resultCallback: ResultCallback = object : ResultCallback {
            override fun onStatusChanged(programStatus: Int) {
            }

            // channelNo is passed on as the sensor slot number, and a row with no uid is ignored
            // because the sensor commands need an id to target.
            override fun onResultReceived(show: Boolean, channelNo: Int, uid: String?) {
                Timber.d("showMyGSPairingScreen $show, $channelNo, $uid")
                if (uid == null) return
                showSensorPairingScreen(show, channelNo, uid)
            }
        }
        adapter = AdapterMyGarageControllers(resultCallback)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerViewMyGC)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // A span count of 1 lays the controllers out as a single column.
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        return rootView
    }

    /**
     * Builds a new fragment, not this one, for use inside a LockableViewPager. The pager is held
     * weakly and the position is stored under ARG_POSITION. The arguments never set
     * calledFromActivityRFPairing, so onResume does not hook onBackClicked for fragments built
     * here.
     */
    fun newInstance(position: Int, pager: LockableViewPager?): RfSetupFragment {
        val frag = RfSetupFragment()
        frag.viewPagerRef = WeakReference(pager)
        val args = Bundle()
        args.putInt(ARG_POSITION, position)
        frag.arguments = args
        return frag
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        try {
            // requireArguments throws IllegalStateException when the fragment was created without
            // arguments, and the catch below lets the rest of onResume carry on.
            val arguments = requireArguments()
            val calledFromActivity = arguments.getBoolean(
                "calledFromActivityRFPairing",
                false
            )
            // Only when opened with calledFromActivityRFPairing set is onBackClicked hooked to
            // buttonBack. The stream replaces the onClick listener set in onCreateView, so other
            // screens still go through onClick.
            if (calledFromActivity) {
                pairingDisposables.add(
                    RxView.clicks(buttonBack).subscribe {
                        // On the initial screen back leaves for the main activity; on every other
                        // screen it runs the same cancel-and-navigate path as onClick.
                        if (currentState == stateDeviceSetup) onBackClicked(it) else onClick(buttonBack)
                    }
                )
            }
        } catch (e: IllegalStateException) {
            // fragment has no arguments
        }

        // When hardwareInfo reports the hardware unavailable, this returns before resetting the
        // screen, registering the receiver or subscribing to controller data.
        if (hardwareInfo.isUnavailable()) return
        // Every resume starts over at the initial screen, so a sub-screen that was open before a
        // pause is not restored.
        showInitialScreen()

        // Listen for pairing and calibration results
        val filter = IntentFilter("com.renrilin.advantage.RFDevicePairingMessageReceived")
        filter.addAction("com.renrilin.advantage.RFDeviceCalibrationMessageReceived")
        context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(receiver, filter) }
        synchronized(MasterStore::class.java) {
            // distinctUntilChanged skips an emission equal to the previous one. Each new value
            // updates the empty-list hint and redraws the whole adapter.
            subscribeObservableMain(
                MasterStore.getInstance().dataMyGarageControllersSubject.distinctUntilChanged()
            ) { data ->
                Timber.d("update from the dataMyGarageControllersSubject: " + data.garageControllers)
                // A null list and an empty list both count as no controllers.
                if (data.garageControllers.isNullOrEmpty()) {
                    infoNoGarageControllerText.visibility = View.VISIBLE
                } else {
                    infoNoGarageControllerText.visibility = View.INVISIBLE
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The argument is the click event and is not used. The screen value alone picks between
     * leaving for the main activity and going back to the initial screen.
     */
    private fun onBackClicked(any: Any?) {
        if (currentState == stateDeviceSetup) {
            navigateToMain()
        } else {
            showInitialScreen()
        }
    }

    private fun onCalibrateCancelled(fragment: RfSetupFragment, v: View) {
        fragment.closeDialog()
    }

    /**
     * Checks that the system mid and the on-screen controller id both exist, then sends a
     * Jz57Message whose second field is 1 and whose last two fields are the direction and
     * selectedChannel. A six-character id loses its first character, as in the pair paths, so
     * "A12345" is sent as "12345". No busy timer is started for calibration.
     */
    private fun onCalibrateConfirmed(fragment: RfSetupFragment, direction: Int, v: View) {

        if (AirconFunctions.isAppVersionMet()) {
            synchronized(MasterStore::class.java) {
                val masterStore: MasterStore =
                    MasterStore.getInstance()
                val garageControllerId = fragment.selectedGarageControllerText.text.toString()
                if (masterStore.masterData.system.mid == null || garageControllerId == "") {
                    showStatusMessage(
                        "Invalid system mid or controller id, please select the right garage controller"
                    )
                } else {
                    val uid = if (garageControllerId.length == 6) garageControllerId.substring(1) else garageControllerId
                    val message: Jz57Message =
                        Jz57Message(uid, 1, direction, fragment.selectedChannel)
                    val json = "json=" + Gson().toJson(message)
                    AppUtils.dispatchJsonMessage(
                        fragment.requireContext(),
                        "setRFCalibration", json
                    )
                    showStatusMessage("Command sent")
                }
            }
        }
        // The dialog closes in every case, including when the version check fails or the ids are
        // missing.
        closeDialog()
    }

    private fun onUnpairCancelled(fragment: RfSetupFragment, v: View) {
        fragment.closeDialog()
    }

    /**
     * Sends a Jz55Message with 4 as its second field, 128 (the code the receiver names a garage
     * door sensor) as its device type, and the slot number last. It uses the same checks and
     * six-character trimming as calibration. Unlike calibration, it starts the busy timer.
     */
    private fun onUnpairConfirmed(fragment: RfSetupFragment, sensorNumber: Int, v: View) {

        if (AirconFunctions.isAppVersionMet()) {
            synchronized(MasterStore::class.java) {
                val masterStore: MasterStore =
                    MasterStore.getInstance()
                val garageControllerId = fragment.selectedGarageControllerText.text.toString()
                if (masterStore.masterData.system.mid == null || garageControllerId == "") {
                    showStatusMessage("Invalid system mid or controller id")
                } else {
                    val uid = if (garageControllerId.length == 6) garageControllerId.substring(1) else garageControllerId
                    val message: Jz55Message =
                        Jz55Message(uid, 4, 128, sensorNumber)
                    val json = "json=" + Gson().toJson(message)
                    AppUtils.dispatchJsonMessage(
                        fragment.requireContext(), "setRFPairing", json
                    )
                    showStatusMessage("Command sent")
                    startPairingTimeout()
                }
            }
        }

        closeDialog()
    }

    /**
     * Sorts clicks by view id. The entry buttons only switch screens; the send buttons check the
     * app version and the ids, then dispatch a command; back chooses its target from currentState.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.pairmyAircon -> showAirconPairingScreen()
            // When the version check passes, aircon pairing targets the system mid. Otherwise it
            // falls back to the id held in HandlerAircon.messageRef, and an empty id there stops
            // the send.
            R.id.sendMyAirconPairingCommand -> if (AirconFunctions.isAppVersionMet()) {
                synchronized(MasterStore::class.java) {
                    if (MasterStore.getInstance().masterData.system.mid == null) {
                        showStatusMessage("Invalid system mid")
                    } else {
                        // The !! follows the null check just above, and both reads are made under
                        // the same MasterStore lock.
                        val uid: String = MasterStore.getInstance().masterData.system.mid!!
                        val message = Jz55Message(uid, 1, 3, 0)
                        val json = "json=" + Gson().toJson(message)
                        AppUtils.dispatchJsonMessage(
                            requireContext(), "setRFPairing", json
                        )
                        showStatusMessage("Command sent")
                        startPairingTimeout()
                    }
                }
            } else {
                synchronized(MasterStore::class.java) {
                    if (HandlerAircon.messageRef.get().equals("")) {
                        showStatusMessage("Empty pairing ID - unknown system")
                    } else {
                        val uid: String = HandlerAircon.messageRef.get()
                        val message = Jz55Message(uid, 1, 3, 0)
                        val json = "json=" + Gson().toJson(message)
                        AppUtils.dispatchJsonMessage(
                            requireContext(), "setRFPairing", json
                        )
                        showStatusMessage("Command sent")
                        startPairingTimeout()
                    }
                }
            }
            // Controller pairing has no fallback branch, so when the version check fails this
            // button does nothing.
            R.id.sendMyGCPairingCommand -> if (AirconFunctions.isAppVersionMet()) {
                synchronized(MasterStore::class.java) {
                    if (MasterStore.getInstance().masterData.system.mid == null) {
                        showStatusMessage("Invalid system mid")
                    } else {
                        val uid: String = MasterStore.getInstance().masterData.system.mid!!
                        val message = Jz55Message(uid, 1, 2, 0)
                        val json = "json=" + Gson().toJson(message)
                        AppUtils.dispatchJsonMessage(
                            requireContext(), "setRFPairing", json
                        )
                        showStatusMessage("Command sent")
                        startPairingTimeout()
                    }
                }
            }
            // Pairs sensor slot 1 on the controller shown in selectedGarageControllerText; the
            // slot 2 branch below differs only in its last message field.
            R.id.sendMyGS1PairingCommand -> if (AirconFunctions.isAppVersionMet()) {
                synchronized(MasterStore::class.java) {
                    val garageControllerId = selectedGarageControllerText.text.toString()
                    if (MasterStore.getInstance().masterData.system.mid == null || garageControllerId == "") {
                        showStatusMessage("Invalid system mid or controller id")
                    } else {
                        val uid = if (garageControllerId.length == 6) garageControllerId.substring(1) else garageControllerId
                        val message = Jz55Message(uid, 1, 128, 1)
                        val json = "json=" + Gson().toJson(message)
                        AppUtils.dispatchJsonMessage(
                            requireContext(), "setRFPairing", json
                        )
                        showStatusMessage("Command sent")
                        startPairingTimeout()
                    }
                }
            }
            R.id.sendMyGS1UnPairCommand -> showUnpairDialog(1)
            R.id.sendMyGS2PairingCommand -> if (AirconFunctions.isAppVersionMet()) {
                synchronized(MasterStore::class.java) {
                    val garageControllerId = selectedGarageControllerText.text.toString()
                    if (MasterStore.getInstance().masterData.system.mid == null || garageControllerId == "") {
                        showStatusMessage("Invalid system mid or controller id")
                    } else {
                        val uid = if (garageControllerId.length == 6) garageControllerId.substring(1) else garageControllerId
                        val message = Jz55Message(uid, 1, 128, 2)
                        val json = "json=" + Gson().toJson(message)
                        AppUtils.dispatchJsonMessage(
                            requireContext(), "setRFPairing", json
                        )
                        showStatusMessage("Command sent")
                        startPairingTimeout()
                    }
                }
            }
            R.id.sendMyGS2UnPairCommand -> showUnpairDialog(2)
            // The down button passes direction 0 and the up button passes direction 1 to the
            // calibration dialog.
            R.id.sendMyGSDownCalibrationCommand -> showCalibrationDialog(0, selectedChannel)
            R.id.sendMyGSUpCalibrationCommand -> showCalibrationDialog(1, selectedChannel)
            R.id.buttonMyGarageSetup -> showGarageControllerList()
            R.id.pairmyGController -> showGarageControllerPairingScreen()
            // Hides the list layout first because showInitialScreen does not change it.
            R.id.btnMyGCSetupBack -> {
                myGCSetupLayout.visibility = View.GONE
                showInitialScreen()
            }
            // Back depends on the screen. On the initial screen it leaves the page; from the
            // controller or sensor screens it cancels any pairing and returns to the controller
            // list; from the aircon screen or the list it cancels and returns to the initial
            // screen.
            R.id.btnBack -> {
                if (currentState == stateDeviceSetup) {
                    if (viewPagerRef?.get() != null) {
                        // Jumps without animation to page 9 of the hosting pager.
                        viewPagerRef!!.get()!!.setCurrentItem(
                            9,
                            false
                        )
                    } else {
                        AppUtils.showMainMessageAction(
                            activity,
                            "FragmentAdvancedSetup",
                            0,
                            SharedPreferencesStore.lastAirconFragment
                        )
                    }
                } else if (currentState == stateGarageControllerSetup || currentState == stateSensorSetup) {
                    sendCancelPairingCommand()
                    showGarageControllerList()
                } else {
                    sendCancelPairingCommand()
                    showInitialScreen()
                }
                // Every path through back clears the success tick and the status line.
                pairingTick.visibility = View.GONE
                showStatusMessage("")
            }
        }
    }

    /**
     * Each call adds its own three-second timer and does not replace earlier ones. The result is
     * delivered on the main thread, so the callback can update views.
     */
    private fun startPairingTimeout() {
        //Have a timeout between the button click and result
        timeoutDisposables.add(
            Observable.timer(3L, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onPairingTimeout(it) }
        )
    }

    /**
     * Cancels every pending busy timer at once.
     */
    private fun clearPairingTimeout() {
        timeoutDisposables.clear()
    }

    /**
     * Runs only if no pairing broadcast, cancel or pause cleared the timer first. It changes only
     * the status text and leaves the button states alone.
     */
    private fun onPairingTimeout(o: Any?) {
        showStatusMessage("System busy - please retry in 30 seconds")
    }

    /**
     * These extra keys must match the ones the broadcaster puts in its intents, or the receiver
     * reads nulls and zeros.
     */
    companion object {
        private val TAG = RfSetupFragment::class.java.simpleName
        private const val ARG_POSITION = "position"
        private const val CHANNEL_NO = "channelNo"
        private const val RF_DEVICE_ORIGIN_UID = "RFDeviceOriginUid"
        private const val RF_DEVICE_TYPE = "rfDeviceType"
        private const val RF_DEVICE_UID = "RFDeviceUid"
        private const val PAIRING_STATUS = "pairingStatus"
        private const val CALIBRATION_STATUS = "calibrationStatus"
    }
}
