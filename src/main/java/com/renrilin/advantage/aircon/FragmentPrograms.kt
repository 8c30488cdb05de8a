/*
 * Lists the aircon's plans (snapshots) in a RecyclerView grid and opens a dialog for whichever
 * position is selected, tapped or long-pressed. For an occupied position, prepareSnapshot copies
 * that snapshot into masterStore.editSnapShotData. For an empty position, the dialog's Add button
 * makes prepareSnapshot claim the first free "pN" slot with default values. Either way it then
 * posts the "FragmentProgramSetTime" main message. Companion flags (selectedProgram,
 * helpRequested, reopenOnResume) are shared by all instances, so onResume can reopen the dialog
 * after the help screen.
 */
package com.renrilin.advantage.aircon

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LongPressTouchListener
import com.renrilin.advantage.lights.LongPressTouchListener2
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.util.Calendar

class FragmentPrograms : BaseFragment(),
    LongPressTouchListener.LongPressCallback,
    LongPressTouchListener2.LongPressListener {
    /**
     * Created in onCreateView; onPause and onResume dereference it with !!, so they rely on the
     * view having been created first.
     */
    private var programAdapter: ProgramListAdapter? = null
    /**
     * Row views keyed by program index, used with index to swap a row between showing its name and
     * an edit box.
     */
    private val nameViews = SparseArray<TextView>()
    private val rowLayouts = SparseArray<LinearLayout>()
    private val edieTexts = SparseArray<EditText>()
    private var currentSnapshotId: String? = null
    /**
     * Program index currently being renamed; 0 means no rename is in progress.
     */
    private var index = 0
    /**
     * Holds at most one open dialog; showSnapshotDialog dismisses the old one before creating
     * another.
     */
    private var dialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // set up the RecyclerView
        val root = inflater.inflate(R.layout.fragment_programs, container, false)
        val recyclerView = root.findViewById<View>(R.id.my_program_recycler_view) as RecyclerView
        recyclerView.setHasFixedSize(true)
        // One column in portrait and two in landscape, taken from the companion constants.
        val grid: RecyclerView.LayoutManager =
            if (root.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(root.context, landscapeColumns)
            } else {
                GridLayoutManager(root.context, portraitColumns)
            }
        recyclerView.layoutManager = grid

        // Routes a selection made in the adapter into the same dialog path used by taps.
        val listener: SnapshotViewHolder.ProgramListener = object :
            SnapshotViewHolder.ProgramListener {
            override fun onProgramSelected(programNo: Int) {
                showSnapshotDialog(programNo)
            }

        }

        programAdapter = ProgramListAdapter(
            this.resources.getColor(R.color.white),
            this.resources.getColor(R.color.darkgrey),
            resources.getColor(R.color.lightgrey), listener
        )

        recyclerView.adapter = programAdapter

        // Inflate the layout for this fragment
        return root
    }

    override fun onPause() {
        super.onPause()
        // Paired with registerListener in onResume, so the adapter listens only while the fragment
        // is resumed.
        programAdapter!!.unregisterListener()

        // First close any open dialogs
        dialog?.dismiss()
        dialog = null

        // Check if we're in edit mode first, and if so cancel it
        if (index != 0) {
            edieTexts[index].visibility = View.GONE
            nameViews[index].visibility = View.VISIBLE
            rowLayouts[index].visibility = View.VISIBLE
            index = 0
        }
    }

    override fun onResume() {
        super.onResume()
        programAdapter!!.registerListener()
        // Reopen the dialog of the program whose help was shown
        if (reopenOnResume && helpRequested) {
            if (selectedProgram != -1) {
                showSnapshotDialog(selectedProgram)
            }
        }
        // All three flags are reset every time, so a later resume without a new help request does
        // not reopen anything.
        selectedProgram = -1
        helpRequested = false
        reopenOnResume = false
    }

    /**
     * Fills editSnapShotData either from the snapshot with the given id or, if the id is null or
     * unknown, from defaults for the first empty slot. For example, with p1 and p2 stored and p3
     * empty, the id becomes "p3", index 3 and the name "Plan 3".
     */
    private fun prepareSnapshot(masterStore: MasterStore, snapshotId: String?) {
        var ssid = snapshotId;
        var snapshot: Snapshot? = null
        // If a snapshot id is given, use that snapshot.
        // Otherwise, look for the first available snapshot slot.
        if (ssid != null) {
            snapshot = masterStore.masterData.snapshots[ssid]
            // But is it a dud?
            if (snapshot == null) {
                ssid = null
            }
        }
        // Local index shadows the field; it stays 0 unless a free slot is found.
        var index = 0
        var newPlan = false
        if (ssid == null) {
            // Not already a snapshot, so find the first available slot.
            for (count in 1..Snapshot.MAX_NO_SNAPSHOTS) {
                snapshot = masterStore.masterData.snapshots["p$count"]
                // If every slot is taken, the loop ends without a break and ssid stays null.
                newPlan = snapshot == null
                if (newPlan) {
                    ssid = "p$count"
                    index = count
                    break
                }
            }
        }

        // Abort if no slots available.
        if (ssid == null && index == 0) {
            return
        }
        masterStore.editSnapShotData.snapshotId = ssid
        var name: String? = null
        // For an existing snapshot whose name is null, the else branch below runs with index still
        // 0, giving "Plan 0".
        if (!newPlan) {
            name = snapshot!!.name
        }
        if (name != null) {
            masterStore.editSnapShotData.name = name
        } else {
            masterStore.editSnapShotData.enabled = true
            masterStore.editSnapShotData.name = "Plan $index"
        }
        if (!newPlan) {
            masterStore.editSnapShotData.startTime = snapshot!!.startTime
            masterStore.editSnapShotData.stopTime = snapshot.stopTime
            masterStore.editSnapShotData.activeDays = snapshot.activeDays
            masterStore.editSnapShotData.summary = snapshot.summary
            masterStore.editSnapShotData.enabled = snapshot.enabled
        } else {
            // start now and stop two hours later.
            val minutesSinceMidnight =
                Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE]
            val stopMinutesSinceMidnight =
                (Calendar.getInstance()[Calendar.HOUR_OF_DAY] + 2) * 60 + Calendar.getInstance()[Calendar.MINUTE]
            masterStore.editSnapShotData.startTime = minutesSinceMidnight
            masterStore.editSnapShotData.stopTime = stopMinutesSinceMidnight
            // No days are selected for a new plan.
            masterStore.editSnapShotData.activeDays = 0 // all disabled
            // The aircon collection is set up from the current master data before a summary is
            // generated from it.
            masterStore.editSnapShotData.initialiseAirconsCollection(masterStore.masterData.aircons)
            val systemType = ActivityMain.packageNameRef
            // Package names containing "zone10" use the zone10e summary, passing whether the
            // current aircon is the other unit.
            if (systemType != null && systemType.contains("zone10")) {
                masterStore.editSnapShotData.summary =
                    masterStore.editSnapShotData.generateSummaryForZone10e(
                        AirconFunctions.isZone10OtherUnit(masterStore.currentAircon)
                    )
            } else {
                masterStore.editSnapShotData.summary =
                    masterStore.editSnapShotData.generateSummary()
            }
        }
        // Posted only after editSnapShotData is filled, so the next screen reads the prepared
        // plan.
        AppUtils.showMainMessage(activity, "FragmentProgramSetTime", 0)
    }

    override fun onItemTapped(view: View, index: Int) {
        Timber.d("DBG DB onItemClick event")
        showSnapshotDialog(index)
    }

    override fun onLongPress(view: View?, position: Int) {
        Timber.d("DBG DB onItemLongClick event")
        showSnapshotDialog(position)
    }

    /////////// handle UI
    override fun onClick(v: View?): Boolean {
        // Dismisses the dialog and commits any open rename; returning true marks the click as
        // handled.
        Timber.d("DBG DB onclick event")
        if (dialog != null) {
            dialog!!.dismiss()
        }
        finishEditing()
        return true
    }

    override fun onLongClick(v: View?): Boolean {
        Timber.d("DBG DB onLongClick event")
        // Long clicks are consumed with no action.
        return true
    }

    /**
     * Also clears the reference, so onPause and the next showSnapshotDialog do not dismiss a
     * dialog twice.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Bound to the dialog's Cancel button.
     */
    private fun cancelEdits() {
        dismissDialog()
        finishEditing()
    }

    private fun finishEditing() {
        // Acts only while a rename is open and its edit box is visible. It hides the keyboard and
        // shows the name stored in editSnapShotData; rowLayouts is left alone here, unlike in
        // onPause.
        if (index != 0 && edieTexts[index].visibility == View.VISIBLE) {
            val imm =
                requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            imm.hideSoftInputFromWindow(edieTexts[index].windowToken, 0)
            edieTexts[index].visibility = View.GONE
            val masterStore = MasterStore.getInstance()
            nameViews[index].text = masterStore.editSnapShotData.name
            nameViews[index].visibility = View.VISIBLE
            index = 0
        }
    }

    /**
     * show dialog for the given plan
     */
    private fun showSnapshotDialog(programNo: Int) {
        // Recorded in the companion so onResume can reopen this program's dialog after help.
        selectedProgram = programNo
        dismissDialog()
        // Cleared here so that only the help button of this dialog can set it again.
        helpRequested = false
        Timber.d("DBG DB showDialog programNo:$programNo")
        dialog = Dialog(requireContext())
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_snapshot_edit)
        // Transparent window background so only the layout's own content is drawn.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val title: TextView = dialog!!.findViewById(R.id.dialog_title)
        // The MasterStore class object is held as a lock while the snapshot is looked up and
        // prepared.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val snapshotAtPosition = masterStore.getSnapshotAtPosition(programNo)
            // For an occupied position the dialog is built but never shown; control goes straight
            // to prepareSnapshot.
            if (snapshotAtPosition != null) {
                currentSnapshotId = snapshotAtPosition.snapshotId
                prepareSnapshot(masterStore, currentSnapshotId)
            } else {
                // A null id makes the Add button claim the first free slot.
                currentSnapshotId = null
                title.text = getString(R.string.EditNewSnapshotTitleString)
                val btnAdd: Button = dialog!!.findViewById(R.id.btnAdd)
                btnAdd.visibility = View.VISIBLE
                // The click runs later, outside the outer synchronized block, so it takes the same
                // lock again.
                btnAdd.setOnClickListener {
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        prepareSnapshot(masterStore, currentSnapshotId)
                    }
                }
                dialog!!.findViewById<View>(R.id.btnDelete).visibility = View.GONE
                dialog!!.findViewById<View>(R.id.btnEditProgram).visibility = View.GONE
                // Setting helpRequested before showing help lets onResume reopen this dialog on
                // return.
                dialog!!.findViewById<Button>(R.id.btnHelp).let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        helpRequested = true
                        AppUtils.showMainMessage(activity, "FragmentAirconHelp", 0)
                    }
                }
                val desc: TextView = dialog!!.findViewById(R.id.renameDescription)
                desc.setText(R.string.newPlanInstruction)
                dialog!!.findViewById<View>(R.id.btnCancel).setOnClickListener {
                    cancelEdits()
                }
                // Touches outside the dialog do not close it, so the buttons are the intended way
                // out.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.show()
            }
        }
    }

    companion object {
        /**
         * Companion fields are static, so their values are shared by every instance of the
         * fragment.
         */
        private var selectedProgram = -1
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        var reopenOnResume = false
        private val TAG = FragmentPrograms::class.java.simpleName
        private var helpRequested = false
        val portraitColumns = 1
        val landscapeColumns = 2
    }
}
