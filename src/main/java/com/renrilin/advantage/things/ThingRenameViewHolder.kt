/*
 * Shows one thing in a rename list row and drives its controls: open/close or on/off buttons, a
 * dimming name background, and a garage-door push button. The data path is as follows. bind picks
 * the thing id for a row position. registerBroadcasts listens for local update broadcasts and
 * paints the current data. Each matching broadcast re-reads the shared MasterStore and calls
 * updateData, which turns the stored value into button and garage states. Clicks send new values
 * through ThingFunctions and first block store item updates, and a single companion task lifts
 * that block 4 seconds after the latest click. Every read or write of the store is done while
 * holding the MasterStore class lock.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

/**
 * thingType starts as the constructor value, but updateData replaces it whenever the stored thing
 * reports a different type, and the visibility layout is then rebuilt. Every click and paint
 * branch reads this field.
 */
class ThingRenameViewHolder(view: View, private var thingType: Int) : LightViewHolderBase(view) {
    /**
     * Name last written to nameView; updateData compares against it so the text is only reset when
     * the name changes, and the garage labels append their state suffix to it.
     */
    private var thingName: String? = null
    /**
     * The receiver only keeps a weak reference to this holder. The same instance is used for both
     * registering and unregistering, so it must not be replaced.
     */
    private val dataUpdateReceiver: BroadcastReceiver = ThingDataReceiver(this)
    /**
     * One animation instance per holder that fades from transparent to opaque; setGarageBlinking
     * sets its timing each time blinking starts.
     */
    private val blinkAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
    /**
     * Filled by bind from the row position and compared against the id carried by each update
     * broadcast, so it must be set before registerBroadcasts is called.
     */
    var thingId: String? = ""

    /**
     * For type 19 its storedValue is read as the current dim percent, and setState paints the on
     * flag and percent.
     */
    private val nameBackground: ViewThingBackground = view.findViewById<ViewThingBackground>(R.id.thing_name_background)
    private val leftButton: Button = view.findViewById<Button>(R.id.thing_left_button)
    private val rightButton: Button = view.findViewById<Button>(R.id.thing_right_button)
    private val downImage: ImageView = view.findViewById<ImageView>(R.id.thing_down_image)
    private val upImage: ImageView = view.findViewById<ImageView>(R.id.thing_up_image)
    private val minusImage: ImageView = view.findViewById<ImageView>(R.id.thing_minus_image)
    private val plusImage: ImageView = view.findViewById<ImageView>(R.id.thing_plus_image)
    private val nameView: AutoSizeEmojiTextView = view.findViewById<AutoSizeEmojiTextView>(R.id.thing_name)
    private val garageNameView: AutoSizeEmojiTextView = view.findViewById<AutoSizeEmojiTextView>(R.id.garage_v2_name)
    private val garageLookButton: Button = view.findViewById<Button>(R.id.garage_push_button_look)
    private val garageLookHighlightImage: ImageView = view.findViewById<ImageView>(R.id.garage_push_button_look_highlight_animation_button)
    private val garageBaseButtonImage: ImageView = view.findViewById<ImageView>(R.id.garage_push_button_bg_base_button)
    private val stopButton: Button = view.findViewById<Button>(R.id.thing_stop)
    private val backgroundImageOuter: View = view.findViewById<View>(R.id.background_image_outer)
    private val backgroundButton: Button = view.findViewById<Button>(R.id.background_button)

    init {
        nameView.setOnClickListener(this)
        // Both the close/off and the open/on targets route to onClick, which tells them apart by
        // view id.
        view.findViewById<View>(R.id.thing_down_off_close).setOnClickListener(this)
        view.findViewById<View>(R.id.thing_up_on_open).setOnClickListener(this)
        garageLookButton.setOnClickListener(this)
        backgroundButton.setOnClickListener(this)

        // Builds the first layout from the constructor type; updateData calls this again if the
        // stored type differs.
        setVisibilityForType(thingType)
        // Replaces the shared companion task, so the task keeps a weak reference to the context of
        // the most recently constructed holder.
        pendingUnblockTask = UnblockUpdatesTask(view.context)
    }

