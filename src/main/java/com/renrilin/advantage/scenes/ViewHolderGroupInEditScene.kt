/*
 * Shows one light-group header in the scene editor and turns its checkbox into an on/off switch
 * for the whole group. bind only records the group's id (and hides the divider on the first row),
 * while refreshFromStore, called by the adapter when the view attaches, loads the name and
 * checkbox state from the scene store. A click on the touch area or the checkbox writes the new
 * state to the group item and copies it to every item of that group, notifying the store once for
 * each.
 */
package com.renrilin.advantage.scenes

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

    /*
    * Scene create recycler
    */
    internal class ViewHolderGroupInEditScene(view: View, viewType: Int)
        : LightViewHolderBase(view) {

        private val nameText: TextView = view.findViewById(R.id.light_group_name)
        /**
         * This is set only in bind, when the store returns an item for the position. Until then it
         * is null, and refreshFromStore and onClick throw on its forced non-null use.
         */
        private var itemId: String? = null
        private val divider: View? = view.findViewById(R.id.light_group_divider)
        private val touchArea: ImageView = view.findViewById(R.id.dummy_touch_area)
        /**
         * The box starts checked, and it keeps that look for any group whose enableInScene is
         * null, because bindItem leaves it untouched then.
         */
        private val enabledCheckBox = view.findViewById<CheckBox>(R.id.light_checkbox_image)

        init {
            nameText.setOnClickListener(this)
            touchArea.setOnClickListener(this)
            enabledCheckBox.setChecked(true)
            enabledCheckBox.setOnClickListener(this)
        }

        private fun bindItem(item: ThingItem) {
            Timber.d("Updating $itemId")
            nameText.text = item.name
            if (item.enableInScene != null) {
                enabledCheckBox.setChecked(item.enableInScene!!)
            }
        }

        /**
         * The divider is hidden only for position 0 and shown for every other position, since
         * holders are reused across rows. If the store has no item at this position, itemId keeps
         * its previous value.
         */
        override fun bind(position: Int) {
            if (divider != null) {
                if (position == 0) {
                    divider.visibility = View.INVISIBLE
                } else {
                    divider.visibility = View.VISIBLE
                }
            }
            synchronized(MasterStore::class.java) {
                val thingItem = MasterStore.getInstance().dataStorage.sceneStore
                    .getItemAtPositionForSceneEdit(position)

                if (thingItem != null) {
                    itemId = thingItem.id
                }
            }
        }

        /**
         * The item is looked up by id rather than position, so it finds the same group after rows
         * move. A missing item leaves the view as it was.
         */
        fun refreshFromStore() {
            synchronized(MasterStore::class.java) {
                val item = MasterStore.getInstance().dataStorage.sceneStore
                    .getItemForSceneEdit(itemId!!)
                if (item != null) {
                    bindItem(item)
                }
            }
        }

        fun clearBinding() {
        }

        /**
         * The whole update runs under the store lock, so it cannot interleave with the adapter's
         * reads. A click on the name text matches neither branch, so only bindItem runs.
         */
        override fun onClick(v: View) {
            synchronized(MasterStore::class.java) {
                val store = MasterStore.getInstance()
                val item = store.dataStorage.sceneStore.getItemForSceneEdit(itemId!!)
                if (item != null) {
                    when (v.id) {
                        R.id.dummy_touch_area -> {
                            // The touch area is not the checkbox, so it flips the box by hand
                            // before reading it. For example, a checked group becomes unchecked,
                            // and then enableInScene becomes false on the group and on each of its
                            // items.
                            enabledCheckBox.setChecked(!enabledCheckBox.isChecked)
                            item.enableInScene = enabledCheckBox.isChecked
                            // Apply the group's state to every item in the group
                            Timber.d("DBG DB collecting lights")
                            val editStoreItems = store.dataStorage.sceneStore
                                .getitemsInGroupFromEditSceneCollection(item.id!!)
                            Timber.d("DBG DB notifying lights")
                            // Each item is notified by id, so every row showing a group member can
                            // update to the group's new state.
                            for (editItem in editStoreItems) {
                                editItem.enableInScene = item.enableInScene
                                store.dataStorage.sceneStore.notifyItemInEditSceneUpdateListener(editItem.id!!)
                            }
                            Timber.d("DBG DB finished")
                        }

                        R.id.light_checkbox_image -> {
                            // The CheckBox has already toggled itself before this click callback,
                            // so its current state is read as is.
                            item.enableInScene = enabledCheckBox.isChecked
                            // Apply the group's state to every item in the group
                            Timber.d("DBG DB collecting lights")
                            val editStoreItems = store.dataStorage.sceneStore
                                .getitemsInGroupFromEditSceneCollection(item.id!!)
                            Timber.d("DBG DB notifying lights")
                            for (editItem in editStoreItems) {
                                editItem.enableInScene = item.enableInScene
                                store.dataStorage.sceneStore.notifyItemInEditSceneUpdateListener(editItem.id!!)
                            }
                            Timber.d("DBG DB finished")
                        }
                    }
                    // Rebinds the header from the updated item, so the name and checkbox match
                    // what was written.
                    bindItem(item)
                }
            }
        }

        companion object {
            private val TAG = ViewHolderGroupInEditScene::class.java.simpleName
        }

     }
