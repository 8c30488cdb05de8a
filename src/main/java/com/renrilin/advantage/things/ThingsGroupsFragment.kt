/*
 * Shows the thing groups in a grid backed by ThingGroupRenameAdapter and keeps the list current
 * while the screen is resumed. onResume refreshes the whole list, clears the item-update block in
 * the shared thing store under the MasterStore class lock, and registers a local broadcast
 * receiver for group updates. onPause dismisses any adapter dialog and unregisters that receiver,
 * so refreshes from broadcasts happen only between onResume and onPause. The back button returns
 * to the setup screen.
 */
package com.renrilin.advantage.things

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * A view to allow the user to manage the controllable thing groups.
 */
class ThingsGroupsFragment : BaseFragment(), View.OnClickListener  {

    /**
     * Assigned only once the whole list has been wired in onCreateView, so it stays null if that
     * setup threw, and the later refreshes then do nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: ThingGroupRenameAdapter? = null
    /**
     * A single instance is kept for the fragment's lifetime so that onPause unregisters the same
     * object that onResume registered.
     */
    private val groupUpdateReceiver: GroupUpdateReceiver =  GroupUpdateReceiver(this)

    private class GroupUpdateReceiver (fragmentGroupsRename: ThingsGroupsFragment): BroadcastReceiver() {

        // Held weakly so a pending broadcast does not keep the fragment alive; if it has been
        // collected, onReceive returns without doing anything.
        private val fragmentRef = WeakReference(fragmentGroupsRename)

        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent){
            // Refresh the group list when a thing group has been updated
            val fragment = fragmentRef.get() ?: return
            when  (intent.action) {
                "com.renrilin.advantage.thingGroupUpdate" -> {
                    // A group-update broadcast without a "groupId" extra is ignored; with one,
                    // every row is rebound rather than only the matching group.
                    if (intent.getStringExtra("groupId") != null) {
                        fragment.recyclerView?.adapter?.notifyDataSetChanged()
                    }
                }
                // A null action is only logged, and any other action falls through to the empty
                // branch.
                null -> Timber.d("Warning null intent.getAction")
                else -> {
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_things_manage_groups, container, false)

        // A missing view or a null container (through the !! calls) throws here; the exception is
        // swallowed and the inflated view is still returned, without a list.
        try {
            rootView.findViewById<View>(R.id.btnBack).setOnClickListener(this)

            val recyclerView : RecyclerView = rootView.findViewById(R.id.my_things_recycler_view)
            recyclerView.setHasFixedSize(true)

            // Landscape always uses 3 columns, while portrait takes its column count from a
            // resource.
            val layoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(container!!.context,
                        3)
            } else {
                GridLayoutManager(container!!.context,
                        resources.getInteger(R.integer.number_group_edit_portrait))
            }

            recyclerView.layoutManager = layoutManager
            adapter = ThingGroupRenameAdapter()
            recyclerView.adapter = adapter

            this@ThingsGroupsFragment.recyclerView = recyclerView
        } catch (ex: NullPointerException) {
            // Ignore
        }

        return rootView
    }

    override fun onPause() {
        super.onPause()
        try {
            // The adapter dialog is dismissed before the receiver is unregistered, so nothing is
            // left open while the screen is paused.
            adapter?.dismissDialog()
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupUpdateReceiver)

        } catch (illegalStateException: IllegalArgumentException) {
            AppUtils.logError(illegalStateException)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinds every row on resume, picking up group changes made while paused, when no
        // broadcast could be received.
        recyclerView?.let {
            it.adapter?.notifyDataSetChanged()
        }

        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(context, false)
        }
        val filter = IntentFilter("com.renrilin.advantage.thingGroupUpdate")
        // Registered on every resume and removed on every pause, so the receiver is active only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(groupUpdateReceiver, filter)
    }

    override fun onClick(v: View) {
        // Only the back button uses this listener, so any click leaves for the setup screen with a
        // slide-out-right animation.
        AppUtils.showMainMessage(activity, "FragmentThingsSetup", R.anim.slide_out_right)
    }

    companion object {

        private val TAG = ThingsGroupsFragment::class.java.simpleName
    }
}
