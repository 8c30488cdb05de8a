/*
 * Shows a list of backup configurations in a RecyclerView, with one row per BackupConfig showing
 * its name, summary and age, plus view and delete buttons. onCreateViewHolder inflates each row
 * and gives it the listener passed to the adapter. The holder turns button clicks into onViewClick
 * or onDeleteClick with the row's adapter position, so the caller looks up the entry in its own
 * list. onBindViewHolder reads the entry at that position and builds its age text. It also
 * compares the entry with the live system held in MasterStore, to mark the current system and hide
 * its delete control.
 */
package com.renrilin.advantage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.BackupConfig
import com.renrilin.advantage.data.HardwareConfig
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R

class BackupDataAdapter(
    private val dataSet: ArrayList<BackupConfig>,
    private val backupDataListener: BackupDataAdapter.BackupViewHolder.OnBackupActionListener,
) : RecyclerView.Adapter<BackupDataAdapter.BackupViewHolder>() {

    companion object {
        private val TAG: String = BackupDataAdapter::class.java.simpleName
        /**
         * Divisor that turns a millisecond difference into whole minutes; every age bucket below
         * is derived from that minute count.
         */
        private const val MILLIS_PER_MINUTE = 1000 * 60
    }

    /**
     * Row holder that finds its views once and routes both button clicks through its own onClick.
     * bind does nothing because the adapter fills the views itself.
     */
    class BackupViewHolder(
        itemView: View,
        private val listener: OnBackupActionListener?,
    ) :
        LightViewHolderBase(itemView),
        View.OnClickListener {

        val backupName: TextView
        val summary: TextView
        val lastUpdated: TextView
        private val viewButton: Button
        private val deleteButton: Button
        private val deleteLayout: ConstraintLayout

        init {
            // Setup the onclick listeners
            backupName = itemView.findViewById(R.id.txtBackupName)
            summary = itemView.findViewById(R.id.txtSummary)
            lastUpdated = itemView.findViewById(R.id.txtLastUpdated)
            viewButton =
                itemView.findViewById(R.id.btnViewBackupData)
            deleteButton =
                itemView.findViewById(R.id.btnDeleteBackupData)
            deleteLayout =
                itemView.findViewById(R.id.imgDeleteBackupData)
            viewButton.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
        }

        override fun bind(position: Int) {
//            nothing to do
        }

        /**
         * Branches on the clicked view's id. adapterPosition is read at click time, so it reflects
         * the row's current place, and nothing is sent when the listener is null.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnViewBackupData -> {
                    // view details
                    listener?.onViewClick(adapterPosition)
                }

                R.id.btnDeleteBackupData -> {
                    // delete selected backup data
                    listener?.onDeleteClick(adapterPosition)
                }
            }
        }

        interface OnBackupActionListener {
            fun onDeleteClick(position: Int)
            fun onViewClick(position: Int)
        }

        /**
         * INVISIBLE rather than GONE keeps the row layout unchanged, and the button is also
         * disabled so a hidden control cannot still fire a delete.
         */
        fun setDeleteVisible(visible: Boolean) {
            if (visible) {
                deleteLayout.visibility = View.VISIBLE
            } else {
                deleteLayout.visibility = View.INVISIBLE
            }
            deleteButton.isEnabled = visible;
        }
    }

    override fun onBindViewHolder(holder: BackupViewHolder, position: Int) {
        val item = dataSet[position]

        val currentTimeMs = System.currentTimeMillis()
        // Age is truncated to whole minutes, and lastUpdated must be non-null or the !! throws.
        // Example: an entry 90 minutes old gives minutes 90 and days 0, which falls in the 60 to
        // 119 range and shows 1 hour ago.
        val minutes: Long = (currentTimeMs - (item.lastUpdated!!)) / MILLIS_PER_MINUTE.toLong()
        val days: Long = minutes / 60 / 24
        // Buckets are checked in order, so each branch only sees larger ages; months are counted
        // as 31 days and years as twelve of those. Example: 800 days gives 800 / 31 = 25 months,
        // which is past 12, so 25 / 12 shows 2 years ago.
        val minText: String =
            if (minutes == 0L) "Last updated: Just now"
            else if (minutes == 1L) "Last updated: 1 minute ago"
            else if (minutes < 60)
                "Last updated: " + minutes + " minutes ago"
            else if (minutes < 120)
                "Last updated: 1 hour ago"
            else if (minutes / 60 < 24)
                "Last updated: ${minutes / 60} hours ago"
            else if (days < 2)
                "Last updated: 1 day ago"
            else if (days < 31)
                "Last updated: $days days ago"
            else if (days == 31L)
                "Last updated: 1 month ago"
            else if (days / 31 < 12)
                "Last updated: " + (days / 31) + " months ago"
            else if (days / 31 == 12L)
                "Last updated: 1 year ago"
            else
                "Last updated: " + days / 31 / 12 + " years ago"

        var name = item.systemName
        // Appends the first five characters of the backup id to the system name. backupId must be
        // non-null and at least five characters long, or this line throws.
        name += "[" + item.backupId!!.substring(0, 5) + "]"

        // If this is the current system reflect that in the UI
        var isCurrent = false
        // Reads MasterStore while holding a lock on its class, so the master data is not read
        // while other code holding the same lock changes it.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.instance
            val currentHardwareConfig = HardwareConfig()
            currentHardwareConfig.updateFromMasterData(masterStore.masterData)
            val hardwareConfig = item.hardwareConfig
            // A row counts as current only when two things match: the hardware id generated from
            // its stored config must equal one built fresh from the master data, and its backup id
            // must equal the system's.
            if (hardwareConfig!!.generateHardwareId() == currentHardwareConfig.generateHardwareId() &&
                item.backupId == masterStore.masterData.system.backupId
            ) {
                isCurrent = true
            }
            // Can't delete the current system
            holder.setDeleteVisible(!isCurrent)
            // Mark current system on the UI
            if (isCurrent) {
                name += " (Current system)"
                // The colour is set on both branches because holders are recycled and would
                // otherwise keep the previous row's colour.
                holder.backupName.setTextColor(MyApp.getAppContext().resources.getColor(R.color.setting))
            } else {
                holder.backupName.setTextColor(MyApp.getAppContext().resources.getColor(R.color.darkgrey))
            }
        }

        holder.backupName.text = name
        holder.summary.text = item.summary
        holder.lastUpdated.text = minText
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackupViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.layout_backup_data, parent, false)
        return BackupViewHolder(view, backupDataListener)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
