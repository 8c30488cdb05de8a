/*
 * Edits one light alarm held in the shared store's editAlarmData: a start time in quarter hours, a
 * set of weekdays, an on/off state, a name and the lights it drives. onCreateView wires the views
 * and schedules the store to prepare its lights list. onResume copies editAlarmData into the
 * controls, and the button handlers copy the controls back before sending the alarm through
 * LightFunctions. Every read or write of MasterStore state happens inside
 * synchronized(MasterStore::class.java). The snackbar and Handler live in the companion object, so
 * pending tasks and the open snackbar are shared by all instances of this fragment.
 */
package com.renrilin.advantage.lights

import java.util.TreeMap
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.DataStorage
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightAlarm
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.jsondata.MasterStore.Companion.instance
import com.renrilin.advantage.myair5.R
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

/**
 * Registers itself as the store's alarm-name listener while resumed, and handles all button clicks
 * in one onClick that switches on the view id.
 */
class LightAlarmTimesetFragment : BaseFragment(), View.OnClickListener, LightStore.OnAlarmNameChangeListener {
    private lateinit var enableButton: ToggleButton
    private lateinit var disableButton: ToggleButton
    private lateinit var layoutPlanSummary: LinearLayout
    private lateinit var layoutDays: LinearLayout
    private lateinit var layoutTimePickers: LinearLayout
    /**
     * Holds the list object taken from the light store in onCreateView; the adapter shows it and
     * collectLightsForAlarm reads it when saving.
     */
    private var lightsList = ArrayList<Light>()
    private var adapter: LightsAdapter2? = null
    private var dialog: Dialog? = null
    private lateinit var deleteButtonLayout: View
    private lateinit var helpButton: ToggleButton
    private var helpWebView: WebView? = null
    private lateinit var programNameView: TextView
    /**
     * Index 0..6 follows dayButtonIds, Monday to Sunday.
     */
    private lateinit var dayButtons: Array<ToggleButton?>
    private lateinit var planSummaryText: TextView
    private lateinit var startTimePicker: TimePicker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Tablets and phones get different layouts; on phones the plan summary and delete button
        // are hidden further down.
        val view: View = if (hardwareInfo.isTablet()) {
            inflater.inflate(R.layout.fragment_alarm_times, container, false)
        } else {
            inflater.inflate(R.layout.fragment_alarm_times_phone, container,
                false)
        }

        val recyclerView: RecyclerView = view.findViewById<LightsInSceneEditRecyclerView>(
            R.id.recycler_view_in_scence_edit_lights_group
        )
        recyclerView.setHasFixedSize(true)

