/*
 * Reads and writes the state of the aircons and the system held in the MasterStore singleton, and
 * builds a plain-text diagnostic report. Most accessors take the MasterStore class monitor and
 * read ms.currentAircon, or the aircon for a given key. When a field is null they log and return a
 * neutral default, and the setters forward to MasterStore with null meaning the current aircon.
 * The report runs from getAirconInfoText through getConnectivityPrefix, getDeviceInfo,
 * getThingsInfo and buildAirconsSummary, which makes each aircon current in turn and then restores
 * the key. The timer methods move countdowns on in half-hour steps and then redraw the countdown
 * views.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.uart.UartHelper
import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import app.di2.LocalBroadcaster
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import zonecontrol.ZoneControlSender
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Instances serve the report and device-description builders, which need a Context and the
 * membership manager; all other members live in the companion and read MasterStore state directly.
 */
class AirconFunctions(private val context: Context) {

    /**
     * Resolved from Koin when the object is built, so Koin must already be started before
     * construction; only getMembershipSummary reads it.
     */
    private val membershipManager: MembershipBase = KoinJavaComponent.get(MembershipBase::class.java)

    /**
     * Produces a support message body: an empty form for name, phone and message, a divider, then
     * a timestamp and the diagnostic sections, each joined after a newline.
     */
    fun getAirconInfoText(): String {
        var s: String
        // The whole build holds the MasterStore class monitor. The helpers' nested synchronized
        // blocks take the same monitor again, which the JVM allows. buildAirconsSummary's
        // temporary switch of the current aircon is not seen by other code that locks this class.
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.getInstance()
            // Time only, in long style with the UK locale, so the stamp's format does not follow
            // the device language.
            val tf: DateFormat =
                DateFormat.getTimeInstance(DateFormat.LONG, Locale.UK)
            val sB = StringBuilder().append(tf.format(Date())).append(" ")
            val installedApps = getConnectivityPrefix(context)
            val deviceInfo = getDeviceInfo(context)
            val thingsInfo = getThingsInfo()
            val airconsSummary = buildAirconsSummary(context, ms)
            // The form part carries no data; the run of blank lines leaves room for the user's
            // message above the divider.
            s = ("Please write your name and phone number below:" + "\n"
                    + "\n"
                    + "Name: " + "\n"
                    + "Phone: " + "\n"
                    + "Message: " + "\n\n\n\n\n\n"
                    + "------------------------------------------------------------" + "\n"
                    + "The information below is to help us help you." + "\n"
                    + "\n" + sB
                    + "\n" + installedApps
                    + "\n" + deviceInfo
                    + "\n" + thingsInfo
                    + "\n" + airconsSummary)
        }
        return s
    }

    /**
     * Starts with a bare newline, so the section stays separated even when it adds nothing. On
     * isAnywair builds the five flags are skipped and only the membership line can follow.
     */
    private fun getThingsInfo(): String {
        var s = "\n"

        if (!AppUtils.isAnywair()) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                s = "\n" + "hasThings: "
                // Each label is always written, but yes or no is appended only when the flag is
                // non-null, so a missing flag shows as the bare label, e.g. "hasThings: ".
                ms.masterData.system.hasThings?.let { value ->
                    s += if (value) "yes" else "no"
                }

                s += "\n" + "hasThingsBOG: "
                ms.masterData.system.hasThingsBOG?.let { value ->
                    s += if (value) "yes" else "no"
                }

                s += "\n" + "hasThingsLight: "
                ms.masterData.system.hasThingsLight?.let { value ->
                    s += if (value) "yes" else "no"
                }

                s += "\n" + "drawLightsTab: "
                ms.masterData.system.drawLightsTab?.let { value ->
                    s += if (value) "yes" else "no"
                }
                s += "\n" + "drawThingsTab: "
                ms.masterData.system.drawThingsTab?.let { value ->
                    s += if (value) "yes" else "no"
                }
            }
        }
        // The membership line is added on any build type, but only while the MY_MEMBERSHIP feature
        // flag is on.
        if (AppUtils.isFeatureEnabled(AppUtils.Feature.MY_MEMBERSHIP)) {
            s += getMembershipSummary()
        }

        return s
    }

    /**
     * Reads the subject's latest value without subscribing. A present status is rendered through
     * its toString in the string template.
     */
    private fun getMembershipSummary(): String {
        val status: MembershipStatus? = membershipManager.membershipStatusSubject.value
        if (status != null) {
            return "\nMyMembership: $status"
        } else {
            return "\nMyMembership: null"
        }
    }

    /**
     * Joins prefixString, a build label chosen from the package name, Build.MODEL and the system
     * MID with spaces. A null packageNameRef or no match gives an empty label, which leaves two
     * adjacent spaces in the result.
     */
    fun getDeviceDescription(prefixString: String): String {
        var postfixString = ""

        // The substring tests run in this fixed order and the first match wins, so a package name
        // holding two of these substrings gets the earlier label.
        postfixString = if (ActivityMain.packageNameRef?.contains("myair5") == true) {
            "MyPlace"
        } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
            "e-zone"
        } else if (ActivityMain.packageNameRef?.contains("vams") == true) {
            "vams"
        } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
            "zone10e"
        } else if (ActivityMain.packageNameRef?.contains("myair4") == true) {
            "MyAir4"
        } else if (ActivityMain.packageNameRef?.contains("anywair") == true) {
            "anywAiR"
        } else {
            ""
        }

        var androidInfo = ""
        // getSystemMid turns a null mid into an empty string, so a system without a MID ends in "
        // MID:" with nothing after it.
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.getInstance()
            androidInfo =
                prefixString + " " + postfixString + " " + Build.MODEL + " MID:" + getSystemMid(ms)
        }
        return androidInfo
    }

    companion object {
        /**
         * Floors for the system's myAppRev, compared major first and then minor. 15.316 is used by
         * isAppVersionAtLeast15_316. isMinAppVersionMet uses 15.883 on ordinary builds and 2.1195
         * on isAnywair builds.
         */
        private const val MIN_MAJOR_VERSION = 15
        private const val MIN_MINOR_VERSION = 316
        private const val MIN_MAJOR_VERSION_ALT = 15
        private const val MIN_MINOR_VERSION_ALT = 883
        private const val MIN_MAJOR_VERSION_WRAPPED = 2
        private const val MIN_MINOR_VERSION_WRAPPED = 1195
        private const val UNUSED_NINE = 9
        /**
         * Returned by the Int getters in place of a null field, so callers cannot tell a stored
         * zero from a missing value.
         */
        private const val MISSING_VALUE = 0

        /**
         * Empty string when either the aircon or its uid is null.
         */
        private fun getAirconUid(dataAircon: AirconData?): String {
            return dataAircon?.info?.uid ?: ""
        }

        /**
         * Tries the secure "device_name" setting first. Next comes the secure "bluetooth_name" on
         * API 31 and lower, or the global "device_name" on newer levels, and finally Build.MODEL.
         * An installed AaConfig replaces whatever was found with the fixed name "Mirror Screen".
         */
        private fun getDeviceNameFallback(context: Context): String {
            var sysName: String? = null
            try {
                sysName = Settings.Secure.getString(
                    context.contentResolver,
                    "device_name"
                )
                if (sysName == null || sysName == "") {
                    sysName = if (Build.VERSION.SDK_INT <= 31) {
                        Settings.Secure.getString(
                            context.contentResolver,
                            "bluetooth_name"
                        )
                    } else {
                        Settings.Global.getString(
                            context.contentResolver,
                            "device_name"
                        )
                    }
                }
            } catch (e: NullPointerException) {
                // fall back to the model name below
            }
            // Runs after the try, so a NullPointerException part way through still ends at
            // Build.MODEL; the !! on the return relies on this last step.
            if (sysName == null || sysName == "") {
                sysName = Build.MODEL
            }
            // Checked last, so the mirror name wins over every settings value and over the model.
            if (KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isAaConfigInstalled()) {
                sysName = "Mirror Screen"
            }
            return sysName!!
        }

        private fun getIpAddress(): String {
            return AppUtils.getIpAddress(true)
        }

        // Lists the installed companion apps with their versions
        private fun getConnectivityPrefix(context: Context): String {
            var s = ""
            val commonFuncs = CommonFuncs()
            // isAnywair builds list two packages. Others list seven, plus an extra line when
            // runningOnAaServiceV1 reports the first service as running.
            if (AppUtils.isAnywair()) {
                s += run {
                    var versionLines = ""
                    var packageName = "com.dair.fgassist"
                    // Each line reads the version name and code separately; describeVersionCode
                    // formats the code shown in parentheses after the name.
                    var versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "FGAssist: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.dair.FGWakeUp"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "FGWakeUp: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    versionLines
                }
            } else {
                s += run {
                    var versionLines = ""
                    var packageName = "com.renrilin.advantage.aaservice"
                    var versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "AAService: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    if (commonFuncs.runningOnAaServiceV1(context)) {
                        versionLines += "AAService v1 is running" + "\n"
                    }
                    packageName = "com.renrilin.advantage.aaservice2"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "AAService2: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.advantage.air.aamyapp"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "WACA: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.advantage.air.aamyapp2"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "WACA2: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.renrilin.advantage.aaconfig"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "AAConfig: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.renrilin.advantage.aaconfig2"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "AAConfig2: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    packageName = "com.renrilin.advantage.aawakeupscreen"
                    versionCode = commonFuncs.getVersionCode(context, packageName)
                    versionLines += "TapTapToWake: " + commonFuncs.getVersionName(context, packageName) + " (" + commonFuncs.describeVersionCode(versionCode) + ")\n"
                    versionLines
                }
            }
            // The com.google.android.gms line is added on every build and shows only the version
            // name, with no code.
            s += run {
                var versionLines = ""
                val packageName = "com.google.android.gms"
                versionLines += "Google Play Services: "
                versionLines += commonFuncs.getVersionName(context, packageName)
                versionLines += "\n"
                versionLines
            }
            return s
        }

        /**
         * Zero stands in both for a null countdown and for a missing aircon, so to callers a
         * missing aircon looks like an idle timer.
         */
        private fun getCountDownToOff(dataAircon: AirconData?): Int {
            if (dataAircon != null && dataAircon.info.countDownToOff != null) {
                return dataAircon.info.countDownToOff!!
            } else {
                Timber.w("DBG null aircon countDownToOff for aircon ")
                return 0
            }
        }

        /**
         * Same fallback as getCountDownToOff, applied to the countdown to power on.
         */
        private fun getCountDownToOn(dataAircon: AirconData?): Int {
            if (dataAircon != null && dataAircon.info.countDownToOn != null) {
                return dataAircon.info.countDownToOn!!
            } else {
                Timber.w("DBG null aircon countDownToOn for aircon ")
                return 0
            }
        }

        /**
         * A null mid becomes an empty string, so it can be concatenated into reports and
         * descriptions.
         */
        private fun getSystemMid(ms: MasterStore): String {
            var mid = ms.masterData.system.mid
            if (mid == null) {
                Timber.d("DBG null system mid")
                mid = ""
            }
            return mid
        }

        /**
         * A null revision becomes an empty string; isMinAppVersionMet reads the raw field instead
         * and treats null as not met.
         */
        private fun getMyAppRev(ms: MasterStore): String {
            var myAppRev = ms.masterData.system.myAppRev
            if (myAppRev == null) {
                Timber.d("DBG null myAppRev")
                myAppRev = ""
            }
            return myAppRev
        }

        /**
         * A null rid becomes an empty string for the "TSP id" report lines.
         */
        private fun getSystemRid(ms: MasterStore): String {
            var rid = ms.masterData.system.rid
            if (rid == null) {
                Timber.d("DBG null system rid")
                rid = ""
            }
            return rid
        }

        /**
         * Takes the MasterStore lock itself. Because the monitor is reentrant it works both from
         * systemDetails, which already holds the lock, and from unlocked callers.
         */
        private fun getTspIp(): String {
            synchronized(MasterStore::class.java) {
                val tspIp = MasterStore.getInstance().masterData.system.tspIp
                if (tspIp != null) {
                    return tspIp
                } else {
                    Timber.e("Null masterdata or tspIp")
                    return ""
                }
            }
        }

        /**
         * Maps a few known unitType codes to names. Any other code, including the 0 that
         * getUnitType returns for a missing value, is printed as its digits, e.g. 26 gives "26".
         */
        private fun getUnitTypeName(unitType: Int): String {
            return when (unitType) {
                17 -> "Daikin"
                18 -> "Panasonic"
                19 -> "Fujitsu"
                25 -> "Samsung DVM"
                else -> {
                    unitType.toString()
                }
            }
        }

        /**
         * Returns the SSID only once the supplicant state is COMPLETED; while scanning,
         * associating or disconnected it returns an empty string. The platform's "<unknown ssid>"
         * placeholder, used when it cannot report the name, is also mapped to an empty string. A
         * null context or WifiManager gives an empty string too.
         */
        private fun getWifiSsid(context: Context?): String {
            context?.applicationContext?.let { ctx ->
                val wifiManager =
                    ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                wifiManager?.let { wm ->
                    val info = wm.connectionInfo
                    val supplicantState: SupplicantState = info.supplicantState
                    if (supplicantState == SupplicantState.COMPLETED) {
                        return if (info.ssid.contains("unknown ssid")) {
                            ""
                        } else {
                            info.ssid
                        }
                    }
                }
            }
            return ""
        }

        /**
         * cbType 3 splits on the firmware major revision: 10 gives the V10 name, and any other
         * major, null included, gives the 9 name. Unknown types, a null cbType and a missing
         * aircon all give an empty string.
         */
        private fun getCbTypeName(dataAircon: AirconData?): String {
            var s = ""
            if (dataAircon != null && dataAircon.info.cbType != null) {
                s = when (dataAircon.info.cbType) {
                    1 -> "CB"
                    2 -> "CBZ"
                    3 -> if (dataAircon.info.cbFWRevMajor != 10) "CB9ZMYP" else "CB10ZMYP"
                    50 -> "CB_FUJITSU"
                    51 -> "CBZ_FUJITSU"
                    else -> {
                        ""
                    }
                }
            } else {
                Timber.w("DBG null aircon cb type for aircon ")
            }
            return s
        }

        /**
         * Rounds a countdown up to the next half hour, adding an extra half hour
         * from 3 hours onwards, capped at 12 hours
         * @param timeInMinutes Time to round in minutes
         * @return Rounded time in minutes
         */
        private fun roundToHalfHourMinutes(timeInMinutes: Int): Int {
            // Below 180 minutes the result is the next multiple of 30 strictly above the input: 0
            // gives 30, 45 gives 60, 60 gives 90. From 180 it adds 60 before the integer division:
            // 180 gives 240 and 200 also gives 240, so the step grows there.
            val rounded = (if (timeInMinutes >= 3 * 60) (timeInMinutes + 60) / 30 else (timeInMinutes + 30) / 30) * 30
            // Cap at 12 hours. 700 rounds to 750 and 720 to 780, and both come back as 720, so
            // repeated presses stay at 720.
            if (rounded > 720) {
                return 720
            }
            return rounded
        }

        /**
         * Formats major.minor without padding, e.g. 9 and 5 give "9.5". A missing aircon or either
         * missing part gives "0.0".
         */
        private fun getCbFirmwareVersion(dataAircon: AirconData?): String {
            if (dataAircon != null && (dataAircon.info.cbFWRevMajor != null) && (dataAircon.info.cbFWRevMinor != null)
            ) {
                return (dataAircon.info.cbFWRevMajor.toString() + "." +
                        dataAircon.info.cbFWRevMinor.toString())
            } else {
                Timber.w("DBG null aircon firmware version for aircon ")
                return "0.0"
            }
        }

        /**
         * Zero means the unit type is missing; isZone10OtherUnit relies on this to leave unknown
         * units out.
         */
        private fun getUnitType(dataAircon: AirconData?): Int {
            if (dataAircon != null && dataAircon.info.unitType != null) {
                return dataAircon.info.unitType!!
            } else {
                Timber.w("DBG null aircon zoneStationHasUnitControl for aircon ")
                return 0
            }
        }

        /**
         * Makes each aircon key current in turn, so that getFullStatusSummary and rfSysId, which
         * read the current aircon, describe that aircon. The RFID line is added only when
         * isCbFirmwareSupported is false for it. The key held before the loop is restored at the
         * end, even when it was null.
         */
        private fun buildAirconsSummary(context: Context, ms: MasterStore): String {
            var isZero = true
            var allAircons = "\n"
            val mainKey = ms.getCurrentAirconKey()
            for (key in ms.masterData.aircons.keys) {
                ms.setCurrentAirconKey(key)
                allAircons += getFullStatusSummary(context) + "\n"
                if (!isCbFirmwareSupported) {
                    allAircons +=
                        "RFID: " + rfSysId.toString() + "\n\n"
                }
                isZero = false
            }
            // An empty aircons map replaces the section's leading newline with the single "No
            // Aircon found" line.
            if (isZero) {
                allAircons = "No Aircon found" + "\n"
            }
            ms.setCurrentAirconKey(mainKey)
            return allAircons
        }

        /**
         * With an explicit acIndex the current aircon's enabled flag is not consulted; that aircon
         * must itself report both running and enabled. Without one, the current aircon must pass
         * isClimateControlModeEnabled first and then report running and enabled under the lock. A
         * missing aircon or a null running flag gives false.
         */
        fun isClimateControlRunning(acIndex: String? = null): Boolean {
            if (acIndex != null || isClimateControlModeEnabled) {
                var isRunning = false
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    val dataAircon = if (acIndex != null) {
                        ms.getAircon(acIndex)
                    } else {
                        ms.currentAircon
                    }
                    if (dataAircon?.info?.climateControlModeIsRunning != null) {
                        if (dataAircon.info.climateControlModeIsRunning!! && dataAircon.info.climateControlModeEnabled == true) {
                            isRunning = true
                        }
                    }
                }
                return isRunning
            }
            return false
        }

        /**
         * Writes only when the name differs, and a null stored name counts as different. The
         * in-memory field is set first, then updateSystemName is called, both under the lock.
         */
        @JvmStatic
        fun setSystemName(groupName: String) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val currentSystemName = ms.masterData.system.name
                if ((currentSystemName == null) || (currentSystemName != groupName)
                ) {
                    // System name has changed, update it
                    ms.masterData.system.name = groupName
                    ms.updateSystemName(groupName)
                }
            }
        }

        /**
         * Empty string for a missing aircon or error code; otherwise the code goes through
         * Utility.normalizeText before it is returned.
         */
        @JvmStatic
        val airconErrorText: String
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.airconErrorCode != null) {
                        return Utility.normalizeText(dataAircon.info.airconErrorCode!!)
                    } else {
                        Timber.w("DBG null aircon error for aircon")
                        return ""
                    }
                }
            }

        /**
         * The null first argument targets the current aircon, as in the other single-aircon
         * setters here.
         */
        fun setAirconPower2(power: Boolean) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconPower(null, power)
            }
        }

        /**
         * Same call as setAirconPower2, under another name.
         */
        fun setAirconOn(power: Boolean) = setAirconPower2(power)

        /**
         * The null key again targets the current aircon; the airconMode setter does the same.
         */
        fun setAirconMode3(mode: AirconMode) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconMode(null, mode)
            }
        }

        /**
         * Each press moves the countdown one step on (roundToHalfHourMinutes): the countdown to
         * off while the aircon runs, to on while it is off. The other countdown is cleared.
         */
        fun setCountdownTimer(airconOn: Boolean, acIndex: String?, timerCountdownText: AutoSizeEmojiTextView?, timerStartButton: View?) {
            // The aircon is found by acIndex without changing the current key, but
            // updateCountdownView afterwards makes acIndex current. Example: aircon on with 45
            // minutes to off, so the timers become 0 to on and 60 to off.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val dataAircon = if (acIndex != null) ms.getAircon(acIndex) else ms.currentAircon
                if (airconOn) {
                    ms.setAirconTimers(acIndex, 0, roundToHalfHourMinutes(getCountDownToOff(dataAircon)))
                } else {
                    ms.setAirconTimers(acIndex, roundToHalfHourMinutes(getCountDownToOn(dataAircon)), 0)
                }
            }
            // Runs after the lock is released; updateCountdownView takes the lock again and reads
            // the values written just above.
            updateCountdownView(acIndex, timerCountdownText, timerStartButton)
        }

        /**
         * Zeroes both countdowns. A non-null acIndex also makes that aircon current during the
         * view update.
         */
        fun clearCountdownTimer(acIndex: String?, timerCountdownText: AutoSizeEmojiTextView?, timerStartButton: View?) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconTimers(acIndex, 0, 0)
            }
            updateCountdownView(acIndex, timerCountdownText, timerStartButton)
        }

        /**
         * Only a status of exactly 1 asks for a filter clean; any other value, null or a missing
         * aircon reads as no clean needed.
         */
        fun isFilterCleanRequired(): Boolean {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null && dataAircon.info.filterCleanStatus != null) {
                    val filterCleanStatus = dataAircon.info.filterCleanStatus
                    return filterCleanStatus == 1
                } else {
                    Timber.w("DBG null aircon filter warning for aircon ")
                    return false
                }
            }
        }

        /**
         * A non-null acIndex becomes the current aircon and stays current after return. The on
         * countdown takes precedence: with 90 minutes to on and 30 to off, the text reads "ON in"
         * followed by formatMinutes(90). The start button is hidden while either countdown runs;
         * otherwise it is shown and the text is left as it was.
         */
        fun updateCountdownView(
            acIndex: String?,
            timerCountdownText: AutoSizeEmojiTextView?,
            timerStartButton: View?
        ) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (acIndex != null) {
                    ms.setCurrentAirconKey(acIndex)
                }
                val dataAircon = ms.currentAircon
                val countDownToOn = getCountDownToOn(dataAircon)
                val countDownToOff = getCountDownToOff(dataAircon)
                val countDownToChange: Int
                val text: String
                if (countDownToOn > 0) {
                    countDownToChange = countDownToOn
                    text = "ON in\n" +
                            AppUtils.formatMinutes(countDownToChange)
                    // Both views must be non-null whenever a countdown is positive, and the button
                    // whenever none is, or the !! throws while the lock is held.
                    timerCountdownText!!.text = text
                    timerStartButton!!.visibility = View.INVISIBLE
                } else if (countDownToOff > 0) {
                    countDownToChange = countDownToOff
                    text = "OFF in\n" +
                            AppUtils.formatMinutes(countDownToChange)
                    timerCountdownText!!.text = text
                    timerStartButton!!.visibility = View.INVISIBLE
                } else {
                    timerStartButton!!.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Falls back to FreshAirStatus.none when the aircon or its status is missing.
         */
        @JvmStatic
        val freshAirStatus: AirconData.FreshAirStatus
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.freshAirStatus != null) {
                        return dataAircon.info.freshAirStatus!!
                    } else {
                        Timber.w("DBG null aircon freshAirStatus for aircon ")
                        return AirconData.FreshAirStatus.none
                    }
                }
            }

        // Get the brand
        fun getManufacturerBrand(): String {
            // The leading space lets getDeviceInfo write the brand straight after "device:".
            var deviceBrand: String =
                " " + Build.MANUFACTURER
            // Blanks the brand when the manufacturer contains any of these markers. The first test
            // is case-sensitive on the raw string; the others run on the lowercased string.
            if ((!deviceBrand.contains("adair") && !deviceBrand.lowercase(Locale.getDefault())
                    .contains("advantage") && !deviceBrand.lowercase(Locale.getDefault())
                    .contains("bnd")) && (!deviceBrand
                    .lowercase(Locale.getDefault())
                    .contains("aeon") && !deviceBrand.lowercase(Locale.getDefault()).contains("shenzhen"))
            ) {
                return deviceBrand
            }
            deviceBrand = ""
            return deviceBrand
        }

        /**
         * Check if Control Box firmware version is 10 or higher
         */
        fun isCbFirmwareV10OrLater(): Boolean {
            // False when there is no current aircon or no major revision; the minor revision is
            // not consulted.
            synchronized(MasterStore::class.java) {
                val currentAircon = MasterStore.getInstance().currentAircon
                if (currentAircon != null) {
                    val cbFWRevMajor = currentAircon.info.cbFWRevMajor
                    return cbFWRevMajor != null && cbFWRevMajor >= 10
                }
            }
            return false
        }

        /**
         * A stored, non-empty nickname wins; a null or empty one falls through to the
         * settings-based name.
         */
        @JvmStatic
        fun getDeviceName(context: Context): String {
            val aliasSystemName =
                SharedPreferencesStore.getDeviceNickname(context)
            if ((aliasSystemName == null) ||
                aliasSystemName.isEmpty()
            ) {
                return getDeviceNameFallback(context)
            }
            return aliasSystemName
        }

        /**
         * Active means a myZone between 1 and 10 inclusive; 0, values above 10 and a missing field
         * all give false.
         */
        @JvmStatic
        val isMyZoneActive: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val myZone = MasterStore.getInstance().currentAircon?.info?.myZone
                    if (myZone == null) {
                        Timber.w("DBG null aircon unitControlTempSetting for aircon ")
                        return false
                    }
                    return myZone in 1..10
                }
            }

        /** The current aircon is a Daikin unit (unit type 17). */
        @JvmStatic
        val hasDAikinSystem: Boolean
            get() = synchronized(MasterStore::class.java) { getUnitType(MasterStore.getInstance().currentAircon) == 17 }

        /**
         * Only unit type 38 qualifies; every other case, including a missing aircon, logs an error
         * and returns false.
         */
        @JvmStatic
        val isSupportedUnitType: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null) {
                        val unitType = dataAircon.info.unitType
                        if (unitType != null && unitType == 38) {
                            return true
                        }
                    }
                    Timber.e("Null masterdata or dataAircon or unitType or unitType is not correct to offer this")
                    return false
                }
            }

        /**
         * True only for OnOffState.on; a missing aircon or state reads as off.
         */
        @JvmStatic
        val isAirconOn: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.state != null) {
                        return dataAircon.info.state == OnOffState.on
                    }
                    Timber.w("DBG null aircon state for aircon ")
                    return false
                }
            }

        /**
         * Falls back to AirconData.DEFAULT_FAN when the aircon or its fan speed is missing.
         */
        fun getFanSpeed(): FanSpeed {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null && dataAircon.info.fan != null) {
                    return dataAircon.info.fan!!
                }
                Timber.w("DBG null aircon fan for aircon ")
                return AirconData.DEFAULT_FAN
            }
        }

        /**
         * Builds the device section line by line: OS release and brand with model, app version,
         * service revision, connectivity for non-TSP hardware, ids, IP, country, hardware role,
         * MAC and SSID.
         */
        @JvmStatic
        fun getDeviceInfo(context: Context): String {
            val hardwareDetector: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
            var s = "Android Version: " + Build.VERSION.RELEASE
            s += "\ndevice:" + getManufacturerBrand() + " " + Build.MODEL
            s += "\nApp Version: 15.1530"
            try {
                if ("0".toInt() % 2 != 0) {
                    s += "(8530)"
                }
            } catch (e: NumberFormatException) {
                AppUtils.logException(e)
            } catch (e: IndexOutOfBoundsException) {
                AppUtils.logException(e)
            }
            // On alpha builds "a" is appended directly to the version text, with no separator.
            if (AppUtils.isAlphaBuild()) {
                s += "a"
            }
            // The service revision is read under the lock. isAnywair builds label it differently
            // and leave out the TSP model.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (AppUtils.isAnywair()) {
                    s += "\nFGAssist Version: " + ms.aAServiceRev
                } else {
                    s += "\nAAService Version: " + ms.aAServiceRev
                    s += "\nTSP Model: " + ms.tspModel
                }
            }
            // Connectivity lines appear only on non-TSP hardware. Wifi counts as connected when
            // NetworkAwareActivity holds a non-empty IP text.
            if (!hardwareDetector.isTsp()) {
                s += "\nWifi connected: "
                s += if (NetworkAwareActivity.ipAddressText.get().length > 0) "yes" else "no"
                s += "\nmobile connected: "
                s += if (NetworkAwareActivity.isOnMobileData) "yes" else "no"
                s += "\ninternet found:"
                val connectivityMonitor: InternetConnectivityMonitor =
                    KoinJavaComponent.get(InternetConnectivityMonitor::class.java)
                // Reads the monitor's current state once; anything other than Connected is
                // reported as no.
                s += if (connectivityMonitor.connectionStates.value == ConnectionState.Connected) "yes" else "no"
            }
            // A second isTsp check, using a detector freshly resolved from Koin, gates these lines
            // to non-TSP hardware as well.
            if (!KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isTsp()) {
                s += "\nconnected via: "
                // A commsState of 5 is reported as Internet and any other value as WiFi.
                s += if (MasterStore.commsState.get() == 5) "Internet" else "WiFi"
                s += "\n\n# stored systems: " + StoredSystems.getInstance(context).getSystemCount()
                s += "\ndevice id: " + FirebaseComms.userId.get()
                val nidReference: AtomicReference<String> = FirebaseComms.fcmToken
                // Only the first 8 characters of the token go into the report; a token of 8
                // characters or fewer is shown whole.
                val nid = if (nidReference.get().length > 8) {
                    nidReference.get().substring(0, 8)
                } else {
                    nidReference.get()
                }
                s += "\nnid: " + nid
            }
            s += "\ndevice ip: " + getIpAddress()
            // The country is read from the configuration's locale field, so it follows the
            // device's primary locale.
            s += "\ndevice country: " + context.resources.configuration.locale.country
            s += if (hardwareDetector.isTsp()) "\nTSP type: " else "\nPhone type: "
            // MIRROR when AaConfig is installed, MAIN otherwise, on TSP and phone alike.
            s += if (hardwareDetector.isAaConfigInstalled()) "MIRROR" else "MAIN"
            if (hardwareDetector.isTsp()) {
                s += "\nSerial number: " + AppUtils.getSerialNumber()
            }
            s += if (!hardwareDetector.isTsp()) {
                "\nphone mac: " + AppUtils.getMacAddress()
            } else {
                "\nTSP mac: " + AppUtils.getMacAddress()
            }
            // The SSID line ends the section and is empty unless the wifi link has finished
            // associating.
            return s + "\nSSid: " + getWifiSsid(context)
        }

        /**
         * With a myZone of 0, availability follows the aircon's
         * isTemperatureControlInDryAvailable; any other myZone, or none, allows control. No
         * current aircon gives false.
         */
        fun isTemperatureControlAvailable(): Boolean {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null) {
                    val myZone = dataAircon.info.myZone
                    if (myZone != null && myZone == 0) {
                        return dataAircon.isTemperatureControlInDryAvailable()
                    }
                    return true
                }
            }
            return false
        }

        /** The zone10e plus unit (unit type 50) shows the zone10e plus logo. */
        @JvmStatic
        fun isZone10eLogo(aircon: AirconData?): Boolean = DeviceUtils.isZone10e() && aircon?.info?.unitType == 50

        /**
         * Empty string when the system has no logo PIN.
         */
        @JvmStatic
        val logoPin: String
            get() {
                synchronized(MasterStore::class.java) {
                    return MasterStore.getInstance().masterData.system.logoPIN ?: ""
                }
            }

        /**
         * Unlike isCbFirmwareV10OrLater, this ignores the current aircon. The system mid is used
         * as a uid to find the master aircon's key, and that aircon's major revision must be at
         * least 10. A missing mid, key or aircon gives false.
         */
        @JvmStatic
        val isMasterCbFirmwareV10OrLater: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    val mid = ms.masterData.system.mid
                    if (mid != null) {
                        val airconKey = ms.getAirconKeyFromUid(mid)
                        if (airconKey != null) {
                            val dataAircon = ms.getAircon(airconKey)
                            if (dataAircon != null) {
                                val cbFWRevMajor = dataAircon.info.cbFWRevMajor
                                return cbFWRevMajor != null && cbFWRevMajor >= 10
                            }
                        }
                    }
                    return false
                }
            }

        /**
         * A fixed 16.0 that does not depend on any aircon.
         */
        fun getMinimumTemperature(): Float {
            return 16.0f
        }

        /**
         * Mode of the current aircon
         */
        @JvmStatic
        var airconMode: AirconMode
            get() {
                // When the aircon or mode is missing, the warning and DEFAULT_MODE are reached
                // after the lock is released.
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.mode != null) {
                        return dataAircon.info.mode!!
                    }
                }
                Timber.w("DBG null aircon mode for aircon ")
                return AirconData.DEFAULT_MODE
            }
            set(airconMode) {
                // Null targets the current aircon; this is the same call that setAirconMode3
                // makes.
                synchronized(MasterStore::class.java) {
                    MasterStore.getInstance().setAirconMode(null, airconMode)
                }
            }

        /**
         * Falls back to airconMode, which takes the same monitor again, so the result is then the
         * current mode or its default.
         */
        @JvmStatic
        val autoModeSetMode: AirconMode
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.myAutoModeCurrentSetMode != null) {
                        return dataAircon.info.myAutoModeCurrentSetMode!!
                    }
                    Timber.e("Null masterdata or dataAircon or myAutoModeCurrentSetMode!")
                    return airconMode
                }
            }

        /**
         * Returns an empty string, never null, for a missing aircon or name, even though the
         * return type is nullable.
         */
        fun getMyZoneName(): String? {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon == null || dataAircon.info.myZoneName == null) {
                    Timber.w("DBG null aircon myzone name for aircon ")
                    return ""
                }
                return dataAircon.info.myZoneName
            }
        }

        /**
         * A missing field returns 0, the same value a stored myZone of 0 gives, so the two cannot
         * be told apart.
         */
        @JvmStatic
        val myZone: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.myZone != null) {
                        return dataAircon.info.myZone!!
                    } else {
                        Timber.w("DBG null aircon unitControlTempSetting for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * Check if aircon has auto mode enabled
         */
        @JvmStatic
        val isAutoModeEnabled: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.myAutoModeEnabled != null) {
                        return dataAircon.info.myAutoModeEnabled!!
                    }
                    Timber.e("Null masterdata or dataAircon or myAutoModeEnabled!")
                    return false
                }
            }

        /**
         * Empty string when either the aircon or its name is missing.
         */
        @JvmStatic
        val airconName: String
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if ((dataAircon?.info?.name == null)) {
                        Timber.w("DBG null aircon name aircon")
                        return ""
                    } else {
                        return dataAircon.info?.name ?: ""
                    }
                }
            }

        /**
         * MISSING_VALUE, 0, when the aircon or its count is missing.
         */
        @JvmStatic
        val noOfConstants: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.noOfConstants != null) {
                        return dataAircon.info.noOfConstants!!
                    } else {
                        Timber.w("DBG null aircon noOfConstants for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * Reads the system-level name, not an aircon name; empty string when it is null.
         */
        @JvmStatic
        val systemName: String
            get() {
                synchronized(MasterStore::class.java) {
                    val name = MasterStore.getInstance().masterData.system.name
                    if (name == null) {
                        Timber.d("DBG null system name")
                        return ""
                    }
                    return name
                }
            }

        /**
         * 0 when missing; hasZoneErrors loops up to this count.
         */
        @JvmStatic
        val noOfZones: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.noOfZones != null) {
                        return dataAircon.info.noOfZones!!
                    } else {
                        Timber.w("DBG null aircon noOfZones for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        //--------------------------------------------------------------------------
        // Quiet Night Mode
        //--------------------------------------------------------------------------
        /**
         * Check if aircon has quiet night mode enabled
         * @return true if quiet night mode is enabled, false otherwise
         */
        @JvmStatic
        val isQuietNightModeEnabled: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.quietNightModeEnabled != null) {
                        return dataAircon.info.quietNightModeEnabled!!
                    }
                    Timber.e("Null masterdata or dataAircon or quietNightModeEnabled!")
                    return false
                }
            }

        /**
         * Check if the given aircon, or the current one, has quiet night mode enabled
         * @return true if quiet night mode is enabled, false otherwise
         */
        fun isQuietNightModeEnabledFor(acIndex: String? = null): Boolean {
            // A null acIndex reads the current aircon, so with no argument this matches
            // isQuietNightModeEnabled.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val dataAircon = if (acIndex != null) {
                    ms.getAircon(acIndex)
                } else {
                    ms.currentAircon
                }
                if (dataAircon != null && dataAircon.info.quietNightModeEnabled != null) {
                    return dataAircon.info.quietNightModeEnabled!!
                }
                Timber.e("Null masterdata or dataAircon or quietNightModeEnabled!")
                return false
            }
        }

        /**
         * Set the on or off timer from the current countdown and update the UI elements
         */
        fun applyTimerSettings(
            isTimerOn: Boolean,
            acIndex: String?,
            timerCountdownText: AutoSizeEmojiTextView?,
            timerStartButton: View?
        ) {
            // isTimerOn picks which countdown moves on: true rounds the off countdown, false the
            // on countdown, and the other is set to 0. A non-null acIndex is made current first,
            // so the later null-targeted calls act on it. Example: isTimerOn false with 200
            // minutes to on gives 240 to on and 0 to off.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (acIndex != null) {
                    ms.setCurrentAirconKey(acIndex)
                }
                val dataAircon = ms.currentAircon
                val countDownToOff = getCountDownToOff(dataAircon)
                val countDownToOn = getCountDownToOn(dataAircon)

                var onTimerMinutes = 0
                var offTimerMinutes = 0
                if (!isTimerOn) {
                    onTimerMinutes = roundToHalfHourMinutes(countDownToOn)
                    if (onTimerMinutes > 720) {
                        onTimerMinutes = 720
                    }
                } else {
                    offTimerMinutes = roundToHalfHourMinutes(countDownToOff)
                    if (offTimerMinutes > 720) {
                        offTimerMinutes = 720
                    }
                }
                // The null key targets the current aircon, which the acIndex step above has
                // already set; the view then redraws under the same lock.
                ms.setAirconTimers(null, onTimerMinutes, offTimerMinutes)
                updateCountdownView(null, timerCountdownText, timerStartButton)
            }
        }

        //----------------------------------------------------------------------
        // Settings	Functions
        //----------------------------------------------------------------------
        /**
         * Synchronize MyZone name and target temperature with current state
         * @return true if anything changed
         */
        fun syncTargetTemperature(): Boolean {
            // Copies the aircon's derived myZoneZoneName and targetTemperature into
            // info.myZoneName and info.myAirTargetTemperature when they differ or are unset. It
            // returns whether either was written, and setMyZoneNumber uses that to decide on a
            // send. No current aircon gives false.
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                var changed = false
                if (dataAircon != null) {
                    val currentTarget = dataAircon.targetTemperature
                    val zoneName = dataAircon.myZoneZoneName
                    if (dataAircon.info.myZoneName == null || dataAircon.info.myZoneName != zoneName) {
                        dataAircon.info.myZoneName = zoneName
                        changed = true
                    }
                    // Update temperature if changed
                    val myAirTargetTemperature: Float? =
                        dataAircon.info.myAirTargetTemperature
                    // The floats are compared exactly, so 22.0 against 22.0 is unchanged while any
                    // difference, however small, counts as a change.
                    if ((myAirTargetTemperature == null) || (currentTarget != myAirTargetTemperature)) {
                        dataAircon.info.myAirTargetTemperature = currentTarget
                        changed = true
                    }
                    return changed
                }
            }
            return false
        }

        /**
         * Delegates to the current AirconData; false when there is no current aircon.
         */
        fun isAutoFanOnlyInDryMode(): Boolean {
            synchronized(MasterStore::class.java) {
                val ac = MasterStore.getInstance().currentAircon
                if (ac != null) {
                    return ac.isAutoFanOnlyInDryMode()
                }
            }
            return false
        }

        /**
         * Checks in order and returns at the first hit: a zone 1 error bit, then a non-empty
         * aircon error code that is not all zeros, then a TSP error code other than noError.
         * Without a current aircon the TSP code is never checked and the result is false. A null
         * TSP code counts as no error.
         */
        @JvmStatic
        fun hasAirconError(): Boolean {
            var result = false
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val dataAircon = ms.currentAircon
                if (dataAircon != null) {
                    if (hasZone1Error()) {
                        return true
                    }

                    // Both the four- and five-digit all-zero codes count as no error; any other
                    // non-empty text, such as "0001", counts as an error.
                    val uartErr = dataAircon.info.airconErrorCode
                    if ((uartErr != null) &&
                        (uartErr.isNotEmpty()) &&
                        (dataAircon.info.airconErrorCode != "0000") &&
                        (dataAircon.info.airconErrorCode != "00000")
                    ) {
                        return true
                    }

                    ms.masterData.system.tspErrorCode?.let {
                        if (it != TspErrorCode.noError) {
                            result = true
                        }
                    }
                }
                return result
            }
        }

        /**
         * Check if aircon is currently in quiet night mode
         * @return true if quiet night mode is running, false otherwise
         */
        @JvmStatic
        val isQuietNightModeRunning: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.quietNightModeIsRunning != null) {
                        return dataAircon.info.quietNightModeIsRunning!!
                    }
                    Timber.e("Null masterdata or dataAircon or quietNightModeIsRunning!")
                    return false
                }
            }

        /**
         * Delegates to the current AirconData; false when there is no current aircon.
         */
        fun isDryModeAvailable(): Boolean {
            synchronized(MasterStore::class.java) {
                val ac = MasterStore.getInstance().currentAircon
                if (ac != null) {
                    return ac.isDryModeAvailable()
                }
            }
            return false
        }

        /**
         * Reset timers and update UI
         */
        fun resetTimersAndUpdateView(
            acIndex: String?,
            timerCountdownText: AutoSizeEmojiTextView?,
            timerStartButton: View?
        ) {
            // Same effect as clearCountdownTimer, except that the current key is switched before
            // the timers are written and the view update runs while the lock is still held.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (acIndex != null) {
                    ms.setCurrentAirconKey(acIndex)
                }
                ms.setAirconTimers(null, 0, 0)
                updateCountdownView(null, timerCountdownText, timerStartButton)
            }
        }

        /**
         * A null acIndex reads the current aircon; skipsMyAutoModeRestore calls it that way.
         */
        fun isQuietNightModeRunningFor(acIndex: String? = null): Boolean {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val dataAircon = if (acIndex != null) {
                    ms.getAircon(acIndex)
                } else {
                    ms.currentAircon
                }
                if (dataAircon != null && dataAircon.info.quietNightModeIsRunning != null) {
                    return dataAircon.info.quietNightModeIsRunning!!
                }
                Timber.e("Null masterdata or dataAircon or quietNightModeIsRunning!")
                return false
            }
        }

        /** Makes sure an aircon is current before its details are read. */
        @JvmStatic
        fun refreshAirconInfo() {
            getCurrentAirconKey()
        }

        /** After a whole system state was loaded here (the demo systems): an aircon is made current and the screens redraw. */
        fun refreshAfterDataLoad() {
            // Selecting a key has to come before the broadcast, so that screens redrawing on the
            // update find a current aircon.
            getCurrentAirconKey()
            KoinJavaComponent.get<LocalBroadcaster>(LocalBroadcaster::class.java).sendSystemDataUpdate()
        }

        /** Turning myauto off while quiet night runs keeps the mode, as the system itself does. */
        fun skipsMyAutoModeRestore(): Boolean = isQuietNightModeRunningFor()

        /**
         * Delegates to the current AirconData; false when there is no current aircon.
         */
        fun isFanSpeedChangesNotAllowedInDryMode(): Boolean {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null) {
                    return dataAircon.isFanSpeedChangesNotAllowedInDryMode()
                }
            }
            return false
        }

        /**
         * Check if a zone is a constant zone
         * @param zoneNumber The zone number (1-based)
         * @return true if the zone is a constant zone
         */
        fun isZoneConstant(zoneNumber: Int): Boolean {
            // zoneNumber is passed straight to AirconData.isZoneConstant; with no current aircon
            // the answer is false.
            synchronized(MasterStore::class.java) {
                val ac = MasterStore.getInstance().currentAircon
                if (ac != null) {
                    return ac.isZoneConstant(zoneNumber)
                }
            }
            return false
        }

        /**
         * Returns the same value as isMinAppVersionMet.
         */
        @JvmStatic
        fun isAppVersionMet() = isMinAppVersionMet

        /**
         * myAppRev must be exactly two dot-separated integers. isAnywair builds compare against
         * 2.1195, others against 15.883. For example "15.900" passes because 15 equals 15 and 900
         * is at least 883, while "16.1" passes on the major alone. A trailing empty part is
         * dropped, so "15.883." still splits into two parts, but "15.883.1" has three and fails.
         */
        @JvmStatic
        val isMinAppVersionMet: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    val myAppRev = ms.masterData.system.myAppRev
                    if (myAppRev != null) {
                        // value is split by one dot: "<majorAppRev>.<minorAppRev>"
                        val myAppRevSplit =
                            myAppRev.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (myAppRevSplit.size != 2) {
                            Timber.d("Warning! myAppRev contains incorrect version string format")
                            return false
                        }
                        val majorAppRev: Int
                        val minorAppRev: Int
                        val isFgBuild: Boolean
                        // A non-numeric part such as "15.x" ends in the catch, which reports the
                        // exception and returns false.
                        try {
                            majorAppRev = myAppRevSplit[0].toInt()
                            minorAppRev = myAppRevSplit[1].toInt()
                            isFgBuild = AppUtils.isAnywair()
                        } catch (e: NumberFormatException) {
                            AppUtils.handleException(
                                e,
                                "Warning exception caught! Cannot parse myAppRev version string!"
                            )
                            return false
                        }
                        if (isFgBuild) {
                            return ((majorAppRev > MIN_MAJOR_VERSION_WRAPPED) ||
                                    ((majorAppRev == MIN_MAJOR_VERSION_WRAPPED) && (minorAppRev >= MIN_MINOR_VERSION_WRAPPED)))
                        }
                        return ((majorAppRev > MIN_MAJOR_VERSION_ALT) ||
                                ((majorAppRev == MIN_MAJOR_VERSION_ALT) && (minorAppRev >= MIN_MINOR_VERSION_ALT)))
                    }
                }
                return false
            }

        /**
         * Sends a Snapshot carrying only the id and the delete flag; a null id does nothing.
         */
        fun deleteSnapshot(snapshotId: String?) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (snapshotId != null) {
                    val newSnapShot = Snapshot()
                    newSnapShot.snapshotId = snapshotId
                    newSnapShot.delete = true
                    ms.setAirconSnapShot(newSnapShot)
                }
            }
        }

        /**
         * Check if aircon has AA auto fan mode enabled
         * @return true if AA auto fan mode is enabled, false otherwise
         */
        fun isAaAutoFanModeEnabled(): Boolean {
            // Unlike isAaAutoFanModeEnabledFor, a missing aircon or flag returns false without
            // logging.
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null && dataAircon.info.aaAutoFanModeEnabled != null) {
                    return dataAircon.info.aaAutoFanModeEnabled!!
                }
                return false
            }
        }

        /**
         * 0 when missing; buildAirconsSummary prints this for aircons whose firmware is not
         * supported.
         */
        @JvmStatic
        val rfSysId: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.rfSysID != null) {
                        return dataAircon.info.rfSysID!!
                    } else {
                        Timber.w("DBG null aircon rfSysID for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * Parses like isMinAppVersionMet but uses one floor, 15.316, on every build: "15.316"
         * passes, while "15.315" and "14.999" fail.
         */
        @JvmStatic
        val isAppVersionAtLeast15_316: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    val myAppRev = ms.masterData.system.myAppRev
                    if (myAppRev != null) {
                        // value is split by one dot: "<majorAppRev>.<minorAppRev>"
                        val myAppRevSplit =
                            myAppRev.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (myAppRevSplit.size != 2) {
                            Timber.d("Warning! myAppRev contains incorrect version string format")
                            return false
                        }
                        try {
                            val majorAppRev = myAppRevSplit[0].toInt()
                            val minorAppRev = myAppRevSplit[1].toInt()
                            return (majorAppRev > MIN_MAJOR_VERSION ||
                                    (majorAppRev == MIN_MAJOR_VERSION && minorAppRev >= MIN_MINOR_VERSION))
                        } catch (e: NumberFormatException) {
                            AppUtils.handleException(
                                e,
                                "Warning exception caught! Cannot parse myAppRev version string!"
                            )
                            return false
                        }
                    }
                }
                return false
            }

        /**
         * Check if the given aircon has AA auto fan mode enabled
         * @return true if AA auto fan mode is enabled, false otherwise
         */
        @JvmStatic
        fun isAaAutoFanModeEnabledFor(acIndex: String?): Boolean {
            // acIndex goes straight to getAircon, even when null; unlike the other ...For methods
            // here, there is no explicit switch to currentAircon.
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().getAircon(acIndex)
                if (dataAircon != null && dataAircon.info.aaAutoFanModeEnabled != null) {
                    return dataAircon.info.aaAutoFanModeEnabled!!
                }
                Timber.e("Null masterdata or dataAircon or aaAutoFanModeEnabled!")
                return false
            }
        }

        // the highest status value over all aircons wins
        @JvmStatic
        val activationCodeStatus: AirconData.ActivationCodeStatus
            get() {
                // Starts at noCode and keeps the status with the largest value, so one aircon with
                // a higher status decides for the whole system. Ties keep the first status seen.
                // Null aircons or statuses are logged and skipped.
                var status = AirconData.ActivationCodeStatus.noCode
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    for (aircon in ms.masterData.aircons.values) {
                        if (aircon?.info?.activationCodeStatus != null) {
                            if (aircon.info.activationCodeStatus!!.value > status.value) {
                                status = aircon.info.activationCodeStatus!!
                            }
                        } else {
                            Timber.w(
                                "DBG null aircon activationCodeStatus for aircon " +
                                        aircon?.info?.uid
                            )
                        }
                    }
                }
                return status
            }

        /**
         * A system-level flag shared by all aircons; false when it is null.
         */
        @JvmStatic
        val isShowMeasuredTemp: Boolean
            get() {
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    if (ms.masterData.system.showMeasuredTemp != null) {
                        return ms.masterData.system.showMeasuredTemp!!
                    } else {
                        Timber.e("Null masterdata or showMeasuredTemp!")
                        return false
                    }
                }
            }

        /**
         * Check if the current aircon has a compatible control box firmware or one of version 10 or above
         */
        @JvmStatic
        val isCbFirmwareSupported: Boolean
            get() {
                // Either test is enough. The first reads the aircon fetched here, and the second
                // reads currentAircon again through its own lock entry.
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null) {
                        return isCbFirmwareCompatible(dataAircon) || isCbFirmwareV10OrLater()
                    }
                }
                return false
            }

        /**
         * Check if the control box firmware is 9.0 or above with a valid RF firmware, outside zone10 builds
         */
        @JvmStatic
        fun isCbFirmwareCompatible(dataAircon: AirconData): Boolean {
            // Needs a cb major of at least 9 with a non-negative minor. The RF major must be set
            // and be neither 0 nor 255, and the package name must be known and lack "zone10".
            // Example: CB 9.0 with RF major 3 passes on a non-zone10 build, while the same box
            // with RF major 255 fails. It reads only the given aircon but still takes the
            // MasterStore lock.
            var cbFirmwareCompatible = false
            synchronized(MasterStore::class.java) {
                val cbFWRevMajor = dataAircon.info.cbFWRevMajor
                if (cbFWRevMajor != null && dataAircon.info.cbFWRevMinor != null) {
                    if (cbFWRevMajor >= 9 && dataAircon.info.cbFWRevMinor!! >= 0) {
                        val rfFWRevMajor = dataAircon.info.rfFWRevMajor
                        if (rfFWRevMajor != null && rfFWRevMajor != 0 &&
                            dataAircon.info.rfFWRevMajor != 255
                        ) {
                            val packageName = ActivityMain.packageNameRef
                            if (packageName != null && !packageName.contains("zone10")) {
                                cbFirmwareCompatible = true
                            }
                        }
                    }
                }
            }
            return cbFirmwareCompatible
        }

        /**
         * Delegates to the current AirconData; false when there is no current aircon.
         */
        fun isAutoFanAvailable(): Boolean {
            synchronized(MasterStore::class.java) {
                val ac = MasterStore.getInstance().currentAircon
                if (ac != null) {
                    return ac.isAutoFanAvailable()
                }
            }
            return false
        }

        /**
         * Status lines come first, then systemDetails after a newline; both read whichever aircon
         * is current.
         */
        @JvmStatic
        fun getFullStatusSummary(
            context: Context?
        ): String {
            return getStatusSummary(
                context
            ) + "\n" + systemDetails
        }

        @JvmStatic
        val isAutoFanAvailableAAVersion: Boolean
            get() {
                // Delegates to the current AirconData; false when there is no current aircon.
                synchronized(MasterStore::class.java) {
                    val ac = MasterStore.getInstance().currentAircon
                    if (ac != null) {
                        return ac.isAutoFanAvailableAAVersion()
                    }
                }
                return false
            }

        /**
         * Builds the per-aircon status block. The aircon name line appears only when the system
         * reports more than one aircon. isAnywair builds leave out the CB type, master and aircon
         * UIDs and the dealer code, and label the zone line differently.
         */
        @JvmStatic
        fun getStatusSummary(
            context: Context?
        ): String {
            var s = ""
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                // makes sure a current aircon is selected
                getCurrentAirconKey()
                val dataAircon = ms.currentAircon

                val noOfAircons = ms.masterData.system.noOfAircons
                if (noOfAircons != null && noOfAircons > 1) {
                    s = "aircon name: " + airconName + "\n"
                }
                s += "AC error code: "
                // airconErrorText is read twice and normalized again before printing; an empty
                // code or "0000" shows as None.
                s += if (airconErrorText.isEmpty() || airconErrorText == "0000") {
                    "None"
                } else {
                    Utility.normalizeText(airconErrorText)
                }
                s += "\nTSP error code: "
                // getErrorCodeText is called up to three times; an empty result or "noError" shows
                // as None.
                s += if (AppUtils.getErrorCodeText(context).isEmpty() || AppUtils.getErrorCodeText(context) == "noError") {
                    "None"
                } else {
                    Utility.normalizeText(AppUtils.getErrorCodeText(context))
                }

                if (!AppUtils.isAnywair())
                    s += "\nCB Type: " + getCbTypeName(dataAircon)
                s += "\n" + "system ver: " + getMyAppRev(ms)
                s += "\nsystem CB ver: "
                // Demo mode prints a fixed marker in place of the firmware version.
                if (isSalesDemo) {
                    s += "SALES DEMO"
                } else {
                    s += getCbFirmwareVersion(dataAircon)
                }
                if (ms.masterData.system.mid != null) {
                    if (!(AppUtils.isAnywair())) {
                        s += "\n" + "master UID: " + ms.masterData.system.mid
                    }
                }

                if (!(AppUtils.isAnywair())) {
                    s += "\naircon UID: " + getAirconUid(dataAircon)
                    s += "\nMyZone is: " + myZone
                    s += "\nDealer code: "

                    var dealerCode: String? = null
                    // The combined code is built only when MY_PLACE or MY_LIGHTS is on and none of
                    // the three PINs equals the literal tested here. Each present PIN is tagged P,
                    // A or L, and the parts are joined with ".": myPlaceLogoPIN "12" and logoPIN
                    // "34" with no lights PIN give "12(P).34(A)".
                    if ((AppUtils.isFeatureEnabled(AppUtils.Feature.MY_PLACE) ||
                                AppUtils.isFeatureEnabled(AppUtils.Feature.MY_LIGHTS)) &&
                        ms.masterData.system.logoPIN != "MyPlace" &&
                        ms.masterData.system.myLightsLogoPIN != "MyPlace" &&
                        ms.masterData.system.myPlaceLogoPIN != "MyPlace"
                    ) {
                        val commaSeparatedBuilder = StringBuilder()
                        var valuesAdded = 0
                        if (ms.masterData.system.myPlaceLogoPIN != null) {
                            commaSeparatedBuilder.append(ms.masterData.system.myPlaceLogoPIN)
                            commaSeparatedBuilder.append("(P)")
                            valuesAdded++
                        }
                        if (ms.masterData.system.logoPIN != null) {
                            if (valuesAdded > 0) {
                                commaSeparatedBuilder.append(".")
                            }
                            commaSeparatedBuilder.append(ms.masterData.system.logoPIN)
                            commaSeparatedBuilder.append("(A)")
                            valuesAdded++
                        }
                        if (ms.masterData.system.myLightsLogoPIN != null) {
                            if (valuesAdded > 0) {
                                commaSeparatedBuilder.append(".")
                            }
                            commaSeparatedBuilder.append(ms.masterData.system.myLightsLogoPIN)
                            commaSeparatedBuilder.append("(L)")
                        }
                        dealerCode = commaSeparatedBuilder.toString()
                    }
                    // Reached only when the combined branch did not run. With the features on and
                    // all three PINs null, the combined code is an empty string and the line stays
                    // blank. Otherwise logoPIN is shown, or "0000" when it is null.
                    if (dealerCode == null) {
                        dealerCode = ms.masterData.system.logoPIN ?: "0000"
                    }
                    s += dealerCode
                } else {
                    s += "\nMainZone is: " + myZone
                }

                // The system type line needs both a current aircon and a known type. One type
                // string is swapped for a display label; any other is printed as it is.
                val system: String? = ms.systemType
                if ((dataAircon != null) && (system != null)) {
                    if (system == "MyAir5") {
                        s += "\n" + "system type: " + "MyPlace"
                    } else {
                        s += " " + "\n" + "system type: " + system
                    }
                }
                // On vams builds the detection mode setting held by UartHelper is appended in its
                // string form.
                if (AppUtils.isVams) {
                    val vamsDetectionMode = UartHelper.vamsExplicitModeSetting.get()
                    s += "\nvams detection mode: $vamsDetectionMode"
                }
            }
            return s
        }

        /**
         * True only when the package name contains "zone10" and the unit type is 26; a missing
         * package name or unit type gives false.
         */
        @JvmStatic
        fun isZone10Unit26(dataAircon: AirconData?): Boolean {
            val packageNameRef = ActivityMain.packageNameRef
            return (packageNameRef != null && packageNameRef.contains("zone10")
                    && getUnitType(dataAircon) == 26)
        }

        /**
         * isAnywair builds show only the TSP ip and id. Other builds show the unit with its
         * display board firmware, the aircon and lights flags (bare label when null), the TSP ip,
         * and an update line that gets "yes" only when an update is needed. Then come the TSP id,
         * the postcode when set, the first bridge with its ip, and one line per connected module.
         */
        @JvmStatic
        val systemDetails: String
            get() {
                var s = ""
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()
                    val dataAircon = ms.currentAircon

                    if (AppUtils.isAnywair()) {
                        s += "TSP ip: " + getTspIp()
                        s += "\nTSP id: " + getSystemRid(ms)
                    } else {
                        // For example, unit type 26 with display board revision 3.12 prints "unit:
                        // 26 (3.12)".
                        s += "unit: " + getUnitTypeName(getUnitType(dataAircon))
                        if (dataAircon != null && (dataAircon.info.dbFWRevMajor != null) &&
                            (dataAircon.info.dbFWRevMinor != null)
                        ) {
                            s += " (${dataAircon.info.dbFWRevMajor}.${dataAircon.info.dbFWRevMinor})"
                        }

                        s += "\nhasAircon: "
                        ms.masterData.system.hasAircons?.let { value ->
                            s += if (value) "yes" else "no"
                        }

                        s += "\nhasLights: "
                        ms.masterData.system.hasLights?.let { value ->
                            s += if (value) "yes" else "no"
                        }

                        s += "\nTSP ip: " + getTspIp()
                        s += "\nTSP update needed: "
                        ms.masterData.system.needsUpdate?.let { value ->
                            if (value) {
                                s += "yes"
                            }
                        }
                        s += "\nTSP id: " + getSystemRid(ms)

                        if (ms.masterData.system.postCode != null) {
                            s += "\n" + "postcode: " + ms.masterData.system.postCode
                        }

                        // display first Hue bridge id
                        if ((ms.masterData.myAddOns.hueBridgesOrder!!.size > 0)) {
                            // The first id in the order list chooses the bridge; its ip is added
                            // only when the bridge map holds that id with an address.
                            val bridgeId = ms.masterData.myAddOns.hueBridgesOrder?.get(0)
                            if (bridgeId != null) {
                                s += "\n" + "Hue Bridge id: " + bridgeId
                                // display ip too if available
                                val bridge = ms.masterData.myAddOns.hueBridges?.get(bridgeId)
                                if (bridge?.ipAddress != null) {
                                    s += "\n" + "Hue Bridge ip: " + bridge.ipAddress
                                }
                            }
                        }

                        // display module versions if any
                        val versions = ms.masterData.system.versions
                        // Modules are listed in the versions map's key order, each as "- type
                        // vfirmware (deviceId) " with a trailing space.
                        if (versions != null && versions.size > 0) {
                            s += "\nconnected modules:"
                            for (deviceId in ms.masterData.system.versions!!.keys) {
                                val moduleVersion =
                                    ms.masterData.system.versions?.get(deviceId)
                                if (moduleVersion != null) {
                                    val moduleType = moduleVersion.moduleType
                                    val firmwareVersion = moduleVersion.firmwareVersion
                                    s += "\n- $moduleType v$firmwareVersion ($deviceId) "
                                }
                            }
                        }
                    }
                }
                return s
            }

        /**
         * Checks if this is a zone10 build with a unit type other than 26 or unknown
         */
        @JvmStatic
        fun isZone10OtherUnit(dataAircon: AirconData?): Boolean {
            // Needs a zone10 package and a unit type that is neither 26 nor the 0 returned for a
            // missing type, so this and isZone10Unit26 are never true together.
            val packageNameRef = ActivityMain.packageNameRef
            val isZone10 = packageNameRef != null && packageNameRef.contains("zone10")
            return (isZone10 && getUnitType(dataAircon) != 26 &&
                    getUnitType(dataAircon) != 0)
        }

        /**
         * @return error state for Zone 1, false if zone 1 is not available
         */
        fun hasZone1Error(): Boolean {
            // Looks up zone 1 by ZoneData.getZoneKey(1) and ANDs its error with ZoneHelper's mask,
            // so only bits inside the mask count. A missing aircon, zone or error value gives
            // false.
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                val value = dataAircon?.zones?.get(ZoneData.getZoneKey(1))?.error
                if (value == null) {
                    Timber.w(
                        "DBG null aircon zone 1 error for aircon " +
                                dataAircon?.info?.uid
                    )
                    return false
                }
                return ((value and ZoneHelper.getZoneErrorMask()) != 0)
            }
        }

        /**
         * The null key targets the current aircon; isFilterCleanRequired reads the resulting
         * status.
         */
        fun resetFilterCleanWarning() {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().resetAirconFilterCleanWarning(null)
            }
        }

        /**
         * 0 when missing; constant2 and constant3 follow the same pattern.
         */
        @JvmStatic
        val constant1: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.constant1 != null) {
                        return dataAircon.info.constant1!!
                    } else {
                        Timber.w("DBG null aircon constant1 for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * Truncates the stored float toward zero: 22.5 and 22.9 both give 22. A missing value
         * gives 0.
         */
        fun getTargetTemperature(): Int {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if ((dataAircon?.info?.myAirTargetTemperature == null)) {
                    Timber.w("DBG null myAirTargetTemperature for aircon ")
                    return MISSING_VALUE
                } else {
                    return dataAircon.info.myAirTargetTemperature!!.toInt()
                }
            }
        }

        /**
         * Calls sendActivationWithTime with an activation time of 0.
         */
        @JvmStatic
        fun sendActivationCode(
            context: Context,
            unlockCode: String?,
            setActivationCode: AirconData.ActivationAction?
        ) {
            return sendActivationWithTime(
                context,
                unlockCode,
                setActivationCode, 0
            )
        }

        /**
         * Returns 0 for a missing aircon, for a null countdown, or when both are zero. It returns
         * 1 when only the on countdown is set, 2 when only the off countdown is set, and 3 when
         * both are non-zero.
         */
        fun getCountdownState(): Int {
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                if (dataAircon != null) {
                    if ((dataAircon.info.countDownToOn == null) || (dataAircon.info.countDownToOff == null)) {
                        Timber.w("DBG null aircon countDown timer for aircon " + dataAircon.info.uid)
                        return 0
                    } else if ((dataAircon.info.countDownToOn == 0) &&
                        (dataAircon.info.countDownToOff == 0)
                    ) {
                        // we are IDLE
                        return 0
                    } else if (dataAircon.info.countDownToOn == 0 && dataAircon.info.countDownToOff != 0) {
                        // we are waiting for UNIT to turn OFF
                        return 2
                    } else if ((dataAircon.info.countDownToOn != 0) &&
                        (dataAircon.info.countDownToOff == 0)
                    ) {
                        // we are waiting for UNIT to turn ON
                        return 1
                    } else {
                        return 3
                    }
                }
            }
            return 0
        }

        /**
         * Puts the activation fields in a fresh AirconData with id "00000" and serializes it with
         * gsonForSendingExternally. The JSON is prefixed with "json=" and dispatched as a
         * "setActivation" message; MasterStore is not touched.
         */
        @JvmStatic
        fun sendActivationWithTime(
            context: Context,
            unlockCode: String?,
            setActivationCode: AirconData.ActivationAction?,
            setActivationTime: Int?
        ) {
            val mSystemDataAircon = AirconData("00000")
            mSystemDataAircon.info.setActivationCode =
                setActivationCode
            mSystemDataAircon.info.unlockCode = unlockCode
            mSystemDataAircon.info.setActivationTime =
                setActivationTime
            val payloadJson =
                mSystemDataAircon.gsonForSendingExternally
                    .toJson(mSystemDataAircon)
            val idPayload = "json=$payloadJson"
            // the payload holds the unlock code, so it is not logged
            Timber.d("DBG DB sending activation json")
            AppUtils.dispatchJsonMessage(
                context,
                "setActivation",
                idPayload
            )
        }

        @JvmStatic
        val constant2: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.constant2 != null) {
                        return dataAircon.info.constant2!!
                    } else {
                        Timber.w("DBG null aircon constant2 for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * After the new myZone is stored, syncTargetTemperature refreshes the cached zone name and
         * target. ZoneControlSender sends settings only if that changed something, and the send
         * runs with the lock still held.
         */
        fun setMyZoneNumber(zoneNumber: Int?) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance()
                    .setAirconMyZoneZoneNumber(null, zoneNumber)

                if (syncTargetTemperature()) {
                    KoinJavaComponent.get<ZoneControlSender>(ZoneControlSender::class.java)
                        .sendZoneControlSettings()
                }
            }
        }

        /**
         * Passes MasterStore a new Snapshot filled by update(snapshot, null), not the caller's
         * object; a null snapshot does nothing.
         */
        fun saveAirconSnapshot(snapshot: Snapshot?) {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                if (snapshot != null) {
                    val newSnapShot = Snapshot()
                    newSnapShot.update(snapshot, null)
                    ms.setAirconSnapShot(newSnapShot)
                }
            }
        }

        @JvmStatic
        val constant3: Int
            get() {
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.constant3 != null) {
                        return dataAircon.info.constant3!!
                    } else {
                        Timber.w("DBG null aircon constant3 for aircon ")
                        return MISSING_VALUE
                    }
                }
            }

        /**
         * Check if any zone has errors (error field != 0)
         * @return true if any zone has a non-zero error value, false otherwise
         */
        @JvmStatic
        val hasZoneErrors: Boolean
            get() {
                // Walks zones 1 to noOfZones by key and returns true at the first non-zero error,
                // with no mask applied, unlike hasZone1Error. A noOfZones of 0 gives an empty
                // range and false.
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.noOfZones != null) {
                        for (i in 1..dataAircon.info.noOfZones!!) {
                            // zones are created on demand, so a zone may be missing
                            val zone = dataAircon.zones?.get(ZoneData.getZoneKey(i))
                            if (zone?.error != null && zone.error != 0) {
                                return true
                            }
                        }
                    }
                    return false
                }
            }

        /**
         * Set the target temperature of the current aircon, or of its MyZone when one is set
         */
        fun setAirconTemperature(temperature: Int) {
            // A non-zero myZone no greater than 10 sets that zone's temperature; 0, a larger value
            // or none sets the aircon temperature. With no current aircon it returns at once and
            // skips the sync and broadcast below.
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                val dataAircon = ms.currentAircon ?: return

                val myZone: Int? = dataAircon.info.myZone
                if (myZone != null) {
                    if ((myZone != 0) &&
                        (myZone <= 10)
                    ) {
                        ms.setCurrentAirconZoneTemperature(myZone, temperature.toFloat())
                    } else {
                        ms.setAirconTemp(null, temperature)
                    }
                } else {
                    ms.setAirconTemp(null, temperature)
                }
            }

            // Runs after the lock is released. syncTargetTemperature takes it again to copy the
            // new target into info, and its result is ignored, so unlike setMyZoneNumber nothing
            // is sent here. The broadcast then follows.
            syncTargetTemperature()
            MasterStore.doSystemDataUpdateBroadcast()
        }

        /**
         * A null state is passed through to MasterStore unchanged.
         */
        fun setFreshAirState(state: AirconData.FreshAirStatus?) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconFreshAirState(null, state)
            }
        }

        /**
         * Empty string when the system has no dealer phone number.
         */
        @JvmStatic
        val dealerPhoneNumber: String
            get() {
                synchronized(MasterStore::class.java) {
                    val dealerPhoneNumber = MasterStore.getInstance().masterData.system.dealerPhoneNumber
                    if (dealerPhoneNumber == null) {
                        Timber.w("DBG null master data system")
                        return ""
                    }
                    return dealerPhoneNumber
                }
            }

        //--------------------------------------------------------------------------
        // Climate Control Mode Functions
        //--------------------------------------------------------------------------
        /**
         * Check if aircon has climate control mode enabled
         */
        @JvmStatic
        val isClimateControlModeEnabled: Boolean
            get() {
                // false when the aircon or the flag is missing, with an error logged.
                synchronized(MasterStore::class.java) {
                    val dataAircon = MasterStore.getInstance().currentAircon
                    if (dataAircon != null && dataAircon.info.climateControlModeEnabled != null) {
                        return dataAircon.info.climateControlModeEnabled!!
                    }
                    Timber.e("Null masterdata or dataAircon or climateControlModeEnabled!")
                    return false
                }
            }

        /**
         * Renames the current aircon; setSystemName changes the system name instead.
         */
        fun setAirconName(systemName: String) {
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconName(null, systemName)
            }
        }

        /**
         * Keeps the current key when one is set. Otherwise it tries getLastAvailableAirconKey,
         * then the first key the aircons map yields, makes that key current and returns it. With
         * no aircons it returns null and leaves the key unset.
         */
        @JvmStatic
        fun getCurrentAirconKey(): String? {
            synchronized(MasterStore::class.java) {
                val ms = MasterStore.getInstance()
                var currentKey: String? = ms.getCurrentAirconKey()
                if (currentKey == null) {
                    // fallback to last available aircon key
                    var fallback: String? = ms.getLastAvailableAirconKey()
                    if (fallback == null) {
                        // fallback to first available aircon key if any
                        if (ms.masterData.aircons.size > 0) {
                            fallback = ms.masterData.aircons.entries.iterator().next().key
                        }
                    }
                    if (fallback != null) {
                        ms.setCurrentAirconKey(fallback)
                    }
                    currentKey =
                        fallback
                }
                return currentKey
            }
        }

        /**
         * Check if the app is in Sales Demo mode
         */
        @JvmStatic
        val isSalesDemo: Boolean
            get() {
                // Demo mode is decided by AppUtils, not by stored aircon data.
                return AppUtils.isDemo()
            }

        /**
         * Differs from isClimateControlRunning(): once isClimateControlModeEnabled passes, the
         * running flag alone decides. The two reads take the lock separately, so the state can
         * change between them.
         */
        fun isClimateControlRunningNow(): Boolean {
            // First check if climate control mode is enabled
            val isEnabled = isClimateControlModeEnabled
            if (!isEnabled) {
                return false
            }

            // Then check if it's currently running
            synchronized(MasterStore::class.java) {
                val dataAircon = MasterStore.getInstance().currentAircon
                return if (dataAircon?.info?.climateControlModeIsRunning != null) {
                    dataAircon.info.climateControlModeIsRunning!!
                } else false
            }
        }

        /**
         * Set fan mode in the current aircon
         */
        fun setFanMode(fanMode: FanSpeed) {
            // The null key targets the current aircon; getFanSpeed reads the stored value back.
            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().setAirconFan(null, fanMode)
            }
        }
    }
}
