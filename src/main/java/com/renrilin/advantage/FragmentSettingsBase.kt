/*
 * Drives a settings screen shared by product-specific subclasses, which supply dealerType and
 * dealerKey. bindViews wires the buttons and status views and builds the help text. onResume then
 * loads dealer info, calls updateWarningStatus to fill the status line and dealer logo, and
 * registers DataUpdateReceiver so later system or zone broadcasts refresh that same status;
 * onPause undoes the registration and dismisses any open dialog. Taps go through onClick to other
 * screens or to a clear-systems dialog. openTechScreen copies current aircon and zone state into a
 * TsWizardData and opens the technician password screen, retrying on a short delay until the data
 * is ready.
 */
package com.renrilin.advantage

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.text.util.Linkify
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.aircon.ZoneHelper
import com.renrilin.advantage.config.ActivityTSPassword
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.TsWizardData
import com.renrilin.advantage.dealer.DealerInfo
import com.renrilin.advantage.dealer.DealerLogoLoader
import com.renrilin.advantage.dealer.DealerRepository
import com.renrilin.advantage.dealer.ProductType
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.myair5.R
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Subclasses must call bindViews with the inflated layout before onResume runs; the fragment
 * itself is the click listener for the advanced info, remote access and advanced setup buttons.
 */
abstract class FragmentSettingsBase : BaseFragment(), View.OnClickListener {

    companion object {
        private val TAG: String = FragmentSettingsBase::class.java.simpleName
    }

    /**
     * Nullable and always used with ?., so a layout without the exclamation icon still works; the
     * other view fields are lateinit and throw if read before bindViews assigns them.
     */
    private var warningIcon: ImageView? = null
    private lateinit var warningtxt: TextView
    private lateinit var dealerLogoImage: ImageView
    private lateinit var dealerLogoProgressBar: ProgressBar
    /**
     * Built in bindViews from orientation and locale; appended to the status text when a warning
     * is shown or no usable number applies.
     */
    private var helpText: String? = null
    /**
     * Created on the first openTechScreen call and then reused, so any field not rewritten on a
     * later pass keeps its earlier value.
     */
    private var wizardData: TsWizardData? = null

    /**
     * openTechScreen's retry runnables are posted to this handler.
     */
    private val handler = Handler()

    private val dataReceiver = DataUpdateReceiver(this)
    private val disposables = CompositeDisposable()