    companion object {
        private val TAG = ThingRenameViewHolder::class.java.simpleName
        /**
         * One task shared by all holders. Since scheduleUnblock removes it before posting it
         * again, clicks on any row all push back the same single unblock.
         */
        private var pendingUnblockTask: UnblockUpdatesTask? = null

        /**
         * Entry point used by the broadcast receiver to reach the private updateData.
         */
        fun refreshThing(holder: ThingRenameViewHolder, thing: ThingItem?, animate: Boolean) {
            holder.updateData(thing, animate)
        }
    }

    /**
     * Posted by scheduleUnblock; when it runs, it turns store item updates back on, unless the
     * context it refers to has already been collected.
     */
    private class UnblockUpdatesTask(context: Context) : Runnable {
        val contextRef: WeakReference<Context> = WeakReference(context)
        override fun run() {
            val context: Context? = contextRef.get()
            if (context != null) {
                // Unlike the blocking call in scheduleUnblock, which passes a null context, this
                // call passes a live context.
                synchronized(MasterStore::class.java) { MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(context, false) }
            }
        }
    }

    override fun bind(pos: Int) {
        // Maps the adapter position to a thing id through the store's rename ordering, under the
        // same lock used by every other store access here.
        synchronized(MasterStore::class.java) { thingId = MasterStore.getInstance().dataStorage.thingStore.getThingIdRenameFromPosition(pos) }
        Timber.d("onBind $thingId")
    }

    /**
     * Starts with unregisterBroadcasts; the shared pending unblock task is left running.
     */
    fun registerBroadcasts() {
        // unregister any existing receiver
        unregisterBroadcasts()
        // Unregistering first means a holder that is registered twice still ends up with exactly
        // one receiver registration.
        Timber.d("registerBroadcasts $thingId")
        if (itemView.context != null) {
            val intentFilter = IntentFilter("com.renrilin.advantage.thingDataUpdate")
            // Set up a listener for thing data updates:
            LocalBroadcastManager.getInstance(itemView.context)
                .registerReceiver(dataUpdateReceiver, intentFilter)
        }
        // and also update the ui for the thing
        synchronized(MasterStore::class.java) {
            // Paints straight away from the stored data instead of waiting for the next broadcast,
            // and it animates, unlike broadcast refreshes.
            val thingItem: ThingItem? = MasterStore.getInstance().dataStorage.thingStore.getItem(thingId)
            if (thingItem != null) {
                // Copies back the id the store reports for the item it found.
                thingId = thingItem.id
                updateData(thingItem, true)
            }
        }
    }

    /**
     * Called at the start of every handled click, so that the row's optimistic UI is set while
     * item updates in the store are blocked.
     */
    fun scheduleUnblock() {
        synchronized(MasterStore::class.java) { MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(null, true) }
        if (pendingUnblockTask != null) {
            // Removing before posting makes this a debounce: three clicks one second apart unblock
            // 4 seconds after the third click, not after the first.
            itemView.handler.removeCallbacks(pendingUnblockTask!!)
            itemView.handler.postDelayed(pendingUnblockTask!!, 4000)
        }
    }

    /*
    * Unregisters the receiver of this viewholder; any pending unblock still runs
    * */
    fun unregisterBroadcasts() {
        // The receiver is the same one registered in registerBroadcasts.
        Timber.d("unregisterBroadcasts $thingId")
        if (itemView.context != null) {
            // An IllegalArgumentException from unregistering is logged and swallowed.
            try {
                LocalBroadcastManager.getInstance(itemView.context).unregisterReceiver(dataUpdateReceiver)
            } catch (e: IllegalArgumentException) {
                AppUtils.logException(e)
            }
        }
    }

