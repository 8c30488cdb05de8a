/*
 * Parcelable holder of a device pid plus an optional radius, coordinates and name, all kept as
 * strings. Equality and hashing depend on pid alone, so instances with the same pid but different
 * coordinates are equal and take one slot as set entries or map keys. Parcel writing and reading
 * use the same field order.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

/**
 * location device model
 */
class AegisLocationModel(
    var pid: String?,
    var radius: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var deviceName: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The type check runs first, so null and other types give false. Two models whose pids are
     * both null count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is AegisLocationModel -> false
            this === other -> true
            else -> this.pid == other.pid
        }
    }

    /**
     * Starts at 17 and adds pid's hash after multiplying by 31, so a null pid yields 527, which
     * stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = 17
        var elementHash = 0
        elementHash = if (pid != null) pid.hashCode() else 0
        result = result * 31 + elementHash

        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AegisLocationModel(pid='$pid', radius=$radius, latitude=$latitude, longitude=$longitude, deviceName=$deviceName)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pid)
        parcel.writeString(radius)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(deviceName)
    }

    companion object CREATOR : Parcelable.Creator<AegisLocationModel> {
        override fun createFromParcel(parcel: Parcel): AegisLocationModel {
            return AegisLocationModel(parcel)
        }

        override fun newArray(size: Int): Array<AegisLocationModel?> {
            return arrayOfNulls(size)
        }
    }
}
