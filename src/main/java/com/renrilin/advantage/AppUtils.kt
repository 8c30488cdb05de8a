/*
 * Gathers app-wide helpers into one singleton object. Most variant checks read
 * MyApp.getPackageName2() on every call and match substrings, so the order of those tests decides
 * which build wins when a name holds more than one token. dispatchJsonMessage chooses a route from
 * ConnectionMonitor.isAaServiceInstalled(): local and CB broadcasts, FirebaseComms, or the
 * ThreadMessageSender queue. Reads and writes of MasterStore state happen inside
 * synchronized(MasterStore::class.java). The keyboard helpers share one Handler and one stored
 * window token, so a later request cancels a pending one and a hide relies on an earlier show.
 */
package com.renrilin.advantage

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.res.ResourcesCompat
import app.di2.LocalBroadcaster
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.notification.ApiVersion
import com.renrilin.advantage.uart.CanBus
import com.renrilin.advantage.uart.DataPersister
import com.renrilin.advantage.uart.HandlerAircon
import com.renrilin.advantage.uart.HandlerLights
import com.renrilin.advantage.uart.UartCommandSender
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLConnection
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Random

object AppUtils {

    private val TAG = AppUtils::class.java.simpleName
    const val FULL_ALPHA = 1f
    const val DIMMED_ALPHA = 0.4f
    /**
     * Minute spacing for configureMinutePicker: 60 / 15 gives four minute values per hour.
     */
    const val MINUTE_STEP = 15
    /**
     * 182.5 days in milliseconds (15768000000 / 86400000); updateExpiryDate adds it to the current
     * time.
     */
    const val SIX_MONTHS_MILLIS = 15768000000L
    const val DEFAULT_TIMEOUT_MS = 4000
    /**
     * Set by the last KeyboardRunnable that showed the keyboard, and read by any later hide
     * request, whatever view that request came from.
     */
    private var windowToken: IBinder? = null
    /**
     * Handler() with no Looper binds to the Looper of the thread that first touches this object,
     * and throws if that thread has none; showKeyboard posts through it.
     */
    private val mainHandler = Handler()

    /**
     * Features a build may offer. The per-variant arrays below list which ones each build turns
     * on, and isFeatureEnabled checks membership in them.
     */
    enum class Feature {
        FULL_AIRCON_CONTROL,
        MY_PLACE,
        MY_LIGHTS,
        MY_APP,
        SCENES,
        MASTER_SCENE,
        MY_SUNSET,
        MY_COMFORT,
        EVENTS,
        VOICE_CONTROL,
        PHILIPS_HUE,
        DATA_BACKUP,
        ZONE_GROUPING,
        WHITE_GLOVE,
        GAINSBOROUGH_LOCK,
        SONOS,
        MY_MEMBERSHIP,
        BRIRIRIO_DOORBELL,
        GOOGLE_HOME_INTEGRATION,
        ENERGY_MONITORING,
        MODE_VIEW_GARAGE_DOOR
    }

    /**
     * Set for myair5 builds: all features except ENERGY_MONITORING and MODE_VIEW_GARAGE_DOOR.
     */
    private val FEATURES_MYAIR5 = arrayOf(
        Feature.FULL_AIRCON_CONTROL,
        Feature.MY_PLACE,
        Feature.MY_LIGHTS,
        Feature.MY_APP,
        Feature.SCENES,
        Feature.MASTER_SCENE,
        Feature.MY_SUNSET,
        Feature.MY_COMFORT,
        Feature.EVENTS,
        Feature.VOICE_CONTROL,
        Feature.ZONE_GROUPING,
        Feature.PHILIPS_HUE,
        Feature.DATA_BACKUP,
        Feature.WHITE_GLOVE,
        Feature.MY_MEMBERSHIP,
        Feature.GAINSBOROUGH_LOCK,
        Feature.SONOS,
        Feature.BRIRIRIO_DOORBELL,
        Feature.GOOGLE_HOME_INTEGRATION
    )

    /**
     * Set for ezone builds, without the place, lights, sunset or integration features.
     */
    private val FEATURES_EZONE = arrayOf(
        Feature.FULL_AIRCON_CONTROL,
        Feature.SCENES,
        Feature.MASTER_SCENE,
        Feature.MY_COMFORT,
        Feature.EVENTS,
        Feature.VOICE_CONTROL,
        Feature.DATA_BACKUP,
        Feature.ZONE_GROUPING
    )

    /**
     * Set for zone10 builds: scenes only.
     */
    private val FEATURES_ZONE10 = arrayOf(
        Feature.SCENES
    )

    private val FEATURES_MYAIR4 = arrayOf(
        Feature.FULL_AIRCON_CONTROL,
        Feature.SCENES
    )

    /**
     * Empty, so isFeatureEnabled returns false for every feature on vams builds.
     */
    private val FEATURES_VAMS = arrayOf<Feature>(
    )

