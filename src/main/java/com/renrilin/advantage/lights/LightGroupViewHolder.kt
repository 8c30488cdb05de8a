/*
 * Binds one light group row to the shared light store and keeps it current. bind or bindFavourite
 * sets the holder's id. register then subscribes a receiver to light-data broadcasts and draws the
 * row, broadcasts naming the same id redraw it, and unregister stops them. Taps toggle expansion,
 * pin the group or switch all its lights; switching first blocks store updates for four seconds.
 * Every store access locks on the MasterStore class.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.lang.ref.WeakReference

class LightGroupViewHolder(view: View, viewType: Int) : LightViewHolderBase(view) {

    /**
     * The receiver holds this holder only weakly, so a registration left behind does not keep the
     * row alive.
     */
    private val receiver: LightUpdateReceiver = LightUpdateReceiver(this)

    private var lightId: String? = null
    private lateinit var star: ImageButton
    private lateinit var arrow: ImageView
    private lateinit var lightGroupDivider: View
    private val nameView: TextView
    private var onOffBackground: RelativeLayout? = null
    private var backgroundImage: View? = null
    /**
     * lightState and starred cache the last drawn values, so bindLight redraws the background and
     * star image only when they change; both start null, so the first bind always draws.
     */
    private var lightState: ToggleState? = null
    private var starred: Boolean? = null

    init {

        nameView = view.findViewById(R.id.light_group_name)
        nameView.setOnClickListener(this)
        // Type 1 rows wire the arrow, star, on/off background and divider; type 4 rows wire only
        // the all-on/off buttons and a background image. Any other type wires only the name.
        when (viewType) {
            1 -> {
                view.findViewById<View>(R.id.light_group_all_off).setOnClickListener(this)
                view.findViewById<View>(R.id.light_group_all_on).setOnClickListener(this)
                arrow = view.findViewById(R.id.light_group_arrow)
                arrow.setOnClickListener(this)
                star = view.findViewById(R.id.light_group_star)
                star.setOnClickListener(this)
                onOffBackground = view.findViewById(R.id.light_group_on_off_background)
                lightGroupDivider = view.findViewById(R.id.light_group_divider)
            }

            4 -> {
                view.findViewById<View>(R.id.light_group_all_off).setOnClickListener(this)
                view.findViewById<View>(R.id.light_group_all_on).setOnClickListener(this)
                backgroundImage = view.findViewById(R.id.group_background_image_all_on)
            }
        }
        // This writes the companion field, so each newly built holder replaces the runnable that
        // every other holder posts and cancels.
        unblockRunnable = UnblockUpdatesTask(itemView.context)

    }


    override fun bind(position: Int) {
        // The first row hides its divider so no line appears above the list.
        if (position == 0) {
            lightGroupDivider.visibility = View.INVISIBLE
        } else {
            lightGroupDivider.visibility = View.VISIBLE
        }
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            val light = data.lightStore.getExpandedLightByPosition(position)
            // If no expanded light exists at this position, lightId keeps its previous value.
            if (light != null) lightId = light.id
        }
    }

    fun bindFavourite(position: Int) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            val lightFavourite = data.lightFavourites.getLightFavourite(position)
            if (lightFavourite != null) lightId = lightFavourite.id
        }
    }

    fun register() {
        // Unregistering first keeps the same receiver from being added twice when register is
        // called repeatedly.
        unregister()
        if (itemView != null) {
            Timber.d("registerBroadcasts $lightId")
            val intentFilter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
            LocalBroadcastManager.getInstance(itemView.context).registerReceiver(receiver, intentFilter)
        }
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            // Drawing right after registering covers changes that arrived while the holder was not
            // listening.
            bindLight(data, lightId)
        }
    }

    fun unregister() {
        if (itemView != null) {
            try {
                Timber.d("unregisterBroadcasts $lightId")
                val bm = LocalBroadcastManager.getInstance(itemView.context)
                bm.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                AppUtils.logError(e)
            }
        }
    }

    private fun blockUpdatesForDelay(context: Context) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            data.lightStore.setBlockLightUpdates(context, true)
        }
        // Removing the pending runnable before reposting restarts the window: two taps one second
        // apart keep updates blocked until four seconds after the second tap.
        itemView.handler.removeCallbacks(unblockRunnable!!)
        itemView.handler.postDelayed(unblockRunnable!!, 4000)
    }

    private fun toggleExpanded() {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            // A result of 1 means the group is now expanded and the arrow turns to 90 degrees; any
            // other value returns it to 0.
            val newState: Int = data.lightStore.toggleExpandedGroup(lightId)
            if (newState == 1) arrow.animate().rotation(90f) else arrow.animate().rotation(
                0f
            )
        }
    }

    private fun bindLight(dataStorage: DataStorage, id: String?) {
        // An unknown or null id leaves the row unchanged.
        val light = dataStorage.lightStore.getGroupLight(id) ?: return
        Timber.d("Updating $lightId")

        val expanded = dataStorage.lightStore.isGroupExpanded(light.id)
        if (expanded) arrow.animate().rotation(90f) else arrow.animate().rotation(
            0f
        )

        star.isVisible = true
        val prefs: SharedPreferencesStore = get(SharedPreferencesStore::class.java)
        val newValue = prefs.isGroupPinned(star.context, light.id!!)
        // The star image and its tag change only when the pinned preference differs from the
        // cached value; the tag is what the empty-group check below reads.
        if (newValue != starred) {
            starred = newValue
            if (newValue == true) {
                star.setImageResource(R.drawable.light_star_full)
                star.tag = "full"
            } else {
                star.setImageResource(R.drawable.light_star_empty)
                star.tag = "empty"
            }
        }

        nameView.text = light.name
        val state = light.state
        // The background switches on when the group is on and differs from the last drawn state,
        // and switches off for any other non-null state that changed; a null state leaves it as
        // is.
        if (state != null && state == ToggleState.on && state != lightState) {
            if (backgroundImage != null) backgroundImage?.isVisible = true
            else AppUtils.setViewBackground(
                onOffBackground,
                R.drawable.light_orange_background_shape
            )
        } else if (state != null && state != lightState) {
            if (backgroundImage != null) {
                backgroundImage?.visibility = View.INVISIBLE
            } else AppUtils.setViewBackground(onOffBackground, R.color.transparent)
        }
        val count = dataStorage.lightStore.numberInGroup[light.id]

        // A group with no count entry or zero lights hides its star and background. If it is still
        // pinned, the simulated click runs onClick, which unpins it (starred is true, so the limit
        // check passes) and redraws. That nested bindLight sees the group unpinned, sets the tag
        // to empty and does not click again.
        if (count == null || count == 0) {
            // can't pin groups with no lights
            if (star.tag == "full") star.callOnClick()
            onOffBackground!!.visibility = View.INVISIBLE
            star.visibility = View.INVISIBLE
        } else {
            onOffBackground!!.visibility = View.VISIBLE
            star.visibility = View.VISIBLE
        }

        // Recorded last so the next bind compares against what was just drawn.
        lightState = light.state
    }


    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val data = store.dataStorage
            // Clicks on rows whose group no longer exists are ignored.
            val light = data.lightStore.getGroupLight(lightId)
            if (light == null) return
            when (v.id) {
                R.id.light_group_arrow, R.id.light_group_name -> {
                    toggleExpanded()
                }
                R.id.light_group_star -> {
                    // can't store more than 10
                    val numbersOfFavouriteGroup =
                        data.myPlaceFavourites.getNumbersOfFavouriteGroup(v.context, store)
                    // Unpinning is always allowed; pinning only while fewer than ten groups are
                    // favourites. With 10 already pinned, tapping an empty star does nothing.
                    if (starred!! || numbersOfFavouriteGroup < 10) {
                        val prefs: SharedPreferencesStore = get(SharedPreferencesStore::class.java)
                        prefs.toggleGroupPinned(v.context, light.id!!)
                    }
                }
                R.id.light_group_all_on -> {
                    blockUpdatesForDelay(v.context)
                    // The all-on button sends 3 and all-off sends 4; the power button sends
                    // whichever of these two values is opposite to the current state.
                    data.lightStore.setGroupState(v.context, light.id, 3)
                }
                R.id.light_group_all_off -> {
                    blockUpdatesForDelay(v.context)
                    data.lightStore.setGroupState(v.context, light.id, 4)
                }
                R.id.light_power -> {
                    blockUpdatesForDelay(v.context)
                    val state = light.state
                    if (state == ToggleState.on) {
                        data.lightStore.setGroupState(v.context, light.id, 4)
                    } else {
                        data.lightStore.setGroupState(v.context, light.id, 3)
                    }
                }
            }
            // Redraws after any handled click so the row shows the new store values without
            // waiting for a broadcast.
            bindLight(data, light.id)
        }
    }

    // Handles broadcasted updates for this holder's group
    private class LightUpdateReceiver(viewHolderGroup: LightGroupViewHolder) : BroadcastReceiver() {
        private val viewHolderRef: WeakReference<LightGroupViewHolder> = WeakReference(viewHolderGroup)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolder = viewHolderRef.get() ?: return
            if (intent.action != null) {
                if (intent.action == "com.renrilin.advantage.lightDataUpdate") {
                    // The roomId extra carries the group id; broadcasts without it or for other
                    // groups are ignored.
                    val id = intent.getStringExtra("roomId")
                    if (id != null) {
                        if (id == viewHolder.lightId) {
                            Timber.d("Updating group info ${viewHolder.lightId}")
                            synchronized(MasterStore::class.java) {
                                val store = MasterStore.getInstance()
                                val data = store.dataStorage
                                viewHolder.bindLight(data, viewHolder.lightId)
                            }
                        }
                    }
                }
            } else Timber.d("Warning null intent.getAction")
        }
    }

    /**
     * Clears the update block after the delay, but only if its weakly held context still exists,
     * so store updates flow again.
     */
    private class UnblockUpdatesTask(context: Context) : Runnable {
        val contextRef = WeakReference(context)

        override fun run() {
            val c = contextRef.get()
            if (c != null) {
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    val data = store.dataStorage
                    data.lightStore.setBlockLightUpdates(c, false)
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so every holder posts and cancels the same runnable on its own
         * view's handler.
         */
        private var unblockRunnable: UnblockUpdatesTask? = null
        private val TAG: String? = LightGroupViewHolder::class.java.simpleName
    }

}
