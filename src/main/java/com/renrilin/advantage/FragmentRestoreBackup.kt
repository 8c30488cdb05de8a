/*
 * Lists the backups stored in MasterStore.dataBackupOnPhone and acts on them through
 * BackupDataAdapter's row callbacks. showBackups flattens every group's configs into backups on
 * each resume and after a delete. A View click remembers the row and shows its summary, and the
 * Restore button sends the remembered backup's JSON as a setBackupDataToRestore message.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.BackupConfig
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

/**
 * The phone's local backups of its systems (BackupFunctions keeps them as system data arrives), one row a
 * backup: View shows its summary and a Restore button that sends it to the system; Delete forgets it.
 */
class FragmentRestoreBackup : BaseFragment(), BackupDataAdapter.BackupViewHolder.OnBackupActionListener {
    /**
     * The same list the adapter shows, so it is refilled in place rather than replaced.
     */
    private val backups = ArrayList<BackupConfig>()
    private lateinit var list: RecyclerView
    private lateinit var summary: TextView
    private lateinit var restore: Button
    private var selected: BackupConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_restore_backup, container, false)
        list = view.findViewById(R.id.recyclerBackups)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = BackupDataAdapter(backups, this)
        summary = view.findViewById(R.id.txtBackupSummary)
        restore = view.findViewById(R.id.btnRestore)
        restore.setOnClickListener {
            // Does nothing until a row has been viewed.
            selected?.let { AppUtils.dispatchJsonMessage(requireContext(), "setBackupDataToRestore", it.masterDataBackupJsonString) }
        }
        view.findViewById<View>(R.id.btnBack).setOnClickListener { AppUtils.showMainMessage(activity, "FragmentAdvancedSetup", 0) }
        return view
    }

    override fun onResume() {
        super.onResume()
        showBackups()
    }

    private fun showBackups() {
        backups.clear()
        synchronized(MasterStore::class.java) {
            // Null groups, config maps and entries are skipped.
            MasterStore.getInstance().dataBackupOnPhone.backups?.values?.forEach { group ->
                group.backupConfigs?.values?.filterNotNull()?.let { backups.addAll(it) }
            }
        }
        // The adapter is set in onCreateView, which runs before onResume calls this.
        list.adapter!!.notifyDataSetChanged()
    }

    override fun onViewClick(position: Int) {
        // Positions index backups, so they hold only until the next showBackups rebuilds it.
        selected = backups[position]
        summary.text = BackupFunctions.formatSummary(context, BackupFunctions().summarizeBackup(context, backups[position]))
        restore.visibility = View.VISIBLE
    }

    override fun onDeleteClick(position: Int) {
        synchronized(MasterStore::class.java) {
            BackupFunctions().removeBackup(context, MasterStore.getInstance().dataBackupOnPhone, backups[position])
        }
        // The selection is cleared because the list is rebuilt and row positions shift.
        selected = null
        summary.text = ""
        restore.visibility = View.GONE
        showBackups()
    }
}
