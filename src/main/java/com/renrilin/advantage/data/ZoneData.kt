/*
 * Holds one air-conditioning zone's values as nullable fields that Gson can serialise, and merges
 * newer copies of a zone into an existing one. A null field in a source means "no information", so
 * the merge methods only write source fields that are non-null and different. They never null out
 * a local field. update() is the full merge: it records every difference in an optional ChangeSet,
 * and on MyAir5 it asks the DataSettings store whether measuredTemp and rssi should be sent or
 * kept local. The narrower merges copy subsets without recording anything. The companion object
 * converts between zone numbers and "zNN" keys and holds defaults and shared constants.
 */
package com.renrilin.advantage.data

import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.libraryairconlightjson.PersistField
import com.renrilin.advantage.systemlistener.SystemListener
import com.google.firebase.database.Exclude
import com.google.gson.annotations.SerializedName
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class ZoneData {
    /**
     * Out-parameter filled in by update(). Each flag is set true when its field changed, and false
     * when the source held the same value. It is left as it was when the source field is null, so
     * a reused instance can carry flags over from an earlier call.
     */
    class ChangeFlags {
        @JvmField
        var measuredTempHasChanged = false
        @JvmField
        var stateHasChanged = false
        @JvmField
        var valueHasChanged = false
    }

    constructor() {
        if (decimalFormat == null) {
            val symbols = DecimalFormatSymbols(Locale.US)
            symbols.decimalSeparator = '.'
            symbols.groupingSeparator = ','
            decimalFormat = DecimalFormat("#0.0", symbols)
        }
    }

    /**
     * A key such as "z03" gives number 3. A null key throws in setNumberFromKey.
     */
    constructor(zoneKey: String?) {
        setNumberFromKey(zoneKey)
    }

    constructor(zoneNumber: Int?) {
        number = zoneNumber
    }

    /**
     * Updates all field data by copying from the source zone. Null source fields are not copied; if
     * [dataBeingCleared] is true they are added to [changes] as null.
     * [sentViaJSONChange] records whether measuredTemp, state and value changed.
     */
    @JvmOverloads
    fun update(
        source: ZoneData?,
        changes: ChangeSet?,
        sentViaJSONChange: ChangeFlags? = null,
        dataBeingCleared: Boolean = false
    ): Boolean {
        // Throws on a null source. Every block below follows one rule: copy and record a non-null
        // source value only if it differs. When the source value is null and dataBeingCleared is
        // true, a null is recorded in changes and hasChanged is set, but the local field keeps its
        // value.
        source!!
        var hasChanged = false
        var sendToFirebase = false

        if (source.error != null) {
            if (error == null || error != source.error) {
                error = source.error
                changes?.add("error", source.error)
                hasChanged = true
            }
        } else if (dataBeingCleared && error != null) {
            changes?.add("error", null)
            hasChanged = true
        }
        if (source.maxDamper != null) {
            if (maxDamper == null || maxDamper != source.maxDamper) {
                maxDamper = source.maxDamper
                changes?.add("maxDamper", source.maxDamper)
                hasChanged = true
            }
        } else if (dataBeingCleared && maxDamper != null) {
            changes?.add("maxDamper", null)
            hasChanged = true
        }
        if (source.measuredTemp != null) {
            if (measuredTemp == null || measuredTemp != source.measuredTemp) {
                measuredTemp = source.measuredTemp
                sentViaJSONChange?.measuredTempHasChanged = true

                // on MyAir5 measuredTemp only goes to firebase when the sensor store says it is ready, otherwise it is kept local
                val id = sensorUid
                // Outside MyAir5, sendToFirebase stays false, so the rssi block below only ever
                // takes its local path.
                if (!AppUtils.isMyair5()) {
                    sendToFirebase = false
                    changes?.add(
                        "measuredTemp",
                        decimalFormat!!.format(source.measuredTemp).toDouble()
                    )
                    hasChanged = true
                } else {
                    // The readiness check is reached only when both a uid and a ChangeSet exist.
                    // With changes null, the store is never consulted.
                    if (id != null && changes != null && firebaseSensorUpdateStore.checkSensorReadyToSend(
                            id, source.measuredTemp
                        )
                    ) {
                        sendToFirebase = true
                        changes.add(
                            "measuredTemp",
                            decimalFormat!!.format(source.measuredTemp).toDouble()
                        )
                        hasChanged = true
                    } else {
                        // The third argument true is the same flag the rssi block passes when it
                        // logs that the value is kept locally.
                        sendToFirebase = false
                        changes?.add(
                            "measuredTemp",
                            decimalFormat!!.format(source.measuredTemp).toDouble(),
                            !sendToFirebase
                        )
                        hasChanged = true
                    }
                }
            } else {
                // An equal temperature clears the flag, so callers can tell "no change" apart from
                // "not sent".
                sentViaJSONChange?.measuredTempHasChanged = false
            }
        } else if (dataBeingCleared && measuredTemp != null) {
            changes?.add("measuredTemp", null)
            hasChanged = true
        }
        if (source.minDamper != null) {
            if (minDamper == null || minDamper != source.minDamper) {
                minDamper = source.minDamper
                changes?.add("minDamper", source.minDamper)
                hasChanged = true
            }
        } else if (dataBeingCleared && minDamper != null) {
            changes?.add("minDamper", null)
            hasChanged = true
        }
        if (source.motion != null) {
            if (motion == null || motion != source.motion) {
                motion = source.motion
                changes?.add("motion", source.motion)
                hasChanged = true
            }
        } else if (dataBeingCleared && motion != null) {
            changes?.add("motion", null)
            hasChanged = true
        }
        if (source.motionConfig != null) {
            if (motionConfig == null || motionConfig != source.motionConfig) {
                motionConfig = source.motionConfig
                changes?.add("motionConfig", source.motionConfig)
                hasChanged = true
            }
        } else if (dataBeingCleared && motionConfig != null) {
            changes?.add("motionConfig", null)
            hasChanged = true
        }
        if (source.name != null) {
            if (name == null || name != source.name) {
                name = source.name
                changes?.add("name", source.name)
                hasChanged = true
            }
        } else if (dataBeingCleared && name != null) {
            changes?.add("name", null)
            hasChanged = true
        }
        if (source.number != null) {
            if (number == null || number != source.number) {
                number = source.number
                //number changes are not added to the change set while data is being cleared
                if (changes != null && !dataBeingCleared) changes.add("number", source.number)
                hasChanged = true
            }
        } else if (dataBeingCleared && number != null) {
            changes?.add("number", null)
            hasChanged = true
        }
        // How rssi is sent depends on sendToFirebase from the measuredTemp block, so the order of
        // the blocks matters. Example: on MyAir5 the temperature changed and the store says ready,
        // while rssi is unchanged at 60. Then 60 is still added normally, but hasChanged is not
        // set by rssi. If instead the temperature is unchanged and rssi goes from 60 to 55, the
        // value is added with the local flag.
        if (source.rssi != null) {

            var hasLocalChange = false
            if (rssi == null || rssi != source.rssi) {
                rssi = source.rssi
                hasLocalChange = true
                hasChanged = true
            }

            if (sendToFirebase) {
                Timber.i("YES SENDing RSSI to firebase for zone %s", number)
                changes?.add("rssi", source.rssi)
            } else if (hasLocalChange) {
                Timber.i("NOT sending RSSI to firebase for zone %s, only locally", number)
                changes?.add("rssi", source.rssi, true)
            }
        } else if (dataBeingCleared && rssi != null) {
            changes?.add("rssi", null)
            hasChanged = true
        }
        if (source.sensorMajorRev != null) {
            if (sensorMajorRev == null || sensorMajorRev != source.sensorMajorRev) {
                sensorMajorRev = source.sensorMajorRev
                changes?.add("sensorMajorRev", source.sensorMajorRev)
                hasChanged = true
            }
        } else if (dataBeingCleared && sensorMajorRev != null) {
            changes?.add("sensorMajorRev", null)
            hasChanged = true
        }
        if (source.sensorUid != null) {
            if (sensorUid == null || sensorUid != source.sensorUid) {
                sensorUid = source.sensorUid
                changes?.add("sensorUid", source.sensorUid)
                hasChanged = true
            }
        } else if (dataBeingCleared && sensorUid != null) {
            changes?.add("sensorUid", null)
            hasChanged = true
        }
        if (source.setTemp != null) {
            if (setTemp == null || setTemp != source.setTemp) {
                setTemp = source.setTemp
                // Rounded to one decimal, like measuredTemp. For example, 24.04f is recorded as
                // 24.0.
                changes?.add("setTemp", decimalFormat!!.format(source.setTemp).toDouble())
                hasChanged = true
            }
        } else if (dataBeingCleared && setTemp != null) {
            changes?.add("setTemp", null)
            hasChanged = true
        }
        if (source.state != null) {
            if (state == null || state != source.state) {
                state = source.state
                sentViaJSONChange?.stateHasChanged = true
                changes?.add("state", source.state)
                hasChanged = true
            } else {
                sentViaJSONChange?.stateHasChanged = false
            }
        } else if (dataBeingCleared && state != null) {
            changes?.add("state", null)
            hasChanged = true
        }
        if (source.type != null) {
            if (type == null || type != source.type) {
                type = source.type
                changes?.add("type", source.type)
                hasChanged = true
            }
        } else if (dataBeingCleared && type != null) {
            changes?.add("type", null)
            hasChanged = true
        }
        if (source.value != null) {
            if (value == null || value != source.value) {
                value = source.value
                sentViaJSONChange?.valueHasChanged = true
                changes?.add("value", source.value)
                hasChanged = true
            } else {
                sentViaJSONChange?.valueHasChanged = false
            }
        } else if (dataBeingCleared && value != null) {
            changes?.add("value", null)
            hasChanged = true
        }
        if (source.following != null) {
            if (following == null || following != source.following) {
                following = source.following
                changes?.add("following", source.following)
                hasChanged = true
            }
        } else if (dataBeingCleared && following != null) {
            changes?.add("following", null)
            hasChanged = true
        }
        if (source.followers != null) {
            if (followers == null) {
                followers = ArrayList()
            }
            // ArrayList equality compares content and order, so ["a","b"] against ["b","a"] counts
            // as a change and the list is rebuilt.
            if (followers != source.followers) {
                //clear old data, and copy new
                followers!!.clear()
                // The local list drops repeats, so a source of ["a","a"] is stored as ["a"]. The
                // ChangeSet still receives the source list itself.
                for (s in source.followers!!) {
                    //skip duplicates
                    if (!followers!!.contains(s)) {
                        followers!!.add(s)
                    }
                }
                changes?.add("followers", source.followers)
                hasChanged = true
            }
        } else if (dataBeingCleared && followers != null) {
            changes?.add("followers", null)
            hasChanged = true
        }
        // tempSensorClash is copied but never recorded in changes, and it has no cleared-data
        // branch.
        if (source.tempSensorClash != null) {
            if (tempSensorClash == null || tempSensorClash != source.tempSensorClash) {
                tempSensorClash = source.tempSensorClash
                hasChanged = true
            }
        }
        return hasChanged
    }


    /**
     * Applies the same following and followers rules as update(), with the same duplicate removal,
     * but records nothing and reports nothing.
     */
    fun updateZoneGroupingOnly(zoneSource: ZoneData) {
        if (zoneSource.following != null) {
            if (following == null || following != zoneSource.following) {
                following = zoneSource.following
            }
        }
        if (zoneSource.followers != null) {
            if (followers == null) {
                followers = ArrayList()
            }
            if (followers != zoneSource.followers) {
                //clear old data, and copy new
                followers!!.clear()
                for (s in zoneSource.followers!!) {
                    //skip duplicates
                    if (!followers!!.contains(s)) {
                        followers!!.add(s)
                    }
                }
            }
        }
    }

    /**
     * Checks state, value and setTemp against the source, copying differences in when [write] is true.
     * @return true if any of them differ
     */
    fun hasJZ10UpdateToSend(nextSource: ZoneData?, write: Boolean): Boolean {
        // Throws on a null source. With write false this is a pure comparison, and this zone is
        // left unchanged.
        nextSource!!
        var changed = false

        val nextState = nextSource.state
        if (nextState != null) {
            if (state == null || state != nextState) {
                if (write) state = nextState
                changed = true
            }
        }

        val nextValue = nextSource.value
        if (nextValue != null) {
            if (value == null || value != nextValue) {
                if (write) value = nextValue
                changed = true
            }
        }

        val nextSetTemp = nextSource.setTemp
        if (nextSetTemp != null) {
            if (setTemp == null || setTemp != nextSetTemp) {
                if (write) setTemp = nextSetTemp
                changed = true
            }
        }
        return changed
    }

    /**
     * Checks minDamper, maxDamper and motionConfig against the source, copying differences in when [write] is true.
     * @return true if any of them differ
     */
    fun hasJZ12UpdateToSend(zoneSource: ZoneData, write: Boolean): Boolean {
        // Same pattern as hasJZ10UpdateToSend, for the damper limits and motionConfig. Null source
        // fields are ignored.
        var changed = false

        val nextMinDamper = zoneSource.minDamper
        if (nextMinDamper != null) {
            if (minDamper == null || minDamper != nextMinDamper) {
                if (write) minDamper = nextMinDamper
                changed = true
            }
        }

        val nextMaxDamper = zoneSource.maxDamper
        if (nextMaxDamper != null) {
            if (maxDamper == null || maxDamper != nextMaxDamper) {
                if (write) maxDamper = nextMaxDamper
                changed = true
            }
        }

        val nextMotionConfig = zoneSource.motionConfig
        if (nextMotionConfig != null) {
            if (motionConfig == null || motionConfig != nextMotionConfig) {
                if (write) motionConfig = nextMotionConfig
                changed = true
            }
        }
        return changed
    }

    /**
     * Transient, so Gson skips it. It is resolved from Koin whenever any constructor runs, copy()
     * included, so Koin must be started before a ZoneData is created.
     */
    @Transient
    private val firebaseSensorUpdateStore: DataSettings = get<DataSettings>(
        DataSettings::class.java
    )

    @SerializedName("error")
    @PersistField(saveThis = false)
    @JvmField
    var error: Int? = null

    @SerializedName("maxDamper")
    @PersistField(saveThis = false)
    @JvmField
    var maxDamper: Int? = null

    @SerializedName("measuredTemp")
    @PersistField(saveThis = false)
    @JvmField
    var measuredTemp: Float? = null

    @SerializedName("minDamper")
    @PersistField(saveThis = false)
    @JvmField
    var minDamper: Int? = null

    @SerializedName("motion")
    @PersistField(saveThis = false)
    @JvmField
    var motion: Int? = null

    @SerializedName("motionConfig")
    @PersistField(saveThis = false)
    @JvmField
    var motionConfig: Int? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("number")
    @JvmField
    var number: Int? = null

    @SerializedName("rssi")
    @PersistField(saveThis = false)
    @JvmField
    var rssi: Int? = null

    /**
     * The JSON key starts with a capital letter, unlike the property name. The same holds for
     * SensorUid below.
     */
    @SerializedName("SensorMajorRev")
    @PersistField(saveThis = false)
    @JvmField
    var sensorMajorRev: Int? = null

    @SerializedName("SensorUid")
    @JvmField
    var sensorUid: String? = null

    @SerializedName("setTemp")
    @JvmField
    var setTemp: Float? = null

    @SerializedName("state")
    @PersistField(saveThis = false)
    @JvmField
    var state: OpenCloseState? = null

    @SerializedName("type")
    @PersistField(saveThis = false)
    @JvmField
    var type: Int? = null

    @SerializedName("value")
    @PersistField(saveThis = false)
    @JvmField
    var value: Int? = null

    /**
     * Defaults to false rather than null, so a fresh zone passes a non-null value through
     * update(). completeZoneData() never touches it.
     */
    @SerializedName("tempSensorClash")
    @PersistField(saveThis = false)
    @JvmField
    var tempSensorClash: Boolean? = false

    /**
     * Keeps name, sensorUid, minDamper, maxDamper, followers and following. Everything else,
     * including tempSensorClash, becomes null.
     */
    fun clearDataForBackup() {
        error = null
        measuredTemp = null
        motion = null
        motionConfig = null
        number = null
        rssi = null
        sensorMajorRev = null
        setTemp = null
        state = null
        tempSensorClash = null
        type = null
        value = null
    }

    fun clearSensorData() {
        sensorUid = null
        sensorMajorRev = null
        // Zero is SENSOR_TYPE_NO_SENSOR. Temperatures and other zone values are left as they are.
        type = 0
    }

    /**
     * Fills only null fields: open, 100, 25, 20, 80 and 0. measuredTemp, motion, rssi and the
     * sensor fields may stay null.
     */
    fun completeZoneData() {
        if (state == null) {
            state = DEFAULT_STATE
        }
        if (value == null) {
            value = DEFAULT_ZONEVALUE
        }
        if (setTemp == null) {
            setTemp = DEFAULT_SETTEMP
        }
        if (minDamper == null) {
            minDamper = DEFAULT_MINDAMPER
        }
        if (maxDamper == null) {
            maxDamper = DEFAULT_MAXDAMPER
        }
        if (motionConfig == null) {
            motionConfig = DEFAULT_SETMOTIONCFG
        }
    }

    /**
     * Creates a complete copy of the zone, using the update() method
     */
    fun copy(): ZoneData {

        // With a null ChangeSet, update() evaluates no formatting and makes no store call. The
        // copy gets its own deduplicated followers list, and fields that are null here stay null
        // in the copy.
        val copy = ZoneData(number)
        copy.update(this, null)
        return copy
    }

    @Exclude
    fun defaultZoneName(): String {
        // Number 4 gives "Zone4", with no space. A null number gives plain "Zone".
        return if (number != null) "Zone" + number else "Zone"
    }

    @Exclude
    fun getZoneKey(): String {
        return getZoneKey(number)
    }

    /**
     * Keeps name, setTemp, state, value, motionConfig, tempSensorClash, followers and following.
     */
    fun sanitiseData() {
        error = null
        maxDamper = null
        measuredTemp = null
        minDamper = null
        motion = null
        number = null
        rssi = null
        type = null
        sensorUid = null
        sensorMajorRev = null
    }

    fun setNumberFromKey(zoneKey: String?) {
        // Skips the first character whatever it is, so "z07" gives 7 and "zab" falls back to 0.
        // There is no range check, unlike getZoneNumberFromKey. A null key throws here. An empty
        // key throws from substring, which the catch below does not handle.
        val numberPart = zoneKey!!.substring(1)
        try {
            //2 pattern uses z01..z10
            number = numberPart.toInt()
        } catch (e: NumberFormatException) {
            number =
                0 //default to zone 0 if key is invalid
        }
    }

    @SerializedName("followers")
    @JvmField
    var followers: ArrayList<String>? = null

    @SerializedName("following")
    @JvmField
    var following: Int? = null

    /**
     * Copies number, value, setTemp and motionConfig only. state is not copied in this method.
     */
    fun updateForAutoModeBackup(source: ZoneData?): Boolean {
        source!!
        var hasChanged = false

        if (source.number != null) {
            if (number == null || number != source.number) {
                number = source.number
                hasChanged = true
            }
        }
        if (source.value != null) {
            if (value == null || value != source.value) {
                value = source.value
                hasChanged = true
            }
        }
        if (source.setTemp != null) {
            if (setTemp == null || setTemp != source.setTemp) {
                setTemp = source.setTemp
                hasChanged = true
            }
        }
        if (source.motionConfig != null) {
            if (motionConfig == null || motionConfig != source.motionConfig) {
                motionConfig = source.motionConfig
                hasChanged = true
            }
        }

        //a source motion state of enabled or above forces the zone motionConfig to enabled
        if (source.motion != null) {
            val sourceMotionStateValue = source.motion
            // The override sets hasChanged even when motionConfig already equals
            // MOTION_STATE_ENABLED. For example, source motion 2 with local motionConfig 2 still
            // returns true.
            if (sourceMotionStateValue != null && sourceMotionStateValue >= MOTION_STATE_ENABLED) {
                motionConfig = MOTION_STATE_ENABLED
                hasChanged = true
            }
        }
        return hasChanged
    }

    /**
     * Copies number, state, value, setTemp and motionConfig across from a network change snapshot.
     * A source motion state of enabled or above forces motionConfig to enabled.
     *
     * @return true if there is any difference between the current data and the source
     */
    fun updateForSnapshot(source: ZoneData?): Boolean {
        source!!
        var hasChanged = false

        if (source.number != null) {
            if (number == null || number != source.number) {
                number = source.number
                hasChanged = true
            }
        }

        // Called with write true, so differing state, value and setTemp are copied into this zone
        // as they are detected.
        val updatedState = hasJZ10UpdateToSend(
            source,
            true
        )
        if (updatedState) {
            hasChanged = true
        }

        if (source.motionConfig != null) {
            if (motionConfig == null || motionConfig != source.motionConfig) {
                motionConfig = source.motionConfig
                hasChanged = true
            }
        }

        //a source motion state of enabled or above forces the zone motionConfig to enabled
        if (source.motion != null) {
            val sourceMotionStateValue = source.motion
            // As in updateForAutoModeBackup, this reports a change whenever source motion is 2 or
            // more, even if nothing differs.
            if (sourceMotionStateValue != null && sourceMotionStateValue >= MOTION_STATE_ENABLED) {
                motionConfig = MOTION_STATE_ENABLED
                hasChanged = true
            }
        }
        return hasChanged
    }

    companion object {
        /**
         * Shared by every instance and created lazily by the no-arg constructor. update()
         * dereferences it only when it has a ChangeSet to fill.
         */
        private var decimalFormat: DecimalFormat? = null

        private val DEFAULT_STATE = OpenCloseState.open
        private val LOG_TAG = SystemListener::class.java.simpleName

        const val DEFAULT_SETTEMP = 25f
        private const val DEFAULT_ZONEVALUE = 100
        /**
         * The integer form of DEFAULT_SETTEMP.
         */
        const val DEFAULT_SETTEMP_INT = 25
        const val DEFAULT_MINDAMPER = 20
        const val DEFAULT_MAXDAMPER = 80
        const val DEFAULT_SETMOTIONCFG = 0

        const val SENSOR_TYPE_NO_SENSOR = 0
        /**
         * Same value as SENSOR_TYPE_NO_SENSOR, which is 0.
         */
        const val SENSOR_TYPE_VALUE_FOR_PERCENT_CONTROL = SENSOR_TYPE_NO_SENSOR
        const val SENSOR_TYPE_RF = 1
        const val SENSOR_TYPE_WIRED = 2
        const val SENSOR_TYPE_RF2CAN_BOOSTER = 3
        const val SENSOR_TYPE_RF_X = 4
        const val ZONE_CONTROL_TYPE_PERCENT = 1
        const val ZONE_CONTROL_TYPE_VAV = 2

        const val MOTION_1LEAF = 2
        const val MOTION_1LEAF_STAGE1 = 21
        const val MOTION_1LEAF_STAGE2 = 22
        const val MOTION_1LEAF_STAGE1_ADJUST = 1.0f
        const val MOTION_1LEAF_STAGE2_ADJUST = 2.0f

        const val TEMPERATURE_DIFFERENCE_FULL_OPEN = 1.0f
        const val TEMPERATURE_DIFFERENCE_TARGET = 0.0f
        const val MOTOR_PERCENT_FULL_OPEN = 100f
        const val MOTOR_PERCENT_AT_TARGET = 30f
        /**
         * MOTOR_PERCENT_AT_TARGET plus this delta equals MOTOR_PERCENT_FULL_OPEN (30 + 70 = 100).
         * Likewise, TEMPERATURE_DIFFERENCE_TARGET plus ABOVE_TARGET_TEMPERATURE_DELTA equals
         * TEMPERATURE_DIFFERENCE_FULL_OPEN (0 + 1 = 1).
         */
        const val ABOVE_TARGET_MOTOR_PERCENT_DELTA = 70f
        const val ABOVE_TARGET_TEMPERATURE_DELTA = 1f

        const val MOTION_STATE_NO_SENSOR = 0
        const val MOTION_STATE_DISABLED_USER = 1
        /**
         * The update methods treat any motion value at or above this as enabled.
         */
        const val MOTION_STATE_ENABLED = 2

        @Exclude
        @JvmStatic
        fun getZoneKey(zoneNumber: Int?): String {
            // Single-character numbers get a leading zero: 3 gives "z03" and 10 gives "z10".
            // Because a null prints as "null", a null number gives "znull". Negative -3 gives
            // "z-3".
            return if (zoneNumber.toString().length > 1) "z$zoneNumber" else "z0$zoneNumber"
        }

        @Exclude
        @JvmStatic
        fun getZoneNumberFromKey(zoneKey: String?): Int? {
            // Accepts only three-character "z" keys whose number is 1 to 10. "z07" gives 7, while
            // "z00", "z11", "z7" and "zab" all give null.
            if (zoneKey != null && zoneKey.length == 3 && zoneKey.startsWith("z")) {
                try {
                    return zoneKey.substring(1).toInt().let {
                        if (it in 1..10) it else null
                    }
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
    }
}
