/*
 * Shows the app items that are marked as shown in a grid, a set of floating buttons that switch
 * pager pages, and a status message driven by membership status and system data. AppItemViewModel
 * feeds the grid through setupList, which onCreateView calls once the views are found.
 * updateStatusMessage writes to messageView, so it needs onCreateView to have run. It is fed by
 * the membership subscription added in onCreate and by SystemDataReceiver, which is registered in
 * onResume. onPause unregisters the receiver, clears the subscription and collapses the buttons.
 */
package com.renrilin.advantage.launcher.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.adapter.AppListAdapter
import com.renrilin.advantage.launcher.livedata.AppItemViewModel
import com.renrilin.advantage.launcher.room.model.AppItem
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.launcher.views.SpacingItemDecoration
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.weather.livedata.WeatherViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.koin.java.KoinJavaComponent

class AppDrawerFragment : Fragment() {

    /**
     * Set in onCreate and scoped to this fragment; setupList dereferences it with !!, so onCreate
     * must run before the view is built.
     */
    private var viewModel: AppItemViewModel? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AppListAdapter? = null
    /**
     * Set only by newInstance, so it is null when the fragment is created any other way; findPager
     * then searches the view hierarchy instead.
     */
    private var pagerReference: WeakReference<LockableViewPager>? = null
    private lateinit var textViewBackgroundHelp: TextView
    private lateinit var fabMain: FloatingActionButton
    private lateinit var fabSetup: FloatingActionButton
    private lateinit var fabAdd: FloatingActionButton
    /**
     * Tracks whether fabSetup and fabAdd are raised; the fabMain click reads it to choose between
     * expandFabs and collapseFabs.
     */
    private var expanded:  Boolean = false
    private var messageView: TextView? = null

    /**
     * Built together with the fragment, registered in onResume and unregistered in onPause.
     */
    private val receiver:SystemDataReceiver = SystemDataReceiver(this)
    private val disposables: CompositeDisposable =  CompositeDisposable()
    private val membership: MembershipBase = KoinJavaComponent.get(MembershipBase::class.java)


