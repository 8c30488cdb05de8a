/*
 * Shows one schedule snapshot slot of a list row: its name, the weekdays it runs on, whether it is
 * enabled and its time, or a "+" placeholder when the store has no snapshot at this adapter
 * position. Data is read from the MasterStore singleton while holding the lock on the MasterStore
 * class. registerBroadcasts subscribes a local receiver to schedule update broadcasts and
 * immediately does a full bind. After that, each broadcast that names a snapshot id rebinds the
 * row only if the id matches the snapshot at this position. Taps and long presses on the name
 * report the adapter position to the ProgramListener.
 */
package com.renrilin.advantage.aircon

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar

class SnapshotViewHolder(view: View, private val enabledColor: Int, private val activeColor: Int, private val inActiveColor: Int, private val programListener: ProgramListener) : LightViewHolderBase(view), View.OnClickListener, View.OnLongClickListener {

    interface ProgramListener {
        fun onProgramSelected(position: Int)
    }

    companion object {
        private val TAG: String = SnapshotViewHolder::class.java.simpleName
    }

    /**
     * Holds the view holder only weakly, so a registered receiver does not keep it reachable; once
     * it has been collected, onReceive returns early and the broadcast is dropped.
     */
    private class SnapshotReceiver(viewHolderSnapShot: SnapshotViewHolder) : BroadcastReceiver() {
        private val viewHolder: WeakReference<SnapshotViewHolder>

        init {
            viewHolder = WeakReference(viewHolderSnapShot)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = viewHolder.get() ?: return
            Timber.d("DBG DB ViewHolderSnapshot.onReceive broadcast of %d", viewHolder.adapterPosition)
            intent.action?.let {
                when (it) {
                    "com.renrilin.advantage.scheduleDataUpdate" -> {
                        val snapshotId = intent.getStringExtra("snapshotId")
                        Timber.d("DBG DB receiving scheduleDataUpdate broadcast")
                        // A missing or empty snapshotId is ignored, so only targeted updates cause
                        // a rebind; a non-empty id is passed on and bindSnapshot decides whether
                        // it concerns this row.
                        if (snapshotId != null && snapshotId.isNotEmpty()) {
                            Timber.d("DBG DB receiving scheduleDataUpdate broadcast for $snapshotId")
                            // Binds under the same MasterStore class lock that registerBroadcasts
                            // takes for its full bind.
                            synchronized(MasterStore::class.java) { viewHolder.bindSnapshot(MasterStore.getInstance(), snapshotId) }
                        }
                    }
                    else -> {}
                }
            } ?: Timber.d("Warning null intent.getAction")
        }
    }

    private val nameText: TextView = view.findViewById(R.id.txtProgramName)
    private val nameLayout: LinearLayout = view.findViewById(R.id.layoutprogramname)
    private val daysLayout: LinearLayout = view.findViewById(R.id.daysAndTimeLayout)
    private val mondayText: TextView = view.findViewById(R.id.Monday)
    private val tuesdayText: TextView = view.findViewById(R.id.Tuesday)
    private val wednesdayText: TextView = view.findViewById(R.id.Wednesday)
    private val thursdayText: TextView = view.findViewById(R.id.Thursday)
    private val fridayText: TextView = view.findViewById(R.id.Friday)
    private val saturdayText: TextView = view.findViewById(R.id.Saturday)
    private val sundayText: TextView = view.findViewById(R.id.Sunday)
    private val timeText: TextView = view.findViewById(R.id.txtProgramTime)
    private val disableText: TextView = view.findViewById(R.id.disableLayout)
    /**
     * Uses a 12-hour clock with an AM/PM marker, so hour 17 and minute 5 format as "05:05 PM"; the
     * marker text follows the default locale.
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("hh:mm a")
    /**
     * Reused for every format call; only hour and minute are ever set, so the date part stays as
     * it was when the holder was created and does not show in the "hh:mm a" output.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    private val stopCalendar: Calendar = Calendar.getInstance()

    private val receiver: BroadcastReceiver = SnapshotReceiver(this)

    init {
        nameText.setOnClickListener(this)
        nameText.setOnLongClickListener(this)
    }

    /**
     * Fills the two shared calendars and joins their formatted times, e.g. 6, 30, 18, 0 gives
     * "06:30 AM - 06:00 PM".
     */
    private fun formatTimeRange(startHour: Int, startMinute: Int, stopHour: Int, stopMinute: Int): String {
        startCalendar[Calendar.HOUR_OF_DAY] = startHour
        startCalendar[Calendar.MINUTE] = startMinute
        stopCalendar[Calendar.HOUR_OF_DAY] = stopHour
        stopCalendar[Calendar.MINUTE] = stopMinute
        val startTime = timeFormat.format(startCalendar.time)
        val stopTime = timeFormat.format(stopCalendar.time)
        return "$startTime - $stopTime"
    }

    private fun hasSchedule(snapshot: Snapshot): Boolean {
        return !(snapshot.startTime == 0 && snapshot.stopTime == 0)
    }

