/*
 * Shows one thing as a row in the scene editor and lets the user change how that thing takes part
 * in the scene. bind only records the id of the item at a list position. refreshFromStore looks
 * that id up again and passes it to updateFromData, which sets the name, the per-type layout, the
 * button highlights, the checkbox and the dimming. Clicks fetch the item by adapter position,
 * change its inclusion, value or dim percent, and redraw. Every store access locks on the
 * MasterStore class object. Types 19 and 20 step a dim percentage shown through nameBackground;
 * other types set a value of 0 or 100 through the close and open buttons.
 */
package com.renrilin.advantage.scenes

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.things.ThingFunctions
import com.renrilin.advantage.things.ViewThingBackground
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

/**
 * thingType is only the starting layout; updateFromData switches it when the bound item reports a
 * different type.
 */
class SceneThingViewHolder(
    view: View,
    thingType: Int
) : LightViewHolderBase(view) {

    /**
     * Filled by bind and read by refreshFromStore with a non-null assertion, so a refresh depends
     * on bind having set it first.
     */
    var thingId: String? = ""

    /**
     * Holds the last name written to nameView, so the text is reassigned only when the item's name
     * actually changes.
     */
    private var cachedName: String? = null
    /**
     * Holds the type the views are currently laid out for; every click and redraw branches on it
     * rather than on the item's type.
     */
    private var thingType: Int = thingType

    private val nameBackground = view.findViewById<ViewThingBackground>(R.id.thing_name_background)
    private val dummyBackground = view.findViewById<View>(R.id.dummy_background)
    private val leftButton = view.findViewById<Button>(R.id.thing_left_button)
    private val rightButton = view.findViewById<Button>(R.id.thing_right_button)
    private val downImage = view.findViewById<ImageView>(R.id.thing_down_image)
    private val upImage = view.findViewById<ImageView>(R.id.thing_up_image)
    private val nameView = view.findViewById<AutoSizeEmojiTextView>(R.id.thing_name)
    private val downOffCloseButton = view.findViewById<Button>(R.id.thing_down_off_close)
    private val upOnOpenButton = view.findViewById<Button>(R.id.thing_up_on_open)
    private val minusImage = view.findViewById<ImageView>(R.id.thing_minus_image)
    private val plusImage = view.findViewById<ImageView>(R.id.thing_plus_image)
    private val stopButton = view.findViewById<Button>(R.id.thing_stop)

    private val backgroundImage = view.findViewById<View>(R.id.background_image)

    private val checkbox = view.findViewById<CheckBox>(R.id.item_checkbox_image)

    /**
     * Clicks are wired to the name, the down/off/close and up/on/open buttons, and the checkbox;
     * the rows start checked until item data says otherwise.
     */
    init {
        nameView.setOnClickListener(this)
        downOffCloseButton.setOnClickListener(this)
        upOnOpenButton.setOnClickListener(this)
        checkbox.isChecked = true
        checkbox.setOnClickListener(this)
        updateForType(this.thingType)
    }

    /**
     * Turns off only the two action buttons, so the checkbox stays usable and an excluded row can
     * be included again.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        downOffCloseButton.isEnabled = enabled
        downOffCloseButton.isClickable = enabled
        upOnOpenButton.isEnabled = enabled
        upOnOpenButton.isClickable = enabled
    }

    /**
     * An excluded row fades to 30% opacity, but its name background is hidden completely (alpha
     * 0); the action buttons are disabled at the same time.
     */
    private fun applyEnabledAlpha(enabled: Boolean) {
        if (enabled) {
            backgroundImage.alpha = 1.0f
            nameView.alpha = 1.0f
            leftButton.alpha = 1.0f
            downImage.alpha = 1.0f
            rightButton.alpha = 1.0f
            upImage.alpha = 1.0f
            minusImage.alpha = 1.0f
            plusImage.alpha = 1.0f
            nameBackground.alpha = 1.0f
            dummyBackground.alpha = 1.0f
        } else {
            backgroundImage.alpha = 0.3f
            nameView.alpha = 0.3f
            leftButton.alpha = 0.3f
            downImage.alpha = 0.3f
            rightButton.alpha = 0.3f
            upImage.alpha = 0.3f
            minusImage.alpha = 0.3f
            plusImage.alpha = 0.3f
            nameBackground.alpha = 0.0f
            dummyBackground.alpha = 0.3f
        }
        setControlsEnabled(enabled)
    }

    /**
     * Marks the close side as the chosen state (purple background, white text and arrow) or resets
     * it to grey. Only types 11 and 16 also get a label, CLOSED or CLOSE, each with its own text
     * size; it does nothing if the button has no resources.
     */
    private fun updateCloseButton(enabled: Boolean) {

        val resources = leftButton.resources ?: return

        val textThingDims: Float

        if (enabled) {
            leftButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            leftButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white, null
                )
            )
            downImage.setImageResource(R.drawable.arrow_down_white)
            if (thingType == 11 || thingType == 16) {
                textThingDims = resources.getDimension(R.dimen.thing_button_text_size_for_closed_string_in_edit_scene)
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textThingDims)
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
            downImage.setImageResource(R.drawable.arrow_down_dark_grey)
            if (thingType == 11 || thingType == 16) {
                textThingDims = resources.getDimension(R.dimen.thing_button_text_size_in_edit_scene)
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textThingDims)
                leftButton.text = "CLOSE"
            }
        }
    }

    /**
     * Mirrors updateCloseButton for the open side but never changes the label, which updateForType
     * sets.
     */
    private fun updateOpenButton(enabled: Boolean) {
        val resources = leftButton.resources ?: return

        if (enabled) {
            rightButton.setBackgroundResource(R.drawable.round_purple_button_pressed_no_padding)
            rightButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white, null
                )
            )
            upImage.setImageResource(R.drawable.arrow_up_white)
        } else {
            rightButton.setBackgroundResource(R.drawable.round_button_normal_no_padding)
            rightButton.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.darkgrey, null
                )
            )
            upImage.setImageResource(R.drawable.arrow_up_dark_grey)
        }
    }

    /**
     * Uses the percent currently stored in nameBackground as the starting point rather than a
     * value from the item.
     */
    private fun adjustDimPercent(context: Context, masterStore: MasterStore, item: ThingItem, adjust: Int) {

        val nameViewDimPercentTemp: Int = nameBackground.storedValue
        // Step by 10%, kept within 10..100
        var newDimPercent = max(nameViewDimPercentTemp + adjust * 10, 10)
        // Examples: a stored 95 with adjust +1 gives 105, capped to 100; a stored 10 with adjust
        // -1 gives 0, raised to 10.
        newDimPercent = min(100, newDimPercent)
        val thingData = item.itemAsDataThing
            // Writes only when the clamped percent differs, so pressing at a limit changes
            // nothing. The first setState argument is whether the thing's value is exactly 100,
            // and the change is drawn without animation.
            if (thingData != null && nameViewDimPercentTemp != newDimPercent) {
            nameBackground.setState(
                (thingData.value != null && thingData.value == 100), newDimPercent,
                false
            )
             item.dimPercent = newDimPercent
        }
    }

    /**
     * The stop button is shown and listened to only for types 19 and 20.
     */
    private fun updateForType(type: Int) {
        if (type == 19 || type == 20) {
            stopButton.setOnClickListener(this)
            stopButton.visibility = View.VISIBLE
        } else {
            stopButton.setOnClickListener(null)
            stopButton.visibility = View.GONE
        }


        // Types not listed here, such as 16 and 20, leave the arrows, labels and plus/minus images
        // as they were. Type 11 sets no left label because updateCloseButton writes CLOSE or
        // CLOSED.
        when (type) {
            8, 9 -> {
                downImage.visibility = View.VISIBLE
                upImage.visibility = View.VISIBLE
                leftButton.text = ""
                rightButton.text = ""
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
            11 -> {
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                rightButton.text = "OPEN"
                minusImage.visibility = View.INVISIBLE
                plusImage.visibility = View.INVISIBLE
            }
            19 -> {
                downImage.visibility = View.INVISIBLE
                upImage.visibility = View.INVISIBLE
                leftButton.text = ""
                rightButton.text = ""
                minusImage.visibility = View.VISIBLE
                plusImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called on every refresh, checkbox click and stop click; animate only affects the dim state
     * passed to nameBackground.
     */
    private fun updateFromData(item: ThingItem?, animate: Boolean) {

        if (item == null) {
            Timber.d("Warning no data for this thing!")
            return
        }

        Timber.d("Updating thing $thingId ${item.itemValue} ${item.itemValue}")
        if (item.name != cachedName) {
            cachedName = item.name
            nameView.text = cachedName
        }
        // Names longer than maxLength characters are left-aligned, shorter ones are centred. For
        // example, an 8-character name is left-aligned at the default 7 but centred at 9 in
        // landscape on the tablets below.
        var maxLength = 7

        // These tablets fit longer names in landscape
        if (Build.MODEL == "PIC10GS8" || Build.MODEL == "TAB-PIC10H") {

            val orientation: Int = nameView.resources.configuration.orientation

            // Checks the orientation of the screen
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxLength = 9
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                maxLength = 7
            }
        }

        if (cachedName!!.length > maxLength) {
            nameView.gravity = Gravity.LEFT
        } else {
            nameView.gravity = Gravity.CENTER
        }

        // In case the type has changed, bind the new type.
        if (thingType != item.type) {
            // The item's type is asserted non-null whenever it differs from the current layout.
            thingType = item.type!!
            updateForType(item.type!!)
        }

        // With no enableInScene value, only the name and layout are refreshed; the buttons,
        // checkbox and fading are left as they were.
        if (item.enableInScene != null) {
            if (item.enableInScene!!) {
                // If an included item has a null value, the buttons keep their previous
                // highlighting.
                if (item.itemValue != null) {
                    // Dimmable types highlight neither button; their state is shown through
                    // nameBackground, with dim percent and whether the value is exactly 100.
                    if (thingType == 19 || thingType == 20) {
                        updateCloseButton(false)
                        updateOpenButton(false)
                        if (item.itemValue != null && item.dimPercent != null ) {
                            nameBackground.setState(
                                (item.itemValue != null && item.itemValue==100), item.dimPercent!!,
                                animate
                            )
                        }
                    }
                else {
                        // Only 0 and 100 have a matching button. Any other value shows as open and
                        // is overwritten to 100 in the item, so a value of 40 is saved back as
                        // 100.
                        when (item.itemValue) {
                            0 -> {
                                updateCloseButton(true)
                                updateOpenButton(false)
                            }
                            100 -> {
                                updateCloseButton(false)
                                updateOpenButton(true)
                            }
                            else -> {
                                updateOpenButton(true)
                                updateCloseButton(false)
                                item.itemValue = 100
                            }
                        }
                    }
                }
            } else {
                // For an excluded dimmable item, the dim state is still drawn, without animation,
                // and both buttons are reset to grey.
                if (thingType == 19 || thingType == 20) {
                    if ( item.dimPercent != null ) {
                        nameBackground.setState(
                            (item.itemValue != null && item.itemValue==100), item.dimPercent!!,
                            false
                        )
                    }
                }
                updateCloseButton(false)
                updateOpenButton(false)
            }

            // Sets the checkbox from the item and then fades the row to match, which also enables
            // or disables the action buttons.
            checkbox.isChecked = item.enableInScene!!

            applyEnabledAlpha(checkbox.isChecked)
        }
    }

    /**
     * Called when the holder is bound to specific data.
     */
    override fun bind(position: Int) {

        // Looks up the item by position only to capture its id; drawing happens later in
        // refreshFromStore.
        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.getInstance()

            val thingItem =
                masterStore.dataStorage.sceneStore.getItemAtPositionForSceneEdit(position)

            if (thingItem != null) {
                thingId = thingItem.id

            }
        }

        Timber.d("onBind $thingId")
    }

    /**
     * Refresh the item with the latest data from the master store.
     */
    fun refreshFromStore() {

        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.getInstance()

            // Looks the item up by the stored id rather than by position, and redraws with
            // animation.
            val thingItem =
                masterStore.dataStorage.sceneStore.getItemForSceneEdit(thingId!!)
            if (thingItem != null ) {
                thingId = thingItem.id
                updateFromData(thingItem, animate = true)
            }
        }
    }


    fun onUnbind() {
    }

    /**
     * The clicked item is looked up by the current adapter position, not by thingId.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val item = masterStore.dataStorage.sceneStore.getItemAtPositionForSceneEdit(adapterPosition)

            if (item == null) {
                Timber.d("Warning clicking null thing")
            } else {

                when (v.id) {
                    // The checkbox has already toggled when this runs, so isChecked is the new
                    // state. That state is applied to the fading and the item, the group's
                    // included state is rechecked, and the row is redrawn without animation.
                    R.id.item_checkbox_image -> {
                        applyEnabledAlpha(checkbox.isChecked)
                        item.enableInScene = checkbox.isChecked
                        masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)
                        updateFromData(item, animate = false)
                    }

                    // Dimmable types step the dim percent down by 10 and leave inclusion
                    // unchanged. Other types set the value to 0, highlight close, and include the
                    // item again if its checkbox was off.
                    R.id.thing_down_off_close -> {
                        if (thingType == 19 || thingType == 20) {
                            adjustDimPercent(v.context, masterStore, item, -1)
                        } else {
                            ThingFunctions.getInstance()
                            .setThingValue(
                                v.context,
                                masterStore,
                                item,
                                0,
                                false,
                                false
                            )
                            updateCloseButton(true)
                            updateOpenButton(false);
                            if (!checkbox.isChecked) {
                                checkbox.isChecked = true
                                applyEnabledAlpha(true)
                                item.enableInScene = checkbox.isChecked
                                masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)
                            }
                        }
                    }

                    // Same as the close branch in the other direction: up 10 for dimmable types,
                    // otherwise value 100 with open highlighted and the item included again.
                    R.id.thing_up_on_open -> {
                        if (thingType == 19 || thingType == 20) {
                            adjustDimPercent(v.context, masterStore,item, 1)
                        } else {
                            ThingFunctions.getInstance()
                            .setThingValue(
                                v.context,
                                masterStore,
                                item,
                                100,
                                false,
                                false
                            )
                            updateCloseButton(false)
                            updateOpenButton(true);
                            if (!checkbox.isChecked) {
                                checkbox.isChecked = true
                                applyEnabledAlpha(true)
                                item.enableInScene = checkbox.isChecked
                                masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)
                            }
                        }
                    }

                    // Acts only for dimmable types that are included. A value of 100 becomes 0,
                    // and any other value, including null, becomes 100; for example, 50 becomes
                    // 100 and 100 becomes 0. The row is then redrawn from the changed item.
                    R.id.thing_stop -> {
                        if ((thingType == 19 || thingType == 20)
                            && checkbox.isChecked) {
                            if (item.itemValue != 100) item.itemValue = 100
                            else item.itemValue = 0
                            updateFromData(item, animate = false)
                        }
                    }

                }
            }
        }
    }

    companion object {
        private val TAG: String = SceneThingViewHolder::class.java.simpleName
    }
}
