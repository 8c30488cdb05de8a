package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.GarageController
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicReference

// Turns incoming CAN messages into aircon, zone, system and pairing updates and sends the follow-up replies.
class HandlerAircon(private val context: Context) : UartMessageParser() {

    /**
     * Keyed by aircon uid, this map holds the stored aircon for each aircon created while quiet
     * night mode was running.
     */
    private val quietNightModesRunningMap = TreeMap<String, AirconData>()

    private val gson = Gson()

    companion object {
        // uid of the last RF aircon seen in a JZ17 message
        private val lastStatus = AtomicReference<String>("")

        private val TAG = HandlerAircon::class.java.simpleName

        private var instance: HandlerAircon? = null
    }

    /**
     * Parses a CAN message from a control board and updates the master data.
     * Messages not handled here are passed on to the JSON builder.
     */
    override fun handleCanMessage(message: String): Boolean {

        // message header byte
        if (!hexPairMatches(message, 0, "07") && !hexPairMatches(message, 0, "08")) {
            // Only header bytes 07 and 08 are accepted.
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

        // The UID is read from offset 4. A null result rejects the message before any master data
        // is touched.
        val sourceUid = extractUid(message, 4)
        if (sourceUid == null) {
            Timber.d("Rejected CB status message - invalid UID")
            return false
        }

        // The error code byte is only logged here; processing continues.
        if (hexPairMatches(message,9,"08")) {
            Timber.d("Error message received")
        }

        // Header 08 messages bypass the one-aircon filter and the check for an unknown aircon.
        var isCBJZ22message: Boolean = hexPairMatches(message,0,"08")

        // All master data reads and writes below run under the DataRepository class lock. Every
        // return inside releases it.
        synchronized(DataRepository::class.java) {

            val master = DataRepository.getMasterData(context)
            val airconInfo = AirconInfo()

            // This flag is recomputed from the device on every message.
            master.oneAirconOnly = !DeviceUtils.isMultiAirconDevice()

            // The mid from a JZ24 is stored before the one-aircon check below, so that check
            // compares the source uid against the mid this same message has just carried.
            if (hexPairMatches(message,9,"0a")) {
                // CB JZ24 data
                val systemData = SystemData()
                val stmpMessageresult = parseMid(systemData, message)
                if (stmpMessageresult == "") {
                    master.system.mid = systemData.mid
                }
            }

            // Header 08 messages skip this filter. For other messages the warning flag is cleared,
            // then set again only on a mismatch. Returning true drops the message without passing
            // it to the JSON builder.
            if (!isCBJZ22message) {
                master.multipleAirconDetectedOnOneAirconOnlySystem = false
                if (master.oneAirconOnly) {
                    // if we are interested in just one aircon and the defined mid is different to sourceuid,
                    // we will ignore this message
                    if (master.system.mid != null && master.system.mid != sourceUid) {
                        master.multipleAirconDetectedOnOneAirconOnlySystem = true
                        Timber.d("Warning extra cb7 detected but configured to only show one")
                        return true
                    }
                }
            }

            var dataAircon = master.getAirconByUid(sourceUid)

            if (dataAircon == null && hexPairMatches(message,9,"06")) {

                // a JZ17 from an unknown aircon creates the aircon object
                val stmpMessageResult = parseCbInfoMessage(airconInfo, message)
                if (stmpMessageResult == "") {

                    // get cbw type
                    val cbType = airconInfo.cbType
                    // For cbType 5 the aircon object is built for this message only and is never
                    // added to master.aircons, so each JZ17 from that uid creates a fresh one.
                    if (cbType != null && cbType == 5) {
                        // this is for an RF Aircon, need some special handling
                        dataAircon = AirconData(sourceUid)
                        lastStatus.set(sourceUid)
                        isCBJZ22message = true
                    }
                    else {
                        // an aircon was added...? create it and aircon object as it doesnt exist yet
                        Timber.d("DBG DB dataAircon mem object is created by JZ17, for uid $sourceUid")
                        // The new aircon is added, the list is re-sorted and all aircons are
                        // resent before the stored state is checked below.
                        val newDataAircon = AirconFactory.getInstance(context).createAircon(context, sourceUid)
                        dataAircon = newDataAircon
                        master.aircons[sourceUid] = newDataAircon
                        master.sortAircons(false)
                        resendAllAircons(context)

                        newDataAircon.info.quietNightModeIsRunning?.let {
                            if (it) {  // if quiet night mode is running, keep the stored aircon for this uid
                                quietNightModesRunningMap[sourceUid] =
                                    KoinJavaComponent.get<SharedPreferencesStore>(
                                        SharedPreferencesStore::class.java
                                    ).getStoredAircon(
                                        context,
                                        sourceUid
                                    )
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

            // Messages from an uid with no aircon object end here unless the header is 08; only a
            // valid JZ17 creates the object.
            if (dataAircon == null && !isCBJZ22message) {
                Timber.d("DBG DB dataAircon mem object is null, for uid $sourceUid")
                return true
            }

            // Any message that gets this far clears the alarm flag.
            AlarmScheduler.alarmFlag.set(false)

            //Reset expiry timer for this aircon
            if (dataAircon != null) {
                // cbType 4 aircons get 260 time units before expiry and all others 80. For
                // example, a current time of 1000 gives an expiry of 1260 or 1080.
                if (isAirconCbType4(dataAircon.info.uid)) {
                    dataAircon.info.expireTime = CommonFuncs.getCurrentTime() + (60 + 200)
                }
                else
                    dataAircon.info.expireTime = CommonFuncs.getCurrentTime() + (60 + 20)
            }

            // An empty stupResult means the message was fully handled here and returns true; any
            // other value, including "Invalid" set by JZ35, JZ56, JZ58 and unknown types, sends
            // the message on to the JSON builder after the lock is released.
            var stupResult = ""
            // set for messages that carry aircon data to merge into the data aircon
            var isAirconMessage = false

            if (hexPairMatches(message,9,"05")) {       // JZ15 status message

                // update object that will be used to update the data aircon
                stupResult = parseCbStatusMessage(airconInfo, message)
                if (stupResult != "") {
                    Timber.d("Invalid CB JZ15 msg - $stupResult")
                    return false
                } else {
                    // Countdowns are cleared once the board reports that the state they lead to
                    // has been reached.
                    if (airconInfo.state == OnOffState.on)
                        airconInfo.countDownToOn = 0

                    if (airconInfo.state == OnOffState.off)
                        airconInfo.countDownToOff = 0

                    // if fan speed is set to AutoAA, keep it as AutoAA
                    if (dataAircon != null) {
                        // A fan speed of autoAA on the stored aircon overrides whatever speed the
                        // board reports.
                        if (dataAircon.info.fan == FanSpeed.autoAA)
                            airconInfo.fan = FanSpeed.autoAA

                        // While MyAuto runs, the reported mode is saved as the current set mode
                        // and the shown mode stays myauto.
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

                stupResult = parseCbInfoMessage(airconInfo, message)
                if (stupResult != "") {
                    Timber.d("Invalid CB JZ17 msg - $stupResult")
                    return false
                } else {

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

                    airconInfo.cbType?.let {
                        // With cbType 3, a multi-aircon device marks the system as having no
                        // aircons, so later aircon messages only pass their zone-link part. A
                        // single-aircon device turns every other feature flag off instead.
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
                        // cbType 4 or 5 marks the system as split type. Any other cbType clears
                        // the flag only when no split aircon remains in the master data.
                        if (it == 4 || it == 5)
                            master.system.splitTypeSystem = true
                        else {
                            if (!(master.containsSplitAircon()))
                                master.system.splitTypeSystem = false
                        }
                    }

                    // Refresh runs after the system flags above change and before the JZ18 reply
                    // is built.
                    refreshFromMaster(master)

                    // setup name of the aircon
                    if (dataAircon!!.info.name.isNullOrEmpty() || dataAircon.info.name == "AC??")
                        // A blank name or the placeholder "AC??" is replaced with "AC".
                        airconInfo.name = "AC"
                    else
                        airconInfo.name = dataAircon.info.name

                    airconInfo.enabled = true

                    Timber.i(TAG, "Valid CB JZ17 message. UID - ${airconInfo.uid} CB FW Major - ${airconInfo.cbFWRevMajor} CB FW Minor - ${airconInfo.cbFWRevMinor} CB Type - ${airconInfo.cbType} rfFWMajorRev - ${airconInfo.rfFWRevMajor}")

                    var isCBw = false
                    // A null cbType leaves isCBw false, so the JZ18 goes straight to the CAN bus.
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
                            LocalBroadcastManager.getInstance(context).d(intent)
                        }
                    }

                    val jz18Message = buildAirconRequest(airconInfo, isCBw)

                    if (jz18Message != null) {
                        // cbType 4 boards get the JZ18 through the UART command queue; all others
                        // get it sent directly on the CAN bus.
                        if (isCBw) {

                            Timber.d("Now queueing JZ18 to this aircon ${airconInfo.uid}")
                            KoinJavaComponent.get<UartCommandSender>(UartCommandSender::class.java)
                                .queueMessage(jz18Message)

                        } else {

                            Timber.d("Now sending JZ18 to this aircon ${airconInfo.uid}")
                            CanBus.getInstance().sendMessage(context, jz18Message)

                        }
                    } else
                        Timber.d("JZ18 msg is null!!!")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"01")) { // JZ7 Air conditioner statuses

                stupResult = parseAirconStatus(airconInfo, message)
                if (stupResult != "") {
                    Timber.d("Invalid CB JZ7 msg - $stupResult")
                    return false
                } else {
                    // remove any unused zones
                    if (dataAircon != null && dataAircon.zones != null) {
                        // Zone keys from noOfZones + 1 up to 10 are removed. For example,
                        // noOfZones 6 removes zones 7 to 10; the range is empty when noOfZones is
                        // 10 or more.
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

                stupResult = applyCbStatus(airconInfo, message)
                if (stupResult != "") {
                    Timber.d("Invalid CB JZ9 msg - $stupResult")
                    return false
                } else {

                    Timber.i(TAG, "Valid CB JZ9 message. UID - ${airconInfo.uid} unitType - ${airconInfo.unitType} activationCodeStatus - ${airconInfo.activationCodeStatus}")

                    isAirconMessage = true
                }

            } else if (hexPairMatches(message,9,"08")) { // JZ22 Air conditioner error code

                stupResult =
                    parseAirconErrorCode(airconInfo, message)
                if (stupResult != "") {
                    Timber.d("Invalid CB JZ22 msg - $stupResult")
                    return false
                } else {

                    if (dataAircon != null) {
                        dataAircon.info.cbType?.let {
                            // On a multi-aircon device, error codes from cbType 3 boards are
                            // blanked before merging.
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

                val systemData = SystemData()
                val stpResult = parseMid(systemData, message)
                if (stpResult == "") {

                    // CB JZ24 valid message
                    if (updateSystem(master, systemData))
                        DataPersister.getInstance(context).saveMasterData(master, "handlerAirconCan")
                    return true

                } else {
                    Timber.d("Invalid CB JZ24 msg - $stpResult")
                    return false
                }

            } else if (hexPairMatches(message,9,"12")) { // JZ33 zone sensor pairing

                // 0x11 is character 17. The info byte sits at 17, the config version at 19, and
                // the sensor UID in the six hex characters from 11 to 16.
                val index = 0x11
                val infoByte = parseHexByte(message, index)
                val configVersion = parseHexByte(message, index + 2)

                if (infoByte != null && configVersion != null) {

                    if (message.length > 17) {
                        val sensorUid = message.substring(11, 17)// sensor UID by hex
                        if (sensorUid != "000000") {
                            // Only an info byte with bit 0x40 set is broadcast as a pairing
                            // message.
                            if (infoByte and 0x40 == 0x40) {

                                Timber.d("Valid CB JZ33 message. Sensor uid: $sensorUid, info byte: " + Integer.toHexString(infoByte))

                                val intent = Intent("com.renrilin.advantage.zoneSensorPairingMessageReceived")
                                intent.putExtra("airconUid", sourceUid)
                                intent.putExtra("sensorUid", sensorUid)
                                intent.putExtra("sensorMajorRev", configVersion)
                                LocalBroadcastManager.getInstance(context).d(intent)

                                stupResult = ""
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

                val index = 11
                val infobyte = parseHexByte(message, index)
                if (infobyte != null) {

                    Timber.d("Valid CB JZ35 message received, info byte (hex): " + Integer.toHexString(infobyte))
                    // All aircons are resent, and the message is also passed on to the JSON
                    // builder.
                    resendAllAircons(context)

                } else {
                    Timber.d("Invalid CB JZ35 message - unable to parse infoByte!")
                }
                stupResult = "Invalid"
            } else if (hexPairMatches(message,9,"26")) { // JZ56 RF device pairing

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
                        // Pairing status 2 adds the controller. The UI is updated only when
                        // addGarageController reports a new entry, so a repeat JZ56 for the same
                        // uid adds nothing.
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
                // Zone sensors (type 4) use their own broadcast action and extra names; every
                // other device type uses the generic RF pairing broadcast.
                if (rfDeviceType == 4) {
                    intent = Intent("com.renrilin.advantage.zoneSensorRFPairingMessageReceived")
                    intent.putExtra("airconUid", sourceUid)
                    intent.putExtra("pairingStatus", pairingStatus)
                    intent.putExtra("channelNo", channelNo)
                    intent.putExtra("sensorUid", rfDeviceUid)
                    LocalBroadcastManager.getInstance(context).d(intent)
                } else {
                    intent = Intent("com.renrilin.advantage.RFDevicePairingMessageReceived")
                    intent.putExtra("RFDeviceOriginUid", sourceUid)
                    intent.putExtra("pairingStatus", pairingStatus)
                    intent.putExtra("rfDeviceType", rfDeviceType)
                    intent.putExtra("channelNo", channelNo)
                    intent.putExtra("RFDeviceUid", rfDeviceUid)
                    LocalBroadcastManager.getInstance(context).d(intent)
                }
                stupResult = "Invalid"
            } else if (hexPairMatches(message,9,"27")) { // JZ58 RF device calibration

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
                LocalBroadcastManager.getInstance(context).d(intent)
                stupResult = "Invalid"
            } else {
                stupResult = "Invalid"
            }

            if (isAirconMessage) {

                // Full aircon info is merged only when the system has aircons. Otherwise only the
                // zone-link fields are copied, and isSystemACjson is cleared even when nothing
                // changed.
                if (master.system.hasAircons!!) {
                    if (updateAirconInfo(dataAircon, airconInfo)) {
                        DataPersister.getInstance(context).saveMasterData(master, "handlerAirconCan")
                    }
                } else {

                    // no aircons in the system: only pass on the zone-link part of the status
                    val cbzlAirconInfo = AirconInfo()
                    cbzlAirconInfo.updateForCBZL(airconInfo)

                    val isUpdated = updateAirconInfo(dataAircon, cbzlAirconInfo)
                    DataPersister.isSystemACjson.set(false)
                    if (isUpdated) {
                        DataPersister.getInstance(context).saveMasterData(master, "handlerAirconCan")
                    }
                }
            }

            if (stupResult.isEmpty()) {
                return true
            }
        } // synchronized

        // This runs outside the lock, only for messages this handler did not fully handle.
        return JsonBuilder.getInstance().processMessage(context, message)
    }

}
