package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import org.koin.java.KoinJavaComponent
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class HandlerAircon private constructor(context: Context) : UartMessageParser() {
    companion object {
        @JvmField
        val initInProgress = AtomicBoolean(false)

        fun getInstance(): HandlerAircon {
            synchronized(HandlerAircon::class.java) {
                if (instance == null) {
                    instance = KoinJavaComponent.get(HandlerAircon::class.java)
                }
            }
            return instance!!
        }

        fun getInstanceWithContext(context: Context): HandlerAircon {
            synchronized(HandlerAircon::class.java) {
                if (instance == null) {
                    instance = HandlerAircon(context)
                }
            }
            return instance!!
        }

        fun zoneOpenPercent(airconData: AirconData?, zoneData: ZoneData): Int {
            // A null airconData throws here rather than returning a percent.
            airconData!!

            // Firmware newer than 9.40: open zones of a type other than 0 are fully open in vent mode
            if ((airconData.info.cbFWRevMajor != null && (airconData.info.cbFWRevMinor != null)
                        && (airconData.info.cbFWRevMajor!! > 9 || airconData.info.cbFWRevMajor!! == 9
                        && airconData.info.cbFWRevMinor!! > 40))
                && (airconData.info.mode == AirconMode.vent &&
                        zoneData.state == OpenCloseState.open && zoneData.type != 0)
            ) {
                if (zoneData.state == OpenCloseState.open && zoneData.type != 0) {
                    return 100
                }
            }

            if (zoneData.state == OpenCloseState.open) {

                if (zoneData.type == 0) {
                    // A type 0 zone returns its stored value as is and throws if value is null.
                    return zoneData.value!!
                } else {
                    val mode = airconData.info.mode
                    // In heat, or in myauto while heating, diff is setTemp - measuredTemp,
                    // otherwise measuredTemp - setTemp, so a positive diff means the zone still
                    // needs conditioning. E.g. cool, set 22, measured 23.5 gives diff 1.5.
                    val effectiveSetTemp =
                        if (mode == AirconMode.heat ||
                            (mode == AirconMode.myauto && airconData.info.myAutoModeCurrentSetMode == AirconMode.heat)
                        ) {
                            zoneData.setTemp!! - 0.0f
                        } else {
                            zoneData.measuredTemp!! - 0.0f
                        }

                    val effectiveMeasuredTemp =
                        if (mode == AirconMode.heat ||
                            (mode == AirconMode.myauto && airconData.info.myAutoModeCurrentSetMode == AirconMode.heat)
                        ) {
                            zoneData.measuredTemp!! - 0.0f
                        } else {
                            zoneData.setTemp!! - 0.0f
                        }

                    val diff = effectiveSetTemp - effectiveMeasuredTemp

                    // The MyZone or a difference of at least one degree opens fully; a smaller
                    // positive difference opens proportionally between 30 and 100 percent
                    return if ((airconData.info.myZone != null && airconData.info.myZone == zoneData.number) || diff >= 1) {
                        100
                    } else if (diff <= 0) {
                        0
                    } else {
                        // A diff between 0 and 1 maps linearly onto 30..100, e.g. diff 0.5 gives
                        // 0.5 * 70 + 30 = 65.
                        val calculatedOpen = ((diff / 1f) * 70f + 30f).toInt()
                        if (calculatedOpen > 100) 100 else if (calculatedOpen < 0) 0 else calculatedOpen
                    }
                }
            } else {
                return 0 // Closed
            }
        }

        fun isActiveClimateMode(airconData: AirconData?): Boolean {
            return airconData?.let {
                // Null data or any failed condition gives false. Quiet night mode suppresses
                // climate control even when it is enabled.
                it.info.climateControlModeEnabled == true && it.info.quietNightModeIsRunning != true && (it.info.mode == AirconMode.cool || it.info.mode == AirconMode.heat)
            } ?: false
        }

        private fun roundUpToFive(x: Int): Int {
            if (x >= 100) {
                return 100
            } else if (x <= 0) {
                return 0
            } else {
                val remainder = x % 5
                // Only an exact multiple of five stays put, e.g. 40 stays 40 and 41 gives 45.
                return if (remainder < 1) {
                    (x / 5 * 5)
                } else {
                    (x / 5 * 5 + 5)
                }
            }
        }

        @JvmStatic
        fun roundToNearestFive(x: Int?): Int {

            if (x!! >= 100) {
                return 100
            } else if (x <= 0) {
                return 0
            } else {
                val remainder = x % 5
                // Remainders 0 to 2 round down and 3 to 4 round up, e.g. 42 gives 40 and 43 gives
                // 45. A null x throws.
                return if (remainder < 3) {
                    (x / 5 * 5)
                } else {
                    (x / 5 * 5 + 5)
                }
            }
        }

        @JvmStatic
        fun clearInstance() {
            // Also clears initInProgress, so the next getInstance call starts from a fresh
            // instance.
            instance = null
            initInProgress.set(false)
        }

        private var instance: HandlerAircon? = null

        @JvmStatic
        val messageRef: AtomicReference<String> = AtomicReference<String>()
    }
}
