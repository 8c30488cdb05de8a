package com.renrilin.advantage.aircon

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * A RecyclerView adapter that shows the saved programs, plus a 'New Program' item
 * while there is room for more.
 */
class ProgramListAdapter(
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val itemSpacing: Int,
    private val programListener: SnapshotViewHolder.ProgramListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MasterStore.OnSnapshotChangeListener {

    /**
     * Every position, including the trailing 'New Program' one, gets a SnapshotViewHolder and is
     * bound by its raw position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            // Bind the program at the specified position
            is SnapshotViewHolder -> holder.bind(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_one_program, viewGroup, false)
        return SnapshotViewHolder(view, itemWidth, itemHeight, itemSpacing, programListener)
    }


    /**
     * Broadcasts reach a holder only while it is attached, so recycled holders do not react.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is SnapshotViewHolder -> {
                holder.registerBroadcasts()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (holder) {
             is SnapshotViewHolder -> {
                holder.unregisterBroadcasts()
            }
        }
    }

    fun registerListener() {
        // Uses the same MasterStore class monitor as getItemCount, so the listener swap cannot
        // interleave with a read.
        synchronized(MasterStore::class.java) { MasterStore.getInstance().onSnapshotChangeListener = this }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) { MasterStore.getInstance().onSnapshotChangeListener = null }
    }

    override fun getItemCount(): Int {
        val dataSize = synchronized(MasterStore::class.java) { MasterStore.getInstance().snapshotsIndex.size }
         // Below the maximum, one extra trailing item is shown. For example, with a limit of N, N
         // − 1 saved programs give N items.
         return  if (dataSize >= Snapshot.MAX_NO_SNAPSHOTS) {
             dataSize // Don't show a 'New Program' program, just the existing ones
        } else {
             dataSize + 1 // Show a 'New Program' program at the end of the list
        } 
     }
 
    // Snapshot change listener callbacks

    override fun onSnapshotAdded(snapshotId: String, index: Int, count: Int) {
        Timber.d("DBG " + "DB Snapshot added " + snapshotId + " at " + index)
        if (index == Snapshot.MAX_NO_SNAPSHOTS-1) {
            // The last slot turns from the 'New Program' item into a program, so the item count stays the same
            notifyItemChanged(index)
        } else {
            // Below the last slot, the new items are inserted ahead of the trailing 'New Program'
            // item, which shifts down.
            notifyItemRangeInserted(index, count)
        }
    }

    override fun onSnapshotUpdated(snapshotId: String, index: Int) {
        Timber.d("DBG " + "DB Snapshot updated due to " + snapshotId + " at " + index)
        notifyItemChanged(index)
    } 

    override fun onSnapshotRemoved(snapshotId: String, index: Int, count: Int) {
        Timber.d("DBG " + "DB Removing snapshot " + snapshotId + " from " + index)
        notifyItemRangeRemoved(index, count)
        if (synchronized(MasterStore::class.java) { MasterStore.getInstance().snapshotsIndex.size } == Snapshot.MAX_NO_SNAPSHOTS - count) {
            // The list was full, so the 'New Program' item comes back in the last slot and the item count stays the same
            notifyItemInserted(Snapshot.MAX_NO_SNAPSHOTS - 1)
        }
    }

    override fun onSnapshotMoved(fromPosition: Int, toPosition: Int) {
   }
}
