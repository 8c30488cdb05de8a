package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.jsondata.VersionConfig
import com.renrilin.advantage.launcher.fragments.AppDrawerFragment2
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.services.AppLifeCycle
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The main screen: FragmentHeader (the tab bar) above one screen fragment, chosen by tag.
 */
class ActivityMain : NetworkAwareActivity(), ListenerFragment.Listener {

    val mainHandler = Handler(Looper.getMainLooper())

    private val header: FragmentHeader?
        get() = supportFragmentManager.findFragmentByTag(HEADER_TAG) as FragmentHeader?

    /**
     * Leaves the loading screen: for the choice of systems once the phone's search finds one, and
     * for the screen getLastViewedFragment works out once the chosen system's data comes.
     */
    private val loadingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (statusText.get() != "FragmentLoading") return
            if (intent.action == "com.renrilin.advantage.systemDataUpdate") {
                onFinished()
            } else if (MasterStore.commsState.get() == MasterStore.COMMS_STATE_SEARCHING) {
                showFragment("FragmentMultipleSystems", 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        org.koin.java.KoinJavaComponent.get<AppLifeCycle>(AppLifeCycle::class.java).observeLifecycle(lifecycle)
        instanceRef = WeakReference(this)
        packageNameRef = packageName
        setContentView(R.layout.activity_main)
        supportFragmentManager.beginTransaction()
            .replace(R.id.header_layout, FragmentHeader(), HEADER_TAG)
            .commitNow()
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(loadingReceiver,
            IntentFilter("com.renrilin.advantage.systemDataUpdate").apply { addAction("com.renrilin.advantage.systemDiscovered") })
        refreshNetworkState(this)
        startPollingThread()
        acceptingData.set(true)
        if (!hardwareInfo.isAaServiceInstalled()) {
            // A search left by an earlier main screen goes on for this one.
            stopLocalSearch.set(false)
            if (!RunnableFindLocalSystems.isRunning.get()) Thread(networkHelper).start()
        }
        showFragment("FragmentLoading", 0)
    }

    override fun onDestroy() {
        acceptingData.set(false)
        stopLocalSearch.set(true)
        stopPollingAndNetwork()
        unregisterNetworkReceiver()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadingReceiver)
        if (instanceRef.get() === this) instanceRef = WeakReference(null)
        super.onDestroy()
    }

    private val hardwareInfo: HardwareDetector
        get() = org.koin.java.KoinJavaComponent.get(HardwareDetector::class.java)

    /**
     * Shows the screen named by [tag] below the header; [anim] is the exit animation of the screen
     * it replaces (0: none). A tag whose screen the app doesn't hold is logged and nothing changes.
     */
    fun showFragment(tag: String?, anim: Int) {
        if (tag == null) return
        val className = fragmentClasses[tag]
        if (className == null) {
            Timber.w("No screen for tag %s", tag)
            return
        }
        val fragment: Fragment = try {
            supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
        } catch (e: Exception) {
            Timber.w(e, "Screen %s for tag %s is not in this build", className, tag)
            return
        }
        statusText.set(tag)
        SharedPreferencesStore.saveLastViewedFragment(this, tag)
        val transaction = supportFragmentManager.beginTransaction()
        if (anim != 0) transaction.setCustomAnimations(0, anim)
        transaction.replace(R.id.main_fragment_container, fragment, tag).commitNowAllowingStateLoss()
        header?.takeIf { it.view != null }?.updateTabSelection(tag)
    }

    /** As [showFragment], handing [message] to the new screen through [pendingMessage]. */
    fun showFragmentWithMessage(tag: String?, anim: Int, message: String?) {
        pendingMessage.set(message)
        showFragment(tag, anim)
    }

    fun showHeaderMessage(message: String?) {
        header?.showSnackbar(message)
    }

    /** The phone app can't work with the system until updated: the header's update bar says so. */
    fun displayUpdateSnackBar(entry: VersionConfig.UpdateMessage) {
        header?.showUpdateInfo(entry)
    }

    /** The phone app is too old for the system: a dialog says so, its button opens the store page. */
    fun showAppNeedUpdateDialog(entry: VersionConfig.UpdateMessage) {
        val builder = AlertDialog.Builder(this).setMessage(entry.message).setCancelable(false)
        val url = entry.androidAppStoreUrl
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            if (entry.showAppStoreButton == true && !url.isNullOrEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        builder.show()
    }

    /** Talks to the chosen system on the LAN from now on: its address and data, then polling. */
    fun useDevice(md: MasterData) {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().ipAddress = md.wifiIpAddress
            MasterStore.getInstance().updateLocalStoreAndBroadcast(this, md, false)
        }
        startNetworkThread(this)
        showFragment("FragmentLoading", 0)
    }

