/*
 * Holds one row of the group rename list. A row either edits an existing light group's name and
 * offers a delete button, or shows a plus image that adds a new group. A name is saved when the
 * keyboard Done action fires or the field loses focus. Saving trims the text and sends it through
 * LightFunctions.setLightGroup. Deletion goes through a confirmation dialog kept in the static
 * LightGroupAdapter.renameDialog. A nested receiver refreshes the shown name when a
 * lightDataUpdate broadcast names this row's group, and callers pair registerReceiver with
 * unregisterReceiver. Every light-store access runs inside synchronized(MasterStore::class.java).
 */
package com.renrilin.advantage.lights

import android.app.Activity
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
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightGroup
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class RenameViewHolder
    (
    adapterRename: LightGroupAdapter,
    itemView: View
) : LightViewHolderBase(itemView), View.OnClickListener {
    // Set by bind to "new" for the plus row, or to the group's id otherwise. It stays null until
    // the first bind. Saving, deleting and broadcast matching all key on it.
    private var groupId: String? = null
    // The receiver holds this holder only through a WeakReference, so the registration does not by
    // itself keep the holder reachable.
    private val receiver = LightDataReceiver(this)

    // Held weakly. bind dereferences it with !!, while onClick returns early when it has been
    // cleared.
    private val adapterRef: WeakReference<LightGroupAdapter>
    private val renameEdit: EditText
    private val deleteButton: View
    private val plusImage: View

    init {
        this.adapterRef = WeakReference<LightGroupAdapter>(adapterRename)
        this.renameEdit = itemView.findViewById(R.id.light_rename_edit)

        // Makes the keyboard offer Done, which is the action the editor listener below checks for.
        this.renameEdit.imeOptions = EditorInfo.IME_ACTION_DONE

        // On Done, restores the unfocused background, hides the cursor, saves the current group's
        // name and hides the keyboard, then returns true to consume the action. Any other action
        // returns false and keeps its default handling.
        this.renameEdit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE
            ) {
                renameEdit.setBackgroundResource(R.drawable.left_button_halfway)
                renameEdit.isCursorVisible = false
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()
                    saveGroupName(
                        master.dataStorage.lightStore.getGroupLight(groupId),
                        master.dataStorage.lightStore.numberOfGroups()
                    )
                }
                val imm =
                    renameEdit.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(renameEdit.windowToken, 0)
                true
            } else {
                false
            }
        }

        // Losing focus saves exactly as Done does, so moving to another field also commits the
        // edit. Gaining focus shows the cursor and the white background.
        this.renameEdit.onFocusChangeListener =
            View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
                if (!hasFocus) {
                    Timber.d(LightGroupAdapter.TAG, "Focus lost - saving")
                    view.setBackgroundResource(R.drawable.left_button_halfway)
                    // lose focus then save
                    synchronized(MasterStore::class.java) {
                        val master = MasterStore.getInstance()
                        saveGroupName(
                            master.dataStorage.lightStore.getGroupLight(groupId),
                            master.dataStorage.lightStore.numberOfGroups()
                        )
                    }
                } else {
                    Timber.d(LightGroupAdapter.TAG, "Focus gained")
                    renameEdit.isCursorVisible = true
                    view.setBackgroundResource(R.drawable.left_white_button_halfway)
                }
            }

        this.deleteButton = itemView.findViewById(R.id.light_delete_button)
        this.deleteButton.setOnClickListener(this)

        this.plusImage = itemView.findViewById(R.id.light_plus_image)
        this.plusImage.setOnClickListener(this)
    }


// The keyboard is requested only when the field actually took focus.
private fun focusAndShowKeyboard() {
    if (renameEdit.requestFocus()) {
        val imm =
            renameEdit.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(renameEdit, InputMethodManager.SHOW_IMPLICIT)
    }
}

// Does nothing unless a delete dialog is open. Group "g0" is never removed, but the dialog is
// still dismissed and cleared. Outside demo mode, the empty name is pushed through updateGroup and
// then the group is deleted from the store. In demo mode, the id is removed from the master data's
// order list and group map, and the local store is updated and broadcast.
private fun confirmDelete(view: View) {
    if (LightGroupAdapter.renameDialog != null) {
        if (groupId != "g0") {
            Timber.d(LightGroupAdapter.TAG, "Deleting group")
            synchronized(MasterStore::class.java) {
                val master = MasterStore.getInstance()
                val light = master.dataStorage.lightStore.getGroupLight(groupId)
                if (light != null) {
                    if (!AppUtils.isDemo()) {
                        // For an existing group id the empty name passes through updateGroup
                        // unchanged, because the default-name substitution applies only to id
                        // "new".
                        updateGroup(
                            view.context,
                            light,
                            "",
                            master.dataStorage.lightStore.numberOfGroups()
                        )
                        master.dataStorage.lightStore.deleteGroup(groupId!!)
                    } else {
                        master.masterData.myLights.groupsOrder!!.remove(light.id!!)
                        master.masterData.myLights.groups!!.remove(light.id)
                        master.updateLocalStoreAndBroadcast(
                            view.context,
                            master.masterData,
                            false
                        )
                    }
                }
            }
        }
        LightGroupAdapter.renameDialog!!.dismiss()
        LightGroupAdapter.renameDialog = null
    }
}

