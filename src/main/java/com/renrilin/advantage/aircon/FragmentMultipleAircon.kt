/*
 * Shows every air conditioner in a grid, with buttons for all-on, all-off, snapshot, monitors and
 * help. onCreateView builds the grid, and its column count and row height depend on screen
 * orientation. onResume and onPause work as a pair: they attach and detach the adapter's listener,
 * register and unregister a local broadcast receiver, and restore the help panel. One onClick
 * dispatches on view id and reads an aircon MAC address from the view's tag. It updates
 * MasterStore while holding a lock on the MasterStore class, then asks the activity to switch
 * screens through AppUtils.showMainMessage.
 */
package com.renrilin.advantage.aircon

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
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class FragmentMultipleAircon : BaseFragment(), View.OnClickListener,
    ViewPowerToggleButton.OnChangeListener {

    /**
     * One instance serves both register and unregister, so LocalBroadcastManager can match the
     * registration made in onResume when onPause removes it.
     */
    private val receiver = FragmentReceiver(this)

    // whether the error warning dialog is currently displayed
    private var dialogActive = false

    /**
     * Created by showAirconError and closed either by its OK button or by dismissTimer.
     */
    private var errorDialog: Dialog? = null

    /**
     * One-shot timer that closes errorDialog after two minutes if it is still marked active.
     */
    private var dismissTimer: Timer? = null
    private lateinit var recyclerView: RecyclerView
    private var adapter: AirconListAdapter? = null
    private var pendingCount = 0

    private var spanCount = 0

    private lateinit var buttonHelp: ToggleButton
    private var helpWebView: WebView? = null

    private var groupName: TextView? = null

    private class FragmentReceiver(fragment: FragmentMultipleAircon) : BroadcastReceiver() {
        /**
         * A weak reference, so a registered receiver does not by itself keep a destroyed fragment
         * reachable.
         */
        private val fragmentRef: WeakReference<FragmentMultipleAircon> = WeakReference(fragment)
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val layout = inflater.inflate(R.layout.fragment_multiple_aircon, container, false)

        recyclerView = layout.findViewById(R.id.recycler_view_aircons)

        recyclerView.setHasFixedSize(true)

        // Landscape uses two columns and divides the height by 2.05, about two rows visible;
        // portrait uses one column and divides by 4.05, about four rows.
        val orientation = resources.configuration.orientation

        var columnCount = 1

        // The extra .05 keeps the rows just under the full height: a 1000px portrait grid gives
        // 1000/4.05 = 246px rows, and four of them take 984px.
        val heightDivisor: Float = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 2
            2.05f
        } else {
            4.05f
        }

        // RecyclerView calls checkLayoutParams for its children, so this override rewrites every
        // item's height from the layout manager's current height on each layout; returning true
        // accepts the params unchanged otherwise.
        recyclerView.layoutManager = object : GridLayoutManager(context, columnCount) {
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                // Each row gets an equal share of the grid's height
                lp.height = (height / heightDivisor).toInt()
                return true
            }
        }

        val mLayoutManager = recyclerView.layoutManager as GridLayoutManager

        // The adapter gets the layout manager that sizes its rows.
        adapter = AirconListAdapter(mLayoutManager)

        recyclerView.adapter = adapter

        // These four buttons all route to onClick, which tells them apart by view id.
        val buttonAllOff = layout.findViewById<View>(R.id.aircon_info_all_off)
        buttonAllOff.setOnClickListener(this)
        val buttonAllOn = layout.findViewById<View>(R.id.aircon_info_all_on)
        buttonAllOn.setOnClickListener(this)
        val buttonSnapShot = layout.findViewById<Button>(R.id.buttonSnapShot)
        buttonSnapShot.setOnClickListener(this)

        val buttonMonitors = layout.findViewById<Button>(R.id.buttonMonitors)
        buttonMonitors.setOnClickListener(this)


        // Snapshot and monitors are hidden only when drawThingsTab is true; null or false leaves
        // them visible, and INVISIBLE keeps their space in the layout.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val masterData = masterStore.masterData
            val drawThings = masterData.system.drawThingsTab
            if (drawThings != null) {
                if (drawThings) {
                    buttonSnapShot.visibility = View.INVISIBLE
                    buttonMonitors.visibility = View.INVISIBLE
                }
            }
        }

        buttonHelp = layout.findViewById(R.id.Help)
        buttonHelp.setOnClickListener(this)

        groupName = layout.findViewById(R.id.group_name)
        helpWebView = layout.findViewById(R.id.help_webview)


        return layout

    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume in reverse, detaching the adapter's listener and the adapter itself
        // while the fragment is not visible.
        adapter!!.unregisterListener()
        recyclerView.adapter = null
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // A failed unregister is logged instead of being thrown out of onPause.
            AppUtils.logException(e)
        }
        // Setting isChecked from code does not fire the click listener, so ActivityMain.helpShown
        // keeps its value and onResume restores the button from it.
        buttonHelp.isChecked = false
    }

    override fun onResume() {
        super.onResume()
        adapter!!.registerListener()
        recyclerView.adapter = adapter
        // Registered for three actions; all are local broadcasts, so only senders in this process
        // reach the receiver.
        val intentFilter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.zoneDataUpdate")
        intentFilter.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, intentFilter)

        pendingCount = 0
        Timber.d(helpUrl)
        helpWebView!!.loadUrl(helpUrl)
        // The button state comes from the shared helpShown flag, then showHelp shows or hides the
        // web view to match.
        buttonHelp.isChecked = ActivityMain.helpShown.get()
        showHelp(buttonHelp.isChecked)
        Timber.d("DBG setting currentAirconUID to null")
        synchronized(MasterStore::class.java) {
            // No aircon is current while the list is showing; onClick sets the key again before it
            // opens a single aircon's screen.
            MasterStore.getInstance().setCurrentAirconKey(null)
        }
    }

    override fun onClick(view: View) {
        // The list items carry their aircon's MAC address in the tag, while the plain buttons have
        // no tag and give null here.
        val airconMacAddress = view.tag as String?
        when (view.id) {
            R.id.txtAirconNameButton -> if (airconMacAddress != null) {
                Timber.d("Opening aircon $airconMacAddress")
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().setCurrentAirconKey(airconMacAddress)
                }
                AppUtils.showMainMessage(activity, "FragmentAircon", 0)

            }

            // The current aircon key is set before the checks below, which run in a fixed
            // priority: aircon error code, system TSP error, zone 1 error, other zone errors, then
            // filter cleaning. The first match picks the screen: zone errors open FragmentZones
            // and every other case opens FragmentAirconsSetup. With no match, nothing opens.
            R.id.airconWarningTouchArea -> if (airconMacAddress != null) {
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val aircon = masterStore.getAircon(airconMacAddress)
                    if (aircon != null) {
                        masterStore.setCurrentAirconKey(airconMacAddress)
                        val airconError = aircon.info.airconErrorCode
                        if (airconError != null && !airconError.isEmpty()) {
                            AppUtils.showMainMessage(activity, "FragmentAirconsSetup", 0)
                        } else {
                            val tspError = masterStore.masterData.system.tspErrorCode
                            if (tspError != null && tspError != TspErrorCode.noError) {
                                AppUtils.showMainMessage(activity, "FragmentAirconsSetup", 0)
                            } else if (AirconFunctions.hasZone1Error()) {
                                AppUtils.showMainMessage(activity, "FragmentAirconsSetup", 0)
                            } else if (AirconFunctions.hasZoneErrors) {
                                AppUtils.showMainMessage(activity, "FragmentZones", 0)
                            } else if (AirconFunctions.isFilterCleanRequired()) {
                                AppUtils.showMainMessage(activity, "FragmentAirconsSetup", 0)
                            }
                        }
                    }
                }
            }

            R.id.aircon_info_all_on, R.id.aircon_info_all_off -> synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                // The keys are copied to a list so the loop does not iterate the live key set
                // while setAirconPower runs; the power value is true only for the all-on button.
                masterStore.masterData.aircons.keys.toList().forEach { masterStore.setAirconPower(it, view.id == R.id.aircon_info_all_on) }
            }

            R.id.buttonMonitors -> AppUtils.showMainMessage(activity, "FragmentAirconMonitors", 0)

            R.id.buttonSnapShot -> AppUtils.showMainMessage(activity, "FragmentPrograms", 0)

            R.id.Help -> {
                // The click listener runs after the toggle has flipped, so isChecked is already
                // the new state, and it is saved for the next onResume.
                ActivityMain.helpShown.set(buttonHelp.isChecked)
                showHelp(buttonHelp.isChecked)
            }

        }
    }

    override fun onStateChanged(view: ViewPowerToggleButton) {
    }

    /**
     * Returns without a dialog if the aircon is not found or its error code is null or empty.
     * Codes AA1 to AA5 get their own text; any other code gets the generic text followed by the
     * code itself.
     */
    private fun showAirconError(itemView: View, airconMacAddress: String) {
        val masterStore = MasterStore.getInstance()
        val aircon = masterStore.getAircon(airconMacAddress) ?: return
        val errorThere = aircon.info.airconErrorCode
        if (errorThere != null && !errorThere.isEmpty()) {
            var errorMessage: String = when (errorThere) {
                "AA1" -> getString(R.string.unitErrorAA1String)
                "AA2" -> getString(R.string.unitErrorAA2String)
                "AA3" -> getString(R.string.unitErrorAA3String)
                "AA4" -> getString(R.string.unitErrorAA4String)
                "AA5" -> getString(R.string.unitErrorAA5String)
                else -> resources.getString(R.string.unitErrorString) + " " + aircon.info.airconErrorCode + ".\n\n"
            }


            errorDialog = Dialog(itemView.context)
            val dialog = errorDialog
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.program_clash_dialog_layout)
            val btnOk = dialog.findViewById<Button>(R.id.buttonOK)
            btnOk.setOnClickListener {
                errorDialog!!.dismiss()
            }
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val wmlp = dialog.window!!.attributes
            val number = dialog.findViewById<TextView>(R.id.Message)
            number.text = errorThere
            val text = dialog.findViewById<TextView>(R.id.renameDescription)
            text.text = errorMessage
            wmlp.gravity = Gravity.CENTER_HORIZONTAL
            // The window is shown unfocusable, takes the activity's systemUiVisibility, and only
            // then becomes focusable, so the dialog appearing does not reset the activity's system
            // bar state.
            dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            dialog.show()
            dialog.window!!.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.setCanceledOnTouchOutside(false)
            // dialogActive lets the timer close the dialog only while it is still marked open.
            dialogActive = true
            dismissTimer = Timer()
            // Fires once after 120 * 1000 = 120000 ms on the timer's own thread, then cancels the
            // timer.
            dismissTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (dialogActive) {
                        dialogActive = false
                        errorDialog!!.dismiss()
                    }
                    dismissTimer!!.cancel()
                }
            }, (120 * 1000).toLong())
        }
    }

    // Selects the aircon and shows its fan speed in the given text view
    private fun showFanSpeed(airconMacAddress: String, fanSpeedTextView: TextView) {
        var fanDescription: String

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.setCurrentAirconKey(airconMacAddress)
            val fanMode = AirconFunctions.getFanSpeed()
            // The current aircon key set above stays in place after this returns; autoAA uses a
            // localized string, while the other speeds use fixed short words.
            when (fanMode) {
                FanSpeed.off -> {
                    fanDescription = "off"
                    fanSpeedTextView.text = fanDescription
                }

                FanSpeed.low -> {
                    fanDescription = "low"
                    fanSpeedTextView.text = fanDescription
                }

                FanSpeed.medium -> {
                    fanDescription = "med"
                    fanSpeedTextView.text = fanDescription
                }

                FanSpeed.high -> {
                    fanDescription = "high"
                    fanSpeedTextView.text = fanDescription
                }

                FanSpeed.auto -> {
                    fanDescription = "auto"
                    fanSpeedTextView.text = fanDescription
                }

                FanSpeed.autoAA -> {
                    fanDescription = getString(R.string.myAutoFanSpeedString)
                    fanSpeedTextView.text = fanDescription
                }

            }
        }
    }

    private fun showHelp(show: Boolean) {
        if (show) {
            Timber.d(helpUrl)
            // A plain WebViewClient makes links in the help page load inside this view instead of
            // being handed to another app.
            helpWebView!!.webViewClient = WebViewClient()
            helpWebView!!.loadUrl(helpUrl)
            helpWebView!!.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the layout gives the help panel's space back to the
            // grid.
            helpWebView!!.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = FragmentMultipleAircon::class.java.simpleName

        private const val helpUrl = "file:///android_asset/aircon_home_help.html"
    }
}