    /**
     * DataUpdateReceiver is a local broadcast receiver for this fragment. Allows us to be aware of
     * changes to App data beneath us.
     */
    protected class DataUpdateReceiver(fragment: FragmentSettingsBase) : BroadcastReceiver() {
        // Held weakly so the registration does not keep the fragment reachable; once the fragment
        // is gone, get() returns null and the broadcast is ignored.
        private val fragmentRef: WeakReference<FragmentSettingsBase> = WeakReference(fragment)
        override fun onReceive(context: Context, intent: Intent) {
            val fragment: FragmentSettingsBase? = fragmentRef.get()
            if (fragment == null) return
            val action = intent.action
            if (action != null) {
                // Both actions lead to the same full refresh of the status text and logo; any
                // other action does nothing.
                when (action) {
                    "com.renrilin.advantage.systemDataUpdate" -> {
                        Timber.d("dataSystemData changed - updating")
                        fragment.updateWarningStatus()
                    }
                    "com.renrilin.advantage.zoneDataUpdate" -> {
                        Timber.d("zoneData changed - updating")
                        fragment.updateWarningStatus()
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    /**
     * Posted by scheduleOpenTechScreen 100 ms after openTechScreen finds its data incomplete.
     */
    private val openTechScreenRunnable = Runnable { openTechScreen() }

    /** Remote mode is the wall tablet's own app; local mode is a phone on the system's LAN. */
    private class ConnectionMode(private val remote: Boolean) {
        fun isRemote() = remote
    }

    /**
     * Built fresh on each call, so it reflects hardwareInfo at that moment.
     */
    private fun connectionMode() = ConnectionMode(hardwareInfo.isTsp())

    protected var dialog: Dialog? = null
    protected abstract val dealerType: ProductType
    protected abstract val dealerKey: String
    /**
     * Null until onResume loads it, and not refreshed when dealerKey is empty; updateWarningStatus
     * then treats the dealer code and phone as empty.
     */
    private var dealerInfo: DealerInfo? = null
    /**
     * With openTechScreenRunnable it forms the retry chain: openTechScreen posts this with no
     * delay, it posts openTechScreenRunnable 100 ms later, and that calls openTechScreen again.
     */
    private val delayedOpenTechScreen = Runnable { scheduleOpenTechScreen() }

    /**
     * Update visibility status of items mainly for My Air systems based on status of the system retrieved
     *
     * @return - true if errors or warnings exists, false otherwise
     */
    private fun updateWarningStatus(): Boolean {
        val warningOrErrorPresent: Boolean
        var results = ""
        // The dealer's own number is the first choice; it is replaced by a product lookup below
        // only if empty.
        var phoneNumber = this.dealerInfo?.phoneNumber ?: ""
        val dealer = this.dealerInfo?.code ?: ""
        // A current error code takes priority over sensor states; when one is present, the garage
        // door sensors are not checked and the result is true.
        if (AppUtils.getErrorCodeText(context).isNotEmpty()) {
            // display current error code and description
            warningIcon?.visibility = View.VISIBLE
            results = "Status " + AppUtils.getErrorCodeText(context) + ".\n\n"
            warningOrErrorPresent = true
        } else {
            warningIcon?.visibility = View.GONE
            // Display any battery state issue etc
            synchronized(MasterStore::class.java) {
                // A null map or null entries give an empty or shorter list, so no things means no
                // sensor warning.
                val things = MasterStore.getInstance().masterData.myThings.things?.values?.filterNotNull()
                        ?: listOf()
                var linkTimeout = false
                var notCalibrated = false
                var batteryLow = false
                for (tth in things) {
                    // Track if any of the door sensors are flagging an issue
                    if (tth.RFLinkTimeout == true) {
                        linkTimeout = true
                    }
                    if (tth.isCalibrated == false) {
                        notCalibrated = true
                    }
                    if (tth.batteryLow == true) {
                        batteryLow = true
                    }
                }
                // Only one message is shown even if several flags are set: link timeout beats
                // calibration, which beats battery. For example, one sensor with batteryLow and
                // another with RFLinkTimeout gives only the AA153 message.
                if (linkTimeout || notCalibrated || batteryLow) {
                    // Indicate if there is a problem with communication from the garage door sensor
                    if (linkTimeout) {
                        results = ("Status " + Utility.normalizeText("AA153")
                                + " Please check your garage door position.\n\n")
                    } else if (notCalibrated) {
                        results = ("Status " + Utility.normalizeText("AA154")
                                + " Garage Door Sensor not calibrated.\n\n")
                    } else if (batteryLow) {
                        results = ("Status " + Utility.normalizeText("AA152")
                                + " Garage Door Sensor low battery.\n\n")
                    }
                    warningIcon?.visibility = View.VISIBLE
                    warningOrErrorPresent = true
                } else {
                    warningOrErrorPresent = false
                }
            }
        }

        // The bundled logo is used when there is a warning, when no dealer code is known, or in
        // local mode; only remote mode with a dealer code and no warning loads the dealer's own
        // logo.
        if (warningOrErrorPresent || dealer.isEmpty() || !connectionMode().isRemote()) {
            val commonFuncs = CommonFuncs()
            val resourceId = commonFuncs.getLogoResourceId(context, dealerKey)
            // A resource id of 0 means no bundled logo matched dealerKey, so the image is hidden.
            if (resourceId == 0) {
                dealerLogoImage.visibility = View.INVISIBLE
            } else {
                try {
                    val drawable = ResourcesCompat.getDrawable(resources, resourceId, null)
                    if (drawable != null) {
                        dealerLogoImage.setImageDrawable(drawable)
                        dealerLogoImage.visibility = View.VISIBLE
                    }
                } catch (e: Resources.NotFoundException) {
                    // failed to locate requested logo from the ones we ship
                    dealerLogoImage.visibility = View.INVISIBLE
                    Timber.d("Cannot find the requested dealer logo locally.")
                }
            }
        } else {
            // The hash is passed to the loader with the dealer code; it is null if dealerInfo has
            // none.
            val dealerLogoName = dealerInfo?.logoMd5Hash

            // Use the DealerLogoLoader with a callback to handle the progress bar.
            DealerLogoLoader.loadLogo(requireContext(), dealer, dealerLogoName, dealerLogoImage) { showProgress -> setLogoProgressVisible(showProgress) }
            // Make the image view visible. The loader's callback will handle the spinner.
            dealerLogoImage.visibility = View.VISIBLE
        }

        // if no dealer phone number was found then look one up for this product
        if (phoneNumber.isEmpty()) {
            phoneNumber = ApiClient.getInstance().phoneNumberFor(dealerKey)
        }

        // With no number, a clean status becomes the service string plus a period, while a warning
        // gets helpText appended. With a number and no warning the text is the service string, a
        // colon and the number.
        if (phoneNumber.isEmpty()) {
            results = if (results.isEmpty()) {
                results + resources.getString(R.string.serviceMyPlaceAndMyLightsActionString) + "."
            } else {
                results + helpText
            }
        } else if (results.isEmpty()) {
            // if nothing else
            results = results + resources.getString(R.string.serviceMyPlaceAndMyLightsActionString) + ": " + phoneNumber
        } else {
            // A number made only of zeros, such as 000, is never shown as a dealer number;
            // helpText is appended instead.
            if (!warningOrErrorPresent && !phoneNumber.matches("[0]+".toRegex())) {
                // Dealer may have specified own number
                results = results + resources.getString(R.string.helpDealerActionString) + ": " + phoneNumber
            } else {
                results = results + helpText
            }
        }
        // Only web URLs in the composed text become tappable, since only WEB_URLS is requested.
        warningtxt.text = results
        Linkify.addLinks(warningtxt, Linkify.WEB_URLS)
        return warningOrErrorPresent
    }

    private fun openTechScreen() {
        Timber.d("DBG runnable openTechScreen")
        if (this.wizardData == null) {
            this.wizardData = TsWizardData()
        }
        // IP, MAC and system type are read together under the store lock.
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            this.wizardData!!.ipAddress = store.ipAddress
            this.wizardData!!.macAddress = store.masterData.system.mid
            this.wizardData!!.systemType = store.systemType
        }
        // Zone counts, activation status, dealer settings, constant zones and modes are copied
        // from AirconFunctions outside the store lock.
        val af = AirconFunctions
        this.wizardData!!.numZonesWanted = af.noOfZones
        this.wizardData!!.activationCodeStatus = af.activationCodeStatus
        this.wizardData!!.numConstantZonesWanted = af.noOfConstants
        this.wizardData!!.dealerPhoneNumber = af.dealerPhoneNumber
        this.wizardData!!.dealerLogoNumber = af.logoPin
        this.wizardData!!.systemRFID = af.rfSysId
        this.wizardData!!.constantZones[1] = af.constant1
        this.wizardData!!.constantZones[2] = af.constant2
        this.wizardData!!.constantZones[3] = af.constant3
        this.wizardData!!.demoMode = af.isSalesDemo
        this.wizardData!!.myZoneNumber = af.myZone
        this.wizardData!!.freshAirState = af.freshAirStatus
        this.wizardData!!.showMeasuredTemp = af.isShowMeasuredTemp
        // Only zones 1 to numZonesWanted are filled from live data, and zones reported missing are
        // skipped, keeping earlier values.
        val numZones = this.wizardData!!.numZonesWanted
        if (1 <= numZones) {
            for (i in 1..numZones) {
                if (!ZoneHelper.isZoneMissing(i)) {
                    this.wizardData!!.zoneNames[i] = ZoneHelper.getZoneName(i)
                    this.wizardData!!.zoneMinDamper[i] = ZoneHelper.getMinDamper(i)
                    this.wizardData!!.zoneMaxDamper[i] = ZoneHelper.getMaxDamper(i)
                    this.wizardData!!.zoneSensorWarning[i] = ""
                    // Sensor warning, signal strength, sensor type and following are filled only
                    // for zones of type 2; other present zones keep an empty warning.
                    if (ZoneHelper.getZoneType(i) == 2) {
                        if (ZoneHelper.isDamperOk(i)){
                            this.wizardData!!.zoneSensorWarning[i] = resources.getString(R.string.tsLowBatteryWarning)
                        } else if(ZoneHelper.isSensorOk(i)){
                            this.wizardData!!.zoneSensorWarning[i] = resources.getString(R.string.tsSensorErrorLong)
                        } else {
                            this.wizardData!!.zoneSensorWarning[i] = resources.getString(R.string.tsSensorOK)
                        }
                        this.wizardData!!.rfStrength[i] = ZoneHelper.getRssi(i)
                        this.wizardData!!.zoneSensorType[i] = ZoneHelper.getZoneTypeCode(i)
                        this.wizardData!!.zoneFollowing[i] = ZoneHelper.getFollowing(i)

                        // Append the motion sensor state
                        if (ZoneHelper.getMotion(i) == 1) {
                            this.wizardData!!.zoneSensorWarning[i] = this.wizardData!!.zoneSensorWarning[i] +
                                    ", " + resources.getString(R.string.zoneMotionDisabledString)
                        } else if (ZoneHelper.getMotion(i) == 20) {
                            this.wizardData!!.zoneSensorWarning[i] = this.wizardData!!.zoneSensorWarning[i] +
                                    ", " + resources.getString(R.string.zoneMotionDetectedString)
                        } else if (ZoneHelper.getMotion(i) == 21) {
                            this.wizardData!!.zoneSensorWarning[i] = this.wizardData!!.zoneSensorWarning[i] +
                                    ", " + resources.getString(R.string.zoneMotionStage1String)
                        } else if (ZoneHelper.getMotion(i) == 22) {
                            this.wizardData!!.zoneSensorWarning[i] = this.wizardData!!.zoneSensorWarning[i] +
                                    ", " + resources.getString(R.string.zoneMotionStage2String)
                        }
                        // devMode is not set here, so it keeps whatever the reused object already
                        // holds; when true, measured and set temperatures are appended.
                        if (wizardData!!.devMode) {
                            this.wizardData!!.zoneSensorWarning[i] = this.wizardData!!.zoneSensorWarning[i] +
                                    ", " + ZoneHelper.getMeasuredTemp(i) + " [set" + ZoneHelper.getSetTemp(i) + "]"
                        }
                    }
                }
            }
        }
        // Zones after the wanted count, up to 10, get placeholders. Example: with 6 zones wanted,
        // zones 7 to 10 become "ZONE 7" to "ZONE 10" with dampers 0 and 100; with 10 or more the
        // range is empty.
        for (i in this.wizardData!!.numZonesWanted + 1..10) {
            this.wizardData!!.zoneNames[i] = "ZONE $i"
            this.wizardData!!.zoneMinDamper[i] = 0
            this.wizardData!!.zoneMaxDamper[i] = 100
            this.wizardData!!.zoneSensorWarning[i] = ""
        }
        // The operation type and the date and time fields are set to fixed values, not read from
        // the device clock.
        this.wizardData!!.operationType = TsWizardData.OperationType.TS_WIZARD
        this.wizardData!!.dateYear = 2014
        this.wizardData!!.dateMonth = 10
        this.wizardData!!.dateDay = 1
        this.wizardData!!.hours = 12
        this.wizardData!!.minutes = 30
        this.wizardData!!.dateDOW = 3
        // The activity starts only when the name for the last wanted zone is set; otherwise the
        // whole rebuild is retried through delayedOpenTechScreen and openTechScreenRunnable, about
        // every 100 ms, until it is.
        if (this.wizardData!!.zoneNames[this.wizardData!!.numZonesWanted] != null) {
            val i = Intent(requireActivity().baseContext, ActivityTSPassword::class.java)
            i.putExtra(IntentActions.commissioningDataExtra, this.wizardData)
            startActivity(i)
        } else {
            handler.postDelayed(delayedOpenTechScreen, 0)
        }
    }

    private fun scheduleOpenTechScreen() {
        // Adds the 100 ms delay between retries; the zero-delay post in openTechScreen only
        // reaches this method.
        handler.postDelayed(openTechScreenRunnable, 100)
    }

    /**
     * The lateinit views are assigned here, and updateWarningStatus uses them. This must therefore
     * run before onResume calls it.
     */
    fun bindViews(view: View) {
        // Advanced Info button
        view.findViewById<View>(R.id.buttonAdvInfo).setOnClickListener(this)
        // Warnings/notices
        warningtxt = view.findViewById(R.id.txt_status_description)
        warningIcon = view.findViewById(R.id.warningExclamation)
        dealerLogoImage = view.findViewById(R.id.dealer_logo)
        dealerLogoProgressBar = view.findViewById(R.id.dealer_logo_progress_indicator)

        // Clear system / Remote Access button
        val btnRemoteAccess = view.findViewById<View>(R.id.remote_access) as Button
        btnRemoteAccess.setOnClickListener(this)

        // Advanced Setup button
        val btnAdvSetup = view.findViewById<Button>(R.id.buttonAdvancedSetup)
        if (!connectionMode().isRemote() && ActivityMain.packageNameRef?.contains("zone10") == true) {
            // Hide in local on full 10 zone app
            btnAdvSetup.visibility = View.INVISIBLE
        } else {
            // Set click listener to go to the Advanced Setup
            btnAdvSetup.setOnClickListener(this)
        }

        // Goes to the home screen
        val closeAppButton = view.findViewById<Button>(R.id.closeAppButton)
        // The ?. lets layouts without this button skip the listener.
        closeAppButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val i = Intent(Intent.ACTION_MAIN)
                i.addCategory(Intent.CATEGORY_HOME)
                // FLAG_ACTIVITY_NEW_TASK launches the home screen in its own task, leaving this
                // app in the background.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }
        })

        // Local mode displays "Clear Systems", remote mode displays "Remote Access"
        if (!connectionMode().isRemote()) {
            btnRemoteAccess.setText(R.string.clearSystemsString)
        } else {
            btnRemoteAccess.setText(R.string.remoteAccessString)
        }
        // Landscape and portrait use different help strings; the support phone number is appended
        // after either.
        helpText = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resources.getString(R.string.helpFromAAActionString) //used as part of warning
        } else {
            resources.getString(R.string.helpFromAAActionStringPortrait)
        }
        // Append the support phone number based on the country
        val locale = requireContext().resources.configuration.locale
        val countryCode = locale.country
        // Country decides which support number follows: African countries get one string, New
        // Zealand gets its own unless AppUtils.isAnywair is true, and every other case gets the
        // Australian number.
        helpText = if (AppUtils.isAfricanCountry(countryCode)) {
            helpText + resources.getString(R.string.phoneForNotInAustralia)
        } else if (!AppUtils.isAnywair()  && countryCode != null && countryCode == "NZ") {
            helpText + resources.getString(R.string.phoneForAANewZealand)
        } else {
            helpText + resources.getString(R.string.phoneInAustralia)
        }
    }

