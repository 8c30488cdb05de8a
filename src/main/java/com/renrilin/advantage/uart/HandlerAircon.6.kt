package com.renrilin.advantage.uart

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.AppUtils
import java.util.Locale
import java.util.TreeMap
import kotlin.jvm.JvmStatic
import timber.log.Timber

// Context is used to save data, send it to server and broadcast updates
class HandlerAircon(private val context: Context) : UartMessageParser() {

    private fun mergeAirconData(
        masterData: MasterData, destAircon: AirconData, srcAircon: AirconData?
    ) {
        // update contents of received data
        var modified = destAircon.info.update(srcAircon!!.info, null)
        // now update zones
        for (zoneIndex in srcAircon.zones!!.keys) {
            // getOrMakeDataZone creates any zone the destination lacks, so new zones from the
            // source are added rather than skipped.
            if (destAircon.getOrMakeDataZone(zoneIndex).update(
                    srcAircon.zones!![zoneIndex], null
                )
            ) modified = true
        }
        // Listeners are notified and data saved only when the aircon or one of its zones actually
        // changed.
        if (modified) {
            SnapshotNotifier.get(context).notifyAirconChanged(
                context, destAircon.info.uid, destAircon
            )
            DataPersister.get(context).save(masterData, "updateAirconDataSaveToDbAndSend")
        }
    }

    private fun updateSnapshotCount(masterData: MasterData) {
        // now update the number of snapshots
        var modified = false
        // Only noOfSnapshots is set here, so updateSystem compares just the snapshot count.
        val update = SystemData()
        update.noOfSnapshots = masterData.snapshots.size
        if (updateSystem(masterData, update)) modified = true
        if (modified) DataPersister.get(
            context
        ).save(masterData, "updateAndBroadcastNumberOfSnapshots")
    }