    /**
     * Set for anywair builds; it is the only set here that holds MODE_VIEW_GARAGE_DOOR.
     * ENERGY_MONITORING is in none of the sets, so it is never enabled.
     */
    private val FEATURES_ANYWAIR = arrayOf(
        Feature.FULL_AIRCON_CONTROL,
        Feature.SCENES,
        Feature.MY_COMFORT,
        Feature.EVENTS,
        Feature.MODE_VIEW_GARAGE_DOOR,
        Feature.GOOGLE_HOME_INTEGRATION
    )

    /**
     * Two-letter ISO 3166-1 codes, matched exactly and case-sensitively by isAfricanCountry.
     */
    private val AFRICAN_COUNTRY_CODES = arrayOf(
        "ZA", "DZ", "AO", "BJ", "BW", "BF", "BI", "CM", "CV", "CF", "KM", "CD", "DJ", "EG",
        "GQ", "ER", "ET", "GA", "GM", "GH", "GN", "GW", "CI", "KE", "LS", "LR", "LY", "MG", "MW", "ML",
        "MR", "MU", "MA", "MZ", "NA", "NE", "NG", "CG", "RE", "RW", "SH", "ST", "SN", "SC", "SL", "SO",
        "SS", "SD", "SZ", "TZ", "TG", "TN", "UG", "EH", "ZM", "ZW")

    /**
     * This is a substring test, so any package name that holds myair5 anywhere counts, including a
     * demo build's name.
     */
    fun isMyair5(): Boolean {
        val packageName = MyApp.getPackageName2()
        return packageName.contains("myair5")
    }

    fun isFeatureDisabled() : Boolean {
        return false
    }

    /**
     * Finds the variant from the first substring that matches, in the order myair5, ezone, zone10,
     * vams, myair4, anywair. A name that holds both myair5 and ezone therefore uses the myair5
     * set. A name that matches none of them gives false for every feature.
     */
    @JvmStatic
    fun isFeatureEnabled(featureToCheck: Feature): Boolean {
        val packageName = MyApp.getPackageName2()
            return if (packageName.contains("myair5")) {
                featureToCheck in FEATURES_MYAIR5
            } else if (packageName.contains("ezone")) {
                featureToCheck in FEATURES_EZONE
            } else if (packageName.contains("zone10")) {
                featureToCheck in FEATURES_ZONE10
            } else if (packageName.contains("vams")) {
                featureToCheck in FEATURES_VAMS
            } else if (packageName.contains("myair4")) {
                featureToCheck in FEATURES_MYAIR4
            } else if (packageName.contains("anywair")) {
                featureToCheck in FEATURES_ANYWAIR
            } else {
                false
            }
    }


    /** A tablet set to show one aircon never opens the multiple-aircon screen. */
    @JvmStatic
    fun isSingleAirconView(): Boolean = MasterStore.getInstance().masterData.oneAirconOnly

    /**
     * Returns true only if all of these hold: the main activity exists, at least one of the three
     * logo PIN flags is set, pinLockEnabled is on, fewer than 3 PIN attempts are stored, and the
     * build has WHITE_GLOVE. After 3 or more stored attempts the lock reports inactive. The PIN
     * count is read before the MasterStore lock is taken, and the flags are read inside it.
     */
    @JvmStatic
    fun isWhiteGloveLockActive(): Boolean {
            val mainActivity =
                ActivityMain.getInstance()
            if (mainActivity != null) {
                val pinAttempts =
                    SharedPreferencesStore.getPinAttempts(mainActivity)
                synchronized(MasterStore::class.java) {
                    val master = MasterStore.getInstance()
                    val apiClient = ApiClient.getInstance()

                    if ((apiClient.isFlagged(master.masterData.system.logoPIN) ||
                                apiClient.isFlagged(master.masterData.system.myPlaceLogoPIN) ||
                                apiClient.isFlagged(master.masterData.system.myLightsLogoPIN)) &&
                        ActivityMain.pinLockEnabled.get() && pinAttempts < 3 && isFeatureEnabled(Feature.WHITE_GLOVE)
                    ) {
                        return true
                    }
                }
            }
            return false
    }

    /**
     * Both parameters are nullable, but a null exception or null text throws NullPointerException
     * before anything reaches Crashlytics. The text is stored under the custom key errorMessage
     * before the exception is recorded, so it goes with that report.
     */
    fun recordError(e: Exception?, text: String? = "", isFatal: Boolean = false) {
        if (e == null) {
            throw NullPointerException("exception is null")
        }
        if (text == null) {
            throw NullPointerException("errorMessage is null")
        }
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("errorMessage", text)
        crashlytics.recordException(e)
    }

    /**
     * Does nothing unless ctx is an ActivityMain, so a null or other activity is silently ignored.
     * file and msg pass unchanged to showFragment.
     */
    @JvmStatic
    fun showMainMessage(ctx: Activity?, file: String?, msg: Int) {
        if (ctx is ActivityMain) {
            ctx.showFragment(file, msg)
        }
    }

