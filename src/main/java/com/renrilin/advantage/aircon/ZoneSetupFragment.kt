/*
 * Shows up to ten zone slots, each with a name button, a warning icon and two sensor status
 * images, and keeps them current from local broadcasts. onCreateView binds every slot's views into
 * SparseArrays keyed by zone number 1 to 10. onResume registers the receiver and redraws all
 * slots, and onPause unregisters it. The receiver redraws one zone, redraws all zones, or briefly
 * shows a zone's pair-press image. Clicks open other screens through AppUtils.showMainMessage or
 * open a warning dialog, and the dialogShowing flag is shared by the lifecycle methods and the
 * dialog's timer.
 */
package com.renrilin.advantage.aircon

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.UartHelper
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class ZoneSetupFragment : BaseFragment(), View.OnClickListener {
    private var zoneWarningDialog: Dialog? = null
    private var dialogTimer: Timer? = null
    /**
     * True from a warning dialog's show until onPause, onResume or the timer dismisses it; the
     * dialog's OK button dismisses it without clearing this flag.
     */
    private var dialogShowing = false

    /**
     * Each array is filled by bindZoneViews and keyed by zone number 1 to 10; SparseArray lookups
     * for a number that was never bound return null.
     */
    private val zoneLayouts = SparseArray<ConstraintLayout>()
    private val zoneButtons = SparseArray<Button>()
    private val zoneWarningIcons = SparseArray<ImageView>()
    private val zoneSensorPairingStatusImages = SparseArray<ImageView>()
    private val zoneSensorPairButtonPressImages = SparseArray<ImageView>()
    /**
     * One ImageHider per zone, kept so the receiver can pass the same Runnable to removeCallbacks
     * before posting it again.
     */
    private val zoneSensorHiders = SparseArray<ImageHider>()
    /**
     * Created once with the fragment and reused by every onResume register and onPause unregister
     * pair.
     */
    private val dataReceiver = DataReceiver(this)
    /**
     * Starts at the layout maximum of 10. Each updateZoneVisibility call replaces it with
     * AirconFunctions.noOfZones, and system data updates compare against it.
     */
    private var zoneCount = 10

    companion object {
        private val TAG = ZoneSetupFragment::class.java.simpleName
        /**
         * Milliseconds a zone's pair-press image stays visible after the latest pairing message
         * for that zone; DataReceiver reads it when posting the hider.
         */
        val DIALOG_DELAY_MS = 3000
    }

    /**
     * Hides its image when run. The weak reference means a posted hider does not keep the view
     * alive, and it does nothing once the view has been collected.
     */
    private class ImageHider(view: ImageView) : Runnable {
        private val viewRef = WeakReference(view)

        override fun run() {
            viewRef.get()?.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds the fragment weakly, so a broadcast that arrives after the fragment is collected is
     * dropped at the first line of onReceive.
     */
    private class DataReceiver(fragment: ZoneSetupFragment) : BroadcastReceiver() {
        private val fragmentRef = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            val action: String? = intent.action
            if (action != null) {
                when (action) {
                    "com.renrilin.advantage.zoneDataUpdate" -> {
                        Timber.d("DBG zoneData changed - updating")
                        val zoneNumber = intent.getIntExtra("zoneNumber", 0)
                        // Only 1 to 10 match a bound slot, and a missing extra defaults to 0 and
                        // is skipped. On VAMS all slots are redrawn even when the number is out of
                        // range.
                        if (zoneNumber > 0 && zoneNumber <= 10) {
                            fragment.updateZoneStatus(zoneNumber)
                        }
                        if (AppUtils.isVams) {
                            fragment.updateZoneVisibility()
                        }
                    }

                    "com.renrilin.advantage.systemDataUpdate" -> {
                        Timber.d("systemData changed - updating")
                        // Redraws only when the stored count differs from the reported one, for
                        // example 6 stored against 8 reported; other system updates leave the
                        // slots alone.
                        if (fragment.zoneCount != AirconFunctions.noOfZones) {
                            fragment.updateZoneVisibility()
                        }
                    }

                    "com.renrilin.advantage.zoneSensorPairingMessageReceived" -> {
                        val airconUID = intent.getStringExtra("airconUid")
                        val sensorUID = intent.getStringExtra("sensorUid")
                        val sensorMajorRev = intent.getIntExtra("sensorMajorRev", 0)
                        if ((airconUID != null) && (sensorUID != null)) {
                            Timber.d(
                                "Zone sensor pairing message received, airconUID: " + airconUID +
                                        ", sensorUID: " + sensorUID + ", sensor major rev: " + sensorMajorRev
                            )

                            // Reads the zone list under the MasterStore class lock, which is the
                            // same lock onClick takes when it writes setupZoneNumberData.
                            synchronized(MasterStore::class.java) {
                                val masterStore = MasterStore.getInstance()
                                val aircon = masterStore.currentAircon
                                var zoneNumber: Int? = null
                                val zoneSet: Collection<ZoneData?> = aircon?.zones!!.values
                                val zones: List<ZoneData> = zoneSet.filterNotNull()

                                // The first zone whose sensorUid equals the message's sensor UID
                                // wins. If no zone matches, zoneNumber stays null and nothing is
                                // shown.
                                for (z in zones) {
                                    val zUid = z.sensorUid
                                    if (zUid != null) {
                                        if (zUid == sensorUID) {
                                            zoneNumber = z.number
                                            Timber.d("Sensor UID: " + sensorUID + ", is used by zone " + zoneNumber)
                                            break
                                        }
                                    }
                                }

                                if (zoneNumber != null) {
                                    val iv: ImageView =
                                        fragment.zoneSensorPairButtonPressImages[zoneNumber]
                                    iv.visibility = View.VISIBLE

                                    val m = ActivityMain.getInstance()
                                    if (m != null) {
                                        val h = fragment.zoneSensorHiders[zoneNumber]
                                        h?.let { m.mainHandler.removeCallbacks(it) }
                                        // Removing the hider and posting it again restarts the
                                        // 3000 ms countdown. For example, messages at 0 s and 2 s
                                        // keep the image visible until 5 s. If there is no
                                        // ActivityMain instance, the image is shown but no hide is
                                        // scheduled here.
                                        m.mainHandler.postDelayed(h!!, DIALOG_DELAY_MS.toLong())
                                    }
                                }
                            }
                        } else {
                            Timber.d("Error - received incomplete/invalid sensor pairing message")
                        }
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    /**
     * Sets every slot from AirconFunctions.noOfZones and redraws the visible ones. With 5 zones,
     * slots 1 to 5 are shown, slot 6 is INVISIBLE so it still takes its space, and slots 7 to 10
     * are GONE. With 4 zones, slots 5 to 10 are GONE, and with 0 zones every slot is GONE because
     * 0 is even. This needs onCreateView to have bound all ten layouts first.
     */
    private fun updateZoneVisibility() {
        zoneCount = AirconFunctions.noOfZones
        for (i in 1..10) {
            if (i <= zoneCount) {
                // Always hide first two zones on VAMS.
                if (AppUtils.isVams && i <= 2) {
                    zoneLayouts[i].visibility = View.GONE
                } else {
                    zoneLayouts[i].visibility = View.VISIBLE
                    updateZoneStatus(i)
                }
            } else {
                // Odd number of zones: keep an invisible placeholder in the next slot.
                if ((zoneCount % 2 != 0) && (i == (zoneCount + 1))) {
                    zoneLayouts[i].visibility = View.INVISIBLE
                } else {
                    zoneLayouts[i].visibility = View.GONE
                }
            }
        }
    }

    /**
     * Finds one slot's container and its four child views and stores each in its SparseArray under
     * the zone number. It tags all four views with that number, and onClick reads the tag back.
     * Only the button and the warning icon get this fragment as their click listener.
     */
    private fun bindZoneViews(view: View, zoneNumber: Int, layoutId: Int) {
        val layout: ConstraintLayout = view.findViewById(layoutId)
        zoneLayouts.append(zoneNumber, layout)

        val zB: Button = layout.findViewById(R.id.zoneButton)
        zB.tag = zoneNumber
        zB.setOnClickListener(this)
        zoneButtons.append(zoneNumber, zB)

        val zI: ImageView = layout.findViewById(R.id.zoneWarningExclamation)
        zI.tag = zoneNumber
        zI.setOnClickListener(this)
        zoneWarningIcons.append(zoneNumber, zI)

        val zbpI: ImageView = layout.findViewById(R.id.zoneSensorPairButtonPressStatusImage)
        zbpI.tag = zoneNumber
        zoneSensorPairButtonPressImages.append(zoneNumber, zbpI)

        val zspI: ImageView = layout.findViewById(R.id.zoneSensorPairingStatusImage)
        zspI.tag = zoneNumber
        zoneSensorPairingStatusImages.append(zoneNumber, zspI)

        val h = ImageHider(zbpI)
        zoneSensorHiders.append(zoneNumber, h)
    }

    /**
     * Redraws one zone's name, pairing image and warning icon from ZoneHelper and AirconFunctions.
     * A zone that ZoneHelper reports as missing keeps whatever its views last showed.
     */
    private fun updateZoneStatus(zoneNumber: Int) {
        if (ZoneHelper.isZoneMissing(zoneNumber)) {
            return
        }
        val zoneName: String = ZoneHelper.getZoneName(zoneNumber)

        zoneButtons[zoneNumber].text = zoneName
        val sensorUID: String? = ZoneHelper.getSensorUid(zoneNumber)
        // Both pairing images need CB firmware support and the AA service. A non-empty sensor UID
        // shows zone_sensor_paired_svg. A null UID shows zone_sensor_wired_temp_svg only for type
        // code 2. Anything else hides the image, including an empty but non-null UID, which
        // matches neither of the first two branches.
        if (!sensorUID.isNullOrEmpty()
            && AirconFunctions.isCbFirmwareSupported
            && hardwareInfo.isAaServiceInstalled()
        ) {
            zoneSensorPairingStatusImages[zoneNumber].setImageResource(R.drawable.zone_sensor_paired_svg)
            zoneSensorPairingStatusImages[zoneNumber].visibility = View.VISIBLE
        } else if (sensorUID == null
            && AirconFunctions.isCbFirmwareSupported
            && hardwareInfo.isAaServiceInstalled()
        ) {
            val zoneTemp: Int = ZoneHelper.getZoneTypeCode(zoneNumber)
            if (zoneTemp == 2) {
                zoneSensorPairingStatusImages[zoneNumber].setImageResource(R.drawable.zone_sensor_wired_temp_svg)
                zoneSensorPairingStatusImages[zoneNumber].visibility = View.VISIBLE
            } else {
                zoneSensorPairingStatusImages[zoneNumber].visibility = View.INVISIBLE
            }
        } else {
            zoneSensorPairingStatusImages[zoneNumber].visibility = View.INVISIBLE
        }

        var zoneInfoError = false
        // The icon shows when the aircon has an error, or when isSensorOk or isDamperOk returns
        // true for this zone. zoneInfoError keeps that result for the VAMS check below.
        if (AirconFunctions.hasAirconError()
            || ZoneHelper.isSensorOk(zoneNumber)
            || ZoneHelper.isDamperOk(zoneNumber)
        ) {
            zoneInfoError = true
            zoneWarningIcons[zoneNumber].visibility = View.VISIBLE
        } else {
            zoneWarningIcons[zoneNumber].visibility = View.INVISIBLE
        }

        // On VAMS, a UART system error forces the icon on even when none of the three checks above
        // was true.
        if (AppUtils.isVams) {
            if (UartHelper.hasSystemError()) {
                zoneWarningIcons[zoneNumber].visibility = View.VISIBLE
            } else if (!zoneInfoError) {
                zoneWarningIcons[zoneNumber].visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment instance can outlive its view, so these four arrays are emptied before the
        // new view's slots are bound into them.
        zoneLayouts.clear()
        zoneButtons.clear()
        zoneWarningIcons.clear()
        zoneSensorPairingStatusImages.clear()

        val view: View = inflater.inflate(R.layout.fragment_zone_setup, container, false)

        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        val titleTxt: TextView = view.findViewById(R.id.titleTxt)
        // The title uses the same firmware and AA service condition that enables the pairing
        // images in updateZoneStatus.
        if (AirconFunctions.isCbFirmwareSupported
            && hardwareInfo.isAaServiceInstalled()
        ) {
            titleTxt.setText(R.string.zoneSetupStringWithSysIdSensor)
        } else {
            titleTxt.setText(R.string.zoneSetupString)
        }

        // All ten slots are bound whatever the zone count is; updateZoneVisibility later hides or
        // collapses the unused ones.
        bindZoneViews(view, 1, R.id.zone_1)
        bindZoneViews(view, 2, R.id.zone_2)
        bindZoneViews(view, 3, R.id.zone_3)
        bindZoneViews(view, 4, R.id.zone_4)
        bindZoneViews(view, 5, R.id.zone_5)
        bindZoneViews(view, 6, R.id.zone_6)
        bindZoneViews(view, 7, R.id.zone_7)
        bindZoneViews(view, 8, R.id.zone_8)
        bindZoneViews(view, 9, R.id.zone_9)
        bindZoneViews(view, 10, R.id.zone_10)

        return view
    }

    override fun onPause() {
        super.onPause()
        // Closes a warning dialog that is still open when leaving. The flag is cleared first, so
        // the timer task will not dismiss the dialog again.
        if (dialogShowing) {
            dialogShowing = false
            zoneWarningDialog!!.dismiss()
        }

        // An IllegalArgumentException from unregistering is logged, and the pause continues.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(dataReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        if (dialogShowing) {
            dialogShowing = false
            zoneWarningDialog!!.dismiss()
        }

        val `in`: IntentFilter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        `in`.addAction("com.renrilin.advantage.zoneDataUpdate")
        // The pairing action is subscribed only when the AA service is installed. Without the
        // service, pairing broadcasts never reach the receiver.
        if (hardwareInfo.isAaServiceInstalled()) {
            `in`.addAction("com.renrilin.advantage.zoneSensorPairingMessageReceived")
        }
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(dataReceiver, `in`)

        // Redraws every slot on each resume, because updates sent while the fragment was paused
        // were not received.
        updateZoneVisibility()
    }

    override fun onClick(view: View) {
        // Only the zone buttons and warning icons carry a tag. For the back button tagZoneNumber
        // is null and is not used.
        @Suppress("UNCHECKED_CAST")
        val tagZoneNumber = view.tag as Int?
        when (view.id) {
            R.id.btnBack -> {
                AppUtils.showMainMessage(
                    activity,
                    "FragmentAirconsSetup",
                    0
                )
            }

            R.id.zoneButton -> {
                if (tagZoneNumber != null) {
                    synchronized(MasterStore::class.java) {
                        // The chosen zone is stored in MasterStore before navigating. This happens
                        // under the same class lock the receiver uses.
                        MasterStore.getInstance().setupZoneNumberData = tagZoneNumber
                        AppUtils.showMainMessage(
                            activity,
                            "FragmentZoneRenameAndSetupSensor",
                            0
                        )
                    }
                }
            }

            R.id.zoneWarningExclamation -> {
                // On VAMS with a system error, go straight to the aircon setup.
                if (AppUtils.isVams && UartHelper.hasSystemError()) {
                    AppUtils.showMainMessage(
                        activity,
                        "FragmentAirconsSetup",
                        R.anim.slide_out_left
                    )
                } else if (tagZoneNumber != null) {
                    // Without a VAMS system error, an aircon error also leads to the aircon setup.
                    // Only after that are the zone's sensor check and then its damper check tried,
                    // and a zone that passes neither returns without a dialog.
                    if (AirconFunctions.hasAirconError()) {
                        AppUtils.showMainMessage(
                            activity,
                            "FragmentAirconsSetup",
                            R.anim.slide_out_left
                        )
                    } else {
                        val msgTitle: String
                        val msgText: String
                        if (ZoneHelper.isSensorOk(tagZoneNumber)) {
                            // The error code prefix depends on whether the AA service is
                            // installed, and it is placed in front of the long description text.
                            val errorCode = if (hardwareInfo.isAaServiceInstalled()) {
                                Utility.normalizeText("Error AA89 - ")
                            } else {
                                Utility.normalizeText("Error AA88 - ")
                            }
                            msgTitle = resources.getString(R.string.tsTempSensorClash)
                            msgText = errorCode + resources.getString(R.string.tsSensorErrorLong)
                        } else if (ZoneHelper.isDamperOk(tagZoneNumber)) {
                            msgTitle = resources.getString(R.string.tsLowBatteryWarning)
                            msgText = (if (hardwareInfo.isAaServiceInstalled()) {
                                Utility.normalizeText("Error AA86 - ")
                            } else {
                                Utility.normalizeText("Error AA85 - ")
                            }) + resources.getString(R.string.tsCheckBatteryWarning)
                        } else {
                            return
                        }

                        // Each qualifying click creates a new Dialog and a new Timer.
                        // zoneWarningDialog always points at the latest one, and that is the
                        // dialog onPause, onResume and the timer task dismiss.
                        zoneWarningDialog = Dialog(view.context)
                        zoneWarningDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        zoneWarningDialog!!.setContentView(R.layout.program_clash_dialog_layout)
                        val summaryBtn: Button =
                            zoneWarningDialog!!.findViewById(R.id.buttonOK)
                        summaryBtn.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                zoneWarningDialog!!.dismiss()
                            }
                        })
                        zoneWarningDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        val params: WindowManager.LayoutParams = zoneWarningDialog!!.window!!.attributes

                        val programClashMessageTxt = zoneWarningDialog!!.findViewById<TextView>(
                            R.id.Message
                        )
                        programClashMessageTxt.text = msgTitle

                        val programClashRenameTxt = zoneWarningDialog!!.findViewById<TextView>(
                            R.id.renameDescription
                        )
                        programClashRenameTxt.text = msgText

                        params.gravity = Gravity.CENTER_HORIZONTAL
                        // The window is non-focusable while it is shown and given the activity's
                        // system UI visibility, then made focusable again. This order copies the
                        // activity's bar settings onto the dialog before the dialog can take
                        // focus.
                        zoneWarningDialog!!.window!!.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        )
                        zoneWarningDialog!!.show()
                        zoneWarningDialog!!.window!!.decorView.systemUiVisibility =
                            requireActivity().window.decorView.systemUiVisibility
                        zoneWarningDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        zoneWarningDialog!!.setCanceledOnTouchOutside(false)
                        // Set only after show, so onPause, onResume and the timer task know a
                        // dismiss is still pending.
                        dialogShowing = true

                        // Dismiss the dialog automatically after two minutes.
                        dialogTimer = Timer()
                        // The task runs on the Timer's own thread. It dismisses only if the flag
                        // is still set, then cancels the timer so that thread ends.
                        dialogTimer!!.schedule(object : TimerTask() {
                            override fun run() {
                                if (dialogShowing) {
                                    dialogShowing = false
                                    zoneWarningDialog!!.dismiss()
                                }
                                dialogTimer!!.cancel()
                            }
                        }, 2 * 60000L)
                    }
                }
            }
        }
    }
}
