/*
 * Drives the startup screen that waits for the app to find a system and, when that fails, turns
 * into an error and help screen with contact buttons. onCreateView builds the view and fills in
 * the default error text and the contact layouts from the installed components and the device
 * country. onResume registers ErrorReceiver and posts ShowRetryButtonTask, SlowInflateTask and
 * ConnectionCheckTask on ActivityMain's main handler, or it starts the progress animator, whose
 * end posts the check. ErrorReceiver forwards broadcast error codes to showErrorState, while
 * ConnectionCheckTask chooses between the update screen, a delayed retry and its own error screen.
 * All of these share the fragment's view fields, so onPause has to undo each registration and
 * posting before the view is used again.
 */
package com.renrilin.advantage

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.percentlayout.widget.PercentRelativeLayout
import app.firebase.AnalyticsReporter
import app.firebase.AuthState
import app.firebase.RemoteIdService
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.Constants
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.DataPersister
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Serves as the click listener for the status info, pairing and mirror switch buttons, told apart
 * by view id in onClick. It is also the update listener that progressAnimator reports to.
 */
class LoadingFragment : Fragment(), View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    private var layoutInflater: LayoutInflater? = null
    private var container: ViewGroup? = null
    private var statusInfoButton: Button? = null
    private var pairingButton: Button? = null
    private var myplaceLogo: ImageView? = null
    private var needHelpLayout: View? = null
    /**
     * Read once in onCreateView from PackageManager.FEATURE_TELEPHONY. Both phone button listeners
     * check it at tap time, so on a device without telephony a tap does nothing.
     */
    private var hasTelephony = false
    private var startingText: TextView? = null
    private lateinit var aaErrorText: TextView
    private var bodyText: TextView? = null
    private var progressBar: ProgressBar? = null
    private lateinit var emailUsButtonLayout: LinearLayout
    private lateinit var phoneUsButtonLayout: LinearLayout
    private lateinit var emailUsNotInAUSButtonLayout: LinearLayout
    private lateinit var phoneUsNotInAUSButtonLayout: LinearLayout
    private lateinit var ifYouNeedHelpText: TextView
    private var mainOrMirrorSwitchButton: Button? = null
    private var mainOrMirrorStatusText: TextView? = null
    /**
     * Counts taps on the mirror switch since the last toggle. onCreateView, onResume and the
     * toggling tap each reset it to 0.
     */
    private var mirrorTapCount = 0
    private lateinit var companyLogo: ImageView

    /**
     * Chooses which pair of contact layouts onCreateView shows: the in-Australia email and phone
     * layouts when true, and the not-in-Australia ones when false.
     */
    private var showAusLayouts = false
    /**
     * Set at 33 and 66 so that each mark requests one data update per onResume. An integer
     * animator reports the same value on several frames in a row, and without these flags the
     * update would be requested on every one of those frames. onResume clears both.
     */
    private var progressQuarterShown = false
    private var progressHalfShown = false
    private lateinit var emailNotInAustraliaText: TextView
    private lateinit var phoneNotInAustraliaText: TextView
    /**
     * The receiver and the three tasks are built once per fragment and reused on every resume.
     * This means the instances that onResume registers and posts are the same ones that onPause
     * unregisters and removes. Each holds the fragment only through a WeakReference and returns
     * early once the fragment is gone.
     */
    private val errorReceiver = ErrorReceiver(this)
    private val pairingTimeoutTask: ShowRetryButtonTask = ShowRetryButtonTask(this)
    private val connectionCheckTask: ConnectionCheckTask = ConnectionCheckTask(this)
    private val slowInflateTask: SlowInflateTask = SlowInflateTask(this)
    /**
     * Counts from 1 to 100. With the 90000 ms duration set in onResume, that is about one step every 0.9
     * s. Reaching 33 or 66 requests a data update, and reaching 100 runs the connection check.
     */
    private val progressAnimator = ValueAnimator.ofInt(1, 100)

    /**
     * Resolved through Koin when the fragment object is constructed, so the Koin graph must
     * already hold these three types at that point.
     */
    private val airconController: AirconFunctions = get(AirconFunctions::class.java)
    private val analytics: AnalyticsReporter = get(AnalyticsReporter::class.java)
    private val systemState: HardwareDetector = get(HardwareDetector::class.java)

    /**
     * Inflates the loading layout, wires the buttons and chooses the default error text, help text
     * and contact layouts. Nothing here starts timers or registers receivers; that happens in
     * onResume. The error texts are filled in now, and ConnectionCheckTask, showErrorState and
     * ErrorReceiver may overwrite them later, although some paths leave them as set here.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_loading, container, false)
        // The inflater and container are kept so that SlowInflateTask can inflate another layout
        // later with the same parent. onResume or the task clears them again.
        layoutInflater = inflater
        this.container = container

        val appVersion = v.findViewById<TextView>(R.id.aa_version_text)
        // The version label is a fixed string literal and is not read from the package info.
        appVersion.text = "v15.1530 "

        statusInfoButton = v.findViewById(R.id.status_info)
        statusInfoButton!!.setOnClickListener(this)

        pairingButton = v.findViewById(R.id.pairing_screen)
        pairingButton!!.setOnClickListener(this)

        myplaceLogo = v.findViewById(R.id.myplace_logo)
        startingText = v.findViewById(R.id.starting_text)
        needHelpLayout = v.findViewById(R.id.layout_need_help)

        // The country code of the current configuration. It is compared against "NZ" below and
        // passed to AppUtils.isAfricanCountry. The click listeners capture it, so they keep the
        // value that was read at creation.
        val locale = requireContext().resources.configuration.locale
        val countryLocale = locale.country
        val packageManager = requireContext().packageManager
        hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

        aaErrorText = v.findViewById(R.id.aa_error_string)
        bodyText = v.findViewById(R.id.textView)
        ifYouNeedHelpText = v.findViewById(R.id.textViewIfYouNeedHelp)
        // With the service installed, the defaults are AA44 and the TSP body text. Otherwise the
        // code is AA43, with the mirror text when the config component is installed and the phone
        // text when it is not. Only the AA43 branch adds links to the help text.
        if (systemState.isAaServiceInstalled()) {
            aaErrorText.text = Utility.normalizeText(ERROR_CODE_AA44)
            bodyText!!.setText(R.string.error_AA44_communication_issue_tsp)
            ifYouNeedHelpText.setText(R.string.error_AA43_communication_issue_phone_second_line)
        } else {
            aaErrorText.text = Utility.normalizeText(ERROR_CODE_AA43)
            if (systemState.isAaConfigInstalled()) {
                bodyText!!.setText(R.string.error_AA43_communication_issue_mirror)
            } else {
                bodyText!!.setText(R.string.error_AA43_communication_issue_phone)
            }
            ifYouNeedHelpText.setText(R.string.error_AA43_communication_issue_phone_second_line)
            // Every match of the pattern becomes a link to the same status_code_link string,
            // whatever the matched text is, because the filter ignores both the matcher and the
            // url.
            val transformURL: Linkify.TransformFilter = object : Linkify.TransformFilter {
                override fun transformUrl(match: Matcher, url: String): String {
                    return getString(R.string.status_code_link)
                }
            }
            val pattern: Pattern = Pattern.compile(getString(R.string.error_AA43_pattern_to_linkify))
            Linkify.addLinks(ifYouNeedHelpText, pattern, null, null, transformURL)
        }
        progressBar = v.findViewById(R.id.progressBar)
        emailUsButtonLayout = v.findViewById(R.id.emailUsButtonLayout)
        phoneUsButtonLayout = v.findViewById(R.id.phoneUsButtonLayout)

        emailUsNotInAUSButtonLayout = v.findViewById(R.id.emailUsNotInAUSButtonLayout)
        phoneUsNotInAUSButtonLayout = v.findViewById(R.id.phoneUsNotInAUSButtonLayout)
        emailNotInAustraliaText = v.findViewById(R.id.emailUsNotInAUSButtonNoBackground)
        phoneNotInAustraliaText = v.findViewById(R.id.phoneNotInAUSButtonNoBackground)

        mainOrMirrorSwitchButton = v.findViewById(R.id.main_or_mirror_switch_button)
        mainOrMirrorStatusText = v.findViewById(R.id.main_or_mirror_status_text)
        mirrorTapCount = 0

        // Example: country "NZ" gives false in both variants. Country "AU" gives true for
        // isAnywair; in the other variant it gives true unless AppUtils.isAfricanCountry returns
        // true for it. For isAnywair the African check is never made, so only NZ turns the
        // in-Australia layouts off.
        if (AppUtils.isAnywair()) {
            showAusLayouts = (countryLocale == null || countryLocale != "NZ")
        } else {
            if (countryLocale != null && countryLocale == "NZ") {
                showAusLayouts = false
            } else {
                showAusLayouts = !AppUtils.isAfricanCountry(countryLocale)
            }
        }
        if (showAusLayouts) {
            emailUsButtonLayout.visibility = View.VISIBLE
            phoneUsButtonLayout.visibility = View.VISIBLE
            emailUsNotInAUSButtonLayout.visibility = View.GONE
            phoneUsNotInAUSButtonLayout.visibility = View.GONE
        } else {
            // The New Zealand email and phone texts are swapped in only outside isAnywair. Every
            // other not-in-Australia case keeps the texts from the layout.
            if (!AppUtils.isAnywair() && countryLocale != null && countryLocale == "NZ") {
                emailNotInAustraliaText.setText(R.string.supportEmailAddressNZ)
                phoneNotInAustraliaText.setText(R.string.phoneForAANewZealand)
            }
            emailUsNotInAUSButtonLayout.visibility = View.VISIBLE
            phoneUsNotInAUSButtonLayout.visibility = View.VISIBLE
            emailUsButtonLayout.visibility = View.GONE
            phoneUsButtonLayout.visibility = View.GONE
        }

        // The subject is built from aaErrorText at tap time, so it carries whichever error code is
        // on screen then, not the one set in onCreateView. The body is the aircon info followed by
        // the Uid and Rid lines from getUidRidSuffix.
        val emailUsButton = v.findViewById<View>(R.id.emailUsButton)
        emailUsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtils.isAnywair()) {
                    AppUtils.sendEmail(
                        Constants.OEM_ASSIST_EMAILS, airconController.getDeviceDescription(aaErrorText.text.toString() + " in"),
                        airconController.getAirconInfoText() + getUidRidSuffix()
                    )
                } else {
                    AppUtils.sendEmail(
                        Constants.CONTACT_EMAILS, airconController.getDeviceDescription(aaErrorText.text.toString() + " in"),
                        airconController.getAirconInfoText() + getUidRidSuffix()
                    )
                }
            }
        })

        // Picks one of three recipient lists: OEM_ASSIST_EMAILS_ALT for isAnywair, SUPPORT_EMAILS
        // for NZ and CONTACT_EMAILS for every other country. The subject and body are built the
        // same way as for the in-Australia button.
        val emailUsNotInAUSButton = v.findViewById<View>(R.id.emailUsNotInAUSButton)
        emailUsNotInAUSButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (AppUtils.isAnywair()) {
                    AppUtils.sendEmail(
                        Constants.OEM_ASSIST_EMAILS_ALT, airconController.getDeviceDescription(aaErrorText.text.toString() + " in"),
                        airconController.getAirconInfoText() + getUidRidSuffix()
                    )
                } else {
                    if (countryLocale != null && countryLocale == "NZ") {
                        AppUtils.sendEmail(
                            Constants.SUPPORT_EMAILS, airconController.getDeviceDescription(aaErrorText.text.toString() + " in"),
                            airconController.getAirconInfoText() + getUidRidSuffix()
                        )
                    } else {
                        AppUtils.sendEmail(
                            Constants.CONTACT_EMAILS, airconController.getDeviceDescription(aaErrorText.text.toString() + " in"),
                            airconController.getAirconInfoText() + getUidRidSuffix()
                        )
                    }
                }
            }
        })
        companyLogo = v.findViewById(R.id.aa_logo)
        // For isAnywair the logo starts hidden and shows loading_logo. showErrorState and
        // ConnectionCheckTask make it visible when the error screen appears.
        if (AppUtils.isAnywair()) {
            companyLogo.visibility = View.INVISIBLE
            companyLogo.setImageResource(R.drawable.loading_logo)
        }

        // Both phone buttons get a listener only when neither the config nor the service component
        // is installed. Otherwise they are made non-clickable and left without a listener, so taps
        // do nothing.
        var phoneInAUSButton = v.findViewById<Button>(R.id.phoneUsButton)
        if (!systemState.isAaConfigInstalled() && !systemState.isAaServiceInstalled()) {
            phoneInAUSButton.isClickable = true
            phoneInAUSButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (hasTelephony) {
                        val phoneNumber = resources.getString(R.string.phoneInAustralia)
                        AppUtils.callPhone(phoneNumber)
                    }
                }
            })
        } else {
            phoneInAUSButton.isClickable = false
        }

        var phoneNotInAUSButton = v.findViewById<Button>(R.id.phoneUsNotInAUSButton)
        if (!systemState.isAaConfigInstalled() && !systemState.isAaServiceInstalled()) {
            phoneNotInAUSButton.isClickable = true
            phoneNotInAUSButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (hasTelephony) {
                        // Follows the same NZ rule as the texts above: the New Zealand number
                        // outside isAnywair, and phoneForNotInAustralia in every other case.
                        if (!AppUtils.isAnywair() && countryLocale != null && countryLocale == "NZ") {
                            val phoneNumber = resources.getString(R.string.phoneForAANewZealand)
                            AppUtils.callPhone(phoneNumber)
                        } else {
                            val phoneNumber = resources.getString(R.string.phoneForNotInAustralia)
                            AppUtils.callPhone(phoneNumber)
                        }
                    }
                }
            })
        } else {
            phoneNotInAUSButton.isClickable = false
        }
        // Runs after progressBar is assigned, because adjustLogoLayout recolours its drawable.
        adjustLogoLayout(v)
        return v
    }

    override fun onPause() {
        super.onPause()
        // Unregistering is wrapped because onResume can return before registering, in the
        // restricted-variant path. An IllegalArgumentException is recorded rather than allowed to
        // propagate.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(errorReceiver)
        } catch (e: IllegalArgumentException) {
            CommonFuncs.logException(e)
        }
        ActivityMain.getInstance()?.apply {
            // Removing both tasks stops the retry button and the connection check from firing once
            // onPause has run. The tasks hold only weak references, so they never keep the fragment
            // alive.
            mainHandler.removeCallbacks(pairingTimeoutTask)
            mainHandler.removeCallbacks(connectionCheckTask)
        }
        // Cancelling here stops the 90 s animation before it reaches 100, so it cannot post
        // connectionCheckTask after onPause has removed it.
        progressAnimator.cancel()
        // onResume adds this fragment as an update listener on every run, and removing all listeners
        // here keeps that from stacking. Without it, a second run would call onAnimationUpdate
        // twice per frame.
        progressAnimator.removeAllUpdateListeners()
    }

    /**
     * Restarts the waiting cycle each time the fragment comes to the front, and everything
     * registered or posted here has to be undone in onPause. The order matters: the receiver is
     * registered before any task can change the screen, and any pending check is removed before a
     * new one is posted.
     */
    override fun onResume() {
        super.onResume()
        val parentActivity = ActivityMain.getInstance()
        // Cleared so that a new cycle can fire the 33 and 66 data updates again.
        progressQuarterShown = false
        progressHalfShown = false
        // For isVams without the service, the screen switches to an unsupported message after 3000
        // ms and the method returns here. In that case no receiver is registered and no retry
        // button, check or animation is started.
        if (AppUtils.isVams && !systemState.isAaServiceInstalled()) {
            parentActivity!!.mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    progressBar!!.visibility = View.INVISIBLE
                    myplaceLogo!!.visibility = View.INVISIBLE
                    startingText!!.visibility = View.INVISIBLE
                    needHelpLayout!!.visibility = View.VISIBLE
                    aaErrorText.text = ""
                    bodyText!!.setText("This app is not supported on your device.")
                    ifYouNeedHelpText.visibility = View.GONE
                    emailUsButtonLayout.visibility = View.GONE
                    phoneUsButtonLayout.visibility = View.GONE
                }
            }, 3000)
            return
        }
        // These two actions must match the branches in ErrorReceiver.onReceive, which acts on
        // nothing else.
        val filter = IntentFilter("com.renrilin.advantage.remoteConnectionIssueUpdate")
        filter.addAction("com.renrilin.advantage.RFDeviceUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(errorReceiver, filter)
        // The logo drawable is started only if it is Animatable; a static drawable is left as it
        // is.
        val animation: Drawable = myplaceLogo!!.drawable

        if (animation is Animatable) {
            animation.start()
        }
        // Both buttons are hidden at the start of each cycle. pairingTimeoutTask brings back the
        // status info button after SHOW_RETRY_DELAY_MS, which is 2000 ms. The pairing button
        // reappears only when ErrorReceiver sees cbType 5.
        statusInfoButton!!.visibility = View.INVISIBLE
        pairingButton!!.visibility = View.INVISIBLE
        parentActivity?.mainHandler?.postDelayed(pairingTimeoutTask, SHOW_RETRY_DELAY_MS.toLong())

        // If a cycle restarts while the animator is still running, the animator begins again from
        // 1 instead of carrying on from the old value.
        progressAnimator.cancel()
        if (systemState.isAaServiceInstalled()) {
            progressBar!!.visibility = View.VISIBLE

            progressBar!!.setProgress(1)
            // A null interpolator gives ValueAnimator linear timing, so each of the 100 values
            // gets about the same share of the duration.
            progressAnimator.setInterpolator(null)
            progressAnimator.addUpdateListener(this)
            progressAnimator.duration = 90000
            progressAnimator.start()
        } else {
            // Without the service there is no progress bar, and the check runs once after
            // CHECK_DELAY_MS, which is 12000 ms. Any earlier posting is removed first, so two
            // resumes in a row leave one pending check, not two.
            progressBar!!.visibility = View.INVISIBLE
            parentActivity?.apply {
                mainHandler.removeCallbacks(connectionCheckTask)
                mainHandler.postDelayed(connectionCheckTask, CHECK_DELAY_MS.toLong())
            }
        }

        // remoteEnabled is nullable. The TSP data retry is scheduled only when it is true; both
        // null and false skip it.
        val firebase: FirebaseComms = get(FirebaseComms::class.java)
        if (systemState.isAaServiceInstalled()) {
            val enabled: Boolean? = firebase.remoteEnabled
            if (enabled != null) {
                if (enabled) {
                    firebase.scheduleTspDataRetry()
                }
            }
        }
        // The mirror switch is hidden and disarmed in each cycle. ConnectionCheckTask shows it and
        // sets this fragment as its listener only when it reaches the error screen.
        mainOrMirrorStatusText!!.visibility = View.GONE
        mainOrMirrorSwitchButton!!.visibility = View.GONE
        mainOrMirrorSwitchButton!!.setOnClickListener(null)
        mirrorTapCount = 0

        // The slow inflation is scheduled at most once per process. The first resume that sees
        // firstLoadingFlag set clears the flag and posts slowInflateTask 2000 ms later. When any
        // of the three conditions fails, the inflater and container are dropped here instead.
        if (parentActivity != null && AppUtils.isAnywair() && systemState.isAaServiceInstalled()) {
            Timber.d("slow check firstloading")
            if (ActivityMain.firstLoadingFlag.get()) {
                ActivityMain.firstLoadingFlag.set(false)
                Timber.d("slow scheduling runnableTest")
                parentActivity.mainHandler.removeCallbacks(slowInflateTask)
                parentActivity.mainHandler.postDelayed(slowInflateTask, 2000)
            }
        } else {
            layoutInflater = null
            container = null
        }
    }

    /**
     * Copies the animated value onto the progress bar and triggers side effects at fixed marks.
     * Example: value 33 arrives on several frames; the first sets progressQuarterShown and asks
     * DataPersister for an update, and the rest are skipped. Value 66 works the same way with
     * progressHalfShown. At 100 the connection check is posted to run at once.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        progressBar!!.setProgress(animatedValue)

        if ((animatedValue == 33 && !progressQuarterShown) || (animatedValue == 66 && !progressHalfShown)) {
            if (animatedValue == 33) progressQuarterShown = true
            if (animatedValue == 66) progressHalfShown = true

            if (systemState.isAaServiceInstalled()) {
                DataPersister.getInstance(MyApp.getAppContext()).requestUpdate()
            }
        }

        // Any pending check is removed first, so the check runs only once at the end of the
        // animation, even if one was still queued. Cancelling the animator then stops further
        // update calls for this cycle.
        if (animatedValue == 100) {
            ActivityMain.getInstance()?.apply {
                mainHandler.removeCallbacks(connectionCheckTask)
                mainHandler.postDelayed(connectionCheckTask, 0)
            }
            animation.cancel()
        }
    }

    /**
     * Routes the three buttons that use this fragment as their listener. Status info opens
     * FragmentStatusInfo through AppUtils.showMainMessage, pairing starts ActivityRFPairing, and
     * the mirror switch counts taps.
     */
    override fun onClick(clickedView: View) {
        when (clickedView.id) {
            R.id.status_info -> AppUtils.showMainMessage(activity, "FragmentStatusInfo", 0)
            R.id.pairing_screen -> {
                val pairing = Intent(activity, ActivityRFPairing::class.java)
                startActivity(pairing)
            }
            // Mirror mode toggles only on every MIRROR_TAP_COUNT-th tap. Example with 5: taps 1 to
            // 4 only count, tap 5 flips the stored setting and resets the count, and tap 10 flips
            // it back. The status text shows MIRROR only while the setting is enabled.
            R.id.main_or_mirror_switch_button ->
                if (++mirrorTapCount >= MIRROR_TAP_COUNT) {
                    mirrorTapCount = 0
                    if (SharedPreferencesStore.isMirrorModeEnabled(clickedView.context)) {
                        SharedPreferencesStore.setMirrorModeEnabled(clickedView.context, false)
                        mainOrMirrorStatusText!!.text = ""
                        mainOrMirrorStatusText!!.visibility = View.GONE
                    } else {
                        SharedPreferencesStore.setMirrorModeEnabled(clickedView.context, true)
                        mainOrMirrorStatusText!!.text = "MIRROR" //NON-NLS
                        mainOrMirrorStatusText!!.visibility = View.VISIBLE
                    }
                }
        }
    }

    /**
     * Inflates fragment_scene_times with the inflater and container kept by onCreateView, then
     * drops both references. The result is neither stored nor attached, since attachToRoot is
     * false, so the only effect is the inflation itself. onResume posts this task only on the
     * branch that keeps the two references.
     */
    private class SlowInflateTask internal constructor(fragment: LoadingFragment) :
        Runnable {
        val fragmentRef: WeakReference<LoadingFragment> = WeakReference(fragment)

        @SuppressLint("RestrictedApi")
        override fun run() {
            val fragment = fragmentRef.get() ?: return
            Timber.d("slow inflating start")

            val inflater = fragment.layoutInflater
            inflater!!.inflate(R.layout.fragment_scene_times, fragment.container, false)
            @Suppress("UNUSED_VALUE")
            fragment.container = null
            @Suppress("UNUSED_VALUE")
            fragment.layoutInflater = null
            Timber.d("slow inflating done!")
        }
    }

    /**
     * Switches to the error screen for the remote connection codes 1 to 5 that ErrorReceiver
     * forwards. Each code sets a title and a body text, sends a crash report and logs an analytics
     * event. Example: code 4 with the service installed shows AA49 and reports "TSP_AA49 - REMOTE
     * ACCESS PAIRING DISABLED", while code 2 shows the same AA49 title with a different body and
     * reports "TSP_AA49" or "Phone_AA49". Any other code changes only the shared visibility
     * settings and the help text.
     */
    @SuppressLint("RestrictedApi")
    private fun showErrorState(errorCode: Int) {
        myplaceLogo!!.visibility = View.INVISIBLE
        startingText!!.visibility = View.INVISIBLE
        needHelpLayout!!.visibility = View.VISIBLE
        if (AppUtils.isAnywair()) companyLogo.visibility = View.VISIBLE
        // The crash report name starts with TSP_ when the service is installed and with Phone_
        // otherwise.
        val prepend = if (systemState.isAaServiceInstalled()) "TSP_" else "Phone_"
        when (errorCode) {
            1 -> {
                val errorCode46 = "AA46"
                val errorCode46Title = Utility.normalizeText(errorCode46)
                aaErrorText.text = errorCode46Title
                bodyText!!.text =
                    "Cannot connect to your system remotely.\n\n" +
                            "Please check the WiFi and internet connections of your wall mounted touch screen."
                CommonFuncs.reportCrash(RuntimeException(prepend + errorCode46))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode46Title,
                    "online_is_false"
                )
            }
            2 -> {
                val errorCode49a = "AA49"
                val errorCode49aTitle = Utility.normalizeText(errorCode49a)
                aaErrorText.text = errorCode49aTitle
                bodyText!!.text =
                    "Please connect this device to the same WiFi zone as your wall mounted touch screen and connect to your system for at least 10 seconds before using\n" +
                            "remote access."
                CommonFuncs.reportCrash(RuntimeException(prepend + errorCode49a))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode49aTitle,
                    "not_paired"
                )
            }
            3 -> {
                val errorCode54 = "AA54"
                val errorCode54Title = Utility.normalizeText(errorCode54)
                aaErrorText.text = errorCode54Title
                bodyText!!.text = "aaService v2 not enabled"
                CommonFuncs.reportCrash(RuntimeException(prepend + errorCode54))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode54Title,
                    "aaService_v2_not_enabled"
                )
            }
            4 -> {
                val errorCode49b = "AA49"
                val errorCode49bTitle = Utility.normalizeText(errorCode49b)
                aaErrorText.text = errorCode49bTitle
                bodyText!!.text =
                    "New device pairing is disabled on your wall mounted touch screen, please enabled it first under Setup->remote access.\n\n" +
                            "Then please connect this device to the same WiFi zone as your wall mounted touch screen and connect to your system for at least 10 seconds before using remote access."
                CommonFuncs.reportCrash(RuntimeException("$prepend$errorCode49b - REMOTE ACCESS PAIRING DISABLED"))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode49bTitle,
                    "new_device_pairing_disabled"
                )
            }
            5 -> {
                val errorCode137N = "AA137N"
                val errorCode137NTitle = Utility.normalizeText(errorCode137N)
                aaErrorText.text = errorCode137NTitle
                bodyText!!.text =
                    "This device has been removed from the remote access list.\n\nTo regain access, please check that new device pairing is enabled on your wall mounted touch screen.\n\n" +
                            "Then please connect this device to the same WiFi zone as your wall mounted touch screen and connect to your system for at least 10 seconds."
                CommonFuncs.reportCrash(RuntimeException(prepend + errorCode137N))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode137NTitle,
                    "removed_from_friends_list"
                )
            }
        }
        // Runs for every code. The bar is hidden, and the help line is replaced with
        // if_you_need_help_message, overwriting the second line set in onCreateView.
        progressBar!!.visibility = View.INVISIBLE
        ifYouNeedHelpText.setText(R.string.if_you_need_help_message)
    }

    /**
     * Shows the status info button once the retry delay has passed. onResume posts it after
     * SHOW_RETRY_DELAY_MS, and onPause removes it if it has not run yet.
     */
    private class ShowRetryButtonTask internal constructor(fragment: LoadingFragment) : Runnable {
        val fragmentRef: WeakReference<LoadingFragment> = WeakReference(fragment)
        override fun run() {
            val fragment = fragmentRef.get() ?: return
            fragment.statusInfoButton!!.visibility = View.VISIBLE
        }
    }

    /**
     * Handles the two local broadcasts registered in onResume. For RFDeviceUpdate, only cbType 5
     * does anything: it shows the pairing button and the AA151 RF text, while a missing cbType
     * reads as 0 and is ignored. For remoteConnectionIssueUpdate, the errorCode extra, which is 0
     * when absent, is passed to showErrorState only when it is between 1 and 5.
     */
    private class ErrorReceiver internal constructor(fragment: LoadingFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<LoadingFragment> = WeakReference(fragment)
        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            val action = intent.action
            if (action == null) {
                Timber.d("Warning null intent.getAction")
                return
            }
            when (action) {
                "com.renrilin.advantage.RFDeviceUpdate" -> {
                    val cbType: Int
                    val uid = intent.getStringExtra("uid")
                    cbType = intent.getIntExtra("cbType", 0)
                    if (cbType == 5) {
                        fragment.pairingButton!!.visibility = View.VISIBLE
                        fragment.aaErrorText.text = Utility.normalizeText(ERROR_CODE_AA151)
                        fragment.bodyText!!.setText(R.string.error_rf_communication_issue_tsp)
                    }
                }
                "com.renrilin.advantage.remoteConnectionIssueUpdate" -> {
                    val errorCode = intent.getIntExtra("errorCode", 0)
                    when (errorCode) {
                        1, 2, 3, 4, 5 -> fragment.showErrorState(errorCode)
                    }
                }
            }
        }
    }

    /**
     * Decides what the screen shows once waiting is over, checking in order. First, with the
     * service installed and neither a demo build nor the config component detected, an available
     * update from VersionCheckThread opens FragmentUpdateScreen. Next, while
     * MasterStore.macZeroDetected is set, the task re-posts itself and changes nothing. Otherwise
     * it switches to the error screen and picks the code from the installed components, the RF
     * error flag, the Wi-Fi state and the stored systems.
     */
    private class ConnectionCheckTask internal constructor(fragment: LoadingFragment) :
        Runnable {
        val fragmentRef: WeakReference<LoadingFragment> = WeakReference(fragment)
        override fun run() {
            val fragment = fragmentRef.get() ?: return
            // A fragment that is no longer attached has no context, and the task then returns
            // without re-posting itself.
            val context = fragment.context ?: return
            val systemState: HardwareDetector = get(HardwareDetector::class.java)
            if (systemState.isAaServiceInstalled() &&
                !systemState.isDemoBuildDetected() &&
                !systemState.isAaConfigInstalled() &&
                VersionCheckThread.getInstance(context).isAppAvailable(context)
            ) {
                AppUtils.showMainMessage(fragment.activity, "FragmentUpdateScreen", 0)
                return
            }
            if (MasterStore.macZeroDetected.get()) {
                ActivityMain.getInstance()?.apply {
                    // The same instance is posted again every CHECK_DELAY_MS, and since onPause
                    // removes connectionCheckTask, this loop stops on pause. Example without the
                    // service: if the flag is still set at each check, checks run about 12 s, 24 s
                    // and 36 s after resume until the flag clears.
                    mainHandler.postDelayed(this@ConnectionCheckTask, CHECK_DELAY_MS.toLong())
                }
                return
            }

            fragment.progressBar!!.visibility = View.INVISIBLE
            fragment.myplaceLogo!!.visibility = View.INVISIBLE
            fragment.startingText!!.visibility = View.INVISIBLE
            fragment.needHelpLayout!!.visibility = View.VISIBLE

            if (AppUtils.isAnywair()) fragment.companyLogo.visibility = View.VISIBLE

            val analytics: AnalyticsReporter = get(AnalyticsReporter::class.java)

            if (systemState.isAaServiceInstalled()) {
                // The code is AA151 when ActivityMain.rfErrorFlag is set and AA44 otherwise. It
                // goes to the log message, the crash report and analytics, but this branch does
                // not write it to aaErrorText.
                val errorCode = if (ActivityMain.rfErrorFlag.get()) {
                    Utility.normalizeText(ERROR_CODE_AA151)
                } else {
                    Utility.normalizeText(ERROR_CODE_AA44)
                }
                val prepend = "TSP_$errorCode"
                // The log message through FirebaseComms is skipped for isVams, but the crash
                // report and the analytics event are sent in every case.
                if (!AppUtils.isVams) {
                    get<FirebaseComms>(FirebaseComms::class.java).sendLogMessage(
                        prepend,
                        "T"
                    )
                }
                CommonFuncs.reportCrash(RuntimeException(prepend))
                analytics.logEvent(
                    AnalyticsReporter.EventCategory.Connection,
                    errorCode,
                    "system_not_found"
                )
                // The switch uses this fragment as its listener, so taps reach the
                // main_or_mirror_switch_button branch of onClick. The status text reflects the
                // stored mirror setting at this moment.
                fragment.mainOrMirrorSwitchButton!!.visibility = View.VISIBLE
                fragment.mainOrMirrorSwitchButton!!.setOnClickListener(fragment)
                if (SharedPreferencesStore.isMirrorModeEnabled(context)) {
                    fragment.mainOrMirrorStatusText!!.text = "MIRROR" //NON-NLS
                    fragment.mainOrMirrorStatusText!!.visibility = View.VISIBLE
                } else {
                    fragment.mainOrMirrorStatusText!!.text = ""
                    fragment.mainOrMirrorStatusText!!.visibility = View.GONE
                }
            } else {
                // This is the AA72 path: no Wi-Fi and no remote systems stored. It writes its own
                // title and body and hides the help line and the in-Australia contacts. For
                // isAnywair it also hides the not-in-Australia contacts. The mirror switch stays
                // hidden on this path.
                if (NetworkAwareActivity.isWifiUnavailable()
                    && StoredSystems.getInstance(context).countRemoteSystems() == 0) {
                    val errorCode = Utility.normalizeText(ERROR_CODE_AA72)
                    val prepend = "Phone_$errorCode"
                    CommonFuncs.reportCrash(RuntimeException(prepend))
                    analytics.logEvent(
                        AnalyticsReporter.EventCategory.Connection,
                        errorCode,
                        "system_not_found-no_systems_stored-no_WiFi"
                    )
                    fragment.aaErrorText.text = Utility.normalizeText(ERROR_CODE_AA72)
                    fragment.bodyText!!.setText(R.string.error_AA72_no_system_paired_message_phone)
                    fragment.ifYouNeedHelpText.visibility = View.GONE
                    fragment.emailUsButtonLayout.visibility = View.GONE
                    fragment.phoneUsButtonLayout.visibility = View.GONE
                    if (AppUtils.isAnywair()) {
                        fragment.emailUsNotInAUSButtonLayout.visibility = View.GONE
                        fragment.phoneUsNotInAUSButtonLayout.visibility = View.GONE
                    }
                } else {
                    val errorCode: String
                    val prepend: String
                    // Applies when there is Wi-Fi or remote systems are stored: AA140N when
                    // StoredSystems has no systems at all, and AA43 otherwise. This branch leaves
                    // aaErrorText and bodyText as they are, so the code reaches only analytics and
                    // the crash report.
                    if (get<StoredSystems>(StoredSystems::class.java).getSystemCount() == 0) {
                        errorCode = Utility.normalizeText(ERROR_CODE_AA140N)
                        analytics.logEvent(
                            AnalyticsReporter.EventCategory.Connection,
                            errorCode,
                            "system_not_found-no_systems_stored-has_WiFi"
                        )
                    } else {
                        errorCode = Utility.normalizeText(ERROR_CODE_AA43)
                        analytics.logEvent(
                            AnalyticsReporter.EventCategory.Connection,
                            errorCode,
                            "system_not_found"
                        )
                    }
                    // The crash report name starts with Mirror_ when the config component is
                    // installed and with Phone_ otherwise.
                    if (get<HardwareDetector>(HardwareDetector::class.java).isAaConfigInstalled()) {
                        prepend = "Mirror_$errorCode"
                        CommonFuncs.reportCrash(RuntimeException(prepend))
                    } else {
                        prepend = "Phone_$errorCode"
                        CommonFuncs.reportCrash(RuntimeException(prepend))
                    }
                    fragment.mainOrMirrorSwitchButton!!.visibility = View.VISIBLE
                    fragment.mainOrMirrorSwitchButton!!.setOnClickListener(fragment)
                    if (SharedPreferencesStore.isMirrorModeEnabled(context)) {
                        fragment.mainOrMirrorStatusText!!.text = "MIRROR" //NON-NLS
                        fragment.mainOrMirrorStatusText!!.visibility = View.VISIBLE
                    } else {
                        fragment.mainOrMirrorStatusText!!.text = ""
                        fragment.mainOrMirrorStatusText!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Builds the lines appended to the support email body. Example: a LoggedIn state gives "\nUid:
     * " plus userIdString, then "\nRid: " plus tspId. Any other state, including a null value,
     * gives an empty string.
     */
    private fun getUidRidSuffix(): String {
        // blank for the restricted variant
        if (AppUtils.isVams) {
            return ""
        }

        val authState = get<RemoteIdService>(RemoteIdService::class.java).stateSubject.value
        var suffix = ""
        if (authState is AuthState.LoggedIn) {
            suffix = "\nUid: " + (authState).userIdString
            suffix = "$suffix\nRid: ${authState.tspId}"
        }
        return suffix
    }

    /**
     * Applies only to isAnywair. The progress drawable is tinted red with SRC_IN, and in landscape
     * the logo height becomes 18 percent of its parent. The cast requires the logo's parent to be
     * a PercentRelativeLayout; any other parent type throws ClassCastException.
     */
    @SuppressLint("RestrictedApi")
    private fun adjustLogoLayout(v: View) {

        if (AppUtils.isAnywair()) {
            progressBar!!.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
            v.findViewById<View>(R.id.aa_logo).requestLayout()
            val logo = v.findViewById<View>(R.id.aa_logo) as ImageView

            (logo.layoutParams as PercentRelativeLayout.LayoutParams).apply {
                if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    percentLayoutInfo.heightPercent = 0.18f
                }
            }
            logo.requestLayout()
        }
    }

    /**
     * CHECK_DELAY_MS is used both for the first check on the non-service path and for each re-post
     * while macZeroDetected is set. Every use of the error code constants below passes through
     * Utility.normalizeText before the text is shown or reported.
     */
    companion object {
        @Suppress("PrivatePropertyName")
        private val TAG : String = LoadingFragment::class.java.simpleName

        private const val SHOW_RETRY_DELAY_MS = 2000
        private const val CHECK_DELAY_MS = 12000
        private const val MIRROR_TAP_COUNT = 5

        private const val ERROR_CODE_AA43 = "AA43"
        private const val ERROR_CODE_AA44 = "AA44"
        private const val ERROR_CODE_AA151 = "AA151"
        private const val ERROR_CODE_AA72 = "AA72"
        private const val ERROR_CODE_AA140N = "AA140N"
    }
}
