/*
 * Checks the installed companion apps against remotely published version thresholds and decides
 * whether an update is needed, available or forced. A single VersionCheckThread comes from
 * getInstance and starts itself on construction unless a demo build is detected. run() enqueues
 * two OkHttp requests: one whose JSON raises the companion-object thresholds and force flags, and
 * one (fetchVersionParams) whose JSON picks the instance's versionSet. Both responses arrive
 * asynchronously in no fixed order. Callers then query isAppAvailable, isForceUpdateInstalled and
 * checkVersionResult; until a response lands, these use the built-in defaults or, for versionSet,
 * null.
 */
package com.renrilin.advantage

import android.content.Context
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.jsondata.AppVersionMap
import com.renrilin.advantage.jsondata.VersionConfig
import com.renrilin.advantage.jsondata.VersionConfig.UpdateMessage
import com.renrilin.advantage.jsondata.VersionConfig.VersionSet
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.github.g00fy2.versioncompare.Version
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Fetches the latest app versions and the version check parameters, and checks the installed
 * apps against them.
 */
class VersionCheckThread private constructor(context: Context) : Thread() {
    /**
     * Written by applyVersionSet on an OkHttp callback thread and read by checkVersionResult and
     * getVersionEntryForResult; it stays null until a parameters response is parsed.
     */
    private var versionSet: VersionSet? = null
    /**
     * Weak, so the thread does not keep the context alive; run() only checks that it is still set
     * before sending anything.
     */
    private val contextRef: WeakReference<Context>

    private val gson: Gson

    /**
     * Starts false and is only read here, by isAppAvailableIfIdle.
     */
    var requestInFlight: AtomicBoolean

