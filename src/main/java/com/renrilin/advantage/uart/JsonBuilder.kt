/*
 * Turns ZoneData into the hex frames sent to an aircon's board, and parses that board's zone
 * answers back into the stored aircon. Outgoing frames depend on HandlerAircon only for the
 * header. processMessage reads the same layout and takes the uid from characters 4 to 8. It merges
 * into the stored data under the DataRepository class lock.
 */
package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import java.util.Locale

/**
 * Builds the outgoing zone frames: "08" (CB type 4) or "07", "01", the 5-character aircon uid, the
 * type byte (shared with the board's answer JZn+1) and seven data bytes, all hex.
 */
class JsonBuilder private constructor() {

    private fun frame(uid: String?, type: String, vararg data: Int): String = buildString {
        // The header depends on whether HandlerAircon reports this uid's board as CB type 4.
        append(if (HandlerAircon.getInstance().isAirconCbType4(uid)) "08" else "07")
        append("01")
        append(uid)
        append(type)
        // Always seven bytes; missing bytes are 00.
        for (i in 0 until 7) append(String.format(Locale.ENGLISH, "%02X", data.getOrElse(i) { 0 }))
    }

    /** JZ10: zone number, open/close state, damper percent, set temperature in half degrees. */
    fun buildJz10Message(uid: String?, zone: ZoneData): String = frame(
        uid, "03", zone.number ?: 0, zone.state?.value ?: 0, zone.value ?: 0,
        ((zone.setTemp ?: 0f) * 2).toInt()
    )

    /** JZ12: zone number, minimum and maximum damper, motion sensor setting. */
    fun buildJz12Message(uid: String?, zone: ZoneData): String = frame(
        uid, "04", zone.number ?: 0, zone.minDamper ?: 0, zone.maxDamper ?: 0, zone.motionConfig ?: 0
    )

    /** JZ32: zone number and the paired sensor's 6-hex-digit uid (000000 unpairs). */
    fun buildSensorMessage(uid: String?, zone: ZoneData): String {
        // An empty or missing sensor uid sends 000000. Example: A1B2C3 gives the bytes A1, B2 and
        // C3 after the zone number.
        val sensor = (zone.sensorUid?.takeIf { it.isNotEmpty() } ?: "000000").toInt(16)
        return frame(uid, "12", zone.number ?: 0, sensor shr 16 and 0xFF, sensor shr 8 and 0xFF, sensor and 0xFF)
    }

    /**
     * The board's zone answers, the JZn+1 of the frames above, into the stored aircon with the
     * message's uid: JZ11 ("03": zone, state, percent, set and measured temperature in half
     * degrees) and JZ13 ("04": zone, minimum and maximum damper, motion setting). False for any
     * other message.
     */
    fun processMessage(context: Context, message: String): Boolean {
        // 19 characters is the shortest frame with four data bytes: 11 characters for the header,
        // 01, uid and type, plus 8.
        if (message.length < 19) return false
        val type = message.substring(9, 11)
        if (type != "03" && type != "04") return false
        // Reads pairs from position 11 up to the last full pair. A single non-hex pair returns
        // false from processMessage itself, because map is inline.
        val bytes = (11 until message.length - 1 step 2).map { message.substring(it, it + 2).toIntOrNull(16) ?: return false }
        val zone = ZoneData(bytes[0])
        // Example: 0701ABCDE03 followed by 01 01 32 2D 2C gives zone 1, state value 1, 50 percent,
        // a set temperature of 22.5 and a measured temperature of 22.0.
        if (type == "03") {
            // A state byte that matches no OpenCloseState leaves the state null.
            zone.state = OpenCloseState.values().firstOrNull { it.value == bytes.getOrNull(1) }
            zone.value = bytes.getOrNull(2)
            zone.setTemp = bytes.getOrNull(3)?.div(2f)
            zone.measuredTemp = bytes.getOrNull(4)?.div(2f)
        } else {
            zone.minDamper = bytes.getOrNull(1)
            zone.maxDamper = bytes.getOrNull(2)
            zone.motionConfig = bytes.getOrNull(3)
        }
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            // No stored aircon with this uid returns false. A known aircon returns true even when
            // nothing changed.
            val aircon = master.getAirconByUid(message.substring(4, 9)) ?: return false
            // Merged into the zone under the key that zone.getZoneKey gives. The save and the
            // notification happen only when update returns true.
            if (aircon.getOrMakeDataZone(zone.getZoneKey()).update(zone, null)) {
                DataPersister.getInstance(context).save(master, "zone status")
                SnapshotNotifier.notifyChanged(context)
            }
        }
        return true
    }

    companion object {
        /**
         * Created eagerly, so getInstance always returns this one object.
         */
        private val instance = JsonBuilder()

        @JvmStatic
        fun getInstance() = instance
    }
}