    /**
     * A true state paints the close/off button as pressed (purple background, white text and white
     * down arrow); a false state paints it normal. It does nothing if the button has no resources.
     */
    private fun setLeftButtonState(state: Boolean) {
        val res = leftButton.resources ?: return

        if (state) {
            leftButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            leftButton.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
            downImage.setImageResource(R.drawable.arrow_down_white)
            // Only types 11 and 16 show a text label on this button, switching between CLOSED with
            // its own text size and CLOSE with the normal size.
            when (thingType) {
                11, 16 -> {
                    leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.thing_button_text_size_for_closed_string))
                    leftButton.text = "CLOSED"
                }
            }
        } else {
            leftButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            leftButton.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            downImage.setImageResource(R.drawable.arrow_down_dark_grey)
            when (thingType) {
                11, 16 -> {
                    leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.thing_button_text_size))
                    leftButton.text = "CLOSE"
                }
            }
        }
    }

    /**
     * Blinking shows the highlight image over the garage button and animates it; stopping clears
     * the animation and hides the image again.
     */
    private fun setGarageBlinking(blink: Boolean) {
        if (blink) {
            // Each pass runs for 600 ms and reverses direction on every repeat, so the highlight
            // keeps fading in and out until clearAnimation is called.
            blinkAnimation.duration = 600
            blinkAnimation.startOffset = 300
            blinkAnimation.repeatMode = Animation.REVERSE
            blinkAnimation.repeatCount = Animation.INFINITE
            garageLookHighlightImage.visibility = View.VISIBLE
            garageLookHighlightImage.startAnimation(blinkAnimation)
        } else {
            garageLookHighlightImage.clearAnimation()
            garageLookHighlightImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Paints the garage button for one state: the thumb and button backgrounds, a label made of
     * the name and a state word, the label color, and whether the highlight blinks.
     */
    private fun setGarageV2PushButton(state: ThingData.GarageButtonState) {
        Timber.d("setGarageV2PushButton state: %s", state)
        when (state) {
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP -> {
                garageBaseButtonImage.setBackgroundResource(R.drawable.garage_button_thumb_up)
                garageLookButton.setBackgroundResource(R.drawable.garage_button_v2_open_group_screen)
                // Type 26 uses the words Open/Closed, while every other type shown here (27) uses
                // Up/Down.
                if (thingType == 26) {
                    garageNameView.text = "$thingName - Open"
                } else {
                    garageNameView.text = "$thingName - Up"
                }
                // Only the fully up state gets white text; every other state uses dark grey.
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.white))
                setGarageBlinking(false)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN -> {
                garageBaseButtonImage.setBackgroundResource(R.drawable.garage_button_thumb_up)
                garageLookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                if (thingType == 26) {
                    garageNameView.text = "$thingName - Closed"
                } else {
                    garageNameView.text = "$thingName - Down"
                }
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                setGarageBlinking(false)
            }
            // Opening and closing look the same: a Moving... label and a blinking highlight, which
            // stays until a later update sets up, down or another state.
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING, ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING -> {
                garageBaseButtonImage.setBackgroundResource(R.drawable.garage_button_thumb)
                garageLookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                garageNameView.text = "$thingName - Moving..."
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                setGarageBlinking(true)
            }
            // else unknown
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN -> {
                garageBaseButtonImage.setBackgroundResource(R.drawable.garage_button_thumb)
                garageLookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                garageNameView.text = thingName
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                setGarageBlinking(true)
            }
        }
    }

    /**
     * Mirror of setLeftButtonState for the open/on button and its up arrow, without any
     * type-specific text.
     */
    private fun setRightButtonState(state: Boolean) {
        // The resources are taken from leftButton; the method returns early if those are null.
        val res = leftButton.resources ?: return
        if (state) {
            rightButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            rightButton.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
            upImage.setImageResource(R.drawable.arrow_up_white)
        } else {
            rightButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            rightButton.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            upImage.setImageResource(R.drawable.arrow_up_dark_grey)
        }
    }

    /**
     * The purple outer background marks a middle position (stopped or between states); the plain
     * background is the normal state.
     */
    private fun setBackgroundState(state: Boolean) {
        if (state) {
            backgroundImageOuter.setBackgroundResource(R.drawable.round_purple_button_background)
        } else {
            backgroundImageOuter.setBackgroundResource(R.drawable.round_button_background)
        }
    }

    /**
     * For dimmable type 19, y is +1 or -1 and moves the level in steps of 10, kept within 10..100.
     * For example, 95 with y = 1 becomes 100, and 15 with y = -1 becomes 10.
     */
    private fun adjustDimPercent(context:Context, store: MasterStore, thing: ThingItem, y: Int) {
        val current = nameBackground.storedValue
        // Move up or down by 10%, kept within 10..100
        val n = min(100, max(10, current + 10 * y))
        val thingData = thing.itemAsDataThing
        if (thingData != null) {
            // When the level is already at a limit, such as 100 going up, nothing is painted or
            // sent.
            if (current != n) {
                // Repaints without animation, keeping the on flag (value equal to 100), then
                // stores the new percent on the item before sending both the value and the dim
                // level.
                nameBackground.setState(thingData.value != null && thingData.value == 100, n, false)
                thing.dimPercent = n
                ThingFunctions.getInstance().setThingValue(context, store, thing, thingData.value, n, true, true)
            }
        }
    }

    /**
     * Rebuilds which controls are shown for a type. It starts by hiding the garage views so that a
     * switch away from types 26/27 does not leave them on screen.
     */
    private fun setVisibilityForType(type: Int) {
        // Reset defaults:
        garageNameView.visibility = View.INVISIBLE
        // These resets apply to every type, and only the garage branch below shows these views
        // again.
        garageLookButton.visibility = View.INVISIBLE
        garageBaseButtonImage.visibility = View.INVISIBLE
        garageLookHighlightImage.visibility = View.INVISIBLE

        // Stop is only shown for types 9 and 19
        if (type == 9 || type == 19) {
            // Types 9 and 19 get a working stop button. For every other type the listener is
            // removed and the button is set to GONE, so it takes no space.
            stopButton.setOnClickListener(this)
        } else {
            stopButton.setOnClickListener(null)
            stopButton.visibility = View.GONE
        }
        if (type == 9 || type == 19) {
            stopButton.visibility = View.VISIBLE
        }

        // Swap visibility on all buttons between thing types:
        if (type == 19) {
            // Type 19 hides the arrows and clears the button labels, then shows the minus and plus
            // icons used for dimming.
            downImage.visibility = View.INVISIBLE
            upImage.visibility = View.INVISIBLE
            leftButton.text = ""
            rightButton.text = ""
            minusImage.visibility = View.VISIBLE
            plusImage.visibility = View.VISIBLE
        } else if (type == 26 || type == 27) {
            // Garage V2:
            garageNameView.visibility = View.VISIBLE
            // Garage types 26 and 27 use only the push button and its name label, so the arrows,
            // labels and plus/minus icons are all hidden.
            garageLookButton.visibility = View.VISIBLE
            garageBaseButtonImage.visibility = View.VISIBLE
            downImage.visibility = View.INVISIBLE
            upImage.visibility = View.INVISIBLE
            leftButton.text = ""
            rightButton.text = ""
            minusImage.visibility = View.INVISIBLE
            plusImage.visibility = View.INVISIBLE
        } else {
            // The types not handled above, such as 16, keep whatever arrows, labels and icons they
            // already had.
            when (type) {
                8, 9 -> {
                    downImage.visibility = View.VISIBLE
                    upImage.visibility = View.VISIBLE
                    leftButton.text = ""
                    rightButton.text = ""
                    minusImage.visibility = View.INVISIBLE
                    plusImage.visibility = View.INVISIBLE
                }
                // Type 11 sets only the OPEN label; the close label is written by
                // setLeftButtonState, with a pressed or normal variant.
                11 -> {
                    downImage.visibility = View.INVISIBLE
                    upImage.visibility = View.INVISIBLE
                    rightButton.text = "OPEN"
                    minusImage.visibility = View.INVISIBLE
                    plusImage.visibility = View.INVISIBLE
                }
                10 -> {
                    downImage.visibility = View.INVISIBLE
                    upImage.visibility = View.INVISIBLE
                    leftButton.text = "OFF"
                    rightButton.text = "ON"
                    minusImage.visibility = View.INVISIBLE
                    plusImage.visibility = View.INVISIBLE
                }
            }
        }

        if (type == 19) {
            backgroundImageOuter.visibility = View.VISIBLE
        } else {
            backgroundImageOuter.visibility = View.INVISIBLE
        }

        if (type == 9) {
            backgroundImageOuter.visibility = View.VISIBLE
        } else {
            backgroundImageOuter.visibility = View.INVISIBLE
        }
    }

    /**
     * Every click first checks that the thing still exists in the store. It then blocks store
     * updates and paints the expected result before the value is sent.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val thingItem: ThingItem? = masterStore.dataStorage.thingStore.getItem(thingId)
            if (thingItem != null) {
                // Updates are blocked before any value is sent, so a store refresh during the
                // 4-second window cannot overwrite the state just painted.
                scheduleUnblock()
                if (v.id == R.id.garage_push_button_look) {
                    if (thingItem.itemValue != null) {
                        // A closed door (0) is sent 75 and a door in any other state is sent 25.
                        // These are the values updateData later shows as Opening and Closing.
                        if (thingItem.itemValue == 0) {
                            setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                            ThingFunctions.getInstance().setThingValue(v.context, masterStore, thingItem, 75, true, true)
                        } else {
                            setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                            ThingFunctions.getInstance().setThingValue(v.context, masterStore, thingItem, 25, true, true)
                        }
                    }
                } else if (v.id == R.id.background_button) {
                    // Opens the single-thing rename screen for this id, but only if a main
                    // activity instance is currently available.
                    val mainActivity: ActivityMain? = ActivityMain.getInstance()
                    if (mainActivity != null) {
                        AppUtils.showMainMessageAction(mainActivity, "FragmentThingsRenameSingleThing", 0, thingId)
                    }
                } else if (v.id == R.id.thing_down_off_close) {
                    // The close/off action always releases the open button first. Non-dimmable
                    // types then send 0 and show the close button pressed, while type 19 steps its
                    // dim level down by 10.
                    setRightButtonState(false)
                    if (thingType != 19) {
                        val fn = ThingFunctions.getInstance()
                        fn.setThingValue(v.context, masterStore, thingItem, 0, true, false)
                        setLeftButtonState(true)
                    } else {
                        setLeftButtonState(false)
                        adjustDimPercent(v.context, masterStore, thingItem, -1)
                    }
                    // For type 9, leaving the middle position also clears the purple middle
                    // background.
                    if (thingType == 9) {
                        setBackgroundState(false)
                    }
                } else if (v.id == R.id.thing_up_on_open) {
                    // Mirror of the close branch: non-dimmable types send 100 and show the open
                    // button pressed, while type 19 steps its dim level up by 10.
                    setLeftButtonState(false)
                    if (thingType != 19) {
                        val fn = ThingFunctions.getInstance()
                        fn.setThingValue(v.context, masterStore, thingItem, 100, true, false)
                        setRightButtonState(true)
                    } else {
                        setRightButtonState(false)
                        adjustDimPercent(v.context, masterStore, thingItem, 1)
                    }
                    if (thingType == 9) {
                        setBackgroundState(false)
                    }
                } else if (v.id == R.id.thing_stop) {
                    val fn = ThingFunctions.getInstance()
                    // For type 19 the stop button toggles the light. Other types are sent the
                    // middle value 50, and both buttons are cleared with the middle background
                    // shown.
                    if (thingType == 19) {
                        fn.toggleThing(v.context, masterStore, thingItem)
                    } else {
                        fn.setThingValue(v.context, masterStore, thingItem, 50, true, true)
                        // clear buttons
                        setLeftButtonState(false)
                        setRightButtonState(false)
                        setBackgroundState(true)
                    }
                }
            } else {
                // Clicks for a thing that is no longer in the store change nothing on screen and
                // do not block updates.
                Timber.d("Warning clicking null thing")
            }
        }
    }

    /**
     * Turns a stored item into UI state. A null item is ignored, and a null value changes only the
     * name and the type layout.
     */
    private fun updateData(thing: ThingItem?, animate: Boolean) {
        if (thing == null) {
            Timber.d("Warning no data for this thing!")
            return
        }
        Timber.d("Updating thing $thingId ${thing.itemValue}")
        // update internal member data:
        if (thing.name != thingName) {
            // The name is written straight to nameView here. The garage label picks up the new
            // name at its next state paint.
            thingName = thing.name
            nameView.text = thingName
        }
        val t = thing.type
        // Override the displays and buttons based on updates type
        if (thingType != t) {
            // Adopting the stored type before painting means every branch below, and later clicks,
            // use the layout for the current type.
            thingType = thing.type!!
            setVisibilityForType(thing.type!!)
        }
        // basic settings:
        val currentState = thing.itemValue

        if (currentState != null) {
            // The dimmable type never shows pressed buttons. Its on/off state and percent are
            // painted by nameBackground, using animate so that broadcast refreshes do not animate.
            if (thing.type == 19) {
                setLeftButtonState(false)
                setRightButtonState(false)
                if (thing.itemValue != null && thing.dimPercent != null) {
                    nameBackground.setState(thing.itemValue == 100, thing.dimPercent!!, animate)
                }
            } else {
                // Types 26 and 27 map values to garage states: 0 Down, 100 Up, 75 Opening, 25
                // Closing. Any other value shows the plain name with the blinking highlight.
                if (thingType == 26 || thingType == 27) {
                    // Handle the garage doors
                    if (currentState == 0) {
                        // This ladder is the reverse of the click values: a click on a closed door
                        // sends 75, which is then shown here as Opening.
                        setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN)
                    } else if (currentState == 100) {
                        setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP)
                    } else if (currentState == 75) {
                        setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                    } else if (currentState == 25) {
                        setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                    } else {
                        // Mid position:
                        Timber.d("updateData - value is not up or down, setting unknown garage v2 state")
                        setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN)
                    }
                } else {
                    // Just handle all standard buttons here:
                    if (currentState == 0) {
                        // Standard types: 0 shows the close button pressed and 100 shows the open
                        // button pressed. For type 9 the middle background is also cleared.
                        setLeftButtonState(true)
                        setRightButtonState(false)
                        if (thingType == 9) {
                            setBackgroundState(false)
                        }
                    } else if (thing.itemValue == 100) {
                        setLeftButtonState(false)
                        setRightButtonState(true)
                        if (thingType == 9) {
                            setBackgroundState(false)
                        }
                    } else {
                        // Mid position:
                        setRightButtonState(false)
                        // Any other value, such as the 50 sent by stop, is treated as a middle
                        // position: neither button is pressed and the purple background is shown.
                        setLeftButtonState(false)
                        setBackgroundState(true)
                    }
                }
            }
        }
    }

    /**
     * Holds the holder weakly, so a registration that is still active does not keep a recycled row
     * in memory.
     */
    private class ThingDataReceiver(holder: ThingRenameViewHolder) : BroadcastReceiver() {
        private val viewHolderRef = WeakReference(holder)

        override fun onReceive(context: Context, intent: Intent) {
            // ignore the broadcast once the holder is no longer referenced
            val holder = viewHolderRef.get() ?: return
            val action = intent.action
            if (action != null) {
                if (action == "com.renrilin.advantage.thingDataUpdate") {
                    // The thing id is read from the extra named roomId. Broadcasts for other
                    // things are dropped without any log.
                    val thingId = intent.getStringExtra("roomId")
                    // Only update if the broadcast was for this holder
                    if (thingId != null && thingId == holder.thingId) {
                        synchronized(MasterStore::class.java) {
                            // Reads the item again by the holder's current id under the store
                            // lock, so the refresh uses the store's latest data rather than data
                            // from the intent.
                            val thingItem = MasterStore.getInstance().dataStorage.thingStore.getItem(holder.thingId)
                            if (thingItem != null) {
                                // Refreshes without animation, unlike the first paint done in
                                // registerBroadcasts.
                                refreshThing(holder, thingItem, false)
                            } else {
                                Timber.d("Warning cannot find data for thing ${holder.thingId}")
                            }
                        }
                    } else if (thingId == null) {
                        // A broadcast with no id updates no holder and is only logged.
                        Timber.d("Warning - receiving broadcast with null roomID")
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }
}
