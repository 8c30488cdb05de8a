/*
 * Renames, adds and deletes thing groups from one list row that shows either an editable group
 * name with a delete button or, for an empty slot, a plus button. A name is saved when the
 * keyboard's Done action fires or the field loses focus; saving goes through persistGroup, which
 * sends a GroupData via ThingFunctions. Delete opens a confirmation dialog kept in
 * ThingGroupRenameAdapter's shared dialog field. A local broadcast receiver, switched on and off
 * by registerBroadcasts and unregisterBroadcasts, refreshes the name when the shown group changes
 * elsewhere. Every read or write of the shared MasterStore is done while holding the MasterStore
 * class lock.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.GroupData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.data.ZoneMode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class ViewHolderRename(adapterRename: ThingGroupRenameAdapter, view: View) :
    LightViewHolderBase(view), View.OnClickListener {
    /**
     * The receiver holds this holder only weakly, so a registration does not keep the row alive.
     */
    private val renameReceiver = RenameReceiver(this)
    /**
     * Held weakly; onClick returns early if the adapter is gone, but bind dereferences it with !!.
     */
    private val adapterRef = WeakReference(adapterRename)
    /**
     * Null until bind runs, then "new" for the empty slot or the bound group's id; the save,
     * receive and delete paths look the group up by this value.
     */
    private var groupId: String? = null
    private val nameEdit: EditText = view.findViewById(R.id.thing_rename_edit)
    private val deleteButton: View = view.findViewById(R.id.thing_delete_button)
    private val plusButton: View = view.findViewById(R.id.thing_plus_image)

    init {
        // Makes the keyboard offer Done, which the listener below treats as a save.
        nameEdit.imeOptions = EditorInfo.IME_ACTION_DONE
        nameEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Restores the unfocused look, the same background the focus-lost branch sets.
                nameEdit.setBackgroundResource(R.drawable.left_button_halfway)
                nameEdit.isCursorVisible = false
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    saveName(
                        store.dataStorage.thingStore.getItem(groupId),
                        store.dataStorage.thingStore.numberOfGroups()
                    )
                }
                val imm: InputMethodManager = nameEdit
                    .context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(nameEdit.windowToken, 0)
                // Returning true consumes Done; returning false for other actions leaves them to
                // default handling.
                return@setOnEditorActionListener true
            }
            false
        }
        // Saving on focus loss means tapping elsewhere also keeps the edit, not only Done.
        nameEdit.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                Timber.d("Focus lost - saving")
                view.setBackgroundResource(R.drawable.left_button_halfway)
                synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    saveName(
                        store.dataStorage.thingStore.getItem(groupId),
                        store.dataStorage.thingStore.numberOfGroups()
                    )
                }
            } else {
                Timber.d("Focus gained")
                nameEdit.isCursorVisible = true
                view.setBackgroundResource(R.drawable.left_white_button_halfway)
            }
        }
        deleteButton.setOnClickListener(this)
        plusButton.setOnClickListener(this)
    }

    /**
     * An empty name after trimming reverts the field to the stored name, so group must be non-null
     * in that branch; a non-empty name is persisted only when the group exists.
     */
    private fun saveName(group: ThingItem?, groupCount: Int) {
        val name = nameEdit.text.toString().trim()
        if (name.isEmpty()) {
            nameEdit.setText(group!!.name)
            // Default names such as "Group 3" are fully selected on the next focus so typing
            // replaces them.
            nameEdit.setSelectAllOnFocus(nameEdit.text.toString().contains("Group"))
        } else {
            Timber.d("Updating group $groupId name $name")
            if (group != null) persistGroup(nameEdit.context, group, name, groupCount)
        }
    }

    /**
     * Updates the local item's name, then sends a GroupData copy with the same id and name; an
     * item still marked "new" first gets a unique id with prefix "m".
     */
    private fun persistGroup(context: Context, group: ThingItem, name: String, groupCount: Int) {
        var needsNewName = false
        group.name = name
        if (group.id == "new") {
            group.id = ThingFunctions.getInstanceOrNull()!!.createUniqueThingId("m")
            // Only a new group saved with an empty name is given a generated name.
            needsNewName = name.isEmpty()
        }
        val thing = GroupData(group.id)
        thing.name = name
        // With groupCount 3 and an empty name, the new group is sent as "Group 4".
        if (needsNewName) thing.name = "Group ${groupCount + 1}"
        thing.state = null
        ThingFunctions.getInstanceOrNull()!!.sendGroupThing(context, thing)
    }

    /**
     * A position with no group becomes the add slot: only the plus button shows and groupId is set
     * to "new".
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val currentGroup =
                MasterStore.getInstance().dataStorage.thingStore.getGroupByNumber(position)
            if (currentGroup == null) {
                nameEdit.visibility = View.GONE
                deleteButton.visibility = View.GONE
                plusButton.visibility = View.VISIBLE
                plusButton.setOnClickListener(this)
                groupId = "new"
            } else {
                // The first row keeps its delete button's space but hides it, so it cannot be
                // deleted from here.
                if (position == 0) {
                    deleteButton.visibility = View.INVISIBLE
                } else {
                    deleteButton.visibility = View.VISIBLE
                }
                nameEdit.visibility = View.VISIBLE
                plusButton.visibility = View.GONE
                nameEdit.setText(currentGroup.name)
                if (nameEdit.text.toString().contains("Group"))
                    // Focus and keyboard go to a default-named group only at position 9 or on the
                    // row just above the last row; with itemCount 5 that is position 3.
                    if (position == adapterRef.get()!!.itemCount - 2 || position == 9) {
                        nameEdit.requestFocus()
                        nameEdit.selectAll()
                        // Posting delays the keyboard request until after the current layout pass,
                        // and shows it only if focus was actually taken.
                        nameEdit.post {
                            if (nameEdit.requestFocus()) {
                                val imm: InputMethodManager = nameEdit
                                    .context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT)
                            }
                        }
                    }
                groupId = currentGroup.id
            }
        }
    }

    private class RenameReceiver(viewHolderRename: ViewHolderRename) : BroadcastReceiver() {
        private val viewHolder = WeakReference(viewHolderRename)

        override fun onReceive(context: Context, intent: Intent) {
            // If the holder has been collected the broadcast is ignored.
            val holder = viewHolder.get() ?: return
            when (intent.action) {
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
                "com.renrilin.advantage.thingGroupNameUpdate" -> {
                    val roomId = intent.getStringExtra("roomId")
                    // Only the row whose groupId matches the broadcast's roomId reloads its name
                    // from the store.
                    if (roomId != null && roomId == holder.groupId) { //only update  view for specified room id
                        Timber.d("Updating group info " + holder.groupId)
                        synchronized(MasterStore::class.java) {
                            val store = MasterStore.getInstance()
                            holder.nameEdit.setText(
                                store.dataStorage.thingStore.getItem(
                                    holder.groupId
                                )!!.name
                            )
                        }
                    }
                }
            }
        }
    }

    fun registerBroadcasts() {
        // Unregistering first means repeated calls leave one registration, not several.
        unregisterBroadcasts()
        if (itemView != null) {
            Timber.d("registerBroadcasts $groupId")
            val intent = IntentFilter("com.renrilin.advantage.thingGroupNameUpdate")
            LocalBroadcastManager.getInstance(itemView.context)
                .registerReceiver(renameReceiver, intent)
        }
    }

    /**
     * An IllegalArgumentException thrown here is logged, not rethrown.
     */
    fun unregisterBroadcasts() {
        if (itemView != null) {
            try {
                Timber.d("unregisterBroadcasts $groupId")
                LocalBroadcastManager.getInstance(itemView.context)
                    .unregisterReceiver(renameReceiver)
            } catch (e: IllegalArgumentException) {
                AppUtils.logError(e)
            }
        }
    }

    override fun onClick(v: View) {
        // Any click blocks item updates in the store; the adapter's runnable clears the block
        // later.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(null, true)
        }
        val adapter = adapterRef.get() ?: return
        val r: Runnable = adapter.getClearBlockUpdatesRunnable()!!
        // Removing the pending runnable before reposting restarts the 4000 ms window on every
        // click rather than stacking runs.
        v.handler.removeCallbacks(r)
        v.handler.postDelayed(r, 4000L)
        when (v.id) {
            R.id.thing_delete_button -> {
                // Builds the confirmation text from the current group's name; the group must exist
                // for groupId.
                val message: String = synchronized(MasterStore::class.java) {
                    val store = MasterStore.getInstance()
                    val currentGroup = store.dataStorage.thingStore.getItem(groupId)!!
                    "this will permanently delete " + currentGroup.name
                }
                // The dialog lives in a shared static field; both the confirm and cancel handlers
                // dismiss it and null it out.
                ThingGroupRenameAdapter.dialog = AppUtils.createClearSystemDialog(v.context, message)
                val cancelListener = CancelDialogListener()
                val okButton: Button = ThingGroupRenameAdapter.dialog!!.findViewById(R.id.deleteYes)
                okButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (ThingGroupRenameAdapter.dialog != null) {
                            // Group "m0" is never deleted; confirming only closes the dialog.
                            if (groupId != "m0") {
                                Timber.d("Deleting group")
                                synchronized(MasterStore::class.java) {
                                    val store = MasterStore.getInstance()
                                    val currentGroup = store.dataStorage.thingStore.getItem(groupId)
                                    if (currentGroup != null) {
                                        // The group is first sent with an empty name, then removed
                                        // from the thing store.
                                        persistGroup(
                                            v.context,
                                            currentGroup,
                                            "",
                                            store.dataStorage.thingStore.numberOfGroups()
                                        )
                                        store.dataStorage.thingStore.deleteGroup(
                                            v.context,
                                            groupId!!
                                        )
                                        // In demo mode the master data is edited directly, then
                                        // the state of each remaining group is rechecked.
                                        if (AppUtils.isDemo()) {
                                            store.masterData.myThings.groupsOrder!!.remove(currentGroup.id!!)
                                            store.masterData.myThings.groups!!.remove(currentGroup.id)
                                            val iterator =
                                                store.masterData.myThings.groups!!.keys.iterator()
                                            while (iterator.hasNext()) {
                                                store.dataStorage.thingStore.checkGroupState(
                                                    v.context,
                                                    store,
                                                    iterator.next()
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            ThingGroupRenameAdapter.dialog!!.dismiss()
                            ThingGroupRenameAdapter.dialog = null
                        }
                    }
                })
                val cancelButton: Button = ThingGroupRenameAdapter.dialog!!.findViewById(R.id.deleteCancel)
                cancelButton.setOnClickListener(cancelListener)
            }
            R.id.thing_plus_image -> {
                val group = GroupData()
                group.id = "new"
                group.name = "New Group"
                group.buttonType = "none"
                group.state = ZoneMode.off
                val thing = ThingItem(group)
                // Adding is allowed while itemCount is at most 10; with itemCount 4 the new group
                // is named "Group 4".
                if (adapter.itemCount <= 10) {
                    synchronized(MasterStore::class.java) {
                        val store = MasterStore.getInstance()
                        // persistGroup replaces the "new" id with a generated one before the item
                        // is added to the store, so the demo copy and the store both use the real
                        // id.
                        persistGroup(
                            v.context, thing, "Group " + adapter.itemCount, store.dataStorage.thingStore.numberOfGroups()
                        )
                        if (AppUtils.isDemo()) {
                            val groupD = GroupData()
                            groupD.id = thing.id
                            groupD.name = thing.name
                            store.masterData.myThings.groups!!.put(groupD.id, groupD)
                            store.masterData.myThings.groupsOrder!!.add(groupD.id!!)
                        }
                        store.dataStorage.thingStore.addGroup(thing)
                        // Rebinding the whole list turns the former plus slot into the new group's
                        // row.
                        adapter.notifyDataSetChanged()
                    }
                    Timber.d("New group added")
                } else {
                    Timber.d("New group not added - at limit")
                }
            }
        }
    }

    /**
     * Shared by the delete dialog's cancel button; does nothing if the dialog was already cleared.
     */
    class CancelDialogListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (ThingGroupRenameAdapter.dialog != null) {
                ThingGroupRenameAdapter.dialog!!.dismiss()
                ThingGroupRenameAdapter.dialog = null
            }
        }
    }
}
