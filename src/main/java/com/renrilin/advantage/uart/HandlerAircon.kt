package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.AirconInfo
import com.google.gson.Gson
import java.util.Calendar
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class HandlerAircon private constructor(private val context: Context) : UartMessageParser() {

    @JvmField
    val commandSender = CommandSender()

    @JvmField
    val controller = FrameWriter()

    // Aircons keyed by UID
    private val airconsByUid = TreeMap<String, AirconData>()

    // Gson from Koin
    private val gson: Gson = KoinJavaComponent.get(Gson::class.java)

    private val closableZoneKeys = ArrayList<String>()

    private var calendar: Calendar? = null

    private fun formatPostcode(postcode: String, country: String): String {
        try {
            if (country == "Australia") {
                // toInt throws on a non-numeric postcode; the catch below then falls back to the
                // plain "postcode,country" form.
                val postcodeInt = postcode.toInt()
                // The state ranges don't overlap, so branch order doesn't matter. ACT's 2600..2619
                // and 2900..2920 are the gaps left in the NSW ranges. For example, "0800" parses
                // to 800 and gives "0800,NT,Australia", with the original digits kept.
                return when {
                    // NSW
                    postcodeInt in 1000..2599 || postcodeInt in 2620..2899 || postcodeInt in 2921..2999 -> {
                        "$postcode,NSW,$country"
                    }

                    // VIC
                    postcodeInt in 3000..3999 || postcodeInt in 8000..8999 -> {
                        "$postcode,VIC,$country"
                    }

                    // QLD
                    postcodeInt in 4000..4999 || postcodeInt in 9000..9999 -> {
                        "$postcode,QLD,$country"
                    }

                    // SA
                    postcodeInt in 5000..5999 -> {
                        "$postcode,SA,$country"
                    }

                    // WA
                    postcodeInt in 6000..6999 -> {
                        "$postcode,WA,$country"
                    }

                    // TAS
                    postcodeInt in 7000..7999 -> {
                        "$postcode,TAS,$country"
                    }

                    // ACT
                    postcodeInt in 200..299 || postcodeInt in 2600..2619 || postcodeInt in 2900..2920 -> {
                        "$postcode,ACT,$country"
                    }

                    // NT
                    postcodeInt in 800..999 -> {
                        "$postcode,NT,$country"
                    }

                    else -> {
                        // Default or unknown postcode range
                        "$postcode,$country"
                    }
                }
            }
        } catch (e: Exception) {
            // Issue with the postcode - just send what we have
        }
        // Reached for any country other than "Australia" and after a parse failure, e.g.
        // "12345,NZ" in gives "12345,NZ" out.
        return "$postcode,$country"
    }

    /**
     * Applies a CB status message in place to the supplied [info]. Logs the error summary
     * via [Timber] when any field is invalid.
     *
     * @return concatenated error summary (empty string when [msg] is accepted).
     */
    private fun applyCbStatus(info: AirconInfo, msg: String): String {
        // Every failing field adds its own line, so one rejected message reports all of its faults
        // together.
        var err = ""

        // UID of the CBE
        val uid = extractUid(msg, 4)
        if (uid == null) {
            err += "Rejected CB status message - invalid UID\n"
        }

        // Unit type of the CBE
        val unitType = parseHexByte(msg, 11)
        if (unitType == null) {
            err += "Rejected CB status message - invalid unitType\n"
        }

        // Activation code status of the CBE
        val activationCodeStatus = parseHexByte(msg, 13)
        // Only 0x00..0x02 are accepted, so the else branch of the mapping below can only see 0x02.
        if (activationCodeStatus == null || activationCodeStatus < 0x00 || activationCodeStatus > 0x02) {
            err += "Rejected CB status message - invalid activationCodeStatus\n"
        }

        // Dictionary firmware version major revision of the CBE
        val dbFWRevMajor = parseHexByte(msg, 15)
        if (dbFWRevMajor == null) {
            err += "Rejected CB status message - invalid Dict FW Major\n"
        }

        // Dictionary firmware version minor revision of the CBE
        val dbFWRevMinor = parseHexByte(msg, 17)
        if (dbFWRevMinor == null) {
            err += "Rejected CB status message - invalid Dict FW Minor\n"
        }

        // Only process the message if we got valid data
        if (err == "") {
            // Set the uid if not set
            val existingUid = info.uid
            // uid can't be null here, because a null uid would have made err non-empty. The same
            // holds for the other fields set below.
            if (existingUid == null || existingUid != uid) {
                info.uid = uid
            }

            // Set the unitType if not set
            val existingUnitType = info.unitType
            if (existingUnitType == null || existingUnitType != unitType) {
                info.unitType = unitType
            }

            // Set the activationCodeStatus if needed
            if (info.activationCodeStatus == null || info.noOfConstants != activationCodeStatus) {
                // 0x00 maps to noCode, 0x01 to codeEnabled, and 0x02 (the only other accepted
                // value) to expired.
                when (activationCodeStatus) {
                    0x00 -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.noCode
                    }

                    0x01 -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.codeEnabled
                    }

                    else -> {
                        info.activationCodeStatus = AirconData.ActivationCodeStatus.expired
                    }
                }
            }

            // Set the dictionary firmware version major revision if not set
            val existingDbFWRevMajor = info.dbFWRevMajor
            if (existingDbFWRevMajor == null || existingDbFWRevMajor != dbFWRevMajor) {
                info.dbFWRevMajor = dbFWRevMajor
            }

            // Set the dictionary firmware version minor revision if not set
            val existingDbFWRevMinor = info.dbFWRevMinor
            if (existingDbFWRevMinor == null || existingDbFWRevMinor != dbFWRevMinor) {
                info.dbFWRevMinor = dbFWRevMinor
            }
        } else {
            // Nothing in info is changed when any field is rejected. The update is all-or-nothing
            // per message.
            Timber.w(err)
        }

        return err
    }

    /*
    companion object
    =================================================================================================================
    */
    companion object {
        /**
         * Times are in minutes since midnight: 22*60 = 1320 (22:00) and 6*60 = 360 (06:00). Start
         * is greater than end, so the window wraps past midnight.
         */
        const val QUIET_START_MINUTES = (22 * 60)
        const val QUIET_END_MINUTES = (6 * 60)

        const val DEFAULT_TEMPERATURE_STEP = 20f
        const val DEFAULT_TEMP = 24f
        private const val defaultSetpoint = 24.5f

        private const val maxRetryCount = 10

        private var instance: HandlerAircon? = null
        private var forcedConstant1 = false
        private var forcedConstant2 = false
        private var forcedConstant3 = false
        private var alarmStartPending = false
        private var const1Maxed = false
        private var const2Maxed = false

        @JvmField
        val initInProgress = AtomicBoolean(false)

        private val lastStatus = AtomicReference("")

        private val TAG3 = HandlerAircon::class.java.simpleName
    }
}
