/*
 * Shows a screen for renaming one light and choosing or creating its group, working against the
 * shared light store in MasterStore. onCreateView binds the name field, group-name field and ten
 * group toggle buttons, and onResume registers for light broadcasts and loads the light that
 * ActivityMain has selected. The toggle, focus and click handlers keep selectedGroupId in step
 * with the UI, where "new" marks a group that will be created on save. saveLight renames the
 * light, assigns its group by dispatching JSON messages and returns to the lights wizard. Store
 * reads and writes run while locked on the MasterStore class, and onPause clears the loaded ids
 * and unregisters the receiver.
 */
package com.renrilin.advantage.lights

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
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ToggleButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * The fragment is its own listener for the toggle buttons, the Save and Cancel buttons, and both
 * edit fields, so each handler dispatches on the view it receives.
 */
class LightRenameFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {
    private lateinit var nameEdit: EditText
    private lateinit var groupNameEdit: EditText
    private var groupLayout: View? = null
    private var newGroupLayout: LinearLayout? = null

    /**
     * The receiver holds the fragment only through a WeakReference, so being registered does not
     * by itself keep the fragment reachable.
     */
    private val updateReceiver = LightUpdateReceiver(this)
    /**
     * Index i in this list is treated as group number i by getGroupByNumber, and its order follows
     * GROUP_IDS.
     */
    private val groupButtons = ArrayList<ToggleButton>(10)

