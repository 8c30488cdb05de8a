/*
 * Loads the edited program's name, summary and times from MasterStore into the views once, when
 * the view is made. On Continue it writes the name and both times back before opening the days
 * screen. Times are minutes after midnight, converted to and from the pickers' hour and quarter
 * index by showTime and readTime.
 */
package com.renrilin.advantage.aircon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

/**
 * Name, start and stop time of the program being edited (MasterStore.editSnapShotData), between the
 * programs list and the days screen, whose Continue saves the program. The pickers step in quarter
 * hours (AppUtils.configureMinutePicker): picker minute v stands for (v % 4) * 15.
 */
class FragmentProgramSetTime : BaseFragment(), View.OnClickListener {
    private lateinit var nameEdit: EditText
    private lateinit var startPicker: TimePicker
    private lateinit var stopPicker: TimePicker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_program_set_time, container, false)
        nameEdit = root.findViewById(R.id.ProgramNameTxt)
        startPicker = root.findViewById(R.id.tpStart)
        stopPicker = root.findViewById(R.id.tpAirconStop)
        AppUtils.configureMinutePicker(startPicker)
        AppUtils.configureMinutePicker(stopPicker)
        // Read under the MasterStore class lock, as the write on Continue is.
        synchronized(MasterStore::class.java) {
            with(MasterStore.getInstance().editSnapShotData) {
                nameEdit.setText(name)
                root.findViewById<TextView>(R.id.plan_summary_text).text = summary
                // An unset time shows as 00:00.
                showTime(startPicker, startTime ?: 0)
                showTime(stopPicker, stopTime ?: 0)
            }
        }
        root.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        root.findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        return root
    }

    private fun showTime(picker: TimePicker, minutes: Int) {
        picker.hour = minutes / 60
        // Rounds down to the quarter: 460 minutes (7:40) shows hour 7 with minute index 2, and is
        // read back as 450 if left alone.
        picker.minute = minutes % 60 / 15
    }

    /**
     * Example: hour 18 with minute index 3 gives 18 * 60 + 45 = 1125.
     */
    private fun readTime(picker: TimePicker) = picker.hour * 60 + picker.minute % 4 * 15

    override fun onClick(v: View) {
        when (v.id) {
            // Back leaves the program unsaved.
            R.id.btnBack -> AppUtils.showMainMessage(activity, "FragmentPrograms", 0)
            R.id.btnContinue -> {
                // Only editSnapShotData changes here, under the MasterStore class lock.
                synchronized(MasterStore::class.java) {
                    with(MasterStore.getInstance().editSnapShotData) {
                        // A blank field keeps the previous name.
                        name = nameEdit.text.toString().trim().ifEmpty { name }
                        startTime = readTime(startPicker)
                        stopTime = readTime(stopPicker)
                    }
                }
                AppUtils.showMainMessage(activity, "FragmentProgramSetDays", 0)
            }
        }
    }
}
