/*
 * Shows one Sonos row of the scene-edit list from a ThingItem in the MasterStore scene store: the
 * room name, whether the item is included in the scene, and whether the scene plays or stops it.
 * bind only records the item id for an adapter position, and refresh later fetches the item by
 * that id and draws it through bindSonos; refresh throws if the id has been set to null. Play and
 * Stop are a pair of toggle buttons with matching icons, and the icon of the selected action is
 * tinted white while the other is tinted dark grey. Clicks write the choice straight back into the
 * ThingItem, and bind, refresh and onClick each hold the lock on the MasterStore class while
 * touching the store.
 */
package com.renrilin.advantage.scenes

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * Row holder that is its own click listener for the name, checkbox and the Play and Stop buttons.
 */
class SonosViewHolder(
    view: View,
    private val viewType: Int,
) : LightViewHolderBase(view) {
    companion object {
        private val className = SonosViewHolder::class.java.simpleName
    }

    /**
     * Last room name shown, kept so the text view is only reset when the name changes.
     */
    private var lastName: String? = null
    /**
     * Id of the item this row shows, written by bind, refresh or setSceneItemId and used by
     * refresh for the lookup.
     */
    private var itemId: String? = ""

    private val nameView: AutoSizeEmojiTextView = view.findViewById(R.id.sonos_name)
    private val background = view.findViewById<View>(R.id.background_image)
    private val enableCheckBox = view.findViewById<CheckBox>(R.id.item_checkbox_image)
    private val playButton = view.findViewById<ToggleButton>(R.id.btnPlay)
    private val stopButton = view.findViewById<ToggleButton>(R.id.btnStop)
    private val playImage = view.findViewById<ImageView>(R.id.btnPlayImage)
    private val pauseImage = view.findViewById<ImageView>(R.id.btnPauseImage)

    init {
        nameView.setOnClickListener(this)
        // Starts checked so the row reads as included until bindSonos sets the real value.
        enableCheckBox.isChecked = true
        enableCheckBox.setOnClickListener(this)
        playButton.setOnClickListener(this)
        stopButton.setOnClickListener(this)
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        playButton.isEnabled = enabled
        stopButton.isEnabled = enabled
    }

    /** Full opacity when [enabled] is `true`, else dimmed,
     * with both buttons unchecked, when [enabled] is `false`.
     */
    private fun applyEnabledState(enabled: Boolean) {
        if (enabled) {
            background.alpha = 1F
            nameView.alpha = 1F
            playButton.alpha = 1F
            stopButton.alpha = 1F
        } else {
            background.alpha = .3F
            nameView.alpha = .3F
            playButton.alpha = .3F
            stopButton.alpha = .3F
            playButton.isChecked = false
            stopButton.isChecked = false
        }
        // Besides the dimming, an excluded item's Play and Stop buttons stop taking taps, though
        // the icon tints stay as bindSonos set them.
        setButtonsEnabled(enabled)
    }

    private fun bindSonos(item: ThingItem?) {
        // With no item or no sonos data only a log line is written and the row keeps its previous
        // state.
        if ((item != null) && (item.sonos != null)) {
            // Set the name if changed
            if (item.sonos!!.roomName != lastName) {
                lastName = item.sonos!!.roomName
                nameView.text = lastName
            }
            // Set the enable checkbox
            val enableInScene = item.enableInScene!!
            enableCheckBox.isChecked = enableInScene

            // Set the play/stop buttons
            val play = item.sonos!!.playInScene
            // playInScene true checks Play and tints the play icon white and the pause icon dark
            // grey; false checks Stop and swaps the two tints.
            if (play) {
                playButton.isChecked = true
                stopButton.isChecked = false
                playImage.setColorFilter(
                    ContextCompat.getColor(
                        nameView.context,
                        R.color.white,
                    ),
                )
                pauseImage.setColorFilter(
                    ContextCompat.getColor(
                        nameView.context,
                        R.color.darkgrey,
                    ),
                )
            } else {
                playButton.isChecked = false
                stopButton.isChecked = true
                pauseImage.setColorFilter(
                    ContextCompat.getColor(
                        nameView.context,
                        R.color.white,
                    ),
                )
                playImage.setColorFilter(
                    ContextCompat.getColor(
                        nameView.context,
                        R.color.darkgrey,
                    ),
                )
            }
            // Runs after the buttons are set, so exclusion wins: with playInScene true and
            // enableInScene false, Play is checked and then unchecked again and the row is drawn
            // at 0.3 alpha.
            applyEnabledState(enableCheckBox.isChecked)
        } else {
            Timber.d("Warning no data for this sonos!")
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

    /** The bound item's id. */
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
                bindSonos(item)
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

            val item =
                master.dataStorage.sceneStore
                    .getItemAtPositionForSceneEdit(adapterPosition)
            if (item != null) {
                when (v.id) {
                    R.id.item_checkbox_image -> {
                        // A CheckBox flips its own checked state before the listener runs, so
                        // isChecked is already the new value.
                        applyEnabledState(enableCheckBox.isChecked)
                        item.enableInScene = enableCheckBox.isChecked
                        // The store re-evaluates group inclusion from the updated item before
                        // bindSonos redraws the row from it.
                        master.dataStorage.sceneStore.checkAndUpdateGroupIncludedStateInEditSceneForAnItem(item)

                        bindSonos(item)
                    }

                    R.id.btnPlay -> {
                        // A ToggleButton flips itself on a tap, so both states are forced; a
                        // second tap on Play leaves it checked instead of clearing it.
                        playButton.isChecked = true
                        stopButton.isChecked = false
                        // Uses the same white-for-selected, dark-grey-for-other tints as
                        // bindSonos, so the icons match what a later refresh would draw.
                        pauseImage.setColorFilter(
                            ContextCompat.getColor(v.context, R.color.darkgrey),
                        )
                        playImage.setColorFilter(
                            ContextCompat.getColor(v.context, R.color.white),
                        )
                        // Written last, after the views, so the item matches what the row now
                        // shows.
                        item.sonos!!.playInScene = true
                    }

                    R.id.btnStop -> {
                        // As with Play, both states are forced so a repeated tap on Stop keeps it
                        // checked.
                        playButton.isChecked = false
                        stopButton.isChecked = true
                        pauseImage.setColorFilter(
                            ContextCompat.getColor(v.context, R.color.white),
                        )
                        playImage.setColorFilter(
                            ContextCompat.getColor(v.context, R.color.darkgrey),
                        )
                        item.sonos!!.playInScene = false
                    }
                }
            } else {
                Timber.d("Warning clicking null sonos")
            }
        }
    }
}
