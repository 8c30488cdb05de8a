/*
 * Runs a launcher drawer in which a header row of toggle buttons selects pages of a pager that
 * cannot be swiped, and a help WebView can cover the pager. onCreateView binds the buttons and
 * registers the fragment as their click listener and as the pager's page listener. It fills
 * drawerButtons so that each list index equals the pager page that button opens, then restores the
 * saved page by sending that button through onClick. onResume combines repository streams to
 * decide which header buttons show and how they are styled through updateDrawerLayout. onPause
 * maps sub-pages to their parent page, saves the index, hides help and drops the subscription;
 * onClick is the one place that moves the pager.
 */
package com.renrilin.advantage.launcher.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.doorbell.BriririoRepository
import com.renrilin.advantage.launcher.adapter.MainPagerAdapter
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.sonos.SonosRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

class AppDrawerFragment2 : Fragment(), View.OnClickListener,
    ViewPager.OnPageChangeListener {

    /**
     * Public and lateinit, so reading it before onCreateView assigns it throws; pagerAdapter also
     * reads it when first built.
     */
    lateinit var pager: LockableViewPager
    /**
     * Lazy because the adapter takes the pager; its first use at the adapter assignment in
     * onCreateView comes after the pager is found, and reading it any earlier would hit the
     * unassigned lateinit.
     */
    private val pagerAdapter: MainPagerAdapter by lazy { MainPagerAdapter(childFragmentManager, pager) }
    private lateinit var toggleDoorbellsDrawer: ToggleButton
    private lateinit var toggleDoorbellsDrawerSettings: ToggleButton
    private lateinit var toggleDoorbellsLiveview: ToggleButton
    private lateinit var toggleDoorbellsDeviceSettings: ToggleButton
    private lateinit var toggleLocksDrawer: ToggleButton
    private lateinit var toggleAppDrawer: ToggleButton
    private lateinit var toggleAppDrawerSettings: ToggleButton
    private lateinit var toggleAppDrawerSonos: ToggleButton
    private lateinit var toggleMyViewSettings: ToggleButton
    private lateinit var toggleMyViewMembership: ToggleButton
    private lateinit var toggleMyViewHueSettings: ToggleButton
    private lateinit var toggleMyViewRemoteAccess: ToggleButton
    private lateinit var toggleMyViewAdvanceInfo: ToggleButton
    private lateinit var toggleMyViewRenameSystem: ToggleButton
    private lateinit var buttonAppDrawerHelp: ToggleButton
    private lateinit var toggleDoorbellsEventsList: ToggleButton
    private var headerLayout: ConstraintLayout? = null


    /**
     * Order matters: index i holds the button whose onClick branch opens page i (0 doorbells list
     * through 14 rename system). onPageSelected, the saved-index restore and the apps shortcut in
     * onResume all look buttons up by page number, so a new page needs its button added at the
     * matching position. The help button is not in the list.
     */
    private val drawerButtons: MutableList<ToggleButton> = ArrayList()

    private val disposables = CompositeDisposable()

    /**
     * Nullable because onResume fills them from map lookups; updateDrawerLayout and the onResume
     * handler force-unwrap them, so a null there throws.
     */
    private var locksEnabled: Boolean? = false
    private var doorbellsEnabled: Boolean = false
    private var sonosEnabled: Boolean? = false
    private var membershipEnabled: Boolean? = false
    private var appsButtonsEnabled: Boolean? = false

    /**
     * Clears every drawer button, including one whose own tap just checked it; onClick then
     * re-checks only the parent header button it wants lit.
     */
    private fun uncheckAll(buttons: List<ToggleButton>) {
        for (b in buttons)
            b.isChecked = false
    }

    private var helpWebView: WebView? = null

    /**
     * Chooses the help asset for the page now showing: pages 0, 2, 3 and 4 use the camera pages, 5
     * locks, 6 Sonos, 7 and 8 apps, 9 options and 12 remote access. Page 1, 10, 11, 13 and 14 have
     * no branch, and onClick hides the help button on those pages. Setting a plain WebViewClient
     * keeps link loads inside this WebView instead of handing them to another app.
     */
    private fun showHelpPage() {
        Timber.d("Pager current item:${pager.currentItem}")
        when (pager.currentItem) {
            0 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(listViewHelpUrl)
            }
            2 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(liveViewHelpUrl)
            }
            3 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(settingsHelpUrl)
            }
            4 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(activityListHelpUrl)
            }
            5 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(locksHelpUrl)
            }
            6 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(sonosHelpUrl)
            }
            7 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(appsHelpUrl)
            }
            8 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(appsSelectHelpUrl)
            }
            9 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl(optionsHelpUrl)
            }
            12 -> {
                helpWebView!!.webViewClient = WebViewClient()
                helpWebView!!.loadUrl("file:///android_asset/remote_access_help.html")
            }
        }
        // The pager is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the WebView covers it; hideHelpPage undoes both steps.
        helpWebView!!.visibility = View.VISIBLE
        pager.visibility = View.INVISIBLE
    }

    /**
     * Styles and shows the header buttons that open page groups. Callers must pass non-null flags
     * wherever the branches below force-unwrap them. Example: doorbells and locks on, Sonos and
     * apps off gives a left-shaped doorbells button padded on the left and a right-shaped locks
     * button padded on the right, with a count of 2.
     */
    private fun updateDrawerLayout(
        doorbellsEnabled: Boolean,
        locksEnabled: Boolean?,
        sonosEnabled: Boolean?,
        appsButtonsEnabled: Boolean?
    ) {
         var count = 0

        // With Sonos or apps present, the Sonos button sits after doorbells and locks. It gets the
        // left cap only when neither of those shows, and a middle piece otherwise.
        // Short-circuiting means appsButtonsEnabled is read only when sonosEnabled is false.
        if (sonosEnabled!! || appsButtonsEnabled!!) {
            if (doorbellsEnabled) {
                toggleLocksDrawer.setBackgroundResource(R.drawable.middle_button)
                toggleLocksDrawer.setPadding(0, 0, 0, 0)
                toggleAppDrawerSonos.setBackgroundResource(R.drawable.middle_button)
                toggleAppDrawerSonos.setPadding(0, 0, 0, 0)
            } else if (locksEnabled!!) {
                toggleLocksDrawer.setBackgroundResource(R.drawable.left_button)
                val padd = resources.getDimensionPixelOffset(R.dimen.button_shadow_padding_double)
                toggleLocksDrawer.setPadding(padd, 0, 0, 0)

                toggleAppDrawerSonos.setBackgroundResource(R.drawable.middle_button)
                toggleAppDrawerSonos.setPadding(0, 0, 0, 0)
            } else {
                toggleAppDrawerSonos.setBackgroundResource(R.drawable.left_button)
                val padd = resources.getDimensionPixelOffset(R.dimen.button_shadow_padding_double)
                toggleAppDrawerSonos.setPadding(padd, 0, 0, 0)
            }
        } else {
            // With neither Sonos nor apps, a single remaining button gets the round shape, and a
            // doorbells and locks pair gets left and right caps. When neither shows, none of the
            // three branches applies.
            if (doorbellsEnabled && !locksEnabled!!) {
                toggleDoorbellsDrawer.setBackgroundResource(R.drawable.round_button)
                toggleDoorbellsDrawer.setPadding(0, 0, 0, 0)
            } else if (!doorbellsEnabled && locksEnabled!!) {
                toggleLocksDrawer.setBackgroundResource(R.drawable.round_button)
                toggleLocksDrawer.setPadding(0, 0, 0, 0)
            } else if (doorbellsEnabled && locksEnabled!!) {
                toggleDoorbellsDrawer.setBackgroundResource(R.drawable.left_button)
                val padd = resources.getDimensionPixelOffset(R.dimen.button_shadow_padding_double)
                toggleDoorbellsDrawer.setPadding(padd, 0, 0, 0)
                toggleLocksDrawer.setBackgroundResource(R.drawable.right_button)
                toggleLocksDrawer.setPadding(0, 0, padd, 0)
            }
        }

        // count tallies the visible header buttons and feeds the weight choice below.
        if (doorbellsEnabled) {
            toggleDoorbellsDrawer.visibility = View.VISIBLE
            count++
        } else
            toggleDoorbellsDrawer.visibility = View.GONE

        if (locksEnabled!!) {
            toggleLocksDrawer.visibility = View.VISIBLE
            count++
        } else
            toggleLocksDrawer.visibility = View.GONE

        if (sonosEnabled) {
            toggleAppDrawerSonos.visibility = View.VISIBLE
            count++
        } else
            toggleAppDrawerSonos.visibility = View.GONE

        // The apps button shows only beside at least one other button. The first layout from
        // onCreateView passes every other flag as false, so the apps button starts GONE even when
        // the service is installed, until onResume delivers real flags.
        if (appsButtonsEnabled!!) {
            if (doorbellsEnabled || locksEnabled || sonosEnabled) {
                toggleAppDrawer.visibility = View.VISIBLE
                count++
            } else {
                toggleAppDrawer.visibility = View.GONE
            }
        } else {
            toggleAppDrawer.visibility = View.GONE
        }

        // The four buttons get the weight from R.dimen.myView_button_weight when either hardware
        // check passes or more than two buttons show. Otherwise they get 0.4. Example: only
        // doorbells and locks visible (count 2) with neither install found gives 0.4 each.
        if (get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled() ||
            get<HardwareDetector>(HardwareDetector::class.java).isAaConfigInstalled() ||
            count > 2
        ) {
            // The ConstraintSet copies the header's current constraints, changes only the vertical
            // weights and writes them back, so the other constraints stay as laid out.
            val end = ConstraintSet()
            end.clone(headerLayout)

            val outValue = TypedValue()
            resources.getValue(R.dimen.myView_button_weight, outValue, true)
            val finalWeight: Float = outValue.float
            end.setVerticalWeight(toggleDoorbellsDrawer.id, finalWeight)
            end.setVerticalWeight(toggleLocksDrawer.id, finalWeight)
            end.setVerticalWeight(toggleAppDrawerSonos.id, finalWeight)
            end.setVerticalWeight(toggleAppDrawer.id, finalWeight)
            end.applyTo(headerLayout)
        } else {
            val end = ConstraintSet()
            end.clone(headerLayout)

            val w = 0.4f
            end.setVerticalWeight(toggleDoorbellsDrawer.id, w)
            end.setVerticalWeight(toggleLocksDrawer.id, w)
            end.setVerticalWeight(toggleAppDrawerSonos.id, w)
            end.setVerticalWeight(toggleAppDrawer.id, w)
            end.applyTo(headerLayout)
        }

    }

    /**
     * Views must be found before updateDrawerLayout and the listener setup use them, and the pager
     * must be set before pagerAdapter is first read.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.app_drawer_pager, container, false)

        toggleDoorbellsDrawer = view.findViewById(R.id.doorbells_drawer)
        toggleDoorbellsDrawerSettings = view.findViewById(R.id.doorbells_drawer_settings)
        toggleDoorbellsLiveview = view.findViewById(R.id.doorbells_drawer_liveview)
        toggleDoorbellsDeviceSettings = view.findViewById(R.id.doorbells_drawer_device_settings)
        toggleLocksDrawer = view.findViewById(R.id.locks_drawer)
        toggleAppDrawer = view.findViewById(R.id.app_drawer)
        toggleAppDrawerSettings = view.findViewById(R.id.app_drawer_settings)
        toggleAppDrawerSonos = view.findViewById(R.id.app_drawer_sonos)
        toggleMyViewSettings = view.findViewById(R.id.myview_settings)
        toggleMyViewMembership = view.findViewById(R.id.myview_membership)
        toggleMyViewHueSettings = view.findViewById(R.id.myview_hue_settings)
        toggleMyViewRemoteAccess = view.findViewById(R.id.myview_remote_access)
        toggleMyViewAdvanceInfo = view.findViewById(R.id.myview_advance_info)
        toggleMyViewRenameSystem = view.findViewById(R.id.myview_rename_system)
        buttonAppDrawerHelp = view.findViewById(R.id.app_drawer_help)
        toggleDoorbellsEventsList = view.findViewById(R.id.doorbells_drawer_events_list)
        headerLayout = view.findViewById(R.id.header_launcher)
        helpWebView = view.findViewById(R.id.help_webview)

        // Starts from a layout where only the apps flag reflects the device; the real doorbell,
        // lock and Sonos state comes later from the onResume stream.
        updateDrawerLayout(
            doorbellsEnabled = false,
            locksEnabled = false,
            sonosEnabled = false,
            appsButtonsEnabled = get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled()
        )

        toggleDoorbellsDrawer.setOnClickListener(this)
        toggleDoorbellsDrawerSettings.setOnClickListener(this)
        toggleDoorbellsLiveview.setOnClickListener(this)
        toggleDoorbellsDeviceSettings.setOnClickListener(this)
        toggleLocksDrawer.setOnClickListener(this)
        toggleAppDrawer.setOnClickListener(this)
        toggleAppDrawerSettings.setOnClickListener(this)
        toggleAppDrawerSonos.setOnClickListener(this)
        toggleMyViewSettings.setOnClickListener(this)
        toggleMyViewMembership.setOnClickListener(this)
        toggleMyViewHueSettings.setOnClickListener(this)
        toggleMyViewAdvanceInfo.setOnClickListener(this)
        toggleMyViewRemoteAccess.setOnClickListener(this)
        toggleMyViewRenameSystem.setOnClickListener(this)
        buttonAppDrawerHelp.setOnClickListener(this)
        toggleDoorbellsEventsList.setOnClickListener(this)
        drawerButtons.add(toggleDoorbellsDrawer)
        drawerButtons.add(toggleDoorbellsDrawerSettings)
        drawerButtons.add(toggleDoorbellsLiveview)
        drawerButtons.add(toggleDoorbellsDeviceSettings)
        drawerButtons.add(toggleDoorbellsEventsList)
        drawerButtons.add(toggleLocksDrawer)
        drawerButtons.add(toggleAppDrawerSonos)
        drawerButtons.add(toggleAppDrawer)
        drawerButtons.add(toggleAppDrawerSettings)
        drawerButtons.add(toggleMyViewSettings)
        drawerButtons.add(toggleMyViewMembership)
        drawerButtons.add(toggleMyViewHueSettings)
        drawerButtons.add(toggleMyViewRemoteAccess)
        drawerButtons.add(toggleMyViewAdvanceInfo)
        drawerButtons.add(toggleMyViewRenameSystem)

        // The fragment listens for page changes; onPageSelected routes each selected page back
        // through onClick, so the header buttons follow the page.
        pager = view.findViewById(R.id.pager)
        pager.addOnPageChangeListener(this)
        pager.adapter = pagerAdapter

        // Swiping is turned off, so pages change only through setCurrentItem calls made from
        // onClick and onPause.
        pager.setSwipeable(false)

        // The pager has 15 pages, 0 to 14. The saved index restored next is used directly as a
        // drawerButtons index, so it must lie in that range.
        pager.offscreenPageLimit =
            15 //= number of fragments in the drawer

        //display the last saved page
        onClick(drawerButtons[Utility.getSavedPagerIndex(requireContext(), Utility.TAG)])

        return view
    }

    /**
     * onPause saves a parent page rather than a transient sub-page, so the next onCreateView
     * restores a top-level view. Page 1 and pages 5 to 7 are saved as they stand.
     */
    override fun onPause() {

        // Map sub-pages back to their parent page before saving the index
        //Update this code every time we add a new page to the pager
        if (pager.currentItem == 2
            || pager.currentItem == 3
            || pager.currentItem == 4
        )
            // Camera live view, device settings and event list (2, 3, 4) fall back to the
            // doorbells list page 0. Any change of page is reported to onPageSelected, which also
            // re-checks the matching button.
            pager.setCurrentItem(0, false)
        else if (pager.currentItem == 8)
            // The apps selection page 8 falls back to the apps page 7.
            pager.setCurrentItem(7, false)
        else if (pager.currentItem == 9
            || pager.currentItem == 10
            || pager.currentItem == 11
            || pager.currentItem == 12
            || pager.currentItem == 13
            || pager.currentItem == 14
        ) {
            // The options pages 9 to 14 go to the page the LockableViewPager reports as
            // selectedPage.
            pager.setCurrentItem(pager.selectedPage)
        }
        // The saved value is the page index, which later indexes drawerButtons in onCreateView.
        Utility.savePagerIndex(context, Utility.TAG, pager.currentItem)

        // Closes any open help so the pager is visible and the help toggle is unchecked when the
        // fragment comes back.
        hideHelpPage()
        super.onPause()

        // clear() disposes the current subscription but, unlike dispose(), leaves the
        // CompositeDisposable usable, so the next onResume can add a new one.
        disposables.clear()
    }


    /**
     * Left empty; the fragment only needs onPageSelected from the listener.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Position equals the drawerButtons index, so this clicks the button for the page just
     * selected, and that button sets the pager to the same position.
     */
    override fun onPageSelected(position: Int) {
        onClick(drawerButtons[position])
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")

        // combineLatest emits nothing until all four sources have emitted at least once, then
        // emits on each later change. The combiner packs the state into a map, and debounce folds
        // bursts within 10 ms into one value. distinctUntilChanged compares maps by content, so an
        // unchanged state does not rebuild the header. Work is subscribed on the io scheduler, but
        // results are observed on the main thread because the handler touches views.
        disposables.add(
            Observable.combineLatest(
                get<BriririoRepository>(BriririoRepository::class.java).initialisedSubject,
                get<LocksRepository>(LocksRepository::class.java).hasLocksSubject,
                get<SonosRepository>(SonosRepository::class.java).getSonosListSubject(),
                get<MembershipBase>(MembershipBase::class.java).membershipStatusSubject,
                { hasBell: Boolean, hasLock: Boolean, sonosData: List<*>, membershipStatus: MembershipStatus ->
                    hashMapOf(
                        "hasBell" to hasBell,
                        "hasLock" to hasLock,
                        "hasSonos" to !sonosData.isEmpty(),
                        "hasMembership" to (membershipStatus == MembershipStatus.ActiveMember),
                        "hasAppsButtons" to get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled()
                    )
                }
            )
                .debounce(10, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Timber.d("enabled - %s", it.toString())
                        membershipEnabled = it["hasMembership"]
                        locksEnabled = it["hasLock"]
                        // Doorbells also count as present for an active member when the service is
                        // installed, even without a bell reported. Example: hasBell false,
                        // ActiveMember and service installed gives true.
                        doorbellsEnabled =
                            it["hasBell"]!! || (membershipEnabled!! && get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled())
                        sonosEnabled = it["hasSonos"]
                        appsButtonsEnabled = it["hasAppsButtons"]
                        // The freshly set fields are passed in, so the header matches the latest
                        // combined state.
                        updateDrawerLayout(
                            doorbellsEnabled = doorbellsEnabled,
                            locksEnabled = locksEnabled,
                            sonosEnabled = sonosEnabled,
                            appsButtonsEnabled = appsButtonsEnabled
                        )
                        // Without an active membership but with apps buttons, the drawer jumps to
                        // the apps page 7 by clicking drawerButtons[7].
                        if (!membershipEnabled!! && appsButtonsEnabled!!) {
                            onClick(drawerButtons[7])
                        }

                    }
                )
        )
    }

    /**
     * Left empty; scroll progress is not used.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Handles real taps as well as synthetic calls with drawerButtons entries, and picks the
     * branch by view id. Any tap other than help clears all toggles and closes help first.
     * Doorbell sub-pages re-check the doorbells header button, and the apps settings page
     * re-checks the apps button. The options pages 9 to 14 leave every drawer button unchecked.
     */
    override fun onClick(view: View) {

        if (view.id != R.id.app_drawer_help) {
            uncheckAll(drawerButtons)
            hideHelpPage()
        }

        // Help is shown by default. The settings page 1 and the pages 10, 11, 13 and 14 hide it
        // again below, and these are pages that showHelpPage has no asset for.
        buttonAppDrawerHelp.visibility = View.VISIBLE

        when (view.id) {
            R.id.locks_drawer -> {
                toggleLocksDrawer.isChecked = true
                pager.setCurrentItem(5, false)
            }
            R.id.doorbells_drawer_liveview -> {
                toggleDoorbellsDrawer.isChecked = true
                pager.setCurrentItem(2, false)
            }
            R.id.doorbells_drawer_settings -> {
                toggleDoorbellsDrawer.isChecked = true
                pager.setCurrentItem(1, false)
                buttonAppDrawerHelp.visibility = View.INVISIBLE
            }
            R.id.doorbells_drawer -> {
                toggleDoorbellsDrawer.isChecked = true
                pager.setCurrentItem(0, false)
            }
            R.id.doorbells_drawer_device_settings -> {
                toggleDoorbellsDrawer.isChecked = true
                pager.setCurrentItem(3, false)
            }
            R.id.doorbells_drawer_events_list -> {
                toggleDoorbellsDrawer.isChecked = true
                pager.setCurrentItem(4, false)
            }
            R.id.app_drawer -> {
                toggleAppDrawer.isChecked = true
                pager.setCurrentItem(7, false)
            }
            R.id.app_drawer_settings -> {
                toggleAppDrawer.isChecked = true
                pager.setCurrentItem(8, false)
            }

            R.id.app_drawer_sonos -> {
                toggleAppDrawerSonos.isChecked = true
                pager.setCurrentItem(6, false)
            }

            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // here is the state after the tap: checked opens help and unchecked closes it.
            R.id.app_drawer_help -> {
                if (buttonAppDrawerHelp.isChecked)
                    showHelpPage()
                else
                    hideHelpPage()
            }
            R.id.myview_settings -> pager.setCurrentItem(9, false)

            R.id.myview_membership -> {
                pager.setCurrentItem(10, false)
                buttonAppDrawerHelp.visibility = View.INVISIBLE
            }

            R.id.myview_hue_settings -> {
                pager.setCurrentItem(11, false)
                buttonAppDrawerHelp.visibility = View.INVISIBLE
            }

            R.id.myview_advance_info -> {
                pager.setCurrentItem(13, false)
                buttonAppDrawerHelp.visibility = View.INVISIBLE
            }

            R.id.myview_remote_access -> {
                pager.setCurrentItem(12, false)
            }

            R.id.myview_rename_system -> {
                pager.setCurrentItem(14, false)
                buttonAppDrawerHelp.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Unchecking the help toggle here means the next tap checks it and opens help again. It is
     * called from onClick for every other button, from onPause and when the help toggle is
     * unchecked.
     */
    private fun hideHelpPage() {
        helpWebView!!.visibility = View.GONE
        pager.visibility = View.VISIBLE
        buttonAppDrawerHelp.isChecked = false
    }

    /**
     * headerLayout is set in onCreateView, so calling this before the view exists throws.
     */
    fun hideHeader() {
        headerLayout!!.visibility = View.GONE
    }

    /**
     * Asset paths that showHelpPage loads by page; the remote access page uses an inline path
     * instead.
     */
    companion object {
        private const val listViewHelpUrl =
            "file:///android_asset/myview_camera_listview_help.html"
        private const val liveViewHelpUrl =
            "file:///android_asset/myview_camera_liveview_help.html"
        private const val settingsHelpUrl =
            "file:///android_asset/myview_camera_setting_help.html"
        private const val activityListHelpUrl =
            "file:///android_asset/myview_camera_activity_list.html"
        private const val locksHelpUrl =
            "file:///android_asset/myview_locks_help.html"
        private const val sonosHelpUrl =
            "file:///android_asset/myview_sonos_help.html"
        private const val appsHelpUrl =
            "file:///android_asset/myview_apps_help.html"
        private const val appsSelectHelpUrl =
            "file:///android_asset/myview_apps_select_help.html"
        private const val optionsHelpUrl =
            "file:///android_asset/myview_options_help.html"
    }
}
