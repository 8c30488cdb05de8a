/*
 * Holds one lock record as nullable fields that Gson fills from the keys in the SerializedName
 * annotations, and converts it into the app's Lock model. The conversion rejects records that have
 * no bleMac, fills in defaults for missing values, and may replace the reported state based on the
 * door sensor.
 */
package com.renrilin.advantage.locks.firestoremodel

import com.google.gson.annotations.SerializedName

import com.renrilin.advantage.locks.model.Lock
import com.renrilin.advantage.locks.model.LockState

data class LockDataImport(
    @get:JvmName("getBleMac")
    @set:JvmName("setBleMac")
    @field:SerializedName("bleMac")
    var bleMac: String? = null,

    @get:JvmName("getDisplayName")
    @set:JvmName("setDisplayName")
    @field:SerializedName("displayName")
    var displayName: String? = null,

    @get:JvmName("getReportedState")
    @set:JvmName("setReportedState")
    @field:SerializedName("reportedState")
    var reportedState: LockState? = null,

    @get:JvmName("getDesiredState")
    @set:JvmName("setDesiredState")
    @field:SerializedName("desiredState")
    var desiredState: LockState? = null,

    @get:JvmName("getBatteryLow")
    @set:JvmName("setBatteryLow")
    @field:SerializedName("batteryLow")
    var batteryLow: Boolean? = null,

    @get:JvmName("getBatteryPercent")
    @set:JvmName("setBatteryPercent")
    @field:SerializedName("batteryPercent")
    var batteryPercent: Int? = null,

    @get:JvmName("getDoorClosed")
    @set:JvmName("setDoorClosed")
    @field:SerializedName("doorClosed")
    var doorClosed: Boolean? = null,

    @get:JvmName("getUpdatedTimestamp")
    @set:JvmName("setUpdatedTimestamp")
    @field:SerializedName("updatedTimestamp")
    var updatedTimestamp: Long? = null,

    @get:JvmName("getPropertyName")
    @set:JvmName("setPropertyName")
    @field:SerializedName("propertyName")
    var propertyName: String? = null,

    @field:SerializedName("propertyId")
    val propertyId: String? = null,

    @field:SerializedName("doorSensorDetected")
    val doorSensorDetected: Boolean? = null,

    @field:SerializedName("tamperActive")
    val tamperActive: Boolean? = null
) {
    // Returns null instead of throwing when the record cannot identify a lock, so callers must
    // handle a null result.
    fun toLockData(): Lock? {
        val bleMac = this.bleMac ?: return null
        // A detected sensor with doorClosed false turns the state into DOOR_OPEN unless
        // ERROR_FORCED or ERROR_JAMMED is reported; a null reportedState also becomes DOOR_OPEN,
        // and a null doorClosed leaves the state as reported.
        val resolvedState = if (
            (reportedState == LockState.ERROR_FORCED || reportedState == LockState.ERROR_JAMMED) == false
            && (doorSensorDetected == true && doorClosed == false)
        ) LockState.DOOR_OPEN else reportedState

        // Missing values default to empty strings, not low, 100 percent and timestamp 0, while
        // desiredState and doorClosed stay nullable.
        return Lock(
            bleMac = bleMac,
            displayName = displayName ?: "",
            reportedState = resolvedState,
            desiredState = desiredState,
            batteryLow = batteryLow ?: false,
            batteryPercent = batteryPercent ?: 100,
            doorClosed = doorClosed,
            updatedTimestamp = updatedTimestamp ?: 0L,
            propertyName = propertyName ?: "",
            propertyId = propertyId ?: ""
        )
    }
}
