/*
 * Shows the monitor list in a grid and turns taps on its entries into an edit screen or a
 * read-only summary dialog. A help message is shown only while the store reports no real monitors.
 * Every read or write of the shared MasterStore singleton here happens while holding a lock on the
 * MasterStore class. onResume registers the adapter's listener and a local broadcast receiver, and
 * onPause undoes both and closes the summary dialog, so updates arrive only while the fragment is
 * resumed. Before asking the main activity to show an edit screen, the fragment fills the shared
 * monitor edit store with either a fresh monitor or a copy of the chosen one.
 */
package com.renrilin.advantage.monitor

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.livedata.AppItemViewModel
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.AppUtils
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * The fragment passes itself to MonitorAdapter in onCreateView, so the adapter's view holders call
 * back into onMonitorOpen and onMonitorSelected with a list position.
 */
class MonitorsFragment : BaseFragment(), MonitorViewHolder.MonitorListener {
    /**
     * Created in onCreateView and dereferenced with !! in onResume and onPause, so those callbacks
     * rely on the view having been created first.
     */
    private var adapter: MonitorAdapter? = null
    /**
     * Kept so a repeated tap does not stack a second dialog; reset to null whenever the dialog is
     * dismissed.
     */
    private var summaryDialog: Dialog? = null
    private var saveErrorDialog: Dialog? = null
    /**
     * Assigned in onCreateView; calling updateHelpTextVisibility before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var helpText: TextView

    /**
     * Holds the fragment only weakly so the registered receiver does not keep it alive; once the
     * fragment is collected, broadcasts are ignored.
     */
    private class MonitorUpdateReceiver(fragment: MonitorsFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<MonitorsFragment> = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val frag = fragmentRef.get() ?: return
            when (intent.action) {
                "com.renrilin.advantage.monitorUpdate" -> {
                }

                "com.renrilin.advantage.numberOfMonitorUpdate" -> {
                    // A change in the number of monitors re-evaluates the help text under the same
                    // class lock used everywhere else in this fragment.
                    synchronized(MasterStore::class.java) {
                        onMonitorsChanged(frag, MasterStore.getInstance()!!)
                    }
                }

                null -> {
                    Timber.e("MonitorUpdateReceiver - null intent.getAction")
                }
            }
        }
    }

    /**
     * One instance for the fragment's lifetime, so the object unregistered in onPause is the same
     * one registered in onResume.
     */
    private val updateReceiver: MonitorUpdateReceiver = MonitorUpdateReceiver(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_monitors, container, false)

        val recyclerView = rootView.findViewById<View?>(R.id.my_monitor_recycler_view) as RecyclerView
        recyclerView.setHasFixedSize(true)

        // in landscape mode then use 2 columns
        // otherwise just use 1 column
        val mLayoutManager: GridLayoutManager
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Uses the parent container's context, so this throws if the fragment is inflated
            // without a container.
            mLayoutManager = GridLayoutManager(container!!.context, 2)
        } else {
            mLayoutManager = GridLayoutManager(container!!.context, 1)
        }
        recyclerView.layoutManager = mLayoutManager // set LayoutManager to RecyclerView

        this.adapter = MonitorAdapter(this)
        recyclerView.adapter = adapter // set adapter to RecyclerView

        helpText = rootView.findViewById(R.id.monitor_help_text)
        helpText.visibility = View.GONE
        // The help text depends on two checks: whether the hardware has a WiFi module, and whether
        // the server host contains "myair5". A null host falls through to the ezone variant.
        if (hardwareInfo.hasWifiModule()) {
            val systemId = ActivityMain.getServerHost()
            if (systemId != null && systemId.contains("myair5")) {
                helpText.setText(R.string.monitor_background_help_text_string)
            } else {
                helpText.setText(R.string.monitor_background_help_text_string_ezone)
            }
        } else {
            val systemId = ActivityMain.getServerHost()
            if (systemId != null && systemId.contains("myair5")) {
                helpText.setText(R.string.monitor_background_help_text_phone_string)
            } else {
                helpText.setText(R.string.monitor_background_help_text_phone_string_ezone)
            }
        }

        // The view model is scoped to this fragment, and cleanup runs on every view creation.
        val model = ViewModelProvider(this)[AppItemViewModel::class.java]
        model.cleanup()

        return rootView
    }

    override fun onPause() {
        super.onPause()
        dismissSummaryDialog()
        adapter!!.unregisterMonitorListener()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver)
    }

    override fun onResume() {
        super.onResume()

        adapter!!.registerMonitorListener()
        val filter = IntentFilter("com.renrilin.advantage.monitorUpdate")
        filter.addAction("com.renrilin.advantage.numberOfMonitorUpdate")


        // Register to receive messages.
        LocalBroadcastManager
            .getInstance(requireContext())
            .registerReceiver(
                updateReceiver, filter
            )
        // Broadcasts sent while paused were never received, so the help text is recomputed from
        // the store on every resume.
        synchronized(MasterStore::class.java) {
            updateHelpTextVisibility(MasterStore.getInstance()!!)
        }
    }

    override fun onMonitorOpen(index: Int) {
        // A negative position is ignored.
        if (index < 0) {
            return
        }
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()

            val postCode = master!!.masterData.system.postCode
            // A missing or empty postcode blocks opening any monitor, new or existing, and shows
            // the error dialog instead.
            if (postCode == null || postCode.length == 0) {
                showSaveErrorDialog()
                return
            }

            var i = 1
            val monitor    = master.dataStorage.monitorStore.getMonitorAtPosition(index)
            val editStore  = master.dataStorage.monitorEditStore

            editStore.editMonitorData.clear()
            if (monitor == null) {
                editStore.newMonitor = true
                editStore.newAutoAction = true
                // Tries "Event 1", "Event 2" and so on until checkDuplicateName reports no clash;
                // if Event 1 and Event 2 exist, the new name is Event 3.
                do {
                    editStore.editMonitorData.name = "Event $i"
                    i++
                } while (master.dataStorage.monitorStore
                        .checkDuplicateName(editStore.editMonitorData.name!!)
                )

                // This runs after clear(), so the id search writes into the freshly reset edit
                // data.
                assignNewMonitorId(master)

                val rightNow = Calendar.getInstance()

                // Precedence matters: only the minutes are floored to a multiple of 15 before the
                // hour offset is added, so this rounds down. Example: 14:37 gives
                // 14*60 + 30 = 870.
                var roundedDownTime = rightNow[Calendar.HOUR_OF_DAY] * 60 + // current minutes into the day
                        rightNow[Calendar.MINUTE] / 15 * 15 // round down to nearest 15 minutes
                editStore.editMonitorData.startTime = roundedDownTime

                roundedDownTime += 120 // 2 hours later
                editStore.editMonitorData.endTime = roundedDownTime

                // The end time wraps past midnight. For example, 23:10 rounds to 1380, and adding
                // 120 gives 1500, which becomes 60 (01:00).
                if (roundedDownTime >= 1440) {
                    roundedDownTime = roundedDownTime - 1440
                    editStore.editMonitorData.endTime = roundedDownTime
                }

                editStore.editMonitorData.activeDays = 0
                editStore.editMonitorData.monitorEnabled = true

            } else {
                // editing existing
                editStore.newMonitor = false
                editStore.newAutoAction = false
                // An existing monitor is loaded into the edit data, and both "new" flags are
                // cleared.
                editStore.editMonitorData.update(null, monitor, null)
            }

            val activityMain = ActivityMain.getActivityInstance()

            if (activityMain != null) {
                // The edit screen is requested while the MasterStore lock is still held.
                AppUtils.showMainMessage(activityMain, "FragmentMonitorEdit", 0)
            }
        }
    }

    override fun onMonitorSelected(index: Int) {
        if (index < 0) {
            return
        }
        val activityMain = ActivityMain.getActivityInstance()

        if (activityMain != null) {

            // With a WiFi module a tap only shows the read-only summary; otherwise it goes
            // straight to the phone edit screen.
            if (hardwareInfo.hasWifiModule()) {
                showMonitorSummaryDialog(index)
            } else {
                // monitor selected on phone
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()

                    val monitor = master!!.dataStorage.monitorStore.getMonitorAtPosition(index)
                    val editStore = master.dataStorage.monitorEditStore

                    editStore.editMonitorData.clear()

                    // editing existing
                    editStore.newMonitor = false
                    editStore.newAutoAction = false
                    // Unlike onMonitorOpen, there is no postcode check here, and the monitor found
                    // at the position is passed to update even if it is null.
                    editStore.editMonitorData.update(null, monitor, null)
                }
                // Called after the lock is released.
                AppUtils.showMainMessage(activityMain, "FragmentMonitorEditPhone", 0)
            }
        }
    }

    private fun showSaveErrorDialog() {
        // If an error dialog is already visible, it is left in place rather than recreated.
        if (saveErrorDialog != null && saveErrorDialog!!.isShowing) {
            return
        }

        saveErrorDialog = Dialog(requireContext())
        saveErrorDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        saveErrorDialog!!.setContentView(R.layout.dialog_monitor_save_error)

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        saveErrorDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val title = saveErrorDialog!!.findViewById<TextView>(R.id.dialog_title)
        title.setText(R.string.monitor_dialog_no_postcode_error_title_string)

        val message = saveErrorDialog!!.findViewById<TextView>(R.id.dialog_message)
        message.setText(R.string.monitor_dialog_no_postcode_error_message_string)

        saveErrorDialog!!.findViewById<View>(R.id.buttonOk)
            .setOnClickListener { view: View? -> onSaveErrorOkClicked(this, view) }

        // Only the OK button closes the dialog; touches outside it are ignored.
        saveErrorDialog!!.setCanceledOnTouchOutside(false)
        saveErrorDialog!!.show()
    }

    private fun showMonitorSummaryDialog(position: Int) {
        if (summaryDialog != null && summaryDialog!!.isShowing) {
            return
        }

        summaryDialog = Dialog(requireContext())
        summaryDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        summaryDialog!!.setContentView(R.layout.dialog_monitor_summary)

        summaryDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val summary = summaryDialog!!.findViewById<TextView>(R.id.monitorSummaryText)
        val title = summaryDialog!!.findViewById<TextView>(R.id.dialog_title)

        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()

            val monitor = master!!.dataStorage.monitorStore.getMonitorAtPosition(position)
            // With no monitor at this position, the method returns before show(), so nothing
            // appears.
            if (monitor == null) {
                return
            }

            // Joins the monitor's summary with its auto-action summary; either one may be missing
            // and then adds nothing.
            var summaryString: String = ""

            if (monitor.monitorSummary != null) {
                summaryString = monitor.monitorSummary!!
            }
            val actions = monitor.actions
            if (actions.autoActionSummary != null) {
                summaryString += actions.autoActionSummary
            }
            summary.setText(
                MonitorEditPhoneFragment.buildSummarySpannable(requireContext(), summaryString),
                TextView.BufferType.SPANNABLE
            )
            // Without a name, the title keeps whatever text the layout defines.
            if (monitor.name != null) {
                title.text = monitor.name + " - Summary"
            }
        }

        summaryDialog!!.findViewById<View>(R.id.buttonOkDialogMonitorSummary)
            .setOnClickListener { view: View? -> onSummaryOkClicked(this, view) }
        summaryDialog!!.setCanceledOnTouchOutside(false)
        summaryDialog!!.show()
    }

    /**
     * Setting the field to null lets the next showSaveErrorDialog build a new dialog.
     */
    private fun dismissSaveErrorDialog() {
        if (saveErrorDialog != null) {
            saveErrorDialog!!.dismiss()
            saveErrorDialog = null
        }
    }

    private fun dismissSummaryDialog() {
        if (summaryDialog != null) {
            summaryDialog!!.dismiss()
            summaryDialog = null
        }
    }


    private fun assignNewMonitorId(master: MasterStore) {
        val monitors = master.dataStorage.monitorStore

        val monitor = master.dataStorage.monitorEditStore.editMonitorData

        var idAssigned = false
        // Candidate ids run "n10001", "n10002" and so on, and the first one not found in the
        // monitor store is used. If n10001 and n10002 exist, the id is n10003.
        var nextId = 10001
        while (!idAssigned) {
            monitor.id = "n" + nextId
            if (monitors.getMonitor(monitor.id) == null) {
                idAssigned = true
            } else {
                nextId++
                if (nextId > 10020) {
                    AppUtils.reportException(NullPointerException("Monitor Id overflow"))
                }
            }
        }
    }

    private fun updateHelpTextVisibility(master: MasterStore) {
        // The help text is visible only when the count of real monitors is zero.
        val count = master.dataStorage.monitorStore.numberOfRealMonitor()
        if (count == 0) {
            helpText.visibility = View.VISIBLE
        } else {
            helpText.visibility = View.GONE
        }
    }

    companion object {
        private val TAG: String = MonitorsFragment::class.java.simpleName

        /**
         * This takes the fragment explicitly, so the receiver can pass in the instance it got from
         * its weak reference.
         */
        private fun onMonitorsChanged(frag: MonitorsFragment, master: MasterStore) {
            frag.updateHelpTextVisibility(master)
        }

        /**
         * Wired to the OK button of the postcode error dialog; the clicked view is not used.
         */
        private fun onSaveErrorOkClicked(frag: MonitorsFragment, view: View?) {
            frag.dismissSaveErrorDialog()
        }

        private fun onSummaryOkClicked(frag: MonitorsFragment, view: View?) {
            frag.dismissSummaryDialog()
        }
    }
}
