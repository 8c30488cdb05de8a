/*
 * Holds a lock status report: lock and door state, battery, unlock type, lock and user ids, fbId,
 * a time and alarm tips. It parcels all nine fields in declaration order. fbId defaults to -1
 * while the other ints default to 0.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisLockStatusAutoResp(var lockStatus: Int = 0,
                              var doorStatus: Int = 0,
                              var battery: Int = 0,
                              var unlockType: Int = 0,
                              var lockId: String? = null,
                              var userId: String? = null,
                              var fbId: Int = -1,
                              var time: Long = 0,
                              var alarmTips: Int = 0
) : BaseModel(), Parcelable {
    /**
     * Reads four ints, two strings, an int, a long and then an int, which is the exact mix
     * writeToParcel writes. Reading time with readInt, or moving one of the strings, would shift
     * every later field.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readInt(), source.readInt(), source.readInt(), source.readString(), source.readString(), source.readInt(), source.readLong(), source.readInt())

    override fun describeContents() = 0

    override fun toString(): String {
        return "AegisLockStatusAutoResp(lockStatus=$lockStatus, doorStatus=$doorStatus, battery=$battery, unlockType=$unlockType, lockId=$lockId, userId=$userId, fbId=$fbId, time=$time, alarmTips=$alarmTips)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(lockStatus)
        writeInt(doorStatus)
        writeInt(battery)
        writeInt(unlockType)
        writeString(lockId)
        writeString(userId)
        writeInt(fbId)
        // time is written as a long, which takes 8 bytes in the parcel, so the reader must use
        // readLong at the same position.
        writeLong(time)
        writeInt(alarmTips)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisLockStatusAutoResp> = object : Parcelable.Creator<AegisLockStatusAutoResp> {
            override fun createFromParcel(source: Parcel): AegisLockStatusAutoResp = AegisLockStatusAutoResp(source)
            override fun newArray(size: Int): Array<AegisLockStatusAutoResp?> = arrayOfNulls(size)
        }
    }
}
