/*
 * Holds a snapshot of the lock device's status: four version strings, calibration, battery,
 * timestamp, impact, auto-lock, lock, door and alarm states, hub binding and connection,
 * fpConnectStatus, lock id, and the timed auto-lock switch and duration. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because
 * Parcel data is positional. The boolean travels as an int, 1 or 0. toString renders the timestamp
 * as a Date, which reads it as milliseconds since the epoch.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

/**
 * 锁子设备状态返回数据
 */
class AegisDetailResp(
    /**
     * 重启状态
     */
    var resetStatus: Int = 0,
    /**
     * 硬件版本号
     */
    var ver01: String? = null,
    /**
     * 硬件版本号
     */
    var ver02: String? = null,
    /**
     * 硬件版本号
     */
    var ver03: String? = null,
    /**
     * 硬件版本号
     */
    var ver04: String? = null,

    /**
     * 校准状态
     */
    var calibrateStatus: Int = 0,

    /**
     * 电量
     */
    var electric: Int = 0,

    /**
     * 时间戳
     */
    var timestamp: Long = 0,

    /**
     * 碰撞数据
     */
    var impact: Int = 0,

    /**
     * 自判锁状态
     */
    var autoLockStatus: Int = 0,

    /**
     * 锁状态
     */
    var lockStatus: Int = 0,

    /**
     * 门状态
     */
    var doorStatus: Int = 0,

    /**
     * 报警状态
     */
    var alarmStatus: Int = 0,

    /**
     * 是否绑定hub
     */
    var hubBindStatus: Int = 0,

    /**
     * 是否连接到网关
     */
    var hubConnectStatus: Int = 0,


    var fpConnectStatus: Int = 0,

    /**
     * lock id
     */
    var lockId: String? = null,

    /**
     * 是否自动上锁使能
     */
    var enableTimeoutAutoLock: Boolean = false,

    /**
     * 自动上锁时长
     */
    var timeoutValue: Int = 0

) : BaseModel(), Parcelable {

    /**
     * Arguments follow the primary constructor order, which matches writeToParcel. Only an int of
     * exactly 1 gives enableTimeoutAutoLock true; any other value reads as false. For example, if
     * the last two ints are 1 then 30, the result has enableTimeoutAutoLock true and timeoutValue
     * 30.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        1 == source.readInt(),
        source.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes 19 values. Adding or moving a field means changing the read at the same position in
     * the Parcel constructor, or every later value shifts into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resetStatus)
        dest.writeString(ver01)
        dest.writeString(ver02)
        dest.writeString(ver03)
        dest.writeString(ver04)
        dest.writeInt(calibrateStatus)
        dest.writeInt(electric)
        dest.writeLong(timestamp)
        dest.writeInt(impact)
        dest.writeInt(autoLockStatus)
        dest.writeInt(lockStatus)
        dest.writeInt(doorStatus)
        dest.writeInt(alarmStatus)
        dest.writeInt(hubBindStatus)
        dest.writeInt(hubConnectStatus)
        dest.writeInt(fpConnectStatus)
        dest.writeString(lockId)
        // Encoded as 1 for true and 0 for false, matching the 1 == readInt() check on the read
        // side.
        dest.writeInt(if (enableTimeoutAutoLock) 1 else 0)

        dest.writeInt(timeoutValue)
    }

    /**
     * Unlike the other fields, timestamp prints as a Date in the device's time zone, so a default
     * of 0 shows as the start of the epoch.
     */
    override fun toString(): String {
        return "AegisDetailResp(" +
                "resetStatus=$resetStatus, " +
                "ver01=$ver01, " +
                "ver02=$ver02, " +
                "ver03=$ver03, " +
                "ver04=$ver04, " +
                "calibrateStatus=$calibrateStatus, " +
                "electric=$electric, " +
                "timestamp=${Date(timestamp)}, " +
                "impact=$impact, " +
                "autoLockStatus=$autoLockStatus, " +
                "lockStatus=$lockStatus, " +
                "doorStatus=$doorStatus, " +
                "alarmStatus=$alarmStatus, " +
                "hubBindStatus=$hubBindStatus, " +
                "hubConnectStatus=$hubConnectStatus, " +
                "fpConnectStatus=$fpConnectStatus, " +
                "lockId=$lockId, " +
                "enableTimeoutAutoLock=$enableTimeoutAutoLock, " +
                "timeoutValue=$timeoutValue)" +
                ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisDetailResp> = object : Parcelable.Creator<AegisDetailResp> {
            override fun createFromParcel(source: Parcel): AegisDetailResp {
                return AegisDetailResp(source)
            }

            override fun newArray(size: Int): Array<AegisDetailResp?> {
                return arrayOfNulls(size);
            }
        }
    }
}