        // The column count comes from integer resources, one for landscape and one for portrait.
        // container!! means this fragment must be attached to a parent view.
        val lm: GridLayoutManager
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val numberOfColumns = resources.getInteger(R.integer.number_lights_horizontal_edit_scene)
            lm = GridLayoutManager(container!!.context, numberOfColumns)
        } else {
            val numberOfColumns = resources.getInteger(R.integer.number_lights_portrait)
            lm = GridLayoutManager(container!!.context, numberOfColumns)
        }
        recyclerView.layoutManager = lm

        // The store's list is emptied under the lock before it is handed to the adapter; the
        // store's initLightsAndGroupsForAlarm is then run 10 ms later through the shared handler.
        synchronized(MasterStore::class.java) {
            lightsList =
                instance.dataStorage.lightStore.lightsAndGroupsForAlarm
            lightsList.clear()
        }

        adapter = LightsAdapter2(lm, lightsList)

        // Drops every pending task on the shared handler, including a snackbar dismissal still
        // pending from an earlier Run Now.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(initLightsTask, 10)

        recyclerView.adapter = adapter

        deleteButtonLayout = view.findViewById(R.id.delete_button_layout)
        if (!hardwareInfo.isTablet()) {
            val layout = view.findViewById<View>(R.id.layout_plan_summary)
            layout.visibility = View.GONE
            deleteButtonLayout.visibility = View.GONE
        }

        startTimePicker = view.findViewById(R.id.tpStart)
        programNameView = view.findViewById(R.id.ProgramNameTxt)
        // Any touch on the background hides the soft keyboard while the name field is visible;
        // returning false lets the touch carry on to other handlers.
        view.setOnTouchListener { _, _ ->
            if (programNameView.visibility == View.VISIBLE) {
                val imm: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(programNameView.windowToken, 0)
            }
            false
        }

        helpButton = view.findViewById(R.id.Help)
        helpButton.setOnClickListener(this)

        helpWebView = view.findViewById(R.id.help_webview)

        layoutPlanSummary = view.findViewById(R.id.layout_plan_summary)
        layoutTimePickers = view.findViewById(R.id.layout_plan_timer_picker)
        layoutDays = view.findViewById(R.id.layout_plan_days)

        // Placeholders fill the array until the loop replaces each with the layout's button. Tags
        // run from 1 for Monday to 7 for Sunday; onClick turns a tag d into bit d % 7 of
        // activeDays, so Sunday is bit 0 and Monday bit 1.
        dayButtons = Array<ToggleButton?>(dayButtonIds.size) { ToggleButton(requireContext()) }
        for (i in dayButtonIds.indices) {
            dayButtons[i] = view.findViewById(dayButtonIds[i])
            dayButtons[i]!!.tag = i + 1
            dayButtons[i]!!.setOnClickListener(this)
        }

        planSummaryText = view.findViewById(R.id.plan_summary_text)

        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        view.findViewById<View>(R.id.btnRunNow).setOnClickListener(this)
        view.findViewById<View>(R.id.btnDelete).setOnClickListener(this)
        view.findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        AppUtils.configureMinutePicker(startTimePicker)
        startTimePicker.setOnTimeChangedListener(TimeChangedListener())

        enableButton = view.findViewById(R.id.btnEnable)
        enableButton.isChecked = true
        // These two toggles act as a pair: clicking either checks it, unchecks the other, and dims
        // or restores the time and day controls. The flag written here is
        // editSnapShotData.enabled; the alarm's timerEnabled is taken from enableButton when
        // Continue or Run Now is pressed.
        enableButton.setOnClickListener {
            synchronized(MasterStore::class.java) {
                instance.editSnapShotData.enabled = true
            }
            enableButton.isChecked = true
            disableButton.isChecked = !enableButton.isChecked
            setLayoutsEnabled(enableButton.isChecked)
        }
        disableButton = view.findViewById(R.id.btnDisable)
        disableButton.setOnClickListener {
            synchronized(MasterStore::class.java) {
                instance.editSnapShotData.enabled = false
            }
            disableButton.isChecked = true
            enableButton.isChecked = !disableButton.isChecked
            setLayoutsEnabled(enableButton.isChecked)
        }
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        return view
    }

    /**
     * Leaving the screen clears the store's newAlarm flag, detaches both listeners and writes the
     * picker's time back to editAlarmData, so the next resume reloads the time from the store. The
     * help toggle is unchecked here, but onResume restores it from ActivityMain.helpEnabled.
     */
    override fun onPause() {
        super.onPause()
        synchronized(MasterStore::class.java) {
            instance.dataStorage.lightStore.newAlarm = false
        }
        adapter!!.unregisterListener()
        unregisterNameListener()
        saveStartTime()
        // The dialog is dismissed, but the field keeps its reference.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (currentSnackbar != null) {
            currentSnackbar!!.dismiss()
            currentSnackbar = null
        }
        helpButton.isChecked = false
    }

    /**
     * Called from onResume and paired with unregisterNameListener in onPause, so name changes
     * reach this fragment only while it is resumed.
     */
    fun registerNameListener() {
        synchronized(MasterStore::class.java) {
            instance.dataStorage.lightStore.setOnAlarmNameChangeListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        adapter!!.registerListener()
        registerNameListener()
        // Move the picker off its current values before the stored time is loaded
        if (startTimePicker.currentHour != 0) {
            startTimePicker.currentHour = 0
        } else {
            startTimePicker.currentHour = 1
        }
        if (startTimePicker.currentMinute != 0) {
            startTimePicker.currentMinute = 0
        } else {
            startTimePicker.currentMinute = 1
        }

        // The help page is loaded on every resume; its visibility follows the app-wide helpEnabled
        // flag.
        helpWebView!!.loadUrl(helpUrl)
        helpButton.isChecked = ActivityMain.helpEnabled.get()
        showHelp(helpButton.isChecked)

        synchronized(MasterStore::class.java) {
            val lightStore = instance.dataStorage.lightStore
            // startTime counts minutes since midnight. The picker's minute value is used as a
            // quarter index 0..3: 465 loads as hour 7 and minute 465 % 60 / 15 = 3, and
            // saveStartTime turns 7 and 3 back into 7*60 + 3*15 = 465. startTime!! throws if the
            // store holds no time.
            startTimePicker.currentHour = lightStore.editAlarmData.startTime!! / 60
            startTimePicker.currentMinute = lightStore.editAlarmData.startTime!! % 60 / 15
            // Button i reads bit (i + 1) % 7, the same mapping the click handler writes. With
            // activeDays 65 (bits 0 and 6), Sunday and Saturday are checked.
            for (i in 0..6) {
                dayButtons[i]!!.isChecked =
                    (lightStore.editAlarmData.activeDays!! and (1 shl (i + 1) % 7)) != 0
            }
            // timerEnabled is nullable, and null is shown as disabled.
            val enable = lightStore.editAlarmData.timerEnabled
            if (enable == true) {
                enableButton.isChecked = true
                disableButton.isChecked = false
            } else {
                enableButton.isChecked = false
                disableButton.isChecked = true
            }
            enableButton.isEnabled = true
            disableButton.isEnabled = true
            enableButton.alpha = 1.0f
            disableButton.alpha = 1.0f
            setLayoutsEnabled(enableButton.isChecked)
            // The name is shown with a "MyTime " prefix, which stripProgramPrefix removes again
            // before saving.
            programNameView.text = String.format("MyTime %s", lightStore.editAlarmData.name)
        }
    }

    fun unregisterNameListener() {
        synchronized(MasterStore::class.java) {
            instance.dataStorage.lightStore.setOnAlarmNameChangeListener(null)
        }
    }

    /**
     * Null names from the store are ignored, leaving the current text in place.
     */
    override fun onAlarmNameUpdated(name: String?) {
        if (name != null) {
            programNameView.text = String.format("MyTime %s", name)
        }
    }

    /**
     * activeDays is assigned only in the Continue and Run Now branches.
     */
    override fun onClick(v: View) {
        val activeDays: Int
        when (v.id) {
            R.id.Help -> {
                val helpEnabled = ActivityMain.helpEnabled
                helpEnabled.set(helpButton.isChecked)
                showHelp(helpButton.isChecked)
            }

            // The clicked day's bit in editAlarmData.activeDays is flipped and the button's
            // checked state is set to match, so the button follows the stored bit rather than its
            // own toggle. Tags outside 1..7 are ignored.
            R.id.btnMonday, R.id.btnTuesday, R.id.btnWednesday, R.id.btnThursday, R.id.btnFriday, R.id.btnSaturday, R.id.btnSunday -> {
                val dayVal = v.tag as Int?
                if (dayVal != null && dayVal > 0 && dayVal < 8) {
                    synchronized(MasterStore::class.java) {
                        val dataStorage = instance.dataStorage
                        var days = dataStorage.lightStore.editAlarmData.activeDays!!
                        // Example: Wednesday has tag 3, so the mask is 1 shl 3 = 8. With
                        // activeDays 10 the bit is set, so the result is 2.
                        if (days and (1 shl dayVal % 7) != 0) {
                            dayButtons[dayVal - 1]!!.isChecked = false
                            days = days and (1 shl dayVal % 7).inv()

                            instance.dataStorage.lightStore.editAlarmData.activeDays = days
                        } else {
                            dayButtons[dayVal - 1]!!.isChecked = true
                            days = days or (1 shl dayVal % 7)

                            instance.dataStorage.lightStore.editAlarmData.activeDays = days
                        }
                    }
                }
            }

            R.id.btnBack -> {
                AppUtils.showMainMessage2(
                    activity, "FragmentLightsSummary",
                    0
                )
            }

            // Save path: copies every control into editAlarmData and collects the lights, refusing
            // to save if there are none. It then sends the alarm and either updates the stored
            // entry with the same id or adds a new one.
            R.id.btnContinue -> {
                if (programNameView.text != null) {
                    synchronized(MasterStore::class.java) {
                        val masterStore = instance
                        val dataStorage = masterStore.dataStorage
                        val lightAlarms = dataStorage.lightAlarms
                        // A non-blank trimmed name is stored here, but a few lines below it is
                        // replaced by the untrimmed text with the prefix removed.
                        var newName = programNameView.text.toString().trim { it <= ' ' }
                        if (newName.isNotEmpty()) {
                            instance.dataStorage.lightStore.editAlarmData.name = newName
                        }
                        // saveStartTime takes the same monitor again; Java monitors are reentrant,
                        // so this call does not block.
                        saveStartTime()
                        // Keeps the days chosen with the day buttons; with none chosen the alarm
                        // runs on all seven days (127, bits 0..6).
                        activeDays = dataStorage.lightStore.editAlarmData.activeDays!!.takeIf { it != 0 } ?: 127
                        dataStorage.lightStore.editAlarmData.activeDays = activeDays
                        instance.dataStorage.lightStore.editAlarmData.timerEnabled =
                            enableButton.isChecked
                        instance.dataStorage.lightStore.editAlarmData.runNow = null
                        // Example: "MyTime Lounge" is stored as "Lounge".
                        instance.dataStorage.lightStore.editAlarmData.name =
                            stripProgramPrefix(programNameView.text.toString())
                        // Rebuilds the lights map from the current list. An empty result shows the
                        // error dialog and returns without saving or leaving the screen.
                        collectLightsForAlarm(dataStorage)
                        val alarmLights = dataStorage.lightStore.editAlarmData.lights!!
                        if (alarmLights.size == 0) {
                            dialog = Dialog(v.context)
                            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog!!.setContentView(R.layout.program_clash_dialog_layout)
                            newName = "MyTime error"
                            (dialog!!.findViewById<View>(R.id.Message) as TextView).text = newName
                            (dialog!!.findViewById<View>(R.id.renameDescription) as TextView).setText(
                                R.string.noLightsControlledInAlarmString
                            )
                            dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                            (dialog!!.findViewById<View>(R.id.buttonOK) as Button).setOnClickListener {
                                dialog!!.dismiss()
                                dialog = null
                            }
                            val wmlp = dialog!!.window!!.attributes
                            wmlp.gravity = Gravity.CENTER_HORIZONTAL
                            val window = dialog!!.window
                            // The window is made not focusable while it is shown, given the
                            // activity's system UI visibility, and only then made focusable again.
                            // This way the dialog takes on those settings before it can gain
                            // focus.
                            window!!.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            )
                            dialog!!.show()
                            dialog!!.window!!.decorView.systemUiVisibility =
                                requireActivity().window.decorView.systemUiVisibility
                            dialog!!.window!!
                                .clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            dialog!!.setCanceledOnTouchOutside(false)
                            // Returning from inside synchronized releases the lock; the screen
                            // stays open so lights can be chosen.
                            return
                        }
                        // The alarm is sent through LightFunctions first, and the local alarm list
                        // is brought in line with it afterwards.
                        saveAlarm(dataStorage.lightStore.editAlarmData)
                        // newAlarm decides between updating the stored alarm with the same id and
                        // adding the alarm with numberOfRealAlarms() passed as the last argument.
                        // If no stored alarm has that id, only a debug log is written.
                        if (!dataStorage.lightStore.newAlarm) {
                            val alarm =
                                lightAlarms.getAlarm(
                                    instance.dataStorage.lightStore.editAlarmData.id
                                )
                            if (alarm != null) {
                                alarm.update(
                                    context,
                                    instance.dataStorage.lightStore.editAlarmData,
                                    null
                                )
                            } else {
                                Timber.d("Trying to edit null alarm")
                            }
                        } else {
                            lightAlarms.addAlarm(
                                requireContext(),
                                instance.dataStorage.lightStore.editAlarmData,
                                lightAlarms.numberOfRealAlarms()
                            )
                        }
                    }

                    AppUtils.showMainMessage2(
                        activity, "FragmentLightsSummary",
                        0
                    )
                }
            }

            R.id.btnDelete -> showDeleteConfirmDialog()
            // Run Now sends editAlarmData with runNow true and all seven days set. It does not
            // store the alarm in the local alarm list and skips Continue's check for an empty
            // lights map.
            R.id.btnRunNow -> {
                Timber.d("run now pressed")
                currentSnackbar =
                    Snackbar.make(v, "Running alarm", Snackbar.LENGTH_INDEFINITE).setAction(
                        "OK", SnackbarActionListener()
                    )

                saveStartTime()

                synchronized(MasterStore::class.java) {
                    val masterStore = instance
                    val dataStorage = masterStore.dataStorage
                    activeDays = 127
                    dataStorage.lightStore.editAlarmData.activeDays = activeDays
                    instance.dataStorage.lightStore.editAlarmData.timerEnabled =
                        enableButton.isChecked
                    instance.dataStorage.lightStore.editAlarmData.runNow = true
                    instance.dataStorage.lightStore.editAlarmData.name =
                        stripProgramPrefix(programNameView.text.toString())
                    collectLightsForAlarm(dataStorage)
                    saveAlarm(dataStorage.lightStore.editAlarmData)
                }
                currentSnackbar!!.show()

                // Only one delayed task is kept: any earlier dismissal or lights task is dropped,
                // and the snackbar is dismissed after 10 s unless its OK action is pressed first.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(dismissSnackbarTask, 10000L)
            }
        }
    }

    /**
     * Single instances are reused so the handler always posts the same Runnable objects.
     */
    private val dismissSnackbarTask = DismissSnackbarTask()

    private val initLightsTask = InitLightsTask()

    /**
     * A nested class rather than an inner one, so it reaches only the companion's snackbar and not
     * the fragment. It dismisses the snackbar but leaves the reference set.
     */
    private class DismissSnackbarTask : Runnable {
        override fun run() {
            if (currentSnackbar != null) {
                currentSnackbar!!.dismiss()
            }
        }
    }

    /**
     * Runs the store's initLightsAndGroupsForAlarm under the lock; onCreateView posts it after the
     * adapter's list has been cleared.
     */
    private class InitLightsTask : Runnable {
        override fun run() {
            synchronized(MasterStore::class.java) {
                instance.dataStorage.lightStore.initLightsAndGroupsForAlarm()
            }
        }
    }

    /**
     * Disabled controls are dimmed to 30% opacity and, through setChildrenEnabled, made
     * unclickable.
     */
    private fun setLayoutsEnabled(isEnabled: Boolean) {
        val alpha = if (isEnabled) 1.0f else 0.3f
        layoutTimePickers.alpha = alpha
        layoutDays.alpha = alpha

        setChildrenEnabled(isEnabled, layoutTimePickers)
        setChildrenEnabled(isEnabled, layoutDays)
    }

    /**
     * Replaces the alarm's lights with a fresh TreeMap keyed by light id, so entries are ordered
     * by id and a repeated id keeps the last light. Only entries whose enableInScene is true and
     * whose type is 2 or 3 are copied, each into a new Light via updateLightDataForAlarm.
     * enableInScene!! throws if any entry has it null.
     */
    private fun collectLightsForAlarm(dataStorage: DataStorage) {
        dataStorage.lightStore.editAlarmData.lights = TreeMap()

        for (light in lightsList) {
            if (light.enableInScene!! && (light.type == 2 || light.type == 3)) {
                val newLight = Light()
                newLight.updateLightDataForAlarm(light)
                dataStorage.lightStore.editAlarmData.lights!![newLight.id] = newLight
            }
        }
        Timber.d("DBG AL total lights to be sent:" + dataStorage.lightStore.editAlarmData.lights!!.size)
    }

    /**
     * The alarm is sent once more through saveAlarm with its name blanked, then removed from the
     * local alarm list by id.
     */
    private fun clearAndDeleteAlarm(snapshot: LightAlarm, masterStore: MasterStore) {
        snapshot.name = ""
        saveAlarm(snapshot)
        masterStore.dataStorage.lightAlarms.deleteAlarm(requireContext(), snapshot.id)
    }

    /**
     * "MyTime " is seven characters, so substring(7) keeps what follows: "MyTime Hall" gives
     * "Hall". Any other text is returned unchanged.
     */
    private fun stripProgramPrefix(name: String): String {
        return if (name.startsWith("MyTime ")) {
            name.substring(7)
        } else {
            name
        }
    }

    /**
     * Uses requireContext(), so it throws if the fragment is not attached.
     */
    private fun saveAlarm(alarm: LightAlarm) {
        LightFunctions.instance.setLightAlarm(requireContext(), alarm)
    }

    /**
     * Any open dialog is dismissed first, so the field holds at most one dialog. The shared
     * snapshot dialog layout is reused, with the edit button hidden and the delete button shown.
     */
    private fun showDeleteConfirmDialog() {
        dismissDialog()
        dialog = Dialog(requireContext())
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_snapshot_edit)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        (dialog!!.findViewById<View>(R.id.dialog_title) as TextView).text = "delete alarm"
        val deleteButton: Button = dialog!!.findViewById(R.id.btnDelete)
        deleteButton.visibility = View.VISIBLE
        dialog!!.findViewById<Button>(R.id.btnEditProgram).visibility = View.GONE
        (dialog!!.findViewById<View>(R.id.renameDescription) as TextView).text = "are you sure?"
        deleteButton.setOnClickListener { view: View -> onDeleteConfirmed(view) }
        dialog!!.findViewById<View>(R.id.btnCancel)
            .setOnClickListener { _: View -> dismissDialogFromCancel() }
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.show()
    }

    private fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Deletes only if the edited id is among masterData.myLights.alarms; either way, the screen
     * returns to the lights summary.
     */
    private fun onDeleteConfirmed(view: View) {
        hideDialog()
        synchronized(MasterStore::class.java) {
            val masterStore = instance
            val snapshots = masterStore.masterData.myLights.alarms!!
            if (snapshots.containsKey(masterStore.dataStorage.lightStore.editAlarmData.id)) {
                clearAndDeleteAlarm(
                    masterStore.dataStorage.lightStore.editAlarmData,
                    masterStore
                )
            }
        }
        AppUtils.showMainMessage2(activity, "FragmentLightsSummary", 0)
    }

    /**
     * Walks the view tree depth first, setting enabled and clickable on every descendant, not only
     * on direct children.
     */
    private fun setChildrenEnabled(isEnabled: Boolean, v: ViewGroup) {
        v.isEnabled = isEnabled
        for (i in 0..<v.childCount) {
            val child = v.getChildAt(i)
            child.isEnabled = isEnabled
            child.isClickable = isEnabled
            if (child is ViewGroup) {
                setChildrenEnabled(isEnabled, child)
            }
        }
    }

    private fun hideDialog() {
        dismissDialog()
    }

    private fun dismissDialogFromCancel() {
        hideDialog()
    }

    /**
     * With a WebViewClient set, pages opened from the help page load inside this WebView.
     */
    private fun showHelp(isChecked: Boolean) {
        if (isChecked) {
            Timber.d(helpUrl)
            helpWebView!!.webViewClient = WebViewClient()
            helpWebView!!.loadUrl(helpUrl)
            helpWebView!!.visibility = View.VISIBLE
        } else {
            helpWebView!!.visibility = View.GONE
        }
    }

    /**
     * Minutes past midnight from the picker. minute % 4 keeps the quarter index in 0..3, so a raw
     * minute value of 5 would be read as quarter 1, or 15 minutes.
     */
    private fun saveStartTime() {
        synchronized(MasterStore::class.java) {
            val lightStore = instance.dataStorage.lightStore
            lightStore.editAlarmData.startTime =
                startTimePicker.currentHour * 60 + (startTimePicker.currentMinute % 4) * 15
        }
    }

    private class TimeChangedListener : TimePicker.OnTimeChangedListener {
        override fun onTimeChanged(
            view: TimePicker,
            hour: Int,
            minute: Int,
        ) {
        }
    }

    /**
     * Pressing OK also dismisses the snackbar; clearing the shared reference makes the pending
     * dismissal task do nothing.
     */
    private class SnackbarActionListener : View.OnClickListener {
        override fun onClick(v: View) {
            currentSnackbar = null
        }
    }

    companion object {
        /**
         * Static, so one snackbar reference is shared by all instances of this fragment; onPause,
         * the OK action and the dismissal task all use it.
         */
        private var currentSnackbar: Snackbar? = null
        private val className = LightAlarmTimesetFragment::class.java.name
        private const val helpUrl = "file:///android_asset/light_help_set_mytime.html"
        /**
         * The order defines the day tags: Monday gets 1 and Sunday gets 7.
         */
        private val dayButtonIds = intArrayOf(
            R.id.btnMonday,
            R.id.btnTuesday,
            R.id.btnWednesday,
            R.id.btnThursday,
            R.id.btnFriday,
            R.id.btnSaturday,
            R.id.btnSunday
        )
        /**
         * Created without a Looper argument, so it is bound to the Looper of the thread that first
         * initialises the companion object.
         */
        private val handler = Handler()
    }
}