    // Other names callers use for showMainMessage.
    @JvmStatic
    fun showFragment(ctx: Activity?, file: String?, msg: Int) = showMainMessage(ctx, file, msg)

    @JvmStatic
    fun changeFragment(ctx: Activity?, file: String?, msg: Int) = showMainMessage(ctx, file, msg)

    @JvmStatic
    fun showMainMessage2(ctx: Activity?, file: String?, msg: Int) = showMainMessage(ctx, file, msg)

    /**
     * Works like showMainMessage but also passes msgAction to showFragmentWithMessage. It is
     * likewise ignored for anything other than ActivityMain.
     */
    @JvmStatic
    fun showMainMessageAction(ctx: Activity?, filename: String?, msg: Int, msgAction: String?) {
        if (ctx is ActivityMain) {
            ctx.showFragmentWithMessage(filename, msg, msgAction)
        }
    }

    /**
     * With the native service installed, only requests starting with set, change or run are sent.
     * Each one goes three ways: as a local broadcast carrying the request, params and sanitising
     * flag; to the CB action; and into the queue. Any other prefix is dropped. Without the native
     * service, comms state 5 on a non-vams build sends through FirebaseComms and returns.
     * Otherwise the message is only queued.
     */
    @JvmOverloads
    @JvmStatic
    fun dispatchJsonMessage(
        context: Context,
        messageReq: String,
        params: String?,
        doSanitising: Boolean = false
    ) {
        // Stays null only when the native branch skips a request; any non-null value is queued at
        // the end.
        var sendMessage: ApiMessage? = null
        val connectionMonitor : ConnectionMonitor = get(ConnectionMonitor::class.java)
        val sendViaNative = connectionMonitor.isAaServiceInstalled()
        if (sendViaNative) {
                 // For example, a request starting with get matches none of the three prefixes and
                 // nothing at all is sent.
                 if (messageReq.startsWith("set") || messageReq.startsWith("change")
                    || messageReq.startsWith("run")
                ) {
                    // params!! throws when params is null, so every call that actually sends a
                    // message must pass parameters.
                    sendMessage = ApiMessage(messageReq, params!!)
                    val messageIntent =
                        Intent("com.renrilin.advantage.sendJsonMessageRequest")
                    messageIntent.putExtra("messageRequest", messageReq)
                    messageIntent.putExtra("messageParams", params)
                    messageIntent.putExtra("doSanitising", doSanitising)
                    val localBroadcaster: LocalBroadcaster = get(LocalBroadcaster::class.java)
                    localBroadcaster.broadcast(messageIntent)

                    // Also broadcast the message to the CB
                    val intent = Intent(IntentActions.instance.messageToCbAction)
                    // The CB extra joins request and params with ?, the same form as the Firebase
                    // debug log; for example, setX with a=1 becomes setX?a=1.
                    val message = if (messageReq == "") {
                        messageReq
                    } else {
                        "$messageReq?$params"
                    }
                    intent.putExtra(IntentActions.instance.messageToCbAction, message)
                    context.sendBroadcast(intent)
                }
        } else {
            // The early return keeps this message out of ThreadMessageSender, so in comms state 5
            // it goes only over FirebaseComms. vams builds never take this route.
            if (MasterStore.commsState.get() == 5 && !isVams) {
                val firebaseComms : FirebaseComms = get(FirebaseComms::class.java)
                firebaseComms.sendCommand(messageReq, params!!)
                // Log to firebase debug system
                val debugMessage = "$messageReq?$params"
                firebaseComms.sendDebugLog(debugMessage, "NR")
               return
            }
            sendMessage = ApiMessage(messageReq, params!!)
        }

        if (sendMessage != null) {
            // The IP address is read under the MasterStore lock. A null address leaves the
            // message's own address unchanged.
            synchronized(MasterStore::class.java) {
                val ipAddr =
                    MasterStore.getInstance().ipAddress
                if (ipAddr != null) {
                    sendMessage.updateIpAddress(ipAddr)
                }
            }
            // Every path that reaches this point, native or not, ends in the ThreadMessageSender
            // queue.
            ThreadMessageSender.enqueue(sendMessage)
        }
    }

    // Set the expiry date six months ahead once the release date has passed
    @JvmStatic
    fun updateExpiryDate(ctx: Context?) {
        // Calendar.set(year, month, day) keeps the current time of day, so the cutoff is the fixed
        // release day at the clock time of this call.
        val releaseDate = Calendar.getInstance()
        releaseDate[2020, Calendar.OCTOBER] = 1
        val currentDate = System.currentTimeMillis()
        if (currentDate >= releaseDate.timeInMillis) {
            val expiryDate = System.currentTimeMillis() + SIX_MONTHS_MILLIS
            SharedPreferencesStore.setExpiryDate(ctx, expiryDate)
        } else {
            // Before the release day, the expiry is stored as 0 rather than as a timestamp.
            SharedPreferencesStore.setExpiryDate(ctx, 0)
        }
    }

