package com.renrilin.advantage.uart

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.util.Calendar

class HandlerAircon : UartMessageParser() {

    companion object {
        private var isEnabled = false
    }

    private var calendar: Calendar? = null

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
        var msgIssues = ""
        val a: AirconInfo
        // A null message throws here rather than being reported in the returned text; every field
        // is two hex characters at a fixed offset after the UID.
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
            // The raw byte is in half degrees: 0x30 (48) gives 24.0, and the upper limit of 80
            // gives 40.0.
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

        // Every field is checked before any is applied, so one bad field rejects the whole message
        // and dataAirconInfo stays untouched; an empty return means it was accepted.
        if (msgIssues == "") {
            a = dataAirconInfo
            if (a.uid == null || a.uid != airconUid) a.uid = airconUid

            // The null test cannot pass here because a null value was already rejected; the only
            // effect is skipping an unchanged state.
            if (systemOn == null || a.state?.value == systemOn) { // nothing to do
            } else {
                if (systemOn == OnOffState.off.value)
                    a.state = OnOffState.off
                else
                    a.state = OnOffState.on
            }
            if (systemMode == null || a.mode?.value == systemMode) { // nothing to do
            } else {
                // Codes 0 and 4 both fall through to auto, since only 1, 2, 3 and 5 have their own
                // mode.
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
            if (systemFan == null || a.fan?.value == systemFan) {}
            else {
                // Code 5, the highest value validation allows, maps to autoAA.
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
            if (setTemp != a.setTemp) a.setTemp = setTemp
            if (a.myZone == null || a.myZone != zone) a.myZone = zone

            if (freshAir == null || a.freshAirStatus?.value == freshAir) { // nothing to do
            } else {
                // Validation caps this at 2, so anything past 1 means on.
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

        val calNow = Calendar.getInstance()
        val timeNowMinutes = Snapshot.getCurrentMinutesOfTheDay(calNow)
        val dayOfWeek = calNow.get(Calendar.DAY_OF_WEEK)

        // Holding the DataRepository class lock keeps this from interleaving with checkTimer and
        // other holders of the same lock on masterData.
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getData(context)

            // Nothing runs until calendar holds a sunset time.
            if(calendar != null ) {
                val comms: FirebaseComms = get(FirebaseComms::class.java)

                val sceneSunset: Scene? = masterData.myScenes.getScene(PresetScenes.SCENE_MY_SUNSET.id)
                if (sceneSunset != null) {
                    // The scene start time is rewritten on every call from calendar, so the stored
                    // start time always follows the latest sunset value.
                    sceneSunset.startTime = Snapshot.getCurrentMinutesOfTheDay(calendar!!)
                    // 127 has the low seven bits set.
                    sceneSunset.activeDays = 127
                    val scheduleState = Scene.sceneIsScheduledAtGivenTime(sceneSunset, dayOfWeek, timeNowMinutes)
                    if (scheduleState == Snapshot.ScheduleState.startTimeIsScheduled) {
                        // create XML msg for Lights
                        val handlerLights = HandlerLights.getInstance()
                        // The lights steps run in order: scene data, then XML built from it, then
                        // CAN messages built from the XML, then sending.
                        val sceneLightsData = handlerLights.getSceneLightsData(context, sceneSunset, masterData)
                        // prepare for lights UI to show  sunset scene
                        val sceneXml = handlerLights.prepareSceneForLights(context, sceneLightsData, masterData)
                        // create CAN msg for Lights
                        val sceneCanMsgs = handlerLights.getSceneCanMessages(context, sceneXml)
                        val sentLightsMsg = handlerLights.sendSceneCanMessages(context, sceneCanMsgs, sceneXml, masterData)
                        var canSent = 0
                        if (sentLightsMsg) {
                            Timber.d("checkSunsetSchedule - sending out scene CAN msgs from Scheduler: $sceneCanMsgs")
                            canSent = 1
                        }
                        // The XML path runs whether or not the CAN send succeeded.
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
        // Unlike the status message, these fields are only checked for being parseable, with no
        // range limits, but any failure still rejects the whole message.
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
        synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getData(context)

            Timber.d("DBG checkTimer called")
            // loop over all aircons looking for any against which a timer is set
            var dataUpdateRequired = false
            // Each call moves every running counter down by one, so a timer set to N fires on the
            // Nth call.
            for (key in masterData.aircons.keys) {
                var aircon = masterData.aircons[key]

                var dataChangeRequired = false
                // The copy starts with only the uid, so changes are collected here and merged back
                // at the end of the loop.
                val airconCopy = AirconData(aircon!!.info.uid)

                if (aircon.info?.countDownToOn != null && aircon.info.countDownToOn!! > 0 ) {
                    // A counter of 1 fires the change and then drops to 0, which stops it on later
                    // calls.
                    if (aircon.info.countDownToOn != null && aircon.info.countDownToOn == 1) {
                        airconCopy.info.state = OnOffState.on
                        dataChangeRequired = true
                    }
                    airconCopy.info.countDownToOn = aircon.info.countDownToOn!!.minus(1)
                    dataUpdateRequired = true
                }
                if (aircon.info?.countDownToOff != null && aircon.info!!.countDownToOff!! > 0 ) {
                    if (aircon.info.countDownToOff != null && aircon.info.countDownToOff == 1) {
                        // If both counters reach 1 in the same call, this later assignment wins
                        // and the aircon ends up off.
                        airconCopy.info.state = OnOffState.off
                        dataChangeRequired = true
                    }
                    airconCopy.info.countDownToOff = aircon.info.countDownToOff!! - 1
                    dataUpdateRequired = true
                }

                if (dataChangeRequired) {
                    try {
                        // A failed change list is only logged; the counters still decrement, so
                        // the timer does not fire again.
                        buildChangeList(masterData, airconCopy, key, false)
                    } catch (e: UartException) {
                        AppUtils.logException(e)
                    }
                    val comms: FirebaseComms = get(FirebaseComms::class.java)
                    comms.sendDebugLog("Aircon timer triggered.", "T")
                }

                // This runs for every aircon, including ones whose timers did not move.
                aircon.info.update(airconCopy.info, null)
            }
            // Data is saved only when at least one counter moved.
            if(dataUpdateRequired) DataPersister.getInstance(context).saveData(masterData, "Timer")
        }
    }

}
