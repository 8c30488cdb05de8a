/*
 * Packs a lock status snapshot of three Ints, one Boolean and a nullable string into a Parcel. The
 * Parcel constructor must read the five values in the order writeToParcel writes them: lockStatus,
 * battery, isFbConnect, doorStatus, calibrateStatus.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 获取门锁实时状态 response
 */
class AegisGetLockStatusResp(
    var lockStatus: Int = 0,
    var battery: Int = 0,
    var isFbConnect: Boolean = false,
    var doorStatus: Int = 0,
    var calibrateStatus: String? = "00",
) : BaseModel(), Parcelable {
    /**
     * isFbConnect travels as an Int: 1 reads back as true and any other value, such as 0, reads
     * back as false.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        1 == source.readInt(),
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(lockStatus)
        writeInt(battery)
        writeInt(if (isFbConnect) 1 else 0)
        writeInt(doorStatus)
        writeString(calibrateStatus)
    }

    /**
     * Only calibrateStatus is wrapped in quotes; a null value prints as 'null' inside them.
     */
    override fun toString() = "AegisGetLockStatusResp(lockStatus=$lockStatus, battery=$battery, isFbConnect=$isFbConnect, doorStatus=$doorStatus, calibrateStatus='$calibrateStatus')"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetLockStatusResp> = object : Parcelable.Creator<AegisGetLockStatusResp> {
            override fun createFromParcel(source: Parcel): AegisGetLockStatusResp = AegisGetLockStatusResp(source)
            override fun newArray(size: Int): Array<AegisGetLockStatusResp?> = arrayOfNulls(size)
        }
    }
}
