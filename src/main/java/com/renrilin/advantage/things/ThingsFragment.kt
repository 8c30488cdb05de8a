package com.renrilin.advantage.things

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * Fragment to create a view to allows users to navigate to the main groups (eg main, gates, doors.. etc)
 * and view the groups status and control them.
 */

class ThingsFragment : BaseFragment() {

    private var adapter: ThingsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView")
        val rootView = inflater.inflate(R.layout.fragment_things, container, false)

        val recyclerView: RecyclerView = rootView.findViewById<ThingsRecyclerView>(R.id.recycler_view_things_group)
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true)

        // The column count comes from resources for each orientation. container!! throws if the
        // fragment is created without a parent container.
        val mLayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(container!!.context, resources.getInteger(R.integer.number_things_horizontal))
        } else {
            GridLayoutManager(container!!.context, resources.getInteger(R.integer.number_things_portrait))
        }

        recyclerView.layoutManager = mLayoutManager
        adapter = ThingsAdapter(mLayoutManager)

        recyclerView.adapter = adapter

        return rootView
    }

    /**
     * Store updates are paused before the listener is removed. onResume does the reverse,
     * registering first and then unpausing.
     */
    override fun onPause() {
        super.onPause()
        // Pause thing updates while this screen is not visible.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.thingStore.thingsPaused = true
        }
        // This relies on onCreateView having run and set the adapter.
        adapter!!.unregisterListener()
    }

    override fun onResume() {
        super.onResume()
        adapter!!.registerListener()

        synchronized(MasterStore::class.java) {
            // Updates are unblocked again.
            MasterStore.getInstance().dataStorage.thingStore.setBlockItemUpdates(context, false)
            MasterStore.getInstance().dataStorage.thingStore.thingsPaused = false
        }
    }

    companion object {
        private val TAG = ThingsFragment::class.java.simpleName
    }
}
