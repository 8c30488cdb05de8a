/*
 * Shows one group row in the scene editor and lets the user include or exclude the whole group.
 * bind looks up the item at the row's position in the shared MasterStore scene store and keeps
 * only its id. reloadItem, clicks and the nested receiver fetch the item again by that id and
 * redraw the name and checkbox. Ticking or unticking copies the group's enableInScene flag to
 * every item in the group and notifies a listener for each one. Every store access locks the
 * MasterStore class, and bind must set groupId first because the other paths unwrap it with !!.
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

class ViewHolderGroupThing(view: View, viewType: Int) : LightViewHolderBase(view) {

    companion object {
        private val TAG = ViewHolderGroupThing::class.java.simpleName
    }

    /**
     * Id of the group found at the last bound position; it stays null until bind finds an item,
     * and keeps its old value if a later lookup returns null.
     */
    private var groupId: String? = null

    private val nameText: TextView
    /**
     * Nullable because the layout may not contain a divider; bind checks for null before using it.
     */
    private val divider: View?
    private val checkBox: CheckBox

    /**
     * The receiver refers back to this holder only through a weak reference, so it does not keep
     * the holder alive.
     */
    private val updateReceiver = GroupThingUpdateReceiver(this)

    fun onViewRecycled() {
    }

    init {
        nameText = view.findViewById(R.id.thing_group_name)
        nameText.setOnClickListener(this)

        divider = view.findViewById(R.id.thing_group_divider)

        // The touch area shares the click listener, but unlike a direct checkbox tap nothing
        // toggles on its own, so onClick flips the box for it.
        val dummyTouchArea = view.findViewById<ImageView>(R.id.dummy_touch_area)
        dummyTouchArea.setOnClickListener(this)

        checkBox = view.findViewById(R.id.thing_checkbox_image)
        // Starts ticked; bindItem changes it only when the item's enableInScene flag is non-null.
        checkBox.isChecked = true
        checkBox.setOnClickListener(this)
    }

    override fun bind(position: Int) {

        // The divider is hidden only on the first row and visible on every later row.
        if (divider != null) {
            if (position == 0) {
                divider.visibility = View.INVISIBLE
            } else {
                divider.visibility = View.VISIBLE
            }
        }

        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore.getItemAtPositionForSceneEdit(
                position
            )?.let {
                // Only the id is stored here; the name and checkbox are filled later by
                // reloadItem, a click or the receiver.
                groupId = it.id
            }
        }
    }

    fun reloadItem() {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.sceneStore
                .getItemForSceneEdit(groupId!!)?.let {
                    bindItem(it)
                }
        }
    }

    private fun bindItem(item: ThingItem) {
        nameText.text = item.name
        // A null flag leaves the checkbox as it was.
        item.enableInScene?.let { checkBox.isChecked = it }
    }

    override fun onClick(v: View) {
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.sceneStore
                .getItemForSceneEdit(groupId!!)?.let {
                    when (v.id) {
                        R.id.thing_checkbox_image -> {
                            // The checkbox has already toggled itself before the listener runs, so
                            // its state is the new value.
                            it.enableInScene = checkBox.isChecked

                            Timber.d("OnClick light_checkbox_image - collecting items")
                            // Example: unticking a group that holds three items sets all three to
                            // false and sends three notifications, one per item id.
                            var items =
                                masterStore.dataStorage.sceneStore.getitemsInGroupFromEditSceneCollection(it.id!!)

                            Timber.d("OnClick light_checkbox_image - notifying items")
                            items.forEach { item ->
                                item.enableInScene = it.enableInScene
                                masterStore.dataStorage.sceneStore
                                    .notifyItemInEditSceneUpdateListener(item.id!!)
                            }

                            Timber.d("DBG DB finished")
                        }
                        R.id.dummy_touch_area -> {
                            // The touch area toggles nothing by itself, so the box is flipped here
                            // before the same propagation as a checkbox tap.
                            checkBox.isChecked = !checkBox.isChecked
                            it.enableInScene = checkBox.isChecked

                            Timber.d("OnClick light_checkbox_image - collecting items")
                            var items =
                                masterStore.dataStorage.sceneStore.getitemsInGroupFromEditSceneCollection(it.id!!)

                            Timber.d("OnClick light_checkbox_image - notifying items")
                            items.forEach { item ->
                                item.enableInScene = it.enableInScene
                                masterStore.dataStorage.sceneStore
                                    .notifyItemInEditSceneUpdateListener(item.id!!)
                            }

                            Timber.d("DBG DB finished")
                        }
                    }

                    // Redraws from the store item after either click so the row matches the stored
                    // flag.
                    bindItem(it)
                }
        }
    }

    private class GroupThingUpdateReceiver(viewHolderGroupThing: ViewHolderGroupThing) :
        BroadcastReceiver() {

        private val viewHolderRef: WeakReference<ViewHolderGroupThing?> =
            WeakReference(viewHolderGroupThing)

        override fun onReceive(context: Context, intent: Intent) {

            // If the holder has already been garbage-collected, the broadcast is ignored.
            val holderToUpdate = viewHolderRef.get() ?: return

            when (intent.action) {
                "com.renrilin.advantage.thingDataUpdate" -> {
                    val roomId = intent.getStringExtra("roomId")
                    // Only a broadcast whose roomId extra equals this group's id triggers a
                    // rebind; a missing extra is ignored.
                    if (roomId != null && roomId == holderToUpdate.groupId) {
                        Timber.d("Updating group info " + holderToUpdate.groupId)

                        synchronized(MasterStore::class.java) {
                            MasterStore.getInstance().dataStorage.sceneStore
                                .getItemForSceneEdit(holderToUpdate.groupId!!)?.let {
                                    holderToUpdate.bindItem(it)
                                }
                        }
                    }
                }

                // Other non-null actions fall through with no effect.
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }
    }
}
