package com.renrilin.advantage.uart

import android.content.Context
import android.os.Build
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.notification.ApiVersion
import java.util.Arrays
import java.util.HashMap
import java.util.UUID

class HandlerAircon(
    private val context: Context,
    @JvmField val commandSender: CommandSender,
    @JvmField val controller: FrameWriter
) : UartMessageParser() {

    /**
     * Fills in the system part of masterData from the notifier's data, sets defaults only for
     * fields that are still null, and then hands the result back to the notifier.
     */
    fun prepareMasterData(masterData: MasterData) {

        // Build system part from the notifier's system data
        val snapshotNotifier = SnapshotNotifier.getInstance(context)
        val newSystemData = snapshotNotifier.getSystemData(context)
        // This runs first so that the null checks below only act on fields the notifier data left
        // unset.
        masterData.system.update(newSystemData, null)

        // A name already set is kept. Otherwise the name comes from the package name, checked in
        // this order, and falls back to "Aircon".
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
            // An empty sysType means no device check matched.
            masterData.system.sysType = ""
        }

        //reset
        masterData.system.tspErrorCode = TspErrorCode.noError
        // These flags are set only when null, so existing true or false values stay as they are.
        // The two draw flags below are always reset.
        if (masterData.system.hasAircons ==null) masterData.system.hasAircons = false
        if (masterData.system.hasLights ==null) masterData.system.hasLights = false
        if (masterData.system.hasThings ==null) masterData.system.hasThings = false
        if (masterData.system.hasThingsLight ==null) masterData.system.hasThingsLight = false
        if (masterData.system.hasThingsBOG ==null) masterData.system.hasThingsBOG = false
        if (masterData.system.hasSensors ==null) masterData.system.hasSensors = false
        if (masterData.system.hasLocks ==null) masterData.system.hasLocks = false
        masterData.system.drawThingsTab = false
        masterData.system.drawLightsTab = false
        // The versions map is emptied on every call, so it starts each run empty.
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
            masterData.system.backupId = UUID.randomUUID().toString()
        }
        /// collect device info of the current tsp to update

        masterData.system.tspModel = Build.MODEL
        val commonFuncs = CommonFuncs()

        if (AppUtils.isAnywair()) {
            masterData.system.aaServiceRev =
                commonFuncs.getVersionName(context, "com.dair.fgassist")
        } else {
            masterData.system.aaServiceRev =
                commonFuncs.getVersionName(context, "com.renrilin.advantage.aaservice2")
            // When "aaservice2" gives a null or empty version, the older "aaservice" package is
            // tried instead.
            if (masterData.system.aaServiceRev.isNullOrEmpty()) {
                masterData.system.aaServiceRev =
                    commonFuncs.getVersionName(context, "com.renrilin.advantage.aaservice")
            }
        }

        masterData.system.tspIp = AppUtils.getIpAddress(true)

        // Fill deviceIdsV2 from the device ids when it is missing
        if (masterData.system.deviceIds != null) {
            if (masterData.system.deviceIds!!.size > 0) {
                // deviceIdsV2 is built only when it is null, with an empty value for each device
                // id. A map that already exists does not get newly added ids.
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

        // This must run after the deviceIdsV2 fill above, so that ids copied from deviceIds also
        // get the V2 notification version.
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
        masterData.system.mid = null
        ensureShowMeasuredTemp(masterData)

        // The notifier gets the finished masterData before the sunset time is worked out.
        snapshotNotifier.updateMasterData(context, masterData)
        updateSunsetTime(masterData)
    }

    /**
     * Determines if an aircon is CB type 4 by checking the stored aircon info.
     *
     * @param uid The unique identifier of the aircon
     * @return `true` if the aircon is CB type 4, `false` otherwise
     */
    fun isAirconCbType4(uid: String?): Boolean {
        // The lookup holds the DataRepository class lock. It returns false when no aircon matches
        // the uid or cbType is null.
        synchronized(DataRepository::class.java) {
            val airconData = DataRepository.getInstance(MyApp.getAppContext())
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
            // Firmware 9.41 or later counts as above 9.40, for example 10.0 or 9.41. Version 9.40
            // itself does not. A null major or minor version throws, and the catch returns 0.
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

            if (aircon.zones!!.size > 0) {
                // Array to store computed zone values (indexed by zone number - 1)
                val zoneValues = IntArray(10)
                Arrays.fill(zoneValues, 0)

                // First pass: compute values for non-following zones
                for (key in aircon.zones!!.keys) {
                    val zone = aircon.zones!![key]
                    if (zone != null) {
                        if (zone.following == null || zone.following == 0) {
                            val value = computeZoneValue(aircon, zone)
                            zoneValues[zone.number!! - 1] = value
                        }
                    }
                }

                // Second pass: following zones copy the value of the zone they follow
                for (key in aircon.zones!!.keys) {
                    val zone = aircon.zones!![key]
                    if (zone != null) {
                        // This pass must run after the first one, because a following zone copies
                        // the value its target got in the first pass.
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
                        if (zone != null && !isZoneSensorEligible(aircon, zone)) {
                            sumOfZoneValues += zoneValues[zone.number!! - 1]
                        }
                    }

                    // Each constant allows 100. For example, 2 constants give 200, so a sum of 150
                    // returns 50 and a sum of 230 returns 0.
                    val maxAllowed = aircon.info.noOfConstants!! * 100
                    if (sumOfZoneValues <= maxAllowed) {
                        result = maxAllowed - sumOfZoneValues
                    }
                }
            }
            return result
        } catch (e: Exception) {
            AppUtils.logFatalError(e, "Error in needToOverwriteConstants calculation")
            return 0 // Return 0 as fallback
        }
    }
}
