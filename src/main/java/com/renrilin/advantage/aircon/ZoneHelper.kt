/*
 * ZoneHelper reads and edits the zone settings of the current aircon held in the MasterStore
 * singleton, locking the MasterStore class object around each call so that calls through this
 * helper don't overlap. Most getters find the zone by ZoneData.getZoneKey of a position and give a
 * default when the field is null, but many use !! on the zone, so a missing aircon or zone throws
 * instead of using the default. Editing methods change the zone object from getDataZone, then pass
 * the new value to a MasterStore setter. increaseTemp and decreaseTemp branch on getZoneType: type
 * 2 moves the set temperature one degree within 16 to 32, and type 1 moves the zone value by
 * FragmentZones.initialZoneCount within 0 to 100.
 */
package com.renrilin.advantage.aircon

import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

/**
 * Helper class for managing and interacting with Aircon zone functionality such as measured temperature,
 * zone type, zone state, temperature settings, and motion detection. Implements zone-specific operations
 * and synchronizes access to the `MasterStore` data object for thread safety.
 */
object ZoneHelper {
    private val TAG: String = ZoneHelper::class.java.simpleName

    /**
     * Used only as the value returned by getMaxZones.
     */
    private const val MAX_ZONES = 4
    /**
     * Bit 0 of a zone's error field, tested by isSensorOk and returned by getZoneErrorMask.
     */
    private const val SENSOR_ERROR_MASK = 1
    /**
     * Bit 1 of a zone's error field, tested by isDamperOk and returned by getDamperMask.
     */
    private const val DAMPER_ERROR_MASK = 2

    /**
     * Limits that increaseTemp and decreaseTemp clamp type 2 zones to.
     */
    private const val MIN_SET_TEMP: Float = 16f
    private const val MAX_SET_TEMP: Float = 32f

