/*
 * Reads the current aircon's info and the system error code from MasterStore, each under
 * MasterStore's class lock, for the screens.
 */
package com.renrilin.advantage.uart

import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.jsondata.MasterStore
import java.util.concurrent.atomic.AtomicInteger

/** What the screens show of a VAMS unit reached over the UART: link, errors, detection mode. */
object UartHelper {
    /** The dealer's detection mode (1 or 2), also kept in SharedPreferencesStore. */
    @JvmField
    val vamsDetectionMode = AtomicInteger(1)

    /**
     * This is the same AtomicInteger as vamsDetectionMode, so a write under either name is seen
     * under both.
     */
    @JvmField
    val vamsExplicitModeSetting = vamsDetectionMode

    /**
     * Null when there is no current aircon, which makes isConnected and hasError false.
     */
    private fun info() = synchronized(MasterStore::class.java) { MasterStore.getInstance().currentAircon?.info }

    /** The unit reports: the shown aircon has not expired. */
    @JvmStatic
    fun isConnected() = info()?.enabled == true

    /**
     * An empty, missing or "0000" code counts as no error.
     */
    @JvmStatic
    fun hasError() = info()?.airconErrorCode.let { !it.isNullOrEmpty() && it != "0000" }

    @JvmStatic
    fun errorText(): String = if (hasError()) AirconFunctions.airconErrorText else ""

    @JvmStatic
    fun hasSystemError() = synchronized(MasterStore::class.java) {
        MasterStore.getInstance().masterData.system.tspErrorCode.let { it != null && it != TspErrorCode.noError }
    }
}
