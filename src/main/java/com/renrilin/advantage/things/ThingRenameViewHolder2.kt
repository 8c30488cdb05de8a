/*
 * Shows one thing in a rename list as its name and a motion icon. A tap on the row opens the
 * single-thing rename screen. bind takes the thing id from the store's rename positions.
 * registerBroadcasts then draws the current data and listens for "sensorDataUpdate" broadcasts
 * that carry a matching roomId. Each click sets a block on item updates in the thing store and
 * schedules ClearRunnable to lift it 4 seconds later. That runnable sits in the companion object,
 * so all holders share it.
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
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class ThingRenameViewHolder2 internal constructor(view: View) : LightViewHolderBase(view) {

    /**
     * Matched against each broadcast's roomId and passed to the rename screen when the row is
     * clicked.
     */
    private var thingId: String? = ""
    /**
     * Last name written to nameView. Starting at null means the first non-null name is always
     * written.
     */
    private var lastName: String? = null

    private val nameView: TextView = view.findViewById(R.id.sensor_name)
    private val motionImage: ImageView = view.findViewById(R.id.motionImage)

    private val receiver = ThingReceiver(this)

    init {
        // click anywhere to edit
        val backgroundButton = view.findViewById<View>(R.id.background_button)
        (backgroundButton as Button).setOnClickListener(this)

        val context: Context = itemView.context
        // Overwrites the shared runnable, so it holds the context of whichever holder was created
        // last.
        clearRunnable = ClearRunnable(context)
    }

    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val thingStore = MasterStore.getInstance().dataStorage
                    .thingStore
            // The position is resolved through the rename ordering in the thing store.
            thingId = thingStore.getThingIdRenameFromPosition(position)
        }
        Timber.d("onBind $thingId")
    }


    private class ThingReceiver(viewHolderThingInRename: ThingRenameViewHolder2) :
            BroadcastReceiver() {
        private val holder: WeakReference<ThingRenameViewHolder2> = WeakReference(viewHolderThingInRename)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = holder.get() ?: return
            val action = intent.action
            if (action != null) {
                if (action == "com.renrilin.advantage.sensorDataUpdate") {
                    val roomId: String? = intent.getStringExtra("roomId")
                    // Same filtering as the other holders' receivers: another id is ignored and a
                    // null roomId is logged.
                    if (roomId != null && roomId == viewHolder.thingId) {
                        synchronized(MasterStore::class.java) {
                            val item = MasterStore.getInstance().dataStorage
                                    .thingStore.getItem(viewHolder.thingId)
                            if (item != null) {
                                viewHolder.updateThing(item)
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

    fun getThingId(): String? {
        return thingId
    }

    fun setThingId(thingId: String?) {
        this.thingId = thingId
    }

    fun registerBroadcasts() {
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
                thingId = item.id
                updateThing(item)
            }
        }
    }

    /**
     * Tells the thing store to block item updates, then schedules the block to be lifted.
     */
    private fun blockItemUpdates() {
        // block item updates in the thing store
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage
                    .thingStore.setBlockItemUpdates(null, true)
        }
        // set a 4 second time call back to clear the block
        if (clearRunnable != null) {
            val handler = itemView.handler
            // Removing the pending run first restarts the 4-second window. Clicks at 0 s and 3 s
            // lift the block at 7 s, not 4 s.
            handler.removeCallbacks(clearRunnable!!)
            handler.postDelayed(clearRunnable!!, 4000)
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
                AppUtils.logException(e)
            }
        }
    }

    override fun onClick(v: View) {
        Timber.d("onClick")
        // The block is set before navigation, so it is in place while the rename screen opens.
        blockItemUpdates()
        when (v.id) {
            R.id.background_button -> {
                val main = ActivityMain.getInstance()
                if (main != null) {
                    // Works only when an ActivityMain instance exists, and passes thingId as the
                    // thing to rename.
                    AppUtils.showMainMessageAction(main, "FragmentThingsRenameSingleThing", 0, thingId)
                }
            }
        }
    }


    private fun updateThing(thingItem: ThingItem?) {
        if (thingItem == null || thingItem.sensor == null) {
            Timber.d("Warning no data for this sensor!")
            return
        }
        val sensorData = thingItem.sensor!!
        Timber.d("Updating sensor $thingId ${sensorData.presence}")

        // only set name if it has changed
        if (sensorData.name != lastName) {
            lastName = sensorData.name
            nameView.text = sensorData.name
        }

        // A null presence leaves the icon as it was.
        if (sensorData.presence != null) {
            if (sensorData.presence == true) {
                motionImage.setImageResource(R.drawable.motiondetected)
            } else {
                motionImage.setImageResource(R.drawable.nomotion)
            }
        }
    }

    /**
     * Lifts the store's update block. It holds the context weakly and does nothing once that
     * context has been collected.
     */
    private class ClearRunnable(context: Context) : Runnable {
        private val contextRef: WeakReference<Context>

        override fun run() {
            val context = getContextRef().get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().dataStorage
                            .thingStore.setBlockItemUpdates(context, false)
                }
            }
        }

        fun getContextRef(): WeakReference<Context> {
            return contextRef
        }

        init {
            contextRef = WeakReference(context)
        }
    }

    companion object {
        private val TAG = ThingRenameViewHolder2::class.java.simpleName
        /**
         * Shared by every instance: each click removes and reposts this one object, whichever
         * holder created it.
         */
        private var clearRunnable: ClearRunnable? = null
    }
}
