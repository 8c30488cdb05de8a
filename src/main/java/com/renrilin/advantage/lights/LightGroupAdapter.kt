/*
 * Builds a RecyclerView list of RenameViewHolder rows, sized from the light store's group count
 * and bound by position, each row inflated from the rename layout. Holders register their receiver
 * when attached to the window and unregister when detached, so only rows on screen listen for
 * updates. Reads of the store lock on the MasterStore class, the same monitor the view holders
 * use.
 */
package com.renrilin.advantage.lights

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

class LightGroupAdapter : RecyclerView.Adapter<RenameViewHolder>() {
    var unblockTask: UnblockUpdatesTask? = null

    override fun onBindViewHolder(holder: RenameViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RenameViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.layout_light_group_rename, viewGroup, false)
        // Created once per adapter, from the first parent's context, and kept for later
        // inflations.
        if (unblockTask == null) {
            unblockTask = UnblockUpdatesTask(viewGroup.context)
        }
        return RenameViewHolder(this, view)
    }

    override fun onViewAttachedToWindow(holder: RenameViewHolder) {
        holder.registerReceiver()
    }

    override fun onViewDetachedFromWindow(holder: RenameViewHolder) {
        holder.unregisterReceiver()
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            val count = MasterStore.getInstance().dataStorage.lightStore.numberOfGroups()
            // Below ten groups the list shows one row beyond the stored groups; from ten upward it
            // shows exactly the group count. For example, 3 groups give 4 rows and 10 groups give
            // 10 rows.
            if (count >= 10) {
                Timber.d("getItemCount $count")
                return count
            }
            Timber.d("getItemCount ${count + 1}")
            return count + 1
        }
    }

    /**
     * When run, clears the store's light-update block, but only if the context it weakly holds has
     * not been collected.
     */
    class UnblockUpdatesTask(context: Context) : Runnable {
        val contextRef: WeakReference<Context> = WeakReference(context)

        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    val data = MasterStore.getInstance().dataStorage
                    data.lightStore.setBlockLightUpdates(context, false)
                }
            }
        }
    }

    companion object {
        val TAG = LightGroupAdapter::class.java.simpleName

        // Shared across all instances.
        var renameDialog: Dialog? = null
    }

    /**
     * Dismisses the dialog held in the companion, which any adapter instance may have set; does
     * nothing when none is set.
     */
    fun dismissRenameDialog() {
        renameDialog?.dismiss()
    }
}