    private fun parseAirconErrorCode(airconToUpdate: AirconInfo, message: String): String {
        var error = ""

        // check aircon error code =======================================
        val uid = extractUid(message, 4)
        if (uid == null) error += "Rejected CB status message - invalid UID\n"
        // Each error character is two hex digits at offsets 11, 13, 15, 17 and 19; every field is
        // checked before rejecting so the log lists all bad fields at once.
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
            // error is empty only when all five bytes parsed; this repeat lets the compiler treat
            // them as non-null below.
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
                // trim() strips leading and trailing whitespace, so an all-space code becomes the
                // empty string that the no-error branch compares against.
                var errorCodeA = errorCode.trim()
                // On myair5 or ezone systems AA2 and AA12 are dropped before anything is stored,
                // so whatever code was already held stays and no error is reported.
                if ((errorCodeA == "AA2" || errorCodeA == "AA12") && (AppUtils.isMyair5() || AppUtils.isEzoneMode())) {
                    return error
                }
                // An unchanged code returns early, so the Anywair rewrite below never runs twice
                // on the same reading.
                if (airconToUpdate.airconErrorCode == errorCodeA) {
                    return error
                }
                // Anywair codes are rewritten after the checks above, so "AA12" becomes "FG12",
                // "EE3" becomes "ER3", a blank code stays empty and any other code such as "X1"
                // becomes "ERX1".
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

                airconToUpdate.airconErrorCode = errorCodeA
            }
        } else {
            Timber.d(
                error
            )
        }
        return error
    }

    private fun parseMid(system: SystemData, message: String): String {
        var error = ""
        // The MID is read from offset 4 in the same way as a uid, and it is stored only when it
        // parses.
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
        val buf = ArrayList<String>()

        Timber.d(
            "DBG DB no of aircons while collecting CAN:" + map!!.size.toString()
        )
        var acCount = 0

        //for each aircon in the system
        for (ac in map.values.filterNotNull()) {
            // Each aircon's own message comes first, followed by one message per zone of that
            // aircon.
            acCount++
            buf.add(
                encodeAirconState(ac.info)
            )

            // An aircon whose zones map is null throws here.
            for (zone in ac.zones!!.values.filterNotNull()) {
                buf.add(
                    JsonBuilder.instance.buildZoneMessage(ac.info.uid, zone)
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
        // One line is added per invalid field; an empty result means the message was accepted.
        var error = ""

        //check UID
        val uid = extractUid(message!!, 4)
        if (uid == null) error += "Rejected CB status message - invalid UID\n"
        // Number of zones
        val airconZones = parseHexByte(message, 13)
        // Accepted ranges are 0..10 zones, 0..3 constants and 0..10 for each constant, read as two
        // hex digits at offsets 13, 15, 17, 19 and 21.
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

        // Fields are written only when every field passed, so a bad message never leaves the
        // aircon half updated.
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
            // Every accepted status message sets filterCleanStatus back to 0.
            if (airconToUpdate.filterCleanStatus == null || airconToUpdate.filterCleanStatus != 0) {
                airconToUpdate.filterCleanStatus = 0
            }
        } else Timber.d(
            error
        )

        return error
    }

    fun updateFcmToken(params: Map<String, String>) {
        val uid = params["uid"]
        val token = params["fcmToken"]
        val version = params["notificationVersion"]

        // A missing or empty uid or token is ignored without touching stored data.
        if (uid == null || token == null || uid.isEmpty() || token.isEmpty()) {
            return
        }

        // This lock is shared with updateMembershipStatus so the read, compare and save of master
        // data cannot interleave.
        synchronized(
            DataRepository::class.java
        ) {
            val masterData =
                DataRepository.getMasterData(context)
            var modified = false

            //CHECK SYSTEM DATA -------------------------------------------------------
            val systemMessage = SystemData()
            // A copy of the current system is edited and passed to updateSystem, which reports
            // whether anything differed; saving happens only then.
            systemMessage.update(masterData.system)
            // Only devices already listed in deviceIdsV2 get a new token; an unknown uid changes
            // nothing.
            if (systemMessage.deviceIdsV2!!.containsKey(uid)) {
                systemMessage.deviceIdsV2!![uid] = token
                systemMessage.deviceNotificationVersion!![uid] = version
                if (updateSystem(masterData, systemMessage)) modified = true
            } else {
                return
            }
            if (!modified) {
                return
            }

//            write the json and notify server
            DataPersister.get(context).save(masterData, "updateFcmToken")
        }
    }


    fun checkAndRunScene(scene: Scene?): Boolean {
        var sceneExecuted = false

        val aircons = scene?.aircons
        if (aircons != null && aircons.size > 0) {
            // Keys are sorted so the aircon run is always the one with the lowest key; only that
            // one aircon is started.
            val airconIndexes = ArrayList<String>(aircons.keys.filterNotNull())
            if (airconIndexes.size > 1) airconIndexes.sort()

            //for each aircon in list of aircons to update
            val ac = aircons[airconIndexes[0]]
            if (ac != null) {
                AlarmScheduler.instance.runScene(context, ac)
                sceneExecuted = true
                Timber.d(
                    "checkAndRunSceneSchedule - running scene id:" + scene!!.id
                )
            }
        }


        return sceneExecuted
    }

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
            DataPersister.get(context).save(masterData, "updateMembershipStatus")
        }
    }

    fun buildCanAirconRequest(): String {
        Timber.d("generateCanAirconRequest JZ16")
        return "0701000000600000000000000"
    }

    fun encodeAirconState(airconSource: AirconInfo): String {
        // Validate required fields
        val power = airconSource.state?.value ?: return ""
        val mode = airconSource.mode?.value ?: return ""
        val fan = airconSource.fan?.value ?: return ""
        // The set temperature goes out in half degrees, so 24.5 becomes 49 and is sent as "31"; a
        // missing value is sent as 0.
        val temp = ((airconSource.setTemp ?: 0f) * 2).toInt()
        val zone = airconSource.myZone ?: 0
        val away = airconSource.freshAirStatus?.value ?: 0

        // Build the base message
        val message = buildString {
            // The message starts with "08" for a CB type 4 uid and "07" otherwise, then "01", the
            // uid, "05", six hex bytes and a closing "00".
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

    companion object {
        private var INSTANCE: HandlerAircon? = null

        // get an instance for a context use it for all subsequent accesses to data until re-init
        @JvmStatic
        fun getInstance(context: Context): HandlerAircon {
            // The first context given is kept for every later call until clearInstance or init
            // drops it.
            return INSTANCE ?: HandlerAircon(context).also { INSTANCE = it }
        }

        fun clearInstance() {
            INSTANCE = null
        }

        /**
         * Init to remove any prior context on resume
         */
        @JvmStatic
        fun init() {
            clearInstance()
        }
    }
}
