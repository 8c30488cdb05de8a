/*
 * Shows one sensor row in a list: its name, a reachable or disabled status, motion with the time
 * since the last motion, a rounded temperature and a light-level badge. bind records which thing
 * the row shows. registerBroadcasts then listens for the local "sensorDataUpdate" broadcast and
 * redraws the row straight away from the current store data. Later broadcasts reach the weakly
 * held holder through SensorReceiver, which redraws only when the broadcast's roomId matches the
 * row's thingId. Every read of the shared thing store is done while holding the lock on the
 * MasterStore class object.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class SensorViewHolder internal constructor(view: View, viewType: Int) : LightViewHolderBase(view) {

    /**
     * Id of the thing this row shows. It is compared with each broadcast's roomId and used to look
     * up the item. If bind finds no item, it keeps its earlier value.
     */
    private var thingId: String? = ""

    private val motionImage: ImageView = view.findViewById(R.id.motionImage)
    private val sensorName: TextView = view.findViewById(R.id.sensorName)
    private val sensorStatus: TextView = view.findViewById(R.id.sensorStatus)
    private val lastMotion: TextView = view.findViewById(R.id.lastMotion)
    private val sensorTemperature: TextView = view.findViewById(R.id.sensorTemperature)
    private val errorButton: Button = view.findViewById(R.id.buttonError)
    private val lightLevelBadge: ImageView = view.findViewById(R.id.sensorLightLevelBadge)
    private val debugText: TextView = view.findViewById(R.id.debugText)

    /**
     * One receiver per holder, so unregisterBroadcasts removes the same instance that
     * registerBroadcasts added.
     */
    private val receiver = SensorReceiver(this)

    init {
        // Hidden from view, but updateSensorViews still fills it with raw temperature and
        // light-level values.
        debugText.visibility = View.INVISIBLE
    }

    override fun bind(position: Int) {
        // Every store access in this class and in SensorReceiver locks the same MasterStore class
        // object.
        synchronized(MasterStore::class.java) {
            val expandedItemByPosition = MasterStore.getInstance().dataStorage
                    .thingStore.getExpandedItemByPosition(position)
            if (expandedItemByPosition != null) {
                thingId = expandedItemByPosition.id
            }
        }
        Timber.d("onBind $thingId")
    }

    fun registerBroadcasts() {
        // Unregistering first means a repeated call leaves one registration of this receiver, not
        // two.
        unregisterBroadcasts()
        Timber.d("registerBroadcasts $thingId")
        val context: Context? = itemView.context
        if (context != null) {
            val filter = IntentFilter("com.renrilin.advantage.sensorDataUpdate")
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }

        // dispatch any changes that have happened since we last ran
        synchronized(MasterStore::class.java) {
            val item = MasterStore.getInstance().dataStorage
                    .thingStore.getItem(thingId)
            if (item != null) {
                // The id is taken back from the found item before drawing, so the row shows the
                // state held in the store now, not only what later broadcasts report.
                thingId = item.id
                updateSensorViews(item)
            }
        }
    }

    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $thingId")
        val context: Context? = itemView.context
        if (context != null) {
            try {
                if (receiver != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
                }
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException from unregistering is logged and not rethrown, so
                // callers can call this whether or not the receiver is registered.
                AppUtils.logException(e)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }


    private class SensorReceiver(viewHolderSensor: SensorViewHolder) :
            BroadcastReceiver() {
        /**
         * Held weakly so a registered receiver does not keep the holder alive. onReceive returns
         * quietly once the holder is gone.
         */
        private val holder: WeakReference<SensorViewHolder> = WeakReference(viewHolderSensor)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = holder.get() ?: return
            val action = intent.action
            if (action != null) {
                if (action == "com.renrilin.advantage.sensorDataUpdate") {
                    val roomId: String? = intent.getStringExtra("roomId")
                    // Only updates for this row's id redraw it. Updates for other ids are ignored
                    // without logging, and a missing roomId is logged.
                    if (roomId != null && roomId == viewHolder.thingId) {
                        synchronized(MasterStore::class.java) {
                            val item = MasterStore.getInstance().dataStorage
                                    .thingStore.getItem(viewHolder.thingId)
                            if (item != null) {
                                viewHolder.updateSensorViews(item)
                            } else {
                                Timber.d("Warning cannot find data for sensor " + viewHolder.thingId)
                            }
                        }
                    } else if (roomId == null) {
                        Timber.d("Warning - receiving broadcast with null roomID")
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    /**
     * Redraws every widget from the item's sensor data. Offline sensors get a warning look and an
     * early return. Online sensors get presence, temperature, light level and the debug text.
     */
    private fun updateSensorViews(thingItem: ThingItem?) {
        if (thingItem == null) {
            Timber.d("Warning no data for this sensor!")
            return
        }
        val sensorData = thingItem.sensor
        if (sensorData == null) {
            Timber.d("Warning no data for this sensor!")
            return
        }
        Timber.d("Updating sensor $thingId")

        if (sensorData.name != null) {
            sensorName.text = sensorData.name
        }

        // A null reachable or enabled value counts as false. For example, reachable=true with
        // enabled=null takes the offline branch.
        if (sensorData.reachable == null || !sensorData.reachable!!
                || sensorData.enabled == null || !sensorData.enabled!!) {
            // off line
            if (sensorData.enabled != null && sensorData.enabled == false) {
                sensorStatus.text = "disabled"
            } else {
                sensorStatus.text = "unreachable"
            }

            sensorStatus.setTextColor(sensorStatus.resources.getColor(R.color.no_location_found_color))
            lastMotion.text = ""
            sensorTemperature.text = ""
            motionImage.setImageResource(R.drawable.motionexclamation)
            lightLevelBadge.visibility = View.INVISIBLE
            errorButton.visibility = View.VISIBLE
            // The error button is only visible and clickable while the sensor is offline. The
            // online branch hides it and removes the listener.
            errorButton.setOnClickListener(this)
            return
        } else {
            sensorStatus.setTextColor(sensorStatus.resources.getColor(R.color.darkgrey))
            errorButton.visibility = View.GONE
            errorButton.setOnClickListener(null)
            // presence
            if (sensorData.presence != null) {
                if (sensorData.presence!!) {
                    sensorStatus.text = "Motion detected"
                    motionImage.setImageResource(R.drawable.motiondetected)
                    // While motion is present, "Now" appears only if the store also has a minutes
                    // value. Otherwise the line is blank.
                    if (sensorData.minutesFromLastPresence != null) {
                        lastMotion.text = "Now"
                    } else {
                        lastMotion.text = ""
                    }
                } else {
                    sensorStatus.text = "No motion"
                    motionImage.setImageResource(R.drawable.nomotion)

                    if (sensorData.minutesFromLastPresence != null) {
                        // Examples: 0 gives "Less than a minute ago", 45 gives "45 minutes ago",
                        // 90 gives "1 hour ago", 150 gives "2 hours ago", and 1440 or more gives
                        // "more than 24 hours ago".
                        val timeSinceDetection: String = when (sensorData.minutesFromLastPresence) {
                            0    -> "Less than a minute ago"
                            1    -> "1 minute ago"
                            else ->
                            {
                                if (sensorData.minutesFromLastPresence!! < 60)
                                {
                                    "${sensorData.minutesFromLastPresence} minutes ago"
                                } else if (sensorData.minutesFromLastPresence!! < 60*2)
                                {
                                    "1 hour ago"
                                } else if (sensorData.minutesFromLastPresence!! < 60*24)
                                {
                                    // Integer division drops the remainder, so 179 minutes shows
                                    // as "2 hours ago".
                                    val hours = sensorData.minutesFromLastPresence!! / 60
                                    "$hours hours ago"
                                } else
                                {
                                    "more than 24 hours ago"
                                }
                            }
                        }
                        lastMotion.text = timeSinceDetection
                    } else {
                        lastMotion.text = ""
                    }
                }
            }
            // temperature
            if (sensorData.temperature != null) {
                // Adding 0.5 and truncating rounds to the nearest degree for positive readings:
                // 21.6 becomes 22.1, which shows as 22, and 21.4 becomes 21.9, which shows as 21.
                val rounded = (sensorData.temperature!! + 0.5.toFloat()).toInt()
                val display = rounded.toString() + sensorTemperature.resources.getString(R.string.handler_monitor_degree_celsius_string)
                sensorTemperature.text = display
            }
            // light level
            if (sensorData.lightLevelString != null) {
                lightLevelBadge.visibility = View.VISIBLE
                // Any string other than the five known levels hides the badge.
                when (sensorData.lightLevelString) {
                    "dark" -> lightLevelBadge.setImageResource(R.drawable.light_level_dark)
                    "dim" -> lightLevelBadge.setImageResource(R.drawable.light_level_dim)
                    "cosy" -> lightLevelBadge.setImageResource(R.drawable.light_level_cosy)
                    "normal" -> lightLevelBadge.setImageResource(R.drawable.light_level_normal)
                    "bright" -> lightLevelBadge.setImageResource(R.drawable.light_level_bright)
                    else -> lightLevelBadge.visibility = View.INVISIBLE
                }
            } else {
                lightLevelBadge.visibility = View.INVISIBLE
            }

        }

        // Only reached on the online path, because the offline branch returns early.
        var debugStr = ""
        if (sensorData.temperature != null) {
            debugStr = sensorData.temperature.toString()
        }
        if (sensorData.lightLevel != null) {
            // trimIndent drops the raw string's first and last blank lines and leaves a newline
            // before the value. Temperature 21.5 with light level 300 gives "21.5" followed by a
            // new line and "300".
            debugStr += """
                    
                    ${sensorData.lightLevel}
                    """.trimIndent()
        }
        debugText.text = debugStr
    }

    companion object {
        private val TAG = SensorViewHolder::class.java.simpleName
    }

}