    /**
     * Holds the fragment only weakly; once the fragment is collected, broadcasts are ignored.
     */
    private class SystemDataReceiver(fragment: AppDrawerFragment) : BroadcastReceiver() {
        private val fragmentReference = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentReference.get() ?: return
            val action = intent.action
            if (action != null) {
                val systemDataX = "com.renrilin.advantage.systemDataUpdate"
                // Same action string as the IntentFilter built in onResume; a match re-evaluates
                // the message from the subject's latest value, because the system flags it reads
                // may have changed.
                if (action == systemDataX) {
                    // The subject may hold no value yet; a null status is treated like any
                    // non-active status in updateStatusMessage.
                    val status = fragment.membership.membershipStatusSubject.value
                    fragment.updateStatusMessage(status)
                }
            }
        }
    }


    /**
     * Returns both secondary buttons to their resting place; also run from onPause so the menu is
     * closed when the fragment leaves the foreground.
     */
    private fun collapseFabs(){
        expanded = false
        fabSetup.animate().translationY(0f)
        fabAdd.animate().translationY(0f)
    }


    // called when the view is created, sets up the grid of apps.
    private fun setupList(){
        viewModel!!.cleanup()
        adapter = AppListAdapter(requireContext(),
                R.layout.app_drawer_package_item_grid_mini)
        recyclerView!!.adapter = adapter
        // The column count comes from an integer resource chosen by the current orientation.
        val orientation = this.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView!!.layoutManager = GridLayoutManager(context, this.resources.getInteger(R.integer.app_drawer_number_item_landscape))
        } else {
            recyclerView!!.layoutManager = GridLayoutManager(context, this.resources.getInteger(R.integer.app_drawer_number_item_portrait))
        }
        // Each call adds one more decoration, so a single call per freshly inflated RecyclerView
        // gives exactly one.
        recyclerView!!.addItemDecoration(SpacingItemDecoration(context, R.dimen.item_offset))

        // The observer is bound to viewLifecycleOwner, so it goes away with the view. Nulls are
        // dropped, then hidden items; for example [A shown, null, B hidden] yields [A].
        viewModel!!.getItems().observe(viewLifecycleOwner,
                { items ->

                    // workout the list of item to set in the adapter.
                    val withoutNull = ArrayList<AppItem>()
                    val shownList: ArrayList<AppItem> = ArrayList()
                    items?.forEach() {
                        if (it != null) {
                            withoutNull.add(it)
                        }
                    }
                    withoutNull.forEach() {
                        if (it.isShown) {
                            shownList.add(it)
                        }
                    }

                    // The help text shows whenever nothing is shown, including when every item
                    // exists but is hidden.
                    if (shownList.size==0){
                        textViewBackgroundHelp.visibility = View.VISIBLE
                    }else{
                        textViewBackgroundHelp.visibility = View.INVISIBLE
                    }
                    adapter!!.setItems(shownList)
                })
    }


    /**
     * Each step is the button size plus the shadow padding, and fabAdd moves two steps; with a
     * size of 56 and a padding of 8 pixels, fabSetup rises 64 and fabAdd 128, stacking both above
     * fabMain.
     */
    private fun expandFabs(){
        expanded = true
        fabSetup.animate().translationY(-(
                resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height)
                        + resources.getDimension(R.dimen.button_shadow_padding)))
        fabAdd.animate().translationY(
                -(resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height)
                        + resources.getDimension(R.dimen.button_shadow_padding)) * 2)
    }

    // Returns the pager given to newInstance, or else the pager that holds this fragment's view.
    private fun findPager(): LockableViewPager? {
        pagerReference?.get()?.let { return it }
        // Walks up from the view's parent; it returns null if the view is detached or no ancestor
        // is a LockableViewPager, and the click handlers then do nothing.
        var parent = view?.parent
        while (parent != null && parent !is LockableViewPager) {
            parent = parent.parent
        }
        return parent as? LockableViewPager
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view =   inflater.inflate(R.layout.app_drawer_fragment, container, false)

        val message: TextView = view.findViewById(R.id.message_from_server)
        messageView = message

        fabMain = view.findViewById(R.id.fabMain)
        fabMain.setOnClickListener {
            if (!expanded){
                expandFabs()
            }else{
                collapseFabs()
            }
        }
        fabAdd = view.findViewById(R.id.fabAdd)
        fabAdd.setOnClickListener {
            findPager()?.setCurrentItem(8, false)
        }
        fabSetup = view.findViewById(R.id.fabSetup)
        fabSetup.setOnClickListener {
            val pager = findPager()
            pager?.selectedPage = 7
            pager?.setCurrentItem(9, false)
        }

        val connectionMonitor = KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java)
        val isAAServiceInstalled = connectionMonitor.isAaServiceInstalled()

        // Without the service, all three floating buttons are removed from the layout, so this
        // page offers no navigation to the other pages.
        if (!isAAServiceInstalled) {
            fabMain.visibility = View.GONE
            fabSetup.visibility = View.GONE
            fabAdd.visibility = View.GONE
        }

        recyclerView = view.findViewById(R.id.appDrawerGridView)
        textViewBackgroundHelp = view.findViewById(R.id.tvAppDrawerBackgroundHelp)
        // The last argument to addLinks is the transform filter; it ignores the matched text and
        // returns the link string resource as the URL.
        val matchFilter = Linkify.TransformFilter { _, _ ->
            getString(R.string.app_drawer_background_help_supported_apps_link)
        }
        // Text in the help view that matches this resource pattern becomes a link.
        val pattern = Pattern.compile(getString(R.string.app_drawer_background_help_text_pattern_to_linkify))
        Linkify.addLinks(textViewBackgroundHelp, pattern, null, null, matchFilter)

        // Runs after recyclerView and textViewBackgroundHelp are assigned, since setupList uses
        // both.
        setupList()


        return view
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(AppItemViewModel::class.java)

        ViewModelProvider(this).get(WeatherViewModel::class.java)
        super.onCreate(savedInstanceState)
        // Status updates are observed on the main thread because updateStatusMessage touches
        // views; the subscription is cleared in onPause.
        disposables.add(membership.membershipStatusSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status -> updateStatusMessage(status) })
    }

    /**
     * The message changes only when hasAircons, drawLightsTab and drawThingsTab are all non-null
     * and false; otherwise it is left as it was. A non-active or null status shows one of two
     * codes depending on whether the service is installed, and an active member clears and hides
     * it.
     */
    private fun updateStatusMessage(status: MembershipStatus?) {
        // Reads master data while holding the MasterStore class monitor, so code that locks the
        // same monitor cannot interleave with these reads.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val systemHasZones = masterStore.masterData.system.hasAircons
            if (systemHasZones != null && !systemHasZones) {
                val hasLights = masterStore.masterData.system.drawLightsTab
                if (hasLights != null && !hasLights) {
                    val hasThings = masterStore.masterData.system.drawThingsTab
                    if (hasThings != null && !hasThings) {
                        if (status != MembershipStatus.ActiveMember) {
                            val connectionMonitor = KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java)
                            if (connectionMonitor.isAaServiceInstalled()) {
                                messageView!!.text = "Status code: AA131T"
                            } else {
                                messageView!!.text = "Status code: AA131N"
                            }
                            messageView!!.visibility = View.VISIBLE
                        } else {
                            messageView!!.text = ""
                            messageView!!.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregistering is wrapped so that an IllegalArgumentException is logged instead of crashing
     * the pause.
     */
    override fun onPause() {
        super.onPause()
        collapseFabs()
        try {
            val bm: LocalBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
            bm.unregisterReceiver(receiver)
        } catch (iae: IllegalArgumentException) {
            AppUtils.logError(iae)
        }
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // process current membership status to ensure we are up to date
        val status = membership.membershipStatusSubject.value
        updateStatusMessage(status)
        val filter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        val bm: LocalBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        bm.registerReceiver(receiver, filter)
    }


    companion object {
        private val TAG = AppDrawerFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of this fragment using the provided parameters.
         *
         * @param position          this define the position of the fragment.
         * @param lockableViewPager the pager used to navigate between pages.
         * @return A new instance of this fragment.
         */
        fun newInstance(
                position: Int,
                lockableViewPager: LockableViewPager
        ): AppDrawerFragment {
            val fragment = AppDrawerFragment()
            // The pager is held weakly and the position is stored in the arguments bundle under
            // ARG_POSITION.
            fragment.pagerReference = WeakReference(lockableViewPager)

            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args
            return fragment
        }

        private const val ARG_POSITION = "position"
    }
}
