/*
 * Binds one row of a list of controllable things (switches, dimmers and garage doors, going by the
 * code's own comments) to the shared MasterStore data, and turns taps into commands through
 * ThingFunctions. A holder first gets its thingId from bind or bindFavourite. registerBroadcasts
 * then listens for local data-update broadcasts and pulls the current item. Each update goes
 * through updateData, which picks a layout with applyThingType and paints button, dimmer, garage,
 * warning and RF-link-timeout state. Clicks look the item up again by adapter position, send a
 * value, paint the expected result at once and call scheduleUnblock, so store updates are held
 * back for four seconds; every store access locks the MasterStore class object.
 */
package com.renrilin.advantage.things

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The thingTypeId passed in sets the first layout in init, and later updates may replace
 * thingType. The holder is its own click listener for every button wired in init, and its own
 * touch listener for the up and down buttons.
 */
class ThingViewHolder(view: View, thingTypeId: Int) : LightViewHolderBase(view), View.OnTouchListener {

    companion object {
        private val logTag: String = ThingViewHolder::class.java.simpleName
        /**
         * Kept in the companion, so one runnable is shared by all holders. Each init replaces it
         * with a runnable holding that holder's context, and scheduleUnblock reposts whichever was
         * created last.
         */
        private var unblockTask: UnblockRunnable? = null
    }

    /**
     * True when the last updateData call saw an RF link timeout. The next call compares against
     * it, so arrows or garage buttons are restored only on the change out of a timeout.
     */
    private var rfLinkTimedOut = false
    /**
     * Registered and unregistered in registerBroadcasts and unregisterBroadcasts; it reaches this
     * holder only through a WeakReference, so the registration does not keep the holder reachable.
     */
    private val dataReceiver = ThingBroadcastReceiver(this)
    /**
     * Doubles as the dimmer display: adjustDimPercent reads the current percentage from its
     * storedValue, and setState paints the on flag and the percentage.
     */
    private val nameBackground = view.findViewById<ViewThingBackground>(R.id.thing_name_background)
    private val leftButton = view.findViewById<Button>(R.id.thing_left_button)
    private val rightButton = view.findViewById<Button>(R.id.thing_right_button)
    private val downImage = view.findViewById<ImageView>(R.id.thing_down_image)
    private val upImage = view.findViewById<ImageView>(R.id.thing_up_image)
    private val minusImage = view.findViewById<ImageView>(R.id.thing_minus_image)
    private val plusImage = view.findViewById<ImageView>(R.id.thing_plus_image)
    /**
     * Overwritten in init with the constructor's type, then compared against numeric type codes
     * throughout.
     */
    private var thingType = 0
    private val garageNameView = view.findViewById<AutoSizeEmojiTextView>(R.id.garage_v2_name)
    private val lookButton = view.findViewById<Button>(R.id.garage_push_button_look)
    private val lookHighlightImage =
        view.findViewById<ImageView>(R.id.garage_push_button_look_highlight_animation_button)
    private val lookBackgroundImage = view.findViewById<ImageView>(R.id.garage_push_button_bg_base_button)
    private val warningIcon = view.findViewById<ImageView>(R.id.warning_icon)
    private val errorButton = view.findViewById<Button>(R.id.thing_error_button)
    private val nameView = view.findViewById<AutoSizeEmojiTextView>(R.id.thing_name)
    /**
     * Configured and started only in animateLookHighlight, where it fades the look highlight
     * between transparent and opaque.
     */
    private val blinkAnimation: Animation = AlphaAnimation(0f, 1f)
    private val stopButton = view.findViewById<Button>(R.id.thing_stop)
    private val backgroundOuter = view.findViewById<View>(R.id.background_image_outer)
    /**
     * Used to match broadcasts and to fetch the item in registerBroadcasts. It stays empty until
     * bind or bindFavourite finds an item at the position.
     */
    var thingId: String? = ""
    /**
     * Cached so the name view is rewritten only when the item's name changes; also used to build
     * the garage status texts.
     */
    private var thingName: String? = null
    /**
     * At most one warning dialog is tracked, and showSensorDialog will not open a second while
     * this one is showing.
     */
    private var warningDialog: Dialog? = null

