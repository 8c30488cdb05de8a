/*
 * Shows the lights screen as a grid list backed by a LightsAdapter. The adapter gets the grid's
 * layout manager, and the column count comes from an integer resource picked by screen
 * orientation. onPause and onResume bracket the time the screen is visible. On pause the light
 * store is marked paused under the MasterStore class lock, then the adapter's listener is removed.
 * On resume the listener is added first, then update blocking and the pause flag are both cleared
 * inside one locked block.
 */
package com.renrilin.advantage.lights

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LightsFragment : BaseFragment() {
    companion object {
        private val TAG = LightsFragment::class.java.simpleName
    }

    private var adapter: LightsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView")
        val view = inflater.inflate(R.layout.fragment_lights, container, false)

        val recyclerView = view.findViewById<LightsRecyclerView>(R.id.recycler_view_lights_group)
        recyclerView.setHasFixedSize(true)
        val layoutManager : GridLayoutManager
        // Only landscape uses number_lights_horizontal; every other orientation value uses
        // number_lights_portrait. Both branches need a non-null container for its context.
        layoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
             // use a grid layout manager
            GridLayoutManager(container!!.context, resources.getInteger(R.integer.number_lights_horizontal))
        } else {
            GridLayoutManager(container!!.context, resources.getInteger(R.integer.number_lights_portrait))
        }
        recyclerView.layoutManager = layoutManager
        // onPause and onResume dereference this field with !!, so they rely on onCreateView having
        // run first.
        adapter = LightsAdapter(layoutManager)
        recyclerView.adapter = adapter

        return view
    }


    override fun onPause() {
        super.onPause()
        // Uses the same class-level lock that the row holders take around every light-store
        // access.
        synchronized(MasterStore::class.java) {

            MasterStore.getInstance().dataStorage.lightStore.setLightsPaused(true)
        }
        adapter!!.unregisterListener()
    }
    override fun onResume() {
        super.onResume()
        adapter!!.registerListener()
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            // Clears the block that RenameViewHolder.onClick sets on each click, so returning to
            // the screen does not wait for its delayed unblock task.
            master.dataStorage.lightStore.setBlockLightUpdates(requireContext(), false)
            master.dataStorage.lightStore.setLightsPaused(false)
        }
    }
}
