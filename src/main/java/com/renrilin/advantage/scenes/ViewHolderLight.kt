/*
 * Shows one light row in the scene editor, with brightness steps, a power toggle and an in-scene
 * checkbox. bind reads the item at the row's position from the shared MasterStore scene store and
 * keeps its id and name. reloadLight fetches the item again by id and passes it to updateLight,
 * which sets the name and its alignment, the icons, the background view's on state and level, and
 * the checkbox, then calls applyState to dim or enable the controls. layoutMode chooses the
 * controls: mode 2 wires minus, plus and power, and mode 3 hides minus and plus and wires only
 * power. The controls that applyState and updateLight use are assigned only in modes 2 and 3, and
 * every store access locks the MasterStore class.
 */
package com.renrilin.advantage.scenes

import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.lights.ViewLightInEditSceneBackground
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

class ViewHolderLight(view: View, private val layoutMode: Int) :
    LightViewHolderBase(view) {

    companion object {
        private val TAG = ViewHolderLight::class.java.simpleName
    }

    /**
     * Starts as an empty string, not null; bind replaces it with the data light's id, and
     * reloadLight and adjustValue unwrap it with !!.
     */
    private var lightId: String? = ""
    /**
     * The last name written to nameView by updateLight, used to skip rewriting text that has not
     * changed.
     */
    private var lightName: String? = null

    private val backgroundImage: View
    private val dummyBackground: View
    private val backgroundView: ViewLightInEditSceneBackground
    private val nameView: AutoSizeEmojiTextView
    private lateinit var minusImage: ImageView
    private lateinit var minusButton: Button
    /**
     * In mode 2 these are the real side buttons and in mode 3 dummy views; applyState only changes
     * their alpha.
     */
    private var leftButton: View? = null
    private lateinit var plusButton: Button
    private var rightButton: View? = null
    private lateinit var plusImage: ImageView
    private lateinit var powerButton: Button
    private val checkBox: CheckBox

    init {
        backgroundImage = view.findViewById(R.id.background_image)
        dummyBackground = view.findViewById(R.id.dummy_background)

        backgroundView = view.findViewById(R.id.light_name_background)
        nameView = view.findViewById(R.id.light_name)
        nameView.setOnClickListener(this)

        if (layoutMode == 2) {
            minusImage = view.findViewById(R.id.light_minus_image)
            minusButton = view.findViewById(R.id.light_minus)
            leftButton = view.findViewById(R.id.left_button)
            // The listener goes on the same views just stored in minusButton, plusButton and
            // powerButton.
            view.findViewById<Button>(R.id.light_minus).setOnClickListener(this)
            plusButton = view.findViewById(R.id.light_plus)
            rightButton = view.findViewById(R.id.right_button)
            plusImage = view.findViewById(R.id.light_plus_image)
            view.findViewById<Button>(R.id.light_plus).setOnClickListener(this)
            powerButton = view.findViewById<Button>(R.id.light_power)
            view.findViewById<Button>(R.id.light_power).setOnClickListener(this)
        } else if (layoutMode == 3) {
            // Plus and minus are hidden in this mode, only power stays clickable
            minusImage = view.findViewById(R.id.light_minus_image)
            minusButton = view.findViewById(R.id.light_minus)
            leftButton = view.findViewById(R.id.dummy_left_button)
            minusImage.visibility = View.INVISIBLE
            minusButton.visibility = View.INVISIBLE
            plusButton = view.findViewById(R.id.light_plus)
            rightButton = view.findViewById(R.id.dummy_right_button)
            plusImage = view.findViewById(R.id.light_plus_image)
            plusButton.visibility = View.INVISIBLE
            plusImage.visibility = View.INVISIBLE

            powerButton = view.findViewById(R.id.light_power)
            powerButton.setOnClickListener(this)
        }

        checkBox = view.findViewById(R.id.light_checkbox_image)
        // Starts ticked; updateLight changes it only when the item's enableInScene flag is
        // non-null.
        checkBox.isChecked = true
        checkBox.setOnClickListener(this)
    }

    fun getLightId(): String? {
        return lightId
    }

    override fun bind(position: Int) {

        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore.getItemAtPositionForSceneEdit(
                position
            )?.let {
                val dataLight = it.getItemAsDataLight()
                // If the item is not a data light, lightId keeps its previous value and only a
                // debug line is logged.
                if (dataLight != null) {
                    lightId = dataLight.id
                    val name = dataLight.name
                    if (name != null) {
                        nameView.text = name
                    }
                } else {
                    Timber.d("DBG datalight is null")
                }

            }
        }

        Timber.d("onBind ${lightId}")
    }

    /**
     * Passes stateOnly true, so the plus and minus icons are also reset for the module type.
     */
    fun reloadLight() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore.getItemForSceneEdit(lightId!!)
                ?.let {
                    lightId = it.id
                    updateLight(it, true)
                }
        }
    }

    fun setLightId(lightId: String?) {
        this.lightId = lightId
    }

    fun onViewRecycled() {
    }

    /**
     * A true state means the light is in the scene: the row is shown at full opacity, and only a
     * HUE light that is off has its step controls dimmed; a false state dims everything.
     */
    private fun applyState(item: ThingItem, state: Boolean) {
        if (state) {
            backgroundImage.alpha = 1.0f
            backgroundView.alpha = 1.0f
            nameView.alpha = 1.0f

            when {
                // For a HUE light whose state is not on, only an explicit off dims the step
                // controls; any other state leaves their alpha as it was.
                item.moduleType != null && item.moduleType == "HUE" && item.state != ToggleState.on -> {
                    if (item.state == ToggleState.off) {
                        minusImage.alpha = 0.3f
                        plusImage.alpha = 0.3f
                        rightButton!!.alpha = 0.3f
                        leftButton!!.alpha = 0.3f
                    }
                }
                else -> {
                    minusImage.alpha = 1.0f
                    plusImage.alpha = 1.0f
                    rightButton!!.alpha = 1.0f
                    leftButton!!.alpha = 1.0f
                }
            }

            dummyBackground.alpha = 1.0f
        } else {
            backgroundImage.alpha = 0.3f
            // The name background is hidden completely rather than dimmed when the light is out of
            // the scene.
            backgroundView.alpha = 0.0f
            nameView.alpha = 0.3f
            minusImage.alpha = 0.3f
            plusImage.alpha = 0.3f
            rightButton!!.alpha = 0.3f
            leftButton!!.alpha = 0.3f
            dummyBackground.alpha = 0.3f
        }

        when {
            // Plus and minus stay disabled for any HUE light that is not on, even when it is in
            // the scene; otherwise they follow the state, and power always follows it.
            item.moduleType != null && item.moduleType == "HUE" && item.state != ToggleState.on -> {
                minusButton.isEnabled = false
                minusButton.isClickable = false
                plusButton.isEnabled = false
                plusButton.isClickable = false
            }
            else -> {
                minusButton.isEnabled = state
                minusButton.isClickable = state
                plusButton.isEnabled = state
                plusButton.isClickable = state
            }
        }

        powerButton.isEnabled = state
        powerButton.isClickable = state
    }

    override fun onClick(v: View) {
        Timber.d("onClick $v")
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()

            var lightToUpdateFromDb: ThingItem? = null

            // Modes 2 and 3 use the scene-edit item at the row's position; any other mode wraps
            // the light favourite at that position in a new ThingItem.
            if (layoutMode == 2 || layoutMode == 3) {
                lightToUpdateFromDb =
                    masterStore.dataStorage.sceneStore.getItemAtPositionForSceneEdit(layoutPosition)
            } else {
                lightToUpdateFromDb =
                    ThingItem(masterStore.dataStorage.lightFavourites.getLightFavourite(layoutPosition))
            }

            if (lightToUpdateFromDb != null) {
                when (v.id) {
                    R.id.light_power -> {
                        // Power flips on to off, and any other state, off included, becomes on;
                        // updateLight then gets stateOnly false, so the icons are not reset.
                        lightToUpdateFromDb!!.state = if (lightToUpdateFromDb!!.state == ToggleState.on)
                            ToggleState.off
                        else
                            ToggleState.on
                        updateLight(lightToUpdateFromDb!!, false)
                    }
                    R.id.light_minus -> {
                        // adjustValue finds its item by lightId, not by the clicked position.
                        adjustValue(-1)
                    }
                    R.id.light_plus -> {
                        // Pressing plus on a light outside the scene adds it to the scene without
                        // changing its level; the level steps only when it is already included.
                        if (!checkBox.isChecked) {
                            // Pressing plus on a light not in the scene adds it to the scene
                            checkBox.isChecked = true
                            applyState(lightToUpdateFromDb!!, checkBox.isChecked)
                            lightToUpdateFromDb!!.enableInScene = checkBox.isChecked
                            val inScene = lightToUpdateFromDb!!.enableInScene
                            Timber.d("Light " + lightToUpdateFromDb!!.name + " state in scene is " + inScene)
                            // Once the item's flag has changed, the store re-checks the included
                            // state of the group that holds it.
                            masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(
                                lightToUpdateFromDb!!
                            )
                        } else {
                            adjustValue(1)
                        }
                    }
                    R.id.light_checkbox_image -> {
                        // The widget has already toggled before this runs, so the item's flag
                        // follows the new checkbox state.
                        applyState(lightToUpdateFromDb!!, checkBox.isChecked)
                        lightToUpdateFromDb!!.enableInScene = checkBox.isChecked
                        val inScene = lightToUpdateFromDb!!.enableInScene
                        Timber.d("Light " + lightToUpdateFromDb!!.name + " state in scene is " + inScene)

                        masterStore.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(
                            lightToUpdateFromDb!!
                        )
                    }
                    else -> {}
                }
            } else {
                Timber.d("Warning clicking null light")
            }
        }
    }


    //Return true if we updated it otherwise false.
    private fun adjustValue(value: Int): Boolean {

        // Example: a stored value of 95 plus one step gives 105, clamped to 100; a value of 10
        // minus one step gives 0, which clamps back to 10, so nothing changes and the method
        // returns false.
        val storedValue = backgroundView.storedValue
        // Each step moves the value by 10, kept within 10..100
        var newVal: Int = storedValue + value * 10
        newVal = min(100, max(10, newVal))

        synchronized(MasterStore::class.java) {
            val item: ThingItem? = MasterStore.getInstance().dataStorage.sceneStore.getItemForSceneEdit(lightId!!)
            if (item != null) {
                // When clamping leaves the value unchanged, nothing is written, so pressing plus
                // at 100 does nothing.
                if (storedValue != newVal) {
                    backgroundView.updateState(item.state == ToggleState.on, newVal, false)
                    val itemValue = item.getItemValue()
                    // The item is written only if its value is unset or differs from the new
                    // level.
                    if (itemValue == null || itemValue != newVal) {
                        item.setItemValue(newVal)
                    }
                    return true
                }
            }
        }
        return false
    }

    private fun updateLight(item: ThingItem?, stateOnly: Boolean) {
        if (item != null) {
            Timber.d("Updating light " + lightId + " " + item.state + " " + item.getItemValue())

            if (item.name != lightName) {
                lightName = item.name
                nameView.text = lightName
            }

            val model = Build.MODEL
            // Names longer than this threshold are left-aligned: 9 characters in landscape on the
            // two listed device models, 7 otherwise. For example, an 8-character name is centred
            // on those models in landscape and left-aligned everywhere else.
            val centeredTextThreshold = when (model) {
                "TAB-PIC10H" -> {
                    if (nameView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 9 else 7
                }
                "PIC10GS8" -> {
                    if (nameView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 9 else 7
                }
                else -> {
                    7
                }
            }


            when {
                (lightName?.length ?: 0) > centeredTextThreshold -> {
                    nameView.gravity = Gravity.LEFT
                }
                else -> {
                    nameView.gravity = Gravity.CENTER
                }
            }

            // A missing level defaults to 100, so updateState below can unwrap it with !!.
            if (item.getItemValue() == null) {
                item.setItemValue(100)
            }

            // Icons are set only on the reloadLight path; power clicks pass false, keep the
            // current icons and also pass false to updateState.
            if (stateOnly) {

                when {
                    item.moduleType != null && item.moduleType == "HUE" -> {
                        plusImage.setImageResource(R.drawable.hue_bulb_on_thick)
                        minusImage.setImageResource(R.drawable.hue_bulb_off_thick)
                    }
                    else -> {
                        plusImage.setImageResource(R.drawable.plus)
                        minusImage.setImageResource(R.drawable.minus)
                    }
                }
            }

            backgroundView.updateState(item.state == ToggleState.on, item.getItemValue()!!, stateOnly)

            // A null flag leaves the checkbox and control states as they were.
            if (item.enableInScene != null) {
                checkBox.isChecked = item.enableInScene!!
                applyState(item, checkBox.isChecked)
            }
        } else {
            Timber.d("Warning no data for this light!")
        }
    }
}
