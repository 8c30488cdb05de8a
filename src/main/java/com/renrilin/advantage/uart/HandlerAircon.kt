package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.google.gson.Gson
import java.util.Calendar
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import java.util.ArrayList
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.GarageControllersData
import com.renrilin.advantage.data.SystemData
import java.util.Locale
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import androidx.annotation.VisibleForTesting
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.AppUtils
import kotlin.jvm.JvmStatic
import android.location.Address
import android.location.Geocoder
import com.renrilin.advantage.data.LightsSystem
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.TimeZone
import android.os.Build
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.notification.ApiVersion
import java.util.HashMap
import java.util.UUID
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.data.GarageController
import com.renrilin.advantage.data.Snapshot
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import calculator.SolarCalculator
import com.renrilin.advantage.data.Jz55Message
import com.renrilin.advantage.data.Jz57Message
import java.util.Date
import location.SolarLocation
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.VersionCheckThread
import com.renrilin.advantage.data.PresetScenes
import org.koin.java.KoinJavaComponent.get

/** The board's fresh air code: none 0, off 1, on 2. */
private val AirconData.FreshAirStatus.value
    get() = when (this) {
        // These are the same numbers parseCbStatusMessage accepts at offset 21 (0 to 2) and
        // encodeAirconState writes after the zone byte, so reading and writing a status frame
        // share one numbering. A null status is written as 0 by encodeAirconState, the same code
        // as none.
        AirconData.FreshAirStatus.none -> 0
        AirconData.FreshAirStatus.off -> 1
        AirconData.FreshAirStatus.on -> 2
    }

/** The JZ23 action code, in the enum's order. */
private val AirconData.ActivationAction.value get() = ordinal

/**
 * Only the companion creates instances. getInstance() takes one from Koin, while
 * getInstance(context) and getInstanceWithContext build one directly, and all three cache it in
 * handlerInstance. The context given here serves every later persist, broadcast and CAN send,
 * which is why getInstance(context) passes the application context rather than the caller's.
 */
class HandlerAircon private constructor(private val context: Context) : UartMessageParser() {

    /**
     * startScheduledLights queues on this sender the ids of the lights that belong to alarms due
     * now. After the loop it asks the sender once to send the query, so several alarms starting in
     * the same minute share one query.
     */
    @JvmField
    val commandSender = CommandSender()

    @JvmField
    val controller = FrameWriter()

    // Aircons keyed by UID
    private val airconsByUid = TreeMap<String, AirconData>()

    // Gson from Koin
    private val gson: Gson = KoinJavaComponent.get(Gson::class.java)

    /**
     * Holds the zone keys of constant zones that processZoneGrouping found held open while a
     * follower needed them. applyConstantZoneAdjustment closes these zones in its working view
     * before it works out the shortfall. processZoneGrouping's second pass removes a key once
     * closing that zone no longer needs any adjustment. buildChangeList drops a key when a JSON
     * request changes that zone directly. The list lives on the instance, so it survives across
     * calls until one of these paths clears it.
     */
    private val closableZoneKeys = ArrayList<String>()

    /**
     * Holds the result of the last sunset calculation made by updateSunsetTime.
     * checkSunsetSchedule does nothing while this is null; otherwise it uses the minute of the day
     * as the sunset scene's start time. The sunset scene therefore can only run after
     * updateSunsetTime has seen a stored latitude and longitude.
     */
    private var calendar: Calendar? = null

    private val quietNightModesRunningMap = TreeMap<String, AirconData>()

    /**
     * Builds the second geocoder query that geocodeLocation uses when the first answer carries a
     * different postcode. For Australia the numeric postcode picks a state. "2600" falls outside
     * every NSW range and inside 2600..2619, giving "2600,ACT,Australia", and "3000" gives
     * "3000,VIC,Australia". Any other country, an unmatched range or a postcode that is not a
     * number gives "postcode,country".
     */
    private fun formatPostcode(postcode: String, country: String): String {
        // postcode.toInt() throws NumberFormatException for text such as an empty string or
        // letters. The catch swallows it, so the method still returns the plain postcode and
        // country below.
        try {
            if (country == "Australia") {
                val postcodeInt = postcode.toInt()
                // Branches are tested in order and the first match wins. The ACT ranges 2600..2619
                // and 2900..2920 sit in the gaps left between the NSW ranges, so no postcode
                // matches two states.
                return when {
                    // NSW
                    postcodeInt in 1000..2599 || postcodeInt in 2620..2899 || postcodeInt in 2921..2999 -> {
                        "$postcode,NSW,$country"
                    }

                    // VIC
                    postcodeInt in 3000..3999 || postcodeInt in 8000..8999 -> {
                        "$postcode,VIC,$country"
                    }

                    // QLD
                    postcodeInt in 4000..4999 || postcodeInt in 9000..9999 -> {
                        "$postcode,QLD,$country"
                    }

                    // SA
                    postcodeInt in 5000..5999 -> {
                        "$postcode,SA,$country"
                    }

                    // WA
                    postcodeInt in 6000..6999 -> {
                        "$postcode,WA,$country"
                    }

                    // TAS
                    postcodeInt in 7000..7999 -> {
                        "$postcode,TAS,$country"
                    }

                    // ACT
                    postcodeInt in 200..299 || postcodeInt in 2600..2619 || postcodeInt in 2900..2920 -> {
                        "$postcode,ACT,$country"
                    }

                    // NT
                    postcodeInt in 800..999 -> {
                        "$postcode,NT,$country"
                    }

                    else -> {
                        // Default or unknown postcode range
                        "$postcode,$country"
                    }
                }
            }
        } catch (e: Exception) {
            // Issue with the postcode - just send what we have
        }
        // Reached for countries other than Australia and after a parse failure. The form without a
        // state is still a usable geocoder query.
        return "$postcode,$country"
    }

