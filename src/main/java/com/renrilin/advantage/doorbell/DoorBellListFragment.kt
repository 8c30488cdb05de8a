/*
 * Shows the doorbell cameras in a grid, with a main floating button that slides out a setup button
 * and an add button. onCreateView builds the views, the click handlers and the grid. Between
 * onResume and onPause, the repository's camera models feed the adapter and its message text fills
 * the server message view. expandFabs and collapseFabs share the fabsExpanded flag, which the main
 * button toggles.
 */
package com.renrilin.advantage.doorbell

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.myair5.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding2.view.RxView
import app.di2.subscribeObservableMain
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class DoorBellListFragment : BaseFragment() {

    private var fabsExpanded = false

    /**
     * The repository is taken from Koin when the fragment is constructed, before any view exists,
     * and the adapter shares it.
     */
    private val briririoRepository: BriririoRepository = getKoin().get(
        BriririoRepository::class, null, null
    )

    private val positionKey = "position"
    private val disposable = CompositeDisposable()

    private val adapter = DoorBellAdapter(briririoRepository)


    /**
     * Until withPosition runs this holds no pager, so fab taps do nothing. The weak reference can
     * clear, so every use goes through get() with a safe call.
     */
    private var lockableViewPager: WeakReference<LockableViewPager> = WeakReference<LockableViewPager>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        Timber.d("onCreateView")

        val view = inflater.inflate(R.layout.fragment_doorbell_list, container, false)

        textServerMessage = view.findViewById(R.id.message_from_server)

        fabMain = view.findViewById(R.id.fabMain)
        fabSetup = view.findViewById(R.id.fabSetup)
        fabAdd = view.findViewById(R.id.fabAdd)
        RxView.clicks(view.findViewById(R.id.fabMain)).subscribe {
            if (!fabsExpanded) {
                expandFabs()
            } else {
                collapseFabs()
            }
        }
        RxView.clicks(view.findViewById(R.id.fabSetup)).subscribe {
            // If page 9 is already showing, the pager first goes to page 0 and selectedPage is
            // reset. Then setCurrentItem(9) is always a change of page rather than a repeat.
            if (lockableViewPager.get()?.currentItem == 9) {
                lockableViewPager.get()?.setCurrentItem(0, false)
            }
            lockableViewPager.get()?.selectedPage = 0

            lockableViewPager.get()?.setCurrentItem(9, false)
        }
        // throttleFirst keeps the first tap and drops any tap within the next 500 ms, so a quick
        // double tap moves the pager once.
        RxView.clicks(view.findViewById(R.id.fabAdd))
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                lockableViewPager.get()?.setCurrentItem(1, false)
            }

        val faFeature: HardwareDetector = getKoin().get(
            HardwareDetector::class, null, null
        )
        // Without the AA service installed, all three buttons are hidden, and their click handlers
        // can never fire.
        if (!faFeature.isAaServiceInstalled()) {
            fabMain.visibility = View.GONE
            fabSetup.visibility = View.GONE
            fabAdd.visibility = View.GONE
        }

        val rv = view.findViewById<RecyclerView>(R.id.fragment_doorbell_rv)
        // This linear manager is replaced by the grid manager chosen below before the view is
        // returned.
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        // Dragging a camera card reorders the cameras (the tablet's repository keeps the order).
        ItemTouchHelper(EventSwipeCallback(briririoRepository)).attachToRecyclerView(rv)

        // Landscape uses number_doorbells_horizontal columns. Portrait uses
        // number_doorbells_portrait_tsp when either the AA service or the AA config is installed,
        // and number_doorbells_portrait otherwise.
        val layout =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(
                    context,
                    resources.getInteger(R.integer.number_doorbells_horizontal)
                )
            } else {
                if (hardwareInfo.isAaServiceInstalled() || hardwareInfo.isAaConfigInstalled()) {
                    GridLayoutManager(
                        context,
                        resources.getInteger(R.integer.number_doorbells_portrait_tsp)
                    )
                } else {
                    GridLayoutManager(
                        context,
                        resources.getInteger(R.integer.number_doorbells_portrait)
                    )
                }

            }

        rv.layoutManager = layout

        return view
    }

    private lateinit var textServerMessage: TextView

    private lateinit var fabMain: FloatingActionButton
    private lateinit var fabSetup: FloatingActionButton
    private lateinit var fabAdd: FloatingActionButton
    /**
     * Setup and add return to their resting place behind the main button, and the flag is cleared
     * so the next main-button tap expands again.
     */
    private fun collapseFabs() {

        fabsExpanded = false
        fabSetup.animate().translationY(0F)
        fabAdd.animate().translationY(0F)
        fabMain.bringToFront()
    }

    /**
     * Each step is the button size plus the shadow padding, and add moves two steps so it stacks
     * above setup. With a 56 px size and 8 px padding, setup rises 64 px and add rises 128 px.
     */
    private fun expandFabs() {
        fabsExpanded = true

        fabSetup.animate().translationY(
            -(resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height) +
                    resources.getDimension(R.dimen.button_shadow_padding))
        )
        fabAdd.animate().translationY(
            -(resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height) +
                    resources.getDimension(R.dimen.button_shadow_padding)) * 2
        )

        fabMain.bringToFront()
    }

    /**
     * The pager is held weakly and the position goes into the arguments under "position"; the
     * fragment itself is returned so it can be chained at creation.
     */
    fun withPosition(position: Int, lockableViewPager: LockableViewPager): DoorBellListFragment {
        this.lockableViewPager = WeakReference(lockableViewPager)

        val args = Bundle()
        args.putInt(positionKey, position)
        arguments = args
        return this
    }

    /**
     * clear() disposes the subscriptions but keeps the composite usable, so onResume can add fresh
     * ones; the buttons collapse so the menu reopens closed.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        disposable.clear()
        collapseFabs()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")

        // Equal consecutive lists are skipped; submitList then diffs each new list against the
        // shown one through the adapter's callback.
        disposable.add(
            subscribeObservableMain(
                briririoRepository.cameraModelsSubject.distinctUntilChanged()
            ) {
                Timber.d("Camera data $it")
                adapter.submitList(it)
            })


        disposable.add(
            subscribeObservableMain(
                briririoRepository.selectedIdSubject.distinctUntilChanged()
            ) { message ->

                if (message.isEmpty()) {
                    textServerMessage.visibility = View.GONE
                } else {
                    textServerMessage.visibility = View.VISIBLE
                }

                // Literal backslash-n pairs in the message become the system line separator; if
                // that property is null, the message is shown unchanged.
                System.getProperty("line.separator")?.let { newline ->
                    textServerMessage.text = message.replace("\\n", newline)
                } ?: let {
                    textServerMessage.text = message
                }

            })

    }
}
