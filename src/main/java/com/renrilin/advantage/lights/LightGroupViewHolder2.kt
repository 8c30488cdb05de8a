/*
 * Shows a light group's name in a list row and keeps it up to date. bind turns the row position
 * into a light id, which later calls need, since registerBroadcasts and onClick dereference
 * lightId with !!. registerBroadcasts refreshes the name at once and again whenever a local light
 * update broadcast carries this id; unregisterBroadcasts removes the receiver and cancels any
 * pending unblocker. A tap on the all-on or all-off control blocks light updates, sets the group
 * state, and posts LightUpdateUnblocker to lift the block 4 seconds later. Every store access here
 * synchronizes on the MasterStore class.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * ViewHolder for a Light Group
 */
internal class LightGroupViewHolder2(v: View, viewType: Int) : LightViewHolderBase(v), View.OnClickListener {

    private val groupName: TextView
    private val updateReceiver: GroupUpdateReceiver
    /**
     * One instance per holder, so the removeCallbacks calls in unregisterBroadcasts and
     * blockLightUpdates cancel exactly the runnable this holder posted.
     */
    private val unblocker: LightUpdateUnblocker
    /**
     * Assigned in init only when the holder is created with viewType 1.
     */
    private lateinit var lightGroupDivider: View
    private var lastStateFlag: Boolean? = null
    private var lastExpandedFlag: Boolean? = null
    private var expandIcon: ImageView? = null
    private var groupLayout: RelativeLayout? = null
    /**
     * Id of the light this row shows, set by bind; registerBroadcasts, onClick and the receiver
     * read or compare it.
     */
    private var lightId: String? = null

    init {
        groupName = v.findViewById(R.id.light_group_name)
        // The receiver keeps only a weak reference to this holder, so its LocalBroadcastManager
        // registration does not keep the holder reachable.
        updateReceiver = GroupUpdateReceiver(this)
        groupName.setOnClickListener(this)
        if (viewType == 1) {
            lightGroupDivider = v.findViewById(R.id.light_group_divider)
        }
        unblocker = LightUpdateUnblocker(itemView.context)
    }

    override fun bind(position: Int) {
        // Only the first row hides its divider; INVISIBLE still keeps the divider's layout space.
        if (position == 0) {
            lightGroupDivider.visibility = View.INVISIBLE
        } else {
            lightGroupDivider.visibility = View.VISIBLE
        }
        synchronized(MasterStore::class.java) {
            // Maps the adapter position to a light through the store's alarm-edit lookup; when
            // nothing is found, lightId keeps its current value.
            val lights = MasterStore.instance.dataStorage.lightStore.getLightAtPositionForAlarmEdit(position)
            if (lights != null) {
                lightId = lights.id
            }
        }
    }

    fun registerBroadcasts() {
        // Unregistering first leaves a single registration even when this runs twice for the same
        // holder, and it also cancels a pending unblocker.
        unregisterBroadcasts()
        if (itemView != null) {
            Timber.d("registerBroadcasts $lightId")
            val filter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
            LocalBroadcastManager.getInstance(itemView.context).registerReceiver(updateReceiver, filter)
        }
        // Update immediately
        synchronized(MasterStore::class.java) {
            val lights = MasterStore.instance.dataStorage.lightStore
            // Refreshes the name now instead of waiting for the next broadcast.
            val light = lights.getLightForAlarmEdit(lightId!!)
            if (light != null) {
                refreshGroup(light, true)
            }
        }
    }

    fun unregisterBroadcasts() {
        if (itemView != null) {
            try {
                Timber.d("unregisterBroadcasts $lightId")
                LocalBroadcastManager.getInstance(itemView.context).unregisterReceiver(updateReceiver)
                itemView.handler.removeCallbacks(unblocker)
            } catch (e: IllegalArgumentException) {
                AppUtils.logException(e)
            }
        }
    }

    // Blocks light updates and schedules the unblocker to lift the block after 4 seconds
    private fun blockLightUpdates(context: Context) {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.lightStore.setBlockLightUpdates(context, true)
        }
        // Removing before posting restarts the window: taps at 0 s and 3 s lift the block at 7 s,
        // not at 4 s.
        itemView.handler.removeCallbacks(unblocker)
        itemView.handler.postDelayed(unblocker, 4000)
    }

    private fun rotateExpandIcon() {
        if (expandIcon != null) {
            synchronized(MasterStore::class.java) {
                // toggleExpandedGroup returns the new state; 1 turns the icon to 90 degrees, and
                // any other value turns it back to 0.
                val state = MasterStore.instance.dataStorage.lightStore.toggleExpandedGroup(lightId)
                if (state == 1) {
                    expandIcon!!.animate().rotation(90f)
                } else {
                    expandIcon!!.animate().rotation(0f)
                }
            }
        }
    }

    private fun refreshGroup(light: Light, force: Boolean) {
        Timber.d("Updating $lightId")
        groupName.text = light.name
    }

    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val master = MasterStore.instance
            // The group is looked up by id inside the lock, so the click acts on the store's
            // current entry.
            val lightGroup = master.dataStorage.lightStore.getLightForAlarmEdit(lightId!!)
            if (lightGroup != null) {
                when (v.id) {
                    R.id.light_group_all_off -> {
                        // The block is set before setGroupState and stays on until the unblocker
                        // runs 4 seconds later.
                        blockLightUpdates(v.context)
                        master.dataStorage.lightStore.setGroupState(v.context, lightGroup.id, 4)
                    }
                    R.id.light_group_all_on -> {
                        blockLightUpdates(v.context)
                        master.dataStorage.lightStore.setGroupState(v.context, lightGroup.id, 3)
                    }
                    // Toggling the pin does not block updates, and SharedPreferencesStore is
                    // fetched from Koin on each tap.
                    R.id.light_group_star -> KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java).toggleGroupPinned(v.context, lightGroup.id!!)
                }
                // Runs after any click on a view that matches none of the ids, as well as after
                // the ones that do.
                refreshGroup(lightGroup, false)
            }
        }
    }

    private class GroupUpdateReceiver internal constructor(holder: LightGroupViewHolder2) : BroadcastReceiver() {
        private val holderRef: WeakReference<LightGroupViewHolder2> = WeakReference(holder)
        override fun onReceive(context: Context, intent: Intent) {
            // Returns at once if the holder has already been collected.
            val holder = holderRef.get() ?: return
            when (intent.action) {
                "com.renrilin.advantage.lightDataUpdate" -> {
                    // The light id arrives in the "roomId" extra, and broadcasts for any other id
                    // are ignored.
                    val lightId = intent.getStringExtra("roomId")
                    if (lightId != null && lightId == holder.lightId) {
                        Timber.d("Updating group info " + holder.lightId)
                        synchronized(MasterStore::class.java) {
                            val light = MasterStore.instance.dataStorage.lightStore.getLightForAlarmEdit(holder.lightId!!)
                            if (light != null) {
                                holder.refreshGroup(light, false)
                            }
                        }
                    }
                }
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }

    }

    /**
     * Runnable that lifts the light update block again.
     */
    private class LightUpdateUnblocker internal constructor(context: Context) : Runnable {
        val contextRef: WeakReference<Context> = WeakReference(context)
        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                // The block is cleared only while the context is still reachable.
                synchronized(MasterStore::class.java) { MasterStore.instance.dataStorage.lightStore.setBlockLightUpdates(context, false) }
            }
        }

    }

    companion object {
        private val TAG = LightGroupViewHolder2::class.java.simpleName
    }
}
