package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import calculator.SolarCalculator
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Jz55Message
import com.renrilin.advantage.data.Jz57Message
import com.renrilin.advantage.data.SystemData
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import location.SolarLocation
import timber.log.Timber

/**
 * This class handles the parsing of messages that originate from or related to HVAC or ducted air
 * conditioning units.
 */
class HandlerAircon(private val context: Context, private val gson: Gson) : UartMessageParser() {

    companion object {

        /**
         * Creates the single instance with the given context and gson on the first call and
         * returns it.
         */
        fun create(context: Context, gson: Gson): HandlerAircon {
            // Only the first call's context and gson are kept; later arguments are ignored.
            if (instance == null) {
                instance = HandlerAircon(context, gson)
            }
            return instance!!
        }

        private var instance: HandlerAircon? = null

        private var forcedConstant1 = false

        private var forcedConstant2 = false

        private var forcedConstant3 = false

        private const val defaultSetpoint = 24.5f

        private const val maxRetryCount = 10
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
        var changeCount = 0
        // All reads and writes of the stored data in this class lock on the DataRepository class,
        // so each load, change and save runs as one step.
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.load(context)

            // build a temp mems system object for write the changes required
            val systemData = SystemData()

            // id not already present, add it
            if (masterData.system.deviceIds == null || !masterData.system.deviceIds!!.contains(uid)) {
                // The new id goes first in the rebuilt list, followed by the existing ids in their
                // stored order.
                systemData.deviceIds = ArrayList()
                systemData.deviceIds!!.add(uid)
                if (masterData.system.deviceIds != null) {
                    systemData.deviceIds!!.addAll(masterData.system.deviceIds!!)
                }
                ++changeCount
            }

            // if id is not already in the map, add it
            if (null == masterData.system.deviceIdsV2) {
                // The map is created on the stored data so the non-null assertions below can't
                // throw.
                masterData.system.deviceIdsV2 = HashMap()
            }
            if (!masterData.system.deviceIdsV2!!.containsKey(uid) || !masterData.system.deviceIdsV2!!.containsKey(uid) || masterData.system.deviceIdsV2!![uid] != fcmToken) {
                if (null == systemData.deviceIdsV2) {
                    systemData.deviceIdsV2 = HashMap()
                }
                // Each changed map is rebuilt in full, this device's entry plus every other stored
                // entry, so the write carries the whole map and not just one key.
                systemData.deviceIdsV2!![uid] = fcmToken
                if (masterData.system.deviceIdsV2 != null) for (id in masterData.system.deviceIdsV2!!.keys) if (id != uid) systemData.deviceIdsV2!![id] = masterData.system.deviceIdsV2!![id]
                ++changeCount
            }

            // if deviceName is not present in the previous set of names, add it
            if (null == masterData.system.deviceNames || !masterData.system.deviceNames!!.containsKey(uid) || !masterData.system.deviceNames!!.containsKey(uid) || masterData.system.deviceNames!![uid] != deviceName) {
                systemData.deviceNames = HashMap()
                systemData.deviceNames!![uid] = deviceName
                if (masterData.system.deviceNames != null) for (id in masterData.system.deviceNames!!.keys) if (id != uid) systemData.deviceNames!![id] = masterData.system.deviceNames!![id]
                ++changeCount
            }

            // if id is in the list of deleted devices, remove it
            if (masterData.system.deletedDevices != null && masterData.system.deletedDevices!!.containsKey(uid)) {
                // Removal from the deleted list is applied directly to the loaded data, not
                // through systemData.
                masterData.system.deletedDevices!!.remove(uid)
                ++changeCount
            }
            if (masterData.system.deviceNotificationVersion == null || !masterData.system.deviceNotificationVersion!!.containsKey(uid) || masterData.system.deviceNotificationVersion!![uid] != notificationVersion) {
                systemData.deviceNotificationVersion = HashMap()
                systemData.deviceNotificationVersion!![uid] = notificationVersion
                if (masterData.system.deviceNotificationVersion != null) for (id in masterData.system.deviceNotificationVersion!!.keys) if (id != uid) systemData.deviceNotificationVersion!![id] = masterData.system.deviceNotificationVersion!![id]
                ++changeCount
            }
            if (changeCount != 0) {
                // Saving and the remote update broadcast happen only when updateSystem reports
                // success, and both stay inside the lock so other load-modify-save blocks can't
                // interleave.
                if (updateSystem(masterData, systemData)) {
                    // persist the updated master data
                    DataPersister.forContext(context).save(masterData, "addClientRecord")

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
        val calendar = Calendar.getInstance()
        calendar.time = baseTime

        val minute = calendar.get(Calendar.MINUTE) % 15
        // Minutes past the quarter below 8 round down and 8 or more round up, so 10:37 becomes
        // 10:30 and 10:38 becomes 10:45; add() carries into the hour and day, so 23:53 becomes
        // 00:00 of the next day.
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
        val intCmd = gson.fromJson(aircon, AirconData::class.java)
        var masterCan = buildJz23Activation(intCmd.info)
        if (masterCan.isEmpty()) {
            Timber.d("Invalid JZ23 generated, ignoring request to send")
        } else {
            CanBus.getInstance().send(context, masterCan)
            Timber.d("Sending JZ23 to UID - " + intCmd.info.uid + ":" + masterCan)
        }

        // The alarm schedule is updated even when the JZ23 was invalid and nothing was sent.
        AlarmScheduler.getInstance().updateAircon(context, intCmd)
        // An empty string tells the caller nothing was sent.
        return masterCan
    }

    /**
     * Resend the sensor pairing for all known aircons.
     * @param context - used to load the stored data
     */
    @Throws(UartException::class)
    fun resendAllAircons(context: Context?) {
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.load(context)

            // A UartException from one aircon stops the loop, so later aircons are not re-paired.
            for (toModify in masterData.aircons.values) {
                sendSensorPairing(masterData, toModify)
            }
        }
    }

    fun findFreeAirconName(allKnownAircons: Map<String, AirconData>): String? {
        // find the highest numbered "Aircon x" name in use, and suggest the one after it
        var found = false
        // Names "Aircon 100" down to "Aircon 0" are checked, highest first, and the first match
        // wins, so gaps below the highest name are never reused: with "Aircon 3" and "Aircon 7"
        // the result is "Aircon 8".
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
        // With no matching name the result is "Aircon 1"; a match on "Aircon 100" gives 101, which
        // is reported as null.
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
        val masterCan = StringBuffer()
        val intCmd = gson.fromJson(jz57, Jz57Message::class.java)
        // Gson returns null for null input, in which case nothing is sent and an empty string is
        // returned.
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
        val location = SolarLocation(lat, lng)
        // The result uses the device's default time zone and today's date.
        val calculator = SolarCalculator(location, TimeZone.getDefault())
        val cal = calculator.calculate(Calendar.getInstance())
        // Locale.US keeps the AM/PM marker the same whatever the device language; "hh" is the
        // zero-padded 12-hour clock.
        val sdfResult = SimpleDateFormat("hh:mm a", Locale.US)
        return sdfResult.format(cal.time)
    }


    /**
     * Send a command to enable or disable a measurement device
     * @param context the application context used to send the command once it is ready
     * @param dev the json data structure containing the pairing command
     */
    fun sendJz55Device(context: Context, dev: String?): String {
        val masterCan = StringBuffer()
        val intCmd = gson.fromJson(dev, Jz55Message::class.java)
        // Gson returns null for null input, in which case nothing is sent and an empty string is
        // returned.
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
        synchronized(DataRepository::class.java) {

            // load the current set of all aircons
            val masterData = DataRepository.load(context)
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
                    SnapshotNotifier.getInstance(context).handleExpiredAircon(context, aircon.info.uid, aircon)
                    // Expired aircons are disabled, not removed, so the stored entries stay.
                    aircon.info.enabled = false
                    isChange = true
                }
            }

            // re-write the list of aircons if required
            if (isChange) {
                // The aircons are re-sorted and saved only when at least one was disabled.
                masterData.sortAircons(false)
                // save the changes
                DataPersister.forContext(context).save(masterData, "Timer")
            }
        }
    }

    /**
     *  Build a list of commands to update all zone channels to be on or off, and send them
     */
    fun sendZoneCommands(context: Context, jz55: String?, enable: Boolean): String {
        val masterCan = StringBuffer()
        var changeMade = false
        val intCmd = gson.fromJson(jz55, AirconData::class.java)
        // A null zone map throws here, and null zone entries are skipped.
        for (key in intCmd.zones!!.keys) {
            val zone = intCmd.zones!![key] ?: continue
            // Pairing control 1 enables and 0 disables each zone channel.
            val x: String? = if (enable) {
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
            if (x.isNullOrEmpty()) {
                Timber.d("Invalid JZ55 generated, ignoring request to send")
            } else {
                masterCan.append(x)
                Timber.d("Sending JZ55 to UID - " + intCmd.info.uid + ":" + x)
                changeMade = true
            }
        }

        // send the command once they have all been prepared and added
        if (changeMade) {
            // All zone commands are joined and sent in one CAN transfer, and only if at least one
            // was valid.
            CanBus.getInstance().send(context, masterCan.toString())
        }
        return masterCan.toString()
    }
}
