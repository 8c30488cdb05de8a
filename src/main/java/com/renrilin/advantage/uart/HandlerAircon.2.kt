package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.ErrorReporter
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.ArrayList
import java.util.TreeMap

class HandlerAircon : UartMessageParser() {

    companion object {
        private val TAG = HandlerAircon::class.java.simpleName
    }

    private val context: Context
    private val closableZoneKeys: ArrayList<String>
    private val airconsByUid: TreeMap<String, AirconData>

    /**
     * Builds the change list for one aircon and returns it, or null when nothing was recorded. The
     * list mixes change tags such as "nameChange" with the raw JZ6, JZ10, JZ12 and JZ14 messages.
     * CAN messages go out while the list is being built, and the stored aircon is merged only near
     * the end. Some flags on aircon.info are written directly before that merge, so an exception
     * thrown partway leaves those edits and any messages already sent in place.
     */
    @Suppress("CyclomaticComplexMethod", "MagicNumber")
    @Throws(UartException::class)
    private fun buildChangeList(
        gD: MasterData,
        update: AirconData,
        airconName: String,
        useSanitiser: Boolean
    ): ArrayList<String>? {

        val changeList = ArrayList<String>()
        val aircon = findAircon(gD, airconName)
        val uid = aircon?.info?.uid

        if (aircon != null && uid != null) {
            // merge aircon data update into existing aircon gD map.
            val airconDataChanges = AirconData(uid)
            val currentAirconState = AirconData(uid)
            currentAirconState.update(null, update, null, null)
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

                // Requested mode changes are discarded on zone10 systems.
                if (ActivityMain.getSystemType()?.contains("zone10") == true) {
                    currentAirconState.info.mode = null
                }
                if (AirconFunctions.shouldIgnoreStateChange(aircon)) {
                    currentAirconState.info.state = null
                }
            }

            // Restored after sanitising so every message built below addresses the stored aircon.
            currentAirconState.info.uid = aircon.info.uid

            // auto fan flag
            if (currentAirconState.info.aaAutoFanModeEnabled != null &&
                aircon.info.aaAutoFanModeEnabled != currentAirconState.info.aaAutoFanModeEnabled
            ) {
                airconDataChanges.info.aaAutoFanModeEnabled =
                    currentAirconState.info.aaAutoFanModeEnabled
                changeList.add("aaAutoFanModeEnabledChange")
            }

            // Only an explicit false counts here, not null. A stored autoAA fan falls back to auto
            // when available, otherwise to high.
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
                // With auto fan enabled on either side, a null or autoAA fan request becomes
                // autoAA.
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
                if (aircon.info.myAutoModeEnabled == null ||
                    aircon.info.myAutoModeEnabled != currentAirconState.info.myAutoModeEnabled
                ) {
                    airconDataChanges.info.myAutoModeEnabled =
                        currentAirconState.info.myAutoModeEnabled
                    // Stopping myauto restores the saved mode. While quiet night is running, this
                    // only happens if the request also disables quiet night. A mode in the same
                    // request overwrites this restored mode below.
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

            if (currentAirconState.info.mode != null) {
                if (currentAirconState.info.mode == AirconMode.myauto) {
                    if (aircon.info.myAutoModeIsRunning == true) {
                        airconDataChanges.info.myAutoModeCurrentSetMode =
                            currentAirconState.info.myAutoModeCurrentSetMode
                    } else {
                        // Written straight onto the stored aircon, not through airconDataChanges.
                        // The mode in force before myauto is saved so it can be restored when
                        // myauto stops.
                        aircon.info.myAutoModeIsRunning = true
                        // remember our mode before we change to my auto, so we can put back later
                        airconDataChanges.info.myAutoModeCurrentSetMode = aircon.info.mode
                    }
                    airconDataChanges.info.mode = AirconMode.myauto

                } else {
                    airconDataChanges.info.myAutoModeIsRunning = false
                    // Any mode other than myauto clears the running flag on the stored aircon and
                    // records that mode as the one to return to.
                    aircon.info.myAutoModeIsRunning = false
                    airconDataChanges.info.myAutoModeCurrentSetMode = currentAirconState.info.mode
                    airconDataChanges.info.mode = currentAirconState.info.mode
                    // if we have been using climate control and changed mode, stop climate control
                    if (aircon.info.climateControlModeIsRunning != null &&
                        aircon.info.climateControlModeIsRunning == true
                    ) {
                        // Climate control only keeps running in cool or heat.
                        if (currentAirconState.info.mode != AirconMode.cool &&
                            currentAirconState.info.mode != AirconMode.heat
                        ) {
                            // then stopped using climate control
                            aircon.info.climateControlModeIsRunning = false
                        }
                    }
                }
            }

            // Set when this request toggles the quiet night enable flag, which forces the branch
            // below to stop quiet night instead of adjusting zones.
            var processedNightMode = false
            if (currentAirconState.info.quietNightModeEnabled != null) {
                if (aircon.info.quietNightModeEnabled == null ||
                    aircon.info.quietNightModeEnabled != currentAirconState.info.quietNightModeEnabled
                ) {
                    airconDataChanges.info.quietNightModeEnabled =
                        currentAirconState.info.quietNightModeEnabled
                    processedNightMode = true
                    changeList.add("nightModeEnabledChange")

                    // Any toggle of quiet night enable resets the stored quiet night state for
                    // this uid to false.
                    KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
                        .setQuietNightModeState(
                            context,
                            aircon.info.uid!!,
                            false
                        )
                }
            }
            if (aircon.info.quietNightModeIsRunning != null && // if it is currently qn mode
                aircon.info.quietNightModeIsRunning == true
            ) {
                // Quiet night stays on only if mode is unchanged, the aircon is not being turned
                // off, the running flag is unchanged and the enable flag was not toggled in this
                // request. Open zones are then pushed to their quiet-night targets. Any other
                // request stops quiet night and rebuilds the zones.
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
                    // Zones with motors (type not 0) get setTemp 16. Type 0 zones get value 100.
                    // Zones of unknown type get both.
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
                        // The request is applied over the recalculated zones, so requested values
                        // win, and the result is then copied back into the working state.
                        zoneDataModified.update(null, currentAirconState, null, null)
                        currentAirconState.update(null, zoneDataModified, null, null)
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
                    // Uses the stored mode, not the requested one, to decide whether climate
                    // control starts running.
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

            // Computed values are merged in before the diff so they are compared against the
            // stored aircon too.
            val computedChanges =
                computeUpdatedAircon(currentAirconState, aircon)
            currentAirconState.update(null, computedChanges, null, null)

            // don't do state/on/off if it didn't change
            val copyChanges = AirconData(currentAirconState.info.uid)
            copyChanges.update(null, currentAirconState, null, null)

            // State is dropped when it matches the stored state. Otherwise it is copied through,
            // null included.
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

            // Mode is only trimmed here. airconDataChanges.info.mode was already set by the mode
            // handling above.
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
                // Keeps an autoAA fan chosen above from being overwritten by the plain fan copy.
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

            // Only zones whose key exists on the stored aircon are diffed. New keys are handled in
            // the zone loop further down.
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
            // The monitor gets copyChanges after fields equal to the stored values were nulled
            // above, so it only sees real differences. This happens before the name, countdown and
            // zone checks below, which can still throw.
            AirconStateMonitor.getInstance().onAirconChanged(context, copyChanges)

            var forceSaveToDisk = false
            // Names are limited to 12 characters. A single-aircon system also takes the aircon's
            // name, and the change is saved to disk at the end instead of being sent on CAN.
            if (currentAirconState.info.name != null &&
                (aircon.info.name == null ||
                        (aircon.info.name != currentAirconState.info.name))
            ) {
                if (currentAirconState.info.name!!.length > 12) {
                    throw UartException("Aircon name is too long - maximum length is 12")
                }
                airconDataChanges.info.name = currentAirconState.info.name
                changeList.add("nameChange")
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
                // Range is 0-720 minutes inclusive: 720 is accepted, 721 throws.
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
                // Same 0-720 minute range as countDownToOn.
                if (currentAirconState.info.countDownToOff!! < 0) {
                    throw UartException("Aircon countDownToOff cannot be less than 0")
                }
                if (currentAirconState.info.countDownToOff!! > 720) {
                    throw UartException("Aircon countDownToOff cannot be greater than 720 minutes")
                }
                airconDataChanges.info.countDownToOff = currentAirconState.info.countDownToOff
                changeList.add("countDownToOffChange")
            }

            // A requested setTemp is mirrored into the myZone zone. The requested myZone is used
            // when it is 1-10, otherwise the stored one is used if positive. E.g. setTemp 22 with
            // stored myZone 3 writes 22 into zone 3's setTemp.
            if (currentAirconState.info.setTemp != null) {
                var myZoneToControl: Int? =
                    if (currentAirconState.info.myZone != null) {
                        if (currentAirconState.info.myZone!! > 0 &&
                            currentAirconState.info.myZone!! <= 10
                        ) {
                            // use the new value of my zone
                            currentAirconState.info.myZone
                        } else {
                            // An out-of-range myZone is reported and ignored rather than failing
                            // the whole request.
                            ErrorReporter.report(RuntimeException("Invalid myZone supplied myZone should be 1-10"))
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
                        currentAirconState.zones =
                            TreeMap<String, ZoneData>()
                    }
                    val zoneKey = ZoneData.getZoneKey(myZoneToControl)
                    if (currentAirconState.zones!![zoneKey] == null) {
                        currentAirconState.zones!![zoneKey] = ZoneData(myZoneToControl)
                    }
                    currentAirconState.zones!![zoneKey]!!.setTemp = currentAirconState.info.setTemp
                }
            }
            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive1-------")

            // adjusts follower zones
            applyConstantZoneAdjustment(
                aircon,
                currentAirconState
            )

            // set our state
            if (currentAirconState.zones!!.isNotEmpty()) {
                // Keys are visited in TreeMap order and JZ10/JZ12 are sent per key. If a later key
                // throws, the messages for earlier keys have already gone out.
                for (key in currentAirconState.zones!!.keys) {
                    val zone = currentAirconState.zones!![key]
                    // Fills zone.number from the key so it can be checked against noOfZones.
                    zone!!.setNumberFromKey(key)

                    val existingZoneData = aircon.zones!![key]
                    if (existingZoneData == null) {
                        // A key with no stored zone is rejected when its number is missing or
                        // above noOfZones, e.g. with noOfZones 6, z07 throws. Otherwise only a
                        // name or a grouping is recorded for it, and no CAN message is sent.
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
                            // A zone counts as grouped when it follows another zone or has
                            // followers.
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
                                // An incoming JZ10 for a zone takes it out of closableZoneKeys.
                                if (closableZoneKeys.contains(zone.getZoneKey())) {
                                    Timber.d(
                                            "Constants: removing masterzone from the list due to incoming json!!! zone:" +
                                            zone.getZoneKey()
                                    )
                                    closableZoneKeys.remove(zone.getZoneKey())
                                }
                                val jZ10Message = JsonBuilder.getInstance()
                                    .buildJz10Message(aircon.info.uid, unSanitisedPendingUpdate)
                                CanBus.getInstance().sendMessage(context, jZ10Message)
                                changeList.add(jZ10Message)
                                Timber.d("Sending JZ10(3) for UID - " + aircon.info.uid + " - zone " +
                                        unSanitisedPendingUpdate.number + ", " + unSanitisedPendingUpdate.state + ", " + unSanitisedPendingUpdate.setTemp + "," +
                                        unSanitisedPendingUpdate.value + "% :" + jZ10Message)
                            }
                            if (jZ12UpdateHasChanges) {
                                val jZ12Message =
                                    JsonBuilder.getInstance().buildJz12Message(aircon.info.uid, unSanitisedPendingUpdate)
                                CanBus.getInstance().sendMessage(context, jZ12Message)
                                changeList.add(jZ12Message)
                                Timber.d("Sending JZ12 for UID - " + currentAirconState.info.uid + " - zone " + unSanitisedPendingUpdate.number + ":" + jZ12Message)
                            }
                        }
                    }
                }
            }

            val doJZ14UpdateFirst = aircon.hasJZ14UpdateToSend(
                currentAirconState
            )
            val jZ6UpdateHasChanges =
                aircon.hasJZ6UpdateToSend(currentAirconState)
            if (doJZ14UpdateFirst || jZ6UpdateHasChanges) {
                val pendingUpdate = AirconData(aircon.info.uid)
                pendingUpdate.update(airconName, aircon, null, null)
                pendingUpdate.info.update(currentAirconState.info, null)
                // fill all fields, not just changes
                pendingUpdate.info.completeAirconData()
                if (jZ6UpdateHasChanges) {
                    val jZ6Message: String =
                        buildJz56Message(pendingUpdate.info)
                    CanBus.getInstance().sendMessage(context, jZ6Message)
                    changeList.add(jZ6Message)
                    Timber.d("Sending JZ6 to UID - " + pendingUpdate.info.uid + ":" + jZ6Message)
                }

                if (doJZ14UpdateFirst) {
                    val jZ14Message = encodeAirconState(pendingUpdate.info)
                    CanBus.getInstance().sendMessage(context, jZ14Message)
                    changeList.add(jZ14Message)
                    Timber.d("Sending JZ14 to UID - " + pendingUpdate.info.uid + ":" + jZ14Message)
                }
            }

            // The stored aircon only takes the accumulated changes here, after all CAN messages
            // have been sent.
            mergeAirconData(
                gD,
                aircon,
                airconDataChanges
            )
            if (forceSaveToDisk) {
                DataPersister.getInstance(context).save(gD, "snapShotUpdate")
            }
        } else {
            // On a demo build a missing aircon does not throw. The empty list makes the method
            // return null.
            if (!(KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isDemoBuildDetected())) {
                Timber.d("No aircon found in memory, can't generate CAN from JSON")
                throw UartException("No aircon found with name " + airconName + " use ac1-4, uid or check the number of aircons")
            }
        }
        return if (changeList.isEmpty()) null else changeList
    }

}
