/*
 * Runs the app's top header: a row of section tabs, one sub-tab bar per section, an apps tab, a
 * product logo, and two snackbars that sit in the parent layout. onCreateView looks up every view
 * and makes this fragment the click and long-click listener for all of them. onResume registers a
 * local broadcast receiver, refreshes the logos and tabs from MasterStore and the shared status
 * text, and subscribes to lock and doorbell state; onPause reverses each of those steps.
 * updateTabSelection is the main refresh: applyTabVisibility first decides what is visible, then
 * every toggle's checked state is recomputed from the current fragment name. Taps become navigate
 * calls that pass a fragment name and an animation to AppUtils.showMainMessage.
 */
package com.renrilin.advantage

import io.reactivex.Observable

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.FragmentPrograms
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.doorbell.BriririoRepository
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.jsondata.VersionConfig
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.lights.DemoSystemData
import com.renrilin.advantage.lights.LightFunctions
import com.renrilin.advantage.myair5.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Listens for both clicks and long clicks on every bound view, so all routing is in onClick and
 * onLongClick and is chosen by view id.
 */
class FragmentHeader : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned in onCreateView; applyTabVisibility shows or hides it depending on orientation and
     * on which section tabs are drawn.
     */
    private lateinit var layoutBlurb: ConstraintLayout
    /**
     * The top-level section tabs are nullable because they are only assigned in onCreateView, and
     * later code dereferences them with !!, so every caller assumes the view has already been
     * created.
     */
    private var tabMyAir: View? = null
    private var tabLights: View? = null
    private var tabThings: View? = null
    /**
     * Hidden at creation on zone-capable builds; on other builds the locks and doorbell
     * subscription in onResume sets its visibility.
     */
    private lateinit var appsTab: View
    private var tabBlank: View? = null
    /**
     * The upgrade views are looked up in the parent of the fragment's container and not in the
     * header layout, so they belong to the surrounding screen.
     */
    private var upgradeBar: View? = null
    private var upgradeButton: Button? = null
    private var upgradeText: TextView? = null
    /**
     * A new task is made in each onCreateView and posted to the main activity's handler;
     * removeCallbacks only cancels a post of this same instance, so every cancel must pass this
     * field.
     */
    private var snackbarHideTask: SnackbarHideTask? = null
    private var snackBar: View? = null
    private lateinit var updateSnackBar: View
    private lateinit var snackbarTxt: TextView
    private lateinit var updateSnackbarText: TextView
    private lateinit var updateSnackbarAppStoreButton: Button
    /**
     * Holds the last non-empty URL from showUpdateInfo for the app store button; a later message
     * with no URL hides the button but leaves this value unchanged.
     */
    private var appStoreUrl: String? = null
    private lateinit var productLogo: ImageView
    /**
     * Non-null only while a dialog built by showWhiteGloveDialog has not been dismissed through
     * dismissWhiteGloveDialog.
     */
    private var whiteGloveDialog: Dialog? = null

    /**
     * Both flags are written by the combineLatest combiner in onResume and read right after that
     * by the subscriber that sets the apps tab.
     */
    private var locksPresent = false
    private var doorbellPresent = false

    /**
     * One receiver per fragment instance, registered in onResume and unregistered in onPause with
     * the same object.
     */
    private val receiver: BroadcastReceiver = HeaderUpdateReceiver(this)

    /**
     * Handles four local broadcast actions. Every branch reads the current fragment name from
     * NetworkAwareActivity.statusText and calls updateTabSelection again, because each kind of
     * data change can alter which tabs exist or are checked.
     */
    private class HeaderUpdateReceiver(fragment: FragmentHeader) : BroadcastReceiver() {

        // The receiver holds the fragment only weakly, so a registered receiver does not keep a
        // collected fragment reachable.
        private val fragmentRef = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            // If the fragment has already been collected, the broadcast is dropped without any
            // work.
            val fragment = fragmentRef.get() ?: return
            intent.action?.let { action ->
                when (action) {
                    "com.renrilin.advantage.numberOfAirconsUpdate" -> {
                        // A missing extra counts as one aircon, which picks the single-aircon logo
                        // in updateLogos unless the build is zone-capable.
                        val noOfAircons = intent.getIntExtra("noOfAircons", 1)
                        fragment.updateLogos(noOfAircons)
                        fragment.updateTabSelection(NetworkAwareActivity.statusText.get())
                    }
                    "com.renrilin.advantage.systemDataUpdate" -> {
                        // New system data can change whether the upgrade bar is shown, which tabs
                        // are drawn and which product logo applies, so all three are refreshed.
                        fragment.updateUpgradeBar()
                        fragment.updateTabSelection(NetworkAwareActivity.statusText.get())
                        fragment.updateProductLogo()
                    }
                    "com.renrilin.advantage.numberOfThingsUpdate" -> {
                        // A missing extra counts as zero things, which can trigger the redirect to
                        // the summary below.
                        val noOfThings = intent.getIntExtra("noOfThings", 0)
                        fragment.updateTabSelection(NetworkAwareActivity.statusText.get())
                        var thingsEnabled: Boolean
                        // Reads of MasterStore in this file take the MasterStore class lock, the
                        // same lock used by every other block here.
                        synchronized(MasterStore::class.java) {
                            thingsEnabled = MasterStore.getInstance().masterData.system.drawThingsTab ?: false
                        }
                        val statusText = NetworkAwareActivity.statusText.get()!!
                        // Leaves a things page for the summary when the things tab is drawn and
                        // the count has dropped to zero. Example: status FragmentThings,
                        // drawThingsTab true and noOfThings 0 navigates to FragmentThingsSummary
                        // sliding left; a status of FragmentThingsSummary itself, or a count of 2,
                        // leaves the screen as it is.
                        if (statusText.contains("FragmentThings") &&
                            NetworkAwareActivity.statusText
                                .get() != "FragmentThingsSummary" && thingsEnabled && noOfThings == 0
                        ) {
                            fragment.navigate("FragmentThingsSummary", R.anim.slide_out_left)
                        }
                    }

                    "com.renrilin.advantage.locksDataUpdate" -> {
                        // Lock data only changes tab layout and checked states, so a plain refresh
                        // is enough.
                        fragment.updateTabSelection(NetworkAwareActivity.statusText.get())
                    }

                    else -> {}
                }
            } ?: Timber.d("Warning null intent.getAction")
        }
    }

    /**
     * Shows the upgrade bar with a store button when the version check says an app is available
     * and hides it otherwise. The bar is left untouched on a blocked device and when the service
     * is already installed, so in those cases it keeps whatever visibility it had before.
     */
    private fun updateUpgradeBar() {
       val orientation = resources.configuration.orientation
        if (DeviceUtils.isBlocked(requireContext())){
           return
        }
        if (!hardwareInfo.isAaServiceInstalled()) {
           val versionCheckThread = VersionCheckThread.getInstance(requireContext())
           // The bar text differs by orientation: landscape uses the long phone string and
           // portrait uses the portrait string.
           if ((versionCheckThread.isAppAvailableIfIdle(requireContext()))) {
                upgradeBar!!.visibility = View.VISIBLE
                upgradeButton!!.setText(R.string.playStoreString)
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    upgradeText!!.text = getString(R.string.upgrade_myplace_phone)
                } else {
                    upgradeText!!.text = getString(R.string.upgrade_myplace_phone_port)
                }
            }  else {
                upgradeBar!!.visibility = View.GONE
           }
        }
    }

    /**
     * The flag lives in the companion, so every instance of this fragment shares it; once any
     * instance has shown the dialog, onResume does not show it again until dismissWhiteGloveDialog
     * clears the flag.
     */
    companion object {
        private var whiteGloveShown: Boolean = false
    }

    /**
     * Does nothing when no dialog exists. Because onPause calls this, the shared flag is reset on
     * every pause, so a later onResume shows the dialog again while ActivityMain.whiteGloveFlag is
     * still set and no activation code exists.
     */
    private fun dismissWhiteGloveDialog() {
        whiteGloveDialog?.let { dialog ->
            whiteGloveShown = false
            dialog.dismiss()
            whiteGloveDialog = null
        }

    }

    /**
     * Zone-capable builds always get the aircon logo. Other builds get it only for exactly one
     * aircon; any other count, zero included, selects the multi logo. Example: 3 aircons on a
     * non-zone build gives myair_plus_logo.
     */
    private fun updateLogos(numberOfAircons: Int) {
        if (AppUtils.isZoneCapable()){
            for (logo in logoViews) {
                logo.setImageResource(R.drawable.aircon_tab_logo)
            }
        } else {
            if (numberOfAircons == 1) {
                for (logo in logoViews) {
                    logo.setImageResource(R.drawable.aircon_tab_logo)
                }
            } else {
                for (logo in logoViews) {
                    logo.setImageResource(R.drawable.myair_plus_logo)
                }
            }
        }
    }

    /**
     * Both repositories are resolved from Koin when the fragment object is constructed, before any
     * view exists; onResume subscribes to their subjects.
     */
    private val locksRepository: LocksRepository = org.koin.java.KoinJavaComponent.get(LocksRepository::class.java)
    private val doorbellsRepository: BriririoRepository = org.koin.java.KoinJavaComponent.get(BriririoRepository::class.java)


    /**
     * Ignores the matched text and returns the fixed URL, so every match of the link pattern
     * points to the same address.
     */
    private fun linkTransform(url: String, @Suppress("UNUSED_PARAMETER") match: Matcher, @Suppress("UNUSED_PARAMETER") s: String): String {
        return url
    }

    /**
     * The aircon sub-tabs, bound in onCreateView; updateTabSelection sets their checked state and
     * applyTabVisibility their visibility.
     */
    private var tabAircon: ToggleButton? = null
    private var tabZones: ToggleButton? = null
    private var tabPrograms: ToggleButton? = null
    private var tabMonitors: ToggleButton? = null
    private var tabSetUp: ToggleButton? = null
    private var tabHelp: ToggleButton? = null

    /**
     * The lights sub-tabs; applyTabVisibility hides summary, scenes and monitors in some
     * configurations and changes the detail tab's background to match.
     */
    private var tabLightsSummary: ToggleButton? = null
    private var tabLightsDetail: ToggleButton? = null
    private var tabLightsScenes: ToggleButton? = null
    private var tabLightsMonitors: ToggleButton? = null
    private var tabLightsSetup: ToggleButton? = null
    private var tabLightsHelp: ToggleButton? = null

    /**
     * The things sub-tabs; groups and setup are hidden when applyTabVisibility finds no things,
     * sensors or locks.
     */
    private var tabThingsSummary: ToggleButton? = null
    private var tabThingsGroups: ToggleButton? = null
    private var tabThingsScenes: ToggleButton? = null
    private var tabThingsMonitors: ToggleButton? = null
    private var tabThingsSetup: ToggleButton? = null
    private var tabThingsHelp: ToggleButton? = null

    /**
     * The summary tab and the plans or monitors title replace each other in multi-aircon layouts
     * that are not zone-capable.
     */
    private var tabSummary: View? = null
    private var systemPlanTitle: TextView? = null
    /**
     * Seven header bars, three with buttons and four without. Most branches of applyTabVisibility
     * set all seven so that exactly one is left visible; the aircon help branch leaves them as
     * they were.
     */
    private var barAircon: View? = null
    private lateinit var barLights: View
    private lateinit var barThings: View

    private lateinit var barAirconNoButtons: View
    private lateinit var barLightsNoButtons: View
    private lateinit var barThingsNoButtons: View

    private lateinit var barGreyNoButtons: View

    /**
     * The two separators swap: the left one goes with a visible summary tab and the right one is
     * shown when the summary tab is hidden.
     */
    private lateinit var airconTabSeparator: View
    private lateinit var airconTabSeparatorRight: View

    /**
     * Every tab found this way sends its taps to onClick; the callers cast the result to
     * ToggleButton where they need a checked state.
     */
    private fun findAndBindTab(mainView: View, tabId: Int): View {
        val view = mainView.findViewById<View>(tabId)
        view.setOnClickListener(this)
        return view
    }

    /**
     * The tab is hidden only when both flags are false, and either flag alone shows it. The test
     * is symmetric, so swapping the two arguments gives the same result.
     */
    private fun setAppsTabVisible(locksPresent: Boolean, doorsPresent: Boolean) {
        if (!locksPresent && !doorsPresent) {
            appsTab.visibility = View.GONE
        } else {
            appsTab.visibility = View.VISIBLE
        }
    }


    /**
     * Sets the visibility of the section tabs, blurb, header bars and aircon sub-tabs for
     * fragmentNow. With enable false, the whole header and the upgrade bar are hidden. With enable
     * true, the system flags are read under the MasterStore lock. The feature-flag checks at the
     * end run in both cases, so a disabled feature overrides anything set above.
     */
    private fun applyTabVisibility(mainView: View, enable: Boolean, fragmentNow: String?) {
        if (enable) {
            mainView.visibility = View.VISIBLE
            synchronized(MasterStore::class.java) {
                val masterData = MasterStore.getInstance()
                val system = masterData.masterData.system
                // nothing can be drawn until the system data has arrived
                val haveNoSystemData = (system.hasAircons == null || system.hasLights == null)
                // While hasAircons or hasLights is still null this returns from the whole method,
                // skipping the feature-flag checks below as well, so the header keeps its earlier
                // state.
                if (haveNoSystemData) return
                val orientation = resources.configuration.orientation
                // Picks the section tabs in four cases: aircons with the lights tab drawn (lights
                // shown only when the package name matches); the lights tab with no aircons and a
                // matching package; no aircons; and aircons without the lights tab. Example:
                // hasAircons false and drawLightsTab true with a matching package takes the second
                // case.
                if (system.hasAircons!! && system.drawLightsTab!!) {
                    tabMyAir!!.visibility = View.VISIBLE
                    val agent: String? = ActivityMain.packageNameRef
                    if (agent != null && agent.contains("myair5")) {
                        tabLights!!.visibility = View.VISIBLE
                        tabBlank!!.visibility = View.GONE

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            layoutBlurb.visibility = View.VISIBLE
                        } else {
                            layoutBlurb.visibility = View.GONE
                        }
                    } else {
                        tabLights!!.visibility = View.GONE
                        tabBlank!!.visibility = View.GONE
                        layoutBlurb.visibility = View.VISIBLE

                    }
                } else if (system.drawLightsTab!! && ActivityMain.packageNameRef?.contains("myair5") == true) {
                    tabMyAir!!.visibility = View.GONE
                    tabLights!!.visibility = View.VISIBLE
                    layoutBlurb.visibility = View.VISIBLE
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // INVISIBLE keeps the blank tab's space in landscape, while GONE collapses
                        // it in portrait.
                        tabBlank!!.visibility = View.INVISIBLE
                    } else {
                        tabBlank!!.visibility = View.GONE
                    }
                } else if (!system.hasAircons!!) {
                    tabMyAir!!.visibility = View.GONE
                    tabLights!!.visibility = View.GONE
                    layoutBlurb.visibility = View.VISIBLE
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        tabBlank!!.visibility = View.INVISIBLE
                    } else {
                        tabBlank!!.visibility = View.GONE
                    }
                } else {
                    tabMyAir!!.visibility = View.VISIBLE
                    tabLights!!.visibility = View.GONE
                    layoutBlurb.visibility = View.VISIBLE
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        tabBlank!!.visibility = View.INVISIBLE
                    } else {
                        tabBlank!!.visibility = View.GONE
                    }
                }
                val thingsTabSetting = system.drawThingsTab
                val lightsTabSetting = system.drawLightsTab
                // The lights summary tab is removed, and the detail tab takes the leftmost
                // background, when drawThingsTab is non-null and is either true or the lights flag
                // is not true. Examples: things false with lights true shows the summary; things
                // null always shows it; things false with lights null hides it.
                if (thingsTabSetting != null && (thingsTabSetting || lightsTabSetting != true)) {
                    tabLightsSummary!!.visibility = View.GONE
                    tabLightsDetail!!.setBackgroundResource(R.drawable.left_button)
                } else {
                    tabLightsSummary!!.visibility = View.VISIBLE
                    tabLightsDetail!!.setBackgroundResource(R.drawable.middle_button)
                }
                // The things tab appears only when drawThingsTab is true and the package name
                // matches; any other case brings the lights scenes and monitors tabs back and
                // hides the things tab.
                if (thingsTabSetting != null && thingsTabSetting) {
                    val agent: String? = ActivityMain.packageNameRef
                    if (agent != null && agent.contains("myair5")) {
                        tabThings!!.visibility = View.VISIBLE
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Landscape always shows the blurb. Portrait shows it only when the
                            // lights tab flag and hasAircons are both non-null and false.
                            layoutBlurb.visibility = View.VISIBLE
                        } else if (system.drawLightsTab != null && !system.drawLightsTab!! && system.hasAircons != null && !system.hasAircons!!) {
                            layoutBlurb.visibility = View.VISIBLE
                        } else {
                            layoutBlurb.visibility = View.GONE
                        }
                        // hide the lights scenes and monitors tabs
                        tabLightsScenes!!.visibility = View.GONE
                        tabLightsMonitors!!.visibility = View.GONE
                        // check if things, sensors or locks exists
                        val hasThings = system.hasThings
                        val hasSensors = system.hasSensors
                        val hasLocks = system.hasLocks

                        // && binds tighter than ||, so this is true when any of things, sensors or
                        // locks is flagged and its list is non-empty. When it is false, groups and
                        // setup are hidden and monitors takes the right-end button background.
                        val assumeShowThings = hasThings == true &&
                                masterData.masterData.myThings.things!!.size > 0 ||
                                (hasSensors == true && masterData.masterData
                                    .mySensors.sensors!!.size > 0) || (hasLocks == true &&
                                        masterData.masterData.myView!!.locks!!.isNotEmpty())
                        if (!assumeShowThings) {
                            tabThingsMonitors!!.setBackgroundResource(R.drawable.right_button)
                            tabThingsGroups!!.visibility = View.GONE
                            tabThingsSetup!!.visibility = View.GONE
                        } else {
                            tabThingsMonitors!!.setBackgroundResource(R.drawable.middle_button)
                            tabThingsGroups!!.visibility = View.VISIBLE
                            tabThingsSetup!!.visibility = View.VISIBLE
                        }
                    } else {
                        tabLightsScenes!!.visibility = View.VISIBLE
                        tabLightsMonitors!!.visibility = View.VISIBLE
                        tabThings!!.visibility = View.GONE
                    }
                } else {
                    tabLightsScenes!!.visibility = View.VISIBLE
                    tabLightsMonitors!!.visibility = View.VISIBLE
                    tabThings!!.visibility = View.GONE
                }
                // lastType is the last fragment recorded for this context. It decides the bar for
                // shared screens, such as scene location and time or monitor edit, that can be
                // opened from more than one section.
                val lastTab =  SharedPreferencesStore.lastMemberFragment
                val lastType =  SharedPreferencesStore.getLastFragment(requireContext())
                // The order of the bar cases matters: the substring tests come first, so any name
                // containing FragmentLights or FragmentThings is settled here, before the
                // exact-name lists further down. FragmentLightsAlarmSetTime matches the lights
                // case and then swaps to the lights bar without buttons.
                if (fragmentNow!!.contains("FragmentLights")) {
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.VISIBLE
                    barLightsNoButtons.visibility = View.GONE
                    if (fragmentNow.contains("FragmentLightsAlarmSetTime")) {
                        barLights.visibility = View.GONE
                        barLightsNoButtons.visibility = View.VISIBLE
                    }
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (fragmentNow.contains("FragmentThings") || fragmentNow == "FragmentThingsMonitors" ) {
                    // Any things screen shows the things bar with buttons and hides the other six
                    // bars.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.VISIBLE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (fragmentNow == "FragmentSceneSetLocation" && lastType!!.contains("FragmentLights")) {
                    // FragmentSceneSetLocation gets the no-button bar of the section it was opened
                    // from, as judged by lastType; the things case follows in the next branch.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.VISIBLE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (fragmentNow == "FragmentSceneSetLocation" && lastType!!.contains("FragmentThings")) {
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.VISIBLE
                    barGreyNoButtons.visibility = View.GONE
                } else if ((
                            (fragmentNow.contains("FragmentSceneSetTime") && (lastType!!.contains("FragmentLights"))) ||
                            (fragmentNow.contains("FragmentSceneSetTime") && (lastType!!.contains("FragmentThings"))) ||
                            (fragmentNow.contains("FragmentSceneSetTime") && (lastType!!.contains("FragmentPrograms"))) ||
                            (fragmentNow.contains("FragmentMonitorEdit") && (lastType!!.contains("FragmentLights"))) ||
                            (fragmentNow.contains("FragmentMonitorEdit") && (lastType!!.contains("FragmentThings"))) ||
                            (fragmentNow.contains("FragmentMonitorEdit") && (lastType!!.contains("FragmentAircon"))) ||
                            (fragmentNow.contains("FragmentAutoActionEdit") && (lastType!!.contains(  "FragmentLights"))) ||
                            (fragmentNow.contains("FragmentAutoActionEdit") && (lastType!!.contains( "FragmentThings"))) ||
                            (fragmentNow.contains("FragmentAutoActionEdit") && (lastType!!.contains( "FragmentAircon")))
                    )
                ) {
                    // Scene time, monitor edit and auto-action edit screens opened from the listed
                    // sections get the grey bar. Example: FragmentMonitorEdit with lastType
                    // FragmentAirconMonitors matches because that name contains FragmentAircon.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.VISIBLE
                } else if (fragmentNow in listOf(
                            "FragmentRemoteAccess",
                            "FragmentAdvanced",
                            "FragmentRenameSystem",
                            "FragmentRenameAircon",
                            "FragmentAdvancedSetup",
                            "FragmentGoogleHome",
                            "FragmentIntegration",
                            "FragmentSetupHueSensors",
                            "FragmentSetupMyAuto",
                            "FragmentGarageDoorSecurityPinSetting",
                            "FragmentManageTspBackup",
                            "FragmentRestoreBackup",
                            "FragmentRFSetup",
                            "FragmentSetLocation",
                            "FragmentRenameDevice",
                            "FragmentRemoteAccessLog")
                    && lastTab == "FragmentLightsSetup"
                ) {
                    // Shared setup screens keep the bar of the setup tab they came from: the
                    // lights bar here when lastTab is FragmentLightsSetup, and the things bar in
                    // the next branch. The same screens with any other lastTab fall through to the
                    // aircon default at the end.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.VISIBLE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (((fragmentNow in listOf(
                                "FragmentRemoteAccess",
                                "FragmentAdvanced",
                                "FragmentRenameSystem",
                                "FragmentAdvancedSetup",
                                "FragmentGoogleHome",
                                "FragmentIntegration",
                                "FragmentRFSetup",
                                "FragmentSetupHueSensors",
                                "FragmentSetupMyAuto",
                                "FragmentGarageDoorSecurityPinSetting",
                                "FragmentManageTspBackup",
                                "FragmentRestoreBackup",
                                "FragmentSetLocation",
                                "FragmentRenameDevice",
                                "FragmentRemoteAccessLog"))
                                 && lastTab == "FragmentThingsSetup"
                        )
                ) {

                    // The things list differs from the lights list above only by leaving out
                    // FragmentRenameAircon, so that screen opened from things setup gets the
                    // aircon default bar.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.VISIBLE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (fragmentNow == "FragmentMultipleAircon") {
                    // The multi-aircon summary shows the aircon bar without buttons.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.VISIBLE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if ((fragmentNow == "FragmentPrograms" || fragmentNow == "FragmentProgramSetTime" || fragmentNow == "FragmentProgramSetDays" || fragmentNow == "FragmentAirconMonitors")
                ) {
                    // Programs and monitor screens use the aircon bar, and the sub-tab row depends
                    // on the aircon count: one aircon hides the summary; a zone-capable build
                    // shows programs and monitors; several aircons on other builds show only the
                    // plans or monitors title in place of the aircon, zones and setup tabs.
                    barAircon!!.visibility = View.VISIBLE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                    if (masterData.masterData.aircons.size == 1 ) {
                        tabSummary!!.visibility = View.GONE
                        airconTabSeparator.visibility = View.GONE
                        airconTabSeparatorRight.visibility = View.VISIBLE
                        val thingsTabSetting2 = system.drawThingsTab
                        if (thingsTabSetting2 != null && thingsTabSetting2) {
                            val agent: String? = ActivityMain.packageNameRef
                            if (agent != null && agent.contains("myair5")) {
                                tabPrograms!!.visibility = View.GONE
                                tabMonitors!!.visibility = View.GONE
                            } else {
                                tabPrograms!!.visibility = View.VISIBLE
                                tabMonitors!!.visibility = View.VISIBLE
                            }
                        } else {
                            tabPrograms!!.visibility = View.VISIBLE
                            tabMonitors!!.visibility = View.VISIBLE
                        }
                        // Both toggles are checked here, but updateTabSelection, which calls this
                        // method first, then overwrites them with the real checked states.
                        tabPrograms!!.isChecked = true
                        tabMonitors!!.isChecked = true
                        tabAircon!!.visibility = View.VISIBLE
                        // An RF split-system aircon hides the zones tab here and in the later
                        // branches that repeat this test.
                        if (masterData.currentAirconCbTypeIsRFSplitSystem()) {
                            tabZones!!.visibility = View.GONE
                        } else {
                            tabZones!!.visibility = View.VISIBLE
                        }
                        tabSetUp!!.visibility = View.VISIBLE
                        systemPlanTitle!!.visibility = View.GONE
                    } else if (AppUtils.isZoneCapable() ) {
                        tabSummary!!.visibility = View.GONE
                        airconTabSeparator.visibility = View.GONE
                        airconTabSeparatorRight.visibility = View.VISIBLE
                        tabPrograms!!.visibility = View.VISIBLE
                        tabMonitors!!.visibility = View.VISIBLE
                        tabPrograms!!.isChecked = true
                        tabMonitors!!.isChecked = true
                        systemPlanTitle!!.visibility = View.GONE
                        tabAircon!!.visibility = View.VISIBLE
                        if (masterData.currentAirconCbTypeIsRFSplitSystem()) {
                            tabZones!!.visibility = View.GONE
                        } else {
                            tabZones!!.visibility = View.VISIBLE
                        }
                        tabSetUp!!.visibility = View.VISIBLE
                    } else {
                        tabSummary!!.visibility = View.VISIBLE
                        airconTabSeparator.visibility = View.VISIBLE
                        airconTabSeparatorRight.visibility = View.GONE
                        tabPrograms!!.visibility = View.GONE
                        tabMonitors!!.visibility = View.GONE
                        if (fragmentNow == "FragmentAirconMonitors") {
                            systemPlanTitle!!.setText(R.string.systemMonitorsString)
                        } else {
                            systemPlanTitle!!.setText(R.string.systemPlansString)
                        }
                        systemPlanTitle!!.visibility = View.VISIBLE
                        tabAircon!!.visibility = View.GONE
                        tabZones!!.visibility = View.GONE
                        tabSetUp!!.visibility = View.GONE
                    }
                    // Runs after the count-based branches, so a package name with this marker
                    // removes the aircon tab they may have shown, and makes zones the leftmost
                    // button.
                    val agent: String? = ActivityMain.packageNameRef
                    if (agent != null && agent.contains("zone10")) {
                        tabAircon!!.visibility = View.GONE
                        tabZones!!.setBackgroundResource(R.drawable.left_button)
                    } else {
                        tabAircon!!.visibility = View.VISIBLE
                        tabZones!!.setBackgroundResource(R.drawable.middle_button)
                    }
                } else if (fragmentNow == "FragmentAirconHelp") {
                    // The help screen leaves the bars as they were. It repeats the summary and
                    // programs layout, and rebuilds the sub-tab row or title only when
                    // lastAirconFragment is programs, program time or monitors, so the row matches
                    // that screen.
                    val hideSummary  = masterData.masterData.aircons.size == 1 || AppUtils.isZoneCapable()
                    if (hideSummary) {
                        tabSummary!!.visibility = View.GONE
                        airconTabSeparator.visibility = View.GONE
                        airconTabSeparatorRight.visibility = View.VISIBLE
                        val thingsTabSetting2 = system.drawThingsTab
                        if (thingsTabSetting2 != null && thingsTabSetting2) {
                            val agent: String? = ActivityMain.packageNameRef
                            if (agent != null && agent.contains("myair5")) {
                                tabPrograms!!.visibility = View.GONE
                                tabMonitors!!.visibility = View.GONE
                            } else {
                                tabPrograms!!.visibility = View.VISIBLE
                                tabMonitors!!.visibility = View.VISIBLE
                            }
                        } else {
                            tabPrograms!!.visibility = View.VISIBLE
                            tabMonitors!!.visibility = View.VISIBLE
                        }
                    } else {
                        tabSummary!!.visibility = View.VISIBLE
                        airconTabSeparator.visibility = View.VISIBLE
                        airconTabSeparatorRight.visibility = View.GONE
                        tabPrograms!!.visibility = View.GONE
                        tabMonitors!!.visibility = View.GONE
                    }
                    val lastAirconFragment = SharedPreferencesStore.lastAirconFragment
                    if (lastAirconFragment != null && (lastAirconFragment == "FragmentAirconMonitors" ||  lastAirconFragment == "FragmentProgramSetTime" || lastAirconFragment == "FragmentPrograms")
                    ) {
                        if (hideSummary) {
                            tabPrograms!!.isChecked = true
                            tabMonitors!!.isChecked = true
                            val agent: String? = ActivityMain.packageNameRef
                            if (agent != null && agent.contains("zone10")) {
                                tabAircon!!.visibility = View.GONE
                            } else {
                                tabAircon!!.visibility = View.VISIBLE
                            }
                            if (masterData.currentAirconCbTypeIsRFSplitSystem()) {
                                tabZones!!.visibility = View.GONE
                            } else {
                                tabZones!!.visibility = View.VISIBLE
                            }
                            tabSetUp!!.visibility = View.VISIBLE
                            systemPlanTitle!!.visibility = View.GONE
                        } else {
                            tabAircon!!.visibility = View.GONE
                            tabZones!!.visibility = View.GONE
                            tabSetUp!!.visibility = View.GONE
                            val lastAirconFragment = SharedPreferencesStore.lastAirconFragment
                            if (lastAirconFragment == "FragmentAirconMonitors") {
                                systemPlanTitle!!.setText(R.string.systemMonitorsString)
                            } else {
                                systemPlanTitle!!.setText(R.string.systemPlansString)
                            }
                            systemPlanTitle!!.visibility = View.VISIBLE
                        }
                    }
                } else if (fragmentNow == "FRAGMENT_TAG_APPS_TAB_PACKAGE") {
                    // The apps tab screen hides all seven bars but leaves the header itself
                    // visible.
                    barAircon!!.visibility = View.GONE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                } else if (fragmentNow == "FragmentLockSetting") {
                    // Only the lock settings screen hides the entire header while enable is true.
                    mainView.visibility = View.GONE
                } else {
                    // Any other name gets the aircon bar with zones, shown unless RF split, and
                    // setup. The summary, programs and monitors layout follows the same count
                    // rules as the programs branch, without changing checked states.
                    barAircon!!.visibility = View.VISIBLE
                    barAirconNoButtons.visibility = View.GONE
                    barLights.visibility = View.GONE
                    barLightsNoButtons.visibility = View.GONE
                    barThings.visibility = View.GONE
                    barThingsNoButtons.visibility = View.GONE
                    barGreyNoButtons.visibility = View.GONE
                    if (masterData.currentAirconCbTypeIsRFSplitSystem()) {
                        tabZones!!.visibility = View.GONE
                    } else {
                        tabZones!!.visibility = View.VISIBLE
                    }
                    tabSetUp!!.visibility = View.VISIBLE
                    systemPlanTitle!!.visibility = View.GONE

                    if (masterData.masterData.aircons.size == 1) {
                        tabSummary!!.visibility = View.GONE
                        airconTabSeparator.visibility = View.GONE
                        airconTabSeparatorRight.visibility = View.VISIBLE
                        val thingsTabSetting2 = system.drawThingsTab
                        if (thingsTabSetting2 != null && thingsTabSetting2) {
                            val agent: String? = ActivityMain.packageNameRef
                            if (agent != null && agent.contains("myair5")) {
                                tabPrograms!!.visibility = View.GONE
                                tabMonitors!!.visibility = View.GONE
                            } else {
                                tabPrograms!!.visibility = View.VISIBLE
                                tabMonitors!!.visibility = View.VISIBLE
                            }
                        } else {
                            tabPrograms!!.visibility = View.VISIBLE
                            tabMonitors!!.visibility = View.VISIBLE
                        }
                    } else if (AppUtils.isZoneCapable()) {
                        tabSummary!!.visibility = View.GONE
                        airconTabSeparator.visibility = View.GONE
                        airconTabSeparatorRight.visibility = View.VISIBLE
                        tabPrograms!!.visibility = View.VISIBLE
                        tabMonitors!!.visibility = View.VISIBLE
                    } else {
                        tabSummary!!.visibility = View.VISIBLE
                        airconTabSeparator.visibility = View.VISIBLE
                        airconTabSeparatorRight.visibility = View.GONE
                        tabPrograms!!.visibility = View.GONE
                        tabMonitors!!.visibility = View.GONE
                    }
                    val agent: String? = ActivityMain.packageNameRef
                    if (agent != null && agent.contains("zone10")) {
                        tabAircon!!.visibility = View.GONE
                        tabZones!!.setBackgroundResource(R.drawable.left_button)
                    } else {
                        tabAircon!!.visibility = View.VISIBLE
                        tabZones!!.setBackgroundResource(R.drawable.middle_button)
                    }
                }

            }
        } else {
            // Loading and setup screens hide the header and also the upgrade bar, which lives
            // outside this fragment's layout.
            mainView.visibility = View.GONE
            upgradeBar!!.visibility = View.GONE
        }
        // These feature switches are applied last so that they win over every branch above;
        // without FULL_AIRCON_CONTROL the zones tab becomes the leftmost button.
        if (!AppUtils.isFeatureEnabled(AppUtils.Feature.EVENTS)) {
            tabMonitors!!.visibility = View.GONE
        }
        if (!AppUtils.isFeatureEnabled(AppUtils.Feature.SCENES)) {
            tabPrograms!!.visibility = View.GONE
        }
        if (!AppUtils.isFeatureEnabled(AppUtils.Feature.FULL_AIRCON_CONTROL)) {
            tabZones!!.setBackgroundResource(R.drawable.left_button)
            tabAircon!!.visibility = View.GONE
        }
    }

    /**
     * Holds the locks and doorbell subscription added in onResume. onPause calls clear, which
     * disposes the subscriptions but keeps the container usable for the next resume.
     */
    private val  disposables = CompositeDisposable()

    /**
     * Returns at once if a dialog is already showing. Otherwise it builds an untitled dialog with
     * a transparent window that a touch outside does not close; the OK button clears
     * ActivityMain.whiteGloveFlag, so later resumes no longer show it.
     */
    private fun showWhiteGloveDialog() {
        if (whiteGloveDialog?.isShowing == true) return
        whiteGloveDialog = Dialog(requireContext())

        whiteGloveDialog?.let { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_white_glove_show_notification)

            val window = dialog.window!!
            window.setBackgroundDrawableResource(android.R.color.transparent)

            val makeReadyClose = dialog.findViewById<View>(R.id.buttonOk)
            makeReadyClose.setOnClickListener {
                Timber.d("WHITEGLOVE clearing the flag notice now!!!")
                ActivityMain.whiteGloveFlag.set(false)
                dismissWhiteGloveDialog()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // Set after show so that onResume checks, through the shared flag, that the dialog has
            // already appeared.
            whiteGloveShown = true
            // A fresh RuntimeException is passed only to give AppUtils.logError an exception
            // carrying the current stack; nothing is thrown.
            AppUtils.logError( RuntimeException(),"whiteGloveDialogShown")
        }
    }

    /**
     * Chooses the product logo from AirconFunctions.isZone10eLogo applied to the current aircon,
     * read under the MasterStore lock like the other store reads.
     */
    private fun updateProductLogo(){
        synchronized(MasterStore::class.java) {
            val masterData  = MasterStore.getInstance()
            val usesZone10eLogo = AirconFunctions.isZone10eLogo(masterData.getAircon())
            if (usesZone10eLogo ) {
                productLogo.setImageResource(R.drawable.zone10e_plus_logo)
            } else {
                productLogo.setImageResource(R.drawable.product_logo)
            }
        }
    }

    /**
     * Filled in each onCreateView, where it is cleared first, so a recreated view does not leave
     * entries from the previous layout; it holds just the myair tab view.
     */
    private val logoViews: MutableList<ImageView> = ArrayList()

    /**
     * Inflates the header and binds its views. It also reaches into the container's parent for the
     * upgrade bar, the snackbars and their buttons, so container must be non-null and have a
     * parent view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val mainView : View = inflater.inflate(R.layout.header, container, false)
        // A new hide task per view; onPause and the hide buttons cancel posts of this instance.
        snackbarHideTask = SnackbarHideTask(this)

        tabSummary = findAndBindTab(mainView, R.id.Summary)
        tabAircon = findAndBindTab(mainView, R.id.Aircon) as ToggleButton
        tabZones = findAndBindTab(mainView, R.id.Zones) as ToggleButton
        tabPrograms = findAndBindTab(mainView, R.id.Programs) as ToggleButton
        tabMonitors = findAndBindTab(mainView, R.id.myair_monitors) as ToggleButton
        tabSetUp = findAndBindTab(mainView, R.id.SetUp) as ToggleButton
        tabHelp = findAndBindTab(mainView, R.id.Help) as ToggleButton

        tabLightsSummary = findAndBindTab(mainView, R.id.lights_summary) as ToggleButton
        tabLightsDetail = findAndBindTab(mainView, R.id.lights_detail) as ToggleButton
        tabLightsScenes = findAndBindTab(mainView, R.id.lights_scenes) as ToggleButton
        tabLightsMonitors = findAndBindTab(mainView, R.id.lights_monitors) as ToggleButton
        tabLightsSetup = findAndBindTab(mainView, R.id.lights_setup) as ToggleButton
        tabLightsHelp = findAndBindTab(mainView, R.id.lights_help) as ToggleButton

        tabThingsSummary = findAndBindTab(mainView, R.id.things_summary) as ToggleButton
        tabThingsGroups = findAndBindTab(mainView, R.id.things_groups) as ToggleButton
        tabThingsScenes = findAndBindTab(mainView, R.id.things_scenes) as ToggleButton
        tabThingsMonitors = findAndBindTab(mainView, R.id.things_monitors) as ToggleButton
        tabThingsSetup = findAndBindTab(mainView, R.id.things_setup) as ToggleButton
        tabThingsHelp = findAndBindTab(mainView, R.id.things_help) as ToggleButton
        // hide the combined header on iHome models
        val headerBoth = mainView.findViewById<View>(R.id.header_both)
        if (AppUtils.isIhomeModel() && headerBoth != null) headerBoth.visibility = View.GONE

        // The myair tab always gets clicks and long clicks, whatever the build type.
        tabMyAir = findAndBindTab(mainView, R.id.tab_myair)
        tabMyAir!!.setOnLongClickListener(this)

        // On zone-capable builds the lights, things and apps tabs are only looked up, get no
        // listeners and so never react to taps, and the apps tab is hidden.
        if (AppUtils.isZoneCapable()) {
            tabLights = mainView.findViewById(R.id.tab_lights)
            tabThings = mainView.findViewById(R.id.tab_things)
            appsTab = mainView.findViewById(R.id.tab_apps)
            appsTab.visibility = View.GONE
        } else {
            tabLights = findAndBindTab(mainView, R.id.tab_lights)
            tabLights!!.setOnLongClickListener(this)

            tabThings = findAndBindTab(mainView, R.id.tab_things)
            tabThings!!.setOnLongClickListener(this)

            appsTab = findAndBindTab(mainView, R.id.tab_apps)
            appsTab.setOnLongClickListener(this)
        }

        tabBlank = mainView.findViewById(R.id.tab_blank)
        layoutBlurb  = mainView.findViewById(R.id.header_blurb_layout)
        // The blurb gets a long-click listener, but onLongClick has no case for its id, so a long
        // press only returns true.
        layoutBlurb.setOnLongClickListener(this)

        airconTabSeparator = mainView.findViewById(R.id.aircon_tab_separator)
        airconTabSeparatorRight = mainView.findViewById(R.id.aircon_tab_separator_right)

        productLogo = mainView.findViewById(R.id.product_logo)

        // Shows the product logo and drops the summary tab for these models, switching to the
        // right separator.
        if (AppUtils.isIhomeModel()) {
            productLogo.visibility = View.VISIBLE
            tabSummary!!.visibility = View.GONE
            airconTabSeparator.visibility = View.GONE
            airconTabSeparatorRight.visibility = View.VISIBLE
        }


        barAircon = mainView.findViewById(R.id.header_aircon)
        barLights = mainView.findViewById(R.id.header_lights)
        barThings = mainView.findViewById(R.id.header_things)
        // All bars except barAircon are hidden here; barAircon keeps its layout visibility until
        // updateTabSelection chooses a bar.
        barLights.visibility = View.GONE
        barThings.visibility = View.GONE

        barAirconNoButtons = mainView.findViewById(R.id.header_aircon_no_buttons)
        barAirconNoButtons.visibility = View.GONE
        barLightsNoButtons = mainView.findViewById(R.id.header_lights_no_buttons)
        barLightsNoButtons.visibility = View.GONE
        barThingsNoButtons = mainView.findViewById(R.id.header_things_no_buttons)
        barThingsNoButtons.visibility = View.GONE
        barGreyNoButtons = mainView.findViewById(R.id.header_grey_no_buttons)
        barGreyNoButtons.visibility = View.GONE

        systemPlanTitle = mainView.findViewById(R.id.txtSystemPlanTitle)

        // Clearing before adding keeps the list at exactly one entry across view recreations.
        logoViews.clear()
        logoViews.add(mainView.findViewById(R.id.tab_myair))

        // Everything from here on is found in the container's parent, shared with the rest of the
        // screen, not in this header's own layout.
        val parentView = container!!.parent as View
        upgradeBar = parentView.findViewById(R.id.upgrade_bar)
        upgradeText = parentView.findViewById(R.id.upgrade_text)
        upgradeButton = parentView.findViewById(R.id.upgrade_aaservice)

        snackBar = parentView.findViewById(R.id.snack_bar)
        val undoButton = parentView.findViewById<Button>(R.id.undo_button)
        undoButton.setOnClickListener(this)

        val hideButton = parentView.findViewById<Button>(R.id.hide_snackbar_button)
        hideButton.setOnClickListener(this)

        // The short snackbar text view is used only when the service is installed and its config
        // is not; every other case uses the long-message view.
        if (hardwareInfo.isAaServiceInstalled() && !hardwareInfo.isAaConfigInstalled() ) {
            snackbarTxt  = parentView.findViewById(R.id.snackbar_text)
        } else {
            snackbarTxt = parentView.findViewById(R.id.snackbar_text_long_message)
        }
        snackbarTxt.visibility = View.VISIBLE

        // The update snackbar has its own text view with the same id, looked up inside
        // updateSnackBar so it differs from the general one.
        updateSnackBar = parentView.findViewById(R.id.update_snack_bar)
        updateSnackbarAppStoreButton = updateSnackBar.findViewById<Button>(R.id.app_store_button)
        updateSnackbarAppStoreButton.setOnClickListener(this)
        val updateHideButton = updateSnackBar.findViewById<Button>(R.id.hide_update_snackbar_button)
        updateHideButton.setOnClickListener(this)
        updateSnackbarText  = updateSnackBar.findViewById(R.id.snackbar_text)
        updateSnackbarText.visibility = View.VISIBLE

        // A local lookup shadows the productLogo field; it only attaches the long-click listener
        // used by the demo cycle.
        val productLogo = mainView.findViewById<View>(R.id.product_logo)
        productLogo.setOnLongClickListener(this)

        return mainView
    }

    /**
     * Runs on the main activity's handler to hide snackBar; a weak reference means a pending post
     * does not keep the fragment reachable, and it does nothing once the fragment is gone.
     */
    private class SnackbarHideTask(fragmentHeader: FragmentHeader) : Runnable {

        private val fragmentRef = WeakReference(fragmentHeader)

        override fun run() {
            val fragmentHeader = fragmentRef.get() ?: return
            fragmentHeader.snackBar?.let { sb ->
                sb.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the update snackbar, slides the general one up over 600 ms, sets the text, then
     * schedules the hide task.
     */
    fun showSnackbar(message: String?) {
        // only one snackbar at a time
        updateSnackBar.visibility = View.GONE

        val whichMode = Slide(Gravity.BOTTOM)
        whichMode.setDuration(600)
                .addTarget(snackBar!!)
        // The transition starts on the snackbar's grandparent, while the Slide targets only the
        // snackbar, so only the snackbar's change is animated.
        val viewParent = snackBar!!.parent.parent as ViewGroup
        TransitionManager.beginDelayedTransition(viewParent, whichMode)
        snackBar!!.visibility = View.VISIBLE
        snackbarTxt.text = message
        val mainActivity = ActivityMain.getInstance()
        if (mainActivity != null) {
            val handler = mainActivity.mainHandler
            // Removing the pending task first restarts the countdown: calls 5 s apart hide the bar
            // 10 s after the second call. With no ActivityMain instance, no hide is scheduled and
            // only a button hides the bar.
            handler.removeCallbacks(snackbarHideTask!!)
            handler.postDelayed(snackbarHideTask!!, 10000)
        }
    }

    /**
     * Hides the general snackbar and slides the update one up over one second. It has no timed
     * hide; it stays until its hide button is tapped.
     */
    fun showUpdateInfo(updateInfo: VersionConfig.UpdateMessage) {
        // only one snackbar at a time
        snackBar?.visibility = View.GONE
        //check if we need show the app store button and if we have a url
        val showAppStore = updateInfo.showAppStoreButton
        // The app store button needs both showAppStoreButton true and a non-empty URL; a null flag
        // counts as false.
        if (showAppStore != null && showAppStore) {
            val appStoreUrl = updateInfo.androidAppStoreUrl
            if (!appStoreUrl.isNullOrEmpty()) {
                updateSnackbarAppStoreButton.visibility = View.VISIBLE
                appStoreUrl?.let {
                    this.appStoreUrl = it
                }
            } else {
                // no url so hide button
                updateSnackbarAppStoreButton.visibility = View.GONE
            }
        } else {
            // hide the button
            updateSnackbarAppStoreButton.visibility = View.GONE
        }
        // set the message text
        updateSnackbarText.text = updateInfo.message
        //check we have some message link linking and that we have a url to link to
        if (!updateInfo.linkText.isNullOrEmpty() && !updateInfo.linkTextUrl.isNullOrEmpty() ) {
            // Links are added only when both the link text and its URL are non-empty; each match
            // in the message then links to linkTextUrl.
            updateInfo.linkText?.let { linkText ->
                updateInfo.linkTextUrl?.let { linkTextUrl  ->
                    val transformFilter = Linkify.TransformFilter {  match, url
                        -> linkTransform(linkTextUrl, match, url) }
                    // linkText is compiled as a regular expression, so characters such as '.' or
                    // '(' keep their pattern meaning, and text that is not a valid pattern makes
                    // Pattern.compile throw PatternSyntaxException.
                    val linkPattern = Pattern.compile(linkText)
                    // With no scheme and no match filter, every match of the pattern is linked,
                    // and linkTransform replaces each matched text with the fixed URL.
                    Linkify.addLinks(updateSnackbarText , linkPattern, null, null, transformFilter)
                }
            }
        }

        val whichMode = Slide(Gravity.BOTTOM)
        whichMode.setDuration(1000)
            .addTarget(updateSnackBar)
        // This transition starts on the update snackbar's direct parent, one level up, unlike
        // showSnackbar which starts two levels up.
        val viewParent = updateSnackBar.parent as ViewGroup
        TransitionManager.beginDelayedTransition(viewParent, whichMode)
        updateSnackBar.visibility = View.VISIBLE
    }

    /**
     * Reverses onResume. An IllegalArgumentException from unregistering is reported, not thrown. A
     * pending snackbar hide is cancelled, so a snackbar visible at pause stays up until a button
     * or a new showSnackbar hides it.
     */
    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            CommonFuncs.reportCrash(e)
        }
        if (snackbarHideTask != null) {
            val mainActivity = ActivityMain.getInstance()
            if (mainActivity != null) {
                val handler = mainActivity.mainHandler
                handler.removeCallbacks(snackbarHideTask!!)
            }
        }
        // This also clears the shared shown flag, which lets onResume show the dialog again.
        dismissWhiteGloveDialog()

        disposables.clear()
    }
    /**
     * All header navigation goes through AppUtils.showMainMessage with the hosting activity, a
     * fragment name and an animation resource; callers pass 0 for the summary and help targets.
     */
    private fun navigate(to: String?, anim: Int) {
        AppUtils.showMainMessage(activity, to, anim)
    }

    /**
     * Does nothing when the activity has no header_layout. The loading, setup and error screens
     * listed, the empty string among them, get a hidden header; any other status gets the full
     * layout. Each toggle is then checked from status, so one status can check tabs in several
     * rows, for example FragmentMonitorEdit checks all three monitors tabs.
     */
    fun updateTabSelection(status: String?) {
        val headerLayout = requireActivity().findViewById<View>(R.id.header_layout) ?: return

        if (status == "FragmentAA4Error" || status == "FragmentTechSetupDealerPin"
            || status == "FragmentLoading" || status == "FragmentTechSetupDMDimOffset"
            || status == "FragmentTechSetupActivationCode" || status == "FragmentUpdateWallScreen"
            || status == "FragmentPreloading" || status == "FragmentUpgradeInstructions"
            || status == "FragmentStatusInfo" || status == "FragmentInCompatible"
            || status == "FragmentMultipleSystems" || status == ""
            || status == "FragmentPostLoading" || status == "FragmentTechSetupWhiteGloveLights"
            || status == "FragmentTechSetupLaunch" || status == "FragmentTechSetupDealerPhone"
            || status == "FragmentLoadingNoMyUsb" ||  status == "FragmentActivation"
            || status == "FragmentUpdateScreen" || status == "FragmentTechSetupPassword"
        ) {
            applyTabVisibility(headerLayout, false, status)
        } else {
            applyTabVisibility(headerLayout, true, status)
        }

        // Each checked state is assigned on every call, so checks left by a previous status, or
        // set by a click handler, are replaced.
        tabZones!!.isChecked = status == "FragmentZones"

        // Program days, program time and the programs list all check the programs tab.
        if (status == "FragmentProgramSetDays" || status == "FragmentProgramSetTime"
            || status == "FragmentPrograms") {
            tabPrograms!!.isChecked = true
        } else {
            tabPrograms!!.isChecked = false
        }

        // Monitor edit and auto-action edit screens check the aircon monitors tab just as they
        // check the lights and things monitors tabs below.
        tabMonitors!!.isChecked = status == "FragmentAirconMonitors"
                || status == "FragmentMonitorEdit"
                || status == "FragmentAutoActionEdit"
                || status == "FragmentMonitorEditPhone"

        tabAircon!!.isChecked = status == "FragmentAircon"

        // Setup covers the general setup screens as well as the aircon ones, such as
        // FragmentRemoteAccess and FragmentZoneLog.
        tabSetUp!!.isChecked = status in listOf("FragmentAirconsSetup", "FragmentZoneSetup", "FragmentRenameSystem", "FragmentRenameAircon", "FragmentAdvanced",
        "FragmentRemoteAccess", "FragmentRemoteAccessLog", "FragmentGoogleHome", "FragmentLockSetting", "FragmentIntegration", "FragmentRFSetup",
        "FragmentSetupHueSensors","FragmentSetupMyAuto", "FragmentGarageDoorSecurityPinSetting",
        "FragmentManageTspBackup", "FragmentRestoreBackup",
        "FragmentAdvancedSetup",  "FragmentSetLocation", "FragmentRenameDevice", "FragmentZoneRenameAndSetupSensor",
         "FragmentEnergyMonitoring", "FragmentAnalyticsLog", "FragmentZoneLog")

        // hide help on the setup fragments
        if ( status in listOf("FragmentAirconsSetup", "FragmentZoneSetup", "FragmentAdvanced", "FragmentRenameAircon", "FragmentRenameSystem",
                    "FragmentRemoteAccessLog", "FragmentGoogleHome", "FragmentLockSetting",
                    "FragmentIntegration", "FragmentRFSetup", "FragmentSetupHueSensors","FragmentSetupMyAuto",
                    "FragmentGarageDoorSecurityPinSetting", "FragmentManageTspBackup", "FragmentRestoreBackup", "FragmentSetLocation", "FragmentZoneRenameAndSetupSensor", "FragmentRenameDevice")
        ) {
            tabHelp!!.visibility = View.INVISIBLE
        } else if (status == "FragmentAdvancedSetup"){
            // FragmentAdvancedSetup hides help when AppUtils.isVams is set or the package name
            // matches; any status not in the list above shows help.
            if (AppUtils.isVams){
                tabHelp!!.visibility = View.INVISIBLE
            } else  {
                if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                    tabHelp!!.visibility = View.INVISIBLE
                } else {
                    tabHelp!!.visibility = View.VISIBLE
                }
            }
        }  else {
            tabHelp!!.visibility = View.VISIBLE
        }

        // On the help screen both the help toggle and the tab of the screen recorded in
        // lastAirconFragment are checked. Example: a last value of FragmentProgramSetTime checks
        // programs together with help.
        if (status == "FragmentAirconHelp") {
            tabHelp!!.isChecked = true
            val lastAircon = SharedPreferencesStore.lastAirconFragment
            when (lastAircon) {
                "FragmentAircon" -> tabAircon!!.isChecked = true
                "FragmentPrograms" -> tabPrograms!!.isChecked = true
                "FragmentProgramSetTime" -> tabPrograms!!.isChecked = true
                "FragmentAirconsSetup" -> tabSetUp!!.isChecked = true
                "FragmentAirconMonitors" -> tabMonitors!!.isChecked = true
                "FragmentZones" -> tabZones!!.isChecked = true
            }
        } else {
            tabHelp!!.isChecked = false
        }

        // The lights alarm time screen checks the lights summary tab, and scene time checks the
        // lights scenes tab.
        tabLightsSummary!!.isChecked = status == "FragmentLightsSummary" || status == "FragmentLightsAlarmSetTime"
        tabLightsDetail!!.isChecked = status == "FragmentLights"
        tabLightsScenes!!.isChecked = status == "FragmentLightsScenes"  || status == "FragmentSceneSetTime"
        tabLightsMonitors!!.isChecked = status == "FragmentLightsMonitors"  || status == "FragmentMonitorEdit"
                || status == "FragmentAutoActionEdit" || status == "FragmentMonitorEditPhone"

        // The lights setup tab stays checked across the shared setup screens, matching the bar
        // choice in applyTabVisibility.
        tabLightsSetup!!.isChecked = status == "FragmentLightsSetup"
                || status == "FragmentLightsGroupsRename" || status == "FragmentLightsRenameLight"
                || status == "FragmentLightsWizard" || status == "FragmentAdvanced"
                 || status == "FragmentRenameSystem" || status == "FragmentRemoteAccess" || status == "FragmentRemoteAccessLog"
                 || status == "FragmentGoogleHome" || status == "FragmentLockSetting"
                 || status == "FragmentIntegration" || status == "FragmentRFSetup" || status == "FragmentSetupHueSensors"
                 || status  == "FragmentGarageDoorSecurityPinSetting"
                 || status  == "FragmentManageTspBackup" || status  == "FragmentRestoreBackup"
                 || status  == "FragmentSetLocation" || status  == "FragmentRenameDevice"
                || status  == "FragmentAdvancedSetup"


        // hide help on the setup fragments
        if ( status != null && (status  in listOf("FragmentRenameSystem", "FragmentRFSetup", "FragmentGarageDoorSecurityPinSetting", "FragmentSetLocation", "FragmentRemoteAccessLog", "FragmentRestoreBackup",
                    "FragmentIntegration", "FragmentLockSetting", "FragmentAdvanced",
                    "FragmentManageTspBackup", "FragmentRenameDevice",  "FragmentSetupHueSensors", "FragmentGoogleHome"))
        ) {
            // This list differs from the aircon one: for example FragmentSetupMyAuto and
            // FragmentAdvancedSetup hide or may hide aircon help but keep the lights and things
            // help tabs visible.
            tabLightsHelp!!.visibility = View.INVISIBLE
            tabThingsHelp!!.visibility = View.INVISIBLE
        } else {
            tabLightsHelp!!.visibility = View.VISIBLE
            tabThingsHelp!!.visibility = View.VISIBLE
        }

        // On the lights help screen the tab recorded in lastLightsFragment is checked as well, in
        // the same way as aircon help.
        if (status == "FragmentLightsHelp") {
            tabLightsHelp!!.isChecked = true
            val lastLights = SharedPreferencesStore.lastLightsFragment
            when (lastLights) {
                "FragmentLightsSummary" -> tabLightsSummary!!.isChecked = true
                "FragmentLights" -> tabLightsDetail!!.isChecked = true
                "FragmentLightsMonitors" -> tabLightsMonitors!!.isChecked = true
                "FragmentLightsScenes" -> tabLightsScenes!!.isChecked = true
                "FragmentLightsSetup" -> tabLightsSetup!!.isChecked = true
            }
        } else {
            tabLightsHelp!!.isChecked = false
        }

        // The things groups tab is checked only for the exact name FragmentThings, not for other
        // things screens.
        tabThingsSummary!!.isChecked = status == "FragmentThingsSummary"
        tabThingsGroups!!.isChecked =  status == "FragmentThings"
        tabThingsScenes!!.isChecked = status == "FragmentThingsScenes"
        tabThingsMonitors!!.isChecked = status == "FragmentThingsMonitors"  || status == "FragmentMonitorEdit"
                || status == "FragmentAutoActionEdit" || status == "FragmentMonitorEditPhone"
        // Things setup stays checked across the shared setup screens and the things rename
        // screens.
        tabThingsSetup!!.isChecked = status == "FragmentThingsSetup" || status == "FragmentThingsGroupsRename"
                 || status == "FragmentAdvanced"
                 || status == "FragmentThingsRename" || status == "FragmentAdvancedSetup"
                 || status == "FragmentRemoteAccess" || status == "FragmentRemoteAccessLog"
                 || status == "FragmentRenameSystem" || status == "FragmentSetLocation"
                 || status == "FragmentRenameDevice" || status  == "FragmentThingsRenameSingleThing"
                || status  == "FragmentSetupHueSensors"
                 || status  == "FragmentGarageDoorSecurityPinSetting" || status  == "FragmentManageTspBackup" || status  == "FragmentRestoreBackup"
                 || status  == "FragmentLockSetting" || status  == "FragmentIntegration" || status  == "FragmentRFSetup"
                 || status  == "FragmentGoogleHome"

        // On the things help screen the tab recorded in lastThingsFragment is checked too.
        if (status == "FragmentThingsHelp") {
            tabThingsHelp!!.isChecked = true
            val lastThings = SharedPreferencesStore.lastThingsFragment
            when (lastThings) {
                "FragmentThingsSummary" -> tabThingsSummary!!.isChecked = true
                "FragmentThings" -> tabThingsGroups!!.isChecked = true
                "FragmentThingsMonitors" -> tabThingsMonitors!!.isChecked = true
                "FragmentThingsScenes" -> tabThingsScenes!!.isChecked = true
                "FragmentThingsSetup" -> tabThingsSetup!!.isChecked = true
            }

        } else {
            tabThingsHelp!!.isChecked = false
        }
    }

    override fun onResume() {
        super.onResume()
        // These four actions are the ones HeaderUpdateReceiver handles; any other action reaching
        // it is ignored.
        val filter = IntentFilter("com.renrilin.advantage.numberOfAirconsUpdate")
        filter.addAction("com.renrilin.advantage.systemDataUpdate")
        filter.addAction("com.renrilin.advantage.numberOfThingsUpdate")
        filter.addAction("com.renrilin.advantage.locksDataUpdate")

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter)
        // Logos are set from the current aircon count before the tab refresh.
        synchronized(MasterStore::class.java) {
            val noOfAircons = MasterStore.getInstance().masterData.aircons.size
            updateLogos(noOfAircons)
        }
        val status = NetworkAwareActivity.statusText.get()
        // The tab refresh is skipped while no status text has been set yet.
        if (status != null) {
            updateTabSelection(status)
        }
        AirconFunctions.getCurrentAirconKey()
        updateProductLogo()

        // The dialog is shown only when the activity flag is set, no activation code exists, and
        // no instance has shown it since the last dismiss.
        if (ActivityMain.whiteGloveFlag.get() &&
            (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.noCode) &&
            !whiteGloveShown
        ) {
            showWhiteGloveDialog()
        }
        // The locks and doorbell subscription exists only without the service installed.
        // combineLatest emits once both subjects have emitted and again on each change of either;
        // each onResume adds one subscription and onPause clears it.
        if (!org.koin.java.KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled()) {
            // subscribe to locks and doorbell status changes

            disposables.add(
                    Observable.combineLatest(
                            doorbellsRepository.initialisedSubject.hide(),
                            locksRepository.hasLocksSubject.hide(),
                            { doors, locks ->
                                doorbellPresent = doors
                                // The flags are stored inside the combiner, and the subscriber on
                                // the main thread reads them to set the apps tab.
                                locksPresent = locks
                                true  // dummy value
                            }
                    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { _ ->
                                setAppsTabVisible(doorbellPresent, locksPresent)
                                Timber.d("MyView header updated")
                            }
            )
        }
    }

    /**
     * Routes taps by view id. Tab taps check their toggle before navigating, and the slide
     * direction depends on the current status.
     */
    override fun onClick(view: View) {
        when (view.id) {
            //Aircon Tab Buttons
            R.id.Aircon -> {
                tabAircon!!.isChecked = true
                navigate("FragmentAircon", R.anim.slide_out_right)
            }
            // Zones slides left when coming from FragmentAircon and right from anywhere else.
            R.id.Zones -> {
                tabZones!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentAircon") {
                    navigate("FragmentZones", R.anim.slide_out_left)
                } else {
                    navigate("FragmentZones", R.anim.slide_out_right)
                }
            }
            // Programs slides left from zones or aircon and right otherwise.
            R.id.Programs -> {
                tabPrograms!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentZones"
                    || NetworkAwareActivity.statusText.get() == "FragmentAircon") {
                    navigate("FragmentPrograms", R.anim.slide_out_left)
                } else {
                    navigate("FragmentPrograms", R.anim.slide_out_right)
                }
            }
            // Monitors slides right only when coming from setup or help and left from everywhere
            // else.
            R.id.myair_monitors -> {
                tabMonitors!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() != "FragmentAirconsSetup" && NetworkAwareActivity.statusText.get() != "FragmentAirconHelp") {
                    navigate("FragmentAirconMonitors", R.anim.slide_out_left)
                } else {
                    navigate("FragmentAirconMonitors", R.anim.slide_out_right)
                }
            }
            // Setup slides left when coming from the listed main screens and right from any other
            // screen.
            R.id.SetUp -> {
                tabSetUp!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() != "FragmentZones"
                    && NetworkAwareActivity.statusText.get() != "FragmentAircon"
                    && NetworkAwareActivity.statusText.get() != "FragmentPrograms"
                    && NetworkAwareActivity.statusText.get() != "FragmentLights"
                    && NetworkAwareActivity.statusText.get() != "FragmentAirconMonitors"
                ) {
                    navigate("FragmentAirconsSetup", R.anim.slide_out_right)
                } else {
                    navigate("FragmentAirconsSetup", R.anim.slide_out_left)
                }
            }
            // The summary tab always opens the multi-aircon screen, with no toggle change.
            R.id.Summary -> navigate("FragmentMultipleAircon", 0)
            // Help works as a toggle: a second tap on the help screen returns to
            // lastAirconFragment, using lastSetupFragment in place of the setup list when it is
            // non-empty.
            R.id.Help -> {
                if ("FragmentAirconHelp" == NetworkAwareActivity.statusText.get()) {
                    var status = SharedPreferencesStore.lastAirconFragment
                    // FragmentPrograms.reopenOnResume is set before going back to the programs
                    // screen.
                    if (status == "FragmentPrograms") {FragmentPrograms.reopenOnResume = true }
                    if (status == "FragmentAirconsSetup") {
                        val lastSetupFragment = SharedPreferencesStore.lastSetupFragment
                        if (!lastSetupFragment.isNullOrEmpty()) {
                            status = SharedPreferencesStore.lastSetupFragment
                        }
                    }
                    AppUtils.showMainMessage(activity, status, 0)
                } else {
                    navigate("FragmentAirconHelp", 0)
                }
            }
            //Lights Tab buttons
            R.id.lights_summary -> {
                tabLightsSummary!!.isChecked = true
                navigate("FragmentLightsSummary", R.anim.slide_out_right)
            }
            // Detail slides left from the lights summary and right otherwise.
            R.id.lights_detail -> {
                tabLightsDetail!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentLightsSummary") {
                    navigate("FragmentLights", R.anim.slide_out_left)
                } else {
                    navigate("FragmentLights", R.anim.slide_out_right)
                }
            }
            // Lights monitors slides right from setup or help and left otherwise; scenes below
            // also treats monitors as coming from the right.
            R.id.lights_monitors -> {
                tabLightsMonitors!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentLightsSetup"
                    || NetworkAwareActivity.statusText.get() == "FragmentLightsHelp") {
                    navigate("FragmentLightsMonitors", R.anim.slide_out_right)
                } else {
                    navigate("FragmentLightsMonitors", R.anim.slide_out_left)
                }
            }
            R.id.lights_scenes -> {
                tabLightsScenes!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentLightsSetup"
                    || NetworkAwareActivity.statusText.get() == "FragmentLightsHelp"
                    || NetworkAwareActivity.statusText.get() == "FragmentLightsMonitors") {
                    navigate("FragmentLightsScenes", R.anim.slide_out_right)
                } else {
                    navigate("FragmentLightsScenes", R.anim.slide_out_left)
                }
            }
            R.id.lights_setup -> {
                tabLightsSetup!!.isChecked = true
                navigate("FragmentLightsSetup", R.anim.slide_out_left)
            }
            // Lights help toggles back to lastLightsFragment, with the same substitution of
            // lastSetupFragment as aircon help.
            R.id.lights_help -> {
                if ("FragmentLightsHelp" == NetworkAwareActivity.statusText.get()) {
                    var status = SharedPreferencesStore.lastLightsFragment
                    if (status == "FragmentLightsSetup") {
                        val lastSetupFragment = SharedPreferencesStore.lastSetupFragment
                        if (!lastSetupFragment.isNullOrEmpty()) {
                            status = SharedPreferencesStore.lastSetupFragment
                        }
                    }
                    AppUtils.showMainMessage(activity, status, 0)
                } else {
                    navigate("FragmentLightsHelp", 0)
                }
            }

            //Things Tab buttons
            R.id.things_summary -> {
                tabThingsSummary!!.isChecked = true
                navigate("FragmentThingsSummary", R.anim.slide_out_right)
            }
            // Groups slides left from the things summary and right otherwise.
            R.id.things_groups -> {
                tabThingsGroups!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentThingsSummary") {
                    navigate("FragmentThings", R.anim.slide_out_left)
                } else {
                    navigate("FragmentThings", R.anim.slide_out_right)
                }
            }
            R.id.things_monitors -> {
                tabThingsMonitors!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentThingsSetup"
                    || NetworkAwareActivity.statusText.get() == "FragmentThingsHelp") {
                    navigate("FragmentThingsMonitors", R.anim.slide_out_right)
                } else {
                    navigate("FragmentThingsMonitors", R.anim.slide_out_left)
                }
            }
            R.id.things_scenes -> {
                tabThingsScenes!!.isChecked = true
                if (NetworkAwareActivity.statusText.get() == "FragmentThingsSetup"
                    || NetworkAwareActivity.statusText.get() == "FragmentThingsHelp"
                    || NetworkAwareActivity.statusText.get() == "FragmentThingsMonitors") {
                    navigate("FragmentThingsScenes", R.anim.slide_out_right)
                } else {
                    navigate("FragmentThingsScenes", R.anim.slide_out_left)
                }
            }
            R.id.things_setup -> {
                tabThingsSetup!!.isChecked = true
                navigate("FragmentThingsSetup", R.anim.slide_out_left)
            }
            // Things help toggles back to lastThingsFragment, with the same setup substitution.
            R.id.things_help -> {
                if ("FragmentThingsHelp" == NetworkAwareActivity.statusText.get()) {
                    var status = SharedPreferencesStore.lastThingsFragment
                    if (status == "FragmentThingsSetup") {
                        val lastSetupFragment = SharedPreferencesStore.lastSetupFragment
                        if (!lastSetupFragment.isNullOrEmpty()) {
                            status = SharedPreferencesStore.lastSetupFragment
                        }
                    }
                    AppUtils.showMainMessage(activity, status, 0)
                } else {
                    navigate("FragmentThingsHelp", 0)
                }
            }
            // If VersionCheckThread finds any service installed, the update screen opens instead
            // of the lights section.
            R.id.tab_lights -> {
                if (VersionCheckThread.getInstance(requireContext()).isAaServiceAnyInstalled(requireContext())) {
                    navigate("FragmentUpdateScreen", 0)
                } else {
                    var enterAt = SharedPreferencesStore.lastLightsFragment
                    synchronized(MasterStore::class.java) {
                        val masterData = MasterStore.getInstance()
                        val drawThingsTab = masterData.masterData.system.drawThingsTab
                        // When the things tab is drawn, a saved summary, scenes or monitors screen
                        // is mapped to FragmentLights, since applyTabVisibility can hide those
                        // tabs in that configuration.
                        if (drawThingsTab != null && drawThingsTab
                            && (enterAt == "FragmentLightsScenes"|| enterAt == "FragmentLightsSummary"
                                    || enterAt == "FragmentLightsMonitors")
                        ) {
                            enterAt = "FragmentLights"
                        }
                    }
                    navigate(enterAt, R.anim.slide_out_right)
                }
            }

            R.id.tab_things -> {
                var thingsStatus = SharedPreferencesStore.lastThingsFragment
                synchronized(MasterStore::class.java) {
                    val masterData = MasterStore.getInstance()
                    // Null lists count as empty, and only things and sensors are counted here.
                    // With none, a saved groups or setup screen is redirected to the summary.
                    val assumeShowThings = (masterData.masterData.myThings.things?.size ?: 0) > 0
                            || (masterData.masterData.mySensors.sensors?.size ?: 0) > 0
                    if (!assumeShowThings) {
                        if (thingsStatus == "FragmentThings"  || thingsStatus == "FragmentThingsSetup") {
                            thingsStatus = "FragmentThingsSummary"
                        }
                    }
                }
                navigate(thingsStatus, R.anim.slide_out_right)
            }

            // With exactly one aircon, its first map entry is made current and the last aircon
            // screen is reopened; any other count, zero included, opens FragmentMultipleAircon.
            R.id.tab_myair -> synchronized(MasterStore::class.java) {
                val masterData = MasterStore.getInstance()
                if (masterData.masterData.aircons.size == 1) {
                    val withEntry = masterData.masterData.aircons.entries.iterator()
                    if (withEntry.hasNext()) masterData.setCurrentAirconKey(withEntry.next().key)
                    var enterAt = SharedPreferencesStore.lastAirconFragment
                    // The multi-aircon summary makes no sense for one aircon, so FragmentAircon
                    // takes its place.
                    if (enterAt == "FragmentMultipleAircon") {
                        enterAt = "FragmentAircon"
                    }
                    val thingsTabSetting = masterData.masterData.system.drawThingsTab
                    // When the things tab is drawn, programs and monitors are mapped to
                    // FragmentAircon because applyTabVisibility can hide those tabs then.
                    if (thingsTabSetting != null && thingsTabSetting
                        && (enterAt == "FragmentPrograms" || enterAt == "FragmentAirconMonitors")
                    ) {
                        enterAt = "FragmentAircon"
                    }
                    navigate(enterAt, R.anim.slide_out_right)
                } else {
                    navigate("FragmentMultipleAircon", R.anim.slide_out_right)
                }
            }
            R.id.tab_apps -> navigate("FRAGMENT_TAG_APPS_TAB_PACKAGE", R.anim.slide_out_left)

            // Cancels the pending timed hide before hiding, so no stale post runs later.
            R.id.hide_snackbar_button -> {
                val mainActivity = ActivityMain.getInstance()
                if (mainActivity != null) {
                    val handler = mainActivity.mainHandler
                    handler.removeCallbacks(snackbarHideTask!!)
                }
                snackBar!!.visibility = View.GONE
            }
            R.id.undo_button -> {
                // Builds a Scene with id s0 and name undo and runs it through LightFunctions, then
                // hides the snackbar in the same way as the hide button.
                val scene = Scene("s0", "undo", "")
                LightFunctions.getInstance().runLightScene(view.context, scene)
                val mainActivity = ActivityMain.getInstance()
                if (mainActivity != null) {
                    val handler = mainActivity.mainHandler
                    handler.removeCallbacks(snackbarHideTask!!)
                }
                snackBar!!.visibility = View.GONE
            }
            // Opens the URL saved by showUpdateInfo with ACTION_VIEW.
            R.id.app_store_button -> {
                val appStoreLinkIntent = Intent(Intent.ACTION_VIEW)
                appStoreLinkIntent.setData(Uri.parse(appStoreUrl))
                appStoreLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(appStoreLinkIntent)
            }

            // Slides the update snackbar out over one second, using the same parent as
            // showUpdateInfo.
            R.id.hide_update_snackbar_button -> {
                val whichMode = Slide(Gravity.BOTTOM)
                whichMode.setDuration(1000)
                    .addTarget(updateSnackBar)
                val viewParent = updateSnackBar.parent as ViewGroup
                TransitionManager.beginDelayedTransition(viewParent, whichMode)
                updateSnackBar.visibility = View.GONE
            }
        }
    }

    /**
     * Long presses on the logo and the section tabs act only on a demo build. Each press moves the
     * stored demo mode one step, reapplies demo data, opens that mode's first screen and then
     * refreshes logos and tabs. Every other view, the blurb and apps tab included, just returns
     * true.
     */
    override fun onLongClick(view: View): Boolean {
        when (view.id) {
            R.id.product_logo, R.id.tab_lights, R.id.tab_myair, R.id.tab_things -> if (hardwareInfo.isDemoBuildDetected()) {
                synchronized(MasterStore::class.java) {
                    val masterData = MasterStore.getInstance()
                    // Inside the inline synchronized block, return false leaves onLongClick
                    // completely, and the lock is released; it happens only when no activity is
                    // attached.
                    val mainActivity = activity as ActivityMain? ?: return false
                    val demoSystemData = DemoSystemData()
                    Timber.d("Changing demo state")
                    val currentDemoState = SharedPreferencesStore.getDemoMode(context)
                    // The cycle goes DEMO_MODE_MYAIR5 to LEVEL_ONE, then FOUR or FIVE by package,
                    // then FOUR to TWO, NINE, ZERO, TEN, ELEVEN, THIRTEEN, TWELVE and back. FIVE
                    // returns to ONE and THREE joins at the reset; DEMO_MODE_ZONE10 and SEVEN
                    // alternate. An unmatched mode changes nothing but still refreshes.
                    if (currentDemoState == SharedPreferencesStore.DEMO_MODE_MYAIR5) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_ONE)
                        demoSystemData.applyConfig(view.context, false, false,  true, false, false, false)
                        mainActivity.showFragment("FragmentAircon", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_ONE) {
                        val agent: String? = ActivityMain.packageNameRef
                        if (agent != null && agent.contains("myair5")) {
                            SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_FOUR)
                            demoSystemData.applyConfig(view.context, true, false, true, false, false, false)
                            mainActivity.showFragment("FragmentMultipleAircon", 0)
                        } else {
                            SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_FIVE)
                            demoSystemData.applyConfig(view.context, false, true, true, false, false, false)
                            mainActivity.showFragment("FragmentAircon", 0)
                        }
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_FOUR) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_TWO)
                        demoSystemData.applyConfig(view.context, false,false, false, true, false, false)
                        mainActivity.showFragment("FragmentLightsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_TWO) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_NINE)
                        demoSystemData.applyConfig(view.context, false, false, true, false,  true, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_NINE) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_ZERO)
                        demoSystemData.applyConfig(view.context, false, false, true, true, false, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_ZERO) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_TEN)
                        demoSystemData.applyConfig(view.context, false, false, false, true,  true, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_TEN) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_ELEVEN)
                        demoSystemData.applyConfig(view.context, false, false,  true, true, true, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_ELEVEN) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_THIRTEEN)
                        demoSystemData.applyConfig(view.context, false, false,  true, true, true, true)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_THIRTEEN) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_TWELVE)
                        demoSystemData.applyConfig(view.context, true,false, true, true, true, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_TWELVE
                        || currentDemoState == SharedPreferencesStore.LEVEL_THREE) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.DEMO_MODE_MYAIR5)
                        demoSystemData.applyConfig(view.context, false, false, false, false,  true, false)
                        mainActivity.showFragment("FragmentThingsSummary", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_FIVE) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_ONE)
                        demoSystemData.applyConfig(view.context, false, false, true, false, false, false)
                        // until the cloud sends real data ,do this
                        val system = masterData.masterData.system
                        // The flags are set directly because applyTabVisibility returns early
                        // while either flag is null.
                        system.hasAircons = true
                        system.hasLights = false
                        mainActivity.showFragment("FragmentAircon", 0)
                    } else if (currentDemoState == SharedPreferencesStore.DEMO_MODE_ZONE10) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.LEVEL_SEVEN)
                        demoSystemData.applyZone10e(view.context, true)
                        // until the cloud sends real data ,do this
                        val system = masterData.masterData.system
                        system.hasAircons = true
                        system.hasLights = false
                        mainActivity.showFragment( "FragmentZones", 0)
                    } else if (currentDemoState == SharedPreferencesStore.LEVEL_SEVEN) {
                        SharedPreferencesStore.setDemoMode(context, SharedPreferencesStore.DEMO_MODE_ZONE10)
                        demoSystemData.applyZone10e(view.context, false)
                        // until the cloud sends real data ,do this
                        val system = masterData.masterData.system
                        system.hasAircons = true
                        system.hasLights = false
                        mainActivity.showFragment("FragmentZones", 0)
                    }
                    // Logos and tabs are refreshed inside the lock so they reflect the demo data
                    // just applied.
                    updateLogos(masterData.masterData.aircons.size)
                    updateProductLogo()
                    updateTabSelection(NetworkAwareActivity.statusText.get())
                }
            }
        }
        // The long press is reported as handled even when nothing changed.
        return true
    }
}
