/*
 * Shows and edits the weekdays of the program held in MasterStore's editSnapShotData, along with
 * its time range and name. onCreateView binds the seven day toggles and must run before onResume
 * and onClick, because both use btnDays. onResume fills the toggles from the activeDays bitmask,
 * and each day click flips one bit of that mask. Continue saves the snapshot through
 * AirconFunctions and then moves to FragmentPrograms. Every access to the snapshot holds the
 * MasterStore class lock.
 */
package com.renrilin.advantage.aircon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

class ProgramDaysFragment : BaseFragment(), View.OnClickListener {
    /**
     * Indexed 0 to 6 in dayButtonIds order, with Monday first; filled in onCreateView.
     */
    private lateinit var btnDays: Array<ToggleButton>
    private var programTimeText: TextView? = null
    private var programNameText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_program_days, container, false)

        // The array starts out holding new ToggleButtons only so it can be created at full size;
        // the loop then replaces every slot with the inflated button.
        btnDays = Array(dayButtonIds.size) { ToggleButton(requireContext()) }
        var i = 0
        for (dayId in dayButtonIds) {
            btnDays[i] = root.findViewById(dayId)
            // Tags run from 1 for Monday to 7 for Sunday, and onClick turns these numbers into bit
            // positions.
            btnDays[i].tag = i + 1
            btnDays[i].setOnClickListener(this)
            i++
        }
        programTimeText = root.findViewById(R.id.ProgramTimeTxt)
        programNameText = root.findViewById(R.id.ProgramNameTxt)
        root.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        root.findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        return root
    }

    override fun onResume() {
        super.onResume()
        synchronized(MasterStore::class.java) {
            with(MasterStore.getInstance()) {
                // Day n (Monday = 1 ... Sunday = 7) is stored in bit n % 7 of activeDays
                for (i in 0..6) {
                    // Example: activeDays = 3 sets bits 0 and 1, so Sunday (7 % 7 = 0) and Monday
                    // are checked and the other five days are not. A null mask checks all seven.
                    btnDays[i].isChecked =
                        (((1 shl (i + 1) % 7) and (editSnapShotData.activeDays ?: 255)) != 0)
                }
                // Both times must be set or !! throws. Each time is split by 60 into hours and
                // minutes, so 450 is shown via formatClock(7, 30).
                val start = editSnapShotData.startTime!!
                val end = editSnapShotData.stopTime!!
                val startStr = AppUtils.formatClock(start.div(60), start % 60)
                val endStr = AppUtils.formatClock(end.div(60), end % 60)
                programTimeText!!.text = "$startStr - $endStr"
                programNameText!!.text = editSnapShotData.name
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnMonday, R.id.btnTuesday, R.id.btnWednesday, R.id.btnThursday, R.id.btnFriday, R.id.btnSaturday, R.id.btnSunday -> {
                // The tag is the 1 to 7 day number set in onCreateView, and only values in that
                // range reach the bit update.
                val index = v.tag as Int?
                if (index != null && index > 0 && index < 8) {
                    synchronized(MasterStore::class.java) {
                        with(MasterStore.getInstance()) {
                            // A null activeDays is treated as every day set, as onResume shows it.
                            // Clicking flips the day's bit and sets the button from the new value,
                            // so the toggle always matches the stored bit.
                            val days = editSnapShotData.activeDays ?: 127
                            // Example: with a null mask, days is 127. Clicking Wednesday (tag 3)
                            // finds bit 3 set, unchecks btnDays[2] and stores 127 with bit 3
                            // cleared, which is 119.
                            if (days.and(
                                    (1 shl (index % 7))
                                ) != 0
                            ) {
                                btnDays[index - 1].isChecked = false
                                editSnapShotData.activeDays = (days
                                    .and((1 shl (index % 7)).inv()))
                            } else {
                                btnDays[index - 1].isChecked = true
                                editSnapShotData.activeDays = (days
                                    .or(1 shl (index % 7)))
                            }
                        }
                    }
                }
            }
            // Back leaves any changes to activeDays in editSnapShotData without calling
            // saveAirconSnapshot.
            R.id.btnBack -> AppUtils.showMainMessage(
                activity,
                "FragmentProgramSetTime",
                0
            )
            R.id.btnContinue -> {
                synchronized(MasterStore::class.java) {
                    // The snapshot is passed to saveAirconSnapshot under the lock, and
                    // FragmentPrograms is requested only after that call returns.
                    MasterStore.getInstance().let { AirconFunctions.saveAirconSnapshot(it.editSnapShotData)
                    }
                }
                AppUtils.showMainMessage(
                    activity,
                    "FragmentPrograms",
                    0
                )
            }
        }
    }

    companion object {
        private val dayButtonIds = intArrayOf(
            R.id.btnMonday,
            R.id.btnTuesday,
            R.id.btnWednesday,
            R.id.btnThursday,
            R.id.btnFriday,
            R.id.btnSaturday,
            R.id.btnSunday
        )
    }
}
