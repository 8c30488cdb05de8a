/*
 * Shows one group row in a scene-editing list, with a checkbox that includes or excludes that
 * group in the scene. The row's data is a ThingItem held by the MasterStore scene store.
 * bind(position) stores only the item id, and refresh, onClick and the nested receiver later fetch
 * the item again by that id, so bind has to come first. A tap on the checkbox or on the
 * dummy_touch_area image writes the new enableInScene to the group item, copies it to each member
 * of the group, notifies the store for each member and redraws the row. Each store access is made
 * while holding the lock on the MasterStore class.
 */
package com.renrilin.advantage.scenes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Registered as click listener on the name label, the touch-area image and the checkbox; onClick
 * dispatches on the clicked view's id.
 */
class SonosGroupViewHolder(view: View, viewType: Int) : LightViewHolderBase(view) {
    /**
     * Written only by bind; refresh and onClick dereference it with !!, so calling either before
     * bind has found an item throws.
     */
    private var itemId: String? = null
    /**
     * Keeps the holder only through a WeakReference, so a collected holder makes onReceive a
     * no-op.
     */
    private val receiver = SonosGroupReceiver(this)
    private val groupNameView: TextView
    /**
     * Nullable since findViewById gives null when R.id.sonos_group_divider is absent from the
     * layout; bind checks it.
     */
    private val divider: View?
    private val checkBox: CheckBox


    init {
        groupNameView = view.findViewById(R.id.sonos_group_name)
        groupNameView.setOnClickListener(this)

        divider = view.findViewById(R.id.sonos_group_divider)

        val dummyTouchArea = view.findViewById<View>(R.id.dummy_touch_area) as ImageView
        dummyTouchArea.setOnClickListener(this)

        checkBox = view.findViewById(R.id.sonos_checkbox_image)
        // Defaults to checked; bindItem replaces this only for a non-null enableInScene, so a null
        // flag keeps the recycled checkbox's last state.
        checkBox.isChecked = true
        checkBox.setOnClickListener(this)


    }
    /**
     * Moves the name and the enable flag into the views; the single redraw path for refresh,
     * onClick and the receiver.
     */
    private fun bindItem(item: ThingItem) {
        groupNameView.text = item.name
        item.enableInScene?.let { checkBox.isChecked = it }
    }

    /**
     * Sets no text or checkbox state, only the divider and itemId; when the store has no item at
     * position, itemId is left unchanged.
     */
    override fun bind(position: Int) {
        if (divider != null) {
            // The top row hides its divider; INVISIBLE rather than GONE leaves the space the
            // divider takes.
            if (position==0) {
                divider.visibility = View.INVISIBLE
            } else {
                divider.visibility = View.VISIBLE
            }
        }

        // Shares the MasterStore class monitor with refresh, onClick and the receiver, so these
        // reads do not interleave with their reads.
        synchronized(MasterStore::class.java) {
            val dataStore = MasterStore.getInstance()
            val sceneStore = dataStore.dataStorage.sceneStore
            val item: ThingItem? = sceneStore.getItemAtPositionForSceneEdit(position)
            item?.let {
                itemId = item.id
            }

        }
    }

    /**
     * Looks the item up again by itemId and redraws; no change if the store lacks that id.
     */
    fun refresh() {
        synchronized(MasterStore::class.java) {
            val dataStore = MasterStore.getInstance()
            val sceneStore = dataStore.dataStorage.sceneStore
            val item: ThingItem? = sceneStore.getItemForSceneEdit(itemId!!)
            item?.let {
                bindItem(item)
            }
        }
    }

    fun release() {
    }

    /**
     * Order per toggle: checkbox state, then group item, then each member with its notification,
     * then redraw. Example: an unchecked box and a tap on the touch area give isChecked true, so
     * the group and each member get enableInScene true.
     */
    override fun onClick(v: View) {

        synchronized(MasterStore::class.java) {
            val dataStore = MasterStore.getInstance()
            val sceneStore = dataStore.dataStorage.sceneStore
            val item: ThingItem? = sceneStore.getItemForSceneEdit(itemId!!)
            item?.let {item ->

                when (v.id) {
                    // This image is not the checkbox, so its tap flips the checkbox by hand before
                    // the state is copied.
                    R.id.dummy_touch_area -> {
                        // Toggle the checkbox state
                        checkBox.isChecked = !checkBox.isChecked
                        item.enableInScene = checkBox.isChecked
                        Timber.d("OnClick light_checkbox_image - collecting items")
                        val itemsInGroup =
                            dataStore.dataStorage.sceneStore.getitemsInGroupFromEditSceneCollection(item.id!!)
                        Timber.d("OnClick light_checkbox_image - notifying items")
                        // The group's value replaces each member's value, and the store gets one
                        // notification per member id.
                        itemsInGroup.forEach { groupMember ->
                            groupMember.enableInScene = item.enableInScene
                            dataStore.dataStorage.sceneStore.notifyItemInEditSceneUpdateListener(
                                groupMember.id!!
                            )
                        }
                        Timber.d("DBG DB finished")
                    }
                    R.id.sonos_checkbox_image -> {
                        // The checkbox has already toggled itself; copy its state to the item and its group
                        item.enableInScene = checkBox.isChecked
                        Timber.d("OnClick light_checkbox_image - collecting items")
                        val itemsInGroup =
                            dataStore.dataStorage.sceneStore.getitemsInGroupFromEditSceneCollection(item.id!!)
                        Timber.d("OnClick light_checkbox_image - notifying items")
                        itemsInGroup.forEach { groupMember ->
                            groupMember.enableInScene = item.enableInScene
                            dataStore.dataStorage.sceneStore.notifyItemInEditSceneUpdateListener(
                                groupMember.id!!
                            )
                        }
                        Timber.d("DBG DB finished")
                    }
                }
                // Runs for any clicked view; a tap on the name label hits no branch above and only
                // redraws.
                bindItem(item)
            }
        }

    }

    companion object {
        private val TAG =SonosGroupViewHolder::class.java.simpleName
    }

    /**
     * Handles a thingDataUpdate broadcast whose roomId extra equals itemId by fetching the item
     * and rebinding; other actions, a missing extra or another id do nothing, and a null action is
     * only logged.
     */
    private class SonosGroupReceiver(viewHolderGroupSonos: SonosGroupViewHolder) : BroadcastReceiver() {
        private val viewHolder: WeakReference<SonosGroupViewHolder> = WeakReference(viewHolderGroupSonos)
        override fun onReceive(context: Context, intent: Intent) {
            // Null after the holder is collected, and then the broadcast is ignored.
            val myViewHolder = viewHolder.get()
            if (myViewHolder != null) {
                when (intent.action) {
                    null -> {
                        Timber.d("Warning null intent.getAction")
                    }
                    "com.renrilin.advantage.thingDataUpdate" -> {
                        val groupUid = intent.getStringExtra("roomId")
                        groupUid?.let {groupId: String ->
                            if (groupId == myViewHolder.itemId) {
                                Timber.d("Updating group info ${myViewHolder.itemId}")
                                synchronized(MasterStore::class.java) {
                                    val dataStore = MasterStore.getInstance()
                                    val sceneStore = dataStore.dataStorage.sceneStore
                                    val item: ThingItem? = sceneStore.getItemForSceneEdit(myViewHolder.itemId!!)
                                    item?.let {
                                        myViewHolder.bindItem(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
