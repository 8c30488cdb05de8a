/*
 * Shows one group row in a scene-editing list and lets the user turn that group on or off for the
 * scene. The row's data is a ThingItem read from the scene store of the shared MasterStore.
 * bind(position) only records which item the row stands for, so bind must run before refresh,
 * onClick or the nested receiver, which all look the item up again by that id. A tap on the
 * checkbox or on the dummy_touch_area image sets enableInScene on the group item, copies it to
 * each member the store returns for that group, notifies the store once per member and redraws the
 * row. Every store access holds the lock on the MasterStore class.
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
 * The holder is the click listener for the name label, the touch-area image and the checkbox, so
 * onClick has to tell them apart by view id.
 */
class MonitorGroupViewHolder(view: View, viewType: Int) : LightViewHolderBase(view) {
    /**
     * Set only by bind; refresh and onClick read it with !!, so they throw if no bind has yet
     * found an item.
     */
    private var itemId: String? = null
    /**
     * Points back to this holder only through a WeakReference, so onReceive does nothing once the
     * holder has been collected.
     */
    private val receiver = MonitorGroupReceiver(this)
    private val groupNameView: TextView
    /**
     * Nullable because findViewById returns null when the layout has no
     * R.id.monitor_group_divider; bind checks for this before using it.
     */
    private val divider: View?
    private val checkBox: CheckBox


    init {
        groupNameView = view.findViewById(R.id.monitor_group_name)
        groupNameView.setOnClickListener(this)

        divider = view.findViewById(R.id.monitor_group_divider)

        val dummyTouchArea = view.findViewById<View>(R.id.dummy_touch_area) as ImageView
        dummyTouchArea.setOnClickListener(this)

        checkBox = view.findViewById(R.id.monitor_checkbox_image)
        // Starts checked; bindItem overwrites this only when enableInScene is non-null, so a null
        // flag leaves whatever state the recycled checkbox last had.
        checkBox.isChecked = true
        checkBox.setOnClickListener(this)


    }
    /**
     * Copies the name and the enable flag from the item into the views; refresh, onClick and the
     * receiver all redraw through here.
     */
    private fun bindItem(item: ThingItem) {
        groupNameView.text = item.name
        item.enableInScene?.let { checkBox.isChecked = it }
    }

    /**
     * Leaves the name and checkbox alone, so the row shows stale text until refresh, a click or a
     * matching broadcast calls bindItem; if the store has no item at position, itemId keeps its
     * previous value.
     */
    override fun bind(position: Int) {
        if (divider != null) {
            // Position 0 is the top row, so its divider is hidden; INVISIBLE rather than GONE
            // keeps the space the divider takes.
            if (position==0) {
                divider.visibility = View.INVISIBLE
            } else {
                divider.visibility = View.VISIBLE
            }
        }

        // Same monitor as refresh, onClick and the receiver, so these store reads cannot
        // interleave with theirs.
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
     * Re-reads the item by the stored id and redraws it; if the store no longer has that id, the
     * views stay as they are.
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
     * Each toggle runs in order: set the checkbox, write its state to the group item, copy that
     * value to each member before notifying for that member, then redraw. Example: with the box
     * checked, a tap on the touch area makes isChecked false, so enableInScene becomes false on
     * the group and on each member.
     */
    override fun onClick(v: View) {

        synchronized(MasterStore::class.java) {
            val dataStore = MasterStore.getInstance()
            val sceneStore = dataStore.dataStorage.sceneStore
            val item: ThingItem? = sceneStore.getItemForSceneEdit(itemId!!)
            item?.let {item ->

                when (v.id) {
                    // The image is not the checkbox, so the toggle has to be done by hand before
                    // the state is read.
                    R.id.dummy_touch_area -> {
                        // Toggle the checkbox state
                        checkBox.isChecked = !checkBox.isChecked
                        item.enableInScene = checkBox.isChecked
                        Timber.d("OnClick light_checkbox_image - collecting items")
                        val itemsInGroup =
                            dataStore.dataStorage.sceneStore.getitemsInGroupFromEditSceneCollection(item.id!!)
                        Timber.d("OnClick light_checkbox_image - notifying items")
                        // Each member gets the group's value, replacing any value it had, and one
                        // update notification is sent per member id.
                        itemsInGroup.forEach { groupMember ->
                            groupMember.enableInScene = item.enableInScene
                            dataStore.dataStorage.sceneStore.notifyItemInEditSceneUpdateListener(
                                groupMember.id!!
                            )
                        }
                        Timber.d("DBG DB finished")
                    }
                    R.id.monitor_checkbox_image -> {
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
                // Runs for every clicked view, including the name label, which matches no branch
                // above and so only redraws.
                bindItem(item)
            }
        }

    }

    companion object {
        private val TAG =MonitorGroupViewHolder::class.java.simpleName
    }

    /**
     * Rebinds the row when a thingDataUpdate broadcast carries a roomId extra equal to itemId;
     * other actions, a missing extra or a different id are ignored, and a null action is only
     * logged.
     */
    private class MonitorGroupReceiver(viewHolderGroupMonitor: MonitorGroupViewHolder) : BroadcastReceiver() {
        private val viewHolder: WeakReference<MonitorGroupViewHolder> = WeakReference(viewHolderGroupMonitor)
        override fun onReceive(context: Context, intent: Intent) {
            // Null once the holder has been collected, in which case the broadcast is dropped.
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
