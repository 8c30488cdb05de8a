/*
 * Draws one monitor tile in a list and keeps it in step with the monitor store. bind only records
 * which monitor id sits at a position. registerBroadcasts then listens for local monitor-update
 * broadcasts and draws that monitor from MasterStore, and each later broadcast redraws the tile
 * only if its id matches the recorded one. Every store read here holds a lock on the MasterStore
 * class. Clicks pass the adapter position to MonitorListener, and the empty state decides whether
 * a name-button click opens or selects.
 */
package com.renrilin.advantage.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MonitorData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Tile for one monitor; the shown monitor is followed by id through local
 * "com.renrilin.advantage.monitorUpdate" broadcasts while registered.
 */
class MonitorViewHolder(
    view: View,
    private val listener: MonitorListener
) : LightViewHolderBase(view), View.OnClickListener {
    /**
     * The root view must be a LinearLayout, or constructing the holder throws ClassCastException.
     */
    private val container: LinearLayout = view as LinearLayout
    private val plusImage: ImageView = view.findViewById(R.id.plus_image)
    private val editButton = view.findViewById<Button>(R.id.button_edit_monitor)
    private val pencilImage = view.findViewById<ImageView>(R.id.image_pencil)
    private val monitorButton = view.findViewById<ViewScaledMonitorName>(R.id.monitor_button)
    private val monitorButtonForPhone = view.findViewById<ViewScaledMonitorName>(R.id.monitor_button_for_phone)
    private val fullMonitorButton = view.findViewById<ViewScaledMonitorName>(R.id.full_monitor_button)
    private val timeLayout = view.findViewById<LinearLayout>(R.id.timeLayout)
    private val enabledActionsText = view.findViewById<TextView>(R.id.txtEnabledActions)
    private val monitorTimeText = view.findViewById<TextView>(R.id.txtMonitorTime)
    private val statusText = view.findViewById<TextView>(R.id.status)
    /**
     * Kept so bindMonitor can put back the background that showEmptyState sets to null.
     */
    private val monitorButtonBackground = monitorButton.background
    /**
     * One receiver per holder, so unregisterBroadcasts removes the same instance that
     * registerBroadcasts added.
     */
    private val monitorReceiver = MonitorUpdateReceiver(this)
    /**
     * Id the tile follows. bind and bindMonitor set it, and it is cleared when no monitor is
     * found; broadcasts for any other id are ignored.
     */
    private var selectedMonitorId: String? = null
    /**
     * True while the plus-image layout is shown; onClick then takes the open path instead of the
     * select path for the name buttons.
     */
    private var emptyState = false

    init {
        editButton.setOnClickListener(this)
        monitorButton.setOnClickListener(this)
        monitorButtonForPhone.setOnClickListener(this)
        fullMonitorButton.setOnClickListener(this)
    }

    /** Shows the tile as picked or not; a recycled tile starts unpicked. */
    fun setChecked(checked: Boolean) {
        container.isSelected = checked
    }

    /**
     * Sets today's calendar to the given hour and minute and formats it as 12-hour time with a
     * marker, so (13, 5) gives "01:05 PM"; the marker text follows the default locale.
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val cal = Calendar.getInstance()
        val formatter: DateFormat = SimpleDateFormat("hh:mm a")
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return formatter.format(cal.time)
    }

    /**
     * A null monitor switches to the empty layout and drops the followed id. A non-null monitorId
     * that differs from the followed one returns at once, so updates for other monitors leave the
     * tile alone; registerBroadcasts passes null to skip that check.
     */
    private fun bindMonitor(monitor: MonitorData?, monitorId: String?) {
        if (monitor == null) {
            showEmptyState()
            selectedMonitorId = null
            return
        } else if (monitorId != null && monitorId != selectedMonitorId) {
            return
        }
        emptyState = false
        container.visibility = View.VISIBLE
        plusImage.visibility = View.GONE
        monitorButton.background = monitorButtonBackground
        editButton.visibility = View.VISIBLE
        pencilImage.visibility = View.VISIBLE
        enabledActionsText.visibility = View.VISIBLE
        timeLayout.visibility = View.VISIBLE
        fullMonitorButton.visibility = View.GONE
        monitorButton.text = monitor.name
        monitorButtonForPhone.text = monitor.name

         selectedMonitorId = monitor.id

        // The !! makes a null monitorEnabled throw NullPointerException.
        if (monitor.monitorEnabled!!) {
            val actions = ArrayList<String>()
            if (monitor.actions.notificationEnabled == true) actions.add("Notify")
            if (monitor.actions.autoActionEnabled == true) actions.add("Action")
            if (monitor.actions.launchMyAppEnabled == true) actions.add("App")
            val actionString = StringBuilder()
            // Uses ", " between items and " & " before the last one. All three give "Notify,
            // Action & App", two give "Notify & App", one gives just that word, and none gives an
            // empty string.
            for (i in 0 until actions.size) {
                if (i > 0) {
                    actionString.append(if (i == actions.size - 1) " & " else ", ")
                }
                actionString.append(actions[i])
            }
            statusText.text = actionString.toString()
            val startTime = monitor.startTime
            val endTime = monitor.endTime
            // Times are minutes after midnight: 570 becomes 9 and 30, shown as "09:30 AM". If
            // either time is null, the previous text stays.
            if (startTime != null && endTime != null) {
                val startTimeStr = formatTime(startTime / 60, startTime % 60)
                val endTimeStr = formatTime(endTime / 60, endTime % 60)
                monitorTimeText.text = "$startTimeStr - $endTimeStr"
            }
        } else {
            statusText.text = ""
            monitorTimeText.text = "DISABLED"
        }
        // Without the service, the edit controls are hidden and the phone name button replaces the
        // main one. The main button is made INVISIBLE, not GONE, so it keeps its space.
        val hardwareDetector: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
        if (!hardwareDetector.isAaServiceInstalled()) {
            pencilImage.visibility = View.GONE
            editButton.visibility = View.GONE
            monitorButton.visibility = View.INVISIBLE
            monitorButtonForPhone.visibility = View.VISIBLE

        }

    }

    private fun showEmptyState() {
        // With no main activity, the install check is skipped and the empty layout is drawn. With
        // the service absent, the whole tile is hidden and emptyState keeps its old value.
        if (ActivityMain.getMainActivity() != null) {
            val hardwareDetector: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
            if (!hardwareDetector.isAaServiceInstalled()) {
                container.visibility = View.GONE
                return
            }
        }

        emptyState = true
        plusImage.visibility = View.VISIBLE
        monitorButton.background = null
        monitorButton.text = ""
        monitorButtonForPhone.text = ""
        editButton.visibility = View.GONE
        pencilImage.visibility = View.GONE
        enabledActionsText.visibility = View.INVISIBLE
        timeLayout.visibility = View.INVISIBLE
        fullMonitorButton.visibility = View.VISIBLE
    }



    /**
     * Only records the id at this position; drawing happens in registerBroadcasts and on
     * broadcasts. A position with no monitor clears the id.
     */
    override fun bind(position: Int) {
        // Takes the same class lock as the other store reads in this holder.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val dataStore = masterStore.dataStorage

            val monitorStore = dataStore.monitorStore

           val monitor = monitorStore.getMonitorAtPosition(position)
            if (monitor != null) {

                selectedMonitorId = monitor.id
            } else {
                selectedMonitorId = null
            }
        }
    }

    /**
     * The weak reference keeps a registered receiver from holding a discarded holder alive. Once
     * the holder is collected, broadcasts are dropped.
     */
    private class MonitorUpdateReceiver(viewHolderMonitor: MonitorViewHolder) : BroadcastReceiver() {
        private val viewHolderRef = WeakReference(viewHolderMonitor)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = viewHolderRef.get() ?: return
            when (intent.action) {
                "com.renrilin.advantage.monitorUpdate" -> {
                    val monitorId = intent.getStringExtra("monitorId")
                    // Updates with no id, and ids the store does not return, leave the tile as it
                    // is; it is not cleared.
                    if (monitorId.isNullOrEmpty()) {
                        return
                    }
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val dataStore = masterStore.dataStorage

                        val monitorStore = dataStore.monitorStore

                        val monitor = monitorStore.getMonitor(monitorId)
                        if (monitor != null) {
                            // Passing the id lets bindMonitor drop the update unless it matches
                            // the followed monitor.
                            viewHolder.bindMonitor(monitor, monitorId)
                        }
                    }


                }

                // A null action is only logged, and any other action does nothing.
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
            }

        }
    }


    /**
     * Unregistering first means repeated calls leave a single registration. After registering, it
     * draws the followed monitor with no id filter; if the store returns nothing for that id, the
     * empty layout is shown.
     */
    fun registerBroadcasts(context: Context) {
        unregisterBroadcasts(context)
        Timber.d("registerBroadcasts")

        val filterUpdate = IntentFilter("com.renrilin.advantage.monitorUpdate")
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(monitorReceiver, filterUpdate)

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val dataStore = masterStore.dataStorage

            val monitorStore = dataStore.monitorStore

            val monitor = monitorStore.getMonitor(selectedMonitorId)
            bindMonitor(monitor, null)
        }

    }
    /**
     * An IllegalArgumentException from unregistering is logged, not rethrown, so
     * registerBroadcasts can call this before anything is registered.
     */
    fun unregisterBroadcasts(context: Context) {
        Timber.d("unregisterBroadcasts")
        try {
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(monitorReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }

    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_edit_monitor -> {
                // an expired activation shows the activation screen instead
                if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                    val activity = ActivityMain.getMainActivity()
                    if (activity != null) {
                        AppUtils.showMainMessage(activity, "FragmentActivation", 0)
                    }
                } else {
                    // adapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter
                    // updates, and it is passed on unchanged.
                    val position: Int = adapterPosition
                    listener.onMonitorOpen(position)
                }
            }
            R.id.monitor_button,
            R.id.monitor_button_for_phone,
            R.id.full_monitor_button-> {
            // An empty tile follows the edit button's path, including the activation check, while
            // a filled tile reports a selection.
            if (emptyState) {
                if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                    val activity = ActivityMain.getMainActivity()
                    if (activity != null) {
                        AppUtils.showMainMessage(activity, "FragmentActivation", 0)
                    }
                } else {
                    val position: Int = adapterPosition
                    listener.onMonitorOpen(position)
                }
            } else {
                val position = adapterPosition
                listener.onMonitorSelected(position)
            }

            }
            else -> {

            }
        }
    }

    /**
     * Gets the adapter position from clicks: onMonitorOpen for the edit button and empty tiles,
     * onMonitorSelected for name buttons on a filled tile.
     */
    interface MonitorListener {
        fun onMonitorOpen(monitorPosition: Int)
        fun onMonitorSelected(monitorPosition: Int)
    }

    companion object {

        private val TAG = MonitorViewHolder::class.java.simpleName
    }
}