    /**
     * Both Koin lookups run as property initializers, which Kotlin executes in declaration order
     * before the init block below; featureFlags is therefore ready when init calls
     * isDemoBuildDetected. Moving the init block above these lines would make it read an
     * uninitialized field.
     */
    private val httpClient: OkHttpClient = KoinJavaComponent.get(OkHttpClient::class.java)
    private val featureFlags: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)

    /**
     * Starting the thread in the constructor means every instance built outside a demo build runs
     * run() exactly once; getInstance is what limits this to one instance.
     */
    init {
        gson = Gson()
        contextRef = WeakReference(context)
        requestInFlight = AtomicBoolean(false)
        if (!featureFlags.isDemoBuildDetected()) {
            this.start()
        }
    }

    /**
     * Picks the endpoint by substring of the running package name, testing in the order written,
     * so a name containing both "myair5" and "ezone" gets the first match. It returns an empty
     * string when the name is null or matches none, and run() then stops early.
     */
    private val versionCheckUrl: String
        get() {
            val packageName = ActivityMain.packageNameRef
            if (packageName != null) {
                if (packageName.contains("myair5")) {
                    return "https://aastringsv3.firebaseapp.com/versionAndroidMyAir5"
                } else if (packageName.contains("ezone")) {
                    return "https://aastringsv3.firebaseapp.com/versionAndroidEzone"
                } else if (packageName.contains("myair4")) {
                    return "https://aastringsv3.firebaseapp.com/versionAndroidMyAir4"
                } else if (packageName.contains("zone10")) {
                    return "https://aastringsv3.firebaseapp.com/versionAndroidZone10"
                } else if (packageName.contains("anywair")) {
                    return "https://oem-fg-strings.firebaseapp.com/versionAndroidAnywair"
                }
            }
            return ""
        }
    /**
     * Same matching order as versionCheckUrl, but for the parameters file that applyVersionSet
     * parses; unmatched or null names yield an empty string.
     */
    private val versionParamsUrl: String
        get() {
            val packageName = ActivityMain.packageNameRef
                ?: return ""
            if (packageName.contains("myair5")) {
                return "https://aastringsv3.firebaseapp.com/versionCheckParametersMyAir5.json"
            } else if (packageName.contains("ezone")) {
                return "https://aastringsv3.firebaseapp.com/versionCheckParametersEzone.json"
            } else if (packageName.contains("myair4")) {
                return "https://aastringsv3.firebaseapp.com/versionCheckParametersMyAir4.json"
            } else if (packageName.contains("zone10")) {
                return "https://aastringsv3.firebaseapp.com/versionCheckParametersZone10e.json"
            } else if (packageName.contains("anywair")) {
                return "https://oem-fg-strings.firebaseapp.com/versionCheckParametersAnywair.json"
            }
            return ""
        }

    /**
     * Parses the per-app versions JSON and merges it into the shared companion thresholds. A
     * version only ever raises its threshold: with a stored 100, an incoming 90 keeps 100 and an
     * incoming 120 stores 120. A forceUpdate value, when present, overwrites the flag either way,
     * so a later response can clear it. Keys that are absent or have null fields leave the stored
     * values untouched.
     */
    private fun applyVersionJson(versionsJsonInstalled: String?) {
        if (versionsJsonInstalled == null) {
            return
        }
        // Gson returns null for blank input instead of throwing, so the elvis return covers that
        // case as well as the caught parse error.
        val appVersionMap = try {
            gson.fromJson(
                versionsJsonInstalled,
                AppVersionMap::class.java
            )
        } catch (e: JsonParseException) {
            AppUtils.logError(e)
            return
        } ?: return

        appVersionMap.apps["myplace"]?.let { entry ->
            entry.version?.let { version ->
                if (version > myair5Version.get()) {
                    myair5Version.set(version)
                }
            }
            entry.forceUpdate?.let { myair5ForceUpdate.set(it) }
        }

        appVersionMap.apps["ezone"]?.let { entry ->
            entry.version?.let { version ->
                if (version > ezoneVersion.get()) {
                    ezoneVersion.set(version)
                }
            }
            entry.forceUpdate?.let { ezoneForceUpdate.set(it) }
        }

        appVersionMap.apps["myair4"]?.let { entry ->
            entry.version?.let { version ->
                if (version > myair4Version.get()) {
                    myair4Version.set(version)
                }
            }
            entry.forceUpdate?.let { myair4ForceUpdate.set(it) }
        }

        appVersionMap.apps["zone10"]?.let { entry ->
            entry.version?.let { version ->
                if (version > zone10Version.get()) {
                    zone10Version.set(version)
                }
            }
            entry.forceUpdate?.let { zone10ForceUpdate.set(it) }
        }

        appVersionMap.apps["aaservicev1"]?.let { entry ->
            entry.version?.let { version ->
                if (version > aaServiceVersion.get()) {
                    aaServiceVersion.set(version)
                }
            }
            entry.forceUpdate?.let { aaServiceForceUpdate.set(it) }
        }

        appVersionMap.apps["aaservicev2"]?.let { entry ->
            entry.version?.let { version ->
                if (version > aaService2Version.get()) {
                    aaService2Version.set(version)
                }
            }
            entry.forceUpdate?.let { aaService2ForceUpdate.set(it) }
        }

        appVersionMap.apps["wacav1"]?.let { entry ->
            entry.version?.let { version ->
                if (version > aaMyAppVersion.get()) {
                    aaMyAppVersion.set(version)
                }
            }
            entry.forceUpdate?.let { wacaV1ForceUpdate.set(it) }
        }

        appVersionMap.apps["wacav2"]?.let { entry ->
            entry.version?.let { version ->
                if (version > aaMyApp2Version.get()) {
                    aaMyApp2Version.set(version)
                }
            }
            entry.forceUpdate?.let { wacaV2ForceUpdate.set(it) }
        }
    }

    /**
     * Gson yields null for a null string, so a missing body leaves versionSet as it was rather
     * than clearing it.
     */
    private fun applyVersionSet(versionCheckString: String?) {
        val versionConfig = try {
            gson.fromJson(versionCheckString, VersionConfig::class.java)
        } catch (e: JsonParseException) {
            AppUtils.logError(e)
            return
        }

        // Fixed comparison point; the test set is chosen only when the config's
        // testAndroidAppVersion is exactly equal to it.
        val appVersionTestLimitToSwitch = Version("15.1530")

        // Takes the same class-level lock as checkVersionResult and getInstance, so
        // checkVersionResult never sees versionSet change in the middle of its comparisons.
        synchronized(VersionCheckThread::class.java) {
            if (versionConfig != null) {
                // Any other value, or a null one, selects releaseSet, which may itself be null and
                // would then reset versionSet to null.
                if (versionConfig.testAndroidAppVersion != null &&
                    appVersionTestLimitToSwitch
                        .isEqual(versionConfig.testAndroidAppVersion)
                ) {
                    versionSet = versionConfig.testSet
                } else {
                    versionSet = versionConfig.releaseSet
                }
            }
        }
    }


    /**
     * True only when the feature flag is set and at least one of the two aamyapp packages passes
     * its threshold check.
     */
    private fun isAnyAaMyAppUsable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled
                && isAnyAaMyAppPresent(context)
    }

    /**
     * Fetches the parameters file asynchronously and hands the body to applyVersionSet; it returns
     * before the response arrives.
     */
    fun fetchVersionParams() {
        val request: Request
        val requestBuilder = Request.Builder()
        try {
            // If the builder rejects the URL, the exception is logged and no request is sent.
            requestBuilder.url(atFilesHost(versionParamsUrl))
        } catch (exception: Exception) {
            AppUtils.logError(exception)
            return
        }
        request = requestBuilder.build()
        val call = httpClient.newCall(request)
        call.enqueue(object : Callback {
            // A network failure only prints the trace; versionSet keeps its previous value.
            override fun onFailure(call: Call, exception: IOException) {
                exception.printStackTrace()
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // Non-2xx responses and null bodies are ignored without logging.
                if (response.isSuccessful) {
                    val responseBody = response.body
                    if (responseBody != null) {
                        var versionCheckString: String? = null
                        try {
                            // string() reads and closes the body; a read error is reported and the
                            // parse step is skipped.
                            versionCheckString = responseBody.string()
                        } catch (e: IOException) {
                            CommonFuncs.reportCrash(e)
                        }
                        if (versionCheckString != null) {
                            Timber.d(
                                "versionCheckString : %s",
                                versionCheckString
                            )
                            applyVersionSet(versionCheckString)
                        }
                    }
                }
            }
        })
    }

    /**
     * Maps a check result to the message shown for it. It returns null before any parameters have
     * been applied, for NO_ACTION_REQUIRED, and whenever the chosen set has no entry for that
     * case.
     */
    fun getVersionEntryForResult(versionCheckResult: VersionCheckResult): UpdateMessage? {
        var versionEntry: UpdateMessage? = null
        if (versionSet != null) {
            when (versionCheckResult) {
                VersionCheckResult.NO_ACTION_REQUIRED -> {}
                VersionCheckResult.TSP_APP_NEED_UPDATE -> versionEntry = versionSet!!.tspNeedUpdate
                VersionCheckResult.PHONE_APP_NEED_UPDATE -> versionEntry = versionSet!!.phoneNeedUpdate
                VersionCheckResult.PHONE_APP_UPDATE_AVAILABLE -> versionEntry =
                    versionSet!!.phoneUpdateAvailable

                VersionCheckResult.TSP_APP_UPDATE_AVAILABLE -> versionEntry =
                    versionSet!!.tspUpdateAvailable

            }
        }

        return versionEntry
    }

    /**
     * Same as [isAppAvailable], but returns false while [requestInFlight] is set.
     */
    fun isAppAvailableIfIdle(context: Context): Boolean {
        // While a request is marked in flight, this answers false without touching the package
        // checks.
        if (!requestInFlight.get()) {
            return isAppAvailable(context)
        }
        return false
    }

    /**
     * Checks whether any of the related apps is installed with at least the required version.
     *
     * @return true if a usable app is installed, false otherwise
     */
    fun isAppAvailable(context: Context): Boolean {
        // On the anywair build, only the fgassist package and the current app count; the service
        // and aamyapp checks below are not consulted.
        if (AppUtils.isAnywair()) {
            if (isFgAssistUsable(context)) {
                return true
            }
            return isInstalledForCurrentApp(context)
        }
        // Checks run cheapest-first in this order and stop at the first true: either service
        // version, then the current app, then either aamyapp.
        if (isAaServiceUsable(context) || isAaService2Usable(context)) {
            return true
        }

        if (isInstalledForCurrentApp(context)) {
            return true
        }

        if (isAnyAaMyAppUsable(context)) {
            return true
        }

        return false
    }

    /**
     * Compares against the fixed aaMyAppBaseVersion, so unlike isAaMyAppPresent its result is not
     * moved by fetched thresholds.
     */
    fun isAaMyAppInstalled(context: Context?): Boolean {
        return installChecker.needsUpdate(
            context,
            "com.advantage.air.aamyapp", aaMyAppBaseVersion
        )
                || installChecker.needsUpdate(context, "com.advantage.air.aamyapp2", aaMyAppBaseVersion)
    }


    fun isFgAssistUsable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled && isFgAssistPresent(context)
    }

    /**
     * A force update is reported when the running app's own package check passes and its force
     * flag is set. If that doesn't apply, the same pairing is tried for aamyapp, aamyapp2,
     * aaservice and aaservice2, in that order. Only the first package-name branch that matches is
     * tried, and an anywair or unmatched name skips straight to the companion checks.
     */
    fun isForceUpdateInstalled(context: Context?): Boolean {

        val packageName = ActivityMain.packageNameRef

        if (packageName != null && packageName.contains("myair4")) {
            if (installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.myair4",
                    myair4Version.get()
                ) && myair4ForceUpdate.get()
            ) {
                return true
            }
        } else if (packageName != null && packageName.contains("ezone")) {
            if (installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.ezone",
                    ezoneVersion.get()
                ) && ezoneForceUpdate.get()
            ) {
                return true
            }
        } else if (packageName != null && packageName.contains("zone10")) {
            if (installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.zone10",
                    zone10Version.get()
                ) && zone10ForceUpdate.get()
            ) {
                return true
            }
        } else if (packageName != null && packageName.contains("myair5")) {
            if (installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.myair5",
                    myair5Version.get()
                ) && myair5ForceUpdate.get()
            ) {
                return true
            }
        }

        if (isAaMyAppPresent(context) && wacaV1ForceUpdate.get()) {
            return true
        } else if (isAaMyApp2Present(context) && wacaV2ForceUpdate.get()) {
            return true
        } else if (isAaServiceInstalled(context) && aaServiceForceUpdate.get()) {
            return true
        } else if (isAaService2Installed(context) && aaService2ForceUpdate.get()) {
            return true
        }
        return false
    }

    /**
     * The four *Usable checks each combine the feature flag with one companion-package check
     * against its fetched threshold.
     */
    fun isAaServiceUsable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled && isAaServiceInstalled(context)
    }

    fun isAaService2Usable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled && isAaService2Installed(
            context
        )
    }

    fun isAaMyAppUsable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled && isAaMyAppPresent(context)
    }

    fun isAaMyApp2Usable(context: Context?): Boolean {
        return featureFlags.isAaServiceInstalled && isAaMyApp2Present(
            context
        )
    }

    /**
     * The thread's work is only to enqueue both requests; it ends as soon as they are queued, and
     * the responses are handled on OkHttp's threads.
     */
    override fun run() {

        if (contextRef.get() != null) {
            // No matching endpoint means neither request is sent, including the parameters fetch
            // below.
            if (versionCheckUrl.isEmpty()) return
            val request: Request
            val requestBuilder = Request.Builder()
            try {
                requestBuilder.url(atFilesHost(versionCheckUrl))
            } catch (e: Exception) {
                AppUtils.logError(e)
                return
            }
            request = requestBuilder.build()

            val call = httpClient.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, exception: IOException) {
                    // Clears the shared started flag on failure; a successful response leaves it
                    // unchanged.
                    started.set(false)
                    exception.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        val responseBody = response.body
                        if (responseBody != null) {
                            var versionsJsonInstalled: String? = null
                            try {
                                versionsJsonInstalled = responseBody.string()
                            } catch (e: IOException) {
                                CommonFuncs.reportCrash(e)
                            }
                            if (versionsJsonInstalled != null) {
                                Timber.d("getVersionString : $versionsJsonInstalled")
                                applyVersionJson(versionsJsonInstalled)
                            }
                        }
                    }
                }
            })
            // Called right after enqueueing, so both requests are in flight together and either
            // may finish first.
            fetchVersionParams()
        }
    }

    /**
     * Compares the controller app version from [masterData] and this app's version against the
     * fetched version set, and tells which update, if any, is needed or available.
     *
     * @param context    context here
     * @param masterData datasystem here to get my app version
     */
    fun checkVersionResult(context: Context?, masterData: MasterData?): VersionCheckResult {
        // A null masterData throws here, before the lock is taken.
        val workingVersion = masterData!!.system.myAppRev
        val appVersionTestLimitToSwitch = Version("15.1530")
        // Returning from inside this block releases the lock, so every return path leaves it free.
        synchronized(VersionCheckThread::class.java) {
            if (versionSet != null) {
                // The two "need update" results are considered only when the service flag is off
                // or the config flag is on, and only with a non-empty myAppRev and a set that has
                // both version bounds and both need-update messages.
                if (!featureFlags.isAaServiceInstalled || featureFlags.isAaConfigInstalled) {
                    if (workingVersion != null && workingVersion.isNotEmpty()) {
                        val myVersion = Version(workingVersion)
                        if (versionSet!!.androidVersionBeforeNewFeatures != null && versionSet!!.androidVersionWithNewFeatures != null) {
                            if (versionSet!!.tspNeedUpdate != null && versionSet!!.tspNeedUpdate?.message != null) {
                                if (versionSet!!.phoneNeedUpdate != null && versionSet!!.phoneNeedUpdate!!.message != null) {
                                    // Example: before "15.1000", with "16.0", myAppRev "15.2000".
                                    // "15.2000" is lower than "16.0" and "15.1530" is higher than
                                    // "15.1000", so the result is TSP_APP_NEED_UPDATE.
                                    if (myVersion
                                            .isLowerThan(versionSet!!.androidVersionWithNewFeatures)
                                    ) {
                                        if (appVersionTestLimitToSwitch
                                                .isHigherThan(versionSet!!.androidVersionBeforeNewFeatures)
                                        ) {
                                            return VersionCheckResult.TSP_APP_NEED_UPDATE
                                        }
                                    }

                                    // Example: the same bounds with myAppRev "16.1". The first
                                    // test fails because "16.1" is not lower than "16.0". Then
                                    // "15.1530" is lower than "16.0" and "16.1" is higher than
                                    // "15.1000", so the result is PHONE_APP_NEED_UPDATE.
                                    if (appVersionTestLimitToSwitch
                                            .isLowerThan(
                                                versionSet!!.androidVersionWithNewFeatures
                                            )
                                    ) {
                                        if (myVersion
                                                .isHigherThan(versionSet!!.androidVersionBeforeNewFeatures)
                                        ) {
                                            return VersionCheckResult.PHONE_APP_NEED_UPDATE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The "available" checks run even when the need-update block above was skipped,
                // and they are gated by the phoneUpdateAvailable message in both branches.
                if (versionSet!!.phoneUpdateAvailable != null && versionSet!!.phoneUpdateAvailable!!.message != null) {
                    // With the service flag set, only the tsp suggestion is compared; otherwise
                    // only the android suggestion is. Each yields a result when the fixed
                    // comparison version is below the suggestion.
                    if (featureFlags.isAaServiceInstalled) {
                        if (versionSet!!.tspSuggestedVersion != null && appVersionTestLimitToSwitch
                                .isLowerThan(versionSet!!.tspSuggestedVersion)
                        ) {
                            return VersionCheckResult.TSP_APP_UPDATE_AVAILABLE
                        }
                    } else {
                        if (versionSet!!.androidSuggestedVersion != null && appVersionTestLimitToSwitch
                                .isLowerThan(versionSet!!.androidSuggestedVersion)
                        ) {
                            return VersionCheckResult.PHONE_APP_UPDATE_AVAILABLE
                        }
                    }
                }
            }
        }

        return VersionCheckResult.NO_ACTION_REQUIRED
    }

    /**
     * Uses the fixed aaServiceBaseVersion for both packages, so fetched aaservice thresholds do
     * not affect it.
     */
    fun isAaServiceAnyInstalled(context: Context?): Boolean {
        return (installChecker.needsUpdate(
            context,
            "com.renrilin.advantage.aaservice", aaServiceBaseVersion
        )
                || installChecker.needsUpdate(
            context,
            "com.renrilin.advantage.aaservice2", aaServiceBaseVersion
        ))
    }

    /**
     * Returns false only for a two-part myAppRev whose numeric major is below minMajorVersion.
     * Every other case returns true: anywair, the service flag, null data, a bad format or a parse
     * failure.
     */
    fun isMajorVersionSupported(
        context: Context?,
        masterData: MasterData?
    ): Boolean {
        if (AppUtils.isAnywair() || featureFlags.isAaServiceInstalled) {
            return true
        }
        if ((masterData != null) && masterData.system.myAppRev != null) {
            val myAppRev = masterData.system.myAppRev
            // Trailing empty parts are dropped, so "15." becomes ["15"], which has one part and so
            // falls through to true.
            val myAppRevSplit = myAppRev!!.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // "15.2" gives major 15, which passes; "14.9" fails; "15.2.1" has three parts and is
            // only logged.
            if (myAppRevSplit.size == 2) {
                try {
                    val majorVersion = myAppRevSplit[0].toInt()
                    // A non-numeric major such as "x.1" throws here; the exception is logged and
                    // the method still returns true.
                    return (majorVersion >= minMajorVersion)
                } catch (e: NumberFormatException) {
                    AppUtils.logFatalError(
                        e,
                        "Warning exception caught! Cannot parse myAppRev version string!"
                    )
                }
            } else {
                Timber.d("Warning! myAppRev contains incorrect version string format")
            }
        } else {
            Timber.d("Warning! Null DataSystem or myAppRev!")
        }
        return true
    }

    /**
     * Results produced by checkVersionResult; getVersionEntryForResult maps each non-idle value to
     * its message.
     */
    enum class VersionCheckResult {
        NO_ACTION_REQUIRED,
        TSP_APP_NEED_UPDATE,
        PHONE_APP_NEED_UPDATE,
        PHONE_APP_UPDATE_AVAILABLE,
        TSP_APP_UPDATE_AVAILABLE
    }

    companion object {
        /** The file's URL on the host the setting "strings.files.url" names (runs and tests: a local stand-in). */
        private fun atFilesHost(url: String): String =
            System.getProperty("strings.files.url")?.let { url.replace(Regex("^https://[^/]+/"), it) } ?: url

        /**
         * Written only inside getInstance under the class lock.
         */
        private var instance: VersionCheckThread? = null

        /** This app's version (its package's versionName), as the system's myAppRev is compared with it. */
        @JvmStatic
        fun getAppVersion(): String =
            MyApp.appContext.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" }
        /**
         * Shared across instances; this file only ever sets it to false, in run()'s failure
         * callback.
         */
        val started: AtomicBoolean = AtomicBoolean(false)
        /**
         * The two base constants also seed the service and aamyapp thresholds below, and are used
         * unchanged by isAaMyAppInstalled and isAaServiceAnyInstalled.
         */
        private const val aaMyAppBaseVersion = 1008
        private const val minMajorVersion = 15
        private const val aaServiceBaseVersion = 4048
        private const val zone10VersionName = "15.515"
        /**
         * Built-in thresholds used until applyVersionJson raises them. Being atomics in the
         * companion, they are shared by all callers and updated from OkHttp threads without a
         * lock.
         */
        private val myair5Version: AtomicInteger = AtomicInteger(2120)
        private val myair4Version: AtomicInteger = AtomicInteger(7042)
        private val ezoneVersion: AtomicInteger = AtomicInteger(7044)
        private val zone10Version: AtomicInteger = AtomicInteger(7042)
        private val aaServiceVersion: AtomicInteger = AtomicInteger(aaServiceBaseVersion)
        private val aaService2Version: AtomicInteger = AtomicInteger(aaServiceBaseVersion)
        private val aaMyAppVersion: AtomicInteger = AtomicInteger(aaMyAppBaseVersion)
        private val aaMyApp2Version: AtomicInteger = AtomicInteger(aaMyAppBaseVersion)
        private val anywairVersion = AtomicInteger(7750)
        private val fgAssistVersion = AtomicInteger(4096)
        /**
         * Force flags start false and are set or cleared only by applyVersionJson.
         */
        private val myair5ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val ezoneForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val myair4ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val zone10ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val aaServiceForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val aaService2ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val wacaV1ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        private val wacaV2ForceUpdate: AtomicBoolean = AtomicBoolean(false)
        /**
         * One shared CommonFuncs instance performs every package check in this file.
         */
        private val installChecker: CommonFuncs = CommonFuncs()

        /**
         * Each of these helpers passes one package name and its current fetched threshold to
         * installChecker.needsUpdate and returns the result unchanged.
         */
        private fun isAaServiceInstalled(context: Context?): Boolean {
            return installChecker.needsUpdate(
                context,
                "com.renrilin.advantage.aaservice", aaServiceVersion.get()
            )
        }

        private fun isAaService2Installed(context: Context?): Boolean {
            return installChecker.needsUpdate(
                context,
                "com.renrilin.advantage.aaservice2", aaService2Version.get()
            )
        }

        private fun isAaMyAppPresent(context: Context?): Boolean {
            return installChecker.needsUpdate(
                context,
                "com.advantage.air.aamyapp", aaMyAppVersion.get()
            )
        }

        private fun isAaMyApp2Present(context: Context?): Boolean {
            return installChecker.needsUpdate(
                context,
                "com.advantage.air.aamyapp2", aaMyApp2Version.get()
            )
        }

        /**
         * Checks aamyapp2 first and stops at the first true.
         */
        private fun isAnyAaMyAppPresent(context: Context?): Boolean {
            return installChecker.needsUpdate(
                context,
                "com.advantage.air.aamyapp2",
                aaMyApp2Version.get()
            ) || installChecker.needsUpdate(
                context,
                "com.advantage.air.aamyapp",
                aaMyAppVersion.get()
            )
        }

        private fun isFgAssistPresent(context: Context?): Boolean {
            return installChecker.needsUpdate(context, "com.dair.fgassist", fgAssistVersion.get())
        }

        /**
         * Uses the same substring order as the URL getters: myair4, ezone, zone10, myair5, then
         * anywair. It returns false for a null or unmatched name.
         */
        fun isInstalledForCurrentApp(context: Context?): Boolean {
            val packageName = ActivityMain.packageNameRef

            if (packageName == null) {
                return false
            } else if (packageName.contains("myair4")) {
                return installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.myair4", myair4Version.get()
                )
            } else if (packageName.contains("ezone")) {
                return installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.ezone", ezoneVersion.get()
                )
            } else if (packageName.contains("zone10")) {
                return installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.zone10", zone10Version.get()
                )
            } else if (packageName.contains("myair5")) {
                return installChecker.needsUpdate(
                    context,
                    "com.renrilin.advantage.myair5", myair5Version.get()
                )
            } else if (packageName.contains("anywair")) {
                return installChecker.needsUpdate(
                    context,
                    "com.dair.anywair", anywairVersion.get()
                )
            }

            return false
        }

        // Only one instance for fetching parameters
        fun getInstance(context: Context): VersionCheckThread {
            // Double-checked: the unlocked test skips the lock once an instance exists, and the
            // second test stops two racing first callers from both constructing and starting a
            // thread. The application context is stored, not the caller's.
            if (instance == null) {
                synchronized(VersionCheckThread::class.java) {
                    if (instance == null) {
                        instance = VersionCheckThread(
                            context.applicationContext
                        )
                    }
                }
                // Both return paths hand back the same stored instance.
                return instance!!
            }
            return instance!!
        }

        /**
         * Returns zone10VersionName only when the package name contains "zone10"; every other or
         * null name yields "1.0".
         */
        val effectiveVersion: String
            get() {
                val packageName = ActivityMain.packageNameRef

                if (packageName != null) {
                    if (packageName.contains("zone10")) {
                        return zone10VersionName
                    }
                }
                return "1.0"
            }
    }
}