    /**
     * Refreshes the holder only when the broadcast's roomId extra equals its thingId. Any other id
     * is ignored silently, while a missing extra or action is logged.
     */
    private class ThingBroadcastReceiver(viewHolderThing: ThingViewHolder) :
        BroadcastReceiver() {

        private val viewHolder: WeakReference<ThingViewHolder>
        override fun onReceive(context: Context, intent: Intent) {
            // If the holder has already been collected, the broadcast is dropped.
            val holder = viewHolder.get() ?: return
            val action = intent.action
            if (action != null) {
                if (action == "com.renrilin.advantage.thingDataUpdate") {
                    val roomId = intent.getStringExtra("roomId")
                    if (roomId != null && roomId == holder.thingId) {
                        // The store lookup and the repaint both run under the MasterStore class
                        // lock, as every other store access here does.
                        synchronized(MasterStore::class.java) {
                            val thing =
                                MasterStore.getInstance().dataStorage.thingStore.getItem(holder.thingId)
                            if (thing != null) {
                                // Broadcast-driven updates pass false, so they don't animate the
                                // name fade; the first paint in registerBroadcasts does animate
                                // it.
                                holder.updateData(thing, false)
                            } else {
                                Timber.d("Warning cannot find data for thing " + holder.thingId)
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

        init {
            viewHolder = WeakReference(viewHolderThing)
        }
    }

    /**
     * Called from the dialog's OK button. Clearing the field lets showSensorDialog build a fresh
     * dialog next time.
     */
    private fun dismissDialog() {
        if (warningDialog != null) {
            warningDialog!!.dismiss()
            warningDialog = null
        }
    }

    /**
     * Hiding the arrows also resets both buttons to unpressed, so a timed-out thing looks neither
     * on nor off. Showing them restores only visibility and leaves button colours to the next
     * value update.
     */
    private fun setArrowsVisible(visible: Boolean) {
        if (visible) {
            upImage.visibility = View.VISIBLE
            downImage.visibility = View.VISIBLE
        } else {
            setLeftButtonState(false)
            setRightButtonState(false)
            upImage.visibility = View.INVISIBLE
            downImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the false case changes anything: the garage button drops to the unknown state with its
     * blinking highlight. With true the call only logs, and the garage state painted earlier in
     * the same updateData call stays.
     */
    private fun setGarageButtonsEnabled(visible: Boolean) {
        Timber.d("enableGarageV2Buttons %s", visible)
        if (!visible) {
            setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN)
        }
    }

    private fun animateLookHighlight(animate: Boolean) {
        if (animate) {
            // Timing is set on each start. Each fade lasts 600 ms after a 300 ms start offset and
            // then reverses with no end, so the highlight pulses until clearAnimation.
            blinkAnimation.duration = 600
            blinkAnimation.startOffset = 300
            blinkAnimation.repeatMode = Animation.REVERSE
            blinkAnimation.repeatCount = Animation.INFINITE
            lookHighlightImage.visibility = View.VISIBLE
            lookHighlightImage.startAnimation(blinkAnimation)
        } else {
            lookHighlightImage.clearAnimation()
            lookHighlightImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Maps a garage state to the look button's drawables, status text and colour. Types 26 and 27
     * say Open or Closed, and any other type says Up or Down. The two moving states show
     * "Moving..." and, like unknown, keep the highlight blinking; up and down stop it.
     */
    private fun setGarageV2PushButton(state: ThingData.GarageButtonState) {
        Timber.d("setGarageV2PushButton state: %s", state)
        when (state) {
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP -> {
                lookBackgroundImage.setBackgroundResource(R.drawable.garage_button_thumb_up)
                lookButton.setBackgroundResource(R.drawable.garage_button_v2_open_group_screen)
                // garage v2 types
                if (thingType == 26 || thingType == 27) {
                    garageNameView.text = "$thingName - Open"
                } else {
                    garageNameView.text = "$thingName - Up"
                }
                // Only the up state shows the name in white; every other state uses dark grey.
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.white))
                animateLookHighlight(false)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING, ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING -> {
                lookBackgroundImage.setBackgroundResource(R.drawable.garage_button_thumb)
                lookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                garageNameView.text = thingName + " - Moving..."
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                animateLookHighlight(true)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN -> {
                lookBackgroundImage.setBackgroundResource(R.drawable.garage_button_thumb_up)
                lookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                // garage v2 types
                if (thingType == 26 || thingType == 27) {
                    garageNameView.text = "$thingName - Closed"
                } else {
                    garageNameView.text = "$thingName - Down"
                }
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                animateLookHighlight(false)
            }
            ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN -> {
                lookBackgroundImage.setBackgroundResource(R.drawable.garage_button_thumb)
                lookButton.setBackgroundResource(R.drawable.garage_button_v2_close_group_screen)
                garageNameView.text = thingName
                garageNameView.setTextColor(MyApp.appContext.resources.getColor(R.color.darkgrey))
                animateLookHighlight(true)
            }
        }
    }

    /**
     * Paints the left button pressed or normal, together with the down arrow. For types 11 and 16
     * the label also switches between CLOSED when pressed and CLOSE otherwise, with a matching
     * text size; other types keep their label from applyThingType. Returns without change if the
     * button has no resources.
     */
    private fun setLeftButtonState(pressed: Boolean) {
        val res = leftButton.resources ?: return
        if (pressed) {
            leftButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            leftButton.setTextColor(ResourcesCompat.getColor(res, R.color.white, null))
            downImage.setImageResource(R.drawable.arrow_down_white)
            // garage types
            if (thingType == 11 || thingType == 16) {
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.thing_button_text_size_for_closed_string))
                leftButton.text = "CLOSED"
            }
        } else {
            leftButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            leftButton.setTextColor(ResourcesCompat.getColor(res, R.color.darkgrey, null))
            downImage.setImageResource(R.drawable.arrow_down_dark_grey)
            // garage types
            if (thingType == 11 || thingType == 16) {
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.thing_button_text_size))
                leftButton.text = "CLOSE"
            }
        }
    }

    /**
     * The purple outer background marks an in-between value (neither 0 nor 100) or a stop press.
     * The outer view itself is visible only for types 9 and 14.
     */
    private fun setBackgroundHighlight(higlight: Boolean) {
        if (higlight) backgroundOuter.setBackgroundResource(R.drawable.round_purple_button_background) else backgroundOuter.setBackgroundResource(
            R.drawable.round_button_background
        )
    }

    private fun setRightButtonState(pressed: Boolean) {
        // Resources are read from leftButton, the same source setLeftButtonState uses.
        val res = leftButton.resources ?: return
        if (pressed) {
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
     * Nothing happens while a dialog is already showing. A dismissed dialog whose field was not
     * cleared is replaced by a new one.
     */
    private fun showSensorDialog(context: Context, problemDescription: String) {
        if (warningDialog != null) {
            if (warningDialog!!.isShowing) {
                return
            }
        }
        warningDialog = Dialog(context)
        warningDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        warningDialog!!.setContentView(R.layout.program_clash_dialog_layout)
        warningDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        warningDialog!!.findViewById<View>(R.id.buttonOK)
            .setOnClickListener { dismissDialog() }
        // Touching outside does not close the dialog; only the OK button does, through
        // dismissDialog.
        warningDialog!!.setCanceledOnTouchOutside(false)
        warningDialog!!.show()
        // The title and description views are looked up after show and are set only if found.
        val msg = warningDialog!!.findViewById<TextView>(R.id.Message)
        msg?.text = "Garage Door Sensor"
        val renameDescription = warningDialog!!.findViewById<TextView>(R.id.renameDescription)
        renameDescription?.text = problemDescription

        // Each time the dialog opens, a new RuntimeException tagged garageDoorSensorDialogShown is
        // passed to AppUtils.logException.
        AppUtils.logException(RuntimeException(), "garageDoorSensorDialogShown")
    }

    /**
     * Steps the dimmer by ten points per press and clamps the result to 10..100. For example, a
     * stored 95 with increment 1 gives min(100, max(10, 105)) = 100, and a stored 15 with
     * increment -1 gives max(10, 5) = 10. When the result equals the stored value, as when
     * pressing up at 100, nothing is painted or sent.
     */
    private fun adjustDimPercent(context: Context, db: MasterStore, r: ThingItem, increment: Int) {
        val NEW_DIM_PERCENT_MIN = 10
        val old = nameBackground.storedValue
        val dim = min(100, max(NEW_DIM_PERCENT_MIN, increment * 10 + old))
        val thing = r.itemAsDataThing
        // Skipped when r has no itemAsDataThing.
        if (thing != null && old != dim) {
            val item = thing.value
            // The on flag follows the thing's current value, which must be exactly 100. The fade
            // is not animated for a press.
            nameBackground.setState(item != null && item == 100, dim, false)
            // The new percentage is written into the item, then sent to ThingFunctions together
            // with the unchanged on/off value.
            r.dimPercent = dim
            ThingFunctions.getInstance()
                .setThingValue(context, db, r, thing.value, dim, true, true)
        }
    }

    /**
     * Sets which controls this row shows for a type code. Garage v2 views are hidden first and
     * shown again only for types 26 and 27. The stop button appears for 9, 14, 19 and 20, and the
     * outer background only for 9 and 14. A type outside the when keeps whatever arrow, label and
     * plus/minus visibility the row had before.
     */
    private fun applyThingType(thingTypeId: Int) {
        garageNameView.visibility = View.INVISIBLE
        lookButton.visibility = View.INVISIBLE
        lookBackgroundImage.visibility = View.INVISIBLE
        if (thingTypeId == 9 || thingTypeId == 14 || thingTypeId == 19 || thingTypeId == 20) {
            stopButton.setOnClickListener(this)
            stopButton.visibility = View.VISIBLE
        } else {
            stopButton.setOnClickListener(null)
            stopButton.visibility = View.GONE
        }
        when (thingTypeId) {
            8, 9, 13, 14 -> {
                downImage.visibility = View.VISIBLE
                upImage.visibility = View.VISIBLE
                leftButton.text = ""
                rightButton.text = ""
                minusImage.visibility = View.INVISIBLE
                plusImage.visibility = View.INVISIBLE
            }
            10, 15 -> {
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                leftButton.text = "OFF"
                rightButton.text = "ON"
                minusImage.visibility = View.INVISIBLE
                plusImage.visibility = View.INVISIBLE
            }
            // Types 11 and 16 leave the left label alone, because setLeftButtonState writes CLOSE
            // or CLOSED for them.
            11, 16 -> {
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                rightButton.text = "OPEN"
                minusImage.visibility = View.INVISIBLE
                plusImage.visibility = View.INVISIBLE
            }
            19, 20 -> {
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                leftButton.text = ""
                rightButton.text = ""
                minusImage.visibility = View.VISIBLE
                plusImage.visibility = View.VISIBLE
            }
            26, 27 -> {
                garageNameView.visibility = View.VISIBLE
                lookButton.visibility = View.VISIBLE
                lookBackgroundImage.visibility = View.VISIBLE
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                leftButton.text = ""
                rightButton.text = ""
                minusImage.visibility = View.INVISIBLE
                plusImage.visibility = View.INVISIBLE
            }
        }
        if (thingTypeId == 9 || thingTypeId == 14) backgroundOuter.visibility =
            View.VISIBLE else backgroundOuter.visibility = View.INVISIBLE
    }

    /**
     * Repaints the row from a store item in a fixed order: type change first, so the value branch
     * paints controls for the right layout; then the value; then the warning icons; and last the
     * RF link timeout, so a timeout overrides the value painting.
     */
    private fun updateData(r: ThingItem?, animateNameFade: Boolean) {
        // Holds this call's result and is written to the field at the end, so the field still
        // holds the previous call's result during the checks below.
        var rfLinkTimedOut = false
        if (r == null) {
            Timber.d("Warning no data for this thing!")
            return
        }
        Timber.d("Updating thing $thingId ${r.itemValue}")
        if (r.name != thingName) {
            thingName = r.name
            nameView.text = r.name
        }
        // Re-derives the type when the item has no type or a different one. If the current type is
        // 8, 9, 10 or 11, the item's type wins, with favouriteType as fallback; otherwise
        // favouriteType is used. For example, a holder built with type 19 that receives an item of
        // type 8 switches to the item's favouriteType, while one built with type 9 that receives
        // type 14 becomes 14.
        if (r.type == null || thingType != r.type) {
            if (!(thingType == 8
                        || thingType == 9
                        || thingType == 11
                        || thingType == 10)
            ) {
                thingType = r.favouriteType
            } else {
                thingType = r.type ?: r.favouriteType
            }
            // applyThingType runs whenever the condition holds, even when the derived type equals
            // the old one.
            applyThingType(thingType)
        }
        // With no value, button state is left as it was, but the warning and timeout handling
        // below still run.
        if (r.itemValue != null) {
            if (thingType == 19 || thingType == 20) {
                // dimming types
                setLeftButtonState(false)
                setRightButtonState(false)
                setBackgroundHighlight(false)
                // setState needs both a value and a percentage, and "on" means a value of exactly
                // 100.
                if (r.itemValue != null && r.dimPercent != null) {
                    nameBackground.setState(
                        r.itemValue == 100,
                        r.dimPercent!!,
                        animateNameFade
                    )
                }
            } else if (thingType == 26 || thingType == 27) {
                // garage v2 types
                Timber.d("state = %s, value = %d", r.state, r.itemValue)
                // These values mirror what the look button sends in onClick: 75 while opening and
                // 25 while closing, with 0 for down and 100 for up. Any other value shows the
                // unknown state.
                if (r.itemValue == 0) {
                    setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_DOWN)
                } else if (r.itemValue == 100) {
                    setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UP)
                } else if (r.itemValue == 75) {
                    setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                } else if (r.itemValue == 25) {
                    setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                } else {
                    Timber.d("updateData - value is not up or down, setting unknown garage v2 state")
                    setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_UNKNOWN)
                }
            } else {
                // For the remaining types, 0 presses the left button and 100 the right. Any other
                // value, such as the 50 that stop sends, leaves both unpressed with the background
                // highlighted.
                if (r.itemValue == 0) {
                    setLeftButtonState(true)
                    setRightButtonState(false)
                    if (thingType == 9 || thingType == 14) setBackgroundHighlight(
                        false
                    )
                } else if (r.itemValue == 100) {
                    setLeftButtonState(false)
                    setRightButtonState(true)
                    if (thingType == 9 || thingType == 14) setBackgroundHighlight(
                        false
                    )
                } else {
                    setLeftButtonState(false)
                    setRightButtonState(false)
                    setBackgroundHighlight(true)
                }
            }
        }

        // The warning icon and the error button share visibility, and clicking either opens the
        // sensor dialog in onClick.
        if (r.thisItemHasWarning()) {
            warningIcon.visibility = View.VISIBLE
            errorButton.visibility = View.VISIBLE
        } else {
            warningIcon.visibility = View.GONE
            errorButton.visibility = View.GONE
        }
        // Only channelDipState 3 and 10 change controls, on timeout and on recovery; any other
        // state only records the flag.
        if (r.checkForRFLinkTimeout()) {
            Timber.d("updateData - RF link timeout!!!")
            if (r.channelDipState == 3) {
                setArrowsVisible(false)
            } else if (r.channelDipState == 10) {
                setGarageButtonsEnabled(false)
            }
            rfLinkTimedOut = true
        } else if (this.rfLinkTimedOut) {
            if (r.channelDipState == 3) {
                setArrowsVisible(true)
            } else if (r.channelDipState == 10) {
                setGarageButtonsEnabled(true)
            }
        }
        this.rfLinkTimedOut = rfLinkTimedOut
    }

    /**
     * Only records the item id for a position in the expanded thing list, and painting waits for
     * registerBroadcasts, which reads thingId. If no item is at the position, the previous thingId
     * stays.
     */
    override fun bind(position: Int) {
        // get the data using the position
        synchronized(MasterStore::class.java) {
            val list = MasterStore.getInstance().dataStorage.thingStore
            val r = list.getExpandedItemByPosition(position)
            if (r != null) thingId = r.id
        }
        Timber.d("onBind $thingId")
    }

    /**
     * Same as bind, but resolves the position against myPlaceFavourites.
     */
    fun bindFavourite(position: Int) {
        // get the data using the position
        synchronized(MasterStore::class.java) {
            val list = MasterStore.getInstance().dataStorage.myPlaceFavourites
            val r = list.getThingFavourite(position)
            if (r != null) thingId = r.id
        }
    }

    /**
     * Unregisters first, so calling this twice does not register the receiver twice. It then
     * paints from the store with the name fade animated, so the row is current without waiting for
     * a broadcast.
     */
    fun registerBroadcasts() {
        unregisterBroadcasts()
        Timber.d("registerBroadcasts $thingId")
        val ctx = itemView.context
        // Register thing data update broadcast listener
        if (ctx != null) {
            val filter = IntentFilter("com.renrilin.advantage.thingDataUpdate")
            LocalBroadcastManager.getInstance(ctx).registerReceiver(dataReceiver, filter)
        }
        // notify UI bind to latest data in the master store
        synchronized(MasterStore::class.java) {
            val db = MasterStore.getInstance()
            val r = db.dataStorage.thingStore.getItem(thingId)
            if (r != null) {
                thingId = r.id
                updateData(r, true)
            }
        }
    }

    /**
     * Blocks store item updates at once and posts the shared unblock task 4000 ms later. Removing
     * any pending post first restarts the window, so clicks at 0 s and 3 s unblock at 7 s.
     */
    fun scheduleUnblock() {
        // block thing store item updates; the unblock task is posted 4 seconds later
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(null, true)
        }
        if (unblockTask != null) {
            itemView.handler.removeCallbacks(unblockTask!!)
            itemView.handler.postDelayed(unblockTask!!, 4000)
        }
    }

    /**
     * Clears the update block using the stored context; if that context has been collected, run
     * does nothing.
     */
    private class UnblockRunnable(context: Context) : Runnable {
        val contextRef: WeakReference<Context> = WeakReference(context)
        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(
                        context,
                        false
                    )
                }
            }
        }
    }

