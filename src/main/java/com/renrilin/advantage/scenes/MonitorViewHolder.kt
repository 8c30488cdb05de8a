/*
 * Shows one monitor row of the scene-edit list from a ThingItem in the MasterStore scene store:
 * its name, whether it is included in the scene, and whether the monitor is set to enabled or
 * disabled for that scene. bind only records the item id for an adapter position; refresh later
 * fetches the item by that id and draws it through bindMonitor, so refresh throws if the id has
 * been set to null. Checkbox and toggle clicks write straight back into the same ThingItem. bind,
 * refresh and onClick each hold the lock on the MasterStore class while touching the store.
 */
package com.renrilin.advantage.scenes

import android.view.View
import android.widget.CheckBox
import android.widget.ToggleButton
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * Row holder that is its own click listener for the name, checkbox and both toggle buttons.
 */
class MonitorViewHolder(
    view: View,
    private val viewType: Int,
) : LightViewHolderBase(view) {
    companion object {
        private val className: String = MonitorViewHolder::class.java.simpleName
    }

    /**
     * Caches the last name shown so the text view is only reset when the monitor's name actually
     * changes.
     */
    private var lastName: String? = null
    /**
     * Id of the item this row shows, written by bind, refresh or setSceneItemId and used by
     * refresh for the lookup.
     */
    private var itemId: String? = ""

    private val nameView: AutoSizeEmojiTextView = view.findViewById(R.id.monitor_name)
    private val background = view.findViewById<View>(R.id.background_image)
    private val enableCheckBox = view.findViewById<CheckBox>(R.id.item_checkbox_image)
    private val enableButton = view.findViewById<ToggleButton>(R.id.btnEnable)
    private val disableButton = view.findViewById<ToggleButton>(R.id.btnDisable)

    init {
        nameView.setOnClickListener(this)
        // Starts checked so the row reads as included until bindMonitor sets the real value.
        enableCheckBox.isChecked = true
        enableCheckBox.setOnClickListener(this)
        enableButton.setOnClickListener(this)
        disableButton.setOnClickListener(this)
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        enableButton.isEnabled = enabled
        disableButton.isEnabled = enabled
    }

    /** Full opacity when [enabled] is `true`, else dimmed,
     * with both buttons unchecked, when [enabled] is `false`.
     */
    private fun applyEnabledState(enabled: Boolean) {
        if (enabled) {
            background.alpha = 1F
            nameView.alpha = 1F
            enableButton.alpha = 1F
            disableButton.alpha = 1F
        } else {
            background.alpha = .3F
            nameView.alpha = .3F
            enableButton.alpha = .3F
            disableButton.alpha = .3F
            enableButton.isChecked = false
            disableButton.isChecked = false
        }
        // Besides the dimming, an excluded item's buttons stop taking taps.
        setButtonsEnabled(enabled)
    }

    private fun bindMonitor(item: ThingItem?) {
        // With no item or no monitor only a log line is written and the row keeps whatever it
        // showed before.
        if ((item != null) && (item.monitor != null)) {
            // Set the name if changed
            if (item.monitor!!.name != lastName) {
                lastName = item.monitor!!.name
                nameView.text = lastName
            }
            // Set the enable checkbox
            val enableInScene = item.enableInScene!!
            enableCheckBox.isChecked = enableInScene

            // Set the enable buttons
            val monitorEnabled = item.monitor!!.monitorEnabled
            // A null monitorEnabled is drawn the same as false, with Disable checked.
            if (monitorEnabled != null) {
                if (monitorEnabled) {
                    enableButton.isChecked = true
                    disableButton.isChecked = false
                } else {
                    enableButton.isChecked = false
                    disableButton.isChecked = true
                }
            } else {
                enableButton.isChecked = false
                disableButton.isChecked = true
            }
            // Runs after the buttons are set, so exclusion wins: with enableInScene false and
            // monitorEnabled true, Enable is checked and then unchecked again, and the row is
            // drawn at 0.3 alpha.
            applyEnabledState(enableCheckBox.isChecked)
        } else {
            Timber.d("Warning no data for this monitor!")
        }
    }

    override fun bind(position: Int) {
        // Only the id is captured here; the views are redrawn when refresh is called.
        synchronized(MasterStore::class.java) {
            val item: ThingItem? =
                MasterStore.getInstance().dataStorage.sceneStore
                    .getItemAtPositionForSceneEdit(position)
            // A position with no item keeps the previously stored id.
            if (item != null) {
                itemId = item.id
            }
        }
        Timber.d("onBind $itemId")
    }

    fun unbind() {
    }

    /** The bound monitor's item id. */
    fun getSceneItemId(): String? = itemId

    /** Sets the bound item id. */
    fun setSceneItemId(id: String?) {
        itemId = id
    }

    /** Re-binds to the current data from the store. */
    fun refresh() {
        synchronized(MasterStore::class.java) {
            val item =
                MasterStore
                    .getInstance()
                    .dataStorage.sceneStore
                    .getItemForSceneEdit(itemId!!)
            // If the id no longer matches an item, the row and the id stay as they were.
            if (item != null) {
                itemId = item.id
                bindMonitor(item)
            }
        }
    }

    /**
     * The item is found by adapterPosition rather than by itemId. A click on the name matches no branch and
     * changes nothing.
     */
    override fun onClick(v: View) {
        Timber.d("onClick")
        // Lock the store
        synchronized(MasterStore::class.java) {
            val master: MasterStore = MasterStore.getInstance()

            val item: ThingItem? =
                master.dataStorage.sceneStore
                    .getItemAtPositionForSceneEdit(adapterPosition)
            if (item != null) {
                when (v.id) {
                    R.id.item_checkbox_image -> {
                        // A CheckBox flips its own checked state before the listener runs, so
                        // isChecked is already the new value.
                        applyEnabledState(enableCheckBox.isChecked)
                        item.enableInScene = enableCheckBox.isChecked
                        // The store re-evaluates group inclusion from the updated item before the
                        // row is redrawn from it.
                        master.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)

                        bindMonitor(item)
                    }

                    R.id.btnEnable -> {
                        // A ToggleButton also flips itself on a tap, so both states are forced; a
                        // second tap on Enable leaves it checked instead of clearing it.
                        enableButton.isChecked = true
                        disableButton.isChecked = false
                        item.monitor!!.monitorEnabled = true
                    }

                    R.id.btnDisable -> {
                        enableButton.isChecked = false
                        disableButton.isChecked = true
                        item.monitor!!.monitorEnabled = false
                    }
                }
            } else {
                Timber.d("Warning clicking null monitor")
            }
        }
    }
}
