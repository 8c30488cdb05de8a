/*
 * Shows an editing screen for one stored item: it renames the item and, unless the item is a
 * sensor, chooses its group and the look of its button. onResume takes the item id from
 * ActivityMain.pendingMessage, fills the fields from MasterStore's thingStore, and registers a
 * local receiver that refreshes the group buttons. onPause clears thingId and selectedGroupId and
 * unregisters that receiver. Ten toggle buttons act as a radio group that sets selectedGroupId,
 * and focusing the group text field selects "new". Saving sends the name, button type and group
 * move through ThingFunctions and AppUtils.dispatchJsonMessage; when AppUtils.isDemo() is true, it
 * also edits a fresh MasterData and broadcasts it.
 */
package com.renrilin.advantage.things

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.data.GroupData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.SensorData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.data.ZoneMode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Implements the checked, click and focus listeners itself, so one instance handles events from
 * all ten group buttons, the look buttons and both text fields.
 */
class FragmentThingsRenameSingleThing : BaseFragment(),
    CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set in onCreateView; hideKeyboard and every listener read it, so they can only run after the
     * view has been created.
     */
    private lateinit var editName: EditText
    private lateinit var editGroup: EditText
    /**
     * Hidden for sensors and for items whose type is 7.
     */
    private var thingRenameGroupLayout: View? = null
    /**
     * Visible only while the tenth group slot is empty; it holds the field for naming a new group.
     */
    private var newGroupLayout: LinearLayout? = null

    private var buttonLookChooseLayout: LinearLayout? = null
    /**
     * Starts from the loaded item's buttonType and is replaced by "onOff", "upDown" or "openClose"
     * when one of the three look buttons is tapped.
     */
    private var buttonType: String? = null
    private var buttonLookLayout: LinearLayout? = null
    private var upDownThingName: TextView? = null
    private var upDownBackground: View? = null
    private var onOffThingName: TextView? = null
    private var onOffBackground: View? = null
    private var openCloseThingName: TextView? = null
    private var openCloseBackground: View? = null
    /**
     * Set in loadThing when itemType equals 4. It decides whether saving goes through sendSensor
     * and whether the group receiver is registered in onResume.
     */
    private var isSensor = false


    private var dividerChooseGroup: View? = null
    private var titleChooseGroup: TextView? = null
    private var titleButtonName: TextView? = null
    private var titlePage: TextView? = null

    /**
     * Default name for a new group, one past the current count: with 3 groups this returns "Group
     * 4". It is only called while the MasterStore lock is held.
     */
    private fun nextGroupName(masterStore: MasterStore): String {
        return "Group " + (masterStore.dataStorage.thingStore.numberOfGroups() + 1)
    }

    /**
     * Uses editName's window token, which both text fields share because they sit in the same
     * window, so the keyboard is hidden whichever field has focus.
     */
    private fun hideKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editName.windowToken, 0)
    }

    /**
     * Set only when loadThing finds the item, and cleared in onPause; every later lookup in save
     * and focus handling uses it.
     */
    private var thingId = ""
    /**
     * Looks up the id under the MasterStore lock. If the id is missing, nothing changes and no
     * editor listeners are attached. Otherwise it focuses the name field and shows the keyboard,
     * then fills the screen in one of two ways. Sensors take the sensor's name and hide the group
     * and look controls. Other items put their name in the field and in the three previews,
     * refresh the group buttons, and show the look chooser only when channelDipState equals 8.
     */
    private fun loadThing(id: String) {
        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.getInstance()
            val dataStoreItem = masterStore.dataStorage.thingStore.getItem(id)
            if (dataStoreItem != null) {
                // An itemType of 4 marks the item as a sensor; its sensor property is then
                // dereferenced with !! for the name.
                isSensor = dataStoreItem.itemType != null
                        && dataStoreItem.itemType == 4
                editName.requestFocus()
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editName, InputMethodManager.SHOW_IMPLICIT)
                thingId = id
                if (isSensor) {
                    this.editName.setText(dataStoreItem.sensor!!.name)
                    // originalName keeps the loaded name so that a field emptied by the user can
                    // be put back on Done or on any click.
                    this.originalName = dataStoreItem.sensor!!.name
                    this.thingRenameGroupLayout!!.visibility = View.GONE
                    this.newGroupLayout!!.visibility = View.GONE
                    this.dividerChooseGroup!!.visibility = View.GONE
                    this.titleChooseGroup!!.visibility = View.GONE
                    this.titleButtonName!!.text = "Enter the sensor name:  "
                    this.buttonLookChooseLayout!!.visibility = View.INVISIBLE
                    this.buttonLookLayout!!.visibility = View.INVISIBLE
                } else {
                    // Items of type 7 keep the name editor but do not offer the group chooser.
                    if (dataStoreItem.type != null && dataStoreItem.type == 7) {
                        this.thingRenameGroupLayout!!.visibility = View.GONE
                    } else {
                        this.thingRenameGroupLayout!!.visibility = View.VISIBLE
                    }
                    editName.setText(dataStoreItem.name)
                    upDownThingName!!.text = dataStoreItem.name
                    onOffThingName!!.text = dataStoreItem.name
                    openCloseThingName!!.text = dataStoreItem.name

                    this.originalName = dataStoreItem.name
                    // Clears any group name left from an earlier visit, because a non-empty
                    // editGroup becomes the new group's name when saving.
                    editGroup.setText("")
                    editGroup.setOnEditorActionListener { v, actionId, event ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideKeyboard()
                        }
                        false
                    }
                    editGroup.onFocusChangeListener = this
                    // This also sets selectedGroupId to the item's current group and checks that
                    // group's button.
                    updateGroupButtons(masterStore.dataStorage)
                    this.buttonType = dataStoreItem.buttonType
                    // The look chooser and previews appear only for channelDipState 8;
                    // setButtonLook then highlights the stored look.
                    if (dataStoreItem.channelDipState == null
                        || dataStoreItem.channelDipState != 8
                    ) {
                        this.buttonLookChooseLayout!!.visibility = View.INVISIBLE
                        this.buttonLookLayout!!.visibility = View.INVISIBLE
                    } else {
                        this.buttonLookChooseLayout!!.visibility = View.VISIBLE
                        this.buttonLookLayout!!.visibility = View.VISIBLE
                        setButtonLook(this.buttonType)
                    }
                }

                editName.selectAll()
                // On Done, a blank or whitespace-only entry is reset to originalName, and the
                // result is copied to the three previews. Returning false lets the default IME
                // handling run as well.
                editName.setOnEditorActionListener setOnEditorActionListener@{ v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard()
                        val trim =
                            editName.text.toString().trim { it <= ' ' }
                        val trimmedName = if (trim.isNullOrEmpty()) {
                            editName.setText(originalName)
                            originalName
                        } else {
                            trim
                        }
                        upDownThingName!!.text = trimmedName
                        onOffThingName!!.text = trimmedName
                        openCloseThingName!!.text = trimmedName
                        return@setOnEditorActionListener false
                    }
                    false
                }

                // Attached last; losing focus refreshes the previews through onFocusChange.
                editName.onFocusChangeListener = this
            }
        }
    }

    /**
     * Holds the chosen group's id, or "new" when an empty slot or the group text field was chosen.
     * updateGroupButtons resets it to the item's current group.
     */
    private var selectedGroupId: String? = ""
    /**
     * The name as loaded, restored whenever the name field is left blank on Done or on a click.
     */
    private var originalName: String? = ""
    /**
     * Reads both fields before taking the lock. It then updates the item's name and look and, for
     * non-sensors, moves the item to the chosen group. If the item no longer exists, it logs and
     * returns; it leaves the screen only when isDemo is true. Every path past that lookup ends by
     * calling showMainMessage after the lock is released.
     */
    private fun saveChanges() {
        val trim =
            editName.text.toString().trim { it <= ' ' }
        var trimmedGroupName =
            editGroup.text.toString().trim { it <= ' ' }
        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.getInstance()
            val dataStoreItem =
                masterStore.dataStorage.thingStore.getItem(thingId)
            if (dataStoreItem == null) {
                Timber.d("Asked to save thing/sensor or group $thingId but is doesn't exist")
                if (AppUtils.isDemo()) {
                    AppUtils.showMainMessage(
                        activity,
                        "FragmentThingsRename",
                        0
                    )
                }
                return
            }
            val trimmedName =
                if (trim.isNullOrEmpty()) {
                    Timber.d("Asked to save thing/sensor $thingId but name is empty - reverting name")
                    dataStoreItem.name
                } else {
                    trim
                }
            // Sensor path: it sets the local name, sends a SensorData that carries only the sensor
            // id and the new name, and then calls doUpdate on the item.
            if (isSensor) {
                dataStoreItem.name = trimmedName
                val sensorData = SensorData()
                sensorData.id = dataStoreItem.sensor!!.id
                sensorData.name = trimmedName
                ThingFunctions.getInstanceOrNull()!!.sendSensor(requireContext(), sensorData)
                dataStoreItem.doUpdate(activity)

                if (AppUtils.isDemo()) {
                    // In demo mode, it builds a new MasterData filled from the store's data,
                    // renames the matching sensor in it, and passes it to
                    // updateLocalStoreAndBroadcast. Nothing is broadcast if the sensor id is not
                    // in that map.
                    val masterData: MasterData? = MasterData()
                    masterData!!.update(masterStore.masterData, null)
                    val copySensor = masterData.mySensors.sensors!![dataStoreItem.sensor!!.id]
                    if (copySensor != null) {
                        copySensor.name = trimmedName
                        masterStore.updateLocalStoreAndBroadcast(
                            requireContext(),
                            masterData,
                            false
                        )
                    }
                }
            } else {
                Timber.d(" Saving thing/group $thingId as $trimmedName in group $selectedGroupId")
                // A send happens only when the name or the button type differs from what the item
                // holds. An unchanged item skips the send and goes straight to the group check.
                if (dataStoreItem.name != trimmedName || dataStoreItem.buttonType != buttonType) {
                    dataStoreItem.buttonType =
                        if (dataStoreItem.channelDipState == null || dataStoreItem.channelDipState != 8) {
                            null
                        } else {
                            buttonType
                        }
                    // Sets the name and look on the item, resets its state and value, and sends
                    // it.
                    saveThingName(activity, dataStoreItem, trimmedName, buttonType)


                    if (AppUtils.isDemo()) {
                        // The demo mirror runs only when the item's id is present in the store's
                        // things map.
                        val copyThing = masterStore.masterData.myThings.things!![dataStoreItem.id]
                        if (copyThing != null) {

                            val masterData: MasterData? = MasterData()
                            masterData!!.update(masterStore.masterData, null)
                            val saveThing = masterData.myThings.things!![dataStoreItem.id]
                            if (saveThing != null) {
                                saveThing.buttonType = dataStoreItem.buttonType
                                saveThing.name = dataStoreItem.name
                                masterStore.updateLocalStoreAndBroadcast(
                                    requireContext(),
                                    masterData,
                                    false
                                )
                                // After the broadcast, the state of this item id is rechecked
                                // through checkGroupState.
                                masterStore.dataStorage.thingStore.checkGroupState(
                                    this.context, masterStore, dataStoreItem.id
                                )
                            }
                        }
                    }
                }
                // Read after the rename. A move is made only when the item already belongs to a
                // group and the selection differs; an item with no group stays as it is.
                val oldGroupId = masterStore.dataStorage.thingStore.getGroupIdOfItem(thingId)
                // A new group left unnamed gets the default name: with 4 groups, "Group 5".
                if (selectedGroupId == "new" && trimmedGroupName.isEmpty()) {
                    trimmedGroupName = nextGroupName(masterStore)
                }
                if (oldGroupId != null && oldGroupId != selectedGroupId) {
                    // The item is always sent with position 100 in the target group.
                    moveThingToGroup(
                        activity,
                        dataStoreItem,
                        selectedGroupId,
                        100,
                        trimmedGroupName
                    )

                    // In demo mode, the same move is applied to a fresh MasterData, which is then
                    // broadcast to the local store.
                    if (AppUtils.isDemo()) {
                        val masterData: MasterData = MasterData()
                        masterData.update(masterStore.masterData, null)

                        // For "new", this adds a GroupData with an id from
                        // createUniqueThingId("m"), the item's button type, and state on when the
                        // item value is 100 (off otherwise). The group is appended to groupsOrder
                        // and holds only this item, which is also removed from its old group's
                        // order.
                        if (selectedGroupId == "new") {
                            val newGroupData = GroupData()
                            newGroupData.id =
                                ThingFunctions.getInstanceOrNull()!!
                                    .createUniqueThingId("m")
                            newGroupData.name = trimmedGroupName

                            newGroupData.buttonType = dataStoreItem.buttonType
                            newGroupData.state =
                                if (dataStoreItem.getItemValue() == 100) ZoneMode.on else ZoneMode.off
                            masterData.myThings.groups!![newGroupData.id] = newGroupData
                            masterData.myThings.groupsOrder!!.add(newGroupData.id!!)
                            val removeFromGroup = masterData.myThings.groups!![oldGroupId]
                            if (removeFromGroup != null) {
                                removeFromGroup.thingsOrder!!.remove(dataStoreItem.id)
                            }
                            newGroupData.thingsOrder = arrayListOf(dataStoreItem.id)
                        } else {
                            // For an existing group, the move is applied only when both the old
                            // and the target group exist in the copy. The item id is appended to
                            // the end of the target's thingsOrder.
                            if (masterData.myThings.groups!![oldGroupId] != null
                                && masterData.myThings.groups!![selectedGroupId] != null
                            ) {

                                val removeFromGroup = masterData.myThings.groups!![oldGroupId]
                                if (removeFromGroup != null) {
                                    removeFromGroup.thingsOrder!!.remove(dataStoreItem.id)
                                }
                                val addToGroup = masterData.myThings.groups!![selectedGroupId]
                                if (addToGroup != null) {
                                    addToGroup.thingsOrder!!.add(dataStoreItem.id)
                                }
                            }
                        }
                        masterStore.updateLocalStoreAndBroadcast(
                            requireContext(),
                            masterData,
                            false
                        )
                        // After broadcasting, every group in the store's groups map is rechecked,
                        // since both the source and target group may have changed.
                        for (groupId in masterStore.masterData.myThings.groups!!.keys) {
                            masterStore.dataStorage.thingStore.checkGroupState(
                                this.context,
                                masterStore,
                                groupId
                            )
                        }
                    }
                }
            }
        }
        // Reached by both sensors and other items once the lock is released.
        AppUtils.showMainMessage(activity, "FragmentThingsRename", 0)
    }

    /**
     * Shows the background of exactly one of the three previews. A null value or any other string
     * leaves all three backgrounds unchanged.
     */
    private fun setButtonLook(buttonType: String?) {
        if (buttonType != null) {
            when (buttonType) {
                "onOff" -> {
                    onOffBackground!!.visibility = View.VISIBLE
                    upDownBackground!!.visibility = View.INVISIBLE
                    openCloseBackground!!.visibility = View.INVISIBLE
                }
                "upDown" -> {
                    onOffBackground!!.visibility = View.INVISIBLE
                    upDownBackground!!.visibility = View.VISIBLE
                    openCloseBackground!!.visibility = View.INVISIBLE
                }
                "openClose" -> {
                    onOffBackground!!.visibility = View.INVISIBLE
                    upDownBackground!!.visibility = View.INVISIBLE
                    openCloseBackground!!.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }


    /**
     * A ToggleButton shows textOn or textOff whenever its checked state changes, so all three are
     * set to keep the label the same in either state.
     */
    private fun setButtonLabel(button: ToggleButton, label: String?) {
        button.text = label
        button.textOff = label
        button.textOn = label
    }

    /**
     * Filled in onCreateView in the order of groupButtonIds, so index n matches
     * getGroupByNumber(n).
     */
    private val groupButtons = ArrayList<ToggleButton>(10)

    /**
     * Resets selectedGroupId to the item's current group. It then shows each slot that has a
     * group, labelled with its name, and checks the slot matching that id. Empty slots are hidden
     * in one of two ways, depending on their row.
     */
    private fun updateGroupButtons(dataStorage: DataStorage) {
        selectedGroupId =
            dataStorage.thingStore.getGroupIdOfItem(thingId)
        for ((counter, button) in groupButtons.withIndex()) {
            val group = dataStorage.thingStore.getGroupByNumber(counter)
            // With 4 groups, 4/3 is 1: slots 4 and 5 (row 1) become INVISIBLE, and slots 6 to 9
            // (6/3 = 2 > 1) become GONE.
            if (group == null) {
                // Rows of three: drop rows past the last used one, keep empty slots in used rows
                if (counter / 3 > dataStorage.thingStore.numberOfGroups() / 3) {
                    button.visibility = View.GONE
                } else {
                    button.visibility = View.INVISIBLE
                }
            } else {
                button.visibility = View.VISIBLE
                setButtonLabel(button, group.name)
                if (group.id == selectedGroupId) {
                    button.isChecked = true
                }
            }
        }
        // The tenth slot is never shown empty: when it is free, the new-group field takes its
        // place. When all ten slots hold groups, that field is hidden.
        if (dataStorage.thingStore.getGroupByNumber(9) == null) {
            groupButtons[9].visibility = View.GONE
            newGroupLayout!!.visibility = View.VISIBLE
        } else {
            newGroupLayout!!.visibility = View.GONE
        }
    }

    /**
     * Sets the name and look, resets state and item value to null, and then passes the item to
     * setThingNameAndButtonType.
     */
    private fun saveThingName(
        context: Context?,
        thing: ThingItem,
        name: String?,
        buttonType: String?
    ) {
        thing.name = name
        thing.state = null
        thing.setItemValue(null)
        thing.buttonType = buttonType
        ThingFunctions.getInstanceOrNull()!!.setThingNameAndButtonType(requireContext(), thing)
    }

    /**
     * Builds the messages while holding the lock and dispatches them after releasing it. For
     * "new", it first adds a group with a fresh id and the given name to thingStore, puts the item
     * in it, and queues setNewGroupThingName with "id=…&name=…". It then sends
     * setThingToGroupThing with id, groupId and position. For item A, group G and position 100,
     * that is "id=A&groupId=G&position=100".
     */
    private fun moveThingToGroup(
        context: Context?,
        thing: ThingItem,
        groupId: String?,
        position: Int,
        name: String
    ) {
        var groupId = groupId
        var action: String? = null
        var jsonData: String? = null
        var jsonMoveThingData: String = ""
        synchronized(MasterStore::class.java)
        {
            val masterStore = MasterStore.getInstance()
            if (groupId == "new") {
                val group = com.renrilin.advantage.data.GroupData()

                val newGroupId =
                    ThingFunctions.getInstanceOrNull()!!.createUniqueThingId("m")
                group.id = newGroupId
                group.name = name
                masterStore.dataStorage.thingStore.addGroup(
                    ThingItem(
                        group
                    )
                )
                masterStore.dataStorage.thingStore.addItemToGroup(thing.id, newGroupId)
                jsonData = "id=$newGroupId&name=$name"
                // From here on the new group's id replaces "new", so the move message names the
                // created group.
                groupId = newGroupId
                action = "setNewGroupThingName"
            }
            jsonMoveThingData =
                "id=" + thing.id + "&groupId=" + groupId + "&position=" + position
        }

        // When there is a group message, it is dispatched before the move message.
        if (action != null) {
            Timber.d("$action?$jsonData")
            AppUtils.dispatchJsonMessage(requireContext(), action!!, jsonData)
        }
        Timber.d("setThingToGroupThing?$jsonMoveThingData")
        AppUtils.dispatchJsonMessage(
            requireContext(),
            "setThingToGroupThing",
            jsonMoveThingData
        )
    }

    /**
     * Finds every view and attaches this fragment as listener. A NullPointerException during
     * wiring is logged and the view is still returned, with the fields after the failing step left
     * unset.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(
            R.layout.fragment_things_rename_single_thing,
            container,
            false
        )
        try {
            this.editName = inflate.findViewById<View>(R.id.editName) as EditText
            this.editName.setOnClickListener(this)
            this.editName.setSelectAllOnFocus(true)
            this.editGroup = inflate.findViewById<View>(R.id.editGroup) as EditText
            this.editGroup.setOnClickListener(this)
            this.editGroup.setSelectAllOnFocus(true)
            inflate.findViewById<View>(R.id.btnSave).setOnClickListener(this)
            inflate.findViewById<View>(R.id.btnCancel).setOnClickListener(this)
            this.thingRenameGroupLayout =
                inflate.findViewById(R.id.thing_rename_group_layout)
            this.dividerChooseGroup = inflate.findViewById(R.id.dividerChooseGroup)
            this.titleChooseGroup = inflate.findViewById(R.id.titleChooseGroup)
            this.titleButtonName = inflate.findViewById(R.id.titleButtonName)
            this.titlePage = inflate.findViewById(R.id.titlePage)

            // The list lives as long as the fragment, not the view. Without clearing it, a second
            // onCreateView would append ten more buttons and indexes 0 to 9 would point at old
            // views.
            groupButtons.clear()
            for (buttonId in groupButtonIds) {
                val button = inflate.findViewById<View>(buttonId) as ToggleButton
                button.setOnCheckedChangeListener(this)
                button.setOnClickListener(this)
                groupButtons.add(button)
            }
            this.newGroupLayout =
                inflate.findViewById<View>(R.id.thing_rename_new_group) as LinearLayout
            this.buttonLookChooseLayout =
                inflate.findViewById<View>(R.id.thing_choose_button_look_layout) as LinearLayout
            this.buttonLookLayout =
                inflate.findViewById<View>(R.id.button_look_layout) as LinearLayout
            inflate.findViewById<Button>(R.id.button_layout_down_up).setOnClickListener(this)
            inflate.findViewById<Button>(R.id.button_layout_off_on).setOnClickListener(this)
            inflate.findViewById<Button>(R.id.button_layout_close_open).setOnClickListener(this)

            // Each of the three preview layouts holds views with the same ids, thing_name and
            // background_image_outer, so the lookups are scoped to each layout.
            val layout = inflate.findViewById<ConstraintLayout>(R.id.button_look_down_up)
            this.upDownThingName =
                layout.findViewById(R.id.thing_name)
            this.upDownBackground =
                layout.findViewById(R.id.background_image_outer)
            val layout2 = inflate.findViewById<ConstraintLayout>(R.id.button_look_off_on)
            onOffThingName =
                layout2.findViewById(R.id.thing_name)
            onOffBackground =
                layout2.findViewById(R.id.background_image_outer)
            val layout3 = inflate.findViewById<ConstraintLayout>(R.id.button_look_close_open)
            openCloseThingName =
                layout3.findViewById(R.id.thing_name)
            openCloseBackground =
                layout3.findViewById(R.id.background_image_outer)
        } catch (e: NullPointerException) {
            AppUtils.logNullPointerError(e)
        }
        return inflate
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending broadcast does not keep the
     * fragment alive.
     */
    private val receiver = ThingGroupReceiver(this)

    /**
     * Clears the item id and selection, so focus or save events after pausing find no item. An
     * IllegalArgumentException from unregistering is logged, not thrown.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
        thingId = ""
        selectedGroupId = ""
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logIllegalArgumentError(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables item updates for this screen before the item is loaded.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore
                .setBlockItemUpdates(this.context, false)
        }
        // The message handed to this screen holds the id of the item to rename; the cast throws if that value
        // is not a String.
        loadThing(ActivityMain.pendingMessage.get() as String)
        // The group receiver is registered only when the view was wired and the item is not a
        // sensor; the title is set for both cases.
        if (titlePage != null) {
            if (!isSensor) {
                val intentFilter =
                    IntentFilter("com.renrilin.advantage.thingGroupUpdate")
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, intentFilter)
                titlePage!!.text = "rename button"
            } else {
                titlePage!!.text = "rename sensor"
            }
        }
    }

    /**
     * Acts as a radio group: checking one button unchecks the others and makes the checked one
     * unclickable, so a tap cannot toggle it off. An empty slot (no group at that index) selects
     * "new". The unchecks made here call back in with isChecked false, and those calls are ignored.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()

                // Each button is matched by identity against the changed one, and the group at the
                // same index gives the id. Other checked buttons are unchecked, made clickable and
                // relabelled.
                for ((counter, button) in groupButtons.withIndex() ) {
                    val group = masterStore.dataStorage.thingStore.getGroupByNumber(counter)
                    if (compoundButton === button) {
                        button.isClickable = false
                        if (group == null) {
                            this.selectedGroupId = "new"
                        } else {
                            this.selectedGroupId = group.id

                        }
                    } else if (button.isChecked) {
                        button.isChecked = false
                        button.isClickable = true
                        if (group == null) {
                            setButtonLabel(button, "New")
                        } else {
                            setButtonLabel(button, group.name)

                        }
                    }

                }
            }
            // Choosing a button discards any typed new-group name and restores the field's plain
            // look. It then moves focus back to the name field.
            this.editGroup.setText("")
            this.editGroup.setBackgroundResource(R.drawable.round_button)
            this.editName.requestFocus()
        }
    }

    /**
     * Every click first normalises the name and refreshes the previews, whatever the view. A blank
     * name is therefore restored to originalName before saveChanges reads the field.
     */
    override fun onClick(view: View) {

        val trim = editName.text.toString().trim { it <= ' ' }
        val trimmedName = if (trim.isNullOrEmpty()) {
            editName.setText(originalName)
            originalName
        } else {
            trim
        }
        upDownThingName!!.text = trimmedName
        onOffThingName!!.text = trimmedName
        openCloseThingName!!.text = trimmedName

        when (view.id) {
            R.id.btnSave -> saveChanges()
            R.id.btnCancel -> AppUtils.showMainMessage(
                activity,
                "FragmentThingsRename",
                R.anim.slide_out_left
            )
            R.id.button_layout_close_open -> {
                this.buttonType = "openClose"
                setButtonLook(this.buttonType)
            }
            R.id.button_layout_down_up -> {
                this.buttonType = "upDown"
                setButtonLook(this.buttonType)
            }
            R.id.button_layout_off_on -> {
                this.buttonType = "onOff"
                setButtonLook(this.buttonType)
            }
            // Group buttons only hide the keyboard here; the selection itself is made in
            // onCheckedChanged.
            R.id.group1,
            R.id.group10,
            R.id.group2,
            R.id.group3,
            R.id.group4,
            R.id.group5,
            R.id.group6,
            R.id.group7,
            R.id.group8,
            R.id.group9 -> hideKeyboard()
            else -> Unit
        }
    }
    /**
     * Does nothing once the fragment has been collected. For the thingGroupUpdate action, it
     * relabels the group buttons under the MasterStore lock.
     */
    private class ThingGroupReceiver(fragmentThingsRenameSingleThing: FragmentThingsRenameSingleThing) :
        BroadcastReceiver() {
        private val fragmentRef: WeakReference<FragmentThingsRenameSingleThing>
        init {
            fragmentRef = WeakReference(fragmentThingsRenameSingleThing)
        }
        override fun onReceive(context: Context, intent: Intent) {
            val childFragment: FragmentThingsRenameSingleThing = fragmentRef.get() ?: return
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val action = intent.action
                if (action != null) {
                    if (action == "com.renrilin.advantage.thingGroupUpdate") {
                        childFragment.updateGroupButtons(masterStore.dataStorage)
                    }
                } else {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }
    }

    /**
     * Returns early without touching any view when thingId no longer resolves to an item, as after
     * onPause.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {

        synchronized(MasterStore::class.java) {

            val masterStore = MasterStore.getInstance()
            val dataStoreItem =
                masterStore.dataStorage.thingStore.getItem(thingId)
            if (dataStoreItem == null) {
                Timber.d("onFocusChange - dataStoreItem is null!")
                return
            }

            when (view.id) {
                R.id.editGroup -> {
                    // Focusing the group field unchecks and re-enables every button; the resulting
                    // calls with isChecked false are ignored by onCheckedChanged. It then
                    // highlights the field, selects "new", and fills in the default name if the
                    // field is empty.
                    if (hasFocus) {
                        for (button in groupButtons) {
                            if (button.isChecked) {
                                button.isChecked = false
                            }
                            if (!button.isClickable) {
                                button.isClickable = true
                            }
                        }
                        view.setBackgroundResource(R.drawable.round_button_purple_pressed)
                        (view as EditText).setTextColor(resources.getColor(R.color.white))

                        this.selectedGroupId = "new"
                        if (editGroup.text.toString().isEmpty()) {
                            editGroup.setText(nextGroupName(masterStore))
                        }
                        editGroup.selectAll()
                    } else {
                        // On losing focus, only an empty field returns to the plain look; a typed
                        // group name keeps the highlighted style.
                        if (editGroup.text.toString().isEmpty()) {
                            view.setBackgroundResource(R.drawable.round_button)
                            (view as EditText).setTextColor(resources.getColor(R.color.darkgrey))
                        }
                    }
                }
                R.id.editName -> {
                    // On losing focus, a blank name is restored from the item's stored name rather
                    // than originalName, and the previews are updated to match.
                    if (!hasFocus) {

                        val trim = editName.text.toString().trim { it <= ' ' }
                        val trimmedName = if (trim.isNullOrEmpty()) {
                            editName.setText(dataStoreItem.name)
                            dataStoreItem.name
                        } else {
                            trim
                        }
                        upDownThingName!!.text = trimmedName
                        onOffThingName!!.text = trimmedName
                        openCloseThingName!!.text = trimmedName
                    }
                }

                else -> Unit
            }
        }
    }

    companion object {
        private val TAG = FragmentThingsRenameSingleThing::class.java.simpleName

        /**
         * The order fixes each button's index: group1 is index 0 and group10 is index 9, matching
         * getGroupByNumber and the tenth-slot check in updateGroupButtons.
         */
        private val groupButtonIds = intArrayOf(
            R.id.group1, R.id.group2, R.id.group3,
            R.id.group4, R.id.group5, R.id.group6, R.id.group7, R.id.group8, R.id.group9,
            R.id.group10
        )



    }


}
