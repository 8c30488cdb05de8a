/*
 * Shows the discovered Sonos rooms as a grid on an app drawer page, with a main floating button
 * that toggles a second setup button. onCreateView builds the grid and its adapter and hides both
 * buttons when HardwareDetector reports the service missing. onResume subscribes to the
 * repository's device list, which is fetched on the io scheduler and delivered on the main thread.
 * Each emission updates the help text and replaces the adapter's rooms. onPause empties the grid,
 * drops the subscription and lowers the setup button, so every resume starts from an empty grid.
 */
package com.renrilin.advantage.launcher.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.launcher.adapter.SonosRoomAdapter
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.launcher.views.SpacingItemDecoration
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.sonos.Sonos
import com.renrilin.advantage.sonos.SonosRepository
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

class AppDrawerSonosFragment : Fragment() {
    private lateinit var recyclerViewGrid: RecyclerView
    private var adapter: SonosRoomAdapter? = null
    private var backgroundHelpText: TextView? = null
    private lateinit var fabMain: FloatingActionButton
    private lateinit var fabSetup: FloatingActionButton
    private var fabRaised = false
    private var viewPagerRef: WeakReference<LockableViewPager>? = null
    private val disposables = CompositeDisposable()
    private val sonosManager: SonosRepository = KoinJavaComponent.get(SonosRepository::class.java)

    /**
     * Slides the setup button up by one button size plus the shadow padding, so it sits clear of
     * the main button. fabRaised records the new state so the next main-button click lowers it
     * again.
     */
    private fun raiseFab() {
        fabRaised = true
        fabSetup.animate().translationY(-(resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height) + resources.getDimension(R.dimen.button_shadow_padding)))
    }

    private fun lowerFab() {
        fabRaised = false
        fabSetup.animate().translationY(0f)
    }

    /**
     * The subscription is kept in disposables, which onPause clears. Because onResume calls this
     * each time, at most one subscription is active while the fragment is resumed.
     */
    private fun subscribeToSonosDevices() {
        sonosManager.getSonosListSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { sonosDevices -> onSonosDevicesFound(sonosDevices) }
                .let { disposables.add(it) }
    }

    /**
     * Runs on the main thread because of observeOn, and relies on onCreateView having already set
     * backgroundHelpText and adapter. An empty list shows the help text. INVISIBLE hides it while
     * keeping its layout space, and the adapter receives a mutable copy of the list.
     */
    private fun onSonosDevicesFound(sonosDevices: List<Sonos>) {
        Timber.d(TAG, "Found sonos devices: $sonosDevices")
        if (sonosDevices.isEmpty())
            backgroundHelpText!!.visibility = View.VISIBLE
        else
            backgroundHelpText!!.visibility = View.INVISIBLE
        adapter!!.setRooms(sonosDevices.toMutableList())
    }

    /**
     * The pager is held weakly, so this fragment does not keep it alive. It is set only through
     * newInstance, so an instance built any other way keeps a null reference.
     */
    private fun setViewPagerRef(viewPager: WeakReference<LockableViewPager>) {
        viewPagerRef = viewPager
    }

    private fun onFabMainClick(view: View) {
        if (!fabRaised)
            raiseFab()
        else
            lowerFab()
    }

    private fun onFabSetupClick(view: View) {
        // Both lines are skipped if the pager was never set or has been collected.
        viewPagerRef?.get()?.selectedPage = 6
        viewPagerRef?.get()?.setCurrentItem(9, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.app_drawer_sonos_fragment, container, false)
        recyclerViewGrid = rootView.findViewById(R.id.appDrawerSonosGridView)
        backgroundHelpText = rootView.findViewById(R.id.tvAppDrawerSonosBackgroundHelp)

        // The column count comes from a separate integer resource for landscape and for portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewGrid.layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.app_drawer_sonos_number_item_landscape))
        } else {
            recyclerViewGrid.layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.app_drawer_sonos_number_item_portrait))
        }
        recyclerViewGrid.addItemDecoration(SpacingItemDecoration(activity, R.dimen.sonos_item_offset))
        adapter = SonosRoomAdapter(context, R.layout.app_drawer_sonos_item_grid)
        recyclerViewGrid.adapter = adapter


        // Setup Fabs
        fabMain = rootView.findViewById(R.id.fabMain)
        fabMain.setOnClickListener { view -> onFabMainClick(view) }
        fabSetup = rootView.findViewById(R.id.fabSetup)
        fabSetup.setOnClickListener { view -> onFabSetupClick(view) }
        // When the service is not installed, both buttons are removed from the layout. Their click
        // listeners stay attached but cannot be reached.
        if(!KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isServiceInstalled()) {
            fabMain.visibility = View.GONE
            fabSetup.visibility = View.GONE
        }

        return rootView;
    }

    override fun onPause() {
        super.onPause()
        // The rooms are cleared and the button lowered, so onResume subscribes again starting from an
        // empty grid.
        adapter!!.clearRooms()
        // clear() disposes the current subscription but leaves the composite usable, so the
        // subscription added on the next onResume is tracked normally.
        disposables.clear()
        lowerFab()
    }

    override fun onResume() {
        super.onResume()
        subscribeToSonosDevices()
    }

    companion object {
        private val TAG = AppDrawerSonosFragment::class.java.simpleName
        private const val POSITION_ARG = "position"

        /**
         * Factory method to create an instance bound to the given view pager
         */
        fun newInstance(position: Int, lockableViewPager: LockableViewPager): AppDrawerSonosFragment {
            // The pager reference is passed directly to the new instance. The position is stored
            // in the arguments Bundle under POSITION_ARG, so it stays in the fragment's arguments.
            val fragment = AppDrawerSonosFragment()
            fragment.setViewPagerRef(WeakReference(lockableViewPager))
            val args = Bundle()
            args.putInt(POSITION_ARG, position)
            fragment.arguments = args
            return fragment

        }
    }

}
