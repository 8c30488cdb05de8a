/*
 * Shows one light group row in a list and keeps it in step with the shared light store. The holder
 * gets its group id from bind or selectFavouriteLight, which must run before registerBroadcasts;
 * that call subscribes a weakly referenced receiver to local light updates and redraws the row at
 * once, and later broadcasts for the same id redraw it again. Clicks send group on/off commands or
 * toggle expansion or pinning, and each on/off click blocks store updates until one delayed task,
 * shared by all holders, lifts the block. Every MasterStore access here is made while holding a
 * lock on the MasterStore class.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

class LightGroupViewHolder(view: View, viewType: Int) :
    LightViewHolderBase(view) {
    /**
     * Group id used as the storage key and compared with the roomId extra of incoming broadcasts;
     * it stays null until bind or selectFavouriteLight finds a row.
     */
    private var lightId: String? = null
    /**
     * Last state drawn, so the all-on background is only touched when the state changes; null
     * forces the first update to apply.
     */
    private var lastLightState: ToggleState? = null
    /**
     * Cached pinned flag; starting as null means the first refresh always sets the star image.
     */
    private var isStarred: Boolean? = null

    private val broadcastReceiver = GroupBroadcastReceiver(this)
    private val nameText: TextView

    private lateinit var groupBackgroundAllOnImage: View
    private lateinit var arrowImage: ImageView
    private lateinit var starButton: ImageButton
    private var onOffBackground: RelativeLayout? = null
    private lateinit var lightGroupDivider: View

    companion object {
        private val TAG = LightGroupViewHolder::class.java.simpleName
        /**
         * Lives in the companion, so one task is shared by every holder, and each new holder
         * replaces it with a task holding its own item context.
         */
        private var pendingUnblockTask: UnblockLightUpdatesTask? = null

    }

    private class UnblockLightUpdatesTask internal constructor(context: Context) :
        Runnable {
        /**
         * Held weakly so the 4-second delayed post does not keep the context alive; if it has been
         * collected, run does nothing.
         */
        val contextRef = WeakReference(context)

        override fun run() {
            val applicationContext = contextRef.get()
            if (applicationContext != null) {
                //enable normal behaviour.
                synchronized(MasterStore::class.java) {
                    MasterStore.instance.dataStorage.lightStore.setBlockLightUpdates(
                        applicationContext,
                        false
                    )
                }
            }
        }

    }

    private class GroupBroadcastReceiver(viewHolderGroup: LightGroupViewHolder) :
        BroadcastReceiver() {
        /**
         * Weak reference so a registered receiver does not keep a discarded holder alive; once it
         * is cleared, broadcasts are ignored.
         */
        private val viewHolderRef = WeakReference<LightGroupViewHolder>(viewHolderGroup)

        override fun onReceive(context: Context, intent: Intent) {
            val holder = viewHolderRef.get()
            if (holder != null) {
                if (intent.action != null) {
                    when (intent.action) {
                        "com.renrilin.advantage.lightDataUpdate" -> {
                            val roomId = intent.getStringExtra("roomId")
                            // Only updates naming this holder's group redraw it; other groups'
                            // broadcasts reach every registered holder and are dropped here.
                            if ((roomId != null) &&
                                roomId == holder.lightId
                            ) {
                                Timber.d("Updating group info ${holder.lightId}")
                                synchronized(MasterStore::class.java) {
                                    holder.updateLightFromStorage(
                                        MasterStore.instance.dataStorage,
                                        holder.lightId
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }

    }

    init {
        nameText = view.findViewById(R.id.light_group_name)
        nameText.setOnClickListener(this)

        // Type 1 wires the on/off buttons, arrow, star, on/off background and divider; type 4
        // wires only the on/off buttons and the all-on background. Any other type leaves these
        // lateinit fields unset, which updateLightFromStorage handles with isInitialized checks.
        when (viewType) {

            1 -> {
                view.findViewById<View>(R.id.light_group_all_off).setOnClickListener(this)
                view.findViewById<View>(R.id.light_group_all_on).setOnClickListener(this)

                arrowImage = view.findViewById(R.id.light_group_arrow)
                arrowImage.setOnClickListener(this)

                starButton = view.findViewById(R.id.light_group_star)
                starButton.setOnClickListener(this)

                onOffBackground = view.findViewById(R.id.light_group_on_off_background)

                lightGroupDivider = view.findViewById(R.id.light_group_divider)
            }

            4 -> {
                view.findViewById<View>(R.id.light_group_all_off).setOnClickListener(this)
                view.findViewById<View>(R.id.light_group_all_on).setOnClickListener(this)
                groupBackgroundAllOnImage =
                    view.findViewById(R.id.group_background_image_all_on)
            }
        }
        val applicationContext = itemView.context
        pendingUnblockTask = UnblockLightUpdatesTask(applicationContext)

    }

    private fun blockLightUpdatesTemporarily(applicationContext: Context) {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.lightStore.setBlockLightUpdates(
                applicationContext,
                true
            )
        }
        // Removing before posting restarts the countdown, so taps at 0 s and 3 s lift the block at
        // 7 s rather than 4 s.
        itemView.handler.removeCallbacks(pendingUnblockTask!!)
        itemView.handler.postDelayed(pendingUnblockTask!!, 4000)

    }

    private fun toggleExpandedGroup2() {
        synchronized(MasterStore::class.java) {
            val expandedState =
                MasterStore.instance.dataStorage.lightStore.toggleExpandedGroup(lightId)
            // The arrow points sideways (90 degrees) only when the store reports 1 for the new
            // state; any other value returns it to 0.
            if (expandedState == 1) {
                arrowImage.animate().rotation(90.0f)
            } else {
                arrowImage.animate().rotation(0.0f)
            }
        }
    }


    /**
     * Must be called with the MasterStore lock held; each caller in this class takes it first. An
     * id with no stored light leaves the row untouched.
     */
    private fun updateLightFromStorage(dataStorage: DataStorage, id: String?) {
        val light = dataStorage.lightStore.getLight(id)
        light?.let {
            Timber.d("Updating ${lightId}")
            // Arrow and star exist only for view type 1, so type 4 rows skip this block and only
            // refresh the name and background.
            if (::starButton.isInitialized && ::arrowImage.isInitialized) {

                if (dataStorage.lightStore.isGroupExpanded(light.id)) {
                    arrowImage.animate().rotation(90.0f)
                } else {
                    arrowImage.animate().rotation(0.0f)
                }
                starButton.visibility = View.VISIBLE
                val prefsStore = KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                // Throws if the stored light has a null id.
                val isFav = prefsStore.isGroupPinned(starButton.context, light.id!!)
                if (isFav != isStarred) {
                    isStarred = isFav
                    if (isFav) {
                        starButton.setImageResource(R.drawable.light_star_full)
                    } else {
                        starButton.setImageResource(R.drawable.light_star_empty)
                    }
                }
            }
            nameText.text = light.name
            if (::groupBackgroundAllOnImage.isInitialized) {
                // Visibility changes only on a state change: null to on shows the image, on to on
                // does nothing, and on to off hides it.
                if (light.state == ToggleState.on && light.state != lastLightState) {
                    groupBackgroundAllOnImage.visibility = View.VISIBLE
                } else if (light.state != lastLightState) {
                    groupBackgroundAllOnImage.visibility = View.INVISIBLE
                }
            }
            lastLightState = light.state
        }
    }


    /**
     * lightGroupDivider is only assigned for view type 1, so this relies on the holder having been
     * built with that type.
     */
    override fun bind(position: Int) {
        if (position == 0) {
            lightGroupDivider.visibility = View.INVISIBLE
        } else {
            lightGroupDivider.visibility = View.VISIBLE
        }

        synchronized(MasterStore::class.java) {
            var row =
                MasterStore.instance.dataStorage.lightStore.getExpandedLightByPosition(position)
            // When no expanded row exists at this position, lightId keeps whatever value it had
            // before.
            row?.let {
                lightId = it.id
            }
        }
    }

    /**
     * Alternative to bind for favourites lists: the id comes from the position in the favourites
     * store instead of the expanded light list.
     */
    fun selectFavouriteLight(position: Int) {
        synchronized(MasterStore::class.java) {
            val row =
                MasterStore.instance.dataStorage.myPlaceFavourites.getLightFavourite(position)
            row?.let {
                lightId = it.id
            }
        }
    }

    fun registerBroadcasts() {
        // Unregistering first keeps the receiver from being registered twice when this is called
        // again for a recycled row.
        unregisterBroadcasts()
        if (itemView != null) {
            itemView.apply {
                Timber.d("registerBroadcasts ${lightId}")
                val intentFilter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
                LocalBroadcastManager.getInstance(this.context).registerReceiver(broadcastReceiver, intentFilter)
            }

        }
        // Redraws right away from storage rather than waiting for the next broadcast.
        synchronized(MasterStore::class.java) {
            updateLightFromStorage(MasterStore.instance.dataStorage, lightId)
        }
    }

    fun unregisterBroadcasts() {
        if (itemView != null) {
            try {
                itemView.apply {
                    Timber.d("unregisterBroadcasts ${lightId}")
                    LocalBroadcastManager.getInstance(this.context).unregisterReceiver(broadcastReceiver)

                }

            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException from unregistering is logged and not rethrown.
                AppUtils.logException(e)
            }

        }
    }

    override fun onClick(v: View) {

        // The lookup, the command and the redraw all run under one lock, so the redraw sees the
        // state this click just set.
        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.instance

            val light = masterStore.dataStorage.lightStore.getLight(lightId)
            if (light != null) {
                // group state values: 4 switches the group off, 3 switches it on
                when (v.id) {
                    R.id.light_group_all_off -> {
                        // Blocking before setGroupState starts the 4-second window in which store
                        // updates are held back.
                        blockLightUpdatesTemporarily(v.context)
                        masterStore.dataStorage.lightStore.setGroupState(
                            v.context,
                            light.id,
                            4
                        )
                    }
                    R.id.light_group_all_on -> {
                        blockLightUpdatesTemporarily(v.context)
                        masterStore.dataStorage.lightStore.setGroupState(
                            v.context,
                            light.id,
                            3
                        )
                    }
                    R.id.light_power -> {
                        blockLightUpdatesTemporarily(v.context)
                        // Anything other than on, including off, is treated as off here and sends
                        // the switch-on value.
                        if (light.state == ToggleState.on) {
                            masterStore.dataStorage.lightStore.setGroupState(
                                v.context,
                                light.id,
                                4
                            )
                        } else {
                            masterStore.dataStorage.lightStore.setGroupState(
                                v.context,
                                light.id,
                                3
                            )
                        }
                    }
                    R.id.light_group_arrow, R.id.light_group_name -> toggleExpandedGroup2()

                    R.id.light_group_star -> {
                        val prefsStore = KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                        // The pinned flag now differs from isStarred, so the refresh below swaps
                        // the star image.
                        prefsStore.toggleGroupPinned(v.context, light.id!!)
                    }
                }
                // Runs after every handled click, so the arrow, star, name and background reflect
                // the store right away.
                updateLightFromStorage(masterStore.dataStorage, light.id)

            }
        }
    }
}
