/*
 * Shows one light's name, on/off state and brightness in a list row, and turns taps on that row
 * into light commands. bind or bindFavourite only record lightId from the shared MasterStore;
 * registerBroadcasts must follow to paint the views and start listening for local update
 * broadcasts, and unregisterBroadcasts stops that listening. Every read or write of MasterStore
 * happens while holding a lock on the MasterStore class, including inside the broadcast receiver
 * and the delayed runnable. Before a tap sends a command, store light updates are blocked, and a
 * runnable shared by all holders lifts the block four seconds after the latest tap.
 */
package com.renrilin.advantage.lights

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
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * layoutType decides the wiring: 2 and 5 get working plus, minus and power buttons, while 3 and 6
 * get hidden brightness controls and only a power button. For any other value rightButton and
 * leftButton stay null and no click listeners are set.
 */
class LightViewHolder(view: View, private val layoutType: Int) : LightViewHolderBase(view) {
    private val receiver: LightDataReceiver
    /**
     * Set by bind or bindFavourite; the broadcast receiver compares incoming broadcasts against
     * this id to decide whether to repaint.
     */
    var lightId: String? = ""
    /**
     * Caches the last name drawn so the two name views are rewritten only when the name changes;
     * starting at null means a light whose name is null never writes them.
     */
    private var lastName: String? = null
    private val backgroundView: ViewLightInEditSceneBackground
    private val nameView: AutoSizeEmojiTextView
    private val nameErrorText: TextView
    private val errorText: TextView
    private val plusButton: Button
    private val minusButton: Button
    private val plusImage: ImageView
    private val minusImage: ImageView
    private var rightButton: View? = null
    private var leftButton: View? = null

    /**
     * Disabled controls stay on screen at 30% opacity instead of being hidden, and the plus and
     * minus buttons stop accepting taps.
     */
    private fun setControlsEnabled(enable: Boolean) {
        plusButton.isEnabled = enable
        minusButton.isEnabled = enable
        if (enable) {
            rightButton!!.alpha = 1.0f
            leftButton!!.alpha = 1.0f
            plusImage.alpha = 1.0f
            minusImage.alpha = 1.0f
        } else {
            rightButton!!.alpha = 0.3f
            leftButton!!.alpha = 0.3f
            plusImage.alpha = 0.3f
            minusImage.alpha = 0.3f
        }
    }