// Dismisses any open delete dialog and clears the shared reference, so the next delete click
// builds a fresh one.
private fun cancelDelete(view: View) {
    if (LightGroupAdapter.renameDialog != null) {
        LightGroupAdapter.renameDialog!!.dismiss()
        LightGroupAdapter.renameDialog = null
    }
}

// The loop trims every character at or below ' ', which covers space and control characters, from
// both ends. Example: "  Den \n" ends with start=2 and end=4, giving "Den". Text that is all
// whitespace, or empty, trims to an empty name. In that case the stored name is restored and
// select-on-focus is set when that name contains "Group". A non-empty name with a null light saves
// nothing.
private fun saveGroupName(light: Light?, numberOfGroups: Int) {
    val lightGroupName: String = renameEdit.text.toString()
    var start = 0
    var end: Int = lightGroupName.length - 1
    var startedTrim = false

    while (start <= end) {
        val index = if (startedTrim == false) start else end
        val match = lightGroupName[index] <= ' '
        if (!startedTrim) {
            if (!match) startedTrim = true else start++
        } else {
            if (!match) break
            end--
        }
    }
    // only save if its not empty
    val name: String = lightGroupName.subSequence(start, end + 1).toString()
    if (name.length == 0) {
        renameEdit.setText(light!!.name)
        renameEdit.setSelectAllOnFocus(renameEdit.getText().toString().contains("Group"))
    } else {
        Timber.d(LightGroupAdapter.TAG, "Updating group " + groupId + " name " + name)
        if (light != null) {
            updateGroup(renameEdit.context, light, name, numberOfGroups)
        }
    }
}

// light.name receives the name as passed. For id "new", a fresh "g"-prefixed id is generated, and
// an empty name becomes "Group N+1" in the sent group only (numberOfGroups 3 gives "Group 4"). The
// LightGroup goes to setLightGroup with value and state set to null.
private fun updateGroup(context: Context, light: Light, newLightGroupName: String, numberOfGroups: Int) {
    var lightGroupName = newLightGroupName
    light.name = lightGroupName
    if (light.id == "new") {
        light.id = LightFunctions.getInstance().createUniqueId("g")
        if (lightGroupName.length == 0) lightGroupName = "Group " + (numberOfGroups + 1)
    }

    val group = LightGroup(light.id)
    group.name = lightGroupName
    group.value = null
    group.state = null
    LightFunctions.getInstance().setLightGroup(context, group)
}

// A null group at this position makes the row the plus row. Position 0 hides its delete button
// with INVISIBLE, so the row keeps its layout space. A name containing "Group" is auto-selected
// with the keyboard shown only at position itemCount-2 or at position 9. For example, with 5 items
// that is position 3.
override fun bind(position: Int) {
    synchronized(MasterStore::class.java) {
        val master = MasterStore.getInstance()
        val light = master.dataStorage.lightStore.getGroupByNumber(position)
        if (light == null) {
            renameEdit.visibility = View.GONE
            deleteButton.visibility = View.GONE
            plusImage.visibility = View.VISIBLE
            plusImage.setOnClickListener(this)
            groupId = "new"
        } else {
            // can't allow group zero to be deleted
            if (position == 0) deleteButton.visibility = View.INVISIBLE
            else deleteButton.visibility = View.VISIBLE

            renameEdit.visibility = View.VISIBLE
            plusImage.visibility = View.GONE

            renameEdit.setText(light.name)

            // if this group is has a name of "group xxx" then select the whole name
            // as this is a new group created so all the user has to do is hit done to accept the name
            if (renameEdit.getText().toString().contains("Group")) {
                val adapter = adapterRef.get()!!
                if (position == adapter.getItemCount() - 2 || position == 9) {
                    renameEdit.requestFocus()
                    renameEdit.selectAll()
                    // Posting defers the keyboard request until the view's message queue runs it,
                    // after the current bind has finished.
                    renameEdit.post { this.focusAndShowKeyboard() }
                }
            }

            groupId = light.id
        }
    }
}