    /**
     * Holds a group id, the marker "new", "" after onPause, or null when getGroupIdOfLight returns
     * none.
     */
    private var selectedGroupId: String? = ""
    /**
     * Set only by loadLight when the light exists, and cleared in hideKeyboard.
     */
    private var lightId: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lights_rename_light, container, false)
        // Assigning a missing view to a non-null lateinit throws NullPointerException, which
        // leaves later fields unset; onResume checks nameEdit before using them.
        try {
            nameEdit = view.findViewById(R.id.editScene)
            nameEdit.setOnClickListener(this)
            nameEdit.setSelectAllOnFocus(true)

            groupNameEdit = view.findViewById(R.id.editGroup)
            groupNameEdit.setOnClickListener(this)
            groupNameEdit.setSelectAllOnFocus(true)

            view.findViewById<View>(R.id.btnSave).setOnClickListener(this)
            view.findViewById<View>(R.id.btnCancel).setOnClickListener(this)
            groupLayout = view.findViewById(R.id.light_rename_group_layout)

            // Clearing first stops a recreated view from appending a second set, which would make
            // groupButtons[9] refer to a stale button.
            groupButtons.clear()
            for (i in GROUP_IDS.indices)  {
                val tb = view.findViewById<ToggleButton>(GROUP_IDS[i])
                tb.setOnCheckedChangeListener(this)
                groupButtons.add(tb)
            }
            newGroupLayout = view.findViewById(R.id.light_rename_new_group)
        } catch (e: NullPointerException) {
            AppUtils.logError(e)
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
        // A failure to unregister is logged rather than allowed to crash the pause.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver)
        } catch (ex: IllegalArgumentException) {
            AppUtils.logException(ex)
        }
    }

    override fun onResume() {
        super.onResume()
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            // Light updates are unblocked here so that the broadcasts registered below can refresh
            // this screen.
            ms.dataStorage.lightStore.setBlockLightUpdates(requireContext(), false)
        }

        // One receiver handles both actions and tells them apart in onReceive.
        val intentFilter = IntentFilter("com.renrilin.advantage.lightStateUpdate")
        intentFilter.addAction("com.renrilin.advantage.lightGroupUpdate")

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateReceiver, intentFilter)
        // If view setup failed, the screen goes back to the wizard instead of loading a light.
        if (::nameEdit.isInitialized) {
            loadLight(ActivityMain.selectedLightId().get())
        } else {
            AppUtils.showMainMessage(activity, "FragmentLightsWizard", 0)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking another button at the line below calls back here with false, which is
        // ignored, so only the newly checked button drives the selection.
        if (isChecked) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.instance
                var i = 0
                for (tb in groupButtons) {
                    val g = ms.dataStorage.lightStore.getGroupByNumber(i)
                    // The chosen button is made unclickable so it cannot be toggled off directly.
                    // A position with no group selects "new", for example tapping position 4 when
                    // only groups 0 to 3 exist.
                    if (buttonView == tb) {
                        tb.isClickable = false
                        if (g == null) {
                            selectedGroupId = "new"
                        } else {
                            selectedGroupId = g.id
                        }
                    } else {
                        if (tb.isChecked) {
                            tb.isChecked = false
                            tb.isClickable = true
                            if (g == null) {
                                // The labels are reset because toggling a ToggleButton swaps its
                                // text to textOn or textOff.
                                setButtonLabel(tb, "New")
                            } else {
                                setButtonLabel(tb, g.name)
                            }
                        }
                    }
                    i++
                }
            }
            // Clearing the group name and restoring the plain background undoes the new-group
            // state that onFocusChange sets.
            groupNameEdit.setText("")
            groupNameEdit.setBackgroundResource(R.drawable.round_button)
            nameEdit.requestFocus()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> AppUtils.showMainMessage(activity, "FragmentLightsWizard", R.anim.slide_out_left)
            R.id.editGroup -> {
                // Clearing focus and then requesting it forces a focus change, so onFocusChange
                // runs even when the field already had focus.
                groupNameEdit.clearFocus()
                groupNameEdit.requestFocus()
            }
            R.id.editScene -> {
                nameEdit.clearFocus()
                nameEdit.requestFocus()
            }
            R.id.btnSave -> saveLight()
            else -> {}
        }
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance

            val dataLight = ms.dataStorage.lightStore.getLight(lightId)
            // Focus changes do nothing unless the loaded light still exists in the store.
            if (dataLight != null) {
                when (view.id) {
                    // When the group field gains focus, all buttons are released and a new group
                    // becomes the selection. An empty field is prefilled, so with 3 groups it
                    // shows "Group 4".
                    R.id.editGroup -> if (hasFocus) {
                        for (tb in groupButtons) {
                            tb.isChecked = false
                            tb.isClickable = true
                        }
                        view.setBackgroundResource(R.drawable.round_button_orange_pressed)
                        selectedGroupId = "new"
                        if (groupNameEdit.text.toString().isEmpty()) {
                            groupNameEdit.setText(newGroupName(ms))
                        }

                        groupNameEdit.selectAll()
                    } else {
                        // Leaving the field empty falls back to checking button 0, which calls
                        // onCheckedChanged and selects group 0's id, or "new" if there is no group
                        // 0.
                        if (groupNameEdit.text.toString().isEmpty()) {
                            view.setBackgroundResource(R.drawable.round_button)
                            groupButtons[0].isChecked = true
                            groupButtons[0].isClickable = false
                        }
                    }
                    // Blurring the name field with only whitespace restores the stored name.
                    R.id.editScene -> if (!hasFocus) {
                        //check name not empty
                        val s = nameEdit.text.toString().trim { it <= ' ' }
                        if (s.isEmpty()) {
                            //put back
                            nameEdit.setText(dataLight.name)
                        }
                    }
                }
            } else Timber.d("onFocusChange - dataLight is null!")
        }
    }

    /**
     * Besides hiding the keyboard, this resets lightId and selectedGroupId, so the next onResume
     * must load them again.
     */
    private fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(nameEdit.windowToken, 0)

        lightId = ""
        selectedGroupId = ""
    }

    private class LightUpdateReceiver internal constructor(fragment: LightRenameFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<LightRenameFragment> = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return

            synchronized(MasterStore::class.java) {
                val ms = MasterStore.instance
                val action = intent.action
                // The light id arrives in the "roomId" extra. The type is worked out on first use,
                // and only lights of type 2 or 3 reload this screen.
                if (action == "com.renrilin.advantage.lightStateUpdate") {
                    val id = intent.getStringExtra("roomId")
                    if (ms.dataStorage.lightStore.getLight(id) != null) {
                        if (ms.dataStorage.lightStore.getLight(id)!!.type == null) {
                            ms.dataStorage.lightStore.getLight(id)!!.workOutType()
                        }

                        val type = ms.dataStorage.lightStore.getLight(id)!!.type!!
                        if (type == 2 || type == 3) {
                            Timber.d("Updating rename screen with $id")
                            fragment.loadLight(id)
                        }
                    } else Timber.d("null dataLight:$id")
                } else if (action == "com.renrilin.advantage.lightGroupUpdate") {
                    // A group change refreshes the labels, visibility and checked state of the
                    // group buttons.
                    fragment.updateGroupButtons(ms.dataStorage)
                } else {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }
    }

    /**
     * If the light is not found, the screen and lightId are left as they were.
     */
    private fun loadLight(lightId: String?) {
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            val dataLight = ms.dataStorage.lightStore.getLight(lightId)
            if (dataLight != null) {
                // Group assignment is hidden for lights of type 1
                if (dataLight.type != 1) {
                    groupLayout!!.visibility = View.VISIBLE
                } else groupLayout!!.visibility = View.GONE

                nameEdit.requestFocus()
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT)
                nameEdit.setText(dataLight.name)
                nameEdit.selectAll()
                // The keyboard's Done action saves. Returning false leaves the editor's default
                // handling of the action in place.
                nameEdit.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveLight()
                    }
                    false
                }
                nameEdit.onFocusChangeListener = this

                groupNameEdit.setText("")
                groupNameEdit.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveLight()
                    }
                    false
                }
                groupNameEdit.onFocusChangeListener = this

                // lightId is stored before updateGroupButtons, which reads it to find the light's
                // current group.
                this.lightId = lightId
                updateGroupButtons(ms.dataStorage)
            }
        }
    }

    private fun saveLight() {
        // trim with it <= ' ' strips spaces and control characters from both ends.
        val s = nameEdit.text.toString().trim { it <= ' ' }
        val g = groupNameEdit.text.toString().trim { it <= ' ' }
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            val dataLight = ms.dataStorage.lightStore.getLight(lightId)
            if (dataLight != null) {

                var sn: String? = s
                // An empty name keeps the stored name, so a light is never saved without a name.
                if (sn.isNullOrEmpty()) {
                    Timber.d("Asked to save light $lightId but name is empty - reverting name")
                    sn = dataLight.name
                }
                Timber.d(" Saving light/group $lightId as $sn in group $selectedGroupId")
                //rename
                if (dataLight.name != sn)
                    // renameLight is called only when the name actually changed.
                    renameLight(requireContext(), dataLight, sn)
                //group
                val groupId = ms.dataStorage.lightStore.getGroupIdOfLight(lightId)
                var gn = g
                // A new group without a typed name gets the default, for example "Group 3" when 2
                // groups exist.
                if (selectedGroupId == "new" && g.isEmpty()) {
                    gn = newGroupName(ms)
                }

                // The group is changed only when the light already has a group id and the
                // selection differs from it. A light whose current group id is null is not
                // reassigned here.
                if (groupId != null) {
                    if (groupId != selectedGroupId)
                        assignLightToGroup(activity, dataLight, selectedGroupId, 100, gn)
                }
            } else {
                Timber.d("Asked to save light or group $lightId but is doesn't exist")
                if (AppUtils.isDemo())
                AppUtils.showMainMessage(activity, "FragmentLightsWizard", 0)
                return
            }
        }
        AppUtils.showMainMessage(activity, "FragmentLightsWizard", 0)
    }

    /**
     * All three texts are set so the label stays the same whether the button is checked or not.
     */
    private fun setButtonLabel(tb: ToggleButton, label: String?) {
        tb.text = label
        tb.textOff = label
        tb.textOn = label
    }

    /**
     * updateGroupButtons checks the button of the light's current group but does not uncheck the
     * others.
     */
    private fun updateGroupButtons(dataStorage: DataStorage) {
        selectedGroupId = dataStorage.lightStore.getGroupIdOfLight(lightId)
        var i = 0
        for (tb in groupButtons) {
            val g = dataStorage.lightStore.getGroupByNumber(i)
            if (g == null) {
                // Buttons sit in rows of three. Empty positions in the row holding the last group
                // are INVISIBLE to keep the row's layout. With 4 groups (4/3=1), empty position 5
                // (5/3=1) is INVISIBLE, while position 7 (7/3=2) is GONE.
                if (i / 3 > dataStorage.lightStore.numberOfGroups() / 3)
                    tb.visibility = View.GONE
                else tb.visibility = View.INVISIBLE
            } else {
                tb.visibility = View.VISIBLE
                setButtonLabel(tb, g.name)
                if (g.id == selectedGroupId) {
                    tb.isChecked = true
                }
            }
            i++
        }

        // Position 9 decides whether a group can be created. Without a tenth group its button is
        // hidden and the new-group field is shown. Once there are ten, the field is hidden.
        val gNew = dataStorage.lightStore.getGroupByNumber(9)
        if (gNew == null) {
            val tb = groupButtons[9]
            tb.visibility = View.GONE
            newGroupLayout!!.visibility = View.VISIBLE
        } else {
            newGroupLayout!!.visibility = View.GONE
        }
    }

    /**
     * For "new", the group is created in the local store with a unique "g" id and the light is
     * added to it, before any message is sent. A setLightNewGroupName message then goes out first,
     * followed by setLightToGroup with the resolved id, for example "id=<light>&groupId=<new
     * group>&position=100".
     */
    private fun assignLightToGroup(context: Context?, item: Light, groupId: String?, position: Int, name: String) {
        var gId = groupId
        var action: String? = null
        var actionData: String? = null
        val data: String
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance

            if (gId == "new") {
                //create group
                val dl = Light()
                dl.id = LightFunctions.instance.createUniqueId("g")
                dl.workOutType()
                dl.name = name
                ms.dataStorage.lightStore.addGroup(dl)
                //and add the light to it
                ms.dataStorage.lightStore.addLightToGroup(item.id, dl.id)

                action = "setLightNewGroupName"
                actionData = "id=" + dl.id + "&name=" + name
                gId = dl.id
            }

            data = "id=" + item.id + "&groupId=" + gId + "&position=" + position
        }
        // Messages are dispatched after leaving the MasterStore lock, using values captured inside
        // it.
        if (action != null) {
            Timber.d(action  + "?" + actionData)
            AppUtils.dispatchJsonMessage(requireContext(), action!!, actionData)
        }
        Timber.d("setLightToGroup" + "?" + data)
        AppUtils.dispatchJsonMessage(requireContext(), "setLightToGroup", data)
    }

    companion object {
        private val TAG = LightRenameFragment::class.java.simpleName
        private val GROUP_IDS = intArrayOf(R.id.group1, R.id.group2, R.id.group3, R.id.group4, R.id.group5, R.id.group6, R.id.group7
                , R.id.group8, R.id.group9, R.id.group10)

        private fun renameLight(context: Context, item: Light, name: String?) {
            // The Light is modified in place, with its name set and state, value and relay
            // cleared, before it is passed to setLightName.
            item.name = name
            item.state=null
            item.value=null
            item.relay=null
            LightFunctions.instance.setLightName(context, item)
        }

        private fun newGroupName(ms: MasterStore): String {
            // The name is numbered one past the current group count, so 3 groups give "Group 4".
            return "Group " + (ms.dataStorage.lightStore.numberOfGroups() + 1)
        }
    }
}