    /** Turns the showing apps tab to drawer [page]; opens the tab at that page when it isn't showing. */
    fun selectAppsTab(page: Int, smoothScroll: Boolean) {
        val appsTab = supportFragmentManager.findFragmentByTag(APPS_TAB_TAG) as? AppDrawerFragment2
        if (appsTab?.view != null) {
            appsTab.pager.setCurrentItem(page, smoothScroll)
            return
        }
        Utility.savePagerIndex(this, Utility.TAG, page)
        showFragment(APPS_TAB_TAG, 0)
    }

    /** A loading screen has finished: go on to the screen the stored state points at. */
    override fun onFinished() {
        showFragment(SharedPreferencesStore.getLastViewedFragment(this), 0)
    }

    companion object {
        private const val HEADER_TAG = "FragmentHeader"
        private const val APPS_TAB_TAG = "FRAGMENT_TAG_APPS_TAB_PACKAGE"
        private const val P = "com.renrilin.advantage."

        /** Screen tag to fragment class. Tags without an entry have no screen in the app. */
        private val fragmentClasses = mapOf(
            "FragmentAircon" to P + "aircon.AirconFragment",
            "FragmentZones" to P + "aircon.FragmentZones",
            "FragmentPrograms" to P + "aircon.FragmentPrograms",
            "FragmentProgramSetDays" to P + "aircon.ProgramDaysFragment",
            "FragmentProgramSetTime" to P + "aircon.FragmentProgramSetTime",
            "FragmentMultipleAircon" to P + "aircon.FragmentMultipleAircon",
            "FragmentRenameAircon" to P + "aircon.FragmentRenameAircon",
            "FragmentZoneSetup" to P + "aircon.ZoneSetupFragment",
            "FragmentZoneRenameAndSetupSensor" to P + "aircon.FragmentZoneRenameAndSetupSensor",
            "FragmentAirconsSetup" to P + "aircon.AirconSetupFragment",
            "FragmentAirconHelp" to P + "aircon.AirconHelpFragment",
            "FragmentStatusInfo" to P + "WebHelpFragment",
            "FragmentAirconMonitors" to P + "monitor.MonitorsFragment",
            "FragmentLightsMonitors" to P + "monitor.MonitorsFragment",
            "FragmentThingsMonitors" to P + "monitor.MonitorsFragment",
            "FragmentMonitorEditPhone" to P + "monitor.MonitorEditPhoneFragment",
            "FragmentAutoActionEdit" to P + "monitor.ActionEditFragment",
            "FragmentLights" to P + "lights.LightsFragment",
            "FragmentLightsSummary" to P + "lights.LightsSummaryFragment",
            "FragmentLightsScenes" to P + "lights.LightsScenesFragment",
            "FragmentLightsSetup" to P + "lights.LightsSetupFragment",
            "FragmentLightsHelp" to P + "lights.LightsHelpFragment",
            "FragmentLightsWizard" to P + "lights.LightsWizardFragment",
            "FragmentLightsRenameLight" to P + "lights.LightRenameFragment",
            "FragmentLightsGroupsRename" to P + "lights.LightGroupsManageFragment",
            "FragmentLightsAlarmSetTime" to P + "lights.LightAlarmTimesetFragment",
            "FragmentSceneSetTime" to P + "lights.FragmentScenesTimeset",
            "FragmentSceneSetTimePhone" to P + "lights.SceneTimesPhoneFragment",
            "FragmentSetLocation" to P + "lights.SetLocationFragment",
            "FragmentSceneSetLocation" to P + "lights.SetLocationFragment",
            "FragmentThings" to P + "things.ThingsFragment",
            "FragmentThingsSummary" to P + "things.FragmentThingsSummary",
            "FragmentThingsScenes" to P + "things.ThingsScenesFragment",
            "FragmentThingsSetup" to P + "things.ThingsSetupFragment",
            "FragmentThingsHelp" to P + "things.ThingsHelpFragment",
            "FragmentThingsRename" to P + "things.ThingsRenameFragment",
            "FragmentThingsGroupsRename" to P + "things.ThingsGroupsFragment",
            "FragmentThingsRenameSingleThing" to P + "things.FragmentThingsRenameSingleThing",
            "FragmentRemoteAccess" to P + "RemoteAccessFragment",
            "FragmentRemoteAccessLog" to P + "RemoteAccessLogFragment",
            "FragmentAdvanced" to P + "AdvancedInfoFragment",
            "FragmentAdvancedSetup" to P + "AdvancedSetupFragment",
            "FragmentRenameSystem" to P + "FragmentRenameSystem",
            "FragmentRestoreBackup" to P + "FragmentRestoreBackup",
            "FragmentGoogleHome" to P + "AccountLinkingFragment",
            "FragmentIntegration" to P + "IntegrationFragment",
            "FragmentSetupHueSensors" to P + "HueSensorsSetupFragment",
            "FragmentSetupMyAuto" to P + "MyAutoSettingFragment",
            "FragmentGarageDoorSecurityPinSetting" to P + "GarageDoorPinFragment",
            "FragmentRFSetup" to P + "RfSetupFragment",
            "FragmentRenameDevice" to P + "RenameDeviceFragment",
            "FragmentLockSetting" to P + "LockSetupFragment",
            "FragmentActivation" to P + "ActivationFragment",
            "FragmentAnalyticsLog" to P + "AnalyticsLogFragment",
            "FragmentEnergyMonitoring" to P + "energymonitoring.FragmentEnergyMonitoring",
            "FragmentZoneLog" to P + "zonelogger.ZoneLogFragment",
            "FragmentLoading" to P + "LoadingFragment",
            "FragmentPreloading" to P + "LoadingFragment2",
            "FragmentPostLoading" to P + "PostLoadingFragment",
            "FragmentMultipleSystems" to P + "ChooseSystemFragment",
            "FragmentInCompatible" to P + "FragmentIncompatible",
            "FragmentUpdateScreen" to P + "UpgradeFragment",
            "FragmentUpdateWallScreen" to P + "TspUpgradeFragment",
            "FragmentTechSetupDealerPhone" to P + "config.DealerPhoneFragment",
            "FragmentTechSetupActivationCode" to P + "config.ActivationCodeFragment",
            "FragmentTechSetupDMDimOffset" to P + "config.DimOffsetFragment",
            "FragmentDoorbell" to P + "doorbell.DoorBellEventsFragment",
            "FragmentDoorbellList" to P + "doorbell.DoorBellListFragment",
            "FragmentDoorbellSetup" to P + "doorbell.DoorBellDeviceSetupFragment",
            APPS_TAB_TAG to P + "launcher.fragments.AppDrawerFragment2"
        )

        private var instanceRef = WeakReference<ActivityMain>(null)

        /** Set while the receivers may hand data to this screen. */
        @JvmField
        val acceptingData = AtomicBoolean(false)

        /** The running main screen, or null. */
        @JvmStatic
        fun getInstance(): ActivityMain? = instanceRef.get()

        @JvmStatic
        fun getMainActivity(): ActivityMain? = getInstance()

        @JvmStatic
        fun getActivityInstance(): ActivityMain? = getInstance()

        val instance: ActivityMain?
            @JvmName("instanceOrNull") get() = getInstance()

        /** The app's package name, which names its product (myair5, ezone, zone10...). */
        @JvmStatic
        var packageNameRef: String? = null
            private set

        // Other names callers use for the package name.
        val mPackageName: String? get() = packageNameRef
        @JvmStatic fun getFlavor(): String? = packageNameRef
        @JvmStatic fun getServerHost(): String? = packageNameRef
        @JvmStatic fun getSystemTag(): String? = packageNameRef
        @JvmStatic fun getSystemType(): String? = packageNameRef
        @JvmStatic fun getSystemFeature(): String? = packageNameRef

        /** A message handed to the next screen by [showFragmentWithMessage]. */
        @JvmField
        val pendingMessage = AtomicReference<String?>(null)

        /** The light the rename screen opens for, handed on as [pendingMessage]. */
        @JvmStatic fun selectedLightId(): AtomicReference<String?> = pendingMessage
        /** True until a setup screen has cleared the dealer cache once. */
        @JvmField
        val clearDealerCache = AtomicBoolean(true)

        /** Stops the search for systems on the LAN. */
        @JvmField
        val stopLocalSearch = AtomicBoolean(false)

        /** Set to show the white-glove notice once. */
        @JvmField
        val whiteGloveFlag = AtomicBoolean(false)

        /** Help shown on the screens that share it. */
        @JvmField
        val helpShown = AtomicBoolean(false)

        @JvmStatic fun getHelpMode(): AtomicBoolean = helpShown

        val helpEnabled: AtomicBoolean get() = helpShown

        /** The PIN lock of a white-glove system applies unless turned off. */
        @JvmField
        val pinLockEnabled = AtomicBoolean(true)

        /** Set when the wall tablet reports an RF link error (error code AA151 instead of AA44). */
        @JvmField
        val rfErrorFlag = AtomicBoolean(false)

        /** Set while the user has been told the system has no temperatures; cleared after a minute. */
        @JvmField
        val promptedWorking = AtomicBoolean(false)

        /** Set, a failed request is not sent again. */
        @JvmField
        val suppressRetries = AtomicBoolean(false)

        /** Set while an aircon's data is being changed, so systems still being searched aren't listed. */
        @JvmField
        val updatingAircon = AtomicBoolean(false)

        /** True until the loading screen has run once. */
        @JvmField
        val firstLoadingFlag = AtomicBoolean(true)
    }
}
