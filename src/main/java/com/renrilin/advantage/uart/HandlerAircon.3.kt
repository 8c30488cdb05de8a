package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.GarageControllersData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import timber.log.Timber
import java.util.Locale
import java.util.TreeMap

class HandlerAircon(
    private val context: Context,
    @JvmField val commandSender: CommandSender,
    private val airconsByUid: TreeMap<String, AirconData>
) : UartMessageParser() {
    /**
     * Stores the given MyGarage RF controllers in the master data, saves it and sends an update.
     */
    private fun setMyGarageControllers(myGarageRFControllers: GarageControllersData?) {
        // Locking on the DataRepository class keeps the read, change, save and update as one step
        // against other blocks using that lock.
        synchronized(DataRepository::class.java) {
            val masterData: MasterData = DataRepository.Companion.get(context)
            masterData.myGarageRFControllers = myGarageRFControllers
            MasterDataStore.getInstance(context).save(masterData, "updateMyGarageControllers")
            // The update is sent only after the save.
            EventDispatcher.Companion.getInstance().sendUpdate(MyApp.appContext, masterData)
        }
    }

    /**
     * Ensures the system's showMeasuredTemp flag is initialized, defaulting it to false.
     */
    private fun ensureShowMeasuredTemp(masterData: MasterData) {
        val system: SystemData = masterData.system
        // Only a missing value is defaulted, and an existing true or false is kept.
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
        val stringBuilder = StringBuilder(if (isAirconCbType4(info.uid)) "08" else "07")
        stringBuilder.append("01")
        stringBuilder.append("00000")
        stringBuilder.append("09")
        val activationCode = info.setActivationCode
        if (activationCode != null) {
            // %02X pads to two upper-case hex digits, so 10 becomes "0A". Values above 255 produce
            // more than two digits.
            java.lang.String.format(
                Locale.ENGLISH,
                "%02X",
                activationCode.value
            )
                .also { stringBuilder.append(it) }

            val unlockCode: String? = info.unlockCode
            if (unlockCode != null) {
                // unlockCode needs at least four hex characters. Characters 0-1 and 2-3 become two
                // bytes, so "a1b2" is written as "A1B2".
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
                    // Any missing field ends the build with an empty string and no partial
                    // message.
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
        // Matching is by uid, and the result of update is passed back unchanged.
        val airconData: AirconData? = masterData.getAirconByUid(aircon.info.uid)
        return if (airconData != null) {
            airconData.update(null, aircon, null, null)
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
        // Revisions 129 and 130 get "07" and every other value gets "08". For example, 129 is then
        // written below as "81".
        val stringBuilder =
            StringBuilder(if ((firmwareRevision == 129) || (firmwareRevision == 130)) "07" else "08")
        stringBuilder.append("01")
        stringBuilder.append(ds2401Uid)
        stringBuilder.append("26")
        // Each value is written as at least two upper-case hex digits, for example 10 zones become
        // "0A".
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
        // The prefix is fixed here, unlike JZ55 where it depends on the firmware revision.
        val stringBuilder = StringBuilder("08") // always use 8 here
        stringBuilder.append("01")
        stringBuilder.append(ds2401Uid)
        stringBuilder.append("27")
        // The field order is active, 433MHz, then UART, which differs from the parameter order.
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
        // The prefix follows isAirconCbType4. Then come the uid, two fixed bytes, the zone count,
        // the constant count and constants 1 to 3.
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
            // Only 0 maps to "00". Any other value, and a missing status, both give "01".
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

        // A null aircon or null uid throws instead of returning. This also applies when the uid is
        // not stored.
        if (aircon != null && aircon.info.uid != null) {
            val dbAircon: AirconData? = masterData.getAirconByUid(aircon.info.uid)
            if (dbAircon != null && dbAircon.info.uid != null) {
                // tempAircon collects only the sensor and follow fields copied below. It is what
                // gets merged into dbAircon.
                val tempAircon = AirconData(dbAircon.info.uid)

                //Use the zone data sent by UI to update the UI zone data
                val incomingZones: TreeMap<String, ZoneData> = aircon.zones!!
                if (incomingZones.isNotEmpty()) {
                    var containsSensor = false
                    val cans = StringBuffer()

                    for (zoneKey in incomingZones.keys) {
                        val incomingZone: ZoneData = incomingZones[zoneKey]!!
                        // The number is set from the key first, so the message, the log and the
                        // key comparison below all see it.
                        incomingZone.setNumberFromKey(zoneKey)
                        // Incoming zones with no stored zone of the same key are skipped entirely:
                        // no message, no merge data, and no effect on containsSensor.
                        val dbZone = dbAircon.zones!![zoneKey]
                        if (dbZone != null) {
                            // Check if sensorUid is null or blank
                            if (incomingZone.sensorUid.isNullOrEmpty()) {
                                // Clear sensor data from the zone in the config data
                                dbZone.clearSensorData()
                                val jz = JsonBuilder.getInstance().buildSensorMessage(
                                    dbAircon.info.uid, incomingZone
                                )
                                // Messages are separated by single spaces. containsSensor is still
                                // false for the first matched zone, so there is no leading space.
                                if (containsSensor) cans.append(" ")
                                cans.append(jz)
                                Timber.d(
                                    "Generating JZ32 with blank sensorUid for Aircon UID - " + aircon.info.uid + " - zone " + incomingZone.number + ":" + jz
                                )
                            } else {
                                // A "000000" uid skips unpairing other zones and copying sensor
                                // data, but still produces a message. The stored zone is then
                                // cleared further down.
                                if (incomingZone.sensorUid != "000000") {
                                    //always remove the sensor if already present
                                    val appZones: TreeMap<String, ZoneData> = dbAircon.zones!!
                                    // One sensor uid may belong to only one zone, so any other
                                    // stored zone holding it is cleared.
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
                                    dbZone.clearSensorData()
                                }
                            }

                            // Add follow zone to List of tempZones, if exists
                            if (incomingZone.following != null
                                || incomingZone.followers != null
                            ) {
                                val newZone2 = ZoneData(zoneKey)
                                val following = incomingZone.following
                                if (following != null) {
                                    newZone2.following = following
                                }

                                if (incomingZone.followers != null) {
                                    val temp2 = ArrayList<String>()
                                    // The followers are copied into a new list, so the merged zone
                                    // does not share the incoming list.
                                    temp2.addAll(incomingZone.followers!!)
                                    newZone2.followers = temp2
                                }
                                tempAircon.zones!!.put(zoneKey, newZone2)
                            }

                            containsSensor = true
                        }
                    }
                    // All JZ32 messages go out together in a single sendMessage call.
                    if (containsSensor) {
                        val canBus: CanBus = CanBus.getInstance()
                        Timber.d("Sending Sensor Pairing CAN messages (JZ32s) - $cans")
                        canBus.sendMessage(context, cans.toString())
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
    private fun findAircon(masterData: MasterData, airconUnid: String): AirconData? {
        var aircon: AirconData? = null
        // The lookup tries the map key first and falls back to the aircon uid, logging when the
        // fallback is used.
        aircon = masterData.aircons.get(airconUnid)

        if (aircon == null) {
            aircon = masterData.getAirconByUid(airconUnid)
            if (aircon != null) Timber.d("Warning getting aircon via uid not ac1-4")
        }
        return aircon
    }

    private fun isZoneSensorEligible(aircon: AirconData, zone: ZoneData): Boolean {
        val info = aircon.info
        // Both firmware revision fields must be present, otherwise the zone is never eligible.
        info.cbFWRevMajor?.let { major ->
            info.cbFWRevMinor?.let { minor ->
                if (major <= 8 && (aircon.info.cbFWRevMajor == null || aircon.info.cbFWRevMajor != 8 || aircon.info.cbFWRevMinor!! < 16)) {
                    return false
                }
                // Only the myZone zone can qualify, and only if its number is not one of the three
                // constants.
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
        // This evaluates as A || B || (C && D). An autoAA stored fan is enough by itself, whatever
        // the new fan is.
        return (((aircon.info.fan == FanSpeed.autoAA
                ) && dbAircon.info.fan != FanSpeed.autoAA)
                || ((dbAircon.info.fan == FanSpeed.autoAA
                ) || ((aircon.info.aaAutoFanModeEnabled != null
                ) && aircon.info.aaAutoFanModeEnabled == true) && (dbAircon.info.fan == FanSpeed.auto)))
    }

    companion object {
        private var instance: HandlerAircon? = null

        @JvmStatic
        fun getInstance(): HandlerAircon {
            if (instance == null) {
                // Created on first use with an empty aircon map.
                instance = HandlerAircon(
                    MyApp.appContext, CommandSender.getInstance(), TreeMap()
                )
            }
            return instance!!
        }

        @JvmStatic
        fun fromValue(value: Int?): Int {
            return roundToNearestFive(value)
        }
    }
}
