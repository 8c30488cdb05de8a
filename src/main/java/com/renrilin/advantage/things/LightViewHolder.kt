/*
 * Binds one light row in a RecyclerView list to light data held in MasterStore and sends taps on
 * power, plus and minus to LightFunctions. bind or loadFavouriteLight only records lightId.
 * register then subscribes a local broadcast receiver and does a full refresh through
 * applyLightData, and later broadcasts for the same id cause partial refreshes. Every read or
 * write of MasterStore happens inside a lock on the MasterStore class object. Each tap blocks
 * light updates in the light store and reschedules a shared task that lifts the block 4 seconds
 * after the last tap.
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
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.lights.ViewLightInEditSceneBackground
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

// Handle lights in the edit scene screen.
// This handles all regular, hue and light group lights.
class LightViewHolder(
    view: View,
    private val viewType: Int,
) : LightViewHolderBase(view),
    View.OnClickListener {
    /**
     * The receiver holds this holder only through a weak reference, so being registered does not
     * by itself keep the holder reachable.
     */
    private val receiver: BroadcastReceiver = LightDataReceiver(this)

    /**
     * Set by bind or loadFavouriteLight; register uses it to look up the light, and the receiver
     * uses it to pick out broadcasts meant for this row.
     */
    var lightId: String? = ""
    /**
     * Last name written to the views; applyLightData compares against it so the text is only
     * rewritten when the name changes.
     */
    private var lightName: String? = null

    private val nameBackground: ViewLightInEditSceneBackground =
        view.findViewById(R.id.light_name_background)
    private val lightNameView: AutoSizeEmojiTextView = view.findViewById(R.id.light_name)

    private val lightNameWithError: TextView =
        view.findViewById(R.id.light_name_with_error_text)
    private val errorText: TextView =
        view.findViewById(R.id.light_error_text)

    private val plusButton: Button = view.findViewById(R.id.light_plus)
    private val minusButton: Button = view.findViewById(R.id.light_minus)

    /**
     * These four are assigned only for view types 2, 3, 5 and 6; the helpers below dereference
     * them with !!, so they rely on one of those types.
     */
    private var rightButton: View? = null
    private var leftButton: View? = null
    private var plusImage: ImageView? = null
    private var minusImage: ImageView? = null

    init {
        // Types 2 and 5 wire plus, minus and power. Types 3 and 6 wire only power, point at dummy
        // placeholders and hide the brightness buttons.
        if (viewType == 2 || viewType == 5) {
            minusButton.setOnClickListener(this)
            plusButton.setOnClickListener(this)
            rightButton = view.findViewById(R.id.right_button)
            leftButton = view.findViewById(R.id.left_button)
            plusImage = view.findViewById(R.id.light_group_on_image)
            minusImage = view.findViewById(R.id.light_group_off_image)
            view.findViewById<View>(R.id.light_power).setOnClickListener(this)
        } else if (viewType == 3 || viewType == 6) {
            rightButton = view.findViewById(R.id.dummy_right_button)
            leftButton = view.findViewById(R.id.dummy_left_button)
            plusImage = view.findViewById(R.id.light_plus_image)
            minusImage = view.findViewById(R.id.light_minus_image)
            setButtonsVisible(false)
            view.findViewById<View>(R.id.light_power).setOnClickListener(this)
        }

        // unblockTask lives in the companion object, so each new holder replaces the one shared
        // task with one that weakly holds this holder's context.
        unblockTask = BlockResetTask(itemView.context)
    }

    private fun setControlsEnabled(enabled: Boolean) {
        plusButton.isEnabled = enabled
        minusButton.isEnabled = enabled
        // Disabled controls stay visible but are dimmed to 30% opacity; plus and minus also stop
        // taking clicks.
        if (enabled) {
            rightButton!!.alpha = 1.0f
            leftButton!!.alpha = 1.0f
            plusImage!!.alpha = 1.0f
            minusImage!!.alpha = 1.0f
        } else {
            rightButton!!.alpha = 0.3f
            leftButton!!.alpha = 0.3f
            plusImage!!.alpha = 0.3f
            minusImage!!.alpha = 0.3f
        }
    }

    private fun setButtonsVisible(visible: Boolean) {
        if (visible) {
            plusButton.visibility = View.VISIBLE
            minusButton.visibility = View.VISIBLE
            rightButton!!.visibility = View.VISIBLE
            leftButton!!.visibility = View.VISIBLE
            plusImage!!.visibility = View.VISIBLE
            minusImage!!.visibility = View.VISIBLE
        } else {
            // The real buttons are GONE, while the placeholders and images are INVISIBLE, which
            // keeps their layout space.
            plusButton.visibility = View.GONE
            minusButton.visibility = View.GONE
            rightButton!!.visibility = View.INVISIBLE
            leftButton!!.visibility = View.INVISIBLE
            plusImage!!.visibility = View.INVISIBLE
            minusImage!!.visibility = View.INVISIBLE
        }
    }

    private fun blockLightUpdates(context: Context) {
        // Block light updates after a tap; they are allowed again 4 seconds after the last tap
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.lightStore
                .setBlockLightUpdates(context, true)
        }

        // Removing the pending task before reposting restarts the 4-second timer, so taps at 0s
        // and 3s keep updates blocked until 7s.
        if (unblockTask != null) {
            itemView.handler.removeCallbacks(unblockTask!!)
            itemView.handler.postDelayed(unblockTask!!, 4000)
        }
    }

    private fun changeBrightness(
        context: Context,
        light: Light?,
        change: Int,
    ) {
        // Clamps brightness to the range 10..100.
        fun minMax(newValue: Int): Int {
            var newBrightnessValue = newValue
            newBrightnessValue = Math.max(10, newBrightnessValue)
            newBrightnessValue = Math.min(100, newBrightnessValue)
            return newBrightnessValue
        }

        val value = nameBackground.storedValue
        // Each step moves brightness by 10. For example, stored 95 plus one step gives 105, which
        // is clamped to 100. Stored 10 minus one step gives 0, which is clamped back to 10; that
        // equals the stored value, so nothing is sent.
        val clampedNewValue = minMax((value + (10 * change)))
        if (light != null && value != clampedNewValue) {
            // The background is redrawn with force before the new value is sent, so the row shows
            // the tapped brightness at once.
            nameBackground.updateState(
                light.state == ToggleState.on,
                clampedNewValue,
                force = true,
            )
            LightFunctions
                .getInstance()
                .setLightValue(context, light, clampedNewValue)
        }
    }

    // Update the views from the data for this light
    private fun applyLightData(
        light: Light?,
        fullRefresh: Boolean,
    ) {
        // With no data, the views are left exactly as they were.
        if (light == null) {
            Timber.d("Warning no data for this light!")
            return
        }

        Timber.d("Updating light $lightId ${light.state} ${light.value}")

        if (light.name != lightName) {
            lightName = light.name
            lightNameView.text = lightName
            lightNameWithError.text = light.name
        }

        // A missing brightness is shown as 100.
        var brightness: Int? = light.value
        if (brightness == null) {
            brightness = 100
        }

        if (light.moduleType != null && light.moduleType == "HUE") {
            // The HUE bulb icons are set only on a full refresh; broadcast updates pass false and
            // keep the current images.
            if (fullRefresh) {
                plusImage!!.setImageResource(R.drawable.hue_bulb_on_thick)
                minusImage!!.setImageResource(R.drawable.hue_bulb_off_thick)
            }

            // Tapping is allowed only when the state is set and not off, and reachable is true or
            // unknown. For example, on with reachable null is enabled, and on with reachable false
            // is disabled.
            val enableTapping =
                if (light.state != null && light.state != ToggleState.off) {
                    light.reachable ?: true
                } else {
                    false
                }
            setControlsEnabled(enableTapping)
            // Only an explicit false swaps the plain name for the error name and error text; true
            // and null both show the plain name.
            if (light.reachable != null) {
                if (!light.reachable!!) {
                    lightNameView.visibility = View.GONE
                    lightNameWithError.visibility = View.VISIBLE
                    errorText.visibility = View.VISIBLE
                } else {
                    lightNameView.visibility = View.VISIBLE
                    lightNameWithError.visibility = View.GONE
                    errorText.visibility = View.GONE
                }
            } else {
                lightNameView.visibility = View.VISIBLE
                lightNameWithError.visibility = View.GONE
                errorText.visibility = View.GONE
            }
        } else {
            // Non-HUE lights get plus and minus icons and never show the error views; their
            // enabled state is not changed here.
            if (fullRefresh) {
                plusImage!!.setImageResource(R.drawable.plus)
                minusImage!!.setImageResource(R.drawable.minus)
            }
            lightNameView.visibility = View.VISIBLE

            lightNameWithError.visibility = View.GONE
            errorText.visibility = View.GONE
        }

        val lightState = light.state
        // With a null state the background is not touched. Otherwise fullRefresh goes in the
        // argument position that changeBrightness names force.
        if (lightState == null) {
            Timber.d("State is null - not doing update")
        } else {
            nameBackground.updateState(
                lightState == ToggleState.on,
                brightness,
                fullRefresh,
            )
        }
    }

    /**
     * Binding only records the id; the views are filled later by register. If the position has no
     * light, lightId keeps its previous value.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val light =
                MasterStore.instance.dataStorage.lightStore
                    .getExpandedLightByPosition(position)
            if (light != null) {
                lightId = light.id
            }
        }

        Timber.d("onBind $lightId")
    }

    /**
     * Favourite-list counterpart of bind, with the same rule that a missing light leaves lightId
     * unchanged.
     */
    fun loadFavouriteLight(position: Int) {
        synchronized(MasterStore::class.java) {
            val light =
                MasterStore.instance.dataStorage.myPlaceFavourites
                    .getLightFavourite(position)
            if (light != null) {
                lightId = light.id
            }
        }
    }

    // Make this view aware of any data that gets refreshed
    fun register() {
        // Unregistering first means calling register twice does not leave the receiver registered
        // twice.
        unregister() // just in case
        Timber.d("registerBroadcasts $lightId")
        val ctx = itemView.context
        if (ctx != null) {
            val intentFilter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
            LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, intentFilter)
        }

        // Refresh if this data has already changed since constructor called
        synchronized(MasterStore::class.java) {
            // The full refresh with true is what loads the bulb or plus and minus icons for this
            // row.
            val light =
                MasterStore.instance.dataStorage.lightStore
                    .getLight(lightId)
            if (light != null) {
                lightId = light.id
                applyLightData(light, true)
            }
        }
    }

    // Handle when the view is destroyed
    fun unregister() {
        Timber.d("unregisterBroadcasts $lightId")
        val ctx = itemView.context
        if (ctx != null) {
            // A failed unregister is logged instead of propagating, so teardown continues.
            try {
                if (receiver != null) {
                    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
                }
            } catch (e: IllegalArgumentException) {
                AppUtils.logException(e)
            }
        }
    }

    override fun onClick(view: View) {
        Timber.d("onClick")

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.instance

            val light: Light?
            if (viewType == 2 || viewType == 3) {
                light =
                    masterStore.dataStorage.lightStore
                        .getExpandedLightByPosition(bindingAdapterPosition)
            } else {
                light =
                    masterStore.dataStorage.myPlaceFavourites
                        .getLightFavourite(bindingAdapterPosition)
            }

            if (light != null) {
                // Updates are blocked for every tap on a found light, before the action is chosen,
                // including a power tap that returns early below.
                blockLightUpdates(view.context)
                when (view.id) {
                    R.id.light_power -> {
                        // A power tap on a HUE light known to be unreachable is ignored, so
                        // neither the toggle nor the click count runs.
                        if (light.moduleType != null &&
                            light.moduleType == "HUE" &&
                            light.reachable != null &&
                            !light.reachable!!
                        ) {
                            return
                        }

                        LightFunctions
                            .getInstance()
                            .toggleLight(
                                view.context,
                                masterStore,
                                light,
                            )

                        // The click count goes up only after a toggle; the preferences store is
                        // fetched from Koin on each tap.
                        KoinJavaComponent
                            .get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                            .incrementLightClick(
                                view.context,
                                light.id,
                            )
                    }
                    R.id.light_plus -> {
                        // One step up, which changeBrightness turns into plus 10.
                        changeBrightness(view.context, light, 1)
                    }
                    R.id.light_minus -> {
                        changeBrightness(view.context, light, -1)
                    }
                }
            } else {
                Timber.d("Warning clicking null light")
            }
        }
    }

    // Broadcast receiver
    private class LightDataReceiver(
        viewHolderLight: LightViewHolder,
    ) : BroadcastReceiver() {
        private val viewHolder: WeakReference<LightViewHolder> = WeakReference(viewHolderLight)

        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            // If the holder has already been collected, the broadcast is ignored.
            val lightViewHolder = viewHolder.get() ?: return

            val action = intent.action
            if (action != null) {
                if (action == "com.renrilin.advantage.lightDataUpdate") {
                    // The light id is read from the "roomId" extra and compared with the holder's
                    // lightId, so broadcasts for other lights are dropped.
                    val lightId = intent.getStringExtra("roomId")

                    if (lightId != null) {
                        if (lightId == lightViewHolder.lightId) {
                            // This data is relevant so update it

                            synchronized(MasterStore::class.java) {
                                val light =
                                    MasterStore.instance.dataStorage.lightStore
                                        .getLight(lightViewHolder.lightId)
                                if (light != null) {
                                    // Broadcast updates are partial refreshes, so the icons are
                                    // left as they are.
                                    lightViewHolder.applyLightData(light, false)
                                } else {
                                    Timber.d("Warning cannot find data for light " + lightViewHolder.lightId)
                                }
                            }
                        }
                    } else {
                        Timber.d("Warning - receiving broadcast with null roomID")
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    // Posted after the user taps a light to allow light updates again
    private class BlockResetTask(
        context: Context,
    ) : Runnable {
        /**
         * Held weakly so a pending task does not keep the context alive.
         */
        val contextRef: WeakReference<Context>

        init {
            this.contextRef = WeakReference(context)
        }

        override fun run() {
            val context = contextRef.get()

            // If the context is gone, the block is not cleared by this task.
            if (context != null) {
                // change the state
                synchronized(MasterStore::class.java) {
                    MasterStore.instance.dataStorage.lightStore.setBlockLightUpdates(
                        context,
                        false,
                    )
                }
            }
        }
    }

    companion object {
        private val TAG = LightViewHolder::class.java.simpleName // LogCat tag
        /**
         * Shared by every instance and replaced by each constructor, so blockLightUpdates always
         * reposts the task made by the most recently constructed holder.
         */
        private var unblockTask: BlockResetTask? = null
    }
}