    /**
     * A null snapshotId means a full bind of whatever sits at adapterPosition. A non-null id
     * updates the row only when it equals that snapshot's id. An absent snapshot turns the row
     * into the empty "+" slot.
     */
    private fun bindSnapshot(master: MasterStore, snapshotId: String?) {
        Timber.d("DBG DB ViewHolderSnapshot.update:%s", snapshotId)
        val snapshot = master.getSnapshotAtPosition(adapterPosition)
        if (snapshot == null)
            showEmptySlot()
        else {
            // The broadcast reaches every registered row, so rows that hold a different snapshot
            // return here without changing any view.
            if (snapshotId != null && snapshotId != snapshot.snapshotId)
                return
            Timber.d("DBG DB Updating snapshot %s", snapshot.snapshotId)
            nameText.text = snapshot.name

            // activeDays is a bit mask with Sunday at 1 and Monday through Saturday at 2 to 64;
            // e.g. 62 = 2+4+8+16+32 lights Monday to Friday and greys Sunday and Saturday. A null
            // mask greys all seven days.
            val days = snapshot.activeDays
            if (days != null && days and 2 == 2)
                mondayText.setTextColor(activeColor)
            else
                mondayText.setTextColor(inActiveColor)
            if (days != null && days and 4 == 4)
                tuesdayText.setTextColor(activeColor)
            else
                tuesdayText.setTextColor(inActiveColor)
            if (days != null && days and 8 == 8)
                wednesdayText.setTextColor(activeColor)
            else
                wednesdayText.setTextColor(inActiveColor)
            if (days != null && days and 16 == 16)
                thursdayText.setTextColor(activeColor)
            else
                thursdayText.setTextColor(inActiveColor)
            if (days != null && days and 32 == 32)
                fridayText.setTextColor(activeColor)
            else
                fridayText.setTextColor(inActiveColor)
            if (days != null && days and 64 == 64)
                saturdayText.setTextColor(activeColor)
            else
                saturdayText.setTextColor(inActiveColor)
            if (days != null && days and 1 == 1)
                sundayText.setTextColor(activeColor)
            else
                sundayText.setTextColor(inActiveColor)

            // showEmptySlot hides this layout, so a reused row has to make it visible again.
            if (daysLayout.visibility != View.VISIBLE)
                daysLayout.visibility = View.VISIBLE

            // A null enabled flag is handled like false: normal background, disabled label shown,
            // time hidden.
            if (snapshot.enabled != null && snapshot.enabled!!) {
                nameLayout.setBackgroundResource(R.drawable.blue_button_snapshot)
                nameText.setTextColor(enabledColor)
                disableText.visibility = View.GONE
                timeText.visibility = View.VISIBLE
            } else {
                nameLayout.setBackgroundResource(R.drawable.round_button_normal_snapshot)
                nameText.setTextColor(activeColor)
                disableText.visibility = View.VISIBLE
                timeText.visibility = View.GONE
            }
            AirconFunctions.getCurrentAirconKey()
            // startTime and stopTime are split into hours and minutes of the day and must be
            // non-null here, because the !! operators throw otherwise. When isZone10Unit26 returns
            // true, only the start time is shown, centred; e.g. startTime 450 gives hour 7, minute
            // 30, "07:30 AM".
            if (AirconFunctions.isZone10Unit26(master.currentAircon)) {
                startCalendar[Calendar.HOUR_OF_DAY] = snapshot.startTime!! / 60
                startCalendar[Calendar.MINUTE] = snapshot.startTime!! % 60
                val startTime = timeFormat.format(startCalendar.time)
                val lp = timeText.layoutParams as LinearLayout.LayoutParams
                lp.gravity = Gravity.CENTER
                timeText.layoutParams = lp
                timeText.text = startTime
            } else {
                // The gravity is reset because the same TextView may have been centred by an
                // earlier bind of this reused row.
                val lp = timeText.layoutParams as LinearLayout.LayoutParams
                lp.gravity = Gravity.NO_GRAVITY
                timeText.layoutParams = lp
                // Both values are split the same way, e.g. start 1020 and stop 1320 give "05:00 PM
                // - 10:00 PM".
                timeText.text = formatTimeRange(snapshot.startTime!! / 60, snapshot.startTime!! % 60,
                        snapshot.stopTime!! / 60, snapshot.stopTime!! % 60)
            }
        }
    }

    /**
     * Turns the row into a "+" button for an unused slot and hides the weekday layout with
     * INVISIBLE, so the row keeps its height.
     */
    private fun showEmptySlot() {
        nameLayout.setBackgroundResource(R.drawable.round_button_normal_snapshot)
        nameText.setTextColor(activeColor)
        nameText.text = "+"
        disableText.visibility = View.GONE
        daysLayout.visibility = View.INVISIBLE
    }

    override fun bind(position: Int) {

    }

    /**
     * Unregistering first keeps the receiver from being registered twice when this is called again
     * for the same holder. The full bind afterwards shows current data without waiting for a
     * broadcast.
     */
    fun registerBroadcasts() {
        unregisterBroadcasts()
        Timber.d("DBG DB registerBroadcasts for ViewHolderSnapShot")
        val broadcastFilter = IntentFilter("com.renrilin.advantage.scheduleDataUpdate")
        val context = nameText.context
        context?.let {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(receiver, broadcastFilter)
        }
        synchronized(MasterStore::class.java) {
            bindSnapshot(MasterStore.getInstance(), null)
        }
    }

    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts")
        val context = nameText.context
        // An IllegalArgumentException thrown here goes to AppUtils.logFatalError instead of
        // propagating to the caller.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logFatalError(e)
        }

    }

    override fun onClick(v: View) {
        programListener.onProgramSelected(adapterPosition)
    }

    /**
     * Returns false, so the long press is not marked as consumed.
     */
    override fun onLongClick(v: View): Boolean {
        programListener.onProgramSelected(adapterPosition)
        return false
    }
}
