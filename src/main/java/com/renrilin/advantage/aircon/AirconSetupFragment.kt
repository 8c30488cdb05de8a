/*
 * Builds the aircon setup screen: onCreateView wires the buttons and picks their labels and
 * visibility from hardware, firmware, model and locale checks, and onResume refreshes the aircon
 * name, loads dealer info and registers a local broadcast receiver for system, zone and
 * aircon-count updates. Each such broadcast, and each resume, calls updateStatusViews, which
 * builds the warning text from unit, app and zone errors plus a service or help-desk phone line,
 * and decides how the dealer logo is shown. Clicks go through one onClick that opens other screens
 * through AppUtils messages, shows a clear-systems dialog, or posts a runnable that copies system
 * and per-zone data into a TsWizardData and starts the technician password activity. onPause
 * dismisses any open dialog, unregisters the receiver and clears the disposables, so it pairs with
 * each onResume.
 */
package com.renrilin.advantage.aircon

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.ApiClient
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.IntentActions
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.StoredSystems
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
import com.renrilin.advantage.uart.UartHelper
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The fragment is its own click listener for the zone, advanced setup, remote access, tech setup
 * and advanced info buttons, and onClick tells them apart by view id.
 */
class AirconSetupFragment : BaseFragment(), View.OnClickListener {
    /**
     * A Handler built with no argument is bound to the Looper of the thread that creates the
     * fragment, so posted runnables run on that thread after the current click handling returns.
     */
    private val handler = Handler()
    /**
     * One receiver per fragment instance is reused across every onResume and onPause pair;
     * LocalBroadcastManager holds it only between the register and unregister calls.
     */
    private val receiver: UpdateReceiver = UpdateReceiver(this)

    /**
     * Created on the first tech screen open and then reused, so any array entries not rewritten on
     * a later open keep their earlier values.
     */
    private var techData: TsWizardData? = null
    /**
     * Holds the clear-systems dialog while it is shown, and null otherwise; onPause and both
     * dialog buttons dismiss it and null it, which is why the button handlers check for null
     * first.
     */
    protected var dialog: Dialog? = null
    private lateinit var dealerLogoImage: ImageView
    private lateinit var dealerLogoProgressBar: ProgressBar
    private lateinit var airconNameText: TextView
    private lateinit var warningText: TextView
    /**
     * Set once in onCreateView from orientation and country, then appended by updateStatusViews;
     * being lateinit, it requires onCreateView to run before any status update.
     */
    private lateinit var helpFromAAMessage: String
    private lateinit var warningImage: ImageView
    private lateinit var buttonAdvancedSetup: Button
    /**
     * Captures this fragment so the companion function can fill its techData; it is posted from
     * the tech setup click rather than run inline.
     */
    private val openTechRunnable = Runnable { openTechScreen(this) }

    /**
     * Set in onResume only when the system has a non-empty logo PIN and the app is not Anywair;
     * otherwise it keeps its earlier value, null at first, and updateStatusViews then falls back
     * to empty phone and code.
     */
    private var dealerInfo: DealerInfo? = null
    private val disposables = CompositeDisposable()