    // Get Measured temp
    @JvmStatic
    fun getMeasuredTemp(itemPosition: Int?): Float {
        // If currentAircon, its zone map or the keyed zone is null, the chain is null and !!
        // throws NullPointerException, so the 0.0f default covers only an unset measuredTemp.
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                itemPosition
            ))!!.measuredTemp ?: 0.0f
        }
    }

    // Zone type by zone position: 1 when the zone's type is 0 or unset, else 2
    @JvmStatic
    fun getZoneType(zoneIndex: Int?): Int {
        synchronized(MasterStore::class.java) {
            // Any non-zero type code maps to 2. For example, type 3 gives 2 and an unset type
            // gives 1.
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(zoneIndex))!!.let{ zone ->
                when(zone.type) {
                    null, 0 -> 1
                    else -> 2
                }
            }
        }
    }


    /**
     * Returns the zone's following field, or 0 when it is unset; the zone itself must exist.
     */
    @JvmStatic
    fun getFollowing(zoneIndex: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))!!.following ?: 0
        }
    }

    // True when the damper error bit is set
    @JvmStatic
    fun isDamperOk(zoneIndex: Int?): Boolean {
        synchronized(MasterStore::class.java) {
            // A null error field gives false. For example, error 3 has both bits set, so this and
            // isSensorOk both return true.
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(zoneIndex))!!.error?.let {
                (it and DAMPER_ERROR_MASK) != 0
            } ?: false
        }
    }

    /**
     * An unset maxDamper reads as 80.
     */
    @JvmStatic
    fun getMaxDamper(zoneIndex: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))!!.maxDamper ?: 80
        }
    }

    /**
     * An unset minDamper reads as 20.
     */
    @JvmStatic
    fun getMinDamper(zoneIndex: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))!!.minDamper ?: 20
        }
    }

    /**
     * An unset motion reads as 0, which toggleMotion treats the same as any value other than 1.
     */
    @JvmStatic
    fun getMotion(zoneIndex: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))!!.motion ?: 0
        }
    }

    @JvmStatic
    fun getZoneName(currentZonePosition: Int?): String {
        synchronized(MasterStore::class.java) {
            // Looks the zone up through getDataZone by position rather than through the zone-key
            // map. A null position throws at !!, and a missing zone or name gives an empty string.
            return MasterStore.getInstance().getDataZone(currentZonePosition!!)?.name
                ?: ""
        }
    }

    /**
     * An unset rssi reads as 0.
     */
    @JvmStatic
    fun getRssi(currentZonePosition: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                currentZonePosition
            ))!!.rssi ?: 0
        }
    }

    /**
     * Raw type code, without the 1/2 mapping of getZoneType; unset reads as 0.
     */
    @JvmStatic
    fun getZoneTypeCode(currentZonePosition: Int?): Int {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                currentZonePosition
            ))!!.type ?: 0
        }
    }

    @JvmStatic
    fun getSetTemp(zoneIndex: Int?): Float {
        // Uses ?. on the zone, so a missing zone also yields 25f rather than throwing.
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))?.setTemp ?: 25f
        }
    }

    // True when the sensor error bit is set
    @JvmStatic
    fun isSensorOk(zoneIndex: Int?): Boolean {
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(zoneIndex))!!.error?.let {
                (it and SENSOR_ERROR_MASK) != 0
            } ?: false
        }
    }

    @JvmStatic
    fun isZoneMissing(zoneIndex: Int?): Boolean {
        synchronized(MasterStore::class.java) {
            // True when there is no aircon, no zone map, or no zone under the key, because each of
            // these makes the lookup null.
            return MasterStore.getInstance().currentAircon==null ||
            MasterStore.getInstance().currentAircon!!.zones?.get(ZoneData.getZoneKey(zoneIndex))==null
        }
    }

    // Toggle opened/closed; an unknown state becomes closed
    fun toggleZone(currentZonePosition: Int?) {
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().getDataZone(currentZonePosition!!)?.let {
                // Changes the zone object returned by getDataZone, and does nothing when that
                // returns null.
                it.state = if (it.state==null || it.state==OpenCloseState.open) {
                    OpenCloseState.close
                } else {
                    OpenCloseState.open
                }
                // Passes the new state into the current aircon under the same position.
                MasterStore.getInstance().setCurrentAirconZoneState(currentZonePosition, it.state)
            }
        }
    }

    fun getDamperMask(): Int {
        return DAMPER_ERROR_MASK
    }

    /** The zone error bit of a temperature sensor fault (zone 1 without a configured sensor). */
    fun getZoneErrorMask(): Int = SENSOR_ERROR_MASK

    fun getMaxZones(): Int {
        return MAX_ZONES
    }

    // Return true if open
    fun isZoneOpen(zoneIndex: Int?): Boolean {
        // The return inside let leaves the function, so false is reached only when the zone is
        // absent. A null state also gives false.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().getDataZone(zoneIndex!!)?.let {
                return it.state == OpenCloseState.open
            }
        }
        return false
    }

    fun getZoneValue(zoneIndex: Int?): Int {
        // Uses ?. like getSetTemp, so a missing zone or an unset value gives 0.
        synchronized(MasterStore::class.java) {
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(
                zoneIndex
            ))?.value ?: 0
        }
    }

    fun getSensorUid(index: Int?): String? {
        synchronized(MasterStore::class.java) {
            // Null when the aircon, zone or sensor uid is absent.
            return MasterStore.getInstance().currentAircon?.zones?.get(ZoneData.getZoneKey(index))?.sensorUid
        }
    }


    /**
     * setTemp is display text whose last character is dropped before parsing, for example "24°"
     * parses as 24. Text that doesn't parse returns 0f before any store change.
     */
    fun increaseTemp(itemPosition: Int?, setTemp: String): Float {
        synchronized(MasterStore::class.java) {
            // Returned as is when getDataZone finds no zone.
            var newSetTemp = MAX_SET_TEMP
            MasterStore.getInstance().getDataZone(itemPosition!!)?.let { dataZone ->
                var tempInFloat: Float = try {
                    //remove last letter
                    val setTempText = setTemp.substring(0, setTemp.length - 1)
                    setTempText.toFloat()
                } catch (e: NumberFormatException) {
                    Timber.d("NumberFormatException", e)
                    AppUtils.logException(e)
                    return 0f
                }
                // The lock is reentrant, so calling getZoneType while holding it is fine. Example:
                // 31.5 + 1 = 32.5, clamped to 32.
                if (getZoneType(itemPosition) == 2) { //temp zone
                    Timber.d("DBG temp++")
                    newSetTemp = min(MAX_SET_TEMP, tempInFloat + 1.0f)
                    dataZone.setTemp = newSetTemp
                    MasterStore.getInstance().setCurrentAirconZoneTemperature(
                        itemPosition,
                        dataZone.setTemp
                    )
                } else {
                    if (getZoneType(itemPosition) == 1) { //value zone
                        Timber.d("DBG value++")
                        // Example with a step of 5 and text "47%": 47 + 5 = 52, and 52 / 5 * 5
                        // stores 50 because of integer division.
                        val step = FragmentZones.initialZoneCount
                        tempInFloat = min(100.0f, tempInFloat + step)
                        dataZone.value = tempInFloat.toInt() / step * step
                        MasterStore.getInstance()
                            .setZoneValue(null, itemPosition, dataZone.value)
                    }
                    // For a value zone, the return is the clamped sum before rounding, 52 in the
                    // example above, not the stored 50.
                    newSetTemp = tempInFloat
                }
            }
            return newSetTemp
        }
    }

    /**
     * Returns whether the step closed the zone, paired with the new displayed number. Unparseable
     * text returns (false, 0f).
     */
    fun decreaseTemp(itemPosition: Int?, setTemp: String): Pair<Boolean, Float> {
        synchronized(MasterStore::class.java) {
            var newSetTemp = MIN_SET_TEMP
            var zoneIsClosed = false
            MasterStore.getInstance().getDataZone(itemPosition!!)?.let { dataZone ->
                var tempInFloat: Float = try {
                    val setTempText = setTemp.substring(0, setTemp.length - 1)
                    setTempText.toFloat()
                } catch (e: NumberFormatException) {
                    Timber.d("NumberFormatException", e)
                    AppUtils.logException(e)
                    return Pair(false, 0f)
                }
                if (getZoneType(itemPosition) == 2) { //temp zone
                    Timber.d("DBG temp--")
                    // Example: 16.5 - 1 = 15.5, clamped to 16.
                    newSetTemp = max(MIN_SET_TEMP, tempInFloat + -1.0f)
                    dataZone.setTemp = newSetTemp
                    MasterStore.getInstance().setCurrentAirconZoneTemperature(
                        itemPosition,
                        dataZone.setTemp
                    )
                } else if (getZoneType(itemPosition) == 1) { //value zone
                    Timber.d("DBG value--")
                    val step = FragmentZones.initialZoneCount
                    // Example with a step of 10 and text "10%": 10 - 10 = 0, so the zone is
                    // toggled and (true, 5f) is returned without writing a value.
                    tempInFloat = max(0.0f, tempInFloat - step)
                    if (tempInFloat <= 0.0f) {
                        //at lowest so close the zone
                        toggleZone(itemPosition)
                        newSetTemp = 5.0f
                        zoneIsClosed = true
                    } else {
                        // Example with a step of 5 and text "47%": 42 stores 40, and 42 is
                        // returned.
                        dataZone.value = tempInFloat.toInt() / step * step
                        MasterStore.getInstance()
                            .setZoneValue(null, itemPosition, dataZone.value)
                        newSetTemp = tempInFloat
                    }
                } else {
                    newSetTemp = tempInFloat
                }
            }
            return Pair(zoneIsClosed, newSetTemp)
        }
    }

    fun toggleMotion(currentZonePosition: Int) {
        synchronized(MasterStore::class.java) {
            //toggle motion sensor in use

            if (getMotion(currentZonePosition) != 1) {
                // Any motion value other than 1, including the unset default 0, becomes 1.
                MasterStore.getInstance().setCurrentAirconZoneMotionState(
                    currentZonePosition,
                    1
                )
            } else {
                // A motion value of exactly 1 becomes 2.
                MasterStore.getInstance().setCurrentAirconZoneMotionState(
                    currentZonePosition,
                    2
                )
            }
        }
    }

    fun setZoneName(currentZonePosition: Int, name: String?) {
        synchronized(MasterStore::class.java) {
            // The name goes into editZoneData as well as into the current aircon's zone.
            MasterStore.getInstance().editZoneData.name = name
            MasterStore.getInstance().setCurrentAirconZoneName(currentZonePosition, name)
        }
    }
}
