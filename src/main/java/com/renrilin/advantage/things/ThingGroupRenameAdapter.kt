/*
 * Backs a rename list of thing groups, reading the group count from the shared thing store under a
 * lock on MasterStore's class, and each row binds itself by position through ViewHolderRename. Row
 * holders register for broadcasts while attached to the window and unregister when detached. The
 * first holder created also creates a ClearBlockUpdatesRunnable, which, when run, turns off the
 * store's item-update block if its context is still alive. A static dialog slot lets other code
 * park a dialog here and dismiss it later.
 */
package com.renrilin.advantage.things

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

// Displays a list of Thing groups as a flat RecyclerView for renaming
class ThingGroupRenameAdapter : RecyclerView.Adapter<ViewHolderRename>() {
    /**
     * Null until the first view holder is built; the setter can replace it or clear it, in which
     * case the next onCreateViewHolder creates a fresh one.
     */
    private var clearBlockUpdatesRunnable: ClearBlockUpdatesRunnable? = null

    fun dismissDialog() {
        getDialog()?.let { dialog -> dialog.dismiss() }
    }

    fun getClearBlockUpdatesRunnable(): ClearBlockUpdatesRunnable? {
        return clearBlockUpdatesRunnable
    }


    override fun onBindViewHolder(holder: ViewHolderRename, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderRename {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val viewHolderView: View = layoutInflater.inflate(
            R.layout.layout_thing_group_rename, viewGroup, false
        )
        // Only the first holder's context is captured, and later calls keep the existing runnable.
        if (null == clearBlockUpdatesRunnable) clearBlockUpdatesRunnable = ClearBlockUpdatesRunnable(viewGroup.context)
        return ViewHolderRename(
            this,
            viewHolderView
        )
    }

    // register for updates broadcasts
    override fun onViewAttachedToWindow(holder: ViewHolderRename) {
        holder.registerBroadcasts()
    }

    // unregister broadcasts
    override fun onViewDetachedFromWindow(holder: ViewHolderRename) {
        holder.unregisterBroadcasts()
    }

    fun setClearBlockUpdatesRunnable(runnable: ClearBlockUpdatesRunnable?) {
        clearBlockUpdatesRunnable = runnable
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            val numberOfThings: Int = MasterStore.getInstance().dataStorage.thingStore.numberOfGroups()
            // Below ten groups one extra row is shown on top of the groups; e.g. 3 groups give 4
            // rows, while 10 or more give exactly that count with no extra row.
            if (numberOfThings < 10) {
                Timber.d("getItemCount " + (numberOfThings + 1))
                return numberOfThings + 1
            } else {
                Timber.d("getItemCount $numberOfThings")
                return numberOfThings
            }
        }
    }


    class ClearBlockUpdatesRunnable(context: Context) : Runnable {
        /**
         * Held weakly so a queued runnable does not keep the Context alive; if it has been
         * collected, run does nothing.
         */
        val contextRef: WeakReference<Context>

        init {
            contextRef = WeakReference(context)
        }

        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(context, false)
                }
            }
        }
    }

    companion object {
        /**
         * Static, so every adapter instance shares this one slot, and dismissDialog acts on
         * whichever dialog was stored last.
         */
        @JvmField var dialog: Dialog? = null
        private val TAG: String = ThingGroupRenameAdapter::class.java.simpleName
        fun getDialog(): Dialog? {
            return dialog
        }

        fun setDialog(dialog: Dialog?) {
            ThingGroupRenameAdapter.dialog = dialog
        }
    }
}
