package com.renrilin.advantage.uart

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.annotation.VisibleForTesting
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.LightsSystem
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import timber.log.Timber
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

class HandlerAircon(
    private val context: Context,
    @JvmField val commandSender: CommandSender,
    private val airconsByUid: TreeMap<String, AirconData>
) :
    UartMessageParser() {

    private var calendar: Calendar? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildAirconRequest(aircon: AirconInfo, on: Boolean): String? {
        // A null uid gives null instead of a request. Otherwise "0801" is sent for on and "0701"
        // for off, around the same uid and fixed tail.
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
        // A null system, or an update that reports no change, sends no notification and returns
        // false.
        if (system != null && masterData.system.update(system, null)) {
            SnapshotNotifier.shared.forContext(context).notifyChanged(context, masterData.system)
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
        if (rid == null) {
            return
        }
        // Locking on the DataRepository class keeps this read-update-persist from interleaving
        // with processTspIp or any other holder of the same lock.
        synchronized(DataRepository::class.java) {
            val system = SystemData()
            system.rid = rid
            val masterData = DataRepository.storeFactory.forContext(context)
            // Only a real change is persisted. An unchanged RID writes nothing.
            if (updateSystem(masterData, system)) {
                DataPersister.instance
                    .forContext(context)
                    .persist(masterData, "updateStoreAndSendSystemRid")
            }
        }
    }

    /**
     * Updates sunset time in LightsSystem and persist in MasterData
     */
    fun updateSunsetTime(masterData: MasterData) {
        val system = masterData.system
        var sunsetTimeString = ""
        var sunset: String
        // Without coordinates, an empty sunset time is still written to the lights system and may
        // replace an earlier value.
        if (system.latitude == null || system.longitude == null) {
            Timber.d("DBG location null")
        } else {
            val location = i7.a_2(system.latitude!!, system.longitude!!)
            val sc = h7.a_2(location, TimeZone.getDefault()).p(Calendar.getInstance())
            calendar = sc
            // This gives a 12-hour time such as "07:45 PM". Locale.US keeps the AM/PM marker in
            // English.
            sunsetTimeString = SimpleDateFormat("hh:mm a", Locale.US).format(sc!!.time)
        }
        val lights = LightsSystem()
        lights.sunsetTime = sunsetTimeString
        sunset = sunsetTimeString
        Timber.d("DBG location sunset time: $sunset")
        // This throws if myLights.system is null. It persists only when the sunset time changed.
        if (masterData.myLights.system!!.update(lights, null)) {
            DataPersister.instance.forContext(context).persist(masterData, "lightSystemUpdate")
        }
    }

    /**
     * Update TSP IP
     */
    fun processTspIp(tspIp: String?) {
        if (tspIp == null) return
        synchronized(DataRepository::class.java) {
            val mdc = DataRepository.storeFactory.forContext(context)
            val system = SystemData()
            system.tspIp = tspIp
            if (mdc.system.update(system, null))
                DataPersister.instance.forContext(context).persist(mdc, "processTspIp")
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
        val gcd = Geocoder(context)
        var addresses: List<Address?>?
        var address: Address? = null
        try {
            if (postCode != null && countryName != null) {
                val input = "$postCode, $countryName"
                Timber.d("Geocoder input: $input")
                // Only the first match is asked for, and it must report exactly the given country
                // name and have both coordinates.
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
                    // For Australia, a result whose postcode differs from the one entered leads to
                    // a second lookup with the formatted postcode.
                    if (address.postalCode != postCode && countryName == "Australia") {
                        val testPostcode = formatPostcode(postCode, countryName)
                        Timber.d("Geocoder input2: $testPostcode")
                        addresses = gcd.getFromLocationName(testPostcode, 1)
                        if (!addresses.isNullOrEmpty()) {
                            address = addresses.firstOrNull()
                            // The second result is returned only if it carries a postcode.
                            // Otherwise the method falls through and returns null.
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
        // The result starts empty and is filled from newAircon, not from the stored aircon. The
        // stored one only supplies the auto-mode backup.
        val mergedAircon = AirconData()
        if (airconsByUid.containsKey(uid)) {
            mergedAircon.update(null, newAircon, null, null)
            val existingAircon = airconsByUid[uid] ?: return null
            mergedAircon.updateForAutoModeBackup(existingAircon)
            // A stored myauto aircon stays in myauto with cool as its current set mode. Any other
            // mode becomes cool.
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

    fun getAirconMap(): TreeMap<String, AirconData> {
        // This returns the map held by this handler itself, so changes through it affect later
        // merges.
        return airconsByUid
    }

    /**
     * Calculates the fan speed from the percentages requested by the zones.
     * Outside vent mode, constant zones are forced open (up to 100%) while the zone total
     * stays within 100% per constant zone.
     */
    fun calculateFanSpeed(aircon: AirconData): FanSpeed {
        var fanSpeedPercentage = 0
        var fanSpeed = FanSpeed.low
        // Firmware 9.41 or later, or major above 9, in vent mode takes the averaging branch.
        if ((aircon.info.cbFWRevMajor!! > 9
                    || (aircon.info.cbFWRevMajor != null && aircon.info.cbFWRevMajor == 9 && aircon.info.cbFWRevMinor!! > 40))
            && aircon.info.mode == AirconMode.vent
        ) {
            if (aircon.zones!!.size > 0) {
                // Every non-null zone is counted, open or not, so closed zones pull the average
                // down. Example: one open zone at 100 plus one closed zone gives 50, which is
                // medium.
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
                // This is float division. With no non-null zones it gives NaN, no branch matches,
                // and the result stays low.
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
                // Zone numbers must be from 1 to 10, and so must constant1 to constant3 when they
                // are used. The index is number - 1.
                val zonePercentFlags = IntArray(10)
                Arrays.fill(zonePercentFlags, 0) // indexed by zone number - 1

                var numOfZones = 0
                for (zoneIndex in aircon.zones!!.keys) {
                    val zone = aircon.zones!![zoneIndex]
                    if (zone != null) {
                        val zonePercent = zoneOpenPercent(aircon, zone)
                        // A constant zone that was forced open on the previous call is left at 0
                        // here, so the forcing step below works it out again instead of treating
                        // the forced value as the zone's own request.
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
                    // Only zones for which isZoneSensorEligible returns false count toward the
                    // total that is compared with the budget.
                    var totalZonePercentWithoutConst =
                        0
                    for (zoneIndex in aircon.zones!!.keys) {
                        val zone = aircon.zones!![zoneIndex]
                        if (zone != null && !isZoneSensorEligible(aircon, zone)) {
                            totalZonePercentWithoutConst += zonePercentFlags[zone.number!! - 1]
                        }
                    }
                    // Each constant zone adds 100 to the budget. With two constants the budget is
                    // 200, and the constants are only raised while the summed total stays within
                    // it.
                    val totalFor100PercRate = 100 * aircon.info.noOfConstants!!
                    if (totalZonePercentWithoutConst <= totalFor100PercRate) {
                        // If constant1 is already at 100, forcedConstant1 keeps its value from the
                        // previous call.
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
                        // The running total already includes any raise to constant1, so later
                        // constants only get what is left of the budget.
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
                // This is integer division before the conversion to float. Example: 250 over 3
                // zones gives 83, so the result is a whole number and can never fall between 49
                // and 50.
                val percentage = fanSpeedPercentage.div(numOfZones).toFloat()
                zonePercentStr += " $percentage "
                if (forcedConstant1) zonePercentStr += "c1 "
                if (forcedConstant2) zonePercentStr += "c2 "
                // Above 100 no branch matches, and the speed stays at the low default.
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
    companion object {
        /**
         * These flags live in the companion object, so every HandlerAircon instance and every
         * aircon shares them, and they carry over from one calculateFanSpeed call to the next.
         */
        private var forcedConstant1 = false
        private var forcedConstant2 = false
        private var forcedConstant3 = false
    }
}
