/*
 * Shows one group row in a list of grouped items: its name, an expand arrow, a pin star and paired
 * all-off/all-on toggle buttons whose labels and icons depend on the group's button type. bind()
 * only records which group the row shows and its button type; register() then subscribes to local
 * broadcasts and paints the row through bindItem(), and unregister() drops the subscription.
 * Broadcast updates and clicks both end in bindItem(), which rereads the group from MasterStore's
 * data storage. Every access to that store here happens inside a lock on the MasterStore class.
 * Tapping all-off or all-on blocks item updates in the store and schedules a shared runnable that
 * lifts the block four seconds later.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.data.ZoneMode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

class ThingGroupViewHolder(view: View, parentType: Int) :
    LightViewHolderBase(view) {

    private val nameText: TextView = view.findViewById(R.id.thing_group_name)
    private val offButton: ToggleButton = view.findViewById(R.id.thing_group_all_off)
    private val onButton: ToggleButton = view.findViewById(R.id.thing_group_all_on)
    private val arrowImage: ImageView? = view.findViewById(R.id.thing_group_arrow)
    private val starButton: ImageButton = view.findViewById(R.id.thing_group_star)
    private val onOffBackground: ConstraintLayout =
        view.findViewById(R.id.thing_group_on_off_background)
    private val divider: View? = view.findViewById(R.id.thing_group_divider)
    private val offImage: ImageView = view.findViewById(R.id.thing_group_off_image)
    private val onImage: ImageView = view.findViewById(R.id.thing_group_on_image)

    private val receiver = ThingGroupReceiver(this)

    /**
     * Starts as "none", so the init block's applyButtonType call hides the buttons and star until
     * a real type is bound.
     */
    private var buttonType: String? = "none"
    private var thingId: String? = null
    /**
     * Null until the first bindItem; a null compared with a Boolean is never equal, so the first
     * bind always sets the star image.
     */
    private var isFavourite: Boolean? = null

    companion object {
        private val tag = ThingGroupViewHolder::class.java.simpleName

        /**
         * Kept in the companion, so every holder shares one instance, replaced each time a holder
         * is constructed.
         */
        private var unblocker: ItemUpdateUnblocker? = null
    }

    init {
        nameText.setOnClickListener(this)
        offButton.setOnClickListener(this)
        onButton.setOnClickListener(this)
        arrowImage?.setOnClickListener(this)
        starButton.setOnClickListener(this)
        applyButtonType(buttonType)
        unblocker = ItemUpdateUnblocker(itemView.context)
    }

    /**
     * Clears the item-update block that suppressUpdates sets, if its context is still alive. A
     * WeakReference keeps the pending runnable from holding the context; if the context has been
     * collected, run does nothing.
     */
    private class ItemUpdateUnblocker(context: Context) :
        Runnable {

        val contextRef: WeakReference<Context> = WeakReference(context)

        override fun run() {
            val context = contextRef.get()
            context?.let {
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    masterStore.dataStorage.thingStore.setBlockItemUpdates(context, false)
                }
            }
        }
    }

    /**
     * Holds the view holder weakly, so a receiver left registered neither keeps a recycled row
     * alive nor updates it after collection.
     */
    private class ThingGroupReceiver(viewHolderGroupThing: ThingGroupViewHolder) :
        BroadcastReceiver() {

        private val viewHolder: WeakReference<ThingGroupViewHolder>

        init {
            viewHolder = WeakReference(viewHolderGroupThing)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val x = viewHolder.get()
            if (x != null) {
                val thingGroupViewHolder: ThingGroupViewHolder = x
                when (intent.action) {
                    "com.renrilin.advantage.thingDataUpdate" -> {
                        // The group id arrives in the "roomId" extra and is matched against the id
                        // this row last bound; other rows ignore it.
                        val updatedThingId = intent.getStringExtra("roomId")
                        if (updatedThingId != null && updatedThingId == thingGroupViewHolder.thingId) {
                            Timber.d("Updating group info ${thingGroupViewHolder.thingId}")
                            synchronized(MasterStore::class.java) {
                                val masterStore = MasterStore.getInstance()
                                thingGroupViewHolder.bindItem(
                                    masterStore.dataStorage,
                                    thingGroupViewHolder.thingId,
                                    false
                                )
                            }
                        }
                    }
                    "com.renrilin.advantage.thingGroupUpdate" -> {
                        // Group-wide updates only repaint a row at adapter position 0 or 1 whose
                        // id is "m0"; every other row ignores this action.
                        if ((thingGroupViewHolder.adapterPosition == 0 || thingGroupViewHolder.adapterPosition == 1) && (thingGroupViewHolder.thingId == "m0")
                        ) {
                            synchronized(MasterStore::class.java) {
                                thingGroupViewHolder.bindItem(
                                    MasterStore.getInstance().dataStorage,
                                    thingGroupViewHolder.thingId,
                                    false
                                )
                            }
                        }
                    }
                    null -> Timber.d("Warning null intent.getAction")
                }
            }
        }
    }

    /**
     * Unregisters first so that calling register twice does not leave the receiver subscribed
     * twice. It then does a forced bindItem, which reapplies the button type even if it has not
     * changed; thingId must already have been set by bind for this to find a group.
     */
    fun register() {
        unregister()
        itemView?.let {
            Timber.d("registerBroadcasts $thingId")
            val filter = IntentFilter("com.renrilin.advantage.thingDataUpdate")
            filter.addAction("com.renrilin.advantage.thingGroupUpdate")
            LocalBroadcastManager.getInstance(itemView.context).registerReceiver(receiver, filter)
        }
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            bindItem(masterStore.dataStorage, thingId, true)
        }
    }

    fun unregister() {
        itemView?.let {
            // An IllegalArgumentException from unregistering is logged rather than rethrown.
            try {
                Timber.d("unregisterBroadcasts $thingId")
                LocalBroadcastManager.getInstance(itemView.context).unregisterReceiver(receiver)
            } catch (ex: IllegalArgumentException) {
                AppUtils.logException(ex)
            }
        }
    }

    /**
     * Updates only the divider and the stored id and button type; the other views are painted
     * later by bindItem. Because buttonType is copied here, a later unforced bindItem sees no type
     * change and skips applyButtonType.
     */
    override fun bind(position: Int) {
        divider?.let {
            if (position == 0) {
                divider.visibility = View.INVISIBLE
            } else {
                divider.visibility = View.VISIBLE
            }
        }
        synchronized(MasterStore::class.java) {
            val thingGroup =
                MasterStore.getInstance().dataStorage.thingStore.getExpandedItemByPosition(
                    position
                )
            thingGroup?.let {
                this.thingId = thingGroup.id
                this.buttonType = thingGroup.buttonType
            }
        }
    }

    /**
     * Each tap pushes the unblock back: a tap at 0 s and another at 3 s leave updates blocked
     * until 7 s, because the pending runnable is removed before it is reposted.
     */
    private fun suppressUpdates() {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.thingStore.setBlockItemUpdates(null, true)
        }
        itemView.handler.removeCallbacks(unblocker!!)
        itemView.handler.postDelayed(unblocker!!, 4000)
    }

    /**
     * The arrow is rotated to 90 degrees only when the store's toggle returns 1; any other value
     * resets it to 0. Rows without an arrow view do nothing.
     */
    private fun toggleExpanded() {
        if (arrowImage != null) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val expanded =
                    masterStore.dataStorage.thingStore.toggleExpandedGroup(thingId)
                if (expanded == 1) {
                    arrowImage.animate().rotation(90F)
                } else {
                    arrowImage.animate().rotation(0F)
                }
            }
        }
    }

    /**
     * Repaints the row from the stored group and returns at once if the id finds no group. The
     * button type is reapplied when forced, or when the stored type is non-null and differs from
     * the group's. For example, "onOff" stored and "upDown" on the group causes a reapply, while a
     * null stored type is only replaced on a forced call.
     */
    private fun bindItem(
        dataStorage: DataStorage,
        thingId: String?,
        forceChanges: Boolean
    ) {

        val thingGroup = dataStorage.thingStore.getItem(thingId) ?: return

        if ((buttonType != null && buttonType != thingGroup.buttonType) || forceChanges) {
            buttonType = thingGroup.buttonType
            applyButtonType(buttonType)
        }

        val groupState = thingGroup.groupState

        // Off and on each check one toggle on a transparent background; any other state checks
        // neither and shows the purple background, which marks a mixed group. A null state leaves
        // the buttons as they were.
        groupState?.let {
            if (groupState == ZoneMode.off) {
                updateOffButton(true)
                updateOnButton(false)
                AppUtils.setViewBackground(onOffBackground, R.color.transparent)
            } else if (groupState == ZoneMode.on) {
                updateOffButton(false)
                updateOnButton(true)
                AppUtils.setViewBackground(onOffBackground, R.color.transparent)
            } else {
                updateOffButton(false)
                updateOnButton(false)
                AppUtils.setViewBackground(onOffBackground, R.drawable.thing_purple_background_shape)
            }
        }

        Timber.d("Updating ${this.thingId}")

        arrowImage?.let {
            if (dataStorage.thingStore.isGroupExpanded(thingGroup.id)) {
                arrowImage.animate().rotation(90F)
            } else {
                arrowImage.animate().rotation(0F)
            }
        }

        val favourite: Boolean =
            KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java).isThingGroupPinned(
                starButton.context,
                thingGroup.id!!
            )

        // Finding a pin on a group without buttons removes it, so isFavourite becomes false (the
        // negation of true).
        if (buttonType == "none") {
            // Groups without buttons cannot stay pinned
            if (favourite) {
                KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java).toggleThingGroupPinned(
                    starButton.context,
                    thingGroup.id!!
                )
                isFavourite = !favourite
                starButton.setImageResource(R.drawable.light_star_empty)
            }
        } else {
            // The image is only reset when the pinned state changes from what this row last
            // recorded.
            if (favourite != isFavourite) {
                isFavourite = favourite
                if (favourite) {
                    starButton.setImageResource(R.drawable.light_star_full)
                } else {
                    starButton.setImageResource(R.drawable.light_star_empty)
                }
            }
        }

        nameText.text = thingGroup.name

        // Repeats bind's rule using the current adapter position, so a row that moved to the top
        // after a broadcast still hides its divider.
        divider?.let {
            if (adapterPosition == 0) {
                divider.visibility = View.INVISIBLE
            } else {
                divider.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Makes all four controls visible first, so only the fallback branch has to hide them; any
     * type not listed, including "none" and null, hides them. Only "upDown" shows arrow icons
     * instead of text.
     */
    private fun applyButtonType(buttonType: String?) {

        starButton.visibility = View.VISIBLE
        onOffBackground.visibility = View.VISIBLE
        offButton.visibility = View.VISIBLE
        onButton.visibility = View.VISIBLE

        when (buttonType) {
            "onOff" -> {
                offImage.visibility = View.INVISIBLE
                onImage.visibility = View.INVISIBLE
                offButton.text = "OFF"
                offButton.textOn = "OFF"
                offButton.textOff = "OFF"
                onButton.text = "ON"
                onButton.textOn = "ON"
                onButton.textOff = "ON"
            }
            "upDown" -> {
                offImage.visibility = View.VISIBLE
                onImage.visibility = View.VISIBLE
                offButton.text = ""
                offButton.textOn = ""
                offButton.textOff = ""
                onButton.text = ""
                onButton.textOn = ""
                onButton.textOff = ""
            }
            "openClose" -> {
                offImage.visibility = View.INVISIBLE
                onImage.visibility = View.INVISIBLE
                offButton.textOn = "CLOSED"
                offButton.textOff = "CLOSE"
                onButton.text = "OPEN"
                onButton.textOn = "OPEN"
                onButton.textOff = "OPEN"
            }
            "dimmable" -> {
                offImage.visibility = View.INVISIBLE
                onImage.visibility = View.INVISIBLE
                offButton.text = "OFF"
                offButton.textOn = "OFF"
                offButton.textOff = "OFF"
                onButton.text = "ON"
                onButton.textOn = "ON"
                onButton.textOff = "ON"
            }
            else -> {
                onButton.visibility = View.INVISIBLE
                offButton.visibility = View.INVISIBLE
                onOffBackground.visibility = View.INVISIBLE
                starButton.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns without any change if the button has no resources. Besides checking the toggle, it
     * switches the arrow image between white and dark grey.
     */
    private fun updateOffButton(on: Boolean) {

        val resources = offButton.resources ?: return

        if (on) {
            offButton.isChecked = true
            offImage.setImageResource(R.drawable.arrow_down_white)
            if (buttonType == "openClose") {
                // Both buttons get the same size so the pair stays matched while the longer
                // "CLOSED" label shows.
                offButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.thing_group_button_text_size_for_closed_string)
                )
                onButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.thing_group_button_text_size_for_closed_string)
                )
                offButton.text = "CLOSED"
            }
        } else {
            offButton.isChecked = false
            offImage.setImageResource(R.drawable.arrow_down_dark_grey)
            if (buttonType == "openClose") {
                offButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.thing_group_button_text_size)
                )

                onButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.thing_group_button_text_size)
                )
                offButton.text = "CLOSE"
            }
        }
    }

    /**
     * Checks or clears the on toggle and switches its up arrow between white and dark grey,
     * returning early when the button has no resources.
     */
    private fun updateOnButton(on: Boolean) {

        onButton.resources ?: return

        if (on) {
            onButton.isChecked = true
            onImage.setImageResource(R.drawable.arrow_up_white)
        } else {
            onButton.isChecked = false
            onImage.setImageResource(R.drawable.arrow_up_dark_grey)
        }
    }

    /**
     * Every click rereads the group under the store lock and does nothing if the id finds no
     * group. Apart from the early return in the star case, each branch ends in the bindItem call
     * below.
     */
    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val thingGroup = masterStore.dataStorage.thingStore.getItem(thingId)

            thingGroup?.let {
                when (v.id) {
                    R.id.thing_group_name -> toggleExpanded()
                    // The buttons are painted at once instead of waiting for the store, and
                    // suppressUpdates keeps the blocked item updates from changing them meanwhile.
                    R.id.thing_group_all_off -> {
                        suppressUpdates()
                        // The off button passes 4 and the on button below passes 3 to
                        // setGroupState.
                        masterStore.dataStorage.thingStore.setGroupState(
                            v.context,
                            thingGroup.id,
                            4
                        )
                        updateOffButton(true)
                        updateOnButton(false)
                        AppUtils.setViewBackground(onOffBackground, R.color.transparent)
                    }
                    R.id.thing_group_all_on -> {
                        suppressUpdates()
                        masterStore.dataStorage.thingStore.setGroupState(
                            v.context,
                            thingGroup.id,
                            3
                        )
                        updateOffButton(false)
                        updateOnButton(true)
                        AppUtils.setViewBackground(onOffBackground, R.color.transparent)
                    }
                    R.id.thing_group_arrow -> toggleExpanded()
                    // A group is pinned only while fewer than 10 groups are favourites. With 10
                    // already pinned, tapping an unpinned star changes nothing and the row is just
                    // rebound; tapping a pinned star always unpins it.
                    R.id.thing_group_star -> {
                        if (masterStore.dataStorage.myPlaceFavourites.getNumbersOfFavouriteGroup(
                                v.context,
                                masterStore
                            ) < 10 && !isFavourite!!
                        ) {
                            KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                .toggleThingGroupPinned(v.context, thingGroup.id!!)
                            bindItem(masterStore.dataStorage, thingGroup.id, false)
                            return
                        } else if (isFavourite!!) {
                            KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                .toggleThingGroupPinned(v.context, thingGroup.id!!)
                        }
                    }
                }
                bindItem(masterStore.dataStorage, thingGroup.id, false)
            }
        }
    }
}