    /**
     * Applies a CB status message in place to the supplied [info]. Logs the error summary
     * via [Timber] when any field is invalid.
     *
     * @return concatenated error summary (empty string when [msg] is accepted).
     */
    private fun applyCbStatus(info: AirconInfo, msg: String): String {
        // Every field is checked before any is applied, so one bad field rejects the whole frame
        // and leaves info untouched. Each failure appends its own line to err, so the log shows
        // every problem in the frame at once.
        var err = ""

        // UID of the CBE
        val uid = extractUid(msg, 4)
        if (uid == null) {
            err += "Rejected CB status message - invalid UID\n"
        }

        // Unit type of the CBE
        val unitType = parseHexByte(msg, 11)
        if (unitType == null) {
            err += "Rejected CB status message - invalid unitType\n"
        }

        // Activation code status of the CBE
        val activationCodeStatus = parseHexByte(msg, 13)
        // Only 0, 1 and 2 are accepted because the mapping below has exactly three outcomes. A
        // value of 3 or more rejects the frame instead of being shown as expired.
        if (activationCodeStatus == null || activationCodeStatus < 0x00 || activationCodeStatus > 0x02) {
            err += "Rejected CB status message - invalid activationCodeStatus\n"
        }

        // Dictionary firmware version major revision of the CBE
        val dbFWRevMajor = parseHexByte(msg, 15)
        if (dbFWRevMajor == null) {
            err += "Rejected CB status message - invalid Dict FW Major\n"
        }

        // Dictionary firmware version minor revision of the CBE
        val dbFWRevMinor = parseHexByte(msg, 17)
        if (dbFWRevMinor == null) {
            err += "Rejected CB status message - invalid Dict FW Minor\n"
        }

        // Only process the message if we got valid data
        if (err == "") {
            // Set the uid if not set
            val existingUid = info.uid
            if (existingUid == null || existingUid != uid) {
                info.uid = uid
            }

            // Set the unitType if not set
            val existingUnitType = info.unitType
            if (existingUnitType == null || existingUnitType != unitType) {
                info.unitType = unitType
            }

            // Set the activationCodeStatus if needed
            if (info.activationCodeStatus == null || info.noOfConstants != activationCodeStatus) {
                // Maps the checked code to the enum: 0 is noCode and 1 is codeEnabled. Because the
                // range check above already rejected everything else, the else branch only ever
                // sees 2 and stores expired.
                when (activationCodeStatus) {
                    0x00 -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.noCode
                    }

                    0x01 -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.codeEnabled
                    }

                    else -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.expired
                    }
                }
            }

            // Set the dictionary firmware version major revision if not set
            val existingDbFWRevMajor = info.dbFWRevMajor
            if (existingDbFWRevMajor == null || existingDbFWRevMajor != dbFWRevMajor) {
                info.dbFWRevMajor = dbFWRevMajor
            }

            // Set the dictionary firmware version minor revision if not set
            val existingDbFWRevMinor = info.dbFWRevMinor
            if (existingDbFWRevMinor == null || existingDbFWRevMinor != dbFWRevMinor) {
                info.dbFWRevMinor = dbFWRevMinor
            }
        } else {
            Timber.w(err)
        }

        // handleCanMessage's JZ9 branch returns false for any non-empty result. The caller's
        // scratch AirconInfo is therefore only merged into master data after a clean parse.
        return err
    }

    /**
     * Compares a requested aircon change with the stored aircon, sends the CAN frames the
     * difference needs and merges the accepted fields back into gD. The request is copied into
     * currentAirconState and optionally sanitised. Auto fan, MyAuto, mode, quiet night, climate
     * control, name, timers and zones then each write their differences into airconDataChanges.
     * JZ10 and JZ12 go out per zone, then JZ6 and JZ14 for the aircon, and mergeAirconData applies
     * airconDataChanges last. The result lists marker names and every frame sent, or null. Callers
     * other than runSceneAircon hold the DataRepository lock while calling.
     */
    @Suppress("CyclomaticComplexMethod", "MagicNumber")
    @Throws(UartException::class)
    private fun buildChangeList(
        gD: MasterData,
        update: AirconData?,
        airconName: String?,
        useSanitiser: Boolean
    ): ArrayList<String>? {

        // Collects both change markers such as "nameChange" and the exact CAN strings sent, in
        // send order. An empty list becomes a null result at the end, so callers can tell that
        // nothing was recorded.
        val changeList = ArrayList<String>()
        // airconName may be a key such as "ac1" or an aircon uid. findAircon tries the key first
        // and falls back to the uid.
        val aircon = findAircon(gD, airconName)
        val uid = aircon?.info?.uid

        if (aircon != null && uid != null) {
            // merge aircon data update into existing aircon gD map.
            val airconDataChanges = AirconData(uid)
            val currentAirconState = AirconData(uid)
            currentAirconState.update(update, null)
            // useSanitiser is the dataFromMqtt flag from processAirconMessageFromJSON. The scene,
            // timer, climate control, MyAuto and turn-off callers pass false, so their requests
            // skip sanitising and the three filters below.
            if (useSanitiser) {
                currentAirconState.sanitiseData()
                // drop a fresh air status request when fresh air is none
                if (aircon.info.freshAirStatus != null && aircon.info.freshAirStatus == AirconData.FreshAirStatus.none) {
                    currentAirconState.info.freshAirStatus = null
                } else if (aircon.info.freshAirStatus != null &&
                    currentAirconState.info.freshAirStatus != null &&
                    currentAirconState.info.freshAirStatus == AirconData.FreshAirStatus.none
                ) {
                    currentAirconState.info.freshAirStatus = null
                }

                // On systems whose type string contains the checked marker, the mode of a
                // sanitised request is dropped entirely. A remote request can still change other
                // fields there, but never the mode.
                if (ActivityMain.getSystemType()?.contains("zone10") == true) {
                    currentAirconState.info.mode = null
                }
                // With an expired activation code, the on or off part of a sanitised request is
                // dropped. The other fields still go through.
                if (aircon.info.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                    currentAirconState.info.state = null
                }
            }

            // The request may have been found through a key such as "ac1", so the working copy
            // takes the stored uid. Every frame built later reads its uid from here or from
            // aircon.
            currentAirconState.info.uid = aircon.info.uid

            // auto fan flag
            if (currentAirconState.info.aaAutoFanModeEnabled != null &&
                aircon.info.aaAutoFanModeEnabled != currentAirconState.info.aaAutoFanModeEnabled
            ) {
                // Only a request that names the flag and differs from the stored value counts as a
                // change, so sending the same flag value again adds no marker.
                airconDataChanges.info.aaAutoFanModeEnabled =
                    currentAirconState.info.aaAutoFanModeEnabled
                changeList.add("aaAutoFanModeEnabledChange")
            }

            // The request switches the auto fan feature off (false rather than absent). If the
            // stored fan is still autoAA, it is replaced in both the working copy and the changes.
            // The replacement is the board's own auto when the aircon reports it available,
            // otherwise high, so the stored fan stops showing autoAA once the feature is off.
            if ((currentAirconState.info.aaAutoFanModeEnabled != true &&
                        currentAirconState.info.aaAutoFanModeEnabled != null)
            ) {
                if (aircon.info.fan == FanSpeed.autoAA) {
                    if (aircon.isAutoFanAvailable()) {
                        currentAirconState.info.fan = FanSpeed.auto
                        airconDataChanges.info.fan = FanSpeed.auto
                    } else {
                        currentAirconState.info.fan = FanSpeed.high
                        airconDataChanges.info.fan = FanSpeed.high
                    }
                }
            } else if (currentAirconState.info.aaAutoFanModeEnabled == true ||
                aircon.info.aaAutoFanModeEnabled == true
            ) {
                // When the feature is on in the request or in store, isAutoFanChange decides
                // whether the fan is moving into or out of autoAA. A request with no fan or with
                // autoAA records autoAA; any other requested speed is recorded as requested. The
                // later fan comparison keeps this autoAA in airconDataChanges instead of the board
                // speed.
                if (isAutoFanChange(currentAirconState, aircon)) {
                    if (currentAirconState.info.fan == null || currentAirconState.info.fan == FanSpeed.autoAA) {
                        airconDataChanges.info.fan = FanSpeed.autoAA
                    } else {
                        airconDataChanges.info.fan = currentAirconState.info.fan!!
                    }
                }
            }

            // MY AUTO
            if (currentAirconState.info.myAutoModeEnabled != null) {
                // A MyAuto flag in the request counts as a change when the stored flag is unknown
                // or different.
                if (aircon.info.myAutoModeEnabled == null ||
                    aircon.info.myAutoModeEnabled != currentAirconState.info.myAutoModeEnabled
                ) {
                    airconDataChanges.info.myAutoModeEnabled =
                        currentAirconState.info.myAutoModeEnabled
                    // Switching MyAuto off puts back myAutoModeCurrentSetMode. While quiet night
                    // runs, the mode is only restored if the same request also switches quiet
                    // night off, because handleQuietNightMode holds the aircon in vent until then.
                    // The running flag is cleared in every case.
                    if (currentAirconState.info.myAutoModeEnabled == false) {
                        // then we need to revert back to the current mode when we stop my auto
                        if (aircon.info.quietNightModeIsRunning != null &&
                            aircon.info.quietNightModeIsRunning == true
                        ) {
                            if (currentAirconState.info.quietNightModeEnabled != null &&
                                currentAirconState.info.quietNightModeEnabled == false
                            ) {
                                airconDataChanges.info.mode =
                                    aircon.info.myAutoModeCurrentSetMode
                            }
                        } else {
                            airconDataChanges.info.mode = aircon.info.myAutoModeCurrentSetMode
                        }
                        airconDataChanges.info.myAutoModeIsRunning = false
                    }
                    changeList.add("myAutoModeEnabledChanged")
                }
            }
            // A target temperature counts only when given and different from the stored one; equal
            // values add no marker.
            if (currentAirconState.info.myAutoCoolTargetTemp != null) {
                if (aircon.info.myAutoCoolTargetTemp == null ||
                    aircon.info.myAutoCoolTargetTemp != currentAirconState.info.myAutoCoolTargetTemp
                ) {
                    airconDataChanges.info.myAutoCoolTargetTemp =
                        currentAirconState.info.myAutoCoolTargetTemp
                    changeList.add("myAutoCoolTargetTempChanged")
                }
            }
            if (currentAirconState.info.myAutoHeatTargetTemp != null) {
                if (aircon.info.myAutoHeatTargetTemp == null ||
                    aircon.info.myAutoHeatTargetTemp != currentAirconState.info.myAutoHeatTargetTemp
                ) {
                    airconDataChanges.info.myAutoHeatTargetTemp =
                        currentAirconState.info.myAutoHeatTargetTemp
                    changeList.add("myAutoHeatTargetTempChanged")
                }
            }

            // A requested mode is always written into airconDataChanges, even when it equals the
            // stored mode, because myAutoModeIsRunning and myAutoModeCurrentSetMode must follow
            // it.
            if (currentAirconState.info.mode != null) {
                if (currentAirconState.info.mode == AirconMode.myauto) {
                    // If MyAuto is already running, only its set mode is refreshed from the
                    // request. Otherwise the stored mode is remembered first and the stored aircon
                    // is marked running directly. computeUpdatedAircon below then already sees
                    // MyAuto as running and sends the set mode instead of myauto.
                    if (aircon.info.myAutoModeIsRunning == true) {
                        airconDataChanges.info.myAutoModeCurrentSetMode =
                            currentAirconState.info.myAutoModeCurrentSetMode
                    } else {
                        aircon.info.myAutoModeIsRunning = true
                        // remember our mode before we change to my auto, so we can put back later
                        airconDataChanges.info.myAutoModeCurrentSetMode = aircon.info.mode
                    }
                    airconDataChanges.info.mode = AirconMode.myauto

                } else {
                    // Any other mode stops MyAuto on both the changes and the stored aircon. The
                    // set mode then mirrors the new mode.
                    airconDataChanges.info.myAutoModeIsRunning = false
                    aircon.info.myAutoModeIsRunning = false
                    airconDataChanges.info.myAutoModeCurrentSetMode = currentAirconState.info.mode
                    airconDataChanges.info.mode = currentAirconState.info.mode
                    // if we have been using climate control and changed mode, stop climate control
                    if (aircon.info.climateControlModeIsRunning != null &&
                        aircon.info.climateControlModeIsRunning == true
                    ) {
                        // Climate control only runs in cool or heat, so moving to any other mode
                        // marks it stopped on the stored aircon. applyClimateControl sets it
                        // running again on a later pass if the mode returns to cool or heat.
                        if (currentAirconState.info.mode != AirconMode.cool &&
                            currentAirconState.info.mode != AirconMode.heat
                        ) {
                            // then stopped using climate control
                            aircon.info.climateControlModeIsRunning = false
                        }
                    }
                }
            }

            // Marks that this request toggled quiet night. The block below then ends quiet night
            // instead of treating the request as a zone tweak while quiet night runs.
            var processedNightMode = false
            if (currentAirconState.info.quietNightModeEnabled != null) {
                if (aircon.info.quietNightModeEnabled == null ||
                    aircon.info.quietNightModeEnabled != currentAirconState.info.quietNightModeEnabled
                ) {
                    airconDataChanges.info.quietNightModeEnabled =
                        currentAirconState.info.quietNightModeEnabled
                    processedNightMode = true
                    changeList.add("nightModeEnabledChange")

                    // Any change to the enabled flag clears the per-aircon cancelled flag, so
                    // handleQuietNightMode may start quiet night again in the next night window.
                    KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                        .setQuietNightModeCancelled(
                            context,
                            aircon.info.uid!!,
                            false
                        )
                }
            }
            // While quiet night runs, a request counts as a zone tweak if it keeps the mode, does
            // not switch off, does not change the running flag and does not toggle quiet night.
            // Any other request ends quiet night and restores the settings saved before it
            // started.
            if (aircon.info.quietNightModeIsRunning != null && // if it is currently qn mode
                aircon.info.quietNightModeIsRunning == true
            ) {
                if ((currentAirconState.info.mode == null || aircon.info.mode == currentAirconState.info.mode) &&
                    // and it is not being turned off
                    (
                            currentAirconState.info.state == null ||
                                    currentAirconState.info.state != OnOffState.off
                            ) &&
                    (
                            currentAirconState.info.quietNightModeIsRunning == null ||
                                    aircon.info.quietNightModeIsRunning == currentAirconState.info.quietNightModeIsRunning
                            ) &&
                    !processedNightMode
                ) {
                    // Each zone the request opens gets quiet settings at once. A zone with a
                    // non-zero type gets 16 degrees, a type-0 zone gets 100 percent, and a zone
                    // with an unknown type gets both. Opening a zone at night therefore does not
                    // bring back normal airflow.
                    if (currentAirconState.zones!!.isNotEmpty()) {
                        // this user has probably changed a zone when the aircon was in quiet night mode
                        for (key in currentAirconState.zones!!.keys) {
                            if (currentAirconState.zones!![key] != null &&
                                currentAirconState.zones!![key]!!.state != null &&
                                currentAirconState.zones!![key]!!.state == OpenCloseState.open
                            ) {
                                if (aircon.zones!![key] != null) {
                                    if (aircon.zones!![key]!!.type != null) {
                                        if (aircon.zones!![key]!!.type != 0) {
                                            // if a motor then open and 16 temp
                                            currentAirconState.zones!![key]!!.setTemp = 16f
                                        } else {
                                            // else 100%
                                            currentAirconState.zones!![key]!!.value = 100
                                        }
                                    } else {
                                        // type unknown, so set both value and setTemp
                                        currentAirconState.zones!![key]!!.value = 100
                                        currentAirconState.zones!![key]!!.setTemp = 16f
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Quiet night ends here: the running flag goes out as false, and
                    // applyAirconMode rebuilds mode and zones from the backup taken when quiet
                    // night started. A switch-off request passes record false and any other
                    // request passes true. That value becomes the cancelled flag, so
                    // handleQuietNightMode will not restart quiet night tonight unless the aircon
                    // was switched off.
                    airconDataChanges.info.quietNightModeIsRunning = false

                    var zoneDataModified: AirconData? = null
                    if (currentAirconState.info.state != null && currentAirconState.info.state == OnOffState.off) {
                        // then wants to turn off!  so zones should be what ever they were before night mode was on
                        zoneDataModified = applyAirconMode(
                            findAircon(gD, airconName),
                            currentAirconState.info.mode, false
                        )

                    } else {
                        zoneDataModified = applyAirconMode(
                            findAircon(gD, airconName),
                            currentAirconState.info.mode, true
                        )
                    }
                    // apply the requested changes over the recalculated zones
                    if (zoneDataModified != null) {
                        // The two updates set the order of precedence. Requested fields overwrite
                        // the restored ones in zoneDataModified, and that merged result then fills
                        // currentAirconState. Restored values therefore appear only where the
                        // request said nothing.
                        zoneDataModified.update(currentAirconState, null)
                        currentAirconState.update(zoneDataModified, null)
                    }
                }
            }

            // CLIMATE CONTROL
            if (currentAirconState.info.climateControlModeEnabled != null) {
                if (aircon.info.climateControlModeEnabled == null ||
                    aircon.info.climateControlModeEnabled != currentAirconState.info.climateControlModeEnabled
                ) {
                    airconDataChanges.info.climateControlModeEnabled =
                        currentAirconState.info.climateControlModeEnabled
                    // Enabling marks climate control as running only if the stored mode is cool or
                    // heat; disabling always stops it. No frame is sent for this, only the marker,
                    // and applyClimateControl later acts on the stored flag.
                    if (currentAirconState.info.climateControlModeEnabled!!) {
                        airconDataChanges.info.climateControlModeIsRunning =
                            (aircon.info.mode != null) &&
                                    ((
                                            aircon.info.mode == AirconMode.cool ||
                                                    aircon.info.mode == AirconMode.heat
                                            ))
                    } else {
                        airconDataChanges.info.climateControlModeIsRunning = false
                    }
                    // no need for CAN message for climate control enabling
                    changeList.add("climateControlModeEnabledChange")
                }
            }

            // computeUpdatedAircon lays the request over the stored aircon and replaces the values
            // the board needs in another form. autoAA becomes a concrete fan speed, and myauto
            // becomes its set mode or cool. It also runs processZoneGrouping, which may send
            // follower zone frames before anything below is sent.
            val computedChanges =
                computeUpdatedAircon(currentAirconState, aircon)
            currentAirconState.update(computedChanges, null)

            // don't do state/on/off if it didn't change
            val copyChanges = AirconData(currentAirconState.info.uid)
            copyChanges.update(currentAirconState, null)

            if ((currentAirconState.info.state != null) &&
                (
                        aircon.info.state != null &&
                                (currentAirconState.info.state == aircon.info.state)
                        )
            ) {
                copyChanges.info.state = null
            } else {
                airconDataChanges.info.state = copyChanges.info.state
            }

            // A matching mode is only cleared in the copy. The mode for airconDataChanges was
            // already set by the mode block above.
            if ((copyChanges.info.mode != null) &&
                (aircon.info.mode != null) &&
                (copyChanges.info.mode == aircon.info.mode)
            ) {
                copyChanges.info.mode = null
            }

            if ((copyChanges.info.fan != null) &&
                (aircon.info.fan != null) &&
                (copyChanges.info.fan == aircon.info.fan)
            ) {
                copyChanges.info.fan = null
            } else {
                // An autoAA chosen by the auto fan block is kept in airconDataChanges instead of
                // being overwritten by the concrete speed computeUpdatedAircon produced. The
                // stored aircon keeps showing autoAA, while the JZ14 frame, built from
                // currentAirconState, carries the computed speed.
                if (airconDataChanges.info.fan == null ||
                    airconDataChanges.info.fan != FanSpeed.autoAA
                ) {
                    airconDataChanges.info.fan = copyChanges.info.fan
                }
            }

            if ((copyChanges.info.setTemp != null) &&
                (aircon.info.setTemp != null) &&
                (copyChanges.info.setTemp == aircon.info.setTemp)
            ) {
                copyChanges.info.setTemp = null
            } else {
                airconDataChanges.info.setTemp = copyChanges.info.setTemp
            }

            if ((copyChanges.info.myZone != null) &&
                (aircon.info.myZone != null) &&
                (copyChanges.info.myZone == aircon.info.myZone)
            ) {
                copyChanges.info.myZone = null
            } else {
                airconDataChanges.info.myZone = copyChanges.info.myZone
            }

            if ((copyChanges.info.freshAirStatus != null) &&
                (aircon.info.freshAirStatus != null) &&
                (copyChanges.info.freshAirStatus == aircon.info.freshAirStatus)
            ) {
                copyChanges.info.freshAirStatus = null
            } else {
                airconDataChanges.info.freshAirStatus = copyChanges.info.freshAirStatus
            }

            // Each requested zone that exists in store is handled one field at a time for state,
            // value, setTemp and motionConfig. A field equal to the stored one is cleared. Any
            // other field is recorded in a ZoneData entry that is created on demand in
            // airconDataChanges. Zones missing from store are left to the zone loop further down,
            // which decides whether they are an error.
            val allChangedZones = ArrayList<ZoneData>(copyChanges.zones!!.values.filterNotNull())
            allChangedZones.forEach { zone ->
                if (aircon.zones!![zone.getZoneKey()] != null) {
                    // state, value, setTemp shared for damper/motors even ezone zone
                    if ((zone.state != null) &&
                        (aircon.zones!![zone.getZoneKey()]!!.state != null) &&
                        zone.state == aircon.zones!![zone.getZoneKey()]!!.state
                    ) {
                        zone.state = null
                    } else {
                        if (airconDataChanges.zones!![zone.getZoneKey()] == null) {
                            airconDataChanges.zones!![zone.getZoneKey()] = ZoneData(zone.getZoneKey())
                        }
                        airconDataChanges.zones!![zone.getZoneKey()]!!.state = zone.state
                    }

                    if ((zone.value != null) &&
                        (aircon.zones!![zone.getZoneKey()]!!.value != null) &&
                        zone.value == aircon.zones!![zone.getZoneKey()]!!.value
                    ) {
                        zone.value = null
                    } else {
                        if (airconDataChanges.zones!![zone.getZoneKey()] == null) {
                            airconDataChanges.zones!![zone.getZoneKey()] = ZoneData(zone.getZoneKey())
                        }
                        airconDataChanges.zones!![zone.getZoneKey()]!!.value =
                            zone.value
                    }

                    if ((zone.setTemp != null) &&
                        (aircon.zones!![zone.getZoneKey()]!!.setTemp != null) &&
                        zone.setTemp == aircon.zones!![zone.getZoneKey()]!!.setTemp
                    ) {
                        zone.setTemp = null
                    } else {
                        if (airconDataChanges.zones!![zone.getZoneKey()] == null) {
                            airconDataChanges.zones!![zone.getZoneKey()] = ZoneData(zone.getZoneKey())
                        }
                        airconDataChanges.zones!![zone.getZoneKey()]!!.setTemp = zone.setTemp
                    }

                    if ((zone.motionConfig != null) &&
                        (aircon.zones!![zone.getZoneKey()]!!.motionConfig != null) &&
                        zone.motionConfig == aircon.zones!![zone.getZoneKey()]!!.motionConfig
                    ) {
                        zone.motionConfig = null
                    } else {
                        if (airconDataChanges.zones!![zone.getZoneKey()] == null) {
                            airconDataChanges.zones!![zone.getZoneKey()] = ZoneData(zone.getZoneKey())
                        }
                        airconDataChanges.zones!![zone.getZoneKey()]!!.motionConfig =
                            zone.motionConfig
                    }
                }
            }
            // Listeners are told before the name, countdown and zone checks below, which can still
            // throw.
            SnapshotNotifier.getInstance(context).notifyChanged(context)

            // Set by a name change, which sends no CAN frame. The save at the end also covers
            // gD.system.name, which mergeAirconData does not compare.
            var forceSaveToDisk = false
            if (currentAirconState.info.name != null &&
                (aircon.info.name == null ||
                        (aircon.info.name != currentAirconState.info.name))
            ) {
                // A name over 12 characters aborts the whole request with UartException. Frames
                // already sent by processZoneGrouping and the snapshot notification above stay as
                // they are.
                if (currentAirconState.info.name!!.length > 12) {
                    throw UartException("Aircon name is too long - maximum length is 12")
                }
                airconDataChanges.info.name = currentAirconState.info.name
                changeList.add("nameChange")
                // With exactly one aircon, the system name follows the aircon name.
                if (gD.aircons.size == 1) {
                    gD.system.name = currentAirconState.info.name
                }
                forceSaveToDisk = true
                // do not send CAN messages for this update
            }

            if (currentAirconState.info.countDownToOn != null &&
                (aircon.info.countDownToOn == null ||
                        (aircon.info.countDownToOn != currentAirconState.info.countDownToOn))
            ) {
                // Both timers accept 0 to 720 inclusive. checkTimer counts a positive value down
                // by one per call and acts on the call that sees 1, so 0 means no running timer.
                if (currentAirconState.info.countDownToOn!! < 0) {
                    throw UartException("Aircon countDownToOn cannot be less than 0")
                }
                if (currentAirconState.info.countDownToOn!! > 720) {
                    throw UartException("Aircon countDownToOn cannot be greater than 720 minutes")
                }
                airconDataChanges.info.countDownToOn = currentAirconState.info.countDownToOn
                changeList.add("countDownToOnChange")
            }

            if (currentAirconState.info.countDownToOff != null &&
                (aircon.info.countDownToOff == null ||
                        (aircon.info.countDownToOff != currentAirconState.info.countDownToOff))
            ) {
                if (currentAirconState.info.countDownToOff!! < 0) {
                    throw UartException("Aircon countDownToOff cannot be less than 0")
                }
                if (currentAirconState.info.countDownToOff!! > 720) {
                    throw UartException("Aircon countDownToOff cannot be greater than 720 minutes")
                }
                airconDataChanges.info.countDownToOff = currentAirconState.info.countDownToOff
                changeList.add("countDownToOffChange")
            }

            if (currentAirconState.info.setTemp != null) {
                // The requested setTemp is also written to the MyZone's zone entry, so zone frames
                // carry it. The MyZone comes from the request when it is 1 to 10, otherwise from
                // the stored aircon when above 0. A request with setTemp 22 and myZone 3 gives the
                // z03 entry setTemp 22, and creates that entry if the request had none.
                var myZoneToControl: Int? =
                    if (currentAirconState.info.myZone != null) {
                        if (currentAirconState.info.myZone!! > 0 &&
                            currentAirconState.info.myZone!! <= 10
                        ) {
                            // use the new value of my zone
                            currentAirconState.info.myZone
                        } else {
                            // An out-of-range requested MyZone is reported but does not stop the
                            // request; the stored MyZone is used instead when it is above 0.
                            AppUtils.recordError(RuntimeException("Invalid myZone supplied myZone should be 1-10"))
                            null
                        }
                    } else {
                        null
                    }
                if (myZoneToControl == null &&
                    aircon.info.myZone != null &&
                    aircon.info.myZone!! > 0
                ) {
                    // otherwise use the existing value
                    myZoneToControl = aircon.info.myZone
                }

                if (myZoneToControl != null && myZoneToControl > 0) {
                    if (currentAirconState.zones == null) {
                        currentAirconState.zones = TreeMap()
                    }
                    val zoneKey = ZoneData.getZoneKey(myZoneToControl)
                    if (currentAirconState.zones!![zoneKey] == null) {
                        currentAirconState.zones!![zoneKey] = ZoneData(myZoneToControl)
                    }
                    currentAirconState.zones!![zoneKey]!!.setTemp = currentAirconState.info.setTemp
                }
            }
            // applyConstantZoneAdjustment may raise the values of zones that follow a constant
            // zone inside currentAirconState. The zone loop below then compares and sends those
            // raised values as JZ10 frames.
            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive1-------")

            // adjusts follower zones
            applyConstantZoneAdjustment(
                aircon,
                currentAirconState
            )

            // set our state
            if (currentAirconState.zones!!.isNotEmpty()) {
                // Each zone of the working request is checked against store. Unknown zones are
                // allowed only up to noOfZones, and they only ever carry a name or grouping. Known
                // zones may change their name and may need JZ10 or JZ12 frames.
                for (key in currentAirconState.zones!!.keys) {
                    val zone = currentAirconState.zones!![key]
                    zone!!.setNumberFromKey(key)

                    val existingZoneData = aircon.zones!![key]
                    if (existingZoneData == null) {
                        // Example: with noOfZones 6, a request for z08 that is not in store throws
                        // here. A missing z05 is accepted, and only its name or grouping is kept.
                        if ((zone.number == null) || (currentAirconState.info.noOfZones == null) ||
                            (zone.number!! > currentAirconState.info.noOfZones!!)
                        ) {
                            throw UartException("Zone " + key + " is not found - check the noOfZones for this aircon and use z01-z10")
                        } else if (zone.name != null) {
                            if (zone.name!!.length <= 12) {
                                val zoneDataChanges =
                                    ZoneData(
                                        key
                                    )
                                zoneDataChanges.name = zone.name
                                airconDataChanges.zones!![key] = zoneDataChanges
                                changeList.add("zoneNameChange")
                            } else {
                                throw UartException("Zone name for zone " + key + " is too long - maximum length is 12")
                            }
                        } else {
                            // A new zone that follows another or has followers is stored with its
                            // default name and all requested fields, and the zoneGrouping marker
                            // is recorded. No frame is sent for it.
                            if ((zone.following != null && zone.following != 0) || (zone.followers?.size ?: 0) > 0) {
                                val zoneData = ZoneData(key)
                                zoneData.name = zone.defaultZoneName()
                                zoneData.update(zone, null)
                                airconDataChanges.zones!![key] = zoneData
                                changeList.add("zoneGrouping")
                            }
                        }
                    } else { // existing zone data
                        // check for zone name update
                        if (zone.name != null && existingZoneData.name != zone.name
                        ) {
                            if (zone.name!!.length <= 12) {
                                val zoneDataChanges =
                                    ZoneData(
                                        key
                                    )
                                zoneDataChanges.name = zone.name
                                airconDataChanges.zones!![key] = zoneDataChanges
                                changeList.add("zoneNameChange")
                            } else {
                                throw UartException("Zone name for zone " + key + " is too long - maximum length is 12")
                            }
                        }

                        // check for zone can json update JZ10 or 12
                        val jZ10UpdateHasChanges =
                            existingZoneData.hasJZ10UpdateToSend(zone, false)
                        val jZ12UpdateHasChanges =
                            existingZoneData.hasJZ12UpdateToSend(zone, false)
                        // The frames need every zone field, not just the changed ones. So the
                        // stored zone is copied, the request is laid over it, and completeZoneData
                        // fills whatever is still missing before JZ10 or JZ12 is built.
                        if (jZ10UpdateHasChanges || jZ12UpdateHasChanges) {
                            val unSanitisedPendingUpdate: ZoneData =
                                existingZoneData.copy()
                            unSanitisedPendingUpdate.update(
                                zone,
                                null
                            )

                            // fill all fields of zone, not just changes
                            unSanitisedPendingUpdate.completeZoneData()
                            // build update for state and or setTemp
                            if (jZ10UpdateHasChanges) {
                                // A direct JSON change to a zone releases it from
                                // closableZoneKeys, so processZoneGrouping stops trying to close
                                // that zone on the user's behalf.
                                if (closableZoneKeys.contains(zone.getZoneKey())) {
                                    Timber.d(
                                            "Constants: removing masterzone from the list due to incoming json!!! zone:" +
                                            zone.getZoneKey()
                                    )
                                    closableZoneKeys.remove(zone.getZoneKey())
                                }
                                val jZ10Message = JsonBuilder.getInstance()
                                    .buildJz10Message(aircon.info.uid, unSanitisedPendingUpdate)
                                CanBus.getInstance().send(context, jZ10Message)
                                changeList.add(jZ10Message)
                                Timber.d("Sending JZ10(3) for UID - " + aircon.info.uid + " - zone " +
                                        unSanitisedPendingUpdate.number + ", " + unSanitisedPendingUpdate.state + ", " + unSanitisedPendingUpdate.setTemp + "," +
                                        unSanitisedPendingUpdate.value + "% :" + jZ10Message)
                            }
                            if (jZ12UpdateHasChanges) {
                                val jZ12Message =
                                    JsonBuilder.getInstance().buildJz12Message(aircon.info.uid, unSanitisedPendingUpdate)
                                CanBus.getInstance().send(context, jZ12Message)
                                changeList.add(jZ12Message)
                                Timber.d("Sending JZ12 for UID - " + currentAirconState.info.uid + " - zone " + unSanitisedPendingUpdate.number + ":" + jZ12Message)
                            }
                        }
                    }
                }
            }

            // Both checks compare against the stored aircon. If either fires, pendingUpdate is the
            // stored aircon with the requested info laid over it and completed, so both frames
            // always carry a full set of fields. The JZ6 frame, when needed, goes out before the
            // JZ14 frame.
            val doJZ14UpdateFirst = aircon.hasJZ14UpdateToSend(
                currentAirconState
            )
            val jZ6UpdateHasChanges =
                aircon.hasJZ6UpdateToSend(currentAirconState)
            if (doJZ14UpdateFirst || jZ6UpdateHasChanges) {
                val pendingUpdate = AirconData(aircon.info.uid)
                pendingUpdate.update(aircon, null)
                pendingUpdate.info.update(currentAirconState.info, null)
                // fill all fields, not just changes
                pendingUpdate.info.completeAirconData()
                if (jZ6UpdateHasChanges) {
                    val jZ6Message: String =
                        buildJz56Message(pendingUpdate.info)
                    CanBus.getInstance().send(context, jZ6Message)
                    changeList.add(jZ6Message)
                    Timber.d("Sending JZ6 to UID - " + pendingUpdate.info.uid + ":" + jZ6Message)
                }

                if (doJZ14UpdateFirst) {
                    val jZ14Message = encodeAirconState(pendingUpdate.info)
                    CanBus.getInstance().send(context, jZ14Message)
                    changeList.add(jZ14Message)
                    Timber.d("Sending JZ14 to UID - " + pendingUpdate.info.uid + ":" + jZ14Message)
                }
            }

            // Only now does store take the differences. mergeAirconData saves and notifies only if
            // something in the aircon actually changed.
            mergeAirconData(
                gD,
                aircon,
                airconDataChanges
            )
            if (forceSaveToDisk) {
                DataPersister.getInstance(context).save(gD, "snapShotUpdate")
            }
        } else {
            // On a demo build a missing aircon is not an error, and the method returns null.
            // Otherwise the caller gets UartException naming the key it passed.
            if (!(KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isDemoBuildDetected())) {
                Timber.d("No aircon found in memory, can't generate CAN from JSON")
                throw UartException("No aircon found with name " + airconName + " use ac1-4, uid or check the number of aircons")
            }
        }
        return if (changeList.isEmpty()) null else changeList
    }

    /**
     * Stores the given MyGarage RF controllers in the master data, saves it and sends an update.
     */
    private fun setMyGarageControllers(myGarageRFControllers: GarageControllersData?) {
        // Takes the DataRepository lock even though the JZ56 branch of handleCanMessage already
        // holds it. Java monitors are reentrant, so the nested block does not block itself. A null
        // list is stored as an empty GarageControllersData.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context)
            masterData.myGarageRFControllers = myGarageRFControllers ?: GarageControllersData()
            DataPersister.getInstance(context).save(masterData, "updateMyGarageControllers")
            SnapshotNotifier.notifyChanged(MyApp.appContext)
        }
    }

    /**
     * Ensures the system's showMeasuredTemp flag is initialized, defaulting it to false.
     */
    private fun ensureShowMeasuredTemp(masterData: MasterData) {
        // Called from prepareMasterData, so only a missing flag is defaulted; an existing true or
        // false is kept.
        val system: SystemData = masterData.system
        if (system.showMeasuredTemp == null) {
            system.showMeasuredTemp = false
        }
    }

    /**
     * Builds the JZ23 Activation message.
     *
     * This method constructs a formatted JZ23 Activation message from a prefix chosen
     * by the aircon type, the activation code, unlock code and activation time.
     *
     * @param info AirconInfo containing the Aircon configuration data.
     * @return A hexadecimal string representation of the JZ23 Activation message,
     * or an empty string if required parameters are missing.
     */
    private fun buildJz23Activation(info: AirconInfo): String {
        // The first pair is "08" for a type-4 control board and "07" otherwise, the same rule
        // encodeAirconState and buildJz56Message use. isAirconCbType4 looks the uid up in stored
        // master data.
        val stringBuilder = StringBuilder(if (isAirconCbType4(info.uid)) "08" else "07")
        stringBuilder.append("01")
        stringBuilder.append("00000")
        stringBuilder.append("09")
        // After the fixed header come the activation code, two unlock-code bytes, the activation
        // time and padding, in that order. A missing activation code, unlock code or activation
        // time returns an empty string, which sendJz23 treats as nothing to send.
        val activationCode = info.setActivationCode
        if (activationCode != null) {
            // activationCode.value is the enum's ordinal, from the extension at the top of the
            // file, written as two upper-case hex digits.
            java.lang.String.format(
                Locale.ENGLISH,
                "%02X",
                activationCode.value
            )
                .also { stringBuilder.append(it) }

            val unlockCode: String? = info.unlockCode
            if (unlockCode != null) {
                // The unlock code is read as two hex byte pairs, so "1A2B" gives "1A" and then
                // "2B". Fewer than four characters throws StringIndexOutOfBoundsException, and
                // text that is not hex throws NumberFormatException; neither is caught here.
                java.lang.String.format(
                    Locale.ENGLISH,
                    "%02X",
                    unlockCode.substring(0, 2).toInt(16)
                )
                    .also { stringBuilder.append(it) }
                java.lang.String.format(
                    Locale.ENGLISH,
                    "%02X",
                    unlockCode.substring(2, 4).toInt(16)
                )
                    .also { stringBuilder.append(it) }

                // The activation time is formatted as two hex digits; values 0 to 255 fit that
                // width, and larger values produce more digits.
                val activationTime: Int? = info.setActivationTime
                if (activationTime != null) {
                    java.lang.String.format(
                        Locale.ENGLISH,
                        "%02X",
                        activationTime
                    )
                        .also { stringBuilder.append(it) }
                    stringBuilder.append("000000") // Pad remaining 3 bytes
                } else {
                    Timber.d("Error in generating JZ23-setActivationTime is null")
                    return ""
                }
            } else {
                Timber.d("Error in generating JZ23-unlockCode is null")
                return ""
            }
        } else {
            Timber.d("Error in generating JZ23-setActivationCode is null")
            return ""
        }
        return stringBuilder.toString()
    }

    /**
     * Updates the stored aircon with the same uid using the given Aircon data.
     *
     * @param masterData The master data object to update.
     * @param aircon     The Aircon data containing updated information.
     * @return The result of the update, or false if no aircon with that uid is stored.
     */
    private fun updateAircon(masterData: MasterData, aircon: AirconData): Boolean {
        // Looks the aircon up by uid only, not by key, and returns update's result. The callers
        // treat that result as "something changed" when they decide whether to save.
        val airconData: AirconData? = masterData.getAirconByUid(aircon.info.uid)
        return if (airconData != null) {
            airconData.update(aircon, null)
        } else {
            false
        }
    }

    /**
     * Builds a JZ55 CAN message based on the provided UID and values.
     *
     * This method constructs a structured message string by concatenating predefined parameters
     * and values formatted as two-digit hexadecimal numbers.
     *
     * @param ds2401Uid        The UID to be included in the message.
     * @param airconId         The aircon id.
     * @param firmwareRevision The value that selects the "07" prefix for 129 and 130, "08" otherwise.
     * @param zoneCount        The zone count.
     * @return A formatted JZ55 CAN message string.
     */
    private fun buildJz55Message(
        ds2401Uid: String?,
        airconId: Int,
        firmwareRevision: Int,
        zoneCount: Int?
    ): String {
        // The prefix depends on firmwareRevision: 129 or 130 give "07", and any other value gives
        // "08". sendZoneCommands always passes 129, so its frames start with "07". sendJz55Device
        // passes the request's rfDeviceType in this slot.
        val stringBuilder =
            StringBuilder(if ((firmwareRevision == 129) || (firmwareRevision == 130)) "07" else "08")
        stringBuilder.append("01")
        // The uid is inserted as given, with no length or format check, so it must already be the
        // hex string the bus expects.
        stringBuilder.append(ds2401Uid)
        stringBuilder.append("26")
        // Each value becomes two upper-case hex digits. For example, zoneCount 3 becomes "03" and
        // firmwareRevision 129 becomes "81".
        java.lang.String.format(Locale.ENGLISH, "%02X", airconId)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", firmwareRevision)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", zoneCount)
            .also { stringBuilder.append(it) }
        stringBuilder.append("00000000")
        val message = stringBuilder.toString()
        Timber.d("JZ55:$message")
        return message
    }

    /**
     * Builds a JZ57 CAN message based on the provided UID, RF controller count, and 433MHz RF controller count.
     *
     * This method constructs a structured message string by concatenating predefined parameters and formatted values.
     *
     * @param ds2401Uid       The unique uid of the current DS2401 IC of connected controller
     * @param activeRfIdCount The Active RFID controller count
     * @param uartRfIdCount   The UART RFID controller count
     * @param num433MHzCount  The count of 433MHz RF controllers
     * @return A formatted JZ57 CAN message string.
     */
    private fun buildJz57Message(
        ds2401Uid: String?,
        activeRfIdCount: Int,
        uartRfIdCount: Int,
        num433MHzCount: Int
    ): String {
        // The values go out in the order active count, 433 MHz count, UART count, which is not the
        // parameter order. sendJz57 passes calibrationControl, upDownPosition and channelNo, so
        // channelNo lands in the second byte and upDownPosition in the third.
        val stringBuilder = StringBuilder("08") // always use 8 here
        stringBuilder.append("01")
        stringBuilder.append(ds2401Uid)
        stringBuilder.append("27")
        java.lang.String.format(Locale.ENGLISH, "%02X", activeRfIdCount)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", num433MHzCount)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", uartRfIdCount)
            .also { stringBuilder.append(it) }
        stringBuilder.append("00000000")
        val message = stringBuilder.toString()
        Timber.d("JZ57:$message")
        return message
    }

    /**
     * Builds a JZ56 CAN message based on the provided Aircon information.
     *
     * This method generates a CAN message string by formatting various Aircon attributes,
     * including zone count, constant values, and filter cleaning status. The output string
     * includes predefined parameters along with formatted integer values in hexadecimal form.
     *
     * @param info Object containing Aircon information, including UID, zone count, constants,
     * and filter cleaning status.
     * @return A hexadecimal string representing the JZ56 CAN message.
     */
    private fun buildJz56Message(info: AirconInfo): String {
        // Called from buildChangeList with a completed AirconInfo, so the zone and constant counts
        // are filled. Each count and constant is one hex pair, so noOfZones 8 and constant1 2 give
        // "08" and then "02".
        val stringBuilder = StringBuilder(if (isAirconCbType4(info.uid)) "08" else "07")
        stringBuilder.append("01")
        stringBuilder.append(info.uid)
        stringBuilder.append("01")
        stringBuilder.append("11")
        java.lang.String.format(Locale.ENGLISH, "%02X", info.noOfZones)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", info.noOfConstants)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", info.constant1)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", info.constant2)
            .also { stringBuilder.append(it) }
        java.lang.String.format(Locale.ENGLISH, "%02X", info.constant3)
            .also { stringBuilder.append(it) }
        //Indicate filter status
        if (info.filterCleanStatus != null) {
            // A filterCleanStatus of 0 is sent as "00"; any other value, and a missing one, is
            // sent as "01".
            stringBuilder.append(if (info.filterCleanStatus == 0) "00" else "01")
        } else {
            stringBuilder.append("01")
        }
        return stringBuilder.toString()
    }

    /**
     * Handles and sets the sensor data for an Aircon zone.
     *
     * Sends a JZ32 CAN message for each incoming zone that exists in memory and merges
     * the temporary sensor and follow data into the stored aircon.
     *
     * @param masterData The master data object containing all Aircon information.
     * @param aircon     The Aircon data object containing the sensor information to be processed.
     */
    @Throws(UartException::class)
    private fun sendSensorPairing(masterData: MasterData, aircon: AirconData?) {

        // Both guards throw UartException, so resendAllAircons leaves its loop at the first stored
        // aircon without a uid.
        if (aircon != null && aircon.info.uid != null) {
            val dbAircon: AirconData? = masterData.getAirconByUid(aircon.info.uid)
            if (dbAircon != null && dbAircon.info.uid != null) {
                // tempAircon only ever receives sensor and follow fields, so the final
                // mergeAirconData cannot alter anything else in the stored aircon.
                val tempAircon = AirconData(dbAircon.info.uid)

                //Use the zone data sent by UI to update the UI zone data
                val incomingZones: TreeMap<String?, ZoneData?> = aircon.zones!!
                // The zones come from the caller's object. When called from resendAllAircons, that
                // object is the stored aircon itself, so every stored zone's current sensor is
                // sent again.
                if (incomingZones.isNotEmpty()) {
                    var containsSensor = false
                    val cans = StringBuffer()

                    for (zoneKey in incomingZones.keys) {
                        val incomingZone: ZoneData = incomingZones[zoneKey]!!
                        incomingZone.setNumberFromKey(zoneKey)
                        val dbZone = dbAircon.zones!![zoneKey]
                        if (dbZone != null) {
                            // Check if sensorUid is null or blank
                            if (incomingZone.sensorUid.isNullOrEmpty()) {
                                // Clear sensor data from the zone in the config data
                                dbZone.clearSensorData()
                                // A blank sensorUid clears the stored zone's sensor at once and
                                // still sends a JZ32 built from the blank zone, so the board
                                // forgets the pairing too.
                                val jz = JsonBuilder.getInstance().buildSensorMessage(
                                    dbAircon.info.uid, incomingZone
                                )
                                // containsSensor is set after the first zone found in store, so a
                                // space separates the second and later frames. All JZ32 strings go
                                // out in one send after the loop.
                                if (containsSensor) cans.append(" ")
                                cans.append(jz)
                                Timber.d(
                                    "Generating JZ32 with blank sensorUid for Aircon UID - " + aircon.info.uid + " - zone " + incomingZone.number + ":" + jz
                                )
                            } else {
                                // A real sensor uid is first removed from every other zone, so one
                                // sensor is never paired to two zones at once. The new pairing is
                                // only recorded in tempAircon and reaches store through the final
                                // merge.
                                if (incomingZone.sensorUid != "000000") {
                                    //always remove the sensor if already present
                                    val appZones: TreeMap<String?, ZoneData?> = dbAircon.zones!!
                                    for (zoneKey2 in appZones.keys) {
                                        if (zoneKey2 != incomingZone.getZoneKey()) {
                                            val appZone: ZoneData = appZones[zoneKey2]!!
                                            if (appZone.sensorUid != null && appZone.sensorUid == incomingZone.sensorUid) {
                                                appZone.clearSensorData()
                                            }
                                        }
                                    }

                                    //only set temporary data for sensor
                                    val newZone = ZoneData(zoneKey)
                                    newZone.sensorUid = incomingZone.sensorUid
                                    newZone.sensorMajorRev = incomingZone.sensorMajorRev
                                    tempAircon.zones!!.put(zoneKey, newZone)
                                }

                                //generate CAN
                                val jz = JsonBuilder.getInstance().buildSensorMessage(
                                    dbAircon.info.uid, incomingZone
                                )
                                if (containsSensor) cans.append(" ")
                                cans.append(jz)

                                Timber.d(
                                    "Generating JZ32 for Aircon UID - " + aircon.info.uid + " - zone " + incomingZone.number + ":" + jz
                                )

                                // A sensor uid of 000000 clears the sensor data of the stored zone
                                if (incomingZone.sensorUid == "000000") {
                                    // The uid "000000" is still sent in a JZ32, and the stored
                                    // zone's sensor is then cleared directly rather than through
                                    // tempAircon.
                                    dbZone.clearSensorData()
                                }
                            }

                            // Add follow zone to List of tempZones, if exists
                            if (incomingZone.following != null
                                || incomingZone.followers != null
                            ) {
                                // Following and followers are copied into a fresh zone, with
                                // followers in a new list, so later edits to the incoming zone do
                                // not reach tempAircon.
                                val newZone2 = ZoneData(zoneKey)
                                val following = incomingZone.following
                                if (following != null) {
                                    newZone2.following = following
                                }

                                if (incomingZone.followers != null) {
                                    val followersCopy = ArrayList<String>()
                                    followersCopy.addAll(incomingZone.followers!!)
                                    newZone2.followers = followersCopy
                                }
                                tempAircon.zones!!.put(zoneKey, newZone2)
                            }

                            containsSensor = true
                        }
                    }
                    // All JZ32 messages go out together in a single send call.
                    if (containsSensor) {
                        val canBus: CanBus = CanBus.getInstance()
                        Timber.d("Sending Sensor Pairing CAN messages (JZ32s) - $cans")
                        canBus.send(context, cans.toString())
                    }
                }
                // now merge back with actual data
                mergeAirconData(masterData, dbAircon, tempAircon)
            } else {
                Timber.d("No aircon found in memory, can't generate CAN from JSON")
                throw UartException("No aircon found with uid " + aircon.info.uid + " in memory, please check if the uid is correct.")
            }
        } else {
            Timber.d("Incoming DataAircon is null or has null aircon uid!, cannot process sensor pairing message request")
            throw UartException("Incoming DataAircon is null or has null aircon uid!, cannot process sensor pairing message request")
        }
    }

    /**
     * Finds the aircon saved under the given key, falling back to a lookup by aircon uid.
     *
     * @param masterData - MasterData containing all the aircons currently in memory
     * @param airconUnid - The key or Unique Id of the aircon
     * @return The saved AirconData object
     */
    private fun findAircon(masterData: MasterData, airconUnid: String?): AirconData? {
        // Keys such as "ac1" are tried first. A uid match is accepted but logged as a warning, so
        // callers should prefer keys.
        var aircon: AirconData? = null
        aircon = masterData.aircons.get(airconUnid)

        if (aircon == null) {
            aircon = masterData.getAirconByUid(airconUnid)
            if (aircon != null) Timber.d("Warning getting aircon via uid not ac1-4")
        }
        return aircon
    }

    /**
     * True only for the MyZone, and only when it is none of the three constants and the firmware
     * check passes. getConstantsOverwriteAmount and calculateFanSpeed leave such a zone out of
     * their sums. Example: firmware 8.20 with myZone 2 and constant1 1 gives true for zone 2.
     * Firmware 7.x always gives false.
     */
    private fun isZoneSensorEligible(aircon: AirconData, zone: ZoneData): Boolean {
        val info = aircon.info
        info.cbFWRevMajor?.let { major ->
            info.cbFWRevMinor?.let { minor ->
                if (major <= 8 && (aircon.info.cbFWRevMajor == null || aircon.info.cbFWRevMajor != 8 || aircon.info.cbFWRevMinor!! < 16)) {
                    return false
                }
                if (aircon.info.myZone != null && aircon.info.myZone == zone.number) {
                    return (zone.number != info.constant1
                            && zone.number != info.constant2
                            && zone.number != info.constant3)
                }
            }
        }
        return false
    }

    /**
     * Checks for a fan change involving auto: the new fan is autoAA while the stored one is not,
     * the stored fan is autoAA, or the AA auto fan mode is enabled and the stored fan is auto.
     *
     * @param aircon     The new AirconData object.
     * @param dbAircon   The DB AirconData object.
     * @return Boolean true if one of these cases applies.
     */
    private fun isAutoFanChange(aircon: AirconData, dbAircon: AirconData): Boolean {
        // Example: a stored fan of high with a request for autoAA is a change. A stored autoAA is
        // always a change, whatever is requested. A stored auto counts only when the request
        // enables auto fan mode.
        return (((aircon.info.fan == FanSpeed.autoAA
                ) && dbAircon.info.fan != FanSpeed.autoAA)
                || ((dbAircon.info.fan == FanSpeed.autoAA
                ) || ((aircon.info.aaAutoFanModeEnabled != null
                ) && aircon.info.aaAutoFanModeEnabled == true) && (dbAircon.info.fan == FanSpeed.auto)))
    }

    /**
     * Reconciles follower zones with the zones they follow, working on a clone of the stored
     * aircon with the request laid over it. The first pass copies each master zone's state and
     * value onto the follower's entry in masterAircon, the computed aircon from
     * computeUpdatedAircon, and sends a JZ10 where the stored zone differs. If no follower
     * changed, a second pass tries to close constant zones that were forced open earlier.
     */
    private fun processZoneGrouping(aircon: AirconData, masterAircon: AirconData) {
        Timber.d("DBGSS processZoneGrouping start")

        // Reads store under the DataRepository lock; buildChangeList's callers usually hold it
        // already, and the monitor is reentrant. currentAircon!! throws if no stored aircon has
        // the request's uid.
        synchronized(DataRepository::class.java) {
            val currentAircon = DataRepository.getMasterData(context).getAirconByUid(aircon.info.uid)
            val currentAirconClone = AirconData(
                currentAircon!!.info.uid
            )

            currentAirconClone!!.update(currentAircon, null)
            currentAirconClone!!.update(aircon, null)

            var newZoneUpdate = false
            //process first pass, work out the cross over of zone master and follower

for (zone in currentAirconClone.zones!!.values.mapNotNull { it }) {
                if (zone.following != null && zone.following != 0) {

                    Timber.d("DBGSS processZoneGrouping zone following detected, zone:${zone!!.number}")

                    val masterZone = currentAirconClone.zones!![ZoneData.getZoneKey(zone!!.following)]
                    val clonedZone  = currentAirconClone.zones!![ZoneData.getZoneKey(zone!!.number)]
                    if (masterZone == null  || clonedZone == null ) continue
                    // The master's value is recomputed from temperatures when the request carries
                    // no firmware fields and either includes the master zone or sets a MyZone. The
                    // result is rounded to the nearest five, so 72 becomes 70 and 73 becomes 75.
                    if (aircon.info.cbFWRevMajor == null && aircon.info.cbFWRevMinor == null && ( aircon.zones!!.containsKey(ZoneData.getZoneKey(masterZone!!.number)) || aircon.info.myZone!=null)) {
                        masterZone!!.value = roundToNearestFive(calculateZoneValue(currentAirconClone,masterZone!!))

                    }

                    Timber.d("DBGSS processZoneGrouping zone master detected, zone:${masterZone!!.number}")
                    // masterZonex is the follower's own entry in masterAircon. It is created from
                    // the cloned follower if the computed aircon had none, so the copy below
                    // always has a target.
                    var masterZonex = masterAircon.zones!![ZoneData.getZoneKey(clonedZone.number)]
                    if (masterZonex == null ) {
                        masterZonex = ZoneData()
                        masterZonex!!.update(clonedZone,null)
                        masterAircon.zones!![masterZonex!!.getZoneKey()] = masterZonex!!
                    }

                    // The follower is refreshed when the constants have a shortfall, or when the
                    // master's value or state differs from the follower's entry. A master without
                    // a state or value skips this follower.
                    if (getConstantsOverwriteAmount(currentAirconClone)>0 || (masterZone.value!=null && (masterZonex.value==null || masterZonex.value!=masterZone.value)) ||  (masterZone.state!=null && (masterZonex.state==null  || masterZonex.state!=masterZone.state))) {

                        val masterState = masterZone.state ?: continue
                        val masterValue = masterZone.value ?: continue
                        masterZonex.state = masterState
                        masterZonex.value = masterValue
                        // The follower takes the master's state, value and setTemp, with 25
                        // degrees when the master has no setTemp.
                        masterZonex.setTemp = masterZone.setTemp ?: 25.0f

                        // Applies when the master is a constant zone and
                        // applyConstantZoneAdjustment had to raise followers. The flag for its
                        // constant slot then decides whether a master that is not open goes into
                        // closableZoneKeys as forced open: alarmStartPending for constant1,
                        // const1Maxed for constant2, const2Maxed for constant3.
                        if (currentAirconClone.isZoneConstant(masterZone.number!!)) {
                            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive2-------")
                            val hasChanged = applyConstantZoneAdjustment(currentAirconClone, masterAircon)
                            if (hasChanged) {
                                val isNearMax = (alarmStartPending && currentAirconClone.info.constant1!=null && currentAirconClone.info.constant1==masterZone.number)
                                        || (const1Maxed && currentAirconClone.info.constant2!=null && currentAirconClone.info.constant2==masterZone.number)
                                        || (const2Maxed && currentAirconClone.info.constant3!=null && currentAirconClone.info.constant3==masterZone.number)
                                if (isNearMax) {
                                    Timber.d("Constant: z${masterZonex.number} value should be:${masterZonex.value}")
                                    // a master zone that is not open is remembered as forced open
                                    if (masterZone.state!=OpenCloseState.open) {
                                        Timber.d("Constants: master zone state is NOT OPEN")
                                        if (!closableZoneKeys.contains(masterZone.getZoneKey())) {
                                            closableZoneKeys.add(masterZone.getZoneKey())
                                            Timber.d("Constants: adding master zone forced open to list, masterzoneno:${masterZone.getZoneKey()}")
                                        }
                                    }

                                }
                            }
                        }


                        Timber.d("DBGSS processZoneGrouping: Zone${masterZonex.number} following Z${masterZone.number} value= ${masterZonex.value}")

                        var canMsgJZ10 = JsonBuilder.getInstance().buildJz10Message(currentAirconClone.info.uid, masterZonex)
                        // only send when the value or state differs from the stored zone
                        var clonedZone2 = currentAircon!!.zones!![masterZonex.getZoneKey()]
                        // A follower with no stored zone gets no frame, but newZoneUpdate is still
                        // set, which skips the second pass for this call.
                        if (clonedZone2 != null) {
                            if (masterZonex.value != clonedZone2.value || masterZonex.state != clonedZone2.state) {
                                CanBus.getInstance().send(context, canMsgJZ10)
                                Timber.d("DBGSS processZoneGrouping: GroupZone Sending JZ10(4) for UID - ${(currentAirconClone.info.uid)} - zone ${masterZonex!!.number}, ${masterZonex!!.state}, ${masterZonex!!.setTemp},${masterZonex!!.value}% :$canMsgJZ10")

                            }
                        }
                        newZoneUpdate = true
                    }
                }
            } //second pass, when no follower zone update was made
            // Runs only when the first pass changed no follower. At most four attempts are made,
            // because attempts is incremented before the check attempts <= 3.
            if (!newZoneUpdate) {
                var attempts = 0
                var noMoreUpdates = false
                do {
                    attempts++
                    val constant1 = currentAirconClone.info.constant1
                    val constant2 = currentAirconClone.info.constant2
                    val constant3 = currentAirconClone.info.constant3
                    // Slot 3 is checked before 2 and 1, so the constant filled last by
                    // applyConstantZoneAdjustment is tried first.
                    val constant = if ((constant3?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant3)) ) constant3
                    else if ((constant2?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant2)) ) constant2
                    else if ((constant1?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant1)) ) constant1
                    else null
                    //we have a master zone forced open in the list
                    if (constant!=null) {
                        Timber.d("Constants: we have master zone forced open in list")

                        // The trial runs on two fresh copies with the chosen constant closed. If
                        // applyConstantZoneAdjustment then needs no adjustment, closing is safe: a
                        // JZ10 close goes out, the key is removed and the loop looks for the next
                        // one. If adjustment would still be needed, the loop stops.
                        var currentAirconClone2  = AirconData()
                        //take the clone into a cloned followerzone copy
                        var currentAircon2 = AirconData()
                        currentAirconClone2!!.update(masterAircon, null)
                        currentAircon2!!.update(currentAirconClone, null)

                        val clonedMasterZoneConst = currentAircon2.zones!![ZoneData.getZoneKey(constant)]

                        if (clonedMasterZoneConst!=null) {
                            //force provisional state on cloned zone to check if we can close this constant
                            clonedMasterZoneConst!!.state = OpenCloseState.close
                            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive3-------")
                            val hasChanged  = applyConstantZoneAdjustment(currentAircon2,currentAirconClone2)
                            if (!hasChanged) {
                                val canMsgJZ10 = JsonBuilder.getInstance().buildJz10Message(currentAirconClone.info.uid, clonedMasterZoneConst)
                                CanBus.getInstance().send(context, canMsgJZ10)
                                closableZoneKeys.remove(ZoneData.getZoneKey(constant))
                                Timber.d("Constants: removed master zone forced open in list, masterZoneNo = $constant canMsgJZ10 is $canMsgJZ10")
                                noMoreUpdates = false
                            } else {
                                noMoreUpdates = true
                            }

                        } else {
                            noMoreUpdates = true
                        }



                    } else {
                        noMoreUpdates = true
                    }
                } while (!noMoreUpdates && attempts<=3)


            }
        }
    }

    /**
     * Raises the values of zones that follow constant zones in newAircon when the constants fall
     * short. It views existingAircon merged with newAircon and takes the shortfall from
     * getConstantsOverwriteAmount. It fills from constant1's followers, then constant2's when
     * constant1 is maxed, then constant3's. Returns true when a shortfall was found. The companion
     * flags alarmStartPending, const1Maxed and const2Maxed are reset and set here, and
     * processZoneGrouping reads them right after the call.
     */
    private fun applyConstantZoneAdjustment(
        existingAircon: AirconData,
        newAircon: AirconData,
    ): Boolean {
        var currentActualAtLastCheck: AirconData?
        currentActualAtLastCheck = AirconData()
        // The merged copy is a working view for the calculation; the results are written back into
        // newAircon at the end.
        currentActualAtLastCheck.update(existingAircon, null)
        currentActualAtLastCheck.update(newAircon, null)

        /*
            * Check if the constant zone needs tricking
            */
        var thereIsAZoneFollowingConstant = false
        val dataZonesJson = currentActualAtLastCheck.zones
        val zones = ArrayList<ZoneData>()
        // Nothing is adjusted unless some zone follows one of the three constant zones. Without
        // such a follower, the method logs and returns false.
        if (currentActualAtLastCheck.hasAnyConstants()) {
            for (zone in dataZonesJson!!.values) {
                if (zone != null) {
                    zones.add(zone)
                }
            }
            for (dataZone in zones) {
                if (dataZone.following != null && dataZone.following != 0) {
                    val follows = dataZone.following
                    if (follows != null &&
                        follows == currentActualAtLastCheck.info.constant1
                        || follows == currentActualAtLastCheck.info.constant2
                        || follows == currentActualAtLastCheck.info.constant3
                    ) {
                        thereIsAZoneFollowingConstant = true
                        break
                    }
                }
            }
        }
        if (thereIsAZoneFollowingConstant) {
            Timber.d("Constant: thereIsAZoneFollowingConstant")
            alarmStartPending = false
            const1Maxed = false
            const2Maxed = false
            val dataZone1 = dataZonesJson!![ZoneData.getZoneKey(1)]
            dataZone1?.let {
                val z1state = dataZone1.state
                val z1value = dataZone1.value
                Timber.d("Constant: zone 1 state is $z1state, value is: $z1value")
            }
            // Constant zones previously forced open are closed in the merged view, so the
            // shortfall is worked out as if they were not being held open.
            for (zoneNumer in closableZoneKeys) {
                val zone = dataZonesJson[zoneNumer]
                zone?.state = OpenCloseState.close
            }
            // Example: one constant, with open zones summing to 40, gives a shortfall of 100 - 40
            // = 60.
            val extraPercentRequired: Int = getConstantsOverwriteAmount(currentActualAtLastCheck)
            if (extraPercentRequired > 0) {
                alarmStartPending = true
                Timber.d("Constant: extraPercentRequired = $extraPercentRequired")
                var dataZoneConst1: ZoneData? = null
                var dataZoneConst2: ZoneData? = null
                var dataZoneConst3: ZoneData? = null
                if (currentActualAtLastCheck.info.constant1 != null && currentActualAtLastCheck.info.constant1 != 0) {
                    dataZoneConst1 = dataZonesJson[ZoneData.getZoneKey(currentActualAtLastCheck.info.constant1)]
                    if (dataZoneConst1 != null) {
                        val percentValueConst1 =
                            calculateZoneValue(currentActualAtLastCheck, dataZoneConst1)
                        Timber.d("Constant: percentValueConst1 = $percentValueConst1")
                        if (percentValueConst1 > 95) {
                            const1Maxed = true
                        } else {
                            // Capacity is how far the constant and its followers can still open.
                            // With the constant at 40 percent and two followers, (2 + 1) * (100 -
                            // 40) = 180, enough for a shortfall of 60.
                            val maxZoneValue: Int = (dataZoneConst1.followers!!.size + 1) * (100 - percentValueConst1)
                            Timber.d("Constant: max extraPercentFromConst1AndItsFollowers = $maxZoneValue")
                            if (maxZoneValue >= extraPercentRequired) {
                                Timber.d("Constant: Dont need const2 or 3")
                                const1Maxed = false
                                // Continuing the example, 60 / 3 = 20 and roundUpToFive(20) = 20,
                                // so each follower is set to 40 + 20 = 60. Integer division
                                // happens before rounding, so 61 / 3 also gives 20.
                                val individualValuePercentRequired: Int =
                                    roundUpToFive(extraPercentRequired / (dataZoneConst1.followers!!.size + 1))
                                Timber.d("Constant: individualValuePercentRequired =$individualValuePercentRequired")
                                // Adjust all followers of the constant zone
                                if (dataZoneConst1.followers != null) {
                                    for (zoneKey in dataZoneConst1.followers!!) {
                                        val follower = dataZonesJson[zoneKey]
                                        if (follower != null) {
                                            follower.value =
                                                percentValueConst1 + individualValuePercentRequired
                                            // Results above 100 are capped at 100.
                                            if (follower.value!! > 100) {
                                                follower.value = 100
                                            }
                                            Timber.d(
                                                "Constant: adjusting constant 1 followers: zone"
                                                        + follower.number + " -> percentValueConst1 = "
                                                        + percentValueConst1 + ", dataZoneConst1.value = "
                                                        + dataZoneConst1.value + ", follower.value = "
                                                        + follower.value
                                            )
                                        }
                                    }
                                }
                            } else {
                                // Not enough capacity: every follower of constant1 opens fully,
                                // and constant2's followers are tried next. For example, with the
                                // constant at 80 and one follower, (1 + 1) * 20 = 40 is below a
                                // shortfall of 60.
                                const1Maxed = true
                                // can set all followers of const1 to 100
                                if (dataZoneConst1.followers != null) {
                                    for (zoneKey in dataZoneConst1.followers!!) {
                                        val follower = dataZonesJson[zoneKey]
                                        if (follower != null) {
                                            follower.value = 100
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Constant2 and then constant3 follow the same rule as constant1. Each runs only
                // when the previous constant is maxed, and only for a constant zone that has a
                // followers list.
                if (const1Maxed) {
                    Timber.d("Constant: adjusting const2")
                    if (currentActualAtLastCheck.info.constant2 != null && currentActualAtLastCheck.info.constant2 != 0) {
                        dataZoneConst2 = dataZonesJson[ZoneData.getZoneKey(currentActualAtLastCheck.info.constant2)]
                        if (dataZoneConst2?.followers != null) {
                            val percentValueConst2 = calculateZoneValue(
                                currentActualAtLastCheck,
                                dataZoneConst2
                            )
                            Timber.d("Constant: percentValueConst2 = $percentValueConst2")
                            if (percentValueConst2 > 95) {
                                const2Maxed = true
                            } else {
                                Timber.d("Constant: Dont need const3")
                                val maxZoneValue: Int = (dataZoneConst2.followers!!.size + 1) * (100 - percentValueConst2)
                                Timber.d("Constant: max extraPercentFromConst2AndItsFollowers = $maxZoneValue")
                                if (maxZoneValue >= extraPercentRequired) {
                                    Timber.d("Constant: dont need const3")
                                    const2Maxed = false
                                    val individualValuePercentRequired =
                                        roundUpToFive(extraPercentRequired / (dataZoneConst2.followers!!.size + 1))
                                    // Adjust all followers of the constant zone
                                    var newValue: Int
                                    if (dataZoneConst2.followers != null) {
                                        for (zoneKey in dataZoneConst2.followers!!) {
                                            val follower = dataZonesJson[zoneKey]
                                            if (follower != null) {
                                                newValue =
                                                    percentValueConst2 + individualValuePercentRequired
                                                follower.value = newValue
                                                if (follower.value!! > 100) {
                                                    follower.value = 100
                                                }
                                                Timber.d(
                                                    "Constant: adjusting constant 2 followers: zone"
                                                            + follower.number + " -> percentValueConst2 = "
                                                            + percentValueConst2
                                                            + ", dataZoneConst2.value = " + dataZoneConst2.value
                                                            + ", follower.value = " + follower.value
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    const2Maxed = true
                                    // can set all followers of const2 to 100
                                    if (dataZoneConst2.followers != null) {
                                        for (zoneKey in dataZoneConst2.followers!!) {
                                            val follower = dataZonesJson[zoneKey]
                                            if (follower != null) {
                                                follower.value = 100
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (const2Maxed) {
                    Timber.d("Constant: adjusting const3")
                    if (currentActualAtLastCheck.info.constant3 != null && currentActualAtLastCheck.info.constant3 != 0) {
                        dataZoneConst3 = dataZonesJson[ZoneData.getZoneKey(currentActualAtLastCheck.info.constant3)]
                        if (dataZoneConst3?.followers != null) {
                            val percentValueConst3 = calculateZoneValue(
                                currentActualAtLastCheck,
                                dataZoneConst3
                            )
                            Timber.d("Constant: percentValueConst3 = $percentValueConst3")
                            if (percentValueConst3 > 95) {
                                // A third constant above 95 percent, or without enough capacity,
                                // leaves its followers untouched; only a log line records it.
                                Timber.d("Constant: IMPOSSIBLE!!!!!!!!!!!!!!!!!!!")
                            } else {
                                val maxZoneValue: Int = (dataZoneConst3.followers!!.size + 1) * (100 - percentValueConst3)
                                if (maxZoneValue >= extraPercentRequired) {
                                    val individualValuePercentRequired =
                                        roundUpToFive(extraPercentRequired / (dataZoneConst3.followers!!.size + 1))
                                    // Adjust all followers of the constant zone
                                    var newValue: Int
                                    if (dataZoneConst3.followers != null) {
                                        for (zoneKey in dataZoneConst3.followers!!) {
                                            val follower = dataZonesJson[zoneKey]
                                            if (follower != null) {
                                                newValue =
                                                    percentValueConst3 + individualValuePercentRequired
                                                follower.value = newValue
                                                if (follower.value!! > 100) {
                                                    follower.value = 100
                                                }
                                                Timber.d(
                                                    "Constant: adjusting constant 3 followers: zone"
                                                            + follower.number + " -> percentValueConst3 = "
                                                            + percentValueConst3
                                                            + ", dataZoneConst3.value = " + dataZoneConst3.value
                                                            + ", follower.value = " + follower.value
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    Timber.d("Constant: IMPOSSIBLE!!!!!!!!!!!!!!!")
                                }
                            }
                        }
                    }
                }
                /*
                        * Now we set the dataAirconJson to contain all of the
                        * dataZones that were changed for constants and followers
                        * of constants.
                        */
                val followersList = ArrayList<ZoneData>()
                for (dataZone in dataZonesJson.values) {
                    if (dataZone != null) {
                        followersList.add(dataZone)
                    }
                }
                // Followers of every constant that was used are copied into newAircon, with their
                // new value and state open; entries missing there are created. The caller's frames
                // and merge then carry them.
                for (dataZone in followersList) {
                    if (dataZone.following != null
                        && dataZone.following != 0
                    ) {
                        val follows = dataZone.following
                        // Operator precedence groups this as (follows constant1) or (constant1
                        // maxed and follows constant2) or (constant2 maxed and follows constant3).
                        if (follows != null && dataZoneConst1 != null
                            && follows == dataZoneConst1.number || (const1Maxed
                                    && dataZoneConst2 != null && follows == dataZoneConst2.number) || (const2Maxed
                                    && dataZoneConst3 != null && follows == dataZoneConst3.number)
                        ) {
                            var dataZoneAircon = newAircon.zones!![dataZone.getZoneKey()]
                            if (dataZoneAircon == null) {
                                dataZoneAircon = ZoneData(dataZone.getZoneKey())
                                newAircon.zones!![dataZone.getZoneKey()] = dataZoneAircon
                            }
                            dataZoneAircon!!.value = dataZone.value
                            val value = dataZoneAircon.value
                            dataZoneAircon.state = OpenCloseState.open
                            val state = dataZoneAircon.state
                            Timber.d(
                                "Constant: updating dataZoneJson z"
                                        + dataZoneAircon.number + " value = " + value
                                        + ", state is " + state
                            )
                        }
                    }
                }
                /*
                        * That takes care of overwriting the zones so they do what we want surrounding the use of the constant zone
                        * Now we need to address a possible new aircon's fan issue
                        */
                if (existingAircon.info.fan != null && existingAircon.info.fan == FanSpeed.autoAA && existingAircon
                        .info.aaAutoFanModeEnabled != null
                ) {
                    // With the stored fan on autoAA and the auto fan feature on, the fan speed is
                    // recomputed from the adjusted zones, so the fan follows the extra airflow.
                    if (existingAircon.info.aaAutoFanModeEnabled == true) {
                        // can do magic, but only if the fan mode is autoaa
                        val newFan = calculateFanSpeed(currentActualAtLastCheck)
                        if (newFan != null) {
                            newAircon.info.fan = newFan
                            Timber.d("Constant: adjusting fan mode value of myFan")
                        }
                    }
                }
                return true
            }
        }
        Timber.d("Constant: No need to trick CB")
        return false
    }

    /**
     * Checks whether the aircon data is missing, has no uid, or its expire time has passed.
     *
     * @param existingData
     */
    private fun isStaleAircon(existingData: AirconData?): Boolean {
        // expireTime is in uptime seconds. On every frame, handleCanMessage pushes it 260 seconds
        // ahead for a type-4 board and 80 seconds ahead otherwise. Example: a last frame from a
        // non-type-4 board at uptime 1000 sets 1080, and any check after 1080 reports the aircon
        // stale.
        return (existingData == null || existingData!!.info!!.uid == null
                || existingData!!.info!!.uid!!.length == 0
                || existingData!!.info!!.expireTime == null
                || existingData!!.info!!.expireTime!! < CommonFuncs.uptimeSeconds())
    }

    /**
     * Run through zone list, checking if any zone has a following value set.
     *
     * @param existingData
     */
    private fun hasZoneFollowing(existingData: AirconData?): Boolean {
        // Only null counts as no grouping; a following of 0 still makes this true.
        // processAirconMessageFromJSON therefore runs its grouping step for any request that sends
        // the field.
        if (existingData?.zones != null) {
            for (zone in existingData.zones!!.values) {
                if (zone != null && zone.following != null) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Lays srcAircon's info and zones over destAircon, creating any destination zones that are
     * missing. It saves and notifies only when some update reported a change. srcAircon!! throws
     * on null.
     */
    private fun mergeAirconData(
        masterData: MasterData, destAircon: AirconData, srcAircon: AirconData?
    ) {
        // update contents of received data
        var modified = destAircon.info.update(srcAircon!!.info, null)
        // now update zones
        for (zoneIndex in srcAircon.zones!!.keys) {
            if (destAircon.getOrMakeDataZone(zoneIndex).update(
                    srcAircon.zones!![zoneIndex], null
                )
            ) modified = true
        }
        if (modified) {
            SnapshotNotifier.getInstance(context).notifyChanged(context)
            DataPersister.getInstance(context).save(masterData, "updateAirconDataSaveToDbAndSend")
        }
    }

    /**
     * Mirrors the size of the snapshot map into system.noOfSnapshots and saves only when that
     * number changed, for example when a delete drops the map from 5 entries to 4.
     */
    private fun updateSnapshotCount(masterData: MasterData) {
        // now update the number of snapshots
        var modified = false
        val update = SystemData()
        update.noOfSnapshots = masterData.snapshots.size
        if (updateSystem(masterData, update)) modified = true
        if (modified) DataPersister.getInstance(context).save(masterData, "updateAndBroadcastNumberOfSnapshots")
    }

    /**
     * Reads five bytes at offsets 11 to 19, turns each into the character with that code and trims
     * the resulting five-character string before use. The result is stored on airconToUpdate,
     * rewritten on some builds. The method returns the error text, which is empty on success even
     * when the code was ignored.
     */
    private fun parseAirconErrorCode(airconToUpdate: AirconInfo, message: String): String {
        var error = ""

        // check aircon error code =======================================
        val uid = extractUid(message, 4)
        if (uid == null) error += "Rejected CB status message - invalid UID\n"
        val errChar0 = parseHexByte(message, 11)
        if (errChar0 == null) error += "Rejected CB status message - invalid errChar0\n"
        val errChar1 = parseHexByte(message, 13)
        if (errChar1 == null) error += "Rejected CB status message - invalid errChar1\n"
        val errChar2 = parseHexByte(message, 15)
        if (errChar2 == null) error += "Rejected CB status message - invalid errChar2\n"
        val errChar3 = parseHexByte(message, 17)
        if (errChar3 == null) error += "Rejected CB status message - invalid errChar3\n"
        val errChar4 = parseHexByte(message, 19)
        if (errChar4 == null) error += "Rejected CB status message - invalid errChar4\n"
        if (error == "") {
            if (errChar0 == null || errChar1 == null || errChar2 == null || errChar3 == null || errChar4 == null) {
                error += "Rejected CB status message - Invalid aircon error code\n"
            } else {
                if (airconToUpdate.uid == null || airconToUpdate.uid != uid) {
                    airconToUpdate.uid = uid
                }
                // we are making a 5 character string from the bytes, but latest firmware
                // sets unused bytes to zero, need to remove these zeros otherwise the string
                // will not be blank - need it to be blank so the correct error code is
                // displayed
                val errorCode =
                    "" + errChar0.toChar() + errChar1.toChar() + errChar2.toChar() + errChar3.toChar() + errChar4.toChar()
                var errorCodeA = errorCode.trim()
                // These two codes are ignored on the builds the two AppUtils checks select. The
                // method returns before anything is stored, so the previous error code stays in
                // place.
                if ((errorCodeA == "AA2" || errorCodeA == "AA12") && (AppUtils.isMyair5() || AppUtils.isEzoneMode())) {
                    return error
                }
                // An unchanged code returns early and leaves the stored code as it is.
                if (airconToUpdate.airconErrorCode == errorCodeA) {
                    return error
                }
                // On these builds the stored code is rewritten. "AA12" becomes "FG12", "EE05"
                // becomes "ER05", an empty code stays empty, and any other code gets "ER" in
                // front, so "E4" becomes "ERE4".
                if (AppUtils.isAnywair()) {

                    if (errorCodeA.startsWith("AA")) {
                        val errorCodeSub = errorCodeA.substring(2) //j{nn} fault code
                        airconToUpdate.airconErrorCode = "FG" + errorCodeSub.trim()
                        return error
                    } else if (errorCodeA.startsWith("EE")) {
                        val errorCodeSub = errorCodeA.substring(2) //j{nn) error code
                        airconToUpdate.airconErrorCode = "ER" + errorCodeSub.trim()
                        return error
                    } else if (errorCodeA == "") {
                        // must be no error
                        airconToUpdate.airconErrorCode = errorCodeA
                        return error
                    } else {
                        // Unknown error send as is prefix with ER
                        airconToUpdate.airconErrorCode = "ER$errorCodeA"
                        return error
                    }
                }

                // Other builds store the trimmed code unchanged.
                airconToUpdate.airconErrorCode = errorCodeA
            }
        } else {
            Timber.d(
                error
            )
        }
        return error
    }

    /**
     * The mid sits where other frames carry the UID, at offset 4, and is written to system only
     * when it parses.
     */
    private fun parseMid(system: SystemData, message: String): String {
        var error = ""
        val mid = extractUid(message, 4)
        if (mid == null) error += "Rejected CB status message - invalid UID\n"
        if (error == "") {
            system.mid = mid
        } else Timber.d(
            error
        )
        return error
    }

    //This is only needs to tell us how many devices are out there. The reciever will request status
    //based on the uids.
    fun collectCanMessages(map: TreeMap<String?, AirconData?>?): ArrayList<String> {
        // For each non-null aircon, one encodeAirconState frame is added, then one JZ10 frame for
        // each non-null zone, in map order. An aircon missing state, mode or fan contributes an
        // empty string, because encodeAirconState returns "" then. map!! throws on a null map.
        val buf = ArrayList<String>()

        Timber.d(
            "DBG DB no of aircons while collecting CAN:" + map!!.size.toString()
        )
        var acCount = 0

        //for each aircon in the system
        for (ac in map.values.filterNotNull()) {
            acCount++
            buf.add(
                encodeAirconState(ac.info)
            )

            for (zone in ac.zones!!.values.filterNotNull()) {
                buf.add(
                    JsonBuilder.getInstance().buildJz10Message(ac.info.uid, zone)
                )
            }
        }
        Timber.d(
            "DBG DB no of active aircons while collecting CAN:$acCount"
        )
        return buf
    }


    /**
     * Update an aircons status.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun parseAirconStatus(airconToUpdate: AirconInfo, message: String?): String {
        // Accepted ranges are zones 0 to 10, constants 0 to 3, and each constant slot 0 to 10.
        // Every valid frame also resets filterCleanStatus to 0.
        var error = ""

        //check UID
        val uid = extractUid(message!!, 4)
        if (uid == null) error += "Rejected CB status message - invalid UID\n"
        // Number of zones
        val airconZones = parseHexByte(message, 13)
        // A zone count above 10 is rejected; zone keys run from z01 to z10, and calculateFanSpeed
        // and getConstantsOverwriteAmount use ten-slot arrays indexed by zone number.
        if (airconZones == null || airconZones > 10 || airconZones < 0) error += "Rejected CB status message - invalid number of Zones\n"

        // check number of constants
        val constantsNum = parseHexByte(message, 15)
        if (constantsNum == null || constantsNum > 3 || constantsNum < 0) error += "Rejected CB status message - invalid number of constants\n"

        // check constant 1 value
        val constant1 = parseHexByte(message, 17)
        if (constant1 == null || constant1 > 10 || constant1 < 0) error += "Rejected CB status message - invalid constant1 value\n"

        // check constant 2 value
        val constant2 = parseHexByte(message, 19)
        if (constant2 == null || constant2 > 10 || constant2 < 0) error += "Rejected CB status message - invalid constant2 value\n"

        // check constant 3 value
        val constant3 = parseHexByte(message, 21)
        if (constant3 == null || constant3 > 10 || constant3 < 0) error += "Rejected CB status message - invalid constant3 value\n"

        if (error == "") {
            if (airconToUpdate.uid == null || airconToUpdate.uid != uid) {
                airconToUpdate.uid = uid
            }

            if (airconToUpdate.noOfZones == null || airconToUpdate.noOfZones != airconZones) {
                airconToUpdate.noOfZones = airconZones
            }
            if (airconToUpdate.noOfConstants == null || airconToUpdate.noOfConstants != constantsNum) {
                airconToUpdate.noOfConstants = constantsNum
            }
            if (airconToUpdate.constant1 == null || airconToUpdate.constant1 != constant1) {
                airconToUpdate.constant1 = constant1
            }
            if (airconToUpdate.constant2 == null || airconToUpdate.constant2 != constant2) {
                airconToUpdate.constant2 = constant2
            }
            if (airconToUpdate.constant3 == null || airconToUpdate.constant3 != constant3) {
                airconToUpdate.constant3 = constant3
            }
            if (airconToUpdate.filterCleanStatus == null || airconToUpdate.filterCleanStatus != 0) {
                airconToUpdate.filterCleanStatus = 0
            }
        } else Timber.d(
            error
        )

        return error
    }

    /**
     * Only refreshes the token of a device uid that is already registered in deviceIdsV2. Unknown
     * uids and empty values are ignored; registerDevice is the path that adds new devices.
     */
    fun updateFcmToken(params: Map<String, String>) {
        val uid = params["uid"]
        val token = params["fcmToken"]
        val version = params["notificationVersion"]

        if (uid == null || token == null || uid.isEmpty() || token.isEmpty()) {
            return
        }

        synchronized(
            DataRepository::class.java
        ) {
            val masterData =
                DataRepository.getMasterData(context)
            var modified = false

            //CHECK SYSTEM DATA -------------------------------------------------------
            val systemMessage = SystemData()
            // The system is copied into systemMessage and changed there, so updateSystem can
            // report whether the merged result differs before anything is saved.
            systemMessage.update(masterData.system)
            if (systemMessage.deviceIdsV2!!.containsKey(uid)) {
                systemMessage.deviceIdsV2!![uid] = token
                // The notification version is replaced only when the request carries one.
                version?.let { systemMessage.deviceNotificationVersion!![uid] = it }
                if (updateSystem(masterData, systemMessage)) modified = true
            } else {
                return
            }
            if (!modified) {
                return
            }

//            write the json and notify server
            DataPersister.getInstance(context).save(masterData, "updateFcmToken")
        }
    }


    /**
     * Only the aircon with the smallest key runs. Keys are sorted, so a scene with ac2 and ac1
     * hands ac1 to AlarmScheduler.runScene. Returns true when that aircon entry is present.
     */
    fun checkAndRunScene(scene: Scene?): Boolean {
        var sceneExecuted = false

        val aircons = scene?.aircons
        if (aircons != null && aircons.size > 0) {
            val airconIndexes = ArrayList<String>(aircons.keys.filterNotNull())
            if (airconIndexes.size > 1) airconIndexes.sort()

            //for each aircon in list of aircons to update
            val ac = aircons[airconIndexes[0]]
            if (ac != null) {
                AlarmScheduler.getInstance().runScene(context, ac)
                sceneExecuted = true
                Timber.d(
                    "checkAndRunSceneSchedule - running scene id:" + scene!!.id
                )
            }
        }


        return sceneExecuted
    }

    /**
     * Stores the membership status as its toString() text and saves only when it differs from the
     * stored value.
     */
    fun updateMembershipStatus(state: MembershipStatus) {
        synchronized(
            DataRepository::class.java
        ) {
            val masterData =
                DataRepository.getMasterData(context)
            var modified = false

            //CHECK SYSTEM DATA -------------------------------------------------------
            val systemMessage = SystemData()
            systemMessage.update(masterData.system)
            systemMessage.membershipStatus = state.toString()
            if (updateSystem(masterData, systemMessage)) modified = true
            if (!modified) return

            //        write the json and notify server
            DataPersister.getInstance(context).save(masterData, "updateMembershipStatus")
        }
    }

    /**
     * Returns a fixed frame; buildRfRequest returns the same text with a different first pair.
     */
    fun buildCanAirconRequest(): String {
        Timber.d("generateCanAirconRequest JZ16")
        return "0701000000600000000000000"
    }

    /**
     * Builds the full aircon status frame from info and returns "" if state, mode or fan is
     * missing. The temperature is doubled into one byte, the inverse of parseCbStatusMessage's
     * halving: 22.5 becomes 45, written "2D". A missing setTemp, myZone or fresh air status is
     * each sent as 0.
     */
    fun encodeAirconState(airconSource: AirconInfo): String {
        // Validate required fields
        val power = airconSource.state?.value ?: return ""
        val mode = airconSource.mode?.value ?: return ""
        val fan = airconSource.fan?.value ?: return ""
        val temp = ((airconSource.setTemp ?: 0f) * 2).toInt()
        val zone = airconSource.myZone ?: 0
        val away = airconSource.freshAirStatus?.value ?: 0

        // Build the base message
        val message = buildString {
            // The prefix follows isAirconCbType4, which takes the DataRepository lock. Callers
            // already holding that lock are not blocked, because the monitor is reentrant.
            append(if (isAirconCbType4(airconSource.uid))"08" else "07")
            append("01")
            append(airconSource.uid)
            append("05")
            append(String.format(Locale.ENGLISH, "%02X", power)) // Power state
            append(String.format(Locale.ENGLISH, "%02X", mode)) // Operating mode
            append(String.format(Locale.ENGLISH, "%02X", fan)) // Fan speed
            append(String.format(Locale.ENGLISH, "%02X", temp)) // Temperature
            append(String.format(Locale.ENGLISH, "%02X", zone)) // Zone
            append(String.format(Locale.ENGLISH, "%02X", away))
            append("00")
        }


        return message
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildAirconRequest(aircon: AirconInfo, on: Boolean): String? {
        return if (aircon.uid != null) {
            if (on) {
                "0801" + aircon.uid!! + "0700000000000000"
            } else {
                "0701" + aircon.uid!! + "0700000000000000"
            }
        } else null
    }

    /**
     * Updates the system data in MasterData and notifies when it changed
     * @return true if the system data changed
     */
    fun updateSystem(masterData: MasterData, system: SystemData?): Boolean {
        // Notifies listeners only when the merge reported a change. Saving is left to the caller.
        if (system != null && masterData.system.update(system, null)) {
            SnapshotNotifier.getInstance(context).notifyChanged(context)
            return true
        }
        return false
    }

    /**
     * Updates the RID in SystemData and persists MasterData when it changed
     * @param context Context
     * @param rid RID
     */
    fun storeSystemRid(context: Context?, rid: String?) {
        // A null rid is ignored; otherwise the rid is merged and saved only on change. context!!
        // throws when a rid is present but context is null.
        if (rid == null) {
            return
        }
        synchronized(DataRepository::class.java) {
            val system = SystemData()
            system.rid = rid
            val masterData = DataRepository.getMasterData(context!!)
            if (updateSystem(masterData, system)) {
                DataPersister.getInstance(context!!).save(masterData, "updateStoreAndSendSystemRid")
            }
        }
    }

    /**
     * Updates sunset time in LightsSystem and persist in MasterData
     */
    fun updateSunsetTime(masterData: MasterData) {
        // Without a stored latitude and longitude, an empty sunset string is stored and calendar
        // keeps its old value. Otherwise the time is formatted with a US 12-hour pattern such as
        // "06:42 PM", and calendar keeps the raw result for checkSunsetSchedule. The lights system
        // is saved only when the string changed.
        val system = masterData.system
        var sunsetTimeString = ""
        if (system.latitude == null || system.longitude == null) {
            Timber.d("DBG location null")
        } else {
            val location = SolarLocation(system.latitude!!, system.longitude!!)
            val sc = SolarCalculator(location, TimeZone.getDefault()).calculate(Calendar.getInstance())
            calendar = sc
            sunsetTimeString = SimpleDateFormat("hh:mm a", Locale.US).format(sc!!.time)
        }
        val lights = LightsSystem()
        lights.sunsetTime = sunsetTimeString
        Timber.d("DBG location sunset time: $sunsetTimeString")
        if (masterData.myLights.system!!.update(lights, null)) {
            DataPersister.getInstance(context).save(masterData, "lightSystemUpdate")
        }
    }

    /**
     * Update TSP IP
     */
    fun processTspIp(tspIp: String?) {
        // Merges straight into system rather than through updateSystem, so no snapshot
        // notification is sent; it only saves on change.
        if (tspIp == null) return
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)
            val system = SystemData()
            system.tspIp = tspIp
            if (masterData.system.update(system, null))
                DataPersister.getInstance(context).save(masterData, "processTspIp")
        }
    }

    /**
     * Builds the command for RF message
     */
    fun buildRfRequest(): String {
        Timber.d("generateRFAirconRequest JZ16")
        return "0801000000600000000000000"
    }

    /**
     * Geocodes a postcode and country name to an address
     * @param context Context
     * @param postCode String
     * @param countryName String
     * @return Address
     */
    fun geocodeLocation(context: Context, postCode: String?, countryName: String?): Address? {
        // Asks Android's Geocoder for one result; that call blocks. The first answer is used only
        // when its country matches and it has coordinates. For Australia, a different postcode
        // triggers a second query built by formatPostcode, whose answer is returned if it has any
        // postcode. Otherwise the first answer is returned. IOException and every failed check
        // give null.
        val gcd = Geocoder(context)
        var addresses: List<Address?>?
        var address: Address? = null
        try {
            if (postCode != null && countryName != null) {
                val input = "$postCode, $countryName"
                Timber.d("Geocoder input: $input")
                addresses = gcd.getFromLocationName(input, 1)
                if (!addresses.isNullOrEmpty()) {
                    address = addresses.firstOrNull()
                }

                // A wrong postcode may still return a location, so compare the returned postcode
                if (address != null
                    && address.countryName == countryName
                    && address.hasLatitude()
                    && address.hasLongitude()
                ) {
                    // Example: "2600" with Australia, where the first result has postal code
                    // "2601", sends "2600,ACT,Australia" as the second query.
                    if (address.postalCode != postCode && countryName == "Australia") {
                        val testPostcode = formatPostcode(postCode, countryName)
                        Timber.d("Geocoder input2: $testPostcode")
                        addresses = gcd.getFromLocationName(testPostcode, 1)
                        if (!addresses.isNullOrEmpty()) {
                            address = addresses.firstOrNull()
                            if (address?.postalCode != null) {
                                return address
                            }
                        }
                    } else {
                        Timber.d(address.getAddressLine(0))
                        val result =
                            String.format(
                                Locale.US,
                                "Latitude: %f, Longitude: %f",
                                address.latitude,
                                address.longitude
                            )
                        Timber.d(result)
                        return address
                    }
                } else {
                    Timber.d("Can't geocode")
                }
            } else {
                Timber.d("postCode or countryName supplied")
            }
        } catch (ex: IOException) {
            Timber.d("Exception - Can't geocode:" + ex.message)
        }
        return null
    }

    /**
     * Merges the given aircon state with the stored aircon of the same uid
     * and sets the mode to cool, or keeps myauto with cool as its current set mode.
     *
     * @param uid Aircon uid
     * @param newAircon AirconData with the aircon state to merge
     * @return merged aircon, or null if no aircon is stored for the uid
     */
    fun mergeAircon(
        uid: String?,
        newAircon: AirconData?
    ): AirconData? {
        // Needs the backup in airconsByUid that handleQuietNightMode stores when quiet night
        // starts; without it the result is null. The result starts from newAircon and takes the
        // backup's fields through updateForAutoModeBackup. Its mode is then forced to cool, or to
        // myauto with cool as the set mode when the backup was in myauto.
        val mergedAircon = AirconData()
        if (airconsByUid.containsKey(uid)) {
            mergedAircon.update(newAircon, null)
            val existingAircon = airconsByUid[uid] ?: return null
            mergedAircon.updateForAutoModeBackup(existingAircon)
            return if (existingAircon.info.mode == AirconMode.myauto) {
                mergedAircon.info.mode = AirconMode.myauto
                mergedAircon.info.myAutoModeCurrentSetMode = AirconMode.cool
                mergedAircon
            } else {
                mergedAircon.info.mode = AirconMode.cool
                mergedAircon
            }
        }
        return null
    }

    /**
     * Returns the backup map field itself, so changes made through it affect what mergeAircon
     * sees.
     */
    fun getAirconMap(): TreeMap<String, AirconData> {
        return airconsByUid
    }

    /**
     * Calculates the fan speed from the percentages requested by the zones.
     * Outside vent mode, constant zones are forced open (up to 100%) while the zone total
     * stays within 100% per constant zone.
     */
    fun calculateFanSpeed(aircon: AirconData): FanSpeed {
        // Turns the zones' opening percentages into low, medium or high. In vent mode on firmware
        // above 9.40, it averages the open zones' percentages over all zones. Otherwise it
        // averages calculateZoneValue per zone after possibly forcing constant zones open, and it
        // stores which constants it forced in the companion flags for the next call.
        // cbFWRevMajor!! throws when the firmware is unknown.
        var fanSpeedPercentage = 0
        var fanSpeed = FanSpeed.low
        if ((aircon.info.cbFWRevMajor!! > 9
                    || (aircon.info.cbFWRevMajor != null && aircon.info.cbFWRevMajor == 9 && aircon.info.cbFWRevMinor!! > 40))
            && aircon.info.mode == AirconMode.vent
        ) {
            if (aircon.zones!!.size > 0) {
                var numOfZonesOpenInVentMode = 0
                var openVentSum = 0
                for (zoneIndex in aircon.zones!!.keys) {
                    val zone = aircon.zones!![zoneIndex]
                    if (zone != null) {
                        numOfZonesOpenInVentMode++
                        if (zone.state == OpenCloseState.open) {
                            val zonePercent =
                                if (zone.type == null) 100 else (if (zone.type!!.toInt() == 0) zone.value!! else 100)
                            openVentSum += zonePercent
                        }
                    }
                }
                // The divisor counts every zone, open or closed. Example: four zones with two open
                // non-type-0 zones give 200 / 4 = 50, which is above 49 and at most 75, so the
                // speed is medium.
                val percentage = openVentSum.toFloat().div(numOfZonesOpenInVentMode)
                if (percentage <= 49.0f) {
                    fanSpeed = FanSpeed.low
                } else if (percentage <= 75.0f) {
                    fanSpeed = FanSpeed.medium
                } else if (percentage <= 100.0f) {
                    fanSpeed = FanSpeed.high
                }
            }
        } else { //cool, heat, fan, myauto, or older firmware
            if (aircon.zones!!.size > 0) {
                // Slots are indexed by zone number minus 1, so zone numbers must be 1 to 10.
                val zonePercentFlags = IntArray(10)
                Arrays.fill(zonePercentFlags, 0) // indexed by zone number - 1

                var numOfZones = 0
                for (zoneIndex in aircon.zones!!.keys) {
                    val zone = aircon.zones!![zoneIndex]
                    if (zone != null) {
                        val zonePercent = calculateZoneValue(aircon, zone)
                        // A constant forced open on the previous call is left at 0 here, so the
                        // forcing step below starts from 0 for it. The forcedConstant flags are
                        // companion fields that persist between calls and aircons.
                        if (zone.number != aircon.info.constant1 || !forcedConstant1) {
                            if (zone.number != aircon.info.constant2 || !forcedConstant2) {
                                if (zone.number != aircon.info.constant3 || !forcedConstant3) {
                                    zonePercentFlags[zone.number!! - 1] = zonePercent
                                }
                            }
                        }
                        numOfZones++
                    }
                }

                if (forcedConstant1) {
                    Timber.d("constant1 forced open")
                }
                if (forcedConstant2) {
                    Timber.d("constant2 forced open")
                }
                if (forcedConstant3) {
                    Timber.d("constant3 forced open")
                }

                // Force constant zones open (up to 100) while the total stays within 100 per constant
                if (aircon.info.noOfConstants!! > 0) {
                    // Zones selected by isZoneSensorEligible are left out of this total, so the
                    // MyZone on qualifying firmware does not count against the constants'
                    // allowance.
                    var totalZonePercentWithoutConst =
                        0
                    for (zoneIndex in aircon.zones!!.keys) {
                        val zone = aircon.zones!![zoneIndex]
                        if (zone != null && !isZoneSensorEligible(aircon, zone)) {
                            totalZonePercentWithoutConst += zonePercentFlags[zone.number!! - 1]
                        }
                    }
                    // The zone total may reach 100 per constant. While the total stays within
                    // that, each constant below 100 is raised to fill the gap, capped at 100.
                    // Example: one constant on zone 3 at 0, with the other zones at 30 and 20,
                    // gives 100 - (50 - 0) = 50, so zone 3 becomes 50 and forcedConstant1 is set.
                    val totalFor100PercRate = 100 * aircon.info.noOfConstants!!
                    if (totalZonePercentWithoutConst <= totalFor100PercRate) {
                        if (zonePercentFlags[aircon.info.constant1!! - 1] < 100) {
                            var newConstant1Perc =
                                totalFor100PercRate - (totalZonePercentWithoutConst - zonePercentFlags[aircon.info.constant1!! - 1])
                            if (newConstant1Perc > 100) newConstant1Perc = 100
                            if (newConstant1Perc > zonePercentFlags[aircon.info.constant1!! - 1]) {
                                forcedConstant1 = true
                                totalZonePercentWithoutConst += newConstant1Perc - zonePercentFlags[aircon.info.constant1!! - 1] // update total
                                zonePercentFlags[aircon.info.constant1!! - 1] = newConstant1Perc
                            } else {
                                forcedConstant1 = false
                            }
                        }
                        // Constant2 and constant3 are raised only while the total is still within
                        // the allowance after the earlier constants; otherwise their forced flags
                        // are cleared.
                        if (totalZonePercentWithoutConst <= totalFor100PercRate) {
                            if (aircon.info.noOfConstants!! >= 2) {
                                if (zonePercentFlags[aircon.info.constant2!! - 1] < 100) {
                                    var newConstant2Perc =
                                        totalFor100PercRate - (totalZonePercentWithoutConst - zonePercentFlags[aircon.info.constant2!! - 1])
                                    if (newConstant2Perc > 100) newConstant2Perc = 100
                                    if (newConstant2Perc > zonePercentFlags[aircon.info.constant2!! - 1]) {
                                        forcedConstant2 = true
                                        totalZonePercentWithoutConst += newConstant2Perc - zonePercentFlags[aircon.info.constant2!! - 1] // update total
                                        zonePercentFlags[aircon.info.constant2!! - 1] = newConstant2Perc
                                    } else {
                                        forcedConstant2 = false
                                    }
                                }
                            }
                        } else {
                            forcedConstant2 = false
                        }
                        if (totalZonePercentWithoutConst <= totalFor100PercRate) {
                            if (aircon.info.noOfConstants!! >= 3) {
                                if (zonePercentFlags[aircon.info.constant3!! - 1] < 100) {
                                    var newConstant3Perc =
                                        totalFor100PercRate - (totalZonePercentWithoutConst - zonePercentFlags[aircon.info.constant3!! - 1])
                                    if (newConstant3Perc > 100) newConstant3Perc = 100
                                    if (newConstant3Perc > zonePercentFlags[aircon.info.constant3!! - 1]) {
                                        forcedConstant3 = true
                                        totalZonePercentWithoutConst += newConstant3Perc - zonePercentFlags[aircon.info.constant3!! - 1] // update total (not required as finished)
                                        zonePercentFlags[aircon.info.constant3!! - 1] = newConstant3Perc
                                    } else {
                                        forcedConstant3 = false
                                    }
                                }
                            }
                        } else {
                            forcedConstant3 = false
                        }
                    } else {
                        // A total already above the allowance needs no forcing, so every forced
                        // flag is cleared.
                        forcedConstant1 = false
                        forcedConstant2 = false
                        forcedConstant3 = false
                    }
                }

                // Summary of the zone percentages, not logged
                var zonePercentStr = ""
                for (zoneIndex in aircon.zones!!.keys) {
                    val zone = aircon.zones!![zoneIndex]
                    if (zone != null) {
                        val zonePercent = zonePercentFlags[zone.number!! - 1]
                        zonePercentStr += "${zone.number}:$zonePercent "
                        fanSpeedPercentage += zonePercent
                    }
                }
                // fanSpeedPercentage / numOfZones is integer division before the conversion to
                // float. The earlier example gives (30 + 20 + 50) / 3 = 33, which is low. Up to 49
                // is low, 50 to 75 is medium (75 itself matches medium first), and above 75 up to
                // 100 is high.
                val percentage = fanSpeedPercentage.div(numOfZones).toFloat()
                zonePercentStr += " $percentage "
                if (forcedConstant1) zonePercentStr += "c1 "
                if (forcedConstant2) zonePercentStr += "c2 "
                if (percentage <= 49.0f)
                    fanSpeed = FanSpeed.low
                else if (percentage in 50.0f..75.0f)
                    fanSpeed = FanSpeed.medium
                else if (percentage in 75.0f..100.0f)
                    fanSpeed = FanSpeed.high
            }
        }
        return fanSpeed
    }

    /**
     * Fills in system fields that come from the device rather than from any board. These are name
     * defaults, system type, resets of per-run flags, default wait times and pins, backup id,
     * device model and IP, helper service revision, device maps and notification versions.
     * handleCanMessage calls it on the first JZ17 while sysType is still null. It finishes by
     * notifying and refreshing the sunset time, which may save.
     */
    fun prepareMasterData(masterData: MasterData) {

        // Build system part from the notifier's system data
        val snapshotNotifier = SnapshotNotifier.getInstance(context)
        val newSystemData = snapshotNotifier.getSystemData(context)
        masterData.system.update(newSystemData, null)

        // A name is only defaulted when empty; the default depends on which marker the package
        // name contains.
        if (masterData.system.name.isNullOrEmpty()) {
            if (ActivityMain.packageNameRef?.contains("myair5") == true) {
                masterData.system.name = "MyPlace"
            } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                masterData.system.name = "e-zone"
            } else if (ActivityMain.packageNameRef?.contains("myair4") == true) {
                masterData.system.name = "MyAir4"
            } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                masterData.system.name = "zone10e"
            } else {
                masterData.system.name = "Aircon"
            }
        }

        masterData.system.myAppRev = "15.1530"

        // sysType is recomputed from DeviceUtils on every call, so a stored value never survives
        // this method.
        if (DeviceUtils.isMyAir5()) {
            masterData.system.sysType = "MyAir5"
        } else if (DeviceUtils.isMyAir4()) {
            masterData.system.sysType = "MyAir4"
        } else if (DeviceUtils.isEzone()) {
            if (AppUtils.isAnywair()) masterData.system.sysType =
                "anywAiR" else masterData.system.sysType = "e-zone"
        } else if (DeviceUtils.isZone10e()) {
            masterData.system.sysType = "zone10e"
        } else if (DeviceUtils.isVams()) {
            masterData.system.sysType = "vams"
        } else {
            masterData.system.sysType = ""
        }

        //reset
        masterData.system.tspErrorCode = TspErrorCode.noError
        // tspErrorCode, the two tab flags and the versions map are reset on every call, while the
        // has-flags are only set to false when missing.
        if (masterData.system.hasAircons ==null) masterData.system.hasAircons = false
        if (masterData.system.hasLights ==null) masterData.system.hasLights = false
        if (masterData.system.hasThings ==null) masterData.system.hasThings = false
        if (masterData.system.hasThingsLight ==null) masterData.system.hasThingsLight = false
        if (masterData.system.hasThingsBOG ==null) masterData.system.hasThingsBOG = false
        if (masterData.system.hasSensors ==null) masterData.system.hasSensors = false
        if (masterData.system.hasLocks ==null) masterData.system.hasLocks = false
        masterData.system.drawThingsTab = false
        masterData.system.drawLightsTab = false
        if (masterData.system.versions == null) masterData.system.versions =
            HashMap() else masterData.system.versions!!.clear()

        if (masterData.system.lockDoorReminderWaitTime == null) {
            masterData.system.lockDoorReminderWaitTime = 2
        }
        if (masterData.system.garageDoorReminderWaitTime == null) {
            masterData.system.garageDoorReminderWaitTime = 2
        }
        // Ensure garageDoorSecurityPinEnabled flag exists
        if (masterData.system.garageDoorSecurityPinEnabled == null) {
            masterData.system.garageDoorSecurityPinEnabled = true
        }
        // Ensure remote access pairing flag exists
        if (masterData.system.remoteAccessPairingEnabled == null) {
            masterData.system.remoteAccessPairingEnabled = true
        }
        // Ensure backupId exists - generate if not set
        if (masterData.system.backupId == null || masterData.system.backupId!!.isEmpty()) {
            // The backup id is generated once and kept on later calls, because it is only replaced
            // when null or empty.
            masterData.system.backupId = UUID.randomUUID().toString()
        }
        /// collect device info of the current tsp to update

        masterData.system.tspModel = Build.MODEL
        val commonFuncs = CommonFuncs()

        // The helper service revision comes from one of two package names, and the second is tried
        // only when the first returns null or empty.
        if (AppUtils.isAnywair()) {
            masterData.system.aaServiceRev =
                commonFuncs.getVersionName(context, "com.dair.fgassist")
        } else {
            masterData.system.aaServiceRev =
                commonFuncs.getVersionName(context, "com.renrilin.advantage.aaservice2")
            if (masterData.system.aaServiceRev.isNullOrEmpty()) {
                masterData.system.aaServiceRev =
                    commonFuncs.getVersionName(context, "com.renrilin.advantage.aaservice")
            }
        }

        masterData.system.tspIp = AppUtils.getIpAddress(true)

        // Fill deviceIdsV2 from the device ids when it is missing
        if (masterData.system.deviceIds != null) {
            // Older data with only deviceIds gets deviceIdsV2 and deviceNames seeded with an empty
            // token and an empty name for each id. Maps that already exist are left untouched.
            if (masterData.system.deviceIds!!.size > 0) {
                if (masterData.system.deviceIdsV2 == null) {
                    masterData.system.deviceIdsV2 = HashMap()
                    masterData.system.deviceIds!!
                        .forEach { s -> masterData.system.deviceIdsV2!![s] = "" }
                }
            }
        }
        if (masterData.system.deviceIds != null) {
            if (masterData.system.deviceIds!!.size > 0) {
                //devices
                if (masterData.system.deviceNames == null) {
                    masterData.system.deviceNames = HashMap()
                    masterData.system.deviceIds!!
                        .forEach { s -> masterData.system.deviceNames!![s] = "" }
                }
            }
        }

        // Devices without a recorded notification version are assumed to use ApiVersion.V2.
        if (masterData.system.deviceIdsV2 != null) {
            if (masterData.system.deviceIdsV2!!.size > 0) {
                if (masterData.system.deviceNotificationVersion == null) {
                    masterData.system.deviceNotificationVersion = HashMap()
                    for (s in masterData.system.deviceIdsV2!!.keys) {
                        masterData.system.deviceNotificationVersion!![s] = ApiVersion.V2.string
                    }
                }
            }
        }
        // mid is cleared so the next JZ24 frame sets it; until then the one-aircon filter in
        // handleCanMessage rejects no board.
        masterData.system.mid = null
        ensureShowMeasuredTemp(masterData)

        snapshotNotifier.notifyChanged(context)
        updateSunsetTime(masterData)
    }

    /**
     * Determines if an aircon is CB type 4 by checking the stored aircon info.
     *
     * @param uid The unique identifier of the aircon
     * @return `true` if the aircon is CB type 4, `false` otherwise
     */
    fun isAirconCbType4(uid: String?): Boolean {
        // Looks the uid up in stored master data under the DataRepository lock on every call. An
        // unknown uid or a missing cbType gives false.
        synchronized(DataRepository::class.java) {
            val airconData = DataRepository.getMasterData(MyApp.appContext)
                .getAirconByUid(uid)
            if (airconData != null) {
                val cbType = airconData.info.cbType
                return cbType != null && cbType == 4
            }
        }
        return false
    }

    /**
     * Works out how far the sum of the computed zone values (zones whose sensor is not
     * counted) stays below 100 per constant.
     * Returns 0 when the firmware is above 9.40 in vent mode, when there are no zones or
     * constants, when the sum exceeds the limit, or on error.
     *
     * @param aircon The AirconData to check
     * @return The remaining amount below the constants limit, or 0
     */
    fun getConstantsOverwriteAmount(aircon: AirconData): Int {
        var result = 0
        try {
            if ((aircon.info.cbFWRevMajor!! > 9 || (aircon.info.cbFWRevMajor == 9 && aircon.info.cbFWRevMinor!! > 40)) &&
                aircon.info.mode == AirconMode.vent
            ) {
                if (aircon.zones!!.size > 0) {
                    for (key in aircon.zones!!.keys) {
                        val zone = aircon.zones!![key]
                        if (zone != null && zone.state == OpenCloseState.open) {
                            if (zone.type != 0) continue
                            // Open zones of type 0 must have a value
                            zone.value!!
                        }
                    }
                }
                return result
            }

            // Example: two constants, with zone 1 computed at 40, zone 2 at 30 and zone 3
            // following zone 1 and copying 40, give a sum of 110. That is within 2 * 100 = 200, so
            // 90 is returned.
            if (aircon.zones!!.size > 0) {
                // Array to store computed zone values (indexed by zone number - 1)
                val zoneValues = IntArray(10)
                Arrays.fill(zoneValues, 0)

                // First pass: compute values for non-following zones
                for (key in aircon.zones!!.keys) {
                    // Non-following zones are valued first, so the second pass can copy a master's
                    // value into its followers regardless of map order.
                    val zone = aircon.zones!![key]
                    if (zone != null) {
                        if (zone.following == null || zone.following == 0) {
                            val value = calculateZoneValue(aircon, zone)
                            zoneValues[zone.number!! - 1] = value
                        }
                    }
                }

                // Second pass: following zones copy the value of the zone they follow
                for (key in aircon.zones!!.keys) {
                    val zone = aircon.zones!![key]
                    if (zone != null) {
                        if (zone.following != null && (zone.following == null || zone.following != 0)) {
                            val followedZoneValue = zoneValues[zone.following!! - 1]
                            zoneValues[zone.number!! - 1] = followedZoneValue
                        }
                    }
                }

                if (aircon.info.noOfConstants!! > 0) {
                    var sumOfZoneValues = 0

                    // Sum the values of zones whose sensor is not counted
                    for (key in aircon.zones!!.keys) {
                        val zone = aircon.zones!![key]
                        // The MyZone on qualifying firmware is left out of the sum, as in
                        // calculateFanSpeed.
                        if (zone != null && !isZoneSensorEligible(aircon, zone)) {
                            sumOfZoneValues += zoneValues[zone.number!! - 1]
                        }
                    }

                    val maxAllowed = aircon.info.noOfConstants!! * 100
                    if (sumOfZoneValues <= maxAllowed) {
                        result = maxAllowed - sumOfZoneValues
                    }
                }
            }
            return result
        } catch (e: Exception) {
            // Any exception, such as a missing firmware number or zone number, is logged as fatal
            // and gives 0, which the callers treat as no shortfall.
            AppUtils.logFatalError(e, "Error in needToOverwriteConstants calculation")
            return 0 // Return 0 as fallback
        }
    }

    /**
     * Parses a CAN message from a control board and updates the master data.
     * Messages not handled here are passed on to the JSON builder.
     */
    override fun handleCanMessage(message: String): Boolean {

        // message header byte
        if (!hexPairMatches(message, 0, "07") && !hexPairMatches(message, 0, "08")) {
            // A frame whose first pair is neither "07" nor "08" is refused. Returning false tells
            // the caller this handler did not take it.
            Timber.d("Rejected can message - incorrect system type $message")
            return false
        }

        // message type byte
        if (!hexPairMatches(message, 2, "03") && !hexPairMatches(message, 2, "04")) {
            Timber.d("Rejected can message - incorrect device type $message")
            return false
        }

        // if UID is zero we shouldnt process the status
        if (hexPairMatches(message, 4, "00") &&
            hexPairMatches(message, 6, "00") &&
            hexPairMatches(message, 7, "00")
        ) {
            Timber.d("Rejected can message - UID is zero! - $message")
            return false
        }

        // Returning true means the frame was consumed here, and false means it was refused. Frame
        // types not handled here reach the last line, which hands them to
        // JsonBuilder.processMessage.
        val sourceUid = extractUid(message, 4)
        if (sourceUid == null) {
            Timber.d("Rejected CB status message - invalid UID")
            return false
        }

        if (hexPairMatches(message,9,"08")) {
            Timber.d("Error message received")
        }

        // Any frame with the "08" header starts with this flag set. It skips the one-aircon filter
        // below and lets the frame through even with no stored aircon. A type-5 board's JZ17 also
        // sets it.
        var isCBJZ22message: Boolean = hexPairMatches(message,0,"08")

        // Everything that reads or changes master data for this frame happens inside this lock.
        // The early returns inside it release the monitor as they leave.
        synchronized(DataRepository::class.java) {

            val master = DataRepository.getMasterData(context)
            val airconInfo = AirconInfo()

            // Recomputed on every frame from the device type, so old stored data cannot leave it
            // stale.
            master.oneAirconOnly = !DeviceUtils.isMultiAirconDevice()

            // The mid is taken from a JZ24 before the filter below, so that filter compares
            // against the newest mid.
            if (hexPairMatches(message,9,"0a")) {
                // CB JZ24 data
                val systemData = SystemData()
                val midParseResult = parseMid(systemData, message)
                if (midParseResult == "") {
                    master.system.mid = systemData.mid
                }
            }

            if (!isCBJZ22message) {
                master.multipleAirconDetectedOnOneAirconOnlySystem = false
                if (master.oneAirconOnly) {
                    // if we are interested in just one aircon and the defined mid is different to sourceuid,
                    // we will ignore this message
                    if (master.system.mid != null && master.system.mid != sourceUid) {
                        // Example: with mid "A1B2C3" stored, a status frame from another uid only
                        // sets the warning flag and returns true. The frame is consumed without
                        // changing any aircon.
                        master.multipleAirconDetectedOnOneAirconOnlySystem = true
                        Timber.d("Warning extra cb7 detected but configured to only show one")
                        return true
                    }
                }
            }

            var dataAircon = master.getAirconByUid(sourceUid)

            // Only a JZ17 can create an aircon. Other frames from unknown boards are consumed and
            // ignored further down.
            if (dataAircon == null && hexPairMatches(message,9,"06")) {

                // a JZ17 from an unknown aircon creates the aircon object
                val infoParseResult = parseCbInfoMessage(airconInfo, message)
                if (infoParseResult == "") {

                    // get cbw type
                    val cbType = airconInfo.cbType
                    // A type-5 board gets a throwaway AirconData that is never stored in master.
                    // Its uid goes to lastStatus for the RF pairing screen, and the frame is then
                    // handled like an "08" frame.
                    if (cbType != null && cbType == 5) {
                        // this is for an RF Aircon, need some special handling
                        dataAircon = AirconData(sourceUid)
                        lastStatus.set(sourceUid)
                        isCBJZ22message = true
                    }
                    else {
                        // an aircon was added...? create it and aircon object as it doesnt exist yet
                        Timber.d("DBG DB dataAircon mem object is created by JZ17, for uid $sourceUid")
                        // A new board is restored from the backup saved before auto mode when one
                        // exists for its uid, and started fresh otherwise. It is completed with
                        // defaults and stored, the map is re-sorted, and sensor pairings are
                        // resent for every aircon.
                        val newDataAircon = (KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                            .getAirconsBackupBeforeAutoMode(context, sourceUid) ?: AirconData(sourceUid)).also { it.info.completeAirconData() }
                        dataAircon = newDataAircon
                        master.aircons[sourceUid] = newDataAircon
                        master.sortAircons(false)
                        resendAllAircons(context)

                        newDataAircon.info.quietNightModeIsRunning?.let {
                            if (it) {  // if quiet night mode is running, keep the stored aircon for this uid
                                quietNightModesRunningMap[sourceUid] =
                                    KoinJavaComponent.get<SharedPreferencesStore>(
                                        SharedPreferencesStore::class.java
                                    ).getAirconsBackupBeforeAutoMode(
                                        context,
                                        sourceUid
                                    ) ?: newDataAircon
                            }
                        }

                        newDataAircon.info.myFanSpeedIsRunning?.let {
                            if (it) {  // if myfanspeed is running, aircon is shown with auto fanspeed
                                newDataAircon.info.fan = FanSpeed.autoAA
                            }
                        }

                    }
                }
            }

            // Unknown boards that reach here are consumed with true, so they are not passed on to
            // JsonBuilder.
            if (dataAircon == null && !isCBJZ22message) {
                Timber.d("DBG DB dataAircon mem object is null, for uid $sourceUid")
                return true
            }

            AlarmScheduler.alarmFlag.set(false)

            //Reset expiry timer for this aircon
            if (dataAircon != null) {
                // Each accepted frame extends the aircon's life by 260 seconds for a type-4 board
                // and 80 seconds otherwise. checkExpiredAircons disables aircons whose expiry has
                // passed.
                if (isAirconCbType4(dataAircon.info.uid)) {
                    dataAircon.info.expireTime = CommonFuncs.uptimeSeconds() + (60 + 200)
                }
                else
                    dataAircon.info.expireTime = CommonFuncs.uptimeSeconds() + (60 + 20)
            }

            // An empty parseResult means the message was fully handled here and returns true; any
            // other value, including "Invalid" set by JZ35, JZ56, JZ58 and unknown types, sends
            // the message on to the JSON builder after the lock is released.
            var parseResult = ""
            // set for messages that carry aircon data to merge into the data aircon
            var isAirconMessage = false

            if (hexPairMatches(message,9,"05")) {       // JZ15 status message

                // update object that will be used to update the data aircon
                parseResult = parseCbStatusMessage(airconInfo, message)
                if (parseResult != "") {
                    Timber.d("Invalid CB JZ15 msg - $parseResult")
                    return false
                } else {
                    // A board reporting on ends any on-timer, and one reporting off ends any
                    // off-timer. checkTimer leaves a countdown of 0 alone.
                    if (airconInfo.state == OnOffState.on)
                        airconInfo.countDownToOn = 0

                    if (airconInfo.state == OnOffState.off)
                        airconInfo.countDownToOff = 0

                    // if fan speed is set to AutoAA, keep it as AutoAA
                    if (dataAircon != null) {
                        // A stored autoAA fan survives status frames, which carry the board's
                        // concrete speed, so the app keeps showing autoAA.
                        if (dataAircon.info.fan == FanSpeed.autoAA)
                            airconInfo.fan = FanSpeed.autoAA

                        // While MyAuto runs, the reported mode becomes the MyAuto set mode and the
                        // shown mode stays myauto.
                        dataAircon.info.myAutoModeIsRunning?.let {
                            if (it) {
                                airconInfo.mode?.let { it2 -> airconInfo.myAutoModeCurrentSetMode = it2 }
                                airconInfo.mode = AirconMode.myauto
                            }
                        }

                    }

                    if (dataAircon != null) {
                        val cbType = dataAircon.info.cbType
                        if (cbType != null) {
                            if (cbType == 4)
                                DataPersister.isSystemACjson.set(false)
                        }
                    }

                    Timber.i(TAG, "Valid CB JZ15 message. UID - ${airconInfo.uid} systemOn - ${airconInfo.state} systemMode - ${airconInfo.mode} systemFAN - ${airconInfo.fan} setTemp - ${airconInfo.setTemp} unitControlTempSet - ${airconInfo.myZone} freshAirStatus - ${airconInfo.freshAirStatus} rfSysID - ${airconInfo.rfSysID}")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"06")) {       // JZ17 Aircon information

                parseResult = parseCbInfoMessage(airconInfo, message)
                if (parseResult != "") {
                    Timber.d("Invalid CB JZ17 msg - $parseResult")
                    return false
                } else {

                    // The first board to report makes the system ready: its type, name and app revision, while unset
                    if (master.system.sysType == null) prepareMasterData(master)

                    // Receiving a JZ17 mean has AC in system
                    master.system.hasAircons = true

                    // make sure these values are not null
                    if (master.system.hasLights == null)
                        master.system.hasLights = false

                    if (master.system.hasThings == null)
                        master.system.hasThings = false

                    if (master.system.hasThingsLight == null)
                        master.system.hasThingsLight = false

                    if (master.system.hasThingsBOG == null)
                        master.system.hasThingsBOG = false

                    // A type-3 board on a multi-aircon device is not counted as an aircon. On
                    // other devices it makes this an aircon-only system and clears the other
                    // feature flags.
                    airconInfo.cbType?.let {
                        if (it == 3) {
                            if (DeviceUtils.isMultiAirconDevice())
                                master.system.hasAircons = false
                            else {
                                master.system.hasAircons = true
                                master.system.hasThings = false
                                master.system.hasLights = false
                                master.system.hasThingsLight = false
                                master.system.hasThingsBOG = false
                            }
                        }
                    }

                    // check if system type will change from split to non split type
                    airconInfo.cbType?.let {
                        // Type 4 or 5 makes the system split. Other types only clear the flag once
                        // no split aircon remains in master.
                        if (it == 4 || it == 5)
                            master.system.splitTypeSystem = true
                        else {
                            if (!(master.containsSplitAircon()))
                                master.system.splitTypeSystem = false
                        }
                    }

                    refreshFromMaster(master)

                    // setup name of the aircon
                    if (dataAircon!!.info.name.isNullOrEmpty() || dataAircon.info.name == "AC??")
                        // dataAircon is non-null here: it existed already, was created above, or
                        // is the throwaway for a type-5 board. An empty name or "AC??" is replaced
                        // with "AC".
                        airconInfo.name = "AC"
                    else
                        airconInfo.name = dataAircon.info.name

                    airconInfo.enabled = true

                    Timber.i(TAG, "Valid CB JZ17 message. UID - ${airconInfo.uid} CB FW Major - ${airconInfo.cbFWRevMajor} CB FW Minor - ${airconInfo.cbFWRevMinor} CB Type - ${airconInfo.cbType} rfFWMajorRev - ${airconInfo.rfFWRevMajor}")

                    var isCBw = false
                    airconInfo.cbType?.let {
                        if (it == 4) {
                            isCBw = true
                        } else
                            isCBw = false
                    }

                    // RF Aircon detected
                    airconInfo.cbType?.let {
                        if (it == 5) {
                            Timber.d("RFDeviceUpdate broadcast")
                            val intent = Intent("com.renrilin.advantage.RFDeviceUpdate")
                            intent.putExtra("uid", sourceUid)
                            intent.putExtra("cbType", airconInfo.cbType)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        }
                    }

                    // Type-4 boards get their JZ18 queued through UartCommandSender with the "08"
                    // prefix. All others get it directly on the CAN bus with "07".
                    val jz18Message = buildAirconRequest(airconInfo, isCBw)

                    if (jz18Message != null) {
                        if (isCBw) {

                            Timber.d("Now queueing JZ18 to this aircon ${airconInfo.uid}")
                            KoinJavaComponent.get<UartCommandSender>(UartCommandSender::class.java)
                                .sendCommand(jz18Message)

                        } else {

                            Timber.d("Now sending JZ18 to this aircon ${airconInfo.uid}")
                            CanBus.getInstance().send(context, jz18Message)

                        }
                    } else
                        Timber.d("JZ18 msg is null!!!")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"01")) { // JZ7 Air conditioner statuses

                parseResult = parseAirconStatus(airconInfo, message)
                if (parseResult != "") {
                    Timber.d("Invalid CB JZ7 msg - $parseResult")
                    return false
                } else {
                    // remove any unused zones
                    if (dataAircon != null && dataAircon.zones != null) {
                        // Zones above the reported count are removed when the counts differ. With
                        // noOfZones 6 and eight stored zones, z07 to z10 are removed.
                        if (airconInfo.noOfZones != null && airconInfo.noOfZones != dataAircon.zones!!.size) {
                            for (i in airconInfo.noOfZones!! + 1..10) {
                                dataAircon.zones!!.remove(ZoneData.getZoneKey(i))
                            }
                        }
                    }

                    Timber.i(
                        TAG,
                        "Valid CB JZ7 message. UID - ${airconInfo.uid} noOfZones - ${airconInfo.noOfZones} noOfConstants - ${airconInfo.noOfConstants} constant1 - ${airconInfo.constant1} constant2 - ${airconInfo.constant2} constant3 - ${airconInfo.constant3} filterCleanStatus - ${airconInfo.filterCleanStatus}"
                    )

                    isAirconMessage = true
                }
            } else if (hexPairMatches(message,9,"02")) { // JZ9 Model information

                parseResult = applyCbStatus(airconInfo, message)
                if (parseResult != "") {
                    Timber.d("Invalid CB JZ9 msg - $parseResult")
                    return false
                } else {

                    Timber.i(TAG, "Valid CB JZ9 message. UID - ${airconInfo.uid} unitType - ${airconInfo.unitType} activationCodeStatus - ${airconInfo.activationCodeStatus}")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"08")) { // JZ22 Air conditioner error code

                parseResult =
                    parseAirconErrorCode(airconInfo, message)
                if (parseResult != "") {
                    Timber.d("Invalid CB JZ22 msg - $parseResult")
                    return false
                } else {

                    if (dataAircon != null) {
                        // On multi-aircon devices, a type-3 board's error code is always blanked.
                        dataAircon.info.cbType?.let {
                            if (it == 3) {                            // clear the error code for cbType 3 aircons
                                if (DeviceUtils.isMultiAirconDevice())
                                    airconInfo.airconErrorCode = ""
                            }
                        }
                    }

                    Timber.i(TAG, "Valid CB JZ22 message. UID - ${airconInfo.uid} error code - ${airconInfo.airconErrorCode}")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"0a")) { // JZ24 system mid

                // A JZ24 updates mid and is fully handled here. A save follows only if
                // updateSystem reports a change.
                val systemData = SystemData()
                val midParseResult = parseMid(systemData, message)
                if (midParseResult == "") {

                    // CB JZ24 valid message
                    if (updateSystem(master, systemData))
                        DataPersister.getInstance(context).save(master, "handlerAirconCan")
                    return true

                } else {
                    Timber.d("Invalid CB JZ24 msg - $midParseResult")
                    return false
                }

            } else if (hexPairMatches(message,9,"12")) { // JZ33 zone sensor pairing

                // The info byte sits at offset 17 (0x11), the config version at 19, and the sensor
                // uid is the six hex characters from 11 to 16. Only frames with bit 0x40 set in
                // the info byte and a non-zero uid are broadcast.
                val index = 0x11
                val infoByte = parseHexByte(message, index)
                val configVersion = parseHexByte(message, index + 2)

                if (infoByte != null && configVersion != null) {

                    if (message.length > 17) {
                        val sensorUid = message.substring(11, 17)// sensor UID by hex
                        if (sensorUid != "000000") {
                            if (infoByte and 0x40 == 0x40) {

                                Timber.d("Valid CB JZ33 message. Sensor uid: $sensorUid, info byte: " + Integer.toHexString(infoByte))

                                val intent = Intent("com.renrilin.advantage.zoneSensorPairingMessageReceived")
                                intent.putExtra("airconUid", sourceUid)
                                intent.putExtra("sensorUid", sensorUid)
                                intent.putExtra("sensorMajorRev", configVersion)
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                                parseResult = ""
                            } else {
                                Timber.d("Invalid CB JZ33 message, sensor UID is 000000!!")
                                return false
                            }
                        } else {
                            Timber.d("Invalid CB JZ33 message, sensor UID is 000000!!")
                            return false
                        }
                    } else {
                        Timber.d("Invalid CB JZ33 message, message too short! unable to get sensor UID")
                        return false
                    }
                } else {
                    Timber.d("Invalid CB JZ33 message - unable to parse infoByte or sensorMajorRev")
                    return false
                }

            } else if (hexPairMatches(message,9,"13")) { // JZ35

                // A JZ35 resends all sensor pairings and is still passed on to JsonBuilder
                // afterwards, because parseResult is set to "Invalid".
                val index = 11
                val infobyte = parseHexByte(message, index)
                if (infobyte != null) {

                    Timber.d("Valid CB JZ35 message received, info byte (hex): " + Integer.toHexString(infobyte))
                    resendAllAircons(context)

                } else {
                    Timber.d("Invalid CB JZ35 message - unable to parse infoByte!")
                }
                parseResult = "Invalid"
            } else if (hexPairMatches(message,9,"26")) { // JZ56 RF device pairing

                // Pairing status, device type and channel number are read at offsets 11, 13 and
                // 15. The device uid is the six characters starting at 17 without the first, so
                // "0ABCDE" becomes "ABCDE".
                Timber.d("JZ56 received")
                val index = 11
                val pairingStatus = parseHexByte(message, index)
                Timber.d("pairingStatus = $pairingStatus")
                val rfDeviceType = parseHexByte(message, index + 2)
                Timber.d("rfDeviceType = $rfDeviceType")
                val channelNo = parseHexByte(message, index + 4)
                Timber.d("channelNo = $channelNo")
                // drop the leading character of the device UID
                var rfDeviceUid = message.substring(17, 17 + 6)
                rfDeviceUid = rfDeviceUid.substring(1, rfDeviceUid.length)
                Timber.d("deviceUID = $rfDeviceUid")

                when (rfDeviceType) {
                    4 -> {
                        // zone sensor, handled below
                    }
                    128 -> {
                        Timber.d("JZ56 from RF Garage Sensor rxed")
                    }
                    2 -> { // Used for Garage Controller!
                        Timber.d("JZ56 from RF Garage Controller rxed")
                        // A paired device of type 2 is added to the garage controller list.
                        // setMyGarageControllers saves and notifies only when the controller was
                        // new.
                        if (pairingStatus != null && (pairingStatus == 2)) { // RF Controller paired with Canbus
                            val isGCadded = master.myGarageRFControllers.addGarageController(GarageController(rfDeviceUid))
                            if (isGCadded) { // update UI when Garage Controllers[] new item is added
                                Timber.d("update due to garage controller added")
                                setMyGarageControllers(master.myGarageRFControllers)
                            }

                        }
                    }
                    3 -> {
                        Timber.d("JZ56 from RF Aircon Split rxed")
                    }
                    else -> Timber.d("JZ56 rxed from rfDeviceType=$rfDeviceType")
                }

                val intent: Intent
                // Type 4 goes to the zone sensor pairing receiver and every other type to the
                // general RF pairing receiver. Either way the frame is then passed on to
                // JsonBuilder.
                if (rfDeviceType == 4) {
                    intent = Intent("com.renrilin.advantage.zoneSensorRFPairingMessageReceived")
                    intent.putExtra("airconUid", sourceUid)
                    intent.putExtra("pairingStatus", pairingStatus)
                    intent.putExtra("channelNo", channelNo)
                    intent.putExtra("sensorUid", rfDeviceUid)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } else {
                    intent = Intent("com.renrilin.advantage.RFDevicePairingMessageReceived")
                    intent.putExtra("RFDeviceOriginUid", sourceUid)
                    intent.putExtra("pairingStatus", pairingStatus)
                    intent.putExtra("rfDeviceType", rfDeviceType)
                    intent.putExtra("channelNo", channelNo)
                    intent.putExtra("RFDeviceUid", rfDeviceUid)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
                parseResult = "Invalid"
            } else if (hexPairMatches(message,9,"27")) { // JZ58 RF device calibration

                // Calibration status and device type are read at offsets 11 and 13 and broadcast.
                // The frame is then passed on like the other RF frames.
                Timber.d("JZ58 received")
                val index = 11
                val calibrationStatus = parseHexByte(message, index)
                Timber.d("calibrationStatus = $calibrationStatus")
                val rfDeviceType = parseHexByte(message, index + 2)
                Timber.d("rfDeviceType = $rfDeviceType")

                val intent = Intent("com.renrilin.advantage.RFDeviceCalibrationMessageReceived")
                intent.putExtra("RFDeviceOriginUid", sourceUid)
                intent.putExtra("calibrationStatus", calibrationStatus)
                intent.putExtra("channelNo", rfDeviceType)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                parseResult = "Invalid"
            } else {
                parseResult = "Invalid"
            }

            // Merges the scratch info into the stored aircon. With hasAircons false, only the part
            // chosen by updateForCBZL is merged. hasAircons!! throws if the flag was never set.
            if (isAirconMessage) {

                if (master.system.hasAircons!!) {
                    if (updateAirconInfo(dataAircon, airconInfo)) {
                        DataPersister.getInstance(context).save(master, "handlerAirconCan")
                    }
                } else {

                    // no aircons in the system: only pass on the zone-link part of the status
                    val cbzlAirconInfo = AirconInfo()
                    cbzlAirconInfo.updateForCBZL(airconInfo)

                    val isUpdated = updateAirconInfo(dataAircon, cbzlAirconInfo)
                    DataPersister.isSystemACjson.set(false)
                    if (isUpdated) {
                        DataPersister.getInstance(context).save(master, "handlerAirconCan")
                    }
                }
            }

            // An empty result means the frame was handled. Anything else leaves the lock and goes
            // to JsonBuilder.
            if (parseResult.isEmpty()) {
                return true
            }
        } // synchronized

        return JsonBuilder.getInstance().processMessage(context, message)
    }

    /**
     * Parses a JSON map of aircon key to AirconData and handles only the first key in sorted
     * order, so a map with ac2 and ac1 handles only ac1. Any zone grouping fields are stored at
     * once. buildChangeList then runs under the lock and its list is returned. JSON syntax errors
     * and requests with nothing in them throw UartException.
     */
    fun processAirconMessageFromJSON(message: String?, dataFromMqtt: Boolean): ArrayList<String>? {
        var lastModAirconId: String? = null
        var newAirconData: AirconData? = null
        val updatedAirconData = AirconData("dummy")
        val collectionType: Type = object : TypeToken<TreeMap<String, AirconData>>() {}.type
        //parse the json.
        try {
            val airconListType: TreeMap<String, AirconData>? = gson.fromJson(message, collectionType)
            if (airconListType != null && airconListType.size > 0) {
                lastModAirconId = airconListType.firstKey()
                if (lastModAirconId != null) {
                    //we will only store a single aircon's data at a time
//first update the data class with the incoming data.
                    newAirconData = airconListType[lastModAirconId]
                    // Grouping is stored ahead of buildChangeList through a minimal AirconData
                    // that holds only grouping fields. processZoneGrouping inside buildChangeList
                    // then already finds the new links in store.
                    if (hasZoneFollowing(newAirconData)) {
//zone grouping is a special case here.  We create an airconData object that only has
// the zone group data.  Then we will update that into the main data store.
                        synchronized(DataRepository::class.java) {
                            val masterData: MasterData =
                                DataRepository.getMasterData(context!!)
                            val aircon = masterData.aircons[lastModAirconId]
                            if (aircon != null) {
                                val minimalAirconData = AirconData(aircon.info.uid)
                                for (zone in (newAirconData?.zones?.values ?: listOf()).filterNotNull()) {
//we only copy the zone grouping items to the new object.
                                    val newZone =
                                        ZoneData(ZoneData.getZoneKey(zone.number))
                                    newZone.updateZoneGroupingOnly(zone)
                                    minimalAirconData.zones?.put(newZone.getZoneKey(), newZone)
                                }
                                if (updateAircon(masterData, minimalAirconData)) {
                                    val persister =
                                        DataPersister.getInstance(context!!)
                                    persister.save(
                                        masterData,
                                        "processDataZoneGroupMessageFromJSON"
                                    )
                                }
                            }
                        }
                    }
                    // updatedAirconData exists only to test whether the request carries anything.
                    // A request that changes nothing in an empty AirconData is rejected.
                    if (updatedAirconData.update(newAirconData, null) == false
                    ) {
                        Timber.d("Valid JSON, but nothing useful there.")
                        throw UartException("Valid JSON, but nothing useful there.")
                    }
                }
            }
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

//now we have the updated data, get the current data stored and apply the changes.
        val changes: ArrayList<String>?
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context!!)
            // dataFromMqtt becomes useSanitiser, so only MQTT requests are sanitised.
            changes = buildChangeList(masterData, newAirconData, lastModAirconId, dataFromMqtt)
        }
        return changes
    }

    /**
     * Unlike the aircon path, a JSON syntax error here is logged and ignored rather than thrown.
     * MQTT data is sanitised before merging, and the system is saved only when updateSystem
     * reports a change.
     */
    fun processSystemMessageFromJSON(message: String?, dataFromMqtt: Boolean) {
        //parse the json.
        var systemData: SystemData
        try {
            systemData = gson.fromJson<SystemData>(message, SystemData::class.java)
        } catch (ex: JsonSyntaxException) {
            AppUtils.logError(ex)
            return
        }

        //now we have the updated data, apply the changes.
        if (dataFromMqtt) {
            systemData.sanitiseData()
        }
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context!!)
            if (updateSystem(masterData, systemData)) {
                //persist the data.
                val persister = DataPersister.getInstance(context!!)
                persister.save(masterData, "processDataSystemMessageFromJSON")
            }
        }
    }

    /**
     * Parses one AirconData and runs sensor pairing for it under the lock. JSON syntax errors and
     * unknown uids throw UartException.
     */
    fun processSingleAirconMessageFromJSON(message: String?) {
        //parse the json.
        var airconData: AirconData
        airconData = try {
            //incoming changes.
            gson.fromJson<AirconData>(message, AirconData::class.java)
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

        //now we have the updated data, apply the changes.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context!!)
            sendSensorPairing(masterData, airconData)
        }
    }

    /**
     * Merges the incoming aircon data over the new aircon data and works out the fan
     * and mode values to use.
     */
    fun computeUpdatedAircon(currentAircon: AirconData?, newAircon: AirconData?): AirconData? {
        // Returns the request with board-ready values; currentAircon is the request and newAircon
        // the stored aircon, and both must be non-null. The request laid over the stored aircon
        // decides fan and mode. autoAA becomes calculateFanSpeed's result with auto fan mode on,
        // or auto or high without it. myauto becomes its set mode or cool. processZoneGrouping
        // runs last and may send frames.
        if (currentAircon == null || newAircon == null) {
            return null
        }
        val computedAircon = AirconData(currentAircon.info.uid)
        computedAircon.update(currentAircon, null)
        if (currentAircon.info.fan != null) {
//we have fan in the incoming message, so we need to get the current
//myFanSpeedIsRunning value and store that.
            var currentSystemAircon = AirconData()
            currentSystemAircon.update(newAircon, null)
            currentSystemAircon.info.myFanSpeedIsRunning = currentAircon.info.fan == FanSpeed.autoAA
            // updateAirconInfo on the stored aircon sets myFanSpeedIsRunning to whether the
            // request asks for autoAA, and notifies listeners when that changes it.
            updateAirconInfo(newAircon, currentSystemAircon.info)
        }
        var updatedAircon = AirconData(newAircon.info.uid)
        updatedAircon.update(newAircon, null)
        updatedAircon.update(currentAircon, null)
        if (updatedAircon.info.fan == FanSpeed.autoAA) {
            if (updatedAircon.info.aaAutoFanModeEnabled != null && updatedAircon.info.aaAutoFanModeEnabled == true) {
                computedAircon.info.fan = calculateFanSpeed(updatedAircon)
                if (computedAircon.info.fan == null) {
                    return null
                }
            } else {
                if (updatedAircon.isAutoFanAvailable()) {
                    computedAircon.info.fan = FanSpeed.auto
                } else {
                    computedAircon.info.fan = FanSpeed.high
                }
            }
        }

//need to get the mode response in a modified form to account for the system setting
//mode to my auto.  If new mode = my auto, then send the set mode for my auto
//instead - or 'cool' if we don't know the last set mode or my auto mode is not running.
        if (updatedAircon.info.mode == AirconMode.myauto) {
            // Example: mode myauto, running, with set mode heat sends heat. A set mode of myauto,
            // an unknown set mode or MyAuto not running all send cool.
            if (updatedAircon.info.myAutoModeIsRunning != null &&
                updatedAircon.info.myAutoModeIsRunning == true
            ) {
                if (updatedAircon.info.myAutoModeCurrentSetMode != null) {
                    if (updatedAircon.info.myAutoModeCurrentSetMode != AirconMode.myauto) {
                        computedAircon.info.mode = updatedAircon.info.myAutoModeCurrentSetMode
                    } else {
                        //the set mode for myauto cannot be myauto, so set cool instead.
                        computedAircon.info.mode = AirconMode.cool
                    }
                } else {
//we don't know the preference for the mode for my auto - so default to cool.
                    computedAircon.info.mode = AirconMode.cool
                }
            } else {
                //my auto mode is not running - so default to cool.
                computedAircon.info.mode = AirconMode.cool
            }
        }
        //still need to work out the zone grouping stuff
        processZoneGrouping(currentAircon, computedAircon)
        return computedAircon
    }

    /**
     * Handles create, delete, run-now and update of one snapshot and returns its CAN list. It
     * returns null when the JSON has no snapshot id. A Gson syntax error is not caught here.
     */
    fun processSnapshotMessageFromJSON(
        message: String?,
        dataFromMqtt: Boolean
    ): ArrayList<String>? {
        //parse the json.
        val snapshot: Snapshot? = gson.fromJson(message, Snapshot::class.java)
        Timber.d("DBG DB processSnapShotMessageFromJSON")
        //sanity check
        if (snapshot == null || snapshot.snapshotId == null) {
            return null
        }
        if (dataFromMqtt) {
//we don't want to store can messages and aircons for snapshots arriving through
//mqtt. Instead, we will use the current local values for these.
            snapshot.CANmsgs = null
            snapshot.aircons = null
        }
        // The summary is never taken from the sender; new snapshots get one generated locally.
        snapshot.summary = null
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context!!)

            //actually do the update.
            var currentSnapshot: Snapshot? = masterData.snapshots[snapshot.snapshotId]
            // A delete for an unknown snapshot returns an empty list without creating anything.
            if (currentSnapshot == null) {
//this is a new snapshot
                if (snapshot.delete != null && snapshot.delete == true) {
//the snapshot doesn't exist locally, but the sender wants it deleted.  Nothing
//to do here.
                    Timber.d("DBG DB snapshot doesn't exist anyway, no need to delete anymore")
                    return ArrayList<String>()
                } else {
//create the new snapshot
                    Timber.d("DBG DB create a new snapshot and add to memory")
                    currentSnapshot = Snapshot()
                    masterData.snapshots[snapshot!!.snapshotId] = currentSnapshot
                    //set the can messages and aircon data, using the current local values, if
//the incoming snapshot doesn't have that data.
                    if (snapshot.aircons != null) {
                        // Frames and aircons come from the request when it carries a non-empty
                        // aircons map, and from current master data otherwise. Over MQTT aircons
                        // is already null by now, so local values are always used.
                        if (snapshot.aircons!!.size > 0) {
//done once when the snapshot is created.
                            currentSnapshot!!.CANmsgs = collectCanMessages(snapshot.aircons)
                            currentSnapshot.aircons = snapshot.aircons
                        } else {
                            currentSnapshot!!.CANmsgs = collectCanMessages(masterData.aircons)
                            currentSnapshot.initialiseAirconsCollection(masterData.aircons)
                        }
                    } else {
                        currentSnapshot!!.CANmsgs = collectCanMessages(masterData.aircons)
                        currentSnapshot.initialiseAirconsCollection(masterData.aircons)
                    }

                    //in case the system is Zone10, we need to do something different.
                    val systemFeatures: String? =
                        ActivityMain.getSystemFeature()
                    // generateSummaryForZone10e is used when the system feature string contains
                    // the checked marker. It is passed whether the first aircon is the other unit.
                    if (systemFeatures != null && systemFeatures!!.contains("zone10")) {
                        var zone10other = false
                        if (masterData.aircons.size > 0) {
                            zone10other =
                                AirconFunctions.isZone10OtherUnit(masterData.aircons[masterData.aircons.firstKey()])
                        }
                        //zone10 units use a separate summary method.
                        snapshot.summary = currentSnapshot!!.generateSummaryForZone10e(zone10other)
                    } else {
                        snapshot.summary = currentSnapshot!!.generateSummary()
                    }
                    Timber.d("DBG DB no of can messages:" + currentSnapshot.CANmsgs?.size)
                    Timber.d("DBG DB canMsg:" + currentSnapshot.CANmsgs)
                }
            } else {
                // Deleting removes the snapshot, notifies, saves and updates the count, then
                // returns an empty list.
                if (snapshot.delete != null && snapshot.delete == true) {
                    Timber.d("DBG DB delete snapshot: " + snapshot.snapshotId + " from memory")
                    masterData.snapshots.remove(snapshot.snapshotId)
                    //tell the notifier that data is updated..
                    val notifier = SnapshotNotifier.getInstance(context!!)
                    notifier.notifyChanged(context!!)
                    //now need to persist the data.
                    val persister = DataPersister.getInstance(context!!)
                    persister.save(masterData, "snapshotDelete")
                    updateSnapshotCount(masterData)
                    return ArrayList<String>()
                } else {
                    // runNow sends every stored frame one by one and raises an aircon change for
                    // the snapshot's first aircon. The merge below still runs afterwards.
                    if (snapshot.runNow != null && snapshot.runNow == true) {
                        if (currentSnapshot!!.CANmsgs != null) {
                            Timber.d("DBG DB runNow id:" + snapshot!!.snapshotId + ", CAN msgs size:" + currentSnapshot.CANmsgs?.size)
                            for (canMsg in currentSnapshot.CANmsgs!!) {
                                CanBus.getInstance().send(context!!, canMsg)
                                Timber.d("DBG DB canMsg:$canMsg")
                            }
                        } else {
                            Timber.d("DBG DB null CANmsgs @ runNow from id:" + snapshot.snapshotId)
                        }
                        //need to raise an alarm event here as well.
                        val airconData: AirconData? = currentSnapshot.aircons!![currentSnapshot.aircons!!.firstKey()]
                        if (airconData != null) {
                            AlarmScheduler.getInstance().handleAirconChange(context, airconData)
                            Timber.d("DBG DB (runNow) alarm event running snapshot id:" + currentSnapshot!!.snapshotId)
                        }
                    }
                }
            }

            // The incoming snapshot is merged into the stored one. Only a change notifies, saves
            // and refreshes the snapshot count.
            if (currentSnapshot!!.update(snapshot, null)) {
                Timber.d("DBG DB do broadcast in processSnapshotMessageFromJSON")
                //tell the notifier that data is updated..
                val notifier = SnapshotNotifier.getInstance(context!!)
                notifier.notifyChanged(context!!)
                val persister = DataPersister.getInstance(context!!)
                persister.save(masterData, "snapShotUpdate")
                updateSnapshotCount(masterData)
            }
            return currentSnapshot.CANmsgs
        }
    }

    /**
     * Stores zone grouping JSON for an aircon found by uid. It saves and broadcasts
     * zoneGroupingUpdate only when something changed.
     */
    fun processDataZoneGroupMessageFromJSON(message: String?) {
        //parse the json.
        var aircon: AirconData
        aircon = try {
            //incoming changes.
            gson.fromJson(message, AirconData::class.java)
        } catch (ex: JsonSyntaxException) {
            Timber.d("Failed to parse message")
            throw UartException("Failed to parse message")
        }

        //now we have the updated data, apply the changes.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context!!)
            if (updateAircon(masterData, aircon)) {
                //persist the data.
                val persister: DataPersister = DataPersister.getInstance(context!!)
                persister.save(masterData, "processDataZoneGroupMessageFromJSON")

                //tell fragment about the change.
                val intent = Intent("com.renrilin.advantage.zoneGroupingUpdate")
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            }
        }
    }

    /**
     * Removes a device id from the id lists and records it in deletedDevices with the current
     * time. deletedDevices holds at most 10 entries: below 10 the new id is added, and at 10 the
     * entry with the oldest timestamp is replaced. An id that is not in deviceIds changes nothing.
     */
    fun removeDevice(params: MutableMap<String, String?>) {
        val id = params["id"]
        if (id.isNullOrEmpty()) return

        Timber.d("removeDevice received, id: $id")
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context)

            val systemData = SystemData()
            systemData.update(masterData.system)

            systemData.deviceIds!!.let {
                if (it.contains(id)) {
                    systemData.deviceIds!!.remove(id)
                    if (systemData.deviceIdsV2!!.contains(id)) systemData.deviceIdsV2!!.remove(id)
                    if (systemData.deviceNames!!.containsKey(id)) systemData.deviceNames!!.remove(id)
                    if (systemData.deletedDevices.isNullOrEmpty() || !systemData.deletedDevices!!.containsKey(id)) {

                        if (systemData.deletedDevices == null) {
                            systemData.deletedDevices = HashMap()
                            systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                        } else {
                            // The map is rebuilt with the new id first, and every other stored
                            // entry is then copied over.
                            if (systemData.deletedDevices!!.size < 10) {
                                systemData.deletedDevices = HashMap()
                                systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                masterData.system.deletedDevices?.let {
                                    for (key in it.keys) {
                                        if (key != id)
                                            systemData.deletedDevices!![key] =
                                                masterData.system.deletedDevices!![key]!!
                                    }
                                }

                            } else {
                                if (systemData.deletedDevices!!.containsKey(id)) {
                                    systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                } else {
                                    // list is full: replace the entry with the oldest timestamp
                                    var key = ""
                                    // value starts at 0, so the first key is always taken, and a
                                    // later key replaces it only with a smaller timestamp.
                                    // Example: with ten entries, the one with the oldest
                                    // timestamp, say 100, is removed and the new id takes its
                                    // place, keeping ten.
                                    var value: Long? = 0L
                                    for (it2 in systemData.deletedDevices!!.keys) {
                                        if (value != null && value == 0L || systemData.deletedDevices!![it2]!! < value!!) {
                                            key = it2
                                            value = systemData.deletedDevices!![it2]
                                        }
                                    }
                                    systemData.deletedDevices!!.remove(key)
                                    systemData.deletedDevices!![id] = Calendar.getInstance().timeInMillis
                                }
                            }
                        }
                    }
                    if (updateSystem(masterData, systemData))
                        DataPersister.getInstance(context).save(masterData, "updateDeviceList")
                }
            }
        }
    }

    /**
     * Merges aircons and system from another MasterData into local data, only for keys that exist
     * locally. Zone grouping and sensor fields are cleaned first. Climate control and MyAuto
     * fields are dropped for some board types. Each aircon is then merged and the sensor pairings
     * resent.
     */
    fun mergeMasterData(sourceMasterData: MasterData) {

        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.getMasterData(context)

            sourceMasterData.aircons.keys.forEach { it ->
                val localAircon = masterData.aircons[it] ?: return@forEach
                val sourceAircon = sourceMasterData.aircons[it]!!
                // The source uid is cleared so the merge never replaces the local uid.
                sourceAircon.info.uid = null

                // Boards whose firmware fails the compatibility check lose all grouping: every
                // zone follows 0 and has an empty followers list.
                if (!AirconFunctions.isCbFirmwareCompatible(localAircon)) {

                    if (sourceAircon.zones != null) {

                        sourceAircon.zones!!.values.filterNotNull().forEach { z ->
                            z.following = 0
                            if (z.followers != null) {
                                z.followers!!.clear()
                            } else {
                                z.followers = ArrayList()
                            }
                        }
                    }

                } else {
                    if (sourceAircon.zones != null) {

                        sourceAircon.zones!!.keys.forEach { z ->

                            with(sourceAircon.zones!![z]) {
                                if (this != null) {

                                    // A source zone without a sensor clears the local zone's
                                    // sensor.
                                    if (this.sensorUid == null && localAircon.zones!![z] != null) {
                                        localAircon.zones!![z]!!.clearSensorData()

                                    }

                                    // A follow link is dropped when the zone is a local constant,
                                    // or when the local zone has a sensor or a non-zero type. A
                                    // null link becomes 0.
                                    if (this.following != null && this.following != 0) {
                                        if (this.number == null) {
                                            this.number = ZoneData.getZoneNumberFromKey(z)
                                        }

                                        if (localAircon.info.constant1 != null && localAircon.info.constant1!! == this.number) {
                                            this.following = 0
                                        }

                                        if (localAircon.info.constant2 != null && localAircon.info.constant2!! == this.number) {
                                            this.following = 0
                                        }

                                        if (localAircon.info.constant3 != null && localAircon.info.constant3!! == this.number) {
                                            this.following = 0
                                        }

                                        localAircon.zones!![z]?.let {
                                            //a sensor matching the zone has been found, so ok
                                            if (!it.sensorUid.isNullOrEmpty()) {

                                                this.following = 0
                                            } else if (it.type != null && it.type != 0) {
                                                this.following = 0
                                            }
                                        }
                                    }
                                    if (this.following == null || this.following == 0)
                                        this.following = 0

                                }

                            }

                        }

                        // Followers lists are rebuilt from the follow links: they are emptied
                        // first, then each following zone adds its key to its master's list once.
                        // Example: z02 and z03 following 1 give z01 the followers z02 and z03.
                        sourceAircon.zones!!.values.filterNotNull().forEach { z ->

                            if (z.followers != null) {
                                z.followers!!.clear()
                            } else {
                                z.followers = ArrayList()
                            }
                        }
                        sourceAircon.zones!!.keys.forEach { z ->

                            with(sourceAircon.zones!![z]) {
                                if (this != null && this.following != null && this.following != 0) {

                                    sourceAircon.zones!![ZoneData.getZoneKey(this.following)]?.let {
                                        if (it.followers != null) {
                                            if (!it.followers!!.contains(this.getZoneKey())) {
                                                it.followers!!.add(this.getZoneKey())
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // For board types 2, 3, 51 and 0, the climate control and MyAuto fields are
                // removed from the source, so a merge never switches those features on for such
                // boards.
                when (localAircon.info.cbType) {
                    2, 3, 51, 0 -> {
                        sourceAircon.info.climateControlModeEnabled = null
                        sourceAircon.info.climateControlModeIsRunning = null
                        sourceAircon.info.myAutoModeEnabled = null
                        sourceAircon.info.myAutoModeIsRunning = null
                        sourceAircon.info.myAutoModeCurrentSetMode = null
                        sourceAircon.info.myAutoCoolTargetTemp = null
                        sourceAircon.info.myAutoHeatTargetTemp = null
                    }
                }

                mergeAirconData(masterData, localAircon, sourceAircon)

                // Pairings are resent after each merged aircon, not once at the end.
                resendAllAircons(context)
            }

            updateSystem(masterData, sourceMasterData.system)
        }

    }

    /**
     * Restores an aircon from its quiet-night backup. mergeAircon supplies the backup laid over
     * aircon, with mode cool or myauto, and a non-null mode overrides that. With a null mode and a
     * myauto backup, MyAuto is set running on the stored aircon if enabled; otherwise the working
     * copy falls back to cool. Returns null when there is no backup.
     */
    fun applyAirconMode(aircon: AirconData?, mode: AirconMode?, record: Boolean?): AirconData? {
        val workAircon = mergeAircon(aircon!!.info.uid, aircon)
        if (workAircon == null) return null

        mode?.let {
            workAircon.info.mode = mode
        } ?: run {
            workAircon.info.mode?.let {
                if (it == AirconMode.myauto) {
                    if (aircon.info.myAutoModeEnabled == true) {
                        aircon.info.mode = AirconMode.myauto
                        aircon.info.myAutoModeIsRunning = true
                        aircon.info.myAutoModeCurrentSetMode = AirconMode.cool
                    } else {
                        workAircon.info.mode = AirconMode.cool
                    }
                }
            }
        }

        // A positive MyZone means that zone's temperature controls, so the aircon setTemp is
        // dropped from the working copy.
        workAircon.info.myZone?.let {
            if (it > 0) {
                workAircon.info.setTemp = null
            }
        }

        // The stored backup is deleted, and the quiet-night cancelled flag is set to record.
        // Callers thereby choose whether handleQuietNightMode may start again tonight.
        // aircon.info.uid!! and record!! throw on null.
        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            .saveAirconsBackupBeforeAutoMode(context, aircon.info.uid!!, null)

        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            .setQuietNightModeCancelled(context, aircon.info.uid!!, record!!)

        return workAircon
    }

    /**
     * Adds or updates this device's id, FCM token, name and notification version in the system
     * data, and saves and broadcasts the change if anything was updated.
     * @param uid the unique id of the device
     * @param fcmToken the FCM token of the device
     * @param deviceName - the name of the device
     * @param notificationVersion - the notification version of the device
     */
    fun registerDevice(uid: String, fcmToken: String, deviceName: String, notificationVersion: String) {
        // Each kind of entry that needs changing counts once: id, token, name, deleted-device
        // entry and notification version. The new maps and lists are built complete, with this
        // device's entry and then every other stored entry, before updateSystem merges them.
        var changeCount = 0
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)

            // build a temp mems system object for write the changes required
            val systemData = SystemData()

            // id not already present, add it
            if (masterData.system.deviceIds == null || !masterData.system.deviceIds!!.contains(uid)) {
                // A new device's id goes first in the rebuilt list, followed by the existing ids.
                systemData.deviceIds = ArrayList()
                systemData.deviceIds!!.add(uid)
                if (masterData.system.deviceIds != null) {
                    systemData.deviceIds!!.addAll(masterData.system.deviceIds!!)
                }
                ++changeCount
            }

            // if id is not already in the map, add it
            if (null == masterData.system.deviceIdsV2) {
                masterData.system.deviceIdsV2 = HashMap()
            }
            if (!masterData.system.deviceIdsV2!!.containsKey(uid) || !masterData.system.deviceIdsV2!!.containsKey(uid) || masterData.system.deviceIdsV2!![uid] != fcmToken) {
                if (null == systemData.deviceIdsV2) {
                    systemData.deviceIdsV2 = HashMap()
                }
                systemData.deviceIdsV2!![uid] = fcmToken
                if (masterData.system.deviceIdsV2 != null) for (id in masterData.system.deviceIdsV2!!.keys) if (id != uid) systemData.deviceIdsV2!![id] = masterData.system.deviceIdsV2!![id]!!
                ++changeCount
            }

            // if deviceName is not present in the previous set of names, add it
            if (null == masterData.system.deviceNames || !masterData.system.deviceNames!!.containsKey(uid) || !masterData.system.deviceNames!!.containsKey(uid) || masterData.system.deviceNames!![uid] != deviceName) {
                systemData.deviceNames = HashMap()
                systemData.deviceNames!![uid] = deviceName
                if (masterData.system.deviceNames != null) for (id in masterData.system.deviceNames!!.keys) if (id != uid) systemData.deviceNames!![id] = masterData.system.deviceNames!![id]!!
                ++changeCount
            }

            // if id is in the list of deleted devices, remove it
            if (masterData.system.deletedDevices != null && masterData.system.deletedDevices!!.containsKey(uid)) {
                // The deleted-device entry is removed directly from the stored map rather than
                // through systemData.
                masterData.system.deletedDevices!!.remove(uid)
                ++changeCount
            }
            if (masterData.system.deviceNotificationVersion == null || !masterData.system.deviceNotificationVersion!!.containsKey(uid) || masterData.system.deviceNotificationVersion!![uid] != notificationVersion) {
                systemData.deviceNotificationVersion = HashMap()
                systemData.deviceNotificationVersion!![uid] = notificationVersion
                if (masterData.system.deviceNotificationVersion != null) for (id in masterData.system.deviceNotificationVersion!!.keys) if (id != uid) systemData.deviceNotificationVersion!![id] = masterData.system.deviceNotificationVersion!![id]!!
                ++changeCount
            }
            if (changeCount != 0) {
                // The save and the remoteDataUpdate broadcast happen only when updateSystem
                // reports a change.
                if (updateSystem(masterData, systemData)) {
                    // persist the updated master data
                    DataPersister.getInstance(context).save(masterData, "addClientRecord")

                    val intent = Intent(
                            "com.renrilin.advantage.remoteDataUpdate")
                    val localBroadcastManager = LocalBroadcastManager.getInstance(context)
                    localBroadcastManager.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Round the given time to the nearest interval of 15 minutes
     * @param baseTime - the date time to start from
     */
    fun roundToQuarterHour(baseTime: Date): Calendar {
        // Example: 10:07 rounds to 10:00 and 10:08 to 10:15. For 10:53, 53 % 15 = 8, so 7 minutes
        // are added and Calendar rolls the time to 11:00. Seconds and milliseconds are then
        // cleared, so the result always falls on a quarter hour.
        val calendar = Calendar.getInstance()
        calendar.time = baseTime

        val minute = calendar.get(Calendar.MINUTE) % 15
        calendar.add(Calendar.MINUTE, if (minute < 8) -minute else 15 - minute)

        // Reset seconds and milliseconds
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Generate a JZ23 command for an Aircon and send it
     * @param context - used to send the command
     * @param aircon - the json structure that specifies the aircon info and status
     */
    fun sendJz23(context: Context, aircon: String?): String {
        // Builds and sends a JZ23 from the JSON aircon. An incomplete request sends nothing but
        // still raises an aircon change with AlarmScheduler. Returns the frame, or "" when none
        // was built.
        val intCmd = gson.fromJson(aircon, AirconData::class.java)
        var masterCan = buildJz23Activation(intCmd.info)
        if (masterCan.isEmpty()) {
            Timber.d("Invalid JZ23 generated, ignoring request to send")
        } else {
            CanBus.getInstance().send(context, masterCan)
            Timber.d("Sending JZ23 to UID - " + intCmd.info.uid + ":" + masterCan)
        }

        AlarmScheduler.getInstance().handleAirconChange(context, intCmd)
        return masterCan
    }

    /**
     * Resend the sensor pairing for all known aircons.
     * @param context - used to load the stored data
     */
    @Throws(UartException::class)
    fun resendAllAircons(context: Context?) {
        // Every stored aircon is passed as its own incoming data, so each zone's current sensor,
        // or a blank one, is sent again. A UartException from sendSensorPairing ends the loop and
        // releases the lock.
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context!!)

            for (toModify in masterData.aircons.values) {
                sendSensorPairing(masterData, toModify)
            }
        }
    }

    fun findFreeAirconName(allKnownAircons: Map<String, AirconData>): String? {
        // find the highest numbered "Aircon x" name in use, and suggest the one after it
        var found = false
        // The search runs from "Aircon 100" down to "Aircon 0" and stops at the first name in use.
        // Example: names "Aircon 2" and "Aircon 5" give "Aircon 6", no match gives "Aircon 1", and
        // "Aircon 100" in use gives null.
        var index = 101
        while (index > 0 && !found) {
            index--
            for (airconR in allKnownAircons.values) {
                if (airconR.info.name != null && airconR.info.name == "Aircon $index") {
                    found = true
                    break
                }
            }
        }
        var nextIndex = 1
        if (found) {
            nextIndex = 1 + index
        }
        // if we can't get a unique device name, then return null
        return if (nextIndex == 101) null else "Aircon $nextIndex"
    }

    /**
     * Send JZ57 message to can bus with calibration info
     * @param context the application context used to send the command once it is ready
     * @param jz57 the json data structure containing the calibration command
     */
    fun sendJz57(context: Context, jz57: String?): String {
        // Builds one JZ57 from JSON and sends it. A null parse sends nothing and returns "".
        val masterCan = StringBuffer()
        val intCmd = gson.fromJson(jz57, Jz57Message::class.java)
        if (intCmd != null) {
            val jz57Str = buildJz57Message(intCmd.uid, intCmd.calibrationControl, intCmd.upDownPosition, intCmd.channelNo)
            if (jz57Str.isEmpty()) {
                Timber.d("Invalid JZ57(2) generated, ignoring request to send")
            } else {
                masterCan.append(jz57Str)
                Timber.d("Sending JZ57(2) to UID - " + intCmd.uid + ":" + jz57Str)
                CanBus.getInstance().send(context, masterCan.toString())
            }
        }
        return masterCan.toString()
    }

    /**
     * Function to create a local time string "hh:mm a" from the provided latitude and longitude
     * @param lat the latitude
     * @param lng the longitude
     */
    fun formatSolarTime(lat: Double, lng: Double): String {
        // Runs the same SolarCalculator calculation that updateSunsetTime stores as the sunset
        // time, for today in the device time zone, and formats it like "06:42 PM".
        val location = SolarLocation(lat, lng)
        val calculator = SolarCalculator(location, TimeZone.getDefault())
        val cal = calculator.calculate(Calendar.getInstance())
        val sdfResult = SimpleDateFormat("hh:mm a", Locale.US)
        return sdfResult.format(cal.time)
    }


    /**
     * Send a command to enable or disable a measurement device
     * @param context the application context used to send the command once it is ready
     * @param dev the json data structure containing the pairing command
     */
    fun sendJz55Device(context: Context, dev: String?): String {
        // pairingControl fills the aircon id slot of buildJz55Message and rfDeviceType the
        // firmware slot. An rfDeviceType of 129 or 130 therefore gives the "07" prefix, and any
        // other value gives "08".
        val masterCan = StringBuffer()
        val intCmd = gson.fromJson(dev, Jz55Message::class.java)
        if (intCmd != null) {
            val jz55Str = buildJz55Message(intCmd.uid, intCmd.pairingControl, intCmd.rfDeviceType, intCmd.zoneChannelNo)
            if (jz55Str.isNullOrEmpty()) {
                Timber.d("Invalid JZ55(2) generated, ignoring request to send")
            } else {
                masterCan.append(jz55Str)
                Timber.d("Sending JZ55(2) to UID - " + intCmd.uid + ":" + jz55Str)
                CanBus.getInstance().send(context, masterCan.toString())
            }
        }
        return masterCan.toString()
    }

    /**
     * Disable all expired aircons
     * @param context - so that file system access can occur if info has changed
     */
    fun checkExpiredAircons(context: Context) {
        // Each stale aircon gets its own notification and is disabled. The map is re-sorted once
        // after the loop, and one save covers them all.
        synchronized(DataRepository::class.java) {

            // load the current set of all aircons
            val masterData = DataRepository.getMasterData(context)
            var isChange = false

            Timber.d("DBG checkTimer called")

            for (key in masterData.aircons.keys) {
                val aircon: AirconData? = masterData.aircons[key]

                // check to see if this aircon is now expired
                if (isStaleAircon(aircon)) {
                    Timber.d(
                        "\n    \n    \n    !!!!!!!!!!!!!!!!!!!Aircon is expired!!!!!!!!!!!!!!!!!!!!!!!!!! key:$key(${aircon!!.info.uid})\n    \n    \n    ".trimIndent()
                    )
                    Timber.d("Aircon is expired - $key")
                    SnapshotNotifier.getInstance(context).notifyChanged(context)
                    aircon.info.enabled = false
                    isChange = true
                }
            }

            // re-write the list of aircons if required
            if (isChange) {
                masterData.sortAircons(false)
                // save the changes
                DataPersister.getInstance(context).save(masterData, "Timer")
            }
        }
    }

    /**
     *  Build a list of commands to update all zone channels to be on or off, and send them
     */
    fun sendZoneCommands(context: Context, jz55: String?, enable: Boolean): String {
        // Builds one JZ55 per zone, with 1 or 0 in the aircon id slot for enable or disable and
        // 129 in the firmware slot, so every frame starts with "07". The frames are joined without
        // separators and sent in one call, only when at least one was built.
        val masterCan = StringBuffer()
        var changeMade = false
        val intCmd = gson.fromJson(jz55, AirconData::class.java)
        for (key in intCmd.zones!!.keys) {
            val zone = intCmd.zones!![key] ?: continue
            val jz55Message: String? = if (enable) {
                buildJz55Message(
                    intCmd.info.uid, 1,
                    129, zone.number
                )
            } else {
                buildJz55Message(
                    intCmd.info.uid, 0,
                    129, zone.number
                )
            }
            if (jz55Message.isNullOrEmpty()) {
                Timber.d("Invalid JZ55 generated, ignoring request to send")
            } else {
                masterCan.append(jz55Message)
                Timber.d("Sending JZ55 to UID - " + intCmd.info.uid + ":" + jz55Message)
                changeMade = true
            }
        }

        // send the command once they have all been prepared and added
        if (changeMade) {
            CanBus.getInstance().send(context, masterCan.toString())
        }
        return masterCan.toString()
    }

    /**
     * Starts the light alarms scheduled for this minute. Each alarm's lights are queued for a
     * query, its timer is switched off so it fires once, and it is pushed through
     * HandlerLights.updateAlarm. The query is sent once at the end. The result is sendQuery's
     * answer, or false when nothing was due.
     */
    fun startScheduledLights(context: Context): Boolean {
        val timeCal = Calendar.getInstance()

        val currentMins =
            Snapshot.getCurrentMinutesOfTheDay(timeCal!!)

        // Calendar: Sunday=1, Monday=2, Tuesday=3, Wednesday=4, Thursday=5, Friday=6, Saturday=7
        val currentDay = timeCal.get(Calendar.DAY_OF_WEEK)

        var result = false
        var alarmsNeedQuery = false

        synchronized(DataRepository::class.java) {
            val data = DataRepository.getMasterData(context)
            for (id in data.myLights.alarmsOrder!!) {
                val scene = data.myLights.getAlarm(id)
                val state = Scene.sceneIsScheduledAtGivenTime(scene, currentDay, currentMins)

                if (state == Snapshot.ScheduleState.startTimeIsScheduled) {
                    val lights = scene!!.lights!!.values.filterNotNull()
                    for (ld in lights) {
                        commandSender.addLightToQuery(ld.id)
                        alarmsNeedQuery = true
                    }
                    // disable the alarm's timer
                    scene.timerEnabled = false
                    val alarmJson = Gson().toJson(scene)
                    val handlerLights = HandlerLights.instance
                    try {
                        handlerLights.updateAlarm(context, alarmJson)
                    } catch (e: UartException) {
                        AppUtils.recordError(e)
                    }
                    val logMsg = "Light alarm start, " + scene.id + " - " + scene.name
                    KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).sendDebugLog(logMsg, "T")
                }
            }
            if (alarmsNeedQuery) {
                result = commandSender.sendQuery(context)
            }
        }
        return result
    }

    /** Sends a scene's settings for the aircon stored under [acKey]; the stored aircon takes them. */
    @Throws(UartException::class)
    fun runSceneAircon(data: MasterData, acKey: String, change: AirconData) {
        // Does not take the DataRepository lock itself; the caller passes the master data it works
        // on.
        buildChangeList(data, change, acKey, false)
    }

    /**
     * Sends an off request through buildChangeList, then writes off into the stored aircon and
     * saves. This happens even if buildChangeList threw and the error was only recorded.
     */
    fun turnAirconOff(acKey: String) {
        val lightData = DataPersister.getInstance(MyApp.appContext)
        synchronized(DataRepository::class.java) {
            val data = DataRepository.getMasterData(MyApp.appContext)
            val aircon = data.aircons[acKey]
            if (aircon != null) {
                val change = AirconData(aircon.info.uid)
                change.info.state = OnOffState.off
                try {
                    buildChangeList(data, change, acKey, false)
                } catch (e: UartException) {
                    AppUtils.recordError(e)
                }
                aircon.info.update(change.info, null)
                lightData.save(data, "AirconOffDueToBadPV")
            }
        }
    }

    /**
     * For each aircon in active climate mode, picks the open non-type-0 zone furthest from its set
     * temperature and makes it the MyZone. In heat the distance is set minus measured, otherwise
     * measured minus set, and only positive distances count. Example in cool: zone 2 at 26 with
     * set 23 (distance 3) beats zone 4 at 27 with set 25 (distance 2), so MyZone becomes 2.
     */
    fun applyClimateControl(context: Context?) {
        synchronized(DataRepository::class.java) {
            val data = DataRepository.getMasterData(context!!)
            for (key in data.aircons.keys) {
                val aircon = data.aircons[key]
                if (aircon != null) {
                    if (isActiveClimateMode(aircon)) {
                        aircon.info.climateControlModeIsRunning = true
                        var maxZone = 0
                        var maxZoneTemp = 0.0F
                        if (aircon.info.setTemp != null
                            && aircon.zones != null
                            && aircon.zones!!.size > 0
                        ) {
                            for (zoneIdx in aircon.zones!!.keys) {
                                val zone = aircon.zones!![zoneIdx] ?: continue
                                if (zone.type == null || zone.state == null || zone.setTemp == null || zone.measuredTemp == null || zone.number == null || aircon.info.mode == null) {
                                    continue
                                }
                                if (zone.type!! == 0
                                    || zone.state != OpenCloseState.open
                                ) {
                                    continue
                                }
                                val diff: Float =
                                    if (aircon.info.mode == AirconMode.heat) {
                                        zone.setTemp!! - zone.measuredTemp!!
                                    } else {
                                        zone.measuredTemp!! - zone.setTemp!!
                                    }
                                if (diff > maxZoneTemp) {
                                    maxZoneTemp = diff
                                    maxZone = zone.number!!
                                }
                            } // end zone loop
                            if (maxZone != 0 && maxZone != aircon.info.myZone) {
                                val change = AirconData()
                                change.info.myZone = maxZone
                                // buildChangeList may throw UartException, which is not caught
                                // here.
                                buildChangeList(data, change, key, false)
                                Timber.d(
                                    "Climate Control: Change MyZone from " + aircon.info.myZone + " to " + maxZone
                                )
                            }
                        }
                    } else {
                        aircon.info.climateControlModeIsRunning = false
                    }
                }
            }
        }
    }

    /**
     * Clears master data and marks init as in progress. refreshFromMaster then reports needsUpdate
     * false until clearInstance resets the flag.
     */
    fun resetMasterData(masterData: MasterData) {
        // Clear everything in the existing master data
        masterData.clear()
        // Reset special flags
        masterData.oneAirconOnly = false
        masterData.multipleAirconDetectedOnOneAirconOnlySystem = false
        masterData.system.mid = "11111"

        initInProgress.set(true)
    }

    /**
     * Runs MyAuto for each aircon that has it enabled, is in myauto mode and is not in quiet
     * night. Open non-type-0 zones at or above the cool target plus 0.5 need cooling, and zones
     * below the heat target need heat. The larger group wins, with ties going to cool. Example
     * with targets 24 and 20: zones at 25, 19 and 18 give one cool and two heat, so the mode is
     * heat, MyZone is the zone at 18 and setTemp is 20.
     */
    fun applyMyAutoMode(context: Context) {
        synchronized(DataRepository::class.java) {
            val data = DataRepository.getMasterData(context)
            for (key in data.aircons.keys) {
                val aircon = data.aircons[key]
                if ((aircon != null) && (aircon.info.myAutoModeEnabled == true) &&
                    (aircon.info.mode == AirconMode.myauto) && (aircon.info.quietNightModeIsRunning != true)) {
                    // check if the current temp is outside the range of the set points and if so set the appropriate mode
                    aircon.info.myAutoModeIsRunning = true

                    // first ensure that the target temps are valid
                    if (!AirconData.isMyAutoRangeValid(
                            aircon.info.myAutoCoolTargetTemp,
                            aircon.info.myAutoHeatTargetTemp
                        )
                    ) {
                        // if not, set them back to the defaults
                        aircon.info.myAutoCoolTargetTemp = 24
                        aircon.info.myAutoHeatTargetTemp = 20
                    }
                    // myZone!! throws when the aircon has no MyZone. The stored MyZone is also the
                    // fallback MyZone when no zone is out of range.
                    var heatMaxZone = aircon.info.myZone!!
                    var coolMaxZone = aircon.info.myZone!!
                    var coolMaxZoneTemp = 0.0F
                    var heatMaxZoneTemp = 0.0F
                    var coolZoneCount = 0
                    var heatZoneCount = 0
                    if (aircon.zones!!.size > 0
                    ) {
                        for (zoneIdx in aircon.zones!!.keys) {
                            val zone = aircon.zones!![zoneIdx] ?: continue
                            if (zone.type == null || zone.state == null || zone.measuredTemp == null || zone.number == null
                            ) {
                                continue
                            }
                            if (zone.type!! == 0 || zone.state != OpenCloseState.open
                            ) {
                                continue
                            }
                            if (zone.measuredTemp!! >= (aircon.info.myAutoCoolTargetTemp!! + 0.5f)
                            ) {
                                // a zone that exceeds the cool target needs cooling
                                coolZoneCount++
                                val coolDiff: Float =
                                    zone.measuredTemp!! - (aircon.info.myAutoCoolTargetTemp!! + 0.5f)
                                if (coolDiff > coolMaxZoneTemp) {
                                    coolMaxZoneTemp = coolDiff
                                    coolMaxZone = zone.number!!
                                }
                            } else if (zone.measuredTemp!! < (aircon.info.myAutoHeatTargetTemp!!)) {
                                heatZoneCount++
                                val heatDiff: Float =
                                    (aircon.info.myAutoHeatTargetTemp!!) - zone.measuredTemp!!
                                if (heatDiff > heatMaxZoneTemp) {
                                    heatMaxZoneTemp = heatDiff
                                    heatMaxZone = zone.number!!
                                }
                            }
                        } // end zone loop

                        val change = AirconData()
                        change.updateForSnapshot(aircon)
                        if (coolZoneCount > 0 || heatZoneCount > 0) {
                            if (heatZoneCount > coolZoneCount) {
                                change.info.myAutoModeCurrentSetMode = AirconMode.heat
                                change.info.myZone = heatMaxZone
                                change.info.setTemp = aircon.info.myAutoHeatTargetTemp!!.toFloat()
                            } else {
                                change.info.myAutoModeCurrentSetMode = AirconMode.cool
                                change.info.myZone = coolMaxZone
                                change.info.setTemp = aircon.info.myAutoCoolTargetTemp!!.toFloat()
                            }
                        } else {
                            // no zone is outside the range: keep heating if already heating, else cool
                            if (aircon.info.myAutoModeCurrentSetMode != null && aircon.info.myAutoModeCurrentSetMode == AirconMode.heat) {
                                change.info.myZone = heatMaxZone
                                change.info.setTemp = aircon.info.myAutoHeatTargetTemp!!.toFloat()
                            } else {
                                change.info.myAutoModeCurrentSetMode = AirconMode.cool
                                change.info.myZone = coolMaxZone
                                change.info.setTemp = aircon.info.myAutoCoolTargetTemp!!.toFloat()
                            }
                        }

                        // make the setTemp and zone temp the same for climate control zones
                        for (zoneIdx in aircon.zones!!.keys) {
                            val zone = aircon.zones!![zoneIdx] ?: continue
                            if (zone.type == null || zone.type!! == 0
                            ) {
                                continue
                            }
                            change.zones!![zoneIdx]?.setTemp = change.info.setTemp
                        } // end zone loop

                        // a myZone of 0 is sent as null
                        if (change.info.myZone == 0) {
                            change.info.myZone = null
                        }
                        buildChangeList(data, change, key, false)
                    }
                } else if (aircon != null) {
                    // An aircon not running MyAuto has its running flag cleared, and its set mode
                    // follows the current mode.
                    aircon.info.myAutoModeIsRunning = false
                    aircon.info.myAutoModeCurrentSetMode = aircon.info.mode
                }
            }
        }
    }

    /**
     * Stores location and sunset time together. A missing or empty sunset time skips the location
     * as well.
     */
    fun updateLocationAndSunset(
        context: Context?,
        postCode: String?,
        country: String?,
        latitude: Double?,
        longitude: Double?,
        sunsetTime: String?
    ) { // Update location and sunset in memory then also store on disk
        if (sunsetTime == null || sunsetTime.isEmpty()) {
            return
        }
        val tempLightsSys = LightsSystem()
        tempLightsSys.sunsetTime = sunsetTime
        val tempSysData = SystemData()
        tempSysData.country = country
        tempSysData.postCode = postCode
        tempSysData.latitude = latitude
        tempSysData.longitude = longitude
        Timber.d("DBG location sunset time: $sunsetTime")

        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context!!)
            // update sunset time in memory. Do separate to below to ensure both occur
            var changed = masterData.myLights.system!!.update(tempLightsSys, null)
            // updateSystem is called before "|| changed", so it always runs even when the sunset
            // update already changed something.
            changed = updateSystem(
                masterData,
                tempSysData
            ) || changed

            // if something changed then store on disk
            if (changed) {
                DataPersister.getInstance(context!!).save(
                    masterData,
                    "storeSunsetTime"
                )
            }
        }
    }

    /**
     * Sends the board-ready form of the in-memory aircon and reports the change to AlarmScheduler.
     * computeUpdatedAircon is given a copy as the request, so fan and mode come out in the form
     * the board takes. Nothing is sent without a state and a mode.
     */
    fun applyAirconUpdate(context: Context, airconInMemory: AirconData) {
        synchronized(DataRepository::class.java) {
            val aircon = getInstance()
            val airconCancel = AirconData()
            airconCancel.update(airconInMemory, null)
            val airconUpdate: AirconData? =
                aircon.computeUpdatedAircon(airconCancel, airconInMemory) // only get differences
            if (airconUpdate == null || airconUpdate.info.state == null || airconUpdate.info.mode == null) {
                return
            }

            val canCommand = aircon.encodeAirconState(airconUpdate.info)
            CanBus.getInstance()?.send(context, canCommand)

            // reset any to null if same as in memory, so will not try to send again - otherwise will constantly try to send
            if (airconUpdate.info.state != null && airconUpdate.info.state == airconInMemory.info.state) {
                airconUpdate.info.state = null
            }
            if (airconUpdate.info.mode != null && airconUpdate.info.mode == airconInMemory.info.mode) {
                airconUpdate.info.mode = null
            }
            if (airconUpdate.info.fan != null && airconUpdate.info.fan == airconInMemory.info.fan) {
                airconUpdate.info.fan = null
            }
            if (airconUpdate.info.setTemp != null && airconUpdate.info.setTemp == airconInMemory.info.setTemp) {
                airconUpdate.info.setTemp = null
            }
            if (airconUpdate.info.myZone != null && airconUpdate.info.myZone == airconInMemory.info.myZone) {
                airconUpdate.info.myZone = null
            }
            if (airconUpdate.info.freshAirStatus != null && airconUpdate.info.freshAirStatus == airconInMemory.info.freshAirStatus) {
                airconUpdate.info.freshAirStatus = null
            }
            // Configuration and zone fields are stripped before the change goes to AlarmScheduler,
            // so only aircon-level differences are reported.
            airconUpdate.info.noOfZones = null
            airconUpdate.info.noOfConstants = null
            airconUpdate.info.constant1 = null
            airconUpdate.info.constant2 = null
            airconUpdate.info.constant3 = null
            for (zone in airconUpdate.zones!!.values.filterNotNull()) {
                zone.maxDamper = null
                zone.minDamper = null
                zone.motionConfig = null
                zone.state = null
                zone.setTemp = null
                zone.value = null
            }

            airconUpdate.info.uid = airconInMemory.info.uid
            val alarmScheduler: AlarmScheduler = AlarmScheduler.getInstance()
            if (alarmScheduler != null) {
                alarmScheduler.handleAirconChange(context, airconUpdate)
            }
        }
    }

    /**
     * Drives quiet night from the clock; the window runs from 22:00 inclusive to 06:00 exclusive.
     * 23:30 is minute 1410 and inside, 05:59 is 359 and inside, and 06:00 is 360 and outside.
     * Inside the window, a running quiet night is reapplied if the settings drifted; outside, it
     * ends and the backup is restored. A quiet night that is not running starts inside the window
     * only for an aircon that is on, cooling and not cancelled tonight.
     */
    fun handleQuietNightMode(context: Context) {
        val calNow = Calendar.getInstance()
        val currentTime = Snapshot.getCurrentMinutesOfTheDay(calNow)
        synchronized(DataRepository::class.java) {

            val masterData = DataRepository.getMasterData(context)
            for (airconUidToCheck in masterData.aircons.keys) {
                var airconUpdate: AirconData? = null
                val airconMemory = masterData.aircons[airconUidToCheck]!!
                if (airconMemory.info.quietNightModeEnabled != null && airconMemory.info.quietNightModeEnabled!!) { // quiet night mode enabled
                    // The cancelled flag is read per aircon from SharedPreferencesStore. It stays
                    // set until the daytime branch resets it.
                    val quietNightMode: Boolean = SharedPreferencesStore.isQuietNightModeCancelled(
                        context,
                        airconMemory.info.uid!!
                    )
                    if (airconMemory.info.quietNightModeIsRunning != null && airconMemory.info.quietNightModeIsRunning!!) {  // quiet night mode is currently running, so check it has now finished
                        if (currentTime >= QUIET_START_MINUTES || currentTime < QUIET_END_MINUTES) { // it is between 10pm and 6am, so keep the quiet settings applied
                            // The quiet settings are rebuilt in airconUpdate if any drifted: a
                            // mode other than vent, a MyZone-0 setTemp other than 16, a type-0
                            // zone not at 100 or another zone not at 16. airconUpdate is created
                            // from memory only when first needed.
                            if (airconMemory.info.mode != null && airconMemory.info.mode != AirconMode.vent) {
                                airconUpdate = AirconData(airconMemory.info.uid)
                                airconUpdate.update(airconMemory, null)
                                airconUpdate.info.mode = AirconMode.vent
                            }
                            if (airconMemory.info.myZone != null && airconMemory.info.myZone == 0
                                && airconMemory.info.setTemp != 16f
                            ) {
                                if (airconUpdate == null) {
                                    airconUpdate = AirconData(airconMemory.info.uid)
                                    airconUpdate.update(airconMemory, null)
                                }
                                airconUpdate.info.setTemp = 16f
                            }
                            // zones of type 0 go back to 100%, other zones back to 16 degrees
                            for (key in airconMemory.zones!!.keys) {
                                val zone = airconMemory.zones!![key]
                                if (zone != null && zone.type != null) {
                                    if (zone.type == 0) {
                                        if (zone.value != null && zone.value != 100) {
                                            if (airconUpdate == null) {
                                                airconUpdate = AirconData(airconMemory.info.uid)
                                                airconUpdate.update(airconMemory, null)
                                            }
                                            airconUpdate.zones!![key]?.value = 100
                                        }
                                    } else if (zone.setTemp != null && zone.setTemp != 16f) {
                                        if (airconUpdate == null) {
                                            airconUpdate = AirconData(airconMemory.info.uid)
                                            airconUpdate.update(airconMemory, null)
                                        }
                                        airconUpdate.zones!![key]?.setTemp = 16f
                                    }
                                }
                            }
                            if (airconUpdate != null) {
                                airconUpdate = computeUpdatedAircon(airconUpdate, airconMemory) // only get differences
                            }
                        } else {  // reverse the command
                            // Ending quiet night restores through applyAirconMode with record
                            // false, so the cancelled flag is cleared and quiet night may start
                            // again next night.
                            airconMemory.info.quietNightModeIsRunning = false
                            val airconRestore = applyAirconMode(airconMemory, null, false)
                            if (airconRestore != null) {
                                val quietNightModeCancel = AirconData(airconMemory.info.uid)
                                quietNightModeCancel.update(airconMemory, null)
                                quietNightModeCancel.update(airconRestore, null)
                                airconUpdate = computeUpdatedAircon(
                                    quietNightModeCancel,
                                    airconMemory
                                ) // only get differences
                            }
                        }
                    } else {  // quiet night is not yet running
                        // In the daytime window a set cancelled flag is reset for the next night.
                        if (currentTime < QUIET_START_MINUTES && currentTime >= QUIET_END_MINUTES) {  // it is between 6am and 10pm
                            if (quietNightMode) {
                                KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                    .setQuietNightModeCancelled(
                                        context,
                                        airconMemory.info.uid!!,
                                        false
                                    ) // reset for next time
                            }
                        } else { // between 10pm and 6am, so set the current mode to quiet mode
                            if (!quietNightMode) {  // only take action if user has not already cancelled quiet for this aircon - which will remain set until time goes between 6am and 10pm
                                // only take action if the aircon is on and cooling
                                if (airconMemory.info.state != null && airconMemory.info.mode != null) {
                                    if (airconMemory.info.state == OnOffState.on
                                        && (airconMemory.info.mode == AirconMode.cool
                                                || airconMemory.info.mode == AirconMode.myauto && airconMemory.info.myAutoModeCurrentSetMode != null && airconMemory.info.myAutoModeCurrentSetMode == AirconMode.cool)
                                    ) {

                                        // store settings so can be restored later
                                        airconMemory.info.quietNightModeIsRunning = true

                                        // first store zone settings and mode so they can be restored
                                        val airconWithZonesCollapsed =
                                            AirconData()
                                        airconWithZonesCollapsed.updateForAutoModeBackup(
                                            airconMemory
                                        )
                                        airconWithZonesCollapsed.info.mode = airconMemory.info.mode
                                        // The backup goes into airconsByUid, which mergeAircon
                                        // reads, and into SharedPreferencesStore, which
                                        // handleCanMessage reads when an unknown board reports in.
                                        airconsByUid.put(airconMemory.info.uid!!, airconWithZonesCollapsed)
                                        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                                            .saveAirconsBackupBeforeAutoMode(
                                                context,
                                                airconMemory.info.uid!!,
                                                airconWithZonesCollapsed
                                            )

                                        // then change the mode and temperature, but not the state (on/off)
                                        airconUpdate = AirconData()
                                        // Only mode, setTemp and zones change; the on or off state
                                        // is left as it is.
                                        airconUpdate.update(airconMemory, null)
                                        airconUpdate.info.mode = AirconMode.vent
                                        airconUpdate.info.setTemp = 16f

                                        // zones of type 0 open to 100%, other zones set to 16 degrees
                                        if (airconUpdate.zones!!.size > 0) {
                                            for (key in airconUpdate.zones!!.keys) {
                                                if (airconUpdate.zones!![key] != null) {
                                                    if (airconUpdate.zones!![key]!!.type !=
                                                        null
                                                    ) {
                                                        if (airconUpdate.zones!![key]!!.type !=
                                                            0) {
                                                            airconUpdate.zones!![key]!!.setTemp =
                                                                16f
                                                        } else {
                                                            airconUpdate.zones!![key]!!
                                                                .value = 100
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // finally, if anything changed then send the zone commands followed by the aircon command
                    if (airconUpdate != null) {
                        // first any specified zone values
                        if (airconUpdate.zones!!.size > 0) {
                            // Zone frames that carry values go out before the aircon frame, each
                            // built from the quiet-night zone settings.
                            for (key in airconUpdate.zones!!.keys) {
                                val zone = airconUpdate.zones!![key]
                                if (zone != null && zone.value != null) {
                                    // value for logging
                                    val value = zone.value

                                    val zoneUpdate = JsonBuilder.getInstance().buildJz10Message(
                                        airconMemory.info.uid,
                                        zone
                                    )
                                    CanBus.getInstance().send(context, zoneUpdate)
                                    Timber.d(
                                        "Sending JZ10(2) for UID - " + airconMemory.info.uid + " - zone " + zone.number
                                                + ", " + value + "% :" + zoneUpdate
                                    )
                                }
                            }
                        }
                        // The aircon frame is built from computeUpdatedAircon's board-ready
                        // result. The uid is then set again for AlarmScheduler.
                        airconUpdate = computeUpdatedAircon(airconUpdate, airconMemory) // just get differences
                        val canCommand = encodeAirconState(airconUpdate!!.info)
                        CanBus.getInstance().send(context, canCommand)

                        airconUpdate.info.uid =
                            airconMemory.info.uid
                        AlarmScheduler.getInstance().handleAirconChange(context, airconUpdate)
                    }
                } else { // quiet night mode disabled or not set, so it is not running
                    airconMemory.info.quietNightModeIsRunning = false
                }
            }
        }
    }

    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    /*----------------------------------------------------   Sending serial messages    ---------------------------------------------------*/
    /*----------------------------------------------------------------------------------------------------------------------------------------*/

    //-------------  Refresh the aircon system from the master data

    fun refreshFromMaster(masterData: MasterData): Boolean{
        // needsUpdate is true only when initInProgress is clear and VersionCheckThread reports the
        // app available. handleCanMessage calls this on every valid JZ17.
        val systemData = SystemData()
        val versionChecker = VersionCheckThread.getInstance(context)
        systemData.needsUpdate = (!initInProgress.get()) && versionChecker.isAppAvailable(context)
        return updateSystem(masterData, systemData)
    }



    /**
     * Merges the info into the aircon and notifies listeners on change. A null aircon returns
     * false; a null info with a non-null aircon throws.
     */
    fun updateAirconInfo(aircon: AirconData?, aircon_info: AirconInfo?): Boolean {
        var update_complete = false
        if (aircon != null && aircon.info.update(aircon_info!!, null)) {
            SnapshotNotifier.getInstance(context).notifyChanged(context)
            update_complete = true

        }
        return update_complete
    }
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    /*----------------------------------------------------   Snapshot and Schedule runners    --------------------------------------------------*/
    /*----------------------------------------------------------------------------------------------------------------------------------------*/
    //-------------  Check through the scenes to see if any have stop or start times scheduled now, stop the aircons or run the scenes
    fun checkSceneSchedules(context: Context) {
        // Handles scene stop and start times for this minute. current_aircon_state is true when
        // the first aircon is off, and stops are skipped then. On a stop, every aircon leaves
        // quiet night through applyAirconMode and gets an off frame built by computeUpdatedAircon.
        // Quiet-night aircons also get zone frames at 16 degrees or 100 percent. Each scene
        // starting now is resolved and sent through HandlerLights and then checkAndRunScene.
        val current_time: Calendar = Calendar.getInstance()
        val time_now: Int = Snapshot.getCurrentMinutesOfTheDay(current_time)
        val day: Int = current_time[Calendar.DAY_OF_WEEK]
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)
            val comms: FirebaseComms = KoinJavaComponent.get(
                FirebaseComms::class.java
            )
            val current_aircon_state = if (masterData.aircons.size > 0) masterData.aircons[masterData.aircons.firstKey()]?.info?.state == OnOffState.off else false
            val stopped_scenes = StringBuilder()
            var first_scene = true
            var stop_scheduled = false
            for (sceneId in masterData.myScenes.scenesOrder!!) {
                val scene = masterData.myScenes.getScene(sceneId)
                // All scene ids stopping now are joined with ", " for a single debug log line.
                if (Scene.sceneIsScheduledAtGivenTime(scene, day, time_now) == Snapshot.ScheduleState.stopTimeIsScheduled) {
                    if (first_scene) {
                        first_scene = false
                    } else {
                        stopped_scenes.append(", ")
                    }
                    stopped_scenes.append(sceneId)
                    stop_scheduled = true
                }
            }
            if (stop_scheduled && !current_aircon_state) {
                for (aircon in masterData.aircons.values.filterNotNull()) {
                    // Quiet night mode is switched off before the aircon is stopped
                    val quiet_night_aircon: AirconData? = if (aircon.info.quietNightModeIsRunning == true) {
                        // applyAirconMode with record false restores the zones saved before quiet
                        // night and clears the cancelled flag before the off frame is built.
                        aircon.info.quietNightModeIsRunning = false
                        applyAirconMode(aircon, null, false)
                    } else {
                        null
                    }
                    val airconJob = AirconData()
                    airconJob.update(aircon, null)
                    if (quiet_night_aircon != null) {
                        airconJob.update(quiet_night_aircon, null)
                    }
                    airconJob.info.state = OnOffState.off
                    val updatedAirconJob = computeUpdatedAircon(airconJob, aircon)!!
                    val jobAircon = encodeAirconState(updatedAirconJob.info)
                    val canBus = CanBus.getInstance()
                    canBus.send(context, jobAircon)
                    if (quiet_night_aircon != null) {
                        if (airconJob.zones!!.size > 0) {
                            for (zoneKey in airconJob.zones!!.keys) {
                                val zone = airconJob.zones!![zoneKey]
                                if (zone != null) {
                                    val type = zone.type
                                    // Type 0 zones are opened to 100%, other zones get a set temperature of 16
                                    if (type != null) {
                                        if (type != 0) {
                                            zone.setTemp = 16.0f
                                        } else {
                                            zone.value = 100
                                        }
                                    }
                                    val jobZone = JsonBuilder.getInstance().buildJz10Message(aircon.info.uid, zone)
                                    canBus.send(context, jobZone)
                                    Timber.d(
                                        "Sending JZ10(1) for UID - " + aircon.info.uid + " - zone " + zone.number + ", " + zone.value + "% :" + jobZone
                                    )
                                }
                            }
                        }
                    }
                    val updatedAirconData = AirconData()
                    if (quiet_night_aircon != null) {
                        updatedAirconData.update(updatedAirconJob, null)
                    }
                    val updatedAirconInfo = updatedAirconData.info
                    updatedAirconInfo.uid = aircon.info.uid //required for the aircon listener
                    updatedAirconInfo.state = OnOffState.off
                    SnapshotNotifier.getInstance(context).notifyChanged(context)
                }
                comms.sendDebugLog("Scene stop time processed for sceneId: $stopped_scenes", "T")
            }
            for (sceneId in masterData.myScenes.scenesOrder?.filterNotNull() ?: emptyList()) {
                val scene = masterData.myScenes.getScene(sceneId)
                if (Scene.sceneIsScheduledAtGivenTime(scene, day, time_now) == Snapshot.ScheduleState.startTimeIsScheduled) {
                    val lights = HandlerLights.instance
                    val run_scene = lights.updateSceneStates(
                        context, lights.resolveScene(context, scene, masterData), masterData
                    )
                    val sceneCanMessages = lights.buildSceneCanMessages(context, run_scene)
                    var sent_can = false
                    // sent_can and sent_xml record which of the two paths sent something; they are
                    // used only for the log line.
                    if (lights.sendSceneCanMessages(context, sceneCanMessages, run_scene, masterData)) {
                        Timber.d("checkAndRunSceneSchedule - sending out scene CAN msgs from Scheduler: $sceneCanMessages")
                        sent_can = true
                    }
                    val sent_xml = checkAndRunScene(run_scene)
                    val log_message = StringBuilder()
                    log_message.append("Scene start, ")
                    if (run_scene?.id != null) {
                        log_message.append(run_scene.id)
                        log_message.append(" - ")
                    } else {
                        log_message.append("null scene.id - ")
                    }
                    if (run_scene?.name != null) {
                        log_message.append(run_scene.name)
                    } else {
                        log_message.append("null scene.name")
                    }
                    if (sent_can) {
                        log_message.append(", sent CAN")
                    }
                    if (sent_xml) {
                        log_message.append(", sent XML")
                    }
                    comms.sendDebugLog(log_message.toString(), "T")
                }
            }
        }
    }

    //-------------  Check through the snapshots to see if any have matching scheduler times in the current day and send their CAN messages
    fun checkSnapshotSchedules(context: Context) {
        // Checks snapshots "p1" up to "p" plus Snapshot.MAX_NO_SNAPSHOTS, in order. The first one
        // starting now sends its stored frames, logs and returns at once, skipping later snapshots
        // and all stop handling for this minute. Stops send an off frame for every aircon unless
        // the first aircon is already off.
        val current_time: Calendar = Calendar.getInstance()
        val time_now: Int = Snapshot.getCurrentMinutesOfTheDay(current_time)
        val day: Int = current_time[Calendar.DAY_OF_WEEK]
        var stop_scheduled = false
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)
            var schedule_running_aircon: AirconData? = null
            val comms: FirebaseComms = KoinJavaComponent.get(
                FirebaseComms::class.java
            )
            val current_aircon_state = if (masterData.aircons.size > 0) masterData.aircons[masterData.aircons.firstKey()]?.info?.state == OnOffState.off else false
            for (snapshot in 1 .. Snapshot.MAX_NO_SNAPSHOTS) {
                val snapshot_i = masterData.snapshots["p$snapshot"]
                if (snapshot_i != null) {
                    val scheduleState = snapshot_i.snapshotIsScheduledAtGivenTime(day, time_now)
                    if (scheduleState == Snapshot.ScheduleState.startTimeIsScheduled) {
                        Timber.d("DBG DB sending out CAN msgs from Scheduler")
                        val CANmsgList: ArrayList<String>? = snapshot_i.CANmsgs
                        if (CANmsgList != null) {
                            for (CANmsg in CANmsgList) {
                                CanBus.getInstance().send(
                                    context, CANmsg
                                )
                            }
                        }
                        if (snapshot_i.aircons!!.size > 0) {
                            if (snapshot_i.aircons != null) {
                                schedule_running_aircon =
                                    snapshot_i.aircons!!.get(snapshot_i.aircons!!.firstKey())
                            }
                            if (schedule_running_aircon != null) {
                                SnapshotNotifier.getInstance(context).notifyChanged(context)
                                Timber.d("DBG DB alarm event running snapshot id:" + snapshot_i.snapshotId)
                            }
                            comms.sendDebugLog(
                                "Aircon plan start, " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        } else {
                            comms.sendDebugLog(
                                "WARNING! Aircon plan start but aircons size is 0 (XML), " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        }
                        return
                    } else if (scheduleState == Snapshot.ScheduleState.stopTimeIsScheduled) {
                        //do this outside the loop
                        stop_scheduled = true
                        if (!current_aircon_state) {
                            comms.sendDebugLog(
                                "Aircon plan stop, " + snapshot_i.snapshotId + " - " + snapshot_i.name,
                                "T"
                            )
                        }
                    }
                }
            }
            if (stop_scheduled && !current_aircon_state) {
                for (aircon in ArrayList(masterData.aircons.values)) {
                    if (aircon != null) {
                        val airconJob = AirconData()
                        airconJob.update(aircon, null)
                        val airconInfo: AirconInfo = airconJob.info
                        val onOff =
                            OnOffState.off
                        // The off frame is built from a full copy of the aircon with only the
                        // state changed.
                        airconInfo.state = onOff
                        val jobAircon = encodeAirconState(airconInfo)
                        CanBus.getInstance().send(
                            context, jobAircon
                        )
                        val updatedAirconData = AirconData()
                        updatedAirconData.info.uid = aircon.info.uid //required for the aircon listener
                        updatedAirconData.info.state = onOff
                        SnapshotNotifier.getInstance(context).notifyChanged(context)
                    }
                }
            }
        }
    }

    // ── Aircon CB status message parsing ────────────────────────────────────

    // → a.uid             (UID at char 4)
    // → a.state           = OnOffState  (system ON: 0=off/1=on)
    // → a.mode            = AirconMode  (system MODE)
    // → a.fan             = FanSpeed    (system FAN)
    // → a.setTemp         = Float       (target set temp: formula /2)
    // → a.myZone          = Int         (unit control / temp set)
    // → a.freshAirStatus                (fresh air: 0=none, 1=off, 2=on)
    // → a.rfSysID         = Int         (RF sys ID)
    @VisibleForTesting
    fun parseCbStatusMessage(dataAirconInfo: AirconInfo, message: String?): String {
        // Checks every field before applying any. The ranges are: on 0 to 1, mode 0 to 5, fan up
        // to 5, raw setTemp up to 80, zone up to 10, fresh air up to 2 and rfSysID up to 16. The
        // raw setTemp is halved, so it is at most 40.0 degrees and raw 45 gives 22.5.
        var msgIssues = ""
        val a: AirconInfo
        val airconUid = extractUid(message!!, 4)
        if (airconUid == null) msgIssues += "Rejected CB status message - invalid UID\n"

        val systemOn = parseHexByte(message, 11)
        if (systemOn == null || systemOn > 1 || systemOn < 0) {
            msgIssues += "Rejected CB status message - invalid systemON\n"
        }

        val systemMode = parseHexByte(message, 13)
        if (systemMode == null || systemMode > 5 || systemMode < 0) {
            msgIssues += "Rejected CB status message - invalid systemMODE\n"
        }

        val systemFan = parseHexByte(message, 15)
        if (systemFan == null || systemFan > 5) msgIssues += "Rejected CB status message - invalid systemFAN\n"

        val setTempRaw = parseHexByte(message, 17)
        var setTemp = 0f
        if (setTempRaw != null) {
            setTemp = setTempRaw.toFloat() / 2
        }
        if (setTempRaw == null || setTempRaw > 80) {
            msgIssues += "Rejected CB status message - invalid setTemp\n"
        }

        val zone = parseHexByte(message, 19)
        if (zone == null || zone > 10) msgIssues += "Rejected CB status message - invalid unitControlTempSet\n"

        val freshAir = parseHexByte(message, 21)
        if (freshAir == null || freshAir > 2) msgIssues += "Rejected CB status message - invalid freshAirStatus\n"

        val rfSysId = parseHexByte(message, 23)
        if (rfSysId == null || rfSysId > 16) msgIssues += "Rejected CB status message - invalid rfSysID\n"

        if (msgIssues == "") {
            a = dataAirconInfo
            if (a.uid == null || a.uid != airconUid) a.uid = airconUid

            if (systemOn == null || a.state?.value == systemOn) { // nothing to do
            } else {
                if (systemOn == OnOffState.off.value)
                    a.state = OnOffState.off
                else
                    a.state = OnOffState.on
            }
            // Mode codes map as 1 cool, 2 heat, 3 vent and 5 dry, with 0 or 4 giving auto.
            if (systemMode == null || a.mode?.value == systemMode) { // nothing to do
            } else {
                if (systemMode == 1)
                    a.mode = AirconMode.cool
                else if (systemMode == 2)
                    a.mode = AirconMode.heat
                else if (systemMode == 3)
                    a.mode = AirconMode.vent
                else if (systemMode == 5)
                    a.mode = AirconMode.dry
                else
                    a.mode = AirconMode.auto
            }
            // Fan codes map as 0 off, 1 low, 2 medium, 3 high, 4 auto and 5 autoAA.
            if (systemFan == null || a.fan?.value == systemFan) {}
            else {
                if (systemFan == 0)
                    a.fan = FanSpeed.off
                else if (systemFan == 1)
                    a.fan = FanSpeed.low
                else if (systemFan == 2)
                    a.fan = FanSpeed.medium
                else if (systemFan == 3)
                    a.fan = FanSpeed.high
                else if (systemFan == 4)
                    a.fan = FanSpeed.auto
                else
                    a.fan = FanSpeed.autoAA
            }
            // setTemp is written whenever it differs, and a zone of 0 is stored as myZone 0.
            if (setTemp != a.setTemp) a.setTemp = setTemp
            if (a.myZone == null || a.myZone != zone) a.myZone = zone

            if (freshAir == null || a.freshAirStatus?.value == freshAir) { // nothing to do
            } else {
                if (freshAir == 0)
                    a.freshAirStatus = AirconData.FreshAirStatus.none
                else if (freshAir == 1)
                    a.freshAirStatus = AirconData.FreshAirStatus.off
                else
                    a.freshAirStatus = AirconData.FreshAirStatus.on
            }
            if (a.rfSysID == null || a.rfSysID != rfSysId) a.rfSysID = rfSysId
        } else {
            Timber.d(msgIssues)
        }
        return msgIssues
    }

    // Runs the sunset scene if, with its start time taken from the stored sunset time,
    // it is scheduled to start now
    fun checkSunsetSchedule(context: Context) {

        // Runs the sunset scene when the minute recorded by updateSunsetTime matches now. The
        // scene's start time is overwritten in master data on each call, before the schedule
        // check.
        val calNow = Calendar.getInstance()
        val timeNowMinutes = Snapshot.getCurrentMinutesOfTheDay(calNow)
        val dayOfWeek = calNow.get(Calendar.DAY_OF_WEEK)

        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context)

            if(calendar != null ) {
                val comms: FirebaseComms = get(FirebaseComms::class.java)

                val sceneSunset: Scene? = masterData.myScenes.getScene(PresetScenes.SCENE_MY_SUNSET.id)
                if (sceneSunset != null) {
                    sceneSunset.startTime = Snapshot.getCurrentMinutesOfTheDay(calendar!!)
                    sceneSunset.activeDays = 127
                    val scheduleState = Scene.sceneIsScheduledAtGivenTime(sceneSunset, dayOfWeek, timeNowMinutes)
                    if (scheduleState == Snapshot.ScheduleState.startTimeIsScheduled) {
                        // create XML msg for Lights
                        val handlerLights = HandlerLights.instance
                        val sceneLightsData = handlerLights.resolveScene(context, sceneSunset, masterData)
                        // prepare for lights UI to show  sunset scene
                        val sceneXml = handlerLights.updateSceneStates(context, sceneLightsData, masterData)
                        // create CAN msg for Lights
                        val sceneCanMsgs = handlerLights.buildSceneCanMessages(context, sceneXml)
                        val sentLightsMsg = handlerLights.sendSceneCanMessages(context, sceneCanMsgs, sceneXml, masterData)
                        var canSent = 0
                        if (sentLightsMsg) {
                            Timber.d("checkSunsetSchedule - sending out scene CAN msgs from Scheduler: $sceneCanMsgs")
                            canSent = 1
                        }
                        val sentSceneLightsXmlMsg = checkAndRunScene(sceneXml)

                        var debugMsg = StringBuilder()
                        debugMsg.append("Sunset Scene start")
                        if (canSent != 0) debugMsg.append(", CAN msg sent")
                        if (sentSceneLightsXmlMsg) debugMsg.append(", XML msg sent")
                        comms.sendDebugLog(debugMsg.toString(), "T")
                    }
                }
            }
        }
    }

    // ── CB info message parsing ─────────────────────────────────────────────

    // → airconToUpdate.cbFWRevMajor     = Int
    // → airconToUpdate.cbFWRevMinor     = Int
    // → airconToUpdate.cbType           = Int
    // → airconToUpdate.rfFWRevMajor     = Int

    @VisibleForTesting
    fun parseCbInfoMessage(airconToUpdate: AirconInfo, message: String): String {
        // Reads firmware major at offset 11, minor at 13, board type at 15 and RF firmware major
        // at 17. handleCanMessage uses it both to create an unknown aircon and to handle every
        // JZ17.
        var msgIssues = ""
        val airconUid = extractUid(message, 4)
        if (airconUid == null) msgIssues += "Rejected CB status message - invalid UID\n"

        val fwMajor = parseHexByte(message, 11)
        if (fwMajor == null) msgIssues += "Rejected CB status message - invalid CB FW Major\n"

        val fwMinor = parseHexByte(message, 13)
        if (fwMinor == null) msgIssues += "Rejected CB status message - invalid CB FW Minor\n"

        val cbType = parseHexByte(message, 15)
        if (cbType == null) msgIssues += "Rejected CB status message - invalid CB Type\n"

        val rfFwMajor = parseHexByte(message, 17)
        if (rfFwMajor == null) msgIssues += "Rejected CB status message - invalid RF FW Major\n"

        if (msgIssues == "") {
            if (airconToUpdate.uid == null || airconToUpdate.uid != airconUid)
                airconToUpdate.uid = airconUid

            if (airconToUpdate.cbFWRevMajor == null || airconToUpdate.cbFWRevMajor != fwMajor ) {
                airconToUpdate.cbFWRevMajor = fwMajor
            }
            if (airconToUpdate.cbFWRevMinor == null || airconToUpdate.cbFWRevMinor != fwMinor ) {
                airconToUpdate.cbFWRevMinor = fwMinor
            }
            if (airconToUpdate.cbType == null || airconToUpdate.cbType != cbType ) {
                airconToUpdate.cbType = cbType
            }
            if (airconToUpdate.rfFWRevMajor == null || airconToUpdate.rfFWRevMajor != rfFwMajor) {
                airconToUpdate.rfFWRevMajor = rfFwMajor
            }

        } else {
            Timber.d(msgIssues)
        }
        return msgIssues
    }

    /**
     * Count down each aircon's 'on' and 'off' timers.
     *
     * Each running timer (greater than 0) is decremented. If the turn-on timer is at 1, then the aircon is
     * turned on. If the turn-off timer is at 1, then the aircon is turned off.
     *
     * @param context the App Context
     */
    fun checkTimer(context: Context?) {
        // Counts each aircon's on and off timers down by one per call. Example: countDownToOn 3
        // becomes 2, then 1, and on the call that sees 1 the aircon is switched on and the timer
        // becomes 0. State changes go through buildChangeList, and a save follows whenever any
        // timer moved.
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(context!!)

            Timber.d("DBG checkTimer called")
            // loop over all aircons looking for any against which a timer is set
            var dataUpdateRequired = false
            for (key in masterData.aircons.keys) {
                var aircon = masterData.aircons[key]

                var dataChangeRequired = false
                val airconCopy = AirconData(aircon!!.info.uid)

                if (aircon.info?.countDownToOn != null && aircon.info.countDownToOn!! > 0 ) {
                    if (aircon.info.countDownToOn != null && aircon.info.countDownToOn == 1) {
                        airconCopy.info.state = OnOffState.on
                        dataChangeRequired = true
                    }
                    airconCopy.info.countDownToOn = aircon.info.countDownToOn!!.minus(1)
                    dataUpdateRequired = true
                }
                if (aircon.info?.countDownToOff != null && aircon.info!!.countDownToOff!! > 0 ) {
                    if (aircon.info.countDownToOff != null && aircon.info.countDownToOff == 1) {
                        airconCopy.info.state = OnOffState.off
                        dataChangeRequired = true
                    }
                    airconCopy.info.countDownToOff = aircon.info.countDownToOff!! - 1
                    dataUpdateRequired = true
                }

                if (dataChangeRequired) {
                    try {
                        buildChangeList(masterData, airconCopy, key, false)
                    } catch (e: UartException) {
                        AppUtils.logException(e)
                    }
                    val comms: FirebaseComms = get(FirebaseComms::class.java)
                    comms.sendDebugLog("Aircon timer triggered.", "T")
                }

                // The decremented timers are merged into the stored aircon whether or not a state
                // change was sent.
                aircon.info.update(airconCopy.info, null)
            }
            if(dataUpdateRequired) DataPersister.getInstance(context!!).save(masterData, "Timer")
        }
    }

    /*
    companion object
    =================================================================================================================
    */
    companion object {
        /**
         * Minutes from midnight: 1320 and 360.
         */
        const val QUIET_START_MINUTES = (22 * 60)
        const val QUIET_END_MINUTES = (6 * 60)

        const val DEFAULT_TEMPERATURE_STEP = 20f
        const val DEFAULT_TEMP = 24f
        private const val defaultSetpoint = 24.5f

        private const val maxRetryCount = 10

        /**
         * The cached instance returned by the getInstance variants; clearInstance resets it.
         */
        private var handlerInstance: HandlerAircon? = null
        /**
         * Record which constant zones calculateFanSpeed forced open on its last run. As companion
         * fields they persist across calls and across aircons.
         */
        private var forcedConstant1 = false
        private var forcedConstant2 = false
        private var forcedConstant3 = false
        /**
         * Set by applyConstantZoneAdjustment: alarmStartPending when a shortfall exists, and
         * const1Maxed and const2Maxed when a constant and its followers cannot cover it.
         * processZoneGrouping reads them right after calling it.
         */
        private var alarmStartPending = false
        private var const1Maxed = false
        private var const2Maxed = false

        /**
         * Set by resetMasterData and cleared by clearInstance. While it is set, refreshFromMaster
         * reports needsUpdate false.
         */
        @JvmField
        val initInProgress = AtomicBoolean(false)

        /**
         * Holds the uid of the last type-5 board seen in a JZ17, shared through messageRef.
         */
        private val lastStatus = AtomicReference("")

        private val TAG3 = HandlerAircon::class.java.simpleName
        private val TAG = HandlerAircon::class.java.simpleName
        const val DEFAULT_TEMPERATURE = 20.0f

        /** The running instance, for callers that read it as a property. */
        val instance: HandlerAircon
            /**
             * Same as getInstance(), for callers that read a property.
             */
            @JvmName("instance") get() = getInstance()

        /**
         * Takes the instance from Koin on first use and returns the cached one afterwards. The
         * lock makes concurrent first calls agree on one instance.
         */
        fun getInstance(): HandlerAircon {
            synchronized(HandlerAircon::class.java) {
                if (handlerInstance == null) {
                    handlerInstance = KoinJavaComponent.get(HandlerAircon::class.java)
                }
            }
            return handlerInstance!!
        }

        /**
         * Builds the instance with the given context as it is, unlike getInstance(context), which
         * uses its application context.
         */
        fun getInstanceWithContext(context: Context): HandlerAircon {
            synchronized(HandlerAircon::class.java) {
                if (handlerInstance == null) {
                    handlerInstance = HandlerAircon(context)
                }
            }
            return handlerInstance!!
        }

        fun getInstance(context: Context): HandlerAircon {
            synchronized (HandlerAircon::class.java) {
                // Creates the instance from the application context on first use; later calls
                // ignore the context they pass.
                return handlerInstance ?: HandlerAircon(context.applicationContext).also { handlerInstance = it }
            }
        }

        /**
         * Init to remove any prior context on resume
         */
        @JvmStatic
        fun init() {
            clearInstance()
        }

        @JvmStatic
        fun fromValue(value: Int?): Int {
            // Example: 72 gives 70 and 73 gives 75; null throws inside roundToNearestFive.
            return roundToNearestFive(value)
        }

        /**
         * Returns how far a zone should open, 0 to 100. Closed zones give 0, and open type-0 zones
         * give their own value. For other zones the temperature gap decides: set minus measured in
         * heat or MyAuto heating, measured minus set otherwise. The MyZone or a gap of at least 1
         * gives 100, a gap of 0 or less gives 0, and anything between gives 30 plus 70 times the
         * gap, truncated. Example in cool: measured 24.5 and set 24 give 0.5, so 65.
         */
        fun calculateZoneValue(airconData: AirconData?, zoneData: ZoneData): Int {
            airconData!!

            // Firmware newer than 9.40: open zones of a type other than 0 are fully open in vent mode
            if ((airconData.info.cbFWRevMajor != null && (airconData.info.cbFWRevMinor != null)
                        && (airconData.info.cbFWRevMajor!! > 9 || airconData.info.cbFWRevMajor!! == 9
                        && airconData.info.cbFWRevMinor!! > 40))
                && (airconData.info.mode == AirconMode.vent &&
                        zoneData.state == OpenCloseState.open && zoneData.type != 0)
            ) {
                if (zoneData.state == OpenCloseState.open && zoneData.type != 0) {
                    return 100
                }
            }

            if (zoneData.state == OpenCloseState.open) {

                if (zoneData.type == 0) {
                    return zoneData.value!!
                } else {
                    val mode = airconData.info.mode
                    val effectiveSetTemp =
                        if (mode == AirconMode.heat ||
                            (mode == AirconMode.myauto && airconData.info.myAutoModeCurrentSetMode == AirconMode.heat)
                        ) {
                            zoneData.setTemp!! - 0.0f
                        } else {
                            zoneData.measuredTemp!! - 0.0f
                        }

                    val effectiveMeasuredTemp =
                        if (mode == AirconMode.heat ||
                            (mode == AirconMode.myauto && airconData.info.myAutoModeCurrentSetMode == AirconMode.heat)
                        ) {
                            zoneData.measuredTemp!! - 0.0f
                        } else {
                            zoneData.setTemp!! - 0.0f
                        }

                    val diff = effectiveSetTemp - effectiveMeasuredTemp

                    // The MyZone or a difference of at least one degree opens fully; a smaller
                    // positive difference opens proportionally between 30 and 100 percent
                    return if ((airconData.info.myZone != null && airconData.info.myZone == zoneData.number) || diff >= 1) {
                        100
                    } else if (diff <= 0) {
                        0
                    } else {
                        val calculatedOpen = ((diff / 1f) * 70f + 30f).toInt()
                        if (calculatedOpen > 100) 100 else if (calculatedOpen < 0) 0 else calculatedOpen
                    }
                }
            } else {
                return 0 // Closed
            }
        }

        /**
         * True only with climate control enabled, quiet night not running and mode cool or heat. A
         * null aircon gives false.
         */
        fun isActiveClimateMode(airconData: AirconData?): Boolean {
            return airconData?.let {
                it.info.climateControlModeEnabled == true && it.info.quietNightModeIsRunning != true && (it.info.mode == AirconMode.cool || it.info.mode == AirconMode.heat)
            } ?: false
        }

        /**
         * Rounds up to a multiple of five within 0 to 100: 21 gives 25, 20 stays 20, 101 gives
         * 100, and negative values give 0.
         */
        private fun roundUpToFive(x: Int): Int {
            if (x >= 100) {
                return 100
            } else if (x <= 0) {
                return 0
            } else {
                val remainder = x % 5
                return if (remainder < 1) {
                    (x / 5 * 5)
                } else {
                    (x / 5 * 5 + 5)
                }
            }
        }

        /**
         * Rounds to the nearest multiple of five, with remainders 3 and 4 going up: 72 gives 70
         * and 73 gives 75. Results stay within 0 to 100.
         */
        @JvmStatic
        fun roundToNearestFive(x: Int?): Int {

            if (x!! >= 100) {
                return 100
            } else if (x <= 0) {
                return 0
            } else {
                val remainder = x % 5
                return if (remainder < 3) {
                    (x / 5 * 5)
                } else {
                    (x / 5 * 5 + 5)
                }
            }
        }

        /**
         * Drops the cached instance and clears initInProgress. init() calls it, so the next
         * getInstance builds a new instance with a fresh context.
         */
        @JvmStatic
        fun clearInstance() {
            handlerInstance = null
            initInProgress.set(false)
        }

        // The RF pairing screen reads the uid of the last RF aircon seen in a JZ17 from here.
        @JvmStatic
        val messageRef: AtomicReference<String> = lastStatus
    }
}
