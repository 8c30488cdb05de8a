/*
 * Shows one light alarm as a list row, or a "plus" placeholder when no alarm exists at that
 * position. bind looks the alarm up by adapter position in the shared MasterStore and records its
 * id in alarmId. After that, every redraw looks the alarm up again by that id. registerReceivers
 * subscribes to local "lightAlarmUpdate" broadcasts, and the receiver redraws only when a
 * broadcast names the id this row currently shows. Every store read is made while holding the lock
 * on the MasterStore class. A click on the scene button passes the adapter position to
 * AlarmListener.onAlarmToggle and then redraws.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.data.LightAlarm
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * enabledColor and disabledColor tint both the clock icon and the status text, depending on
 * whether the alarm's timer is on.
 */
class LightAlarmViewHolder(
    private val mainView: View,
    private val viewType: Int,
    private val enabledColor: Int,
    private val disabledColor: Int,
    private val alarmListener: AlarmListener
) : LightViewHolderBase(mainView) {

    // receivers for broadcast events
    private val alarmReceiver = AlarmReceiver(this)

    /**
     * Id of the alarm this row currently shows, or null while the placeholder is shown. bindAlarm
     * draws nothing for an alarm whose id differs, so this value decides which store updates reach
     * the views.
     */
    private var alarmId: String? = null
    private val sceneImage: ImageView = mainView.findViewById(R.id.light_scene_image)
    private val sceneButton: ImageView = mainView.findViewById(R.id.light_scene_button)
    private val alarmName: TextView = mainView.findViewById(R.id.alarm_name)
    private val alarmStatus: TextView = mainView.findViewById(R.id.alarm_status)
    private val clockImage: ImageView = mainView.findViewById(R.id.clock_image)
    private val mondayText: TextView = mainView.findViewById(R.id.Monday)
    private val tuesdayText: TextView = mainView.findViewById(R.id.Tuesday)
    private val wednesdayText: TextView = mainView.findViewById(R.id.Wednesday)
    private val thursdayText: TextView = mainView.findViewById(R.id.Thursday)
    private val fridayText: TextView = mainView.findViewById(R.id.Friday)
    private val saturdayText: TextView = mainView.findViewById(R.id.Saturday)
    private val sundayText: TextView = mainView.findViewById(R.id.Sunday)
    private val programTimeText: TextView = mainView.findViewById(R.id.txtProgramTime)

    companion object {
        private val TAG = LightAlarmViewHolder::class.java.simpleName
    }

    init {
        sceneButton.setOnClickListener(this)
    }

    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val alarm =
                MasterStore.getInstance().dataStorage.lightAlarms.getAlarmAtPosition(position)
            // A missing alarm shows the placeholder and clears alarmId.
            alarmId = alarm?.id
            // alarmId is set just above, so the id check inside bindAlarm passes for the alarm
            // that was just fetched.
            bindAlarm(alarm)
        }
    }

    fun registerReceivers() {
        // Unregistering first means that calling this twice still leaves a single registration of
        // alarmReceiver.
        unregisterReceivers()
        Timber.d("registerBroadcasts")
        val context: Context? = sceneImage.context
        // With no context, no receiver is registered, but the alarm is still redrawn below.
        if (context != null) {
            val filter = IntentFilter("com.renrilin.advantage.lightAlarmUpdate")
            LocalBroadcastManager.getInstance(context).registerReceiver(alarmReceiver, filter)
        }
        synchronized(MasterStore::class.java) {
            // Redrawing from the store here picks up changes made while the receiver was not
            // registered.
            val alarm = MasterStore.getInstance().dataStorage.lightAlarms.getAlarm(alarmId)
            bindAlarm(alarm)
        }
    }

    fun unregisterReceivers() {
        Timber.d("unregisterBroadcasts")
        val context = sceneImage.context
        // An IllegalArgumentException from unregistering is logged and not rethrown.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(alarmReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    override fun onClick(v: View) {
        Timber.d("onClick")
        var noAlarm = false
        synchronized(MasterStore::class.java) {
            // The alarm is fetched before onAlarmToggle runs, and that same reference is redrawn
            // afterwards. If there was no alarm, nothing is redrawn and the placeholder stays.
            val alarm = MasterStore.getInstance().dataStorage.lightAlarms.getAlarm(alarmId)
            if (alarm == null) {
                noAlarm = true
            }
            // In init, the holder sets itself as click listener only on sceneButton.
            when (v.id) {
                R.id.light_scene_button -> {
                    Timber.d("light alarm button pressed")
                    alarmListener.onAlarmToggle(adapterPosition)
                }
            }
            if (!noAlarm) {
                bindAlarm(alarm)
            }
        }
    }

    private fun bindAlarm(alarm: LightAlarm?) {

        if (alarm == null) {
            showAddPlaceholder()
            alarmId = null
            return
        }
        // This drops stale data. For example, an update for alarm "A" that arrives after the row
        // was rebound to alarm "B" is ignored.
        if (alarm.id != alarmId) {
            // alarm has changed return;
            return
        }
        Timber.d("Updating alarm ${alarm.id}")
        // Clears the plus image that showAddPlaceholder may have set.
        sceneImage.setImageDrawable(null)
        alarmId = alarm.id
        // Makes visible again the views that showAddPlaceholder hides.
        mainView.visibility = View.VISIBLE
        alarmName.visibility = View.VISIBLE
        alarmStatus.visibility = View.VISIBLE
        clockImage.visibility = View.VISIBLE
        if (alarm.timerEnabled != null && alarm.startTime != null && alarm.timerEnabled!!) {
            // startTime is split into minutes of the day. For example, 450 gives hour 7 and minute
            // 30, shown as "07:30 AM" in an English locale.
            alarmStatus.text = formatTime(alarm.startTime!! / 60, alarm.startTime!! % 60)
            clockImage.setColorFilter(enabledColor);
            alarmStatus.setTextColor(enabledColor);
        } else {
            alarmStatus.text = "DISABLED"
            alarmStatus.setTextColor(disabledColor);
            clockImage.setColorFilter(disabledColor);
        }
        // When name is null, alarmName keeps the text it had before.
        if (alarm.name != null) {
            alarmName.text = alarm.name
        }
    }

    /**
     * Builds a Calendar for now with only the hour and minute replaced. "hh" gives a zero-padded
     * 12-hour clock and "a" adds the AM/PM marker, so hour 13, minute 5 gives "01:05 PM".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val cal = Calendar.getInstance()
        val simpleDateFormat: DateFormat = SimpleDateFormat("hh:mm a")
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return simpleDateFormat.format(cal.time)
    }

    private fun showAddPlaceholder() {

        val context = sceneImage.context
        val service: ConnectionMonitor = KoinJavaComponent.get(ConnectionMonitor::class.java)

        // Without the service installed, the whole row is hidden and none of the placeholder views
        // are set.
        if (!service.isAaServiceInstalled) {
            mainView.visibility = View.INVISIBLE
            return
        }

        sceneImage.setImageResource(R.drawable.plus);
        alarmName.visibility = View.INVISIBLE
        alarmStatus.visibility = View.INVISIBLE
        clockImage.visibility = View.INVISIBLE
    }

    /**
     * Holds the holder through a WeakReference, so the registered receiver does not keep the
     * holder reachable. Once the holder is collected, broadcasts are ignored.
     */
    private class AlarmReceiver(viewHolderAlarm: LightAlarmViewHolder) : BroadcastReceiver() {

        private val viewHolder: WeakReference<LightAlarmViewHolder> =
            WeakReference(viewHolderAlarm)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = viewHolder.get() ?: return

            // Get extra data included in the Intent
            if (null == intent.action) {
                Timber.d("Warning null intent.getAction")
                return
            }
            when (intent.action) {
                "com.renrilin.advantage.lightAlarmUpdate" -> {

                    val alarmId = intent.getStringExtra("alarmID")
                    // Broadcasts without an alarm id, or for ids other than this holder's, are
                    // ignored.
                    if (alarmId == null || alarmId.isEmpty() || alarmId != viewHolder.alarmId) {
                        return
                    }
                    // The alarm is read from the store again by id; the intent carries only the
                    // "alarmID" extra used above.
                    synchronized(MasterStore::class.java) {
                        viewHolder.bindAlarm(
                            MasterStore.getInstance().dataStorage.lightAlarms.getAlarm(alarmId)
                        )
                    }
                }
            }
        }
    }

    /**
     * The positions passed in come from adapterPosition, which is RecyclerView.NO_POSITION (-1)
     * when the holder is not bound to an item.
     */
    interface AlarmListener {
        fun onAlarmToggle(position: Int)
        fun onAlarmClick(position: Int)
    }
}
