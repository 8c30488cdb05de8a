package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

class HandlerAircon internal constructor(private val context: Context) : UartMessageParser() {
    companion object {
        const val DEFAULT_TEMPERATURE = 20.0f
        private var instance: HandlerAircon? = null
        // Flags checked against constant1, constant2 and constant3 respectively
        private var alarmStartPending = false
        private var const1Maxed = false
        private var const2Maxed = false
        private val lastStatus = AtomicReference("")

    }

    @JvmField
    val commandSender: CommandSender

    @JvmField
    val controller: FrameWriter


    private val closableZoneKeys = ArrayList<String>()

    private fun processZoneGrouping(aircon: AirconData, masterAircon: AirconData) {
        Timber.d("DBGSS processZoneGrouping start")

        // Holds the DataRepository class lock while reading the stored aircon and sending, so this
        // pass does not interleave with other code locking the same class.
        synchronized(DataRepository::class.java) {
            val currentAircon = DataRepository.getInstance(context).getAirconByUid(aircon.info.uid)
            val currentAirconClone = AirconData(
                currentAircon!!.info.uid
            )

            // The stored aircon is applied first and the incoming one second, so the incoming
            // fields are laid over the stored ones. Swapping the calls changes which values end up
            // in the clone.
            currentAirconClone!!.update(null, currentAircon, null, null)
            currentAirconClone!!.update(null, aircon, null, null)

            var newZoneUpdate = false
            //process first pass, work out the cross over of zone master and follower

for (zone in currentAirconClone.zones!!.values.mapNotNull { it }) {
                // A following of null or 0 means the zone follows no other zone.
                if (zone.following != null && zone.following != 0) {

                    Timber.d("DBGSS processZoneGrouping zone following detected, zone:${zone!!.number}")

                    val masterZone = currentAirconClone.zones!![ZoneData.getZoneKey(zone!!.following)]
                    val clonedZone  = currentAirconClone.zones!![ZoneData.getZoneKey(zone!!.number)]
                    // Skips the pair when either the master or the follower key is absent from the
                    // clone.
                    if (masterZone == null  || clonedZone == null ) continue
                    // The master value is recomputed only when both firmware revisions are null
                    // and the incoming data carries the master zone or a myZone.
                    if (aircon.info.cbFWRevMajor == null && aircon.info.cbFWRevMinor == null && ( aircon.zones!!.containsKey(ZoneData.getZoneKey(masterZone!!.number)) || aircon.info.myZone!=null)) {
                        masterZone!!.value = roundToNearestFive(computeZoneValue(currentAirconClone,masterZone!!))

                    }

                    Timber.d("DBGSS processZoneGrouping zone master detected, zone:${masterZone!!.number}")
                    // This entry in masterAircon is keyed by the follower's number. When absent,
                    // it is created from the follower's data.
                    var masterZonex = masterAircon.zones!![ZoneData.getZoneKey(clonedZone.number)]
                    if (masterZonex == null ) {
                        masterZonex = ZoneData()
                        masterZonex!!.update(clonedZone,null)
                        masterAircon.zones!![masterZonex!!.zoneKey] = masterZonex!!
                    }

                    // Proceeds when constants need overwriting, or when the master's value or
                    // state differs from the follower entry.
                    if (getConstantsOverwriteAmount(currentAirconClone)>0 || (masterZone.value!=null && (masterZonex.value==null || masterZonex.value!=masterZone.value)) ||  (masterZone.state!=null && (masterZonex.state==null  || masterZonex.state!=masterZone.state))) {

                        // If the master has no state or value, the zone is skipped and
                        // newZoneUpdate stays unchanged.
                        val masterState = masterZone.state ?: continue
                        val masterValue = masterZone.value ?: continue
                        masterZonex.state = masterState
                        masterZonex.value = masterValue
                        // Falls back to 25.0f, not DEFAULT_TEMPERATURE, when the master has no set
                        // temperature.
                        masterZonex.setTemp = masterZone.setTemp ?: 25.0f

                        if (currentAirconClone.isZoneConstant(masterZone.number!!)) {
                            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive2-------")
                            val hasChanged = applyConstantZoneAdjustment(currentAirconClone, masterAircon)
                            if (hasChanged) {
                                // Each flag counts only for its own constant slot, and only when
                                // that slot names this master zone.
                                val isNearMax = (alarmStartPending && currentAirconClone.info.constant1!=null && currentAirconClone.info.constant1==masterZone.number)
                                        || (const1Maxed && currentAirconClone.info.constant2!=null && currentAirconClone.info.constant2==masterZone.number)
                                        || (const2Maxed && currentAirconClone.info.constant3!=null && currentAirconClone.info.constant3==masterZone.number)
                                if (isNearMax) {
                                    Timber.d("Constant: z${masterZonex.number} value should be:${masterZonex.value}")
                                    // a master zone that is not open is remembered as forced open
                                    if (masterZone.state!=OpenCloseState.open) {
                                        Timber.d("Constants: master zone state is NOT OPEN")
                                        // The containment check keeps closableZoneKeys free of
                                        // duplicates.
                                        if (!closableZoneKeys.contains(masterZone.zoneKey)) {
                                            closableZoneKeys.add(masterZone.zoneKey)
                                            Timber.d("Constants: adding master zone forced open to list, masterzoneno:${masterZone.zoneKey}")
                                        }
                                    }

                                }
                            }
                        }


                        Timber.d("DBGSS processZoneGrouping: Zone${masterZonex.number} following Z${masterZone.number} value= ${masterZonex.value}")

                        var canMsgJZ10 = JsonBuilder.getInstance().buildZone(currentAirconClone.info.uid, masterZonex)
                        // only send when the value or state differs from the stored zone
                        var clonedZone2 = currentAircon!!.zones!![masterZonex.zoneKey]
                        if (clonedZone2 != null) {
                            if (masterZonex.value != clonedZone2.value || masterZonex.state != clonedZone2.state) {
                                MessageSender.getInstance().sendMessage(context, canMsgJZ10)
                                Timber.d("DBGSS processZoneGrouping: GroupZone Sending JZ10(4) for UID - ${(currentAirconClone.info.uid)} - zone ${masterZonex!!.number}, ${masterZonex!!.state}, ${masterZonex!!.setTemp},${masterZonex!!.value}% :$canMsgJZ10")

                            }
                        }
                        // Set even when no message went out, which still suppresses the second
                        // pass.
                        newZoneUpdate = true
                    }
                }
            } //second pass, when no follower zone update was made
            // Forced-open constants are retried only on a call where no follower zone was updated.
            if (!newZoneUpdate) {
                var attempts = 0
                var noMoreUpdates = false
                // attempts is incremented before the test, so the loop runs at most four times.
                do {
                    attempts++
                    val constant1 = currentAirconClone.info.constant1
                    val constant2 = currentAirconClone.info.constant2
                    val constant3 = currentAirconClone.info.constant3
                    // Checks constant3 first, then constant2, then constant1. A value of 0 counts
                    // as unset.
                    val constant = if ((constant3?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant3)) ) constant3
                    else if ((constant2?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant2)) ) constant2
                    else if ((constant1?:0) !=0 && closableZoneKeys.contains(ZoneData.getZoneKey(currentAirconClone.info.constant1)) ) constant1
                    else null
                    //we have a master zone forced open in the list
                    if (constant!=null) {
                        Timber.d("Constants: we have master zone forced open in list")

                        var currentAirconClone2  = AirconData()
                        //take the clone into a cloned followerzone copy
                        var currentAircon2 = AirconData()
                        currentAirconClone2!!.update(masterAircon.info.uid,masterAircon,null,null)
                        currentAircon2!!.update(currentAirconClone.info.uid,currentAirconClone,null,null)

                        val clonedMasterZoneConst = currentAircon2.zones!![ZoneData.getZoneKey(constant)]

                        if (clonedMasterZoneConst!=null) {
                            //force provisional state on cloned zone to check if we can close this constant
                            clonedMasterZoneConst!!.state = OpenCloseState.close
                            Timber.d("----------Constant: adjustZoneFollowersDueToConstantsAndMyFanIfActive3-------")
                            val hasChanged  = applyConstantZoneAdjustment(currentAircon2,currentAirconClone2)
                            // No follower adjustment is needed to close this constant, so the
                            // close is sent, its key is dropped, and the loop tries the next one.
                            if (!hasChanged) {
                                val canMsgJZ10 = JsonBuilder.getInstance().buildZone(currentAirconClone.info.uid, clonedMasterZoneConst)
                                MessageSender.getInstance().sendMessage(context, canMsgJZ10)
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

}
