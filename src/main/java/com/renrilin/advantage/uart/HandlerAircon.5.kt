package com.renrilin.advantage.uart

import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import timber.log.Timber
import java.util.ArrayList

class HandlerAircon private constructor() : UartMessageParser() {

    /**
     * Zone keys listed here are set to closed in the merged snapshot before the overwrite amount
     * is worked out, so that amount reflects those zones being shut.
     */
    private val closableZoneKeys = ArrayList<String>()

    companion object {
        // These flags live in the companion, so all instances share them and they keep their
        // values between calls. They are reset only when a zone follows a constant.
        private var alarmStartPending = false
        private var const1Maxed = false
        private var const2Maxed = false
    }

    private fun applyConstantZoneAdjustment(
        existingAircon: AirconData,
        newAircon: AirconData,
    ): Boolean {
        // Start from an empty AirconData and apply existingAircon first, then newAircon. All the
        // calculations below then read the stored state with the incoming changes laid over it,
        // and existingAircon itself is never written.
        var currentActualAtLastCheck: AirconData?
        currentActualAtLastCheck = AirconData()
        currentActualAtLastCheck.update(
            existingAircon.info.uid, existingAircon, null, null
        )
        currentActualAtLastCheck.update(existingAircon.info.uid, newAircon, null, null)

        /*
            * Check if the constant zone needs tricking
            */
        var thereIsAZoneFollowingConstant = false
        val dataZonesJson = currentActualAtLastCheck.zones
        val zones = ArrayList<ZoneData>()
        if (currentActualAtLastCheck.hasAnyConstants()) {
            // Assumes zones is non-null whenever a constant is configured. If zones is null here,
            // the !! throws.
            for (zone in dataZonesJson!!.values) {
                if (zone != null) {
                    zones.add(zone)
                }
            }
            for (dataZone in zones) {
                // A following value of 0 means the zone follows nothing, so it is skipped here.
                // hasZoneFollowing does not make this distinction.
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
        // If no zone follows a constant, nothing is changed in newAircon and the method returns
        // false.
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
            for (zoneNumer in closableZoneKeys) {
                val zone = dataZonesJson[zoneNumer]
                zone?.state = OpenCloseState.close
            }
            // If zero or less is required, no constant or follower is touched, alarmStartPending
            // stays false, and the method returns false.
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
                            getPercentForBarDimensions(currentActualAtLastCheck, dataZoneConst1)
                        Timber.d("Constant: percentValueConst1 = $percentValueConst1")
                        // Above 95 percent the constant is treated as already maxed, so the work
                        // passes to constant 2.
                        if (percentValueConst1 > 95) {
                            const1Maxed = true
                        } else {
                            // This is the most extra percent constant 1 and its followers can
                            // give. For example, with 3 followers at 60 percent it is (3 + 1) *
                            // (100 - 60) = 160. The constant counts in the +1, but only its
                            // followers are written below.
                            val maxZoneValue: Int = (dataZoneConst1.followers!!.size + 1) * (100 - percentValueConst1)
                            Timber.d("Constant: max extraPercentFromConst1AndItsFollowers = $maxZoneValue")
                            if (maxZoneValue >= extraPercentRequired) {
                                Timber.d("Constant: Dont need const2 or 3")
                                const1Maxed = false
                                // Integer division happens before rounding. For example, a
                                // requirement of 90 with 3 followers gives 90 / 4 = 22, which is
                                // then passed to roundUpToFive.
                                val individualValuePercentRequired: Int =
                                    roundUpToFive(extraPercentRequired / (dataZoneConst1.followers!!.size + 1))
                                Timber.d("Constant: individualValuePercentRequired =$individualValuePercentRequired")
                                // Adjust all followers of the constant zone
                                if (dataZoneConst1.followers != null) {
                                    for (zoneKey in dataZoneConst1.followers!!) {
                                        val follower = dataZonesJson[zoneKey]
                                        if (follower != null) {
                                            // The new value is the constant's bar percent plus the
                                            // share, capped at 100.
                                            follower.value =
                                                percentValueConst1 + individualValuePercentRequired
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
                                // Constant 1 cannot cover the requirement, so its followers are
                                // set to 100. Constant 2 is then sized against the full
                                // extraPercentRequired, not the remainder.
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
                // Constant 2 is used only when constant 1 was maxed. If constant1 is unset or its
                // zone is missing, const1Maxed stays false from the reset above, so constants 2
                // and 3 are never tried.
                if (const1Maxed) {
                    Timber.d("Constant: adjusting const2")
                    if (currentActualAtLastCheck.info.constant2 != null && currentActualAtLastCheck.info.constant2 != 0) {
                        dataZoneConst2 = dataZonesJson[ZoneData.getZoneKey(currentActualAtLastCheck.info.constant2)]
                        // Unlike constant 1, a constant 2 with no followers list is skipped rather
                        // than dereferenced.
                        if (dataZoneConst2?.followers != null) {
                            val percentValueConst2 = getPercentForBarDimensions(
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
                            val percentValueConst3 = getPercentForBarDimensions(
                                currentActualAtLastCheck,
                                dataZoneConst3
                            )
                            Timber.d("Constant: percentValueConst3 = $percentValueConst3")
                            // There is no constant after 3. When it is maxed or lacks capacity,
                            // only a log line is written and its followers keep their values.
                            if (percentValueConst3 > 95) {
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
                // Copies the adjusted follower values from the snapshot into newAircon. This makes
                // the outgoing data carry the raised values.
                for (dataZone in dataZonesJson.values) {
                    if (dataZone != null) {
                        followersList.add(dataZone)
                    }
                }
                for (dataZone in followersList) {
                    if (dataZone.following != null
                        && dataZone.following != 0
                    ) {
                        val follows = dataZone.following
                        // Followers of constant 1 are always taken. Followers of constant 2 are
                        // taken only if const1Maxed is set, and followers of constant 3 only if
                        // const2Maxed is set. This matches which constants were adjusted above.
                        if (follows != null && dataZoneConst1 != null
                            && follows == dataZoneConst1.number || (const1Maxed
                                    && dataZoneConst2 != null && follows == dataZoneConst2.number) || (const2Maxed
                                    && dataZoneConst3 != null && follows == dataZoneConst3.number)
                        ) {
                            // Throws if newAircon has no zones map.
                            var dataZoneAircon = newAircon.zones!![dataZone.getZoneKey()]
                            if (dataZoneAircon == null) {
                                dataZoneAircon = ZoneData(dataZone.getZoneKey())
                            }
                            dataZoneAircon!!.value = dataZone.value
                            val value = dataZoneAircon.value
                            // The follower is forced open so its raised value has an effect.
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
                    // The fan is changed only when the existing fan is autoAA and the mode flag is
                    // explicitly true. If getAutoAAFanSpeed returns null, the fan value in
                    // newAircon is left unchanged.
                    if (existingAircon.info.aaAutoFanModeEnabled == true) {
                        // can do magic, but only if the fan mode is autoaa
                        val newFan = getAutoAAFanSpeed(currentActualAtLastCheck)
                        if (newFan != null) {
                            newAircon.info.fan = newFan
                            Timber.d("Constant: adjusting fan mode value of myFan")
                        }
                    }
                }
                // Returns true only on the path where extra percent was required and newAircon's
                // zones were overwritten.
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
        // Stale if the data is missing, the uid is null or empty, or expireTime is null or earlier
        // than now. The comparison uses uptime seconds, so expireTime must be on the same uptime
        // base and not wall-clock time.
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
        if (existingData?.zones != null) {
            for (zone in existingData.zones!!.values) {
                // Any non-null following value counts, including 0, so this can return true where
                // the constant check treats a zone as following nothing. A null data object or
                // null zones map gives false.
                if (zone != null && zone.following != null) {
                    return true
                }
            }
        }
        return false
    }


}