    fun isEzoneMode(): Boolean {
        val appVariant = ActivityMain.packageNameRef
        // This reads the package name ActivityMain holds, and a null name counts as
        // not ezone.
        return if (appVariant != null) appVariant.contains("ezone") else false
    }

    /**
     * Shows message in the activity's header only when ctx is an ActivityMain; a null or other
     * activity is ignored.
     */
    @JvmStatic
    fun showMainAlert(ctx: Activity?, message: String?) {
        if (ctx is ActivityMain) {
            ctx.showHeaderMessage(message)
        }
    }

    @JvmStatic
    fun showMessage(ctx: Activity?, message: String?) = showMainAlert(ctx, message)

    /**
     * Uses truncating division and a strict greater-than. Exactly 86,400,000 ms gives "24
     * hour(s)", 90,000,000 ms gives "1 day(s)", and exactly 3,600,000 ms gives "3600 seconds".
     */
    @JvmStatic
    fun formatDuration(msec: Long): String {
        return if (msec > 24 * 60 * 60 * 1000)
            (msec / (24 * 60 * 60 * 1000)).toString() + " day(s)"
        else if (msec > 60 * 60 * 1000)
            (msec / (60 * 60 * 1000)).toString() + " hour(s)"
        else
            (msec / 1000).toString() + " seconds"
    }

    @JvmStatic
    fun isIhomeModel(): Boolean = MyApp.getPackageName2().contains("ihome")

    /** The wall-mounted screen keeps its scenes itself; a phone's scenes live on the system. */
    @JvmStatic
    fun usesLocalScenes(): Boolean = get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled()

    @JvmStatic
    fun isDemo(): Boolean {
        return MyApp.getPackageName2().contains("demo")
    }

    /** A pre-release (alpha) build, as its build type says. */
    fun isAlphaBuild(): Boolean = BuildConfig.buildType == "alpha"

    /**
     * Passes isFatal false to recordError. The default "" satisfies recordError's null check on
     * the text, but an explicit null text or a null exception still throws.
     */
    @JvmOverloads
    fun logError(e: Exception?, logMsg: String? = "") {
        recordError(e, logMsg, false)
    }

    /**
     * Same as logError, except it passes isFatal true to recordError.
     */
    @JvmOverloads
    fun logFatalError(e: Exception?, logMsg: String? = "") {
        recordError(e, logMsg, true)
    }

    // The names callers use for logError and logFatalError.
    @JvmStatic
    @JvmOverloads
    fun logException(e: Exception?, logMsg: String? = "") = logError(e, logMsg)

    @JvmStatic
    fun handleException(e: Exception?, logMsg: String?) = logError(e, logMsg)

    /**
     * Uses the default empty text, so only a null exception can make recordError throw here.
     */
    @JvmStatic
    fun reportException(e: Exception?) = logError(e)

    @JvmStatic
    fun reportError(e: Exception?) = logError(e)

    @JvmStatic
    fun logWarning(e: Exception?) = logError(e)

    @JvmStatic
    fun logNullPointerError(e: Exception?) = logError(e)

    @JvmStatic
    fun logIllegalArgumentError(e: Exception?) = logError(e)

    @JvmStatic
    fun reportFatal(e: Exception?) = logFatalError(e)

    @JvmStatic
    val isVams: Boolean
        get() {
            val appId = MyApp.getPackageName2()
            return appId.contains("vams")
        }

    /**
     * True when the name holds any of vams, anywair, ezone, myair4 or zone10, so a myair5 build is
     * not zone capable.
     */
    fun isZoneCapable(): Boolean {
        val appId = MyApp.getPackageName2()
        val zoneCapable = appId.contains("vams") || appId.contains("anywair") || appId.contains("ezone") || appId.contains("myair4") || appId.contains(
            "zone10")
        return zoneCapable
    }

    /**
     * Same test as isZoneCapable but without ezone, so an ezone build is zone capable but not
     * legacy.
     */
    fun isLegacyModel(): Boolean {
        val appId = MyApp.getPackageName2()
        return appId.contains("myair4") || appId.contains("zone10") || appId.contains("anywair") || appId.contains("vams")
    }

    @JvmStatic
    fun isAnywair() :Boolean {
        val appId = MyApp.getPackageName2()
        return appId.contains("anywair")
    }

    /** The Fujitsu product is anywAiR. */
    @JvmStatic
    fun isFujitsu(): Boolean = isAnywair()

    /**
     * Thrown by applyUserAgent when the package name comes back null.
     */
    class ConfigMissingException(message: String?) : Exception(message)

