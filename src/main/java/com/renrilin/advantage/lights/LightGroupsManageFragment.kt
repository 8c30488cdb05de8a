/*
 * Shows the light groups in a grid through LightGroupAdapter, whose column count comes from
 * resources by screen orientation. The back button sends the app to FragmentLightsSetup. On each
 * resume it refreshes the whole list, resets the light store's block flag and starts listening for
 * light group update broadcasts. Each broadcast that carries a groupId refreshes the whole list
 * again, and onPause closes any rename dialog and stops listening.
 */
package com.renrilin.advantage.lights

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
import timber.log.Timber
import java.lang.ref.WeakReference

class LightGroupsManageFragment : BaseFragment(), View.OnClickListener {

    private var adapter: LightGroupAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created once per fragment and tied to it weakly, so registering it does not keep the
     * fragment alive.
     */
    private val receiver: GroupsUpdateReceiver

    init {
        receiver = GroupsUpdateReceiver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_lights_manage_groups, container, false)
        // A NullPointerException from any lookup is swallowed. adapter and recyclerView then stay
        // null, so onResume and the receiver skip their refresh, while the inflated view is still
        // returned.
        try {
            v.findViewById<View>(R.id.btnBack).setOnClickListener(this)
            val rv = v.findViewById<RecyclerView>(R.id.my_recycler_view)
            rv.setHasFixedSize(true)
            // Landscape uses number_lights_horizontal, and every other orientation uses
            // number_group_edit_portrait.
            val mLayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(requireContext(), resources.getInteger(R.integer.number_lights_horizontal))
            } else {
                GridLayoutManager(requireContext(), resources.getInteger(R.integer.number_group_edit_portrait))
            }
            rv.layoutManager = mLayoutManager
            adapter = LightGroupAdapter()
            rv.adapter = adapter
            recyclerView = rv
        } catch (e: NullPointerException) {
        }
        return v
    }

    /**
     * The rename dialog is closed before unregistering. An IllegalArgumentException from either
     * step is logged instead of crashing the pause.
     */
    override fun onPause() {
        super.onPause()
        try {
            adapter?.dismissRenameDialog()
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        // Redraws every row, so changes made while paused appear. It also sets the block flag to
        // false each time the screen resumes, before listening again.
        super.onResume()
        if (recyclerView != null) {
            val adapter = recyclerView!!.adapter
            adapter?.notifyDataSetChanged()
        }
        synchronized(MasterStore::class.java) {
            val ls = MasterStore.getInstance().dataStorage.lightStore
            ls.setBlockLightUpdates(requireContext(), false)
        }
        // register to receive light group update broadcasts
        val intentFilter = IntentFilter("com.renrilin.advantage.lightGroupUpdate")
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(receiver, intentFilter)
    }

    /**
     * Only btnBack is given this listener, so any click here returns to FragmentLightsSetup with a
     * slide-out-right animation.
     */
    override fun onClick(v: View) {
        AppUtils.showMainMessage(
            activity,
            "FragmentLightsSetup",
            R.anim.slide_out_right
        )
    }

    /**
     * Any broadcast with a non-null groupId refreshes the whole list rather than one row. A null
     * groupId is ignored, and the fragment is reached only weakly.
     */
    private class GroupsUpdateReceiver(fragmentGroupsRename: LightGroupsManageFragment) :
        BroadcastReceiver() {
        private val fragmentRef: WeakReference<LightGroupsManageFragment>
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            val fragmentGroupsRename: LightGroupsManageFragment? = fragmentRef.get()
            if (fragmentGroupsRename != null) {
                val action = intent.action
                if (action != null) {
                    if (action == "com.renrilin.advantage.lightGroupUpdate") {
                        val groupId = intent.getStringExtra("groupId")
                        if (groupId != null) {
                            val enclosingRV = fragmentGroupsRename.recyclerView
                            if (enclosingRV != null) {
                                val adapter = enclosingRV.adapter
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                } else {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }

        init {
            fragmentRef = WeakReference(fragmentGroupsRename)
        }
    }

    companion object {
        @JvmStatic private val TAG = LightGroupsManageFragment::class.java.simpleName
    }
}