    /**
     * Hidden buttons become GONE, while the images and side views become INVISIBLE and so keep
     * their layout space.
     */
    private fun setControlsVisible(visible: Boolean) {
        if (visible) {
            plusButton.visibility = View.VISIBLE
            minusButton.visibility = View.VISIBLE
            rightButton!!.visibility = View.VISIBLE
            leftButton!!.visibility = View.VISIBLE
            plusImage.visibility = View.VISIBLE
            minusImage.visibility = View.VISIBLE
        } else {
            plusButton.visibility = View.GONE
            minusButton.visibility = View.GONE
            rightButton!!.visibility = View.INVISIBLE
            leftButton!!.visibility = View.INVISIBLE
            plusImage.visibility = View.INVISIBLE
            minusImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Example: stored 95 with direction 1 gives 105, clamped to 100, so 100 is sent; stored 10
     * with direction -1 gives 0, clamped to 10, which equals the old value, so nothing is sent or
     * redrawn.
     */
    private fun changeBrightness(context: Context, light: Light?, direction: Int) {
        // brightness moves in steps of 10, kept between 10 and 100
        val STEP = 10
        // The base is the brightness the background last drew, not the store's value, so quick
        // repeated taps keep stepping from what the user sees.
        val oldBrightness = backgroundView.storedValue
        var newBrightness = oldBrightness + direction * STEP
        newBrightness = Math.max(STEP, newBrightness)
        newBrightness = Math.min(100, newBrightness)
        if (light != null && oldBrightness != newBrightness) {
            // The background is redrawn right away, before the command goes out, so the row
            // reflects the tap at once.
            backgroundView.updateState(light.state == ToggleState.on, newBrightness, false)
            LightFunctions.getInstance().setLightValue(context, light, newBrightness)
        }
    }

    /**
     * registerBroadcasts calls this with updateImages true, which also resets the button icons;
     * broadcast updates pass false and only refresh state.
     */
    private fun updateViews(light: Light?, updateImages: Boolean) {
        if (light == null) {
            Timber.d("Warning no data for this light!")
            return
        }
        Timber.d("Updating light " + lightId + " " + light.state + " " + light.value)

        if (light.name != lastName) {
            lastName = light.name
            val name = lastName
            nameView.text = name
            nameErrorText.text = light.name
        }

        // A light with no value is drawn at full brightness, 100.
        var value: Int? = light.value
        if (value == null) {
            value = 100
        }

        // HUE bulbs use bulb icons on the side buttons and depend on reachability; all other
        // lights use plus and minus icons with controls always enabled.
        if (light.moduleType != null && light.moduleType == "HUE") {
            if (updateImages) {
                plusImage.setImageResource(R.drawable.hue_bulb_on_thick)
                minusImage.setImageResource(R.drawable.hue_bulb_off_thick)
            }
            // Controls are enabled only when state is known and not off and the bulb is reachable;
            // a null reachable counts as reachable.
            var isEnabled = (light.state != null) && (light.state != ToggleState.off) && (light.reachable ?: true)
            setControlsEnabled(isEnabled ?: false)
            // An unreachable bulb swaps the normal name view for the error-styled name plus the
            // error message.
            if (light.reachable != null && !light.reachable!!){
                nameView.visibility = View.GONE
                nameErrorText.visibility = View.VISIBLE
                errorText.visibility = View.VISIBLE
            } else {
                nameView.visibility = View.VISIBLE
                nameErrorText.visibility = View.GONE
                errorText.visibility = View.GONE
            }
        } else {
            if (updateImages) {
                plusImage.setImageResource(R.drawable.plus)
                minusImage.setImageResource(R.drawable.minus)
            }
            // Guarded so layout types that never found the side views skip enabling.
            if (rightButton != null && leftButton != null) {
                setControlsEnabled(true)
            }
            nameView.visibility = View.VISIBLE
            nameErrorText.visibility = View.GONE
            errorText.visibility = View.GONE
        }

        // With no state the name and controls are still refreshed above, but the background keeps
        // its previous on/off and brightness.
        if (light.state == null) {
            Timber.d("State is null - not doing update")
            return
        }

        backgroundView.updateState(light.state == ToggleState.on, value, updateImages)
    }

    /**
     * Only records which light this row shows; nothing is drawn until registerBroadcasts runs.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val light = store.dataStorage.lightStore.getExpandedLightByPosition(position)
            if (light != null) {
                lightId = light.id
            }
        }
        Timber.d("onBind $lightId")
    }

    /**
     * Same as bind, but reads the favourites list instead of the expanded light list.
     */
    fun bindFavourite(position: Int) {
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            val light: com.renrilin.advantage.data.Light? =
                master.dataStorage.lightFavourites.getLightFavourite(position)
            if (light != null) {
                lightId = light.id
            }
        }
    }

    /**
     * Unregistering first stops the same receiver from being registered twice when this is called
     * repeatedly for a reused row.
     */
    fun registerBroadcasts() {
        unregisterBroadcasts()

        Timber.d("registerBroadcasts $lightId")
        val context = itemView.context
        if (context != null) {
            val filter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }
        // The light is then looked up by id in the main light store and drawn immediately with
        // icons, instead of waiting for the next broadcast.
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            val light: com.renrilin.advantage.data.Light? =
                master.dataStorage.lightStore.getLight(lightId)
            if (light != null) {
                lightId = light.id
                updateViews(light, true)
            }
        }
    }