    /**
     * Called through DealerLogoLoader's callback to show the spinner while a logo loads and hide
     * it afterwards.
     */
    private fun setLogoProgressVisible(visible: Boolean) {
        dealerLogoProgressBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
        // An IllegalArgumentException from unregistering is reported instead of ending the pause.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dataReceiver)
        } catch (e: IllegalArgumentException) {
            CommonFuncs.reportCrash(e)
        }
        // Dismissing and nulling the dialog here turns any later tap on its buttons into a no-op.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Update dealer info if possible.
        if (dealerKey.isNotEmpty()) {
            val dealerRepository: DealerRepository by inject()
            // Only local mode consumes the pending clear-cache request; it is forwarded once and
            // then reset so later resumes do not clear again.
            if (!connectionMode().isRemote()) {
                // Pass on any pending request to clear the dealer cache, then reset the request.
                val repository = KoinJavaComponent.get<DealerRepository>(DealerRepository::class.java)
                repository.setClearCache(ActivityMain.clearDealerCache.get())
                ActivityMain.clearDealerCache.set(false)
                Timber.i("clearDealerCache is set to " + ActivityMain.clearDealerCache.get())
            }

            // Each product type asks the repository for its own dealer record.
            dealerInfo = when (dealerType) {
                ProductType.MY_AIR -> dealerRepository.getDealerInfo(ProductType.MY_AIR)
                ProductType.MY_LIGHTS -> dealerRepository.getDealerInfo(ProductType.MY_LIGHTS)
                ProductType.MY_PLACE -> dealerRepository.getDealerInfo(ProductType.MY_PLACE)
            }
        }

