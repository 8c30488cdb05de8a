/*
 * Shows one favourite group "thing" as a list row with a down/off/close button, an up/on/open
 * button and a name. bind maps the row position to a favourite's id, registerBroadcasts draws the
 * row from that thing's stored data, and ThingUpdateReceiver redraws it when a local
 * "thingDataUpdate" broadcast names the same id. A click sends a new group state through
 * thingStore, blocks item updates in the store, paints the pressed button at once, and posts
 * UpdateUnblocker to lift the block about four seconds later. Every read or write of MasterStore
 * data here runs inside synchronized on the MasterStore class.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.data.ZoneMode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

class GroupThingViewHolder(view: View) : LightViewHolderBase(view) {

    private val leftButton: Button = view.findViewById(R.id.thing_left_button)
    private val rightButton: Button = view.findViewById(R.id.thing_right_button)
    private val downArrow: ImageView = view.findViewById(R.id.thing_down_image)
    private val upArrow: ImageView = view.findViewById(R.id.thing_up_image)
    private val nameView: AutoSizeEmojiTextView = view.findViewById(R.id.thing_name)
    private val backgroundView: View = view.findViewById(R.id.background_image_outer)
    /**
     * The receiver holds only a weak reference back to this holder, so a registered receiver does
     * not keep the row alive.
     */
    private val updateReceiver: ThingUpdateReceiver = ThingUpdateReceiver(this)

    /**
     * Stays empty until bind finds a favourite at the position; registerBroadcasts and the
     * receiver both look the thing up by this id.
     */
    var thingId: String? = ""
    /**
     * Starts as "none", so the first applyThingData with any other type redraws the button layout;
     * if it ever becomes null, only calls with allData redraw it.
     */
    private var buttonType: String? = "none"
    /**
     * Cached so the name view's text is set only when the stored name changes.
     */
    private var displayedName: String? = null

    init {
        nameView.setOnClickListener(this)
        view.findViewById<View>(R.id.thing_down_off_close)
            .setOnClickListener(this)
        view.findViewById<View>(R.id.thing_up_on_open)
            .setOnClickListener(this)
        view.findViewById<Button>(R.id.thing_stop).visibility = View.GONE

        setBackgroundState(false)
        backgroundView.visibility = View.VISIBLE
        // unblockTask lives in the companion object, so each new holder replaces the single shared
        // task with one holding its own context.
        unblockTask = UpdateUnblocker(view.context)
    }

    private fun setDownButtonState(isPressed: Boolean) {
        // With no resources, the buttons are left as they were.
        val resources = leftButton.resources ?: return
        if (isPressed) {
            leftButton
                .setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            leftButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white, null
                )
            )

            downArrow.setImageResource(R.drawable.arrow_down_white)
            // Only the openClose type rewrites the left label here: "CLOSED" with a smaller text
            // size when pressed, "CLOSE" at the normal size when not. Other types keep the labels
            // from applyButtonType.
            if (buttonType == "openClose") {
                leftButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                        R.dimen.thing_button_text_size_for_closed_string
                    )
                )
                leftButton.text = "CLOSED"
            }
        } else {
            leftButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            leftButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.darkgrey, null
                )
            )

            downArrow.setImageResource(R.drawable.arrow_down_dark_grey)
            if (buttonType == "openClose") {
                leftButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.thing_button_text_size)
                )
                leftButton.text = "CLOSE"
            }
        }
    }

    private fun setBackgroundState(isPressed: Boolean) {
        if (isPressed) {
            backgroundView.setBackgroundResource(R.drawable.round_purple_button_background)
        } else {
            backgroundView
                .setBackgroundResource(R.color.transparent)
        }
    }

    private fun setUpButtonState(isPressed: Boolean) {
        // The right button's colours are also read from the left button's resources.
        val resources = leftButton.resources ?: return
        if (isPressed) {
            rightButton
                .setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            rightButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white, null
                )
            )

            upArrow.setImageResource(R.drawable.arrow_up_white)
        } else {
            rightButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            rightButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.darkgrey, null
                )
            )

            upArrow.setImageResource(R.drawable.arrow_up_dark_grey)
        }
    }

    /**
     * Sets arrow visibility and labels for the known types; any other string leaves the views
     * unchanged. For openClose the left label is set later by setDownButtonState.
     */
    private fun applyButtonType(buttonType: String?) {
        if (buttonType == null) return
        when (buttonType) {
            "upDown" -> {
                downArrow.visibility = View.VISIBLE
                upArrow.visibility = View.VISIBLE
                leftButton.text = ""
                rightButton.text = ""
            }
            "openClose" -> {
                downArrow.visibility = View.INVISIBLE
                upArrow.visibility = View.INVISIBLE
                rightButton.text = "OPEN"
            }
            "onOff", "dimmable" -> {
                downArrow.visibility = View.INVISIBLE
                upArrow.visibility = View.INVISIBLE
                leftButton.text = "OFF"
                rightButton.text = "ON"
            }
        }
    }

    private fun applyThingData(thingItem: ThingItem?, allData: Boolean) {
        if (thingItem == null) {
            Timber.d("Warning no data for this thing!")
            return
        }
        // Redraws the layout when the stored type differs from the one shown, or always when
        // allData is true. For example, a shown "onOff" that becomes "upDown" shows the arrows and
        // clears both labels.
        if ((buttonType != null && buttonType != thingItem.buttonType) || allData) {
            buttonType = thingItem.buttonType
            applyButtonType(buttonType)
        }
        thingItem.groupState?.let {
            Timber.d("Updating group thing in summary " + thingId + " " + it)
            // off marks the down button pressed, on marks the up button pressed, and any other
            // mode clears both buttons and shows the purple background instead. A null groupState
            // leaves the buttons as they are.
            when (thingItem.groupState) {
                ZoneMode.off -> {
                    setDownButtonState(true)
                    setUpButtonState(false)
                    setBackgroundState(false)
                }
                ZoneMode.on -> {
                    setDownButtonState(false)
                    setUpButtonState(true)
                    setBackgroundState(false)
                }
                else -> {
                    setDownButtonState(false)
                    setUpButtonState(false)
                    setBackgroundState(true)
                }
            }
        }
        if (thingItem.name != displayedName) {
            displayedName = thingItem.name
            nameView.text = displayedName
        }
    }

    /**
     * If no favourite exists at the position, thingId keeps its earlier value.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val currentData = MasterStore.getInstance().dataStorage
            currentData.myPlaceFavourites.getThingFavourite(position)?.let {
                thingId = it.id
            }
        }
        Timber.d("onBind $thingId")
    }

    fun registerBroadcasts() {
        // Unregistering first means repeated calls leave the receiver registered only once.
        unregisterBroadcasts()
        Timber.d("registerBroadcasts $thingId")
        itemView.context?.let {
            val filter = IntentFilter("com.renrilin.advantage.thingDataUpdate")
            LocalBroadcastManager.getInstance(it).registerReceiver(updateReceiver, filter)
        }
        synchronized(MasterStore::class.java) {
            val currentData = MasterStore.getInstance().dataStorage
            val thingInfo = currentData.thingStore.getItem(thingId)
            thingInfo?.let {
                thingId = it.id
                // Passes allData as true so the button layout is redrawn even when the type has
                // not changed.
                applyThingData(it, true)
            }
        }
    }

    /**
     * Blocks thingStore item updates straight away and schedules the shared unblock task.
     */
    fun pauseUpdates() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage
                .thingStore.setBlockItemUpdates(null, true)
        }
        unblockTask?.let {
            // Removing the pending task before reposting restarts the four-second wait, so a click
            // at 0 s and another at 3 s lift the block at about 7 s rather than 4 s.
            itemView.handler.removeCallbacks(it)
            itemView.handler.postDelayed(it, (1000 * 4).toLong())
        }
    }

    /**
     * A pending unblock still runs. An IllegalArgumentException from unregistering is logged, not
     * rethrown.
     */
    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $thingId")
        itemView.context?.let { context ->
            try {
                updateReceiver?.let {
                    LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(it)
                }
            } catch (e: IllegalArgumentException) {
                AppUtils.logException(e)
            }
        }
    }

    private class ThingUpdateReceiver(viewHolderGroupThingInSummary: GroupThingViewHolder) :
        BroadcastReceiver() {
        private val viewHolder: WeakReference<GroupThingViewHolder> =
            WeakReference(viewHolderGroupThingInSummary)

        /**
         * Does nothing once the holder has been collected. It acts only when the broadcast's
         * "roomId" extra equals this holder's thingId.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val currentHolder = viewHolder.get() ?: return
            intent.action ?.let {
                if (it == "com.renrilin.advantage.thingDataUpdate") {
                    intent.getStringExtra("roomId")?.let {
                        if (it == currentHolder.thingId) {
                            synchronized(MasterStore::class.java) {
                                val currentData = MasterStore.getInstance().dataStorage
                                val thingInfo = currentData.thingStore.getItem(currentHolder.thingId)
                                // A missing thing, or one whose buttonType is "none", is only
                                // logged. Otherwise allData is false, so the layout is redrawn
                                // only if the type changed while the state and name are refreshed.
                                if (thingInfo != null && thingInfo.buttonType != "none") {
                                    currentHolder.applyThingData(
                                        thingInfo,
                                        false
                                    )
                                } else {
                                    Timber.d("Warning cannot find data for thing " + currentHolder.thingId)
                                }
                            }
                        }
                    } ?: let {
                        Timber.d("Warning - receiving broadcast with null roomID")
                    }
                }
            } ?: let {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    /**
     * The favourite is looked up again from the current adapter position rather than from thingId.
     * A click on the name view still pauses updates but matches neither branch, so no state is
     * sent.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        synchronized(MasterStore::class.java) {
            val currentData = MasterStore.getInstance()
            currentData.dataStorage.myPlaceFavourites.getThingFavourite(bindingAdapterPosition)?.let {
                pauseUpdates()
                when (v.id) {
                    R.id.thing_down_off_close -> {
                        // Sends 4 for the down/off/close target; the buttons are then painted
                        // locally without waiting for a broadcast.
                        currentData.dataStorage.thingStore.setGroupState(
                            v.context,
                            it.id,
                            4
                        )
                        setDownButtonState(true)
                        setUpButtonState(false)
                        setBackgroundState(false)
                    }
                    R.id.thing_up_on_open -> {
                        // Sends 3 for the up/on/open target and paints the up button pressed in
                        // the same way.
                        currentData.dataStorage.thingStore.setGroupState(
                            v.context,
                            it.id,
                            3
                        )
                        setDownButtonState(false)
                        setUpButtonState(true)
                        setBackgroundState(false)
                    }
                }
            } ?: let {
                Timber.d("Warning clicking null thing")
            }
        }
    }

    /**
     * Lifts the item update block when run. It keeps the context only weakly; if that context has
     * been collected, run does nothing and the block stays in place.
     */
    private class UpdateUnblocker(context: Context) : Runnable {
        val contextRef = WeakReference(context)
        override fun run() {
            contextRef.get()?.let {
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().dataStorage
                        .thingStore.setBlockItemUpdates(it, false)
                }
            }
        }
    }

    companion object {
        private val TAG = GroupThingViewHolder::class.java.simpleName
        /**
         * Shared by every holder of this class: whichever holder was constructed last supplies the
         * context used to lift the block for all of them.
         */
        private var unblockTask: UpdateUnblocker?  = null
    }
}