    /**
     *  Setup the layout for this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        //  container can be null.
        val rootView: View = inflater.inflate(R.layout.fragment_aircon_setup, container, false)
        airconNameText = rootView.findViewById(R.id.txtAirconName)
        run {
            val btAdvInfo: View = rootView.findViewById(R.id.buttonAdvInfo)
            btAdvInfo.setOnClickListener(this)
        }
        run {
            val buttonZoneSetup = rootView.findViewById<Button>(R.id.buttonZoneSetup)
            buttonZoneSetup.setOnClickListener(this)

            //  Label the zone button according to sensor id support
            if (AirconFunctions.isCbFirmwareSupported &&
                hardwareInfo.isAaServiceInstalled()
            ) {
                buttonZoneSetup.setText(R.string.zoneSetupButtonStringWithSysIdSensor)
            } else {
                buttonZoneSetup.setText(R.string.zoneSetupString)
            }

            //  Hide zone button for rf split system
            synchronized(MasterStore::class.java) {
                if (MasterStore.getInstance().currentAirconCbTypeIsRFSplitSystem()) {
                    buttonZoneSetup.visibility = View.GONE
                } else {
                    buttonZoneSetup.visibility = View.VISIBLE
                }
            }
        }
        warningText = rootView.findViewById(R.id.txt_status_description)
        warningImage = rootView.findViewById(R.id.warningExclamation)
        dealerLogoImage = rootView.findViewById(R.id.dealer_logo)
        dealerLogoProgressBar = rootView.findViewById(R.id.dealer_logo_progress_indicator)
        val buttonRemoteAccess = rootView.findViewById<Button>(R.id.remote_access)
        buttonRemoteAccess?.setOnClickListener(this)
        run {
            buttonAdvancedSetup = rootView.findViewById(R.id.buttonAdvancedSetup)
            // A null model code skips the zone10 check, so the button gets its click listener.
            val modelCode: String? = ActivityMain.packageNameRef
            // outside the hardware app, a zone10 system has no advanced setup
            if (!hardwareInfo.isAaServiceInstalled() && modelCode != null && modelCode.contains("zone10")) {
                // INVISIBLE keeps the button's layout space, and no listener is attached here;
                // onResume only changes this button when the service is installed, so it never
                // shows it in this branch.
                buttonAdvancedSetup.visibility = View.INVISIBLE
            } else {
                buttonAdvancedSetup.setOnClickListener(this)
            }
        }

        // The close button is looked up as nullable, so a layout without it skips this block; for
        // Anywair it is hidden but still gets its listener.
        val btCloseApp: View? = rootView.findViewById<Button>(R.id.closeAppButton)
        if (btCloseApp != null) {
            if (AppUtils.isAnywair()) {
                btCloseApp.visibility = View.INVISIBLE
            }

            btCloseApp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Sends a home-screen intent instead of finishing the activity, so the app
                    // moves to the background and keeps its state.
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            })
        }

        // hide/show buttons as needed
        if (!hardwareInfo.isAaServiceInstalled()) {
            rootView.findViewById<View>(R.id.buttonTechSetup).visibility = View.GONE
            buttonRemoteAccess?.setText(R.string.clearSystemsString)
        } else {
            rootView.findViewById<View>(R.id.buttonTechSetup)
                .setOnClickListener(this)
            buttonRemoteAccess?.setText(R.string.remoteAccessString)
        }

        // The orientation is read when the view is created, so a rotation that recreates the view
        // picks the other help text.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            helpFromAAMessage = resources.getString(R.string.helpFromAAActionString)
        } else {
            helpFromAAMessage = resources.getString(R.string.helpFromAAActionStringPortrait)
        }
        val countryCode: String? = requireContext().resources.configuration.locale.country
        // The phone suffix is chosen in order: an African country code gets the not-in-Australia
        // number even for Anywair; otherwise Anywair gets no number, "NZ" gets the New Zealand
        // number and any other code, including empty, gets the Australian one.
        if (AppUtils.isAfricanCountry(countryCode)) {
            helpFromAAMessage += resources.getString(R.string.phoneForNotInAustralia)
        } else if (!AppUtils.isAnywair()) {
            if (countryCode != null && countryCode == "NZ") {
                helpFromAAMessage += resources.getString(R.string.phoneForAANewZealand)
            } else {
                helpFromAAMessage += resources.getString(R.string.phoneInAustralia)
            }
        }
        if (AppUtils.isVams) {
            buttonRemoteAccess!!.visibility = View.GONE
        }
        return rootView
    }

    /**
     * INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not shift when
     * it toggles.
     */
    private fun setLogoProgressVisible(isVisible: Boolean) {
        dealerLogoProgressBar.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * on pause, unregister for notification of any changes in the data
     */
    override fun onPause() {
        super.onPause()
        // Clearing the reference after dismissing lets the delete buttons' null checks see that
        // the dialog is gone.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // unregister the broadcast receiver; it may not be registered
        try {
            // A receiver that is not registered throws IllegalArgumentException; it is logged and
            // not rethrown, so the disposables below are still cleared.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
        disposables.clear()
    }

    /**
     * on resume, register for notification of any changes in the data
     * and update the views
     */
    override fun onResume() {
        super.onResume()
        AirconFunctions.getCurrentAirconKey()

        // Set clear dealer cache, if the flag is set..
        if (!hardwareInfo.isAaServiceInstalled()) {
            val dealerRepository = KoinJavaComponent.get<DealerRepository>(DealerRepository::class.java)

            dealerRepository.setClearCache(ActivityMain.clearDealerCache.get())
            ActivityMain.clearDealerCache.set(false)
            Timber.i("clearDealerCache is set to " + ActivityMain.clearDealerCache.get())
        }

        // set the displayed name of the aircon
        // if there is one aircon, don't show a button
        val logoPIN: String?
        synchronized(MasterStore::class.java) {
            val masterData: MasterStore = MasterStore.getInstance()
            // With more than one aircon the name row gets button height and shows the name; with
            // one or none it shrinks to the shadow padding height and is blanked.
            if (masterData.masterData.aircons.size > 1) {
                airconNameText.layoutParams.height = resources.getDimensionPixelSize(R.dimen.button_height)
                airconNameText.text = AirconFunctions.airconName
            } else {
                airconNameText.layoutParams.height = resources.getDimensionPixelSize(R.dimen.button_shadow_padding)
                airconNameText.text = ""
            }
            // The logo PIN is copied out under the lock so the dealer lookup below runs outside
            // it.
            logoPIN = masterData.masterData.system.logoPIN
        }
        if (logoPIN != null && !logoPIN.isEmpty() && !AppUtils.isAnywair()) {
            // The inject delegate resolves the repository lazily, on its first use in the next
            // line.
            val dealerRepository: DealerRepository by inject()
            dealerInfo = dealerRepository.getDealerInfo(ProductType.MY_AIR)
        }
        // The status is refreshed before the receiver is registered, so the screen is current even
        // if no broadcast arrives.
        updateStatusViews()
        // Show the advanced setup option for zone10 only once activated
        if (ActivityMain.packageNameRef != null && ActivityMain.packageNameRef!!.contains("zone10") &&
            hardwareInfo.isAaServiceInstalled()
        ) {
            // For zone10 with the service installed, advanced setup shows only when the activation
            // status value is above that of noCode.
            if (AirconFunctions.activationCodeStatus.value
                > AirconData.ActivationCodeStatus.noCode.value
            ) {
                buttonAdvancedSetup.visibility = View.VISIBLE
            } else {
                buttonAdvancedSetup.visibility = View.INVISIBLE
            }
        }
        //	register for any broadcast from the main activity
        val filter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        filter.addAction("com.renrilin.advantage.zoneDataUpdate")
        filter.addAction("com.renrilin.advantage.numberOfAirconsUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // An expired activation sends the zone setup button to the activation screen instead.
            R.id.buttonZoneSetup -> if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                AppUtils.showMainMessage(activity, "FragmentActivation", 0)
            } else {
                AppUtils.showMainMessage(activity, "FragmentZoneSetup", 0)
            }

            // Passes the current pending message from ActivityMain along with the advanced setup
            // screen name.
            R.id.buttonAdvancedSetup -> AppUtils.showMainMessageAction(
                activity,
                "FragmentAdvancedSetup",
                0,
                ActivityMain.pendingMessage.get()
            )

            R.id.remote_access -> {
                // Expired activation wins over the other two cases; then the no-service branch
                // shows the clear dialog and the service branch opens remote access.
                if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                    AppUtils.showMainMessage(activity, "FragmentActivation", 0)
                } else if (!hardwareInfo.isAaServiceInstalled()) {
                    dialog = AppUtils.createClearSystemDialog(
                        v.context,
                        requireContext().getString(R.string.notice_remove_paired_device)
                    )
                    val deleteYes = dialog!!.findViewById<Button>(R.id.deleteYes)
                    deleteYes.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (dialog != null) {
                                // Stored systems are cleared on the calling thread before the
                                // Firebase work starts.
                                StoredSystems.getInstance(requireContext())
                                    .clearSystems(requireContext())
                                // deleteInstanceId is a blocking call, so it runs on a new thread;
                                // an IOException is only reported through crash reporting, and the
                                // dialog is dismissed without waiting for it.
                                Thread(Runnable {
                                    try {
                                        FirebaseInstanceId.getInstance().deleteInstanceId()
                                    } catch (e: IOException) {
                                        CommonFuncs.reportCrash(e, "Failed to delete firebase instanceId")
                                    }
                                }).start()

                                dialog!!.dismiss()
                                dialog = null
                            }
                        }
                    })
                    val deleteCancel = dialog!!.findViewById<Button>(R.id.deleteCancel)
                    deleteCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (dialog != null) {
                                dialog!!.dismiss()
                                dialog = null
                            }
                        }
                    })
                } else {
                    AppUtils.showMainMessage(activity, "FragmentRemoteAccess", 0)
                }
            }

            R.id.buttonTechSetup -> {
                // The progress bar is shown first, and the posted runnable builds the wizard data
                // and starts the activity after this click returns.
                setLogoProgressVisible(true)
                handler.post(openTechRunnable)
            }

            R.id.buttonAdvInfo -> AppUtils.showMainMessage(activity, "FragmentAdvanced", 0)
            else -> {}
        }
    }

    /**
     * update all views on this screen
     */
    private fun updateStatusViews(): Boolean {
        // Empty strings stand in for a missing dealer, so the phone fallback and logo checks below
        // treat no dealer and no values alike; the returned flag is ignored by every caller in
        // this file.
        var phoneNumber: String = dealerInfo?.phoneNumber ?: ""
        var statusWarningString = ""
        var hasAirconErrorsOrZone1Error = false
        val logoPIN: String = dealerInfo?.code ?: ""

        // Unit errors override the other status messages.
        if (AirconFunctions.airconErrorText.isNotEmpty()) {     //  Aircon error exists
            warningImage.visibility = View.VISIBLE
            val airconErrorCode = AirconFunctions.airconErrorText
            // Since && binds tighter than ||, this reads as (not Anywair and starts with "AA") or
            // (Anywair and starts with "FG"); for example "AA12" outside Anywair gives "Status
            // AA12." and sets the flag, while other codes get the unit error label and leave it
            // false.
            if (!AppUtils.isAnywair() && airconErrorCode.startsWith("AA") ||
                (AppUtils.isAnywair() && airconErrorCode.startsWith("FG"))
            ) {
                statusWarningString += """Status ${airconErrorCode}.

"""
                hasAirconErrorsOrZone1Error = true
            } else {
                statusWarningString += """${
                    resources.getString(R.string.unitErrorString)
                } $airconErrorCode.

"""
            }
        } else if (AppUtils.getErrorCodeText(requireContext()).length > 0) {     //  Anywair errors exists
            // The error code text is fetched twice, once for the test and once for the message.
            warningImage.visibility = View.VISIBLE
            statusWarningString += """Status ${AppUtils.getErrorCodeText(requireContext())}.

"""
            hasAirconErrorsOrZone1Error = true
        } else {
            // hide the warning picture initially
            warningImage.visibility = View.GONE

            // Check if temperature sensor has been configured in zone 1
            if (AirconFunctions.hasZone1Error()) {

                // The code in the message depends only on whether the service is installed.
                val statusCode = if (hardwareInfo.isAaServiceInstalled()) "AA83" else "AA82"
                warningImage.visibility = View.VISIBLE

                statusWarningString += """Error $statusCode - ${
                    resources.getString(R.string.tempSensorNotConfiguredString)
                }

"""
                statusWarningString += resources.getString(R.string.tempSensorNotConfiguredString) +
                        "\n\n"
                hasAirconErrorsOrZone1Error = true
            } else {
                // if there are in fact errors - show the zone errors message
                if (AirconFunctions.hasZoneErrors && (!AppUtils.isVams || !UartHelper.hasError())) {
                    warningImage.visibility = View.VISIBLE
                    // Load the status warning message
                    statusWarningString = resources.getString(R.string.zoneWarningsActionString) + "\n\n"
                    hasAirconErrorsOrZone1Error = true
                }
            }
        }
        if (AppUtils.isVams) {
            // The UART error text is appended after any earlier message, each followed by a
            // newline, and an empty text adds nothing.
            if (UartHelper.hasError()) {
                val errorText = UartHelper.errorText()
                if (errorText.isNotEmpty()) statusWarningString += errorText + "\n"
            }
        }

        // check for any logo to be displayed : Ignore if hasAirconErrorsOrZone1Error
        if (!hasAirconErrorsOrZone1Error && AirconFunctions.airconErrorText.length == 0 && hardwareInfo.isAaServiceInstalled()) {
            if (AppUtils.isAnywair()) {
                dealerLogoImage.setImageResource(R.drawable.dealer_1234)
                dealerLogoImage.visibility = View.VISIBLE
            } else if (!logoPIN.isEmpty()) {
                val md5 = dealerInfo?.logoMd5Hash
                DealerLogoLoader.loadLogo(
                    requireContext(),
                    logoPIN,
                    md5,
                    dealerLogoImage
                ) { isVisible -> onLogoLoadFinished(this, isVisible) }
                // The image is made visible before the load finishes; the loader's callback drives
                // the progress bar through onLogoLoadFinished.
                dealerLogoImage.visibility =
                    View.VISIBLE
            } else {
                val logoCode: String = AirconFunctions.logoPin
                // An empty logo code changes nothing, so the image keeps whatever visibility it
                // had before.
                if (logoCode.isNotEmpty()) {
                    val resId =
                        CommonFuncs().getLogoResourceId(requireContext(), logoCode)
                    // A resource id of 0 means no local logo matches the code.
                    if (resId == 0) {
                        dealerLogoImage.visibility =
                            View.INVISIBLE
                    } else {
                        try {
                            val drawable = ResourcesCompat.getDrawable(
                                resources, resId, null
                            )
                            // A null drawable also leaves the visibility unchanged.
                            if (drawable != null) {
                                dealerLogoImage.setImageDrawable(drawable)
                                dealerLogoImage.visibility =
                                    View.VISIBLE
                            }
                        } catch (e: Resources.NotFoundException) {
                            dealerLogoImage.visibility = View.INVISIBLE
                            Timber.d("Cannot find the requested dealer logo locally.")
                        }
                    }
                }
            }
        } else {
            dealerLogoImage.visibility = View.INVISIBLE
        }


        // A VAMS UART error hides the logo whatever the branch above decided.
        if (AppUtils.isVams && UartHelper.hasError()) {
            dealerLogoImage.visibility = View.INVISIBLE
        }

        // Get the phone number for the logo
        if (phoneNumber.isEmpty()) {
            // Without a dealer phone number, the number is looked up from the aircon's logo PIN.
            phoneNumber = ApiClient.getInstance().phoneNumberFor(AirconFunctions.logoPin)
        }
        // With no phone, an empty message gets the service line with a period and any other
        // message gets the help-desk text; with a phone, an empty message gets "service: number",
        // an unflagged message with a number that is not all zeros gets the dealer help line, and
        // anything else gets the help-desk text. For example a zone warning sets the flag, so it
        // shows the help-desk text even when a dealer number exists.
        if (phoneNumber.isEmpty()) {
            if (statusWarningString.length == 0) {
                statusWarningString += resources.getString(R.string.serviceActionString) + "."
            } else {
                // Display the service number with the status code.
                statusWarningString += helpFromAAMessage
            }
        } else {
            if (statusWarningString.length == 0) {
                // display the default service message
                statusWarningString +=
                    (resources.getString(R.string.serviceActionString) + ": " +
                            phoneNumber)
            } else if (!hasAirconErrorsOrZone1Error &&
                !(phoneNumber.matches("[0]+".toRegex()))
            ) {
                // display the dealer's number with the warnings message
                statusWarningString +=
                    (resources.getString(R.string.helpDealerActionString) + ": " +
                            phoneNumber)
            } else {
                // Display the help desk message with the status code.
                statusWarningString += helpFromAAMessage
            }
        }

        // Check if need to update the text for zone warning
        val formattedText = statusWarningString
        // For zone warnings or the zone 1 error messages, a fixed web-reference line is removed
        // and the help-desk sentence reworded; this only takes effect when the strings hold those
        // exact English phrases.
        val zoneString = resources.getString(R.string.zoneWarningsActionString)
        if (formattedText.contains(zoneString)) {
            statusWarningString =
                formattedText
                    .replace("For more information please see www.hvac-vendor.example/statuscodes\n", "")
                    .replace("Or call our help desk on", "Please call our help desk on")
        } else if (formattedText.contains("Error AA82 -") || formattedText.contains("Error AA83 -")) {
            statusWarningString = formattedText
                .replace("For more information please see www.hvac-vendor.example/statuscodes\n", "")
                .replace("Or call our help desk on", "Please call our help desk on")
        }

        // The text is normalized before display, and Linkify runs after it is set so it scans the
        // final text for web links.
        warningText.text = Utility.normalizeText(statusWarningString)

        // Make the web links clickable
        Linkify.addLinks(warningText, Linkify.WEB_URLS)
        return hasAirconErrorsOrZone1Error
    }

    /**
     * Class to receive updates when the data has changed
     * note the weakreference to avoid memory leaks
     */
    private class UpdateReceiver(fragment: AirconSetupFragment) :
        BroadcastReceiver() {
        /**
         * A weak reference lets the registered receiver avoid keeping the fragment alive; once it
         * is collected, broadcasts are ignored.
         */
        private val fragmentRef: WeakReference<AirconSetupFragment>

        /**
         * weak reference to fragment to avoid leaks
         */
        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get()
            if (fragment == null) return
            val action = intent.action
            if (action != null) {
                // Both branches refresh the status and differ only in their log line; any other
                // action is ignored.
                when (action) {
                    "com.renrilin.advantage.zoneDataUpdate" -> {
                        Timber.d("zoneData changed - updating")
                        fragment.updateStatusViews()
                    }

                    "com.renrilin.advantage.systemDataUpdate", "com.renrilin.advantage.numberOfAirconsUpdate" -> {
                        Timber.d("dataSystemData changed - updating")
                        fragment.updateStatusViews()
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    companion object {
        private val TAG: String = AirconSetupFragment::class.java.getSimpleName()

        /**
         * open up the TS screen
         */
        private fun openTechScreen(fragment: AirconSetupFragment) {
            Timber.d("DBG runnable openTechScreen")
            // techData is created on first use and kept on the fragment for later opens.
            if (fragment.techData == null) {
                fragment.techData = TsWizardData()
            }
            // setup the data in the tech data class
            synchronized(MasterStore::class.java) {
                // IP address, MAC and system type are read together under the MasterStore lock so
                // they come from one consistent state.
                val masterData = MasterStore.getInstance()
                fragment.techData!!.ipAddress = masterData.ipAddress
                fragment.techData!!.macAddress = masterData.masterData.system.mid
                fragment.techData!!.systemType = masterData.systemType
            }

            // Get the number of zones currently in the system
            fragment.techData!!.numZonesWanted = AirconFunctions.noOfZones
            // Activation code status
            fragment.techData!!.activationCodeStatus = AirconFunctions.activationCodeStatus
            fragment.techData!!.numConstantZonesWanted = AirconFunctions.noOfConstants
            fragment.techData!!.dealerPhoneNumber = AirconFunctions.dealerPhoneNumber
            fragment.techData!!.dealerLogoNumber = AirconFunctions.logoPin
            fragment.techData!!.systemRFID = AirconFunctions.rfSysId
            // The constant zones are written at indices 1 to 3; like the zone arrays, index 0 is
            // never written here.
            fragment.techData!!.constantZones[1] = AirconFunctions.constant1
            fragment.techData!!.constantZones[2] = AirconFunctions.constant2
            fragment.techData!!.constantZones[3] = AirconFunctions.constant3
            fragment.techData!!.demoMode = AirconFunctions.isSalesDemo
            fragment.techData!!.myZoneNumber = AirconFunctions.myZone
            fragment.techData!!.freshAirState = AirconFunctions.freshAirStatus
            fragment.techData!!.showMeasuredTemp = AirconFunctions.isShowMeasuredTemp

            // The range is empty when numZonesWanted is 0; missing zones are skipped and keep
            // whatever their array entries already hold.
            for (index in 1..fragment.techData!!.numZonesWanted) {
                // counts from 1 to numZone inclusive
                // Check if the zone is missing
                if (ZoneHelper.isZoneMissing(index)) {
                    continue
                }
                fragment.techData!!.zoneNames[index] = ZoneHelper.getZoneName(index)
                fragment.techData!!.zoneMinDamper[index] = ZoneHelper.getMinDamper(index)
                fragment.techData!!.zoneMaxDamper[index] = ZoneHelper.getMaxDamper(index)
                // setup the status warning flags
                fragment.techData!!.zoneSensorWarning[index] = ""
                // Only zones whose type is 2 get a status text and an RSSI value; the first
                // passing check picks the base text.
                if (ZoneHelper.getZoneType(index) == 2) {
                    if (ZoneHelper.isDamperOk(index)) {
                        // Low battery
                        fragment.techData!!.zoneSensorWarning[index] =
                            fragment.resources.getString(R.string.tsLowBatteryWarning)
                    } else if (ZoneHelper.isSensorOk(index)) {
                        // Sensor error
                        fragment.techData!!.zoneSensorWarning[index] =
                            fragment.resources.getString(R.string.tsSensorErrorLong)
                    } else {
                        // All good
                        fragment.techData!!.zoneSensorWarning[index] =
                            fragment.resources.getString(R.string.tsSensorOK)
                    }
                    // Rssi value of the rf zone
                    fragment.techData!!.rfStrength[index] = ZoneHelper.getRssi(index)
                    // Motion codes 1, 20, 21 and 22 each append a comma and a label; any other
                    // code appends nothing.
                    if (ZoneHelper.getMotion(index) == 1) {
                        fragment.techData!!.zoneSensorWarning[index] += ", " +
                                fragment.resources.getString(R.string.zoneMotionDisabledString)
                    } else if (ZoneHelper.getMotion(index) == 20) {
                        fragment.techData!!.zoneSensorWarning[index] += ", " +
                                fragment.resources.getString(R.string.zoneMotionDetectedString)
                    } else if (ZoneHelper.getMotion(index) == 21) {
                        fragment.techData!!.zoneSensorWarning[index] += ", " +
                                fragment.resources.getString(R.string.zoneMotionStage1String)
                    } else if (ZoneHelper.getMotion(index) == 22) {
                        fragment.techData!!.zoneSensorWarning[index] += ", " +
                                fragment.resources.getString(R.string.zoneMotionStage2String)
                    }

                    // In dev mode the temperatures are appended, so a measured 22 and a set 24 add
                    // ", 22 [set24]".
                    if (fragment.techData!!.devMode) {
                        fragment.techData!!.zoneSensorWarning[index] += ", " +
                                ZoneHelper.getMeasuredTemp(index) + " [set" +
                                ZoneHelper.getSetTemp(index) + "]"
                    }
                }
                //  we set the sensor type for the zone that has the sensor id
                if ((!ZoneHelper.getSensorUid(index).isNullOrEmpty() &&
                            AirconFunctions.isCbFirmwareSupported) ||
                    ZoneHelper.isDamperOk(index)
                ) {
                    fragment.techData!!.zoneSensorType[index] = 4
                } else {
                    fragment.techData!!.zoneSensorType[index] = ZoneHelper.getZoneTypeCode(index)
                }

                // Populate following zone
                fragment.techData!!.zoneFollowing[index] = ZoneHelper.getFollowing(index)
            }

            // Set the rest of the zones as DEFAULTS
            for (index in fragment.techData!!.numZonesWanted + 1..10) {
                // counts from numZone+1 to 10 inclusive
                fragment.techData!!.zoneNames[index] = "ZONE " + index
                fragment.techData!!.zoneMinDamper[index] = 0
                fragment.techData!!.zoneMaxDamper[index] = 100
                fragment.techData!!.zoneSensorWarning[index] = ""
            }

            // populate other required data fields
            fragment.techData!!.operationType =
                com.renrilin.advantage.data.TsWizardData.OperationType.TS_WIZARD
            // default other data entries
            fragment.techData!!.dateYear = 2014
            fragment.techData!!.dateMonth = 10
            fragment.techData!!.dateDay = 1
            fragment.techData!!.hours = 12
            fragment.techData!!.minutes = 30
            fragment.techData!!.dateDOW = 3

            // We can get here before the zone data is loaded, so make
            // sure that the zones exist before starting the TS wizard
            val highestZoneName = fragment.techData!!
                .zoneNames[fragment.techData!!.numZonesWanted]
            // If the highest wanted zone has no name, the wizard is not started; with 0 zones this
            // checks index 0, which this code never writes.
            if (highestZoneName == null) {
                return
            }
            // The intent is built on the activity's base context, and the whole techData object
            // goes in as the commissioning extra.
            val intent =
                Intent(
                    fragment.requireActivity().getBaseContext(),
                    ActivityTSPassword::class.java
                )
            intent.putExtra(IntentActions.commissioningDataExtra, fragment.techData)
            fragment.startActivity(intent)
        }

        private fun onLogoLoadFinished(instance: AirconSetupFragment, isVisible: Boolean) {
            // The callback flag from the logo loader drives the progress bar directly.
            instance.setLogoProgressVisible(isVisible)
        }
    }
}