    /**
     * Spaces are stripped first, so "12 34" becomes tel:1234. ACTION_DIAL opens the dialer with
     * the number filled in and does not place the call. The method returns silently when there is
     * no main activity.
     */
    fun callPhone(phoneNumber: String) {
        val activity = ActivityMain.getInstance() ?: return

        // Send intent
        val uri = "tel:$phoneNumber".replace(" ", "")
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(uri))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logFatalError(
                e,
                "Exception in making a call"
            )
        }
    }


    /**
     * Builds the 16-character alphabet 0-9 then a-f, and fills each position with an independent
     * uniform pick from it. A count of 0 yields an empty string, and a negative count throws when
     * the array is created.
     */
    fun randomHex(numCharacters: Int): String {
        val string = StringBuilder()
        var character: Char
        run {
            character = '0'
            while (character <= '9') {
                string.append(character)
                character++
            }
        }
        character = 'a'
        while (character <= 'f') {
            string.append(character)
            character++
        }
        val chars = string.toString().toCharArray()
        val random = Random()
        val result = CharArray(numCharacters)
        for (i in 0 until numCharacters) {
            result[i] = chars[random.nextInt(chars.size)]
        }
        return String(result)
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle mail. The three flags keep
     * the chosen app out of this task's history and out of recents. Returns silently when there is
     * no main activity.
     */
    fun sendEmail(address: Array<String>?, subject: String?, body: String?) {
        val activity = ActivityMain.getInstance() ?: return
        val i = Intent(Intent.ACTION_SEND)
        i.type = "message/rfc822"
        i.putExtra(Intent.EXTRA_EMAIL, address)
        i.putExtra(Intent.EXTRA_SUBJECT, subject)
        i.putExtra(Intent.EXTRA_TEXT, body)

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        try {
            activity.startActivity(Intent.createChooser(i, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            logFatalError(
                e, "There are no email clients installed."
            )
        }
    }

    // Send the FCM token to backend
    fun sendFcmToken(context: Context) {
        // Only installs without the native service send the token. Nothing is sent until both
        // userId and fcmToken are non-empty. anywair builds declare notification version V2 and
        // all other builds V3, giving for example uid=u&fcmToken=t&notificationVersion= followed
        // by the version string.
        val sendViaNative = get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled()
        if (!sendViaNative) {
            if (FirebaseComms.userId.get().isEmpty() || FirebaseComms.fcmToken.get().isEmpty()) {
                return
            }
            var requestParams = "uid=" + FirebaseComms.userId.get() + "&fcmToken=" + FirebaseComms.fcmToken.get()
            requestParams = if (isAnywair()) {
                requestParams + "&notificationVersion=" + ApiVersion.V2.string
            } else {
                requestParams + "&notificationVersion=" + ApiVersion.V3.string
            }
            // Goes through dispatchJsonMessage's non-native path. That path sends via
            // FirebaseComms in comms state 5 and queues the message otherwise.
            dispatchJsonMessage(context, "setFcmToken", requestParams, false)
        }
    }

    /**
     * A null view is ignored. The drawable is loaded with no theme, so theme attributes in it are
     * not resolved.
     */
    fun setViewBackground(view: View?, resId: Int) {
        if (view == null) {
            return
        }
        view.background =
            ResourcesCompat.getDrawable(view.resources, resId, null)
    }

    fun setTimePickerInterval(timePicker: TimePicker) = configureMinutePicker(timePicker)

    /**
     * Finds the platform minute spinner by its internal id name and swaps its 0..59 range for 8
     * slots showing 00, 15, 30 and 45 twice. The picker value is then a slot index from 0 to 7, so
     * slot 6 shows 30. Any exception type other than the four caught ones escapes to the caller.
     */
    fun configureMinutePicker(timePicker: TimePicker) {
        try {
            val idMinute: Int = Resources.getSystem().getIdentifier("minute", "id", "android")
            val minutePicker: NumberPicker = timePicker.findViewById<View>(idMinute) as NumberPicker
            minutePicker.minValue = 0 // for repetition of display value
            minutePicker.maxValue = 7
            val displayedValues = arrayOfNulls<String>(8)
            var i = 0
            // The loop runs with i = 0, 15, 30 and 45; each i / 15 fills slot 0–3 and the same
            // text goes four places later in slot 4–7.
            while (i < 60) {
                displayedValues[i / MINUTE_STEP] = String.format(Locale.US, "%02d", i)
                displayedValues[i / MINUTE_STEP + 4] = String.format(Locale.US, "%02d", i)
                i += MINUTE_STEP
            }
            minutePicker.displayedValues = displayedValues
        } catch (e: ClassNotFoundException) {
            logFatalError(
                e
            )
        } catch (e: NoSuchFieldException) {
            logFatalError(
                e
            )
        } catch (e: IllegalArgumentException) {
            logFatalError(
                e
            )
        } catch (e: IllegalAccessException) {
            logFatalError(
                e
            )
        }
    }

    /**
     * Only myair5 and ezone builds get a new User-Agent. The product token replaces everything in
     * http.agent before its first space, so "Dalvik/x (Linux; ...)" becomes "MyAir5/15.1530
     * (Linux; ...)". Other builds get the connection back unchanged. Call it before the connection
     * connects, because request properties cannot be set afterwards.
     */
    @Throws(ConfigMissingException::class)
    fun applyUserAgent(urlConnection: URLConnection): URLConnection {
        val defaultAgent = System.getProperty("http.agent")
        val packageName = MyApp.getPackageName2()
            ?: throw ConfigMissingException("Doesn't exist")

        val newFormat: String
        if (packageName.contains("myair5")) {
            newFormat = "MyAir5/15.1530" + defaultAgent!!.substring(defaultAgent.indexOf(" "))
        } else if (packageName.contains("ezone")) {
            newFormat = "e-zone/15.1530" + defaultAgent!!.substring(defaultAgent.indexOf(" "))
        } else {
            return urlConnection
        }
        urlConnection.setRequestProperty("User-Agent", newFormat)
        return urlConnection
    }

    /**
     * Removes every pending callback and message on the shared handler, so only the latest
     * keyboard request runs, and runs it 100 ms later. context can be null, in which case the run
     * does nothing.
     */
    fun showKeyboard(context: Context?, editText: EditText?, show: Boolean) {
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(KeyboardRunnable(context, editText, show), 100)
    }

    /**
     * Holds the context through a WeakReference, so a queued run does not keep a finished activity
     * alive; if the context has been collected, run does nothing. The EditText itself is held
     * strongly.
     */
    private class KeyboardRunnable(context: Context?, editText: EditText?, showKeyboard: Boolean) :
        Runnable {
        override fun run() {
            val context = contextRef.get()
            if (context != null) {
                // A show needs a non-null editText, since editText!! throws otherwise. It stores
                // the view's window token in the shared field and asks for the keyboard only when
                // the view is attached, that is, when the token is non-null. A hide closes the
                // keyboard for whatever window the last show stored.
                if (showKeyboard) {
                    editText!!.requestFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    windowToken = editText.windowToken
                    if (windowToken != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    }
                } else {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        windowToken, 0
                    )
                }
                Timber.d("showKeyboard: $showKeyboard")
            }
        }

        private val editText: EditText?
        private val showKeyboard: Boolean
        private val contextRef: WeakReference<Context?>

        init {
            contextRef = WeakReference(context)
            this.editText = editText
            this.showKeyboard = showKeyboard
        }
    }

    /**
     * A null context returns before any state changes. Otherwise it sets forceBroadcast under the
     * MasterStore lock and broadcasts a backup request. It then sends fresh aircon and lights
     * requests on both CAN and UART, asks for all data and persists storage, in that order.
     */
    fun forceBackup(context: Context?) {
        if (context == null) {
            return
        }
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().forceBroadcast.set(true)
        }
        // zone10 uses a backup action sent without a permission. Other builds send BACKUP_MESSAGE
        // only to receivers that hold a secure-comms permission, and anywair uses its own
        // permission name.
        if (MyApp.getPackageName2().contains("zone10")) {
            context.sendBroadcast(
                Intent(
                    IntentActions.instance.backupMessageNoPermissionAction
                )
            )
        } else {
            val intent = Intent("com.renrilin.advantage.BACKUP_MESSAGE")
            if (isAnywair()) {
                context.sendBroadcast(intent, "com.renrilin.android.secure_comms_fujitsu")
            } else {
                context.sendBroadcast(intent, "com.renrilin.android.secure_comms")
            }
        }

        // Actively send a CAN or UART message
        val canBus = CanBus.instance
        // Each request is built fresh from the handler state and sent on both CAN and UART, aircon
        // first and then lights.
        val handlerAircon = HandlerAircon.instance
        val handlerLights = HandlerLights.instance
        canBus.send(context, handlerAircon.buildCanAirconRequest())
        val uartSender : UartCommandSender = get(UartCommandSender::class.java)
        uartSender.sendCommand(handlerAircon.buildRfRequest())
        canBus.send(context, handlerLights.buildLightsMessage(context))
        uartSender.sendCommand(handlerLights.buildLightsRequest())

        // Request all data
        context.sendBroadcast(Intent(IntentActions.instance.getAllDataAction))

        // Trigger a write to storage
        val dataPersister = DataPersister.getInstance(context)
        dataPersister.persist()
    }

    /**
     * An exact, case-sensitive match, so "za", "ZAF" and null all give false.
     */
    fun isAfricanCountry(allowedCountry: String?): Boolean {
        if (allowedCountry != null) {
            for (code in AFRICAN_COUNTRY_CODES) {
                if (code == allowedCountry) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shows the dialog before returning it, and the caller owns dismissing it; context!! throws
     * when context is null. Touching outside does not cancel it, but setCancelable is left at the
     * Dialog default.
     */
    fun createClearSystemDialog(context: Context?, clearDescription: String?): Dialog {
        val progress = Dialog(context!!)
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progress.setContentView(R.layout.dialog_clear_system_layout)
        progress.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val description = progress.findViewById<TextView>(R.id.renameDescription)
        description.text = clearDescription
        progress.window!!.attributes.gravity = Gravity.CENTER_HORIZONTAL
        // Not focusable while showing, focus is allowed again right after
        progress.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        progress.show()
        progress.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        progress.setCanceledOnTouchOutside(false)
        return progress
    }

    /**
     * Examples: 45 → "45 min", 60 → "1 hour", 90 → "1hr 30min", 120 → "2 hours", 150 → "2hr
     * 30min", and 190 → "3 hours". From 3 hours up the minutes are dropped.
     */
    fun formatMinutes(minutes : Int) : String {
        val hr = minutes / 60
        val min = minutes % 60

        return if (hr == 0) {
            "$min min"
        } else if (hr == 2 && min == 0 || hr >= 3) {
            "$hr hours"
        } else if (min == 0) {
            "$hr hour"
        } else {
            "${hr}hr ${min}min"
        }
    }

    /**
     * Turns minutes since midnight into 12-hour text. 0 → "12:00 AM", 725 → "12:05 PM", 810 →
     * "1:30 PM". Hour 12 stays 12 and is PM because the check is hour > 11. null gives an empty
     * string.
     */
    fun formatTime12h(minutes : Int?) : String {
        if (minutes != null) {
            var hour: Int = minutes / 60
            val min: Int = minutes % 60

            val time = StringBuilder()
            if (hour == 0) {
                time.append("12")
            } else if (hour > 12) {
                time.append(hour - 12)
            } else {
                time.append(hour)
            }
            time.append(":")
            if (min == 0) {
                time.append("00")
            } else {
                time.append(String.format(Locale.US, "%02d", min))
            }

            if (hour > 11) {
                time.append(" PM")
            } else {
                time.append(" AM")
            }

            return time.toString()
        }
        return ""
    }

    /**
     * Reads only the interface named wlan0, case-insensitively, and returns its address as
     * lowercase hex with no separators, for example bytes 0A 1B … → "0a1b…". It returns an empty
     * string when there is no wlan0, when the lookup throws, or when the address is null, which
     * also stops the search.
     */
    fun getMacAddress(): String {
        var macAddress : String? = null
        try {
            val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (nif.name.equals("wlan0", ignoreCase = true)) {
                    val macBytes = nif.hardwareAddress ?: break
                    val macText = StringBuilder()
                    for (b in macBytes) {
                        macText.append(String.format("%02X:", b))
                    }
                    if (macText.isNotEmpty()) {
                        // Drops the trailing colon left by the last "%02X:" append, so "0A:1B:"
                        // becomes "0A:1B".
                        macText.deleteCharAt(macText.length - 1)
                    }
                    macAddress = macText.toString()
                }
            }
        } catch (e: Exception) {
            logError(e, "Can't resolve device mac address")
        }

        macAddress?.let {
            return it.replace(":", "").lowercase(Locale.getDefault())
        }
        return ""
    }


    // First non-loopback address of the requested IP version
    fun getIpAddress(useIPv4: Boolean): String {
        try {
            val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs : List<InetAddress> = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress!!
                        // hostAddress text holds a colon only for IPv6, so the address version is
                        // decided from the string alone.
                        val isIPv4 = sAddr.indexOf(':')<0
                        if (useIPv4) {
                            // The first non-loopback address of the requested version wins, in
                            // interface enumeration order. IPv4 text is returned as is.
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop IPv6 zone suffix
                                // For example, fe80::1%wlan0 becomes FE80::1.
                                return if (delim < 0) sAddr.uppercase(Locale.getDefault()) else sAddr.substring(0, delim).uppercase(Locale.getDefault())
                            }
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            logFatalError(ex)
        }
        return ""
    }

    /**
     * Reads the system property ro.product.version through getSystemProperty, so it returns an
     * empty string when the property cannot be read.
     */
    fun getAppVersion(): String {
        return getSystemProperty("ro.product.version")
    }

    fun getPlaceholder(): String {
        return ""
    }

    /**
     * Works only when context is an Activity; any other Context fails the cast, is logged as
     * fatal, and 0 is returned. The height is also 0 until main_view has been laid out.
     */
    fun getMainViewHeight(context : Context) : Int {
        try {
            return (context as Activity).findViewById<View>(R.id.main_view).height
        } catch (e: ClassCastException) {
            logFatalError(
                e
            )
        }
        return 0
    }

    /**
     * Width counterpart of getMainViewHeight, with the same rules.
     */
    fun getMainViewWidth(context : Context) : Int {
        try {
            return (context as Activity).findViewById<View>(R.id.main_view).width
        } catch (e: ClassCastException) {
            logFatalError(
                e
            )
        }
        return 0
    }

    /**
     * Tries gsm.sn1, ril.serialnumber, ro.serialno and sys.serialnumber in that order and takes
     * the first non-empty value, then falls back to Build.SERIAL. Any exception along the way
     * gives an empty string.
     */
    fun getSerialNumber(): String {
        var serialNumber: String
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("get", String::class.java)
            serialNumber = get.invoke(null, "gsm.sn1") as String
            if (serialNumber == "")
                serialNumber = get.invoke(null, "ril.serialnumber") as String
            if (serialNumber == "")
                serialNumber = get.invoke(null, "ro.serialno") as String
            if (serialNumber == "")
                serialNumber = get.invoke(null, "sys.serialnumber") as String
            if (serialNumber == "") {
                serialNumber = Build.SERIAL
            }
        } catch (e: Exception) {
            serialNumber = ""
        }

        return serialNumber
    }

    // Get property of the device e.g. firmware version
    fun getSystemProperty(propName: String?): String {
        var line = ""
        if (propName != null) {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getDeclaredMethod("get", String::class.java)
                line = get.invoke(null, propName) as String
            } catch (e: Exception) {
            }
        }
        return line
    }

    /**
     * Turns 24-hour values into 12-hour text with no space before the suffix. (0, 5) → "12:05AM",
     * (12, 30) → "12:30PM", (23, 9) → "11:09PM". Hours 1–11, and any hour outside 0..23, keep
     * their number with AM.
     */
    fun formatClock(currentHour: Int, currentMinute: Int): String {
        var currentHour = currentHour
        var suffix = "AM"
        if (currentHour == 0) {
            currentHour = 12
            suffix = "AM"
        } else if (currentHour > 12 && currentHour <= 23) {
            currentHour -= 12
            suffix = "PM"
        } else if (currentHour == 12) {
            currentHour = 12
            suffix = "PM"
        }
        return if (currentMinute in 0..9) {
            "$currentHour:0$currentMinute$suffix"
        } else "$currentHour:$currentMinute$suffix"
    }

    /**
     * Reads tspErrorCode under the MasterStore lock. With the native service, AA98–AA107 keep
     * their text and AA121 upward gain a T suffix. Without it, AA98, AA101, AA104 and AA107 shift
     * down by one (AA98 → "AA97"), and the later codes gain an N suffix. A null code, noError or
     * an unlisted code gives an empty string.
     */
    fun getErrorCodeText(context: Context?): String {
        var retValue = ""
        synchronized(MasterStore::class.java) {
            val master = MasterStore.getInstance()
            val errorCode = master.masterData.system.tspErrorCode
            if (errorCode != null && errorCode !== TspErrorCode.noError) {
                val connectionMonitor : ConnectionMonitor = get(ConnectionMonitor::class.java)
                val sendViaNative = connectionMonitor.isAaServiceInstalled()
                if (sendViaNative) {
                    retValue = when (errorCode) {
                        TspErrorCode.AA98 -> "AA98"
                        TspErrorCode.AA101 -> "AA101"
                        TspErrorCode.AA104 -> "AA104"
                        TspErrorCode.AA107 -> "AA107"
                        TspErrorCode.AA121 -> "AA121T"
                        TspErrorCode.AA122 -> "AA122T"
                        TspErrorCode.AA123 -> "AA123T"
                        TspErrorCode.AA124 -> "AA124T"
                        TspErrorCode.AA125 -> "AA125T"
                        TspErrorCode.AA126 -> "AA126T"
                        TspErrorCode.AA127 -> "AA127T"
                        TspErrorCode.AA128 -> "AA128T"
                        TspErrorCode.AA129 -> "AA129T"
                        TspErrorCode.AA132 -> "AA132T"
                        TspErrorCode.AA133 -> "AA133T"
                        TspErrorCode.AA134 -> "AA134T"
                        TspErrorCode.AA135 -> "AA135T"
                        else -> ""
                    }
                } else {
                    retValue = when (errorCode) {
                        TspErrorCode.AA98 -> "AA97"
                        TspErrorCode.AA101 -> "AA100"
                        TspErrorCode.AA104 -> "AA103"
                        TspErrorCode.AA107 -> "AA106"
                        TspErrorCode.AA121 -> "AA121N"
                        TspErrorCode.AA122 -> "AA122N"
                        TspErrorCode.AA123 -> "AA123N"
                        TspErrorCode.AA124 -> "AA124N"
                        TspErrorCode.AA125 -> "AA125N"
                        TspErrorCode.AA126 -> "AA126N"
                        TspErrorCode.AA127 -> "AA127N"
                        TspErrorCode.AA128 -> "AA128N"
                        TspErrorCode.AA129 -> "AA129N"
                        TspErrorCode.AA132 -> "AA132N"
                        TspErrorCode.AA133 -> "AA133N"
                        TspErrorCode.AA134 -> "AA134N"
                        TspErrorCode.AA135 -> "AA135N"
                        else -> ""
                    }
                }
            } else {
                Timber.d("Returning no error")
            }
        }
        return retValue
    }


}
