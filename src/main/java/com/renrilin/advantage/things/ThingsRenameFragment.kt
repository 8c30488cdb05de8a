/*
 * Shows the things and sensors that can be renamed in a grid backed by ThingRenameAdapter.
 * onCreateView empties the store's rename id list, then posts InitRenameTask 10 ms later to
 * rebuild it under the MasterStore class lock. The adapter's rename listener is registered and the
 * adapter attached in onResume, and both are undone in onPause. onResume also sets the page title
 * from the current sensor and thing counts.
 */
package com.renrilin.advantage.things

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * A view to allow the user to rename things and sensors.
 */

class ThingsRenameFragment : BaseFragment() {

    private var adapter: ThingRenameAdapter? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * One task per fragment; it holds no reference to the fragment, so a pending post cannot keep
     * the view alive.
     */
    private val updateTask = InitRenameTask()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView")
        val rootView = inflater.inflate(R.layout.fragment_things_rename_things, container, false)
        try {
            rootView.findViewById<Button>(R.id.btnBack).setOnClickListener { AppUtils.showMainMessage(activity, "FragmentThingsSetup", 0) }

            titleView = rootView.findViewById(R.id.titlePage)

            recyclerView = rootView.findViewById(R.id.recycler_view_things_rename)

            recyclerView?.setHasFixedSize(true)

            // Landscape always uses 4 columns and portrait a resource count; TwoColumnSpanLookup
            // then sets how many columns each position spans.
            val layoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(container!!.context,
                        4)
            } else {
                GridLayoutManager(container!!.context,
                        resources.getInteger(R.integer.number_things_portrait))
            }

            layoutManager.spanSizeLookup = TwoColumnSpanLookup()

            recyclerView?.layoutManager = layoutManager

            // Clear the list of things to rename until it is rebuilt
            synchronized(MasterStore::class.java) {
                // Emptied under the store lock so the adapter sees no items until the delayed task
                // rebuilds the list.
                MasterStore.getInstance().dataStorage.thingStore.clearThingIdListForRename()
            }

            adapter = ThingRenameAdapter()
            // Build the list of things to rename after a short delay
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(updateTask, 10)
            recyclerView?.adapter = adapter

        } catch (e: NullPointerException) {
            AppUtils.logException(e)
        }
        return rootView
    }

    override fun onPause() {
        super.onPause()
        adapter?.unregisterRenameListener()
        // Detaching the adapter while paused and reattaching it in onResume means rows are rebound
        // from the store when the screen returns.
        recyclerView?.adapter = null
    }

    override fun onResume() {
        super.onResume()
        adapter?.registerRenameListener()
        recyclerView?.adapter = adapter

        titleView?.let {
            synchronized(MasterStore::class.java) {
                // Sensors and things both above zero give "Buttons and Sensors", and sensors only
                // give "Rename Sensors". Every other case gives "Setup Buttons", for example 0
                // sensors with 3 things. A null things list throws here.
                if (MasterStore.getInstance().dataStorage.thingStore.getNumberOfSensorItems() > 0 && MasterStore.getInstance().masterData.myThings.things!!.size > 0) {
                    it.text = "Buttons and Sensors"
                } else if (MasterStore.getInstance().dataStorage.thingStore.getNumberOfSensorItems() > 0) {
                    it.text = "Rename Sensors"
                } else {
                    it.text = "Setup Buttons"
                }
            }
        }
    }

    private class InitRenameTask : Runnable {
        override fun run() {
            // Build the list of things to rename
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().dataStorage.thingStore.initThingsIdListForRename()
            }
        }
    }

    companion object {

        private val TAG = ThingsRenameFragment::class.java.simpleName
        /**
         * Created with the looper of whichever thread first initialises the companion object, and
         * shared by all instances.
         */
        private val handler = Handler()
    }
}