    /**
     * Blocks store updates so incoming data does not overwrite a value the user has just set.
     */
    fun blockLightUpdates(context: Context) {
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            master.dataStorage.lightStore.setBlockLightUpdates(context, true)
        }
        // Removing the pending task before posting restarts the window: taps at 0 s and 3 s keep
        // updates blocked until 7 s.
        if (unblockTask != null) {
            itemView.handler.removeCallbacks(unblockTask!!)
            itemView.handler.postDelayed(unblockTask!!, 4000)
        }
    }

    /**
     * Any IllegalArgumentException from unregistering is logged rather than thrown.
     */
    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $lightId")
        val context = itemView.context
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

    /**
     * Layout types 2 and 3 look the light up in the expanded list by adapterPosition; every other
     * type reads the favourites list.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val light =
                if (layoutType == 2 || layoutType == 3) {
                    store.dataStorage.lightStore.getExpandedLightByPosition(adapterPosition)
                } else {
                    store.dataStorage.lightFavourites.getLightFavourite(adapterPosition)
                }
            if (light == null) {
                Timber.d("Warning clicking null light")
                return
            }
            // Updates are blocked before the command is sent, for every button id handled below.
            blockLightUpdates(v.context)
            when (v.id) {
                R.id.light_plus -> changeBrightness(v.context, light, 1)
                R.id.light_minus -> changeBrightness(v.context, light, -1)
                R.id.light_power -> {
// an unreachable HUE bulb is not toggled
                    if (light.moduleType != null && light.moduleType == "HUE") {
                        if (light.reachable != null && !light.reachable!!) {
                            return
                        }
                    }
                    LightFunctions.getInstance()
                        .toggleLight(v.context, store, light)
                    // Only power taps are counted per light id; brightness steps are not.
                    val pref =
                        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                    pref.incrementLightClick(v.context, light.id)
                }
            }
        }
    }

    /**
     * The receiver holds the holder only weakly, so it does not keep the row alive; once the
     * holder is collected, broadcasts are ignored.
     */
    private class LightDataReceiver(viewHolderLight: LightViewHolder) : BroadcastReceiver() {
        private val viewHolderRef: WeakReference<LightViewHolder>

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolderLight = viewHolderRef.get() ?: return
            if (intent.action != null) {
                if (intent.action == "com.renrilin.advantage.lightDataUpdate") {
                    val roomID = intent.getStringExtra("roomId")
                    // The broadcast's "roomId" extra must equal this row's lightId; other ids are
                    // ignored silently, while a missing extra is logged.
                    if (roomID != null && roomID == viewHolderLight.lightId) {
                        synchronized(MasterStore::class.java) {
                            val master = MasterStore.getInstance()
                            val light: Light? =
                                master.dataStorage.lightStore.getLight(viewHolderLight.lightId)
                            if (light != null) {
                                viewHolderLight.updateViews(light, false)
                            } else {
                                Timber.d("Warning cannot find data for light " + viewHolderLight.lightId)
                            }
                        }
                    } else if (roomID == null) {
                        Timber.d("Warning - receiving broadcast with null roomID")
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }

        init {
            viewHolderRef = WeakReference(viewHolderLight)
        }
    }

    companion object {
        private val TAG: String = LightViewHolder::class.java.simpleName
        /**
         * Shared by every LightViewHolder through the companion object; each new holder replaces
         * it with a runnable bound to its own context.
         */
        private var unblockTask: UnblockLightUpdatesRunnable? = null
    }

    /**
     * The side views are looked up by different ids per layout type, and for 3 and 6 the
     * brightness controls are hidden at once.
     */
    init {
        receiver = LightDataReceiver(this)
        backgroundView =
            view.findViewById<View>(R.id.light_name_background) as ViewLightInEditSceneBackground
        nameView = view.findViewById<View>(R.id.light_name) as AutoSizeEmojiTextView
        nameErrorText = view.findViewById<View>(R.id.light_name_with_error_text) as TextView
        errorText = view.findViewById<View>(R.id.light_error_text) as TextView
        plusButton = view.findViewById<View>(R.id.light_plus) as Button
        minusButton = view.findViewById<View>(R.id.light_minus) as Button
        plusImage = view.findViewById<View>(R.id.light_plus_image) as ImageView
        minusImage = view.findViewById<View>(R.id.light_minus_image) as ImageView
        if (layoutType == 2 || layoutType == 5) {
            minusButton.setOnClickListener(this)
            plusButton.setOnClickListener(this)
            rightButton = view.findViewById(R.id.right_button)
            leftButton = view.findViewById(R.id.left_button)
            val power = view.findViewById<View>(R.id.light_power)
            power.setOnClickListener(this)
        } else if (layoutType == 3 || layoutType == 6) {
            rightButton = view.findViewById(R.id.dummy_right_button)
            leftButton = view.findViewById(R.id.dummy_left_button)
            setControlsVisible(false)
            val power = view.findViewById<View>(R.id.light_power)
            power.setOnClickListener(this)
        }
        val context = itemView.context
        unblockTask = UnblockLightUpdatesRunnable(context)
    }

    /**
     * Lifts the store's update block when posted; if the context has been collected, the block is
     * left as it is.
     */
    private class UnblockLightUpdatesRunnable(context: Context) : Runnable {
        val contextRef: WeakReference<Context>
        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()
                    master.dataStorage.lightStore.setBlockLightUpdates(context, false)
                }
            }
        }

        init {
            // A weak reference is kept so a pending runnable does not keep the context alive.
            contextRef = WeakReference<Context>(context)
        }
    }
}
