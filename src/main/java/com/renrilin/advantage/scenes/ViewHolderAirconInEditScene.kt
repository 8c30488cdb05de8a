/*
 * Draws one aircon as a row in the scene editor and writes the user's edits back into the scene's
 * copy of that aircon. bind(position) records which aircon the row shows. refresh() then redraws
 * everything through bindAircon, which hands off to helpers for the mode buttons, fan slider, set
 * temperature, each of ten zones, fresh air and the power-dependent dimming. Taps arrive in
 * onClick, onStateChanged and onLabelSelected, which edit the scene item from the scene store and
 * redraw the parts they affect. Zone types, follower links and feature flags are read from the
 * MasterStore aircon, and every store access holds a lock on the MasterStore class, which handlers
 * take again, nested, on the same thread.
 */
package com.renrilin.advantage.scenes

import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.FragmentZones
import com.renrilin.advantage.aircon.ViewPowerToggleButton
import com.renrilin.advantage.aircon.ViewUserTouchArea
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.HandlerAircon
import timber.log.Timber

/**
 * Registers itself as click, power-toggle and fan-label listener on its own widgets, so every
 * control in the row routes back into onClick, onStateChanged or onLabelSelected of this holder.
 */
class ViewHolderAirconInEditScene(view: View, position: Int) : LightViewHolderBase(view),
    ViewPowerToggleButton.OnChangeListener,
    ViewFanSpeedInEditScene.OnLabelChangeListener
{
    // ── Zones ─────────────────────────────────────────────────────────────────
    private val zoneLayouts          : SparseArray<LinearLayout>       = SparseArray(10)
    // Like the other zone arrays, keyed by zone number 1 to 10 as filled by bindZone. Key 0 is
    // never stored, and the loops over 1..10 read every key without a null check, so all ten zones
    // must be bound before those loops run.
    private val zoneSeparators       : SparseArray<View>               = SparseArray(10)
    private val zoneNameLayouts      : SparseArray<RelativeLayout>     = SparseArray(10)
    private val zoneNameTexts        : SparseArray<TextView>           = SparseArray(10)
    private val zoneTempTexts        : SparseArray<TextView>           = SparseArray(10)
    private val zonePlusIcons        : SparseArray<ImageView>          = SparseArray(10)
    private val zoneMinusIcons       : SparseArray<ImageView>          = SparseArray(10)
    private val zonePlusLayouts      : SparseArray<LinearLayout>       = SparseArray(10)
    private val zoneMinusLayouts     : SparseArray<LinearLayout>       = SparseArray(10)
    private val zonePlusTouchAreas   : SparseArray<ViewUserTouchArea>  = SparseArray(10)
    private val zoneMinusTouchAreas  : SparseArray<ViewUserTouchArea>  = SparseArray(10)
    private val zoneStateIcons       : SparseArray<ImageView>          = SparseArray(10)
    private val myZoneIcons          : SparseArray<ImageView>          = SparseArray(10)
    private val motionIcons          : SparseArray<ImageView>          = SparseArray(10)
    private val zoneTouchAreas       : SparseArray<Button>             = SparseArray(10)

    // ── Widget refs ───────────────────────────────────────────────────────────
    private var myZoneId            = 0
    private var airconMode: AirconMode? = null
    // Set only by bind(). The event handlers log and skip while it is still null, but refresh()
    // and the dry branch of setModeUi assert it with !!.
    private var airconId: String?   = null
    private val groupNameView       : AutoSizeEmojiTextView
    // Nullable because findViewById may find no group_divider in the layout; bind() hides it only
    // for the row at position 0.
    private val divider             : View?
    private val checkBox            : CheckBox
    // Hidden in init when the package name contains ezone or zone10, or when AppUtils.isAnywair()
    // holds, so those rows have no visible scene checkbox.
    private val titleCheckboxLayout : LinearLayout
    private val modeLayout          : ConstraintLayout
    private val zonesLayout         : ConstraintLayout
    private val modeTitle           : TextView
    private val zonesTitle          : TextView
    private val powerToggle         : ViewPowerToggleButton
    private val setTempLayout       : ConstraintLayout
    private val setTempText         : TextView
    private val tempMinusButton     : Button
    private val tempPlusButton      : Button
    private val modeButtons         : LinearLayout
    private val coolModeButton      : ToggleButton
    private val heatModeButton      : ToggleButton
    private val fanFourModeButton   : ToggleButton
    // Starts as fanFourModeButton and is repointed in bindAircon. setModeUi and applyPowerState
    // check or uncheck only the button this currently holds.
    private var fanModeSlotButton   : ToggleButton  // whichever fan button is currently shown
    private val fanThreeModeButton  : ToggleButton
    private val dryModeButton       : ToggleButton
    private var drySlotButton       : ToggleButton  // whichever dry button is currently shown
    private val dryFiveModeButton   : ToggleButton
    private val myAutoButton        : ToggleButton
    // Slider positions map to fan speeds as 0 low, 1 medium, 2 high and 3 auto or autoAA; see
    // updateFanSpeedUi and onLabelSelected.
    private val fanSpeedView        : ViewFanSpeedInEditScene
    private val freshAirLayout      : ConstraintLayout
    // Shown only when the scene aircon has a fresh-air status other than none, and hidden whenever
    // the aircon is drawn as off.
    private val freshAirToggle      : ViewPowerToggleButton

    // ── Private helpers ───────────────────────────────────────────────────────

    private fun setTempTextColor(color: Int) {
        // color is a colour resource ID, resolved against the item view's resources with no theme.
        setTempText.setTextColor(ResourcesCompat.getColor(itemView.resources, color, null))
    }

    // Re-runs the MyAuto click path when the scene mode is MyAuto. callOnClick invokes onClick,
    // which reapplies setModeUi(myauto) and redraws every zone. For any other mode nothing
    // happens.
    private fun refreshMyAutoState(dataStoreItem: ThingItem) {
        if (dataStoreItem.aircon!!.info.mode == AirconMode.myauto) myAutoButton.callOnClick()
    }

    // Fills missing fields of the edited zone from the master copy, then pushes
    // its computed value and state to every follower zone.
    private fun syncFollowerZones(dataStoreItem: ThingItem, zoneData: ZoneData, id: Int) {
        // The follower list and zone metadata come from the master aircon, while zoneData and the
        // followers that get updated belong to the scene copy in dataStoreItem.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val masterPrimary = masterStore.getAircon(airconId)!!
                .zones!![ZoneData.getZoneKey(id)]
            // Elvis binds tighter than <=, so this reads as (followers size or 0) <= 0. A zone
            // with no master entry or no followers ends the sync at once.
            if (masterPrimary?.followers?.size ?: 0 <= 0) return@synchronized

            for (followerId in masterPrimary!!.followers!!) {
                val masterFollower = masterStore.getAircon(airconId)!!.zones!![followerId] ?: continue

                // Gaps in the edited scene zone are filled from the master primary before zoneData
                // is passed to calculateZoneValue. Once a field is filled, later loop passes leave
                // it alone.
                if (zoneData.type        == null) zoneData.type        = masterPrimary.type
                if (zoneData.motionConfig == null) zoneData.motionConfig = masterPrimary.motionConfig
                if (zoneData.measuredTemp == null) zoneData.measuredTemp = masterPrimary.measuredTemp

                // Every follower gets the value computed from the edited zone, rounded by
                // HandlerAircon.roundToNearestFive, together with the edited zone's open or closed
                // state.
                val value = HandlerAircon.roundToNearestFive(
                    HandlerAircon.calculateZoneValue(masterStore.getAircon(airconId), zoneData))
                // Followers with no entry in the scene copy are skipped. The redraw uses the
                // master follower's number as the zone id.
                dataStoreItem.aircon!!.zones!![followerId]?.apply {
                    this.value = value
                    state      = zoneData.state
                    updateZone(dataStoreItem, masterFollower.number!!)
                }
            }
        }
    }

    // Used by applyPowerState and applyOperatingState. isClickable is cleared along with isEnabled
    // so disabled buttons also stop taking clicks. The fan slider and fresh-air toggle only get
    // isEnabled, and zone name and temperature texts are left as they are.
    private fun setControlsEnabled(enabled: Boolean) {
        tempMinusButton.isEnabled     = enabled; tempMinusButton.isClickable      = enabled
        tempPlusButton.isEnabled      = enabled; tempPlusButton.isClickable       = enabled
        coolModeButton.isEnabled      = enabled; coolModeButton.isClickable       = enabled
        heatModeButton.isEnabled      = enabled; heatModeButton.isClickable       = enabled
        fanThreeModeButton.isEnabled  = enabled; fanThreeModeButton.isClickable   = enabled
        fanFourModeButton.isEnabled   = enabled; fanFourModeButton.isClickable    = enabled
        dryModeButton.isEnabled       = enabled; dryModeButton.isClickable        = enabled
        dryFiveModeButton.isEnabled   = enabled; dryFiveModeButton.isClickable    = enabled
        myAutoButton.isEnabled        = enabled; myAutoButton.isClickable         = enabled
        fanSpeedView.isEnabled        = enabled
        // Runs over all ten zone slots, including hidden ones, so every slot must have been bound
        // in init.
        for (n in 1..10) {
            zoneTouchAreas[n].isEnabled       = enabled; zoneTouchAreas[n].isClickable       = enabled
            zoneMinusTouchAreas[n].isEnabled  = enabled; zoneMinusTouchAreas[n].isClickable  = enabled
            zonePlusTouchAreas[n].isEnabled   = enabled; zonePlusTouchAreas[n].isClickable   = enabled
            motionIcons[n].isEnabled          = enabled; motionIcons[n].isClickable          = enabled
            myZoneIcons[n].isEnabled          = enabled; myZoneIcons[n].isClickable          = enabled
        }
        freshAirToggle.isEnabled = enabled
    }

    // Like the other feature lookups below, reads the master aircon under the lock and treats a
    // missing aircon, info or flag as false.
    private fun isAaAutoFanModeEnabled(): Boolean =
        synchronized(MasterStore::class.java) {
            val v = MasterStore.getInstance().getAircon(airconId)?.info?.aaAutoFanModeEnabled
            v != null && v
        }

    private fun isAutoFanAvailable(): Boolean =
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().getAircon(airconId)?.isAutoFanAvailable() ?: false
        }

    // Falls back to the master's info.mode when no MyAuto set mode is recorded.
    private fun getMyAutoSetMode(): AirconMode? =
        synchronized(MasterStore::class.java) {
            val aircon = MasterStore.getInstance().getAircon(airconId)
            aircon?.info?.myAutoModeCurrentSetMode ?: aircon!!.info.mode
        }

    private fun getMyAutoModeEnabled(): Boolean =
        synchronized(MasterStore::class.java) {
            val v = MasterStore.getInstance().getAircon(airconId)?.info?.myAutoModeEnabled
            v != null && v
        }

    private fun isDryModeAvailable(): Boolean =
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().getAircon(airconId)?.isDryModeAvailable() ?: false
        }

    // Checks the button for id among cool, heat, the current fan slot, the current dry slot and
    // MyAuto, and unchecks the others. It also picks the colour of the set-temperature text.
    // Button styles then depend on whether the power toggle currently reads ON. The caller writes
    // the mode into the scene; here only the dry branch writes, and only the fan speed.
    private fun setModeUi(id: AirconMode) {
        // The slider is re-enabled first so that leaving dry mode undoes any lock the dry branch
        // below may have applied earlier.
        fanSpeedView.isEnabled = true
        fanSpeedView.alpha     = 1F
        fanSpeedView.setThumbVisible(true)

        powerToggle.setModeNoAnimation(id)

        // Colour trace: cool keeps R.color.cool. Any other id first drops to
        // mode_off_gradient_start in the cool else-branch, then heat, vent, dry or MyAuto
        // overwrite it with their own colour.
        var newModeColor = R.color.cool

        if (id == AirconMode.cool) coolModeButton.isChecked = true
        else { coolModeButton.isChecked = false; newModeColor = R.color.mode_off_gradient_start }

        if (id == AirconMode.heat) { heatModeButton.isChecked = true; newModeColor = R.color.heat }
        else heatModeButton.isChecked = false

        if (id == AirconMode.vent) { fanModeSlotButton.isChecked = true; newModeColor = R.color.fan }
        else fanModeSlotButton.isChecked = false

        // In dry mode the fan can be locked. When the master aircon has a unitType and either that
        // type equals 38 or isAutoFanOnlyInDryMode holds, the scene fan is forced to auto. The
        // slider is then redrawn and greyed to 0.33 alpha.
        if (id == AirconMode.dry) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val scene = masterStore.dataStorage.sceneStore.getItemForSceneEdit(airconId!!)
                if (scene != null && scene.aircon != null) {
                    val master = masterStore.masterData.aircons[airconId]
                    if (master != null) {
                        val unitType = master.info.unitType
                        if (unitType != null && (unitType == 38 || master.isAutoFanOnlyInDryMode())) {
                            scene.aircon!!.info.fan = FanSpeed.auto
                            updateFanSpeedUi(scene)
                            fanSpeedView.isEnabled = false
                            fanSpeedView.alpha     = 0.33F
                            fanSpeedView.setThumbVisible(true)
                        }
                    }
                    // A separate rule greys the slider when isFanSpeedChangesNotAllowedInDryMode
                    // holds, without changing the stored fan speed.
                    if (master != null && master.info.unitType != null && master.isFanSpeedChangesNotAllowedInDryMode()) {
                        fanSpeedView.isEnabled = false
                        fanSpeedView.alpha     = 0.33F
                        fanSpeedView.setThumbVisible(true)
                    }
                }
            }
            drySlotButton.isChecked = true; newModeColor = R.color.dry
        } else drySlotButton.isChecked = false

        if (id == AirconMode.myauto) {
            // The toggle shows the mode MyAuto has currently chosen, not MyAuto itself, and that
            // same set mode picks the text colour.
            powerToggle.setMode(getMyAutoSetMode()!!)
            myAutoButton.isChecked = true
            newModeColor = when (getMyAutoSetMode()) {
                AirconMode.heat -> R.color.heat
                AirconMode.vent -> R.color.fan
                AirconMode.dry  -> R.color.dry
                else            -> R.color.cool
            }
            // When bindAircon has hidden the MyAuto button because MyAuto is not enabled on the
            // master aircon, a cool-button click is simulated 100 ms later. That click switches
            // the scene to cool through onClick.
            if (myAutoButton.visibility == View.GONE)
                Handler().postDelayed({ clickCoolButton(this) }, 100)
        } else myAutoButton.isChecked = false

        // Reads the toggle's own state, so callers must set the power toggle before calling;
        // bindAircon does this first.
        if (powerToggle.getState() == ViewPowerToggleButton.STATE_ON) {
            setTempTextColor(newModeColor)
            coolModeButton.setBackgroundResource(R.drawable.left_blue_button)
            coolModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
            heatModeButton.setBackgroundResource(R.drawable.mode_heating_button)
            heatModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
            fanFourModeButton.setBackgroundResource(R.drawable.mode_fan_button)
            fanFourModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
            fanThreeModeButton.setBackgroundResource(R.drawable.right_green_button)
            fanThreeModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
            dryFiveModeButton.setBackgroundResource(R.drawable.mode_dry_middle_button)
            dryFiveModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
            dryModeButton.setBackgroundResource(R.drawable.right_purple_button)
            dryModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))

            // The MyAuto button background follows the mode MyAuto has set, with cooling as the
            // fallback.
            when (getMyAutoSetMode()) {
                AirconMode.heat -> myAutoButton.setBackgroundResource(R.drawable.mode_my_auto_heating_button)
                AirconMode.vent -> myAutoButton.setBackgroundResource(R.drawable.mode_my_auto_fan_button)
                AirconMode.dry  -> myAutoButton.setBackgroundResource(R.drawable.mode_my_auto_dry_button)
                else            -> myAutoButton.setBackgroundResource(R.drawable.mode_my_auto_cooling_button)
            }
            myAutoButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.mode_text_colors, null))
        } else {
            setTempTextColor(R.color.mode_off_gradient_start)
            coolModeButton.setBackgroundResource(R.drawable.left_button)
            coolModeButton.setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.darkgrey, null))
            heatModeButton.setBackgroundResource(R.drawable.middle_button)
            heatModeButton.setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.darkgrey, null))
            fanFourModeButton.setBackgroundResource(R.drawable.middle_button)
            fanFourModeButton.setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.darkgrey, null))
            fanThreeModeButton.setBackgroundResource(R.drawable.right_button)
            fanThreeModeButton.setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.darkgrey, null))
            dryFiveModeButton.setBackgroundResource(R.drawable.mode_dry_middle_button)
            dryFiveModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.darkgrey, null))
            dryModeButton.setBackgroundResource(R.drawable.right_button)
            dryModeButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.darkgrey, null))
            myAutoButton.setBackgroundResource(R.drawable.right_button)
            myAutoButton.setTextColor(ResourcesCompat.getColorStateList(itemView.resources, R.color.darkgrey, null))
        }
    }

    // Handles the ON/OFF visual state of the scene aircon toggle.
    private fun applyPowerState(toOff: Boolean, enableInScene: Boolean?) {
        // Turning off blanks the temperatures with "--" and unchecks the mode buttons. It dims the
        // mode, fan and zone panels to 0.3, hides the zone icons and the fresh-air toggle, and
        // then disables every control.
        if (toOff) {
            setTempText.text = "--"
            setTempTextColor(R.color.mode_off_gradient_start)
            setTempLayout.alpha = 0.3F
            coolModeButton.isChecked = false
            heatModeButton.isChecked = false
            fanModeSlotButton.isChecked = false
            drySlotButton.isChecked     = false
            modeButtons.alpha = 0.3F
            fanSpeedView.setThumbVisible(false)
            fanSpeedView.alpha = 0.3F
            zonesLayout.alpha  = 0.3F
            zonesTitle.alpha   = 0.3F
            for (n in 1..10) {
                zoneNameLayouts[n].setBackgroundResource(R.drawable.round_button)
                zoneNameTexts[n].setTextColor(itemView.resources.getColor(R.color.zones_main_text_off_state))
                zoneMinusLayouts[n].alpha  = 0.5F
                zonePlusLayouts[n].alpha   = 0.5F
                zoneTempTexts[n].text      = "--"
                zoneTempTexts[n].setTextColor(itemView.resources.getColor(R.color.zones_off_text))
                zoneStateIcons[n].visibility = View.INVISIBLE
                myZoneIcons[n].visibility    = View.INVISIBLE
                // Motion icons keep their space (INVISIBLE) only when the package name contains
                // myair5 or myair4, and are removed from layout (GONE) otherwise, the same rule
                // updateZone uses.
                if (ActivityMain.packageNameRef?.contains("myair5") == true || ActivityMain.packageNameRef?.contains("myair4") == true)
                     motionIcons[n].visibility = View.INVISIBLE
                else motionIcons[n].visibility = View.GONE
            }
            freshAirToggle.visibility = View.INVISIBLE
            setControlsEnabled(false)
        } else {
            // Turning on restores the temperature, mode and fan panels. Zones regain full alpha
            // only when enableInScene is exactly true and otherwise keep their earlier alpha.
            // Controls are enabled when it is true or null and disabled only when it is false.
            setTempLayout.alpha = 1.0F
            modeButtons.alpha   = 1.0F
            fanSpeedView.setThumbVisible(true)
            fanSpeedView.alpha  = 1.0F
            if (enableInScene == true) { zonesLayout.alpha = 1.0F; zonesTitle.alpha = 1.0F }
            freshAirToggle.visibility = View.VISIBLE
            setControlsEnabled(enableInScene != false)
        }
    }

    // Enables/disables the mode+zone panels based on checkbox state and aircon on/off.
    private fun applyOperatingState(enableInScene: Boolean, state: OnOffState?) {
        // Unchecked in the scene: the mode and zone panels drop to 0.3 alpha and all controls, the
        // power toggle included, are disabled. Checked: the mode panel returns to full alpha, but
        // zones do so only when the aircon state is on, so an off aircon keeps dimmed zones.
        if (enableInScene) {
            modeLayout.alpha  = 1.0F
            modeTitle.alpha   = 1.0F
            if (state == OnOffState.on) { zonesLayout.alpha = 1.0F; zonesTitle.alpha = 1.0F }
        } else {
            modeLayout.alpha  = 0.3F
            modeTitle.alpha   = 0.3F
            zonesLayout.alpha = 0.3F
            zonesTitle.alpha  = 0.3F
        }
        powerToggle.isEnabled = enableInScene
        setControlsEnabled(enableInScene)
    }

    // Syncs the fan speed slider UI to match the scene aircon model.
    private fun updateFanSpeedUi(dataStoreItem: ThingItem) {
        // The label set is chosen first, then the stored speed is mapped to a slider index. Labels
        // are replaced only when the count differs, except in the first branch, which always sets
        // them.
        val fan = dataStoreItem.aircon!!.info.fan
        when {
            // The per-aircon AA check wins and uses a localized fourth label. Otherwise a plain
            // "auto" fourth label appears when auto fan or AA auto fan is available, and only
            // three labels otherwise.
            AirconFunctions.isAaAutoFanModeEnabledFor(dataStoreItem.id) -> {
                val myAutoLabel = fanSpeedView.resources.getString(R.string.myAutoFanSpeedString)
                fanSpeedView.setLabels(arrayOf<CharSequence>("low", "medium", "high", myAutoLabel))
            }
            isAutoFanAvailable() || isAaAutoFanModeEnabled() -> {
                if (fanSpeedView.mNumberOfLabels != 4) fanSpeedView.setLabels(arrayOf<CharSequence>("low", "medium", "high", "auto"))
            }
            else -> {
                if (fanSpeedView.mNumberOfLabels != 3) fanSpeedView.setLabels(arrayOf<CharSequence>("low", "medium", "high"))
            }
        }
        // Auto and autoAA are checked against current capability and written back. Auto with AA
        // enabled becomes autoAA at index 3. AutoAA without AA becomes auto at index 3 if auto fan
        // is available, else high at index 2. Other speeds leave the slider as it was.
        when (fan) {
            FanSpeed.low    -> fanSpeedView.setState(0)
            FanSpeed.medium -> fanSpeedView.setState(1)
            FanSpeed.high   -> fanSpeedView.setState(2)
            FanSpeed.auto   -> {
                if (isAaAutoFanModeEnabled())
                    dataStoreItem.aircon!!.info.fan = FanSpeed.autoAA
                fanSpeedView.setState(3)
            }
            FanSpeed.autoAA -> {
                if (!isAaAutoFanModeEnabled()) {
                    if (isAutoFanAvailable()) {
                        fanSpeedView.setState(3)
                        dataStoreItem.aircon!!.info.fan = FanSpeed.auto
                    } else {
                        fanSpeedView.setState(2)
                        dataStoreItem.aircon!!.info.fan = FanSpeed.high
                    }
                } else fanSpeedView.setState(3)
            }
            else -> {}
        }
    }

    private fun showSetTemp(d: Float?) {
        // Truncates toward zero before adding the degree string, so 23.5 shows as 23 plus that
        // unit. d must be non-null.
        setTempText.text = d!!.toInt().toString() + itemView.resources.getString(R.string.setToTempUnitDegree)
    }

    // Binds one zone group: caches its child views by ID and wires touch listeners.
    private fun bindZone(root: View, n: Int, zoneRootId: Int) {
        // Each view is tagged with its zone number n, and onClick forwards any clicked view with
        // an Int tag to onZoneTouch. Only the touch areas, the motion icon and the myZone icon get
        // this holder as click listener.
        val zone  = root.findViewById<LinearLayout>(zoneRootId).also { zoneLayouts.append(n, it) }
        zoneNameLayouts.append(n,   (zone.findViewById<View>(R.id.zonename)        as RelativeLayout).also { it.tag = n })
        zoneTouchAreas.append(n,    (zone.findViewById<View>(R.id.zoneButtonTouchArea) as Button).also       { it.tag = n; it.setOnClickListener(this) })
        zoneNameTexts.append(n,     zone.findViewById(R.id.zonenametxt))
        zoneTempTexts.append(n,     (zone.findViewById<View>(R.id.zoneTemp)        as TextView).also         { it.tag = n })
        zoneMinusLayouts.append(n,  (zone.findViewById<View>(R.id.zoneminus)       as LinearLayout).also     { it.tag = n })
        zoneMinusIcons.append(n,    zone.findViewById(R.id.zoneminustxt))
        zonePlusLayouts.append(n,   (zone.findViewById<View>(R.id.zoneplus)        as LinearLayout).also     { it.tag = n })
        zonePlusIcons.append(n,     zone.findViewById(R.id.zoneplustxt))
        zoneSeparators.append(n,    zone.findViewById<View>(R.id.zoneseparator).also { it.tag = n })
        // The zone-state and motion icons start hidden until updateZone decides whether they show.
        zoneStateIcons.append(n,    (zone.findViewById<View>(R.id.imgConstantMyZoneMark) as ImageView).also { it.tag = n; it.visibility = View.INVISIBLE })
        motionIcons.append(n,       (zone.findViewById<View>(R.id.motionsensor)    as ImageView).also        { it.tag = n; it.setOnClickListener(this); it.visibility = View.GONE })
        myZoneIcons.append(n,       (zone.findViewById<View>(R.id.myzone)          as ImageView).also        { it.tag = n; it.setOnClickListener(this) })
        // setButtonLookLayout pairs each touch area with the minus or plus layout stored a few
        // lines earlier, so those layouts must be bound before it.
        zoneMinusTouchAreas.append(n, (zone.findViewById<View>(R.id.touchAreaZoneMinusButton) as ViewUserTouchArea).also { it.tag = n; it.setOnClickListener(this); it.setButtonLookLayout(zoneMinusLayouts[n]) })
        zonePlusTouchAreas.append(n,  (zone.findViewById<View>(R.id.touchAreaZonePlusButton)  as ViewUserTouchArea).also { it.tag = n; it.setOnClickListener(this); it.setButtonLookLayout(zonePlusLayouts[n]) })
    }

    // Syncs all aircon-level UI elements (name, power toggle, mode, fan, zones, fresh air).
    private fun bindAircon(dataStoreItem: ThingItem) {
        Timber.d("Updating $airconId")

        groupNameView.text = dataStoreItem.aircon!!.info.name

        // enableInScene rules: when the package name contains ezone or isAnywair() holds, a stored
        // value is overwritten with true. Otherwise a stored value drives the checkbox. With
        // nothing stored, those same cases set true, and all others leave the checkbox and panels
        // as they were.
        if (dataStoreItem.enableInScene != null &&
            (ActivityMain.packageNameRef?.contains("ezone") == true || AppUtils.isAnywair())) {
            dataStoreItem.enableInScene = true
            checkBox.isChecked = true
            applyOperatingState(true, dataStoreItem.aircon!!.info.state)
        } else if (dataStoreItem.enableInScene != null) {
            checkBox.isChecked = dataStoreItem.enableInScene!!
            applyOperatingState(dataStoreItem.enableInScene!!, dataStoreItem.aircon!!.info.state)
        } else if (ActivityMain.packageNameRef?.contains("ezone") == true || AppUtils.isAnywair()) {
            dataStoreItem.enableInScene = true
            checkBox.isChecked = true
            applyOperatingState(true, dataStoreItem.aircon!!.info.state)
        }

        // Everything below runs only when the scene aircon has a power state. Without one, the
        // toggle, mode, fan, zones and fresh air are not redrawn.
        dataStoreItem.aircon?.let {
            it.info.state?.let { st ->
                if (dataStoreItem.aircon!!.info.state == OnOffState.on)
                     powerToggle.setState(ViewPowerToggleButton.STATE_ON)
                else powerToggle.setState(ViewPowerToggleButton.STATE_OFF)

                // MyAuto / Dry slot setup
                if (getMyAutoModeEnabled()) {
                    // Slot selection hides the old slot button before repointing the slot
                    // variable, so one fan button and at most one dry button stay visible. With
                    // MyAuto: fanFour plus dryFive, or no dry button. Without MyAuto: dryMode plus
                    // fanFour when dry exists, otherwise fanThree alone.
                    myAutoButton.visibility = View.VISIBLE
                    fanModeSlotButton.visibility = View.GONE
                    fanModeSlotButton = fanFourModeButton
                    fanModeSlotButton.visibility = View.VISIBLE
                    fanModeSlotButton.setOnClickListener(this)
                    if (isDryModeAvailable()) {
                        drySlotButton.visibility = View.GONE
                        drySlotButton = dryFiveModeButton
                        drySlotButton.visibility = View.VISIBLE
                        drySlotButton.setOnClickListener(this)
                    } else drySlotButton.visibility = View.GONE
                } else {
                    myAutoButton.visibility = View.GONE
                    if (isDryModeAvailable()) {
                        drySlotButton.visibility = View.GONE
                        drySlotButton = dryModeButton
                        drySlotButton.visibility = View.VISIBLE
                        drySlotButton.setOnClickListener(this)
                        fanModeSlotButton.visibility = View.GONE
                        fanModeSlotButton = fanFourModeButton
                        fanModeSlotButton.visibility = View.VISIBLE
                        fanModeSlotButton.setOnClickListener(this)
                    } else {
                        drySlotButton.visibility = View.GONE
                        fanModeSlotButton.visibility = View.GONE
                        fanModeSlotButton = fanThreeModeButton
                        fanModeSlotButton.visibility = View.VISIBLE
                        fanModeSlotButton.setOnClickListener(this)
                    }
                }
                // The header temperature comes from the myZone or the aircon set temperature; see
                // updateSetTempDisplay.
                updateSetTempDisplay(dataStoreItem)

                // Mode
                dataStoreItem.aircon!!.info.mode?.let {
                    // The toggle receives the raw mode first. setModeUi then replaces it with the
                    // MyAuto set mode when the mode is MyAuto.
                    powerToggle.setMode(dataStoreItem.aircon!!.info.mode!!)
                    setModeUi(dataStoreItem.aircon!!.info.mode!!)
                }

                // Fan speed
                dataStoreItem.aircon!!.info.fan?.let { updateFanSpeedUi(dataStoreItem) }

                // Zones
                dataStoreItem.aircon!!.zones?.let { updateZones(dataStoreItem) }

                // Fresh air
                dataStoreItem.aircon!!.info.freshAirStatus?.let {
                    // A fresh-air unit takes the slots of zones 9 and 10. They are hidden (still
                    // holding space) even if updateZones just made them visible. Status none hides
                    // the fresh-air row instead.
                    if (dataStoreItem.aircon!!.info.freshAirStatus != AirconData.FreshAirStatus.none) {
                        zoneLayouts[9].visibility  = View.INVISIBLE
                        zoneLayouts[10].visibility = View.INVISIBLE
                        freshAirLayout.visibility = View.VISIBLE
                        if (dataStoreItem.aircon!!.info.freshAirStatus == AirconData.FreshAirStatus.on)
                             freshAirToggle.setState(ViewPowerToggleButton.STATE_ON)
                        else freshAirToggle.setState(ViewPowerToggleButton.STATE_OFF)
                    } else freshAirLayout.visibility = View.INVISIBLE
                }

                // Power dimming runs after the redraw above so it overrides it. setModeUi then
                // runs again to re-check the current mode button, since applyPowerState unchecks
                // them all when off; the styling still follows the toggle state.
                applyPowerState(dataStoreItem.aircon!!.info.state != OnOffState.on, dataStoreItem.enableInScene)
                dataStoreItem.aircon!!.info.mode?.let { setModeUi(dataStoreItem.aircon!!.info.mode!!) }
            }
        }
    }

    // Shows the set-temp for the zone assigned to myZone, or the aircon-level setTemp.
    private fun updateSetTempDisplay(dataStoreItem: ThingItem) {
        // A null myZone leaves the display as it was. A positive myZone shows that zone's set
        // temperature, and zero or below shows the aircon-level one. Example: myZone 3 shows zone
        // 3's setTemp rather than info.setTemp.
        if (dataStoreItem.aircon!!.info.myZone != null) {
            if (dataStoreItem.aircon!!.info.myZone!! > 0) {
                dataStoreItem.aircon!!.zones!![
                    ZoneData.getZoneKey(dataStoreItem.aircon!!.info.myZone!!)]?.let {
                    showSetTemp(it.setTemp)
                }
            } else if (dataStoreItem.aircon!!.info.setTemp != null) {
                showSetTemp(dataStoreItem.aircon!!.info.setTemp)
            }
        }
    }

    // Renders one zone's name, temp, icons, and state from its ZoneData.
    private fun updateZone(dataStoreItem: ThingItem, id: Int) {
        // Ids are zone numbers 1 to 10, turned into map keys by ZoneData.getZoneKey. A zone
        // missing from the scene copy is not redrawn.
        val zone = dataStoreItem.aircon!!.zones!![ZoneData.getZoneKey(id)] ?: return

        // Besides computing the flag, stores the zone in myZoneId whenever it is drawn as myZone.
        // onZoneTouch uses that to redraw the previous myZone after a change.
        val isMyZone = dataStoreItem.aircon!!.info.myZone != null && (dataStoreItem.aircon!!.info.myZone == id).also {
            if (it) myZoneId = id
        }
        val isAirconOn = dataStoreItem.aircon!!.info.state != null && dataStoreItem.aircon!!.info.state == OnOffState.on

        var isMyZoneInRange = false
        var isValidZone     = false
        var isMotionZone    = false
        var isConstant      = false

        // Zone type, motion capability, name and follower link come from the master aircon, not
        // the scene copy.
        synchronized(MasterStore::class.java) {
            val masterAircon = MasterStore.getInstance().getAircon(airconId)
            masterAircon?.let {
                // The range check uses the master aircon's myZone, while isMyZone above uses the
                // scene's.
                isMyZoneInRange = it.info.myZone!! >= 1 && it.info.myZone!! <= 10
                it.zones!![ZoneData.getZoneKey(id)]?.let { masterZone ->
                    isValidZone   = masterZone.type != null && masterZone.type != 0
                    isMotionZone  = masterZone.motion != null && masterZone.motion != 0
                    if (masterZone.name != null) zoneNameTexts[id].text = masterZone.name
                    // A follower row is hidden, renamed to the primary's name followed by "
                    // Group", dimmed to 0.35 and disabled.
                    if (masterZone.following != null && masterZone.following != 0) {
                        val masterPrimary = it.zones!![ZoneData.getZoneKey(masterZone.following)]
                        if (masterPrimary != null) {
                            zoneLayouts[id].visibility = View.GONE
                            zoneNameTexts[id].text     = masterPrimary.name + " Group"
                            zoneLayouts[id].apply { alpha = 0.35F; isEnabled = false; isClickable = false }
                            zoneTouchAreas[id].apply { isEnabled = false; isClickable = false }
                        }
                    }
                }
                isConstant = it.isZoneConstant(id)
            }
        }

        // Zone-type icon (myZone marker or generic constant marker)
        if (isValidZone && isMyZoneInRange && isMyZone) {
            zoneStateIcons[id].setImageResource(R.drawable.myzone_icon_white)
            zoneStateIcons[id].visibility = View.VISIBLE
        } else if (isConstant) {
            zone.state?.let {
                if (isAirconOn)
                     if (it == OpenCloseState.open) zoneStateIcons[id].setImageResource(R.drawable.constant_zone_icon_white)
                     else zoneStateIcons[id].setImageResource(R.drawable.constant_zone_icon_grey)
                else zoneStateIcons[id].setImageResource(R.drawable.constant_zone_icon_grey)
            }
            zoneStateIcons[id].visibility = View.VISIBLE
        } else zoneStateIcons[id].visibility = View.INVISIBLE

        // myZone toggle icon
        if (isValidZone) {
            // The myZone toggle is offered only on temperature zones, and only when the master
            // myZone lies in 1..10.
            if (isMyZoneInRange) {
                if (isMyZone) myZoneIcons[id].setImageResource(R.drawable.myzoneenabled)
                else          myZoneIcons[id].setImageResource(R.drawable.myzonedisabled)
                myZoneIcons[id].visibility = View.VISIBLE
            } else myZoneIcons[id].visibility = View.INVISIBLE
        } else myZoneIcons[id].visibility = View.INVISIBLE

        // Zone name + temp display based on open/close state
        zone.state?.let {
            // A myZone is drawn as active even when its state is closed.
            if (it == OpenCloseState.open || isMyZone) {
                // The colour mode defaults to cool when the scene mode is null, and follows the
                // MyAuto set mode under MyAuto.
                var mode: AirconMode? = AirconMode.cool
                if (dataStoreItem.aircon!!.info.mode == AirconMode.myauto)
                     mode = getMyAutoSetMode()
                else if (dataStoreItem.aircon!!.info.mode != null)
                     mode = dataStoreItem.aircon!!.info.mode

                // The myZone gets the dark background variant. Grey backgrounds mark an aircon
                // that is off.
                if (isMyZone) {
                    if (isAirconOn) when (mode) {
                        AirconMode.heat -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_dark_orange_button)
                        AirconMode.vent -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_dark_green_button)
                        AirconMode.dry  -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_dark_purple_button)
                        else            -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_dark_blue_button)
                    } else zoneNameLayouts[id].setBackgroundResource(R.drawable.round_dark_grey_button)
                } else {
                    if (isAirconOn) when (mode) {
                        AirconMode.heat -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_orange_button_pressed)
                        AirconMode.vent -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_green_button_pressed)
                        AirconMode.dry  -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_purple_button_pressed)
                        else            -> zoneNameLayouts[id].setBackgroundResource(R.drawable.round_blue_button_pressed)
                    } else zoneNameLayouts[id].setBackgroundResource(R.drawable.round_button_pressed)
                }

                if (isAirconOn)
                     zoneNameTexts[id].setTextColor(itemView.resources.getColor(R.color.zones_main_text))
                else if (isMyZone) zoneNameTexts[id].setTextColor(itemView.resources.getColor(R.color.zones_main_text))
                else               zoneNameTexts[id].setTextColor(itemView.resources.getColor(R.color.zones_main_text_off_state))

                // Text trace: a temperature zone with setTemp 22.0 shows 22 plus the degree
                // string. A percent zone with value 60 shows 60 plus the percent string. Missing
                // values fall back to 25 degrees or 5 percent.
                var newText = when {
                    isValidZone && zone.setTemp != null ->
                        zone.setTemp!!.toInt().toString() +
                            itemView.resources.getString(R.string.setToTempUnitDegree)
                    !isValidZone && zone.value != null ->
                        zone.value.toString() + itemView.resources.getString(R.string.percentString)
                    isValidZone -> "25" + itemView.resources.getString(R.string.setToTempUnitDegree)
                    else        -> "5"  + itemView.resources.getString(R.string.percentString)
                }

                // A follower zone shows the value of the zone it follows
                synchronized(MasterStore::class.java) {
                    // Follower rows copy the primary's text from the scene copy. The primary
                    // counts as a temperature zone when its type is null or non-zero, and as a
                    // percent zone when it is 0.
                    MasterStore.getInstance().getAircon(airconId)?.let { masterAircon ->
                        val masterZone = masterAircon.zones!![ZoneData.getZoneKey(id)]
                        if (masterZone != null && masterZone.following != null && masterZone.following != 0) {
                            val scenePrimary  = dataStoreItem.aircon!!.zones!![ZoneData.getZoneKey(masterZone.following)]
                            val masterPrimary = masterAircon.zones!![ZoneData.getZoneKey(masterZone.following)]
                            if (scenePrimary != null && masterPrimary != null) {
                                if (masterPrimary.type == null || masterPrimary.type != 0) {
                                    newText = scenePrimary.setTemp?.let {
                                        it.toInt().toString() + itemView.resources.getString(R.string.setToTempUnitDegree)
                                    } ?: ("25" + itemView.resources.getString(R.string.setToTempUnitDegree))
                                } else {
                                    newText = scenePrimary.value?.let {
                                        it.toString() + itemView.resources.getString(R.string.percentString)
                                    } ?: ("5" + itemView.resources.getString(R.string.percentString))
                                }
                            }
                        }
                    }
                }
                zoneTempTexts[id].text = newText
                zoneTempTexts[id].setTextColor(itemView.resources.getColor(R.color.darkgrey))
                // Open or myZone: the plus and minus controls are shown at full alpha on plain
                // round backgrounds.
                zoneMinusLayouts[id].visibility = View.VISIBLE
                zoneMinusLayouts[id].alpha      = 1.0F
                zonePlusLayouts[id].visibility  = View.VISIBLE
                zonePlusLayouts[id].alpha       = 1.0F
                zonePlusIcons[id].visibility    = View.VISIBLE
                zoneMinusLayouts[id].setBackgroundResource(R.drawable.round_button)
                zonePlusLayouts[id].setBackgroundResource(R.drawable.round_button)
            } else {
                // Closed and not the myZone: the name background is plain, the steppers are dimmed
                // to 0.5 and the temperature is replaced by the off string.
                zoneNameLayouts[id].setBackgroundResource(R.drawable.round_button)
                zoneNameTexts[id].setTextColor(itemView.resources.getColor(R.color.zones_main_text_off_state))
                zoneMinusLayouts[id].alpha = 0.5F
                zonePlusLayouts[id].alpha  = 0.5F
                zoneTempTexts[id].text     = itemView.resources.getString(R.string.offString)
                zoneTempTexts[id].setTextColor(itemView.resources.getColor(R.color.zones_off_text))
            }
        }

        // Motion sensor icon
        val airconMotionIcon = motionIcons[id]
        // The motion icon exists only when the package name contains myair5 or myair4, and only
        // for temperature zones with motion. motionConfig 1 shows the disabled image, and any
        // other non-null value shows the enabled one.
        if (ActivityMain.packageNameRef?.contains("myair5") == true || ActivityMain.packageNameRef?.contains("myair4") == true) {
            if (isValidZone && isMotionZone) {
                if (airconMotionIcon.visibility != View.VISIBLE) airconMotionIcon.visibility = View.VISIBLE
                zone.motionConfig?.let {
                    if (it == 1) airconMotionIcon.setImageResource(R.drawable.motiondisabled)
                    else         airconMotionIcon.setImageResource(R.drawable.motionenabled)
                }
            } else if (airconMotionIcon.visibility != View.INVISIBLE)
                airconMotionIcon.visibility = View.INVISIBLE
        } else airconMotionIcon.visibility = View.GONE
    }

    // Shows slots 1 up to the scene's zone count and hides the rest with INVISIBLE so the grid
    // keeps its shape. With 6 zones, slots 7 to 10 are hidden. This expects zone keys numbered
    // without gaps from 1.
    private fun updateZones(dataStoreItem: ThingItem) {
        for (id in 1..10) {
            if (id <= dataStoreItem.aircon!!.zones!!.size) {
                zoneLayouts[id].visibility = View.VISIBLE
                updateZone(dataStoreItem, id)
            } else zoneLayouts[id].visibility = View.INVISIBLE
        }
    }

    // Only records the aircon id for this position and sets zone-panel visibility. The aircon data
    // is drawn by refresh(), which needs airconId and so must come after bind. The first row hides
    // its divider.
    override fun bind(position: Int) {
        divider?.let { it.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE }
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val scene = masterStore.dataStorage.sceneStore.getItemAtPositionForSceneEdit(position)
            if (scene != null) {
                airconId = scene.id
                // Aircons that MasterStore reports as RF split systems get no zone panel or zone
                // title.
                if (masterStore.currentAirconCbTypeIsRFSplitSystem(airconId)) {
                    zonesLayout.visibility = View.GONE
                    zonesTitle.visibility  = View.GONE
                } else {
                    zonesLayout.visibility = View.VISIBLE
                    zonesTitle.visibility  = View.VISIBLE
                }
            }
        }
    }

    // Maps the slider index to the scene fan speed: 0 low, 1 medium, 2 high, and 3 autoAA when the
    // master aircon has aaAutoFanModeEnabled set true, otherwise auto. Other indexes change
    // nothing, and the slider is not redrawn here.
    override fun onLabelSelected(index: Int) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val id = airconId
            if (id != null) {
                masterStore.dataStorage.sceneStore.getItemForSceneEdit(id)?.let { scene ->
                    scene.aircon?.let { aircon ->
                        when (index) {
                            0 -> { aircon.info.fan = FanSpeed.low }
                            1 -> { aircon.info.fan = FanSpeed.medium }
                            2 -> { aircon.info.fan = FanSpeed.high }
                            3 -> {
                                val aaEnabled = masterStore.getAircon(airconId)!!.info.aaAutoFanModeEnabled
                                if (aaEnabled != null && aaEnabled == true)
                                    scene.aircon!!.info.fan = FanSpeed.autoAA
                                else
                                    scene.aircon!!.info.fan = FanSpeed.auto
                            }
                            else -> {}
                        }
                    }
                }
            } else {
                // With no aircon bound yet, the event is logged as an exception rather than
                // thrown.
                AppUtils.logException(NullPointerException("ViewHolderAirconInEditScene - onFanSpeedChanged - id is null"))
            }
        }
    }

    // Handles a tap on one zone's controls — open/close, temp/percent steps, myZone and motion settings.
    fun onZoneTouch(view: View, dataStoreItem: ThingItem, id: Int) {
        // Called from onClick for any view tagged with a zone number, while the caller holds the
        // lock. Zones missing from the scene copy are ignored.
        val zoneData = dataStoreItem.aircon!!.zones!![ZoneData.getZoneKey(id)] ?: return

        var isValidZone = false
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().getAircon(airconId)?.let { masterAircon ->
                masterAircon.zones!![ZoneData.getZoneKey(id)]?.let { masterZone ->
                    isValidZone = masterZone.type != null && masterZone.type != 0
                    // Follower zones cannot be edited. Because let and synchronized are inline,
                    // this return leaves onZoneTouch itself and releases the lock on the way out;
                    // refreshMyAutoState is skipped too.
                    if (masterZone.following != null && masterZone.following != 0) return
                }
            }
        }

        when (view.id) {
            // The open/close toggle applies only when a myZone exists and this zone is not it, so
            // the myZone cannot be closed here. A zone with no state becomes closed.
            R.id.zoneButtonTouchArea -> {
                if (dataStoreItem.aircon!!.info.myZone != null &&
                    id != dataStoreItem.aircon!!.info.myZone) {
                    if (zoneData.state != null) {
                        if (zoneData.state == OpenCloseState.open)
                             zoneData.state = OpenCloseState.close
                        else zoneData.state = OpenCloseState.open
                    } else zoneData.state = OpenCloseState.close
                    updateZone(dataStoreItem, id)
                    syncFollowerZones(dataStoreItem, zoneData, id)
                }
            }
            // Steppers need both state and setTemp, even for percent zones. The first tap on a
            // closed zone opens it instead of stepping. Temperatures step by 1 within
            // MIN_TEMP..MAX_TEMP, so 16 stays 16 on minus. Percent values step by
            // FragmentZones.initialZoneCount while above 5 or below 100.
            R.id.touchAreaZoneMinusButton -> {
                if (zoneData.state != null && zoneData.setTemp != null) {
                    if (zoneData.state == OpenCloseState.close)
                         zoneData.state = OpenCloseState.open
                    else {
                        if (isValidZone) {
                            if (zoneData.setTemp!! > MIN_TEMP) zoneData.setTemp = zoneData.setTemp!! - 1F
                        } else {
                            if (zoneData.value!! > 5) zoneData.value = zoneData.value!! - FragmentZones.initialZoneCount
                        }
                    }
                    updateZone(dataStoreItem, id)
                    // Redraws the header too; it changes only when this zone is the myZone.
                    updateSetTempDisplay(dataStoreItem)
                    syncFollowerZones(dataStoreItem, zoneData, id)
                }
            }
            R.id.touchAreaZonePlusButton -> {
                if (zoneData.state != null && zoneData.setTemp != null) {
                    if (zoneData.state == OpenCloseState.close)
                         zoneData.state = OpenCloseState.open
                    else {
                        if (isValidZone) {
                            if (zoneData.setTemp!! < MAX_TEMP) zoneData.setTemp = zoneData.setTemp!! + 1F
                        } else {
                            if (zoneData.value!! < 100) zoneData.value = zoneData.value!! + FragmentZones.initialZoneCount
                        }
                    }
                    updateZone(dataStoreItem, id)
                    updateSetTempDisplay(dataStoreItem)
                    syncFollowerZones(dataStoreItem, zoneData, id)
                }
            }
            // Order matters. myZone is set first, so redrawing the previous myZoneId draws it as
            // an ordinary zone. Redrawing this id then stores it as the new myZoneId. A closed
            // zone is opened when it becomes the myZone.
            R.id.myzone -> {
                dataStoreItem.aircon!!.info.myZone = id
                if (zoneData.state != null && zoneData.state == OpenCloseState.close)
                    zoneData.state = OpenCloseState.open
                myZoneId.let        { if (it != 0) updateZone(dataStoreItem, it) }
                updateZone(dataStoreItem, id)
                updateSetTempDisplay(dataStoreItem)
            }
            R.id.motionsensor -> {
                // motionConfig alternates: 1 becomes 2 and anything else becomes 1. A null value
                // is left alone and the zone is not redrawn.
                zoneData.motionConfig?.let {
                    if (it != 1) zoneData.motionConfig = 1 else zoneData.motionConfig = 2
                    updateZone(dataStoreItem, id)
                }
            }
        }
        // After a zone edit, a MyAuto scene re-runs the mode path, which redraws every zone.
        refreshMyAutoState(dataStoreItem)
    }

    // Redraws from the scene copy of the bound aircon. The mode section is made visible unless
    // AirconFunctions.isZone10Unit26 holds for masterStore.getAircon(); it is never hidden here. A
    // missing scene item draws nothing.
    fun refresh() {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val scene = masterStore.dataStorage.sceneStore.getItemForSceneEdit(airconId!!)
            if (!AirconFunctions.isZone10Unit26(masterStore.getAircon())) {
                modeTitle.visibility = View.VISIBLE
                modeLayout.visibility = View.VISIBLE
            }
            scene?.apply { bindAircon(this) }
        }
    }

    fun unbind() {}

    // A single click handler serves all buttons. After the id dispatch, any view whose tag is an
    // Int zone number is passed on to onZoneTouch, while views without an Int tag stop after the
    // dispatch.
    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val s = MasterStore.getInstance()
            val currentId = airconId
            if (currentId != null) {
                val scene = s.dataStorage.sceneStore.getItemForSceneEdit(currentId)
                if (scene != null) {
                    when (v.id) {
                        // The CheckBox has already flipped itself when its listener runs, so
                        // isChecked is the new value. The extended touch area below has to flip it
                        // by hand.
                        R.id.aircon_checkbox_image -> {
                            applyOperatingState(checkBox.isChecked, scene.aircon!!.info.state)
                            scene.enableInScene = checkBox.isChecked
                            refreshMyAutoState(scene)
                        }
                        R.id.title_checkbox_extended_touch_area -> {
                            checkBox.isChecked = !checkBox.isChecked
                            refreshMyAutoState(scene)
                            applyOperatingState(checkBox.isChecked, scene.aircon!!.info.state)
                            scene.enableInScene = checkBox.isChecked
                            refreshMyAutoState(scene)
                        }
                        R.id.buttonTempMinus -> {
                            // The header temperature buttons act only when myZone is set. A
                            // positive myZone edits that zone's setTemp and redraws the zone,
                            // while zero or below edits the aircon setTemp. Steps are 1 degree
                            // within MIN_TEMP..MAX_TEMP.
                            if (scene.aircon!!.info.myZone != null) {
                                if (scene.aircon!!.info.myZone!! > 0) {
                                    scene.aircon!!.zones!![
                                        ZoneData.getZoneKey(scene.aircon!!.info.myZone!!)]?.let {
                                        if (it.setTemp != null) {
                                            if (it.setTemp!! > MIN_TEMP)
                                                it.setTemp = it.setTemp!! - 1F
                                            showSetTemp(it.setTemp)
                                            updateZone(scene, scene.aircon!!.info.myZone!!)
                                        }
                                    }
                                } else if (scene.aircon!!.info.setTemp != null) {
                                    if (scene.aircon!!.info.setTemp!! > MIN_TEMP)
                                        scene.aircon!!.info.setTemp = scene.aircon!!.info.setTemp!! - 1F
                                    showSetTemp(scene.aircon!!.info.setTemp)
                                }
                                refreshMyAutoState(scene)
                            }
                        }
                        R.id.buttonTempPlus -> {
                            if (scene.aircon!!.info.myZone != null) {
                                if (scene.aircon!!.info.myZone!! > 0) {
                                    scene.aircon!!.zones!![
                                        ZoneData.getZoneKey(scene.aircon!!.info.myZone!!)]?.let {
                                        if (it.setTemp != null) {
                                            if (it.setTemp!! < MAX_TEMP)
                                                it.setTemp = it.setTemp!! + 1F
                                            showSetTemp(it.setTemp)
                                            updateZone(scene, scene.aircon!!.info.myZone!!)
                                        }
                                    }
                                } else if (scene.aircon!!.info.setTemp != null) {
                                    if (scene.aircon!!.info.setTemp!! < MAX_TEMP)
                                        scene.aircon!!.info.setTemp = scene.aircon!!.info.setTemp!! + 1F
                                    showSetTemp(scene.aircon!!.info.setTemp)
                                }
                                refreshMyAutoState(scene)
                            }
                        }
                        // Each mode button draws first, then writes the mode, then redraws the
                        // zones, which read the new mode for their colours. Both fan buttons map
                        // to vent and both dry buttons to dry.
                        R.id.mode_cooling                -> { setModeUi(AirconMode.cool);    scene.aircon!!.info.mode = AirconMode.cool;    updateZones(scene) }
                        R.id.mode_heating                -> { setModeUi(AirconMode.heat);    scene.aircon!!.info.mode = AirconMode.heat;    updateZones(scene) }
                        R.id.mode_dry, R.id.mode_dry_five_mode -> { setModeUi(AirconMode.dry);  scene.aircon!!.info.mode = AirconMode.dry;     updateZones(scene) }
                        R.id.mode_fan_four_mode, R.id.mode_fan_three_mode -> { setModeUi(AirconMode.vent); scene.aircon!!.info.mode = AirconMode.vent; updateZones(scene) }
                        R.id.mode_my_auto                -> { setModeUi(AirconMode.myauto);  scene.aircon!!.info.mode = AirconMode.myauto;  updateZones(scene) }
                    }
                    (v.tag as? Int)?.let { onZoneTouch(v, scene, it) }
                }
            } else {
                AppUtils.logException(NullPointerException("ViewHolderAirconInEditScene - onClick - id is null"))
            }
        }
    }

    // The main toggle writes on or off into the scene and redraws the whole aircon through
    // bindAircon. The fresh-air toggle only records its status, with no redraw.
    override fun onStateChanged(view: ViewPowerToggleButton) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val currentId = airconId
            if (currentId != null) {
                val scene = masterStore.dataStorage.sceneStore.getItemForSceneEdit(currentId)
                if (scene != null) {
                    when (view.id) {
                        R.id.airconOn -> {
                            scene.aircon?.apply {
                                this.info.state = if (view.getState() == ViewPowerToggleButton.STATE_ON) OnOffState.on else OnOffState.off
                                bindAircon(scene)
                            }
                        }
                        R.id.btnFreshAir -> {
                            scene.aircon?.apply {
                                this.info.freshAirStatus = if (view.getState() == ViewPowerToggleButton.STATE_ON) AirconData.FreshAirStatus.on else AirconData.FreshAirStatus.off
                            }
                        }
                        else -> {}
                    }
                }
            } else {
                AppUtils.logException(NullPointerException("ViewHolderAirconInEditScene - onStateChanged - id is null"))
            }
        }
    }

    companion object {
        private val TAG                 = ViewHolderAirconInEditScene::class.java.simpleName
        /**
         * Inclusive bounds, in whole degrees, for set-temperature steps at both the header and
         * zone level.
         */
        private const val MIN_TEMP             = 16F
        private const val MAX_TEMP             = 32F
        /**
         * Static helper used by the delayed MyAuto fallback in setModeUi.
         */
        private fun clickCoolButton(holder: ViewHolderAirconInEditScene) = holder.coolModeButton.callOnClick()
    }

    // Looks up every widget and registers this holder as listener. Package-name checks decide
    // which parts show: ezone, isAnywair() and zone10 hide the checkbox title, and zone10 also
    // hides the temperature, mode and fan controls. Only myair5 wires the extended checkbox touch
    // area.
    init {
        groupNameView        = view.findViewById(R.id.aircon_group_name)
        divider              = view.findViewById(R.id.group_divider)
        checkBox             = view.findViewById(R.id.aircon_checkbox_image)
        checkBox.setOnClickListener(this)
        if (ActivityMain.packageNameRef?.contains("myair5") == true) {
            view.findViewById<View>(R.id.title_checkbox_extended_touch_area).setOnClickListener(this)
        }
        titleCheckboxLayout  = view.findViewById(R.id.title_checkbox)
        if (ActivityMain.packageNameRef?.contains("ezone") == true || AppUtils.isAnywair()) {
            titleCheckboxLayout.visibility = View.GONE
        } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
            titleCheckboxLayout.visibility = View.GONE
        }
        modeLayout           = view.findViewById(R.id.airconModeLayout)
        zonesLayout          = view.findViewById(R.id.airconZonesLayout)
        modeTitle            = view.findViewById(R.id.modeTitleText)
        zonesTitle           = view.findViewById(R.id.zonesTitleText)
        powerToggle          = view.findViewById(R.id.airconOn)
        powerToggle.setOnChangeListener(this)
        setTempLayout        = view.findViewById(R.id.setTempLayout)
        setTempText          = view.findViewById(R.id.setTempText)
        tempMinusButton      = view.findViewById(R.id.buttonTempMinus)
        tempMinusButton.setOnClickListener(this)
        tempPlusButton       = view.findViewById(R.id.buttonTempPlus)
        tempPlusButton.setOnClickListener(this)
        modeButtons          = view.findViewById(R.id.modeButtons)
        coolModeButton       = view.findViewById(R.id.mode_cooling)
        coolModeButton.setOnClickListener(this)
        heatModeButton       = view.findViewById(R.id.mode_heating)
        heatModeButton.setOnClickListener(this)
        fanFourModeButton    = view.findViewById(R.id.mode_fan_four_mode)
        // The slots start on fanFour and dryMode; bindAircon repoints them once the aircon's
        // features are known.
        fanModeSlotButton    = fanFourModeButton
        fanFourModeButton.setOnClickListener(this)
        fanThreeModeButton   = view.findViewById(R.id.mode_fan_three_mode)
        fanThreeModeButton.setOnClickListener(this)
        dryModeButton        = view.findViewById(R.id.mode_dry)
        drySlotButton        = dryModeButton
        dryModeButton.setOnClickListener(this)
        dryFiveModeButton    = view.findViewById(R.id.mode_dry_five_mode)
        dryFiveModeButton.setOnClickListener(this)
        myAutoButton         = view.findViewById(R.id.mode_my_auto)
        myAutoButton.setOnClickListener(this)
        fanSpeedView         = view.findViewById(R.id.fanSpeed)
        fanSpeedView.setOnChangeListener(this)
        if (ActivityMain.packageNameRef?.contains("zone10") == true) {
            setTempLayout.visibility = View.GONE
            modeButtons.visibility   = View.GONE
            fanSpeedView.visibility  = View.INVISIBLE
            modeTitle.visibility     = View.GONE
            modeLayout.visibility    = View.GONE
        }

        // All ten zones are bound here, which the 1..10 loops in setControlsEnabled,
        // applyPowerState and updateZones depend on.
        bindZone(view, 1,  R.id.zone_1)
        bindZone(view, 2,  R.id.zone_2)
        bindZone(view, 3,  R.id.zone_3)
        bindZone(view, 4,  R.id.zone_4)
        bindZone(view, 5,  R.id.zone_5)
        bindZone(view, 6,  R.id.zone_6)
        bindZone(view, 7,  R.id.zone_7)
        bindZone(view, 8,  R.id.zone_8)
        bindZone(view, 9,  R.id.zone_9)
        bindZone(view, 10, R.id.zone_10)

        freshAirLayout = view.findViewById(R.id.fresh_air_layout)
        freshAirToggle = view.findViewById(R.id.btnFreshAir)
        // The fresh-air toggle uses the vent mode styling, set once here and never changed.
        freshAirToggle.setMode(AirconMode.vent)
        freshAirToggle.setOnChangeListener(this)
    }
}