    /**
     * An IllegalArgumentException from unregistering is logged through AppUtils.logError instead
     * of being thrown.
     */
    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $thingId")
        val ctx = itemView.context
        if (ctx != null) {
            try {
                if (dataReceiver != null) LocalBroadcastManager.getInstance(ctx)
                    .unregisterReceiver(dataReceiver)
            } catch (ex: IllegalArgumentException) {
                AppUtils.logError(ex)
            }
        }
    }

    /**
     * Each control is wired here only once; bind and registerBroadcasts do not rewire listeners.
     */
    init {
        lookButton.setOnClickListener(this)
        warningIcon.setOnClickListener(this)
        errorButton.setOnClickListener(this)
        nameView.setOnClickListener(this)
        // The down and up views get both a click and a touch listener. onTouch returns false, so
        // the click still arrives.
        val downButton = view.findViewById<View>(R.id.thing_down_off_close)
        downButton.setOnClickListener(this)
        val upButton = view.findViewById<View>(R.id.thing_up_on_open)
        upButton.setOnClickListener(this)
        val down = view.findViewById<View>(R.id.thing_down_off_close)
        down.setOnTouchListener(this)
        val up = view.findViewById<View>(R.id.thing_up_on_open)
        up.setOnTouchListener(this)

        // set up the views for this thing type
        thingType = thingTypeId
        // The constructor's type sets the layout before any data arrives, and updateData may
        // change it later.
        applyThingType(thingTypeId)

        // runnable that unblocks item updates after a click
        val app = itemView.context
        // Each new holder replaces the shared companion task with one holding its own itemView
        // context.
        unblockTask = UnblockRunnable(app)
    }

    /**
     * Looks the item up by adapterPosition, blocks store updates, sends the command for the tapped
     * view, and paints the expected result at once instead of waiting for the store.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        synchronized(MasterStore::class.java) {
            val db = MasterStore.getInstance()
            var r: ThingItem?
            r = if (thingType == 8
                || thingType == 9
                || thingType == 11
                || thingType == 10
                || thingType == 19
                || thingType == 26
            ) {
                // Both lists are indexed by the same adapterPosition value, so the item acted on depends on
                // which list the type selects. onTouch uses the same split but without type 26.
                db.dataStorage.thingStore.getExpandedItemByPosition(adapterPosition)
            } else {
                // Types not listed above, including 20 and 27, resolve the position against the
                // favourites list.
                db.dataStorage.myPlaceFavourites.getThingFavourite(adapterPosition)
            }
            // A missing item only logs; no command is sent and updates are not blocked.
            if (r != null) {
                // block incoming data updates for a few seconds
                scheduleUnblock()
                when (v.id) {
                    R.id.thing_up_on_open -> {
                        // For the dimming types one up press adds ten percent through
                        // adjustDimPercent.
                        if (thingType == 19 || thingType == 20) {
                            // Dimming column has +/- buttons
                            adjustDimPercent(v.context, db, r, 1)
                        } else {
                            // Any other type is set to 100. The left button is unpressed, and the
                            // right one is shown pressed only while no RF link timeout is
                            // reported, because onTouch gives the pressed look during a timeout.
                            ThingFunctions.getInstance()
                                .setThingValue(
                                    v.context,
                                    db,
                                    r,
                                    100,
                                    true,
                                    true
                                )
                            setLeftButtonState(false)

                            // Don't show the button pressed during an RF link timeout
                            if (!r.checkForRFLinkTimeout()) {
                                setRightButtonState(true)
                            }
                            if (thingType == 9 || thingType == 14) setBackgroundHighlight(
                                false
                            )
                        }
                        // Up, down and stop presses count toward the item's click total; garage
                        // and warning clicks do not.
                        KoinJavaComponent.get<SharedPreferencesStore>(
                            SharedPreferencesStore::class.java
                        ).incrementThingClick(v.context, r.id)
                    }
                    R.id.thing_down_off_close -> {
                        if (thingType == 19 || thingType == 20) {
                            // Dimming column has +/- buttons
                            adjustDimPercent(v.context, db, r, -1)
                        } else {
                            // Down sends 0, the value updateData paints as the left button
                            // pressed.
                            ThingFunctions.getInstance()
                                .setThingValue(
                                    v.context,
                                    db,
                                    r,
                                    0,
                                    true,
                                    true
                                )

                            // Don't show the button pressed during an RF link timeout
                            if (!r.checkForRFLinkTimeout()) {
                                setLeftButtonState(true)
                            }
                            setRightButtonState(false)
                            if (thingType == 9 || thingType == 14) setBackgroundHighlight(
                                false
                            )
                        }
                        KoinJavaComponent.get<SharedPreferencesStore>(
                            SharedPreferencesStore::class.java
                        ).incrementThingClick(
                            v.context,
                            r.id
                        )
                    }
                    // For types 19 and 20, stop toggles the thing. For other types it sends 50,
                    // which updateData later paints as the in-between state: both buttons
                    // unpressed and the background highlighted.
                    R.id.thing_stop -> {
                        if (thingType == 19 || thingType == 20) {
                            ThingFunctions.getInstance().toggleThing(v.context, db, r)
                        } else {
                            ThingFunctions.getInstance()
                                .setThingValue(
                                    v.context,
                                    db,
                                    r,
                                    50,
                                    true,
                                    true
                                )
                            setLeftButtonState(false)
                            setRightButtonState(false)
                            setBackgroundHighlight(true)
                        }
                        KoinJavaComponent.get<SharedPreferencesStore>(
                            SharedPreferencesStore::class.java
                        ).incrementThingClick(
                            v.context,
                            r.id
                        )
                    }
                    // A value of 0 starts opening and sends 75. Any other value, including 75
                    // mid-opening, starts closing and sends 25, and a null value does nothing. The
                    // state is painted before the command, so the row shows movement right away.
                    R.id.garage_push_button_look -> {
                        // Set garage button UI state to opening or closing
                        if (r.itemValue != null) {
                            if (r.itemValue == 0) {
                                setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_OPENING)
                                ThingFunctions.getInstance()
                                    .setThingValue(
                                        v.context,
                                        db,
                                        r,
                                        75,
                                        true,
                                        true
                                    )
                            } else {
                                setGarageV2PushButton(ThingData.GarageButtonState.GARAGE_BUTTON_STATE_CLOSING)
                                ThingFunctions.getInstance()
                                    .setThingValue(
                                        v.context,
                                        db,
                                        r,
                                        25,
                                        true,
                                        true
                                    )
                            }
                        }
                    }
                    // An RF link timeout takes priority over a low battery, and with neither the
                    // click does nothing. The message code passed through Utility.normalizeText is
                    // placed before the description.
                    R.id.warning_icon, R.id.thing_error_button -> {
                        // Show the appropriate warning/error dialog
                        if (r.checkForRFLinkTimeout()) {
                            val errString = Utility.normalizeText("AA153")
                            showSensorDialog(
                                v.context,
                                "$errString - Please check your garage door position"
                            )
                        } else if (r.checkForLowBattery()) {
                            val errString = Utility.normalizeText("AA152")
                            showSensorDialog(v.context, "$errString - Low Batttery")
                        }
                    }
                }
            } else {
                Timber.d("Warning clicking null thing")
            }
        }
    }

    /**
     * Gives press feedback only for items with channelDipState 3 or 10 during an RF link timeout,
     * when onClick leaves the buttons unpressed. Touch down paints the purple pressed background
     * and touch up restores the normal one; other actions change nothing.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // During an RF link timeout, show the button pressed only while it is touched
        synchronized(MasterStore::class.java) {
            val db = MasterStore.getInstance()
            var r: ThingItem?
            r = if (thingType == 8 ||
                thingType == 9 ||
                thingType == 11 ||
                thingType == 10 ||
                thingType == 19
            ) {
                db.dataStorage.thingStore.getExpandedItemByPosition(adapterPosition)
            } else {
                db.dataStorage.myPlaceFavourites.getThingFavourite(adapterPosition)
            }
            if (r != null) {
                if (r.channelDipState == 3 || r.channelDipState == 10) {
                    if (r.checkForRFLinkTimeout()) {
                        when (view.id) {
                            R.id.thing_up_on_open -> {
                                // Get touch ACTION_DOWN / ACTION_UP
                                if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                                    Timber.d("ACTION_UP")
                                    rightButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
                                } else if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                    Timber.d("ACTION_DOWN")
                                    rightButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
                                }
                            }
                            R.id.thing_down_off_close -> {
                                // Get touch ACTION_DOWN / ACTION_UP
                                if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                                    Timber.d("ACTION_UP")
                                    leftButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
                                } else if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                                    Timber.d("ACTION_DOWN")
                                    leftButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
                                }
                            }
                        }
                    }
                }
            } else {
                Timber.d("Warning clicking null thing")
            }
        }
        // Returning false leaves the event unconsumed, so onClick still fires for the same tap.
        return false
    }
}