// Unregisters first, so calling this twice does not leave the same receiver registered twice.
fun registerReceiver() {
    unregisterReceiver()
    if (itemView != null) {
        Timber.d(LightGroupAdapter.TAG, "registerBroadcasts $groupId")
        val filter = IntentFilter("com.renrilin.advantage.lightDataUpdate")
        LocalBroadcastManager.getInstance(itemView.context).registerReceiver(receiver, filter)
    }
}

// An IllegalArgumentException from unregistering is logged and not rethrown.
fun unregisterReceiver() {
    if (itemView != null) {
        try {
            Timber.d(LightGroupAdapter.TAG, "unregisterBroadcasts $groupId")
            LocalBroadcastManager.getInstance(itemView.context).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
    }
}

// Every click blocks light updates first. The adapter's unblockTask is then removed and re-posted
// 4000 ms later, so repeated clicks push the deadline out instead of queueing several tasks. If
// the adapter has been cleared, the block is set but no unblock is scheduled here.
override fun onClick(view: View) {
    synchronized(MasterStore::class.java) {
        MasterStore.getInstance().dataStorage.lightStore.setBlockLightUpdates(view.context, true)
    }

    val adapter = adapterRef.get()
    if (adapter == null) return

    // after 4 seconds stop blocking the updates of lights
    val handler = view.handler
    handler.removeCallbacks(adapter.unblockTask!!)
    handler.postDelayed(adapter.unblockTask!!, 4000)

    when (view.id) {
        R.id.light_delete_button -> {
            val clearText: String
            synchronized(MasterStore::class.java) {
                val master = MasterStore.getInstance()
                val group = master.dataStorage.lightStore.getGroupLight(groupId)
                // The dialog text needs a group for the current groupId, read under the lock.
                clearText = "this will permanently delete " + group!!.name
            }
            // Kept in a static field so that confirmDelete and cancelDelete, reached through the
            // dialog buttons, can dismiss it.
            LightGroupAdapter.renameDialog = AppUtils.createClearSystemDialog(
                view.context,
                clearText
            )
            LightGroupAdapter.renameDialog!!.findViewById<Button>(R.id.deleteYes)
                .setOnClickListener { v: View -> confirmDelete(v) }
            LightGroupAdapter.renameDialog!!.findViewById<Button>(R.id.deleteCancel)
                .setOnClickListener { v: View -> cancelDelete(v) }
        }

        R.id.light_plus_image -> {
            val light = Light()
            light.id = "new"
            light.type = 1
            light.state = ToggleState.off
            // Adds only while the item count is at most 10. The new name is "Group " plus the item
            // count, so 4 items give "Group 4". updateGroup assigns the real id before the light
            // is added to the store, and then the list is redrawn.
            if (adapter.getItemCount() <= 10) {
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()
                    val numberOfGroups = master.dataStorage.lightStore.numberOfGroups()
                    val action = "Group " + adapter.getItemCount()
                    updateGroup(view.context, light, action, numberOfGroups)
                    master.dataStorage.lightStore.addGroup(light)
                    // user has just added a group so redraw
                    adapter.notifyDataSetChanged()
                }
                Timber.d(LightGroupAdapter.TAG, "New group added")
            } else
                Timber.d(LightGroupAdapter.TAG, "New group not added - at limit")
        }

        else -> {}
    }
}

// Refreshes the holder's name field when a lightDataUpdate broadcast carries a "roomId" extra
// equal to the holder's groupId. It holds the holder weakly and ignores broadcasts once the holder
// is gone. A null action is only logged.
private class LightDataReceiver
    (
    viewHolderRename: RenameViewHolder
) : BroadcastReceiver() {

    private val holderRef: WeakReference<RenameViewHolder>

    init {
        holderRef = WeakReference<RenameViewHolder>(viewHolderRename)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val holder = holderRef.get()
        if (holder == null) return
        val action = intent.action
        if (action != null) {
            if (action == "com.renrilin.advantage.lightDataUpdate") {
                val updatedGroupId = intent.getStringExtra("roomId")
                if (updatedGroupId != null) {
                    if (updatedGroupId == holder.groupId) {
                        Timber.d(LightGroupAdapter.TAG, "Updating group info " + holder.groupId)
                        synchronized(MasterStore::class.java) {
                            val master = MasterStore.getInstance()
                            holder.renameEdit.setText(master.dataStorage.lightStore.getGroupLight(holder.groupId)!!.name)
                        }
                    }
                }
            }
        } else {
            Timber.d(LightGroupAdapter.TAG, "Warning null intent.getAction")
        }
    }
}
}