        // Inform user of any new zone event coming from the box and update current screen
        updateWarningStatus()

        // Register receiver for updates
        val filter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        // Both actions reach the same receiver, which refreshes the status.
        filter.addAction("com.renrilin.advantage.zoneDataUpdate")
        // This is paired with the unregister in onPause. Registering without that unregister would
        // leave the receiver in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(dataReceiver, filter)
    }

    override fun onClick(v: View) {
        // Switch to control the clicks of the primary programmes menu buttons
        when (v.id) {
            R.id.buttonAdvInfo -> AppUtils.showMainMessage(activity, "FragmentAdvanced", 0)
            // An expired activation code sends the user to the activation screen in either mode,
            // before the remote or local choice is made.
            R.id.remote_access -> if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                AppUtils.showMainMessage(activity, "FragmentActivation", 0)
            } else {
                if (connectionMode().isRemote()) {
                    AppUtils.showMainMessage(activity, "FragmentRemoteAccess", 0)
                } else {
                    // In local mode a confirmation dialog is shown; it is kept in dialog so
                    // onPause and both buttons can close it.
                    this.dialog = AppUtils.createClearSystemDialog(v.context, requireContext().getString(R.string.notice_remove_paired_device))

                    dialog!!.findViewById<Button>(R.id.deleteYes).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The null check makes a second tap, or a tap after onPause cleared the
                            // dialog, do nothing.
                            if (dialog != null) {
                                // Confirming clears stored systems, flags a pending push and
                                // deletes the Firebase instance ID.
                                StoredSystems.getInstance(context).clearSystems(context)
                                FirebaseComms.pushPending.set(true)
                                // deleteInstanceId is a blocking network call, so it runs on its
                                // own thread; an IOException is reported while the rest of the
                                // clear still completes.
                                Thread(Runnable {
                                    try {
                                        val instanceId = FirebaseInstanceId.getInstance()
                                        instanceId.deleteInstanceId()
                                    } catch (e: IOException) {
                                        CommonFuncs.reportCrash(e, "Failed to delete firebase instanceId")
                                    }
                                }).start()
                                dialog!!.dismiss()
                                dialog = null
                            }
                        }
                    })
                    dialog!!.findViewById<Button>(R.id.deleteCancel).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (dialog != null) {
                                dialog!!.dismiss()
                                dialog = null
                            }
                        }
                    })
                }
            }
            // The current network status text is passed along to the advanced setup screen.
            R.id.buttonAdvancedSetup -> AppUtils.showMainMessageAction(activity, "FragmentAdvancedSetup", 0, NetworkAwareActivity.statusText.get())

        }
    }
}
