/*
 * Defines a device data model whose fields are public, mutable and mostly nullable, and which can
 * be passed between Android components as a Parcelable. The secondary constructor rebuilds an
 * instance by reading values in the same order that writeToParcel writes them, and CREATOR calls
 * that constructor. Equality and hashing depend only on pid, deviceId and btAddress, so two
 * instances with different names or status still count as the same device. The extension functions
 * at the end of the file read onlineFlag to report whether a device is online.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class DeviceModel(
    @JvmField
    var id: Long = 0,
    @JvmField
    var pid: String? = null,
    @JvmField
    var userId: String? = null,
    @JvmField
    var prodId: String? = null,
    @JvmField
    var deviceName: String? = null,
    @JvmField
    var modelCode: String? = null,
    @JvmField
    var modelName: String? = null,
    @JvmField
    var deviceId: String? = null,
    @JvmField
    var qrCode: String? = null,
    @JvmField
    var bindTime: Long? = null,
    @JvmField
    var city: String? = null,
    @JvmField
    var region: String? = null,
    @JvmField
    var country: String? = null,
    @JvmField
    var timezone: Float? = null,
    @JvmField
    var dst: String? = null,
    @JvmField
    var status: Int? = null,
    @JvmField
    var devicePassword: String? = null,
    @JvmField
    var gatewayPid: String? = null,
    @JvmField
    var gatewayDeviceId: String? = null,
    @JvmField
    var unbindTime: Long? = null,
    @JvmField
    var deviceVersion: String? = "",
    @JvmField
    var unbindUuid: String? = null,
    @JvmField
    var unbindeviceVersiondUuid: String? = null,
    @JvmField
    var pushIntervar: Int? = null,
    @JvmField
    var featureCode: String? = null,
    @JvmField
    var btAddress: String? = null,
    @JvmField
    var invitations: String? = null,
    @JvmField
    var email: String? = null,
    @JvmField
    var mobile: String? = null,
    @JvmField
    var nickname: String? = null,
    @JvmField
    var snapshot: String? = null,
    @JvmField
    var guestFlag: Int? = null,
    @JvmField
    var invitationId: String? = null,
    @JvmField
    var inviteDate: String? = null,
    @JvmField
    var onlineFlag: Int? = null,
    @JvmField
    var invitationCount: String? = null,
    @JvmField
    var inviterId: String? = null,
    @JvmField
    var scenePid: String? = null,
    @JvmField
    var corp: String? = null,
    @JvmField
    var appPackage: String? = null,
    @JvmField
    var familyId: String? = null,
    @JvmField
    var notification: Int? = null,
    @JvmField
    var homepage: Int? = null,
    @JvmField
    var gprs: String? = null,
    @JvmField
    var firmwarekey: String? = null,
    @JvmField
    var fmlName: String? = null,
    @JvmField
    var type: Int? = null,
    @JvmField
    var num: Int? = null,

    @JvmField
    var lockPid: String? = null,
    @JvmField
    var streamName: String? = null,
    @JvmField
    var streamRegion: String? = null,
    @JvmField
    var streamHours: Int? = null,
    @JvmField
    var modelCodeMain: String? = null,
    @JvmField
    var modelCodeSub: String? = null,
    @JvmField
    var modelCodeDetail: String? = null,
    @JvmField
    var notifyInterval: Int? = null,
    @JvmField
    var hubMac: String? = null,
    @JvmField
    var hubVersion: String? = null,
    @JvmField
    var ownerTinyuid: String? = null,
    @JvmField
    var cloudStoreFlag: Int? = null,
    @JvmField
    var mac: String? = null,
    @JvmField
    var battery: Int? = null,
    @JvmField
    var chargeFlag: Int? = null,
    @JvmField
    var powerStatus: Int? = null
) : Parcelable {
    // Reads the values in exactly the order writeToParcel wrote them. For example, bindTime is the
    // tenth value in both, so adding or moving a property means changing both lists at the same
    // position. Nullable numbers are read with readValue and the safe cast as?, so a null written
    // by writeValue comes back as null, and a value of an unexpected type also becomes null
    // instead of throwing. id is read with readLong and always has a value.
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    // Two models are the same device when pid, deviceId and btAddress match
    override fun equals(other: Any?): Boolean {
        // A fast path for comparing an instance with itself, which skips the field checks.
        if (this === other) return true
        // If other is null, other?.javaClass is null and differs from javaClass, so the method
        // returns false without a null-pointer error.
        if (javaClass != other?.javaClass) return false
        other as DeviceModel
        // Null is compared as an ordinary value, so two models that both have a null pid still
        // pass this check.
        if (pid != other.pid) return false
        if (deviceId != other.deviceId) return false
        if (btAddress != other.btAddress) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal models get equal hash codes.
        // Objects.hash accepts null values.
        return Objects.hash(pid, deviceId, btAddress)
    }

    override fun toString(): String {
        // Writes each property as name=value. A null property appears as the text null.
        return "DeviceModel(id=$id, pid=$pid, userId=$userId, prodId=$prodId, deviceName=$deviceName, modelCode=$modelCode, modelName=$modelName, deviceId=$deviceId, qrCode=$qrCode, bindTime=$bindTime, city=$city, region=$region, country=$country, timezone=$timezone, dst=$dst, status=$status, devicePassword=$devicePassword, gatewayPid=$gatewayPid, gatewayDeviceId=$gatewayDeviceId, unbindTime=$unbindTime, deviceVersion=$deviceVersion, unbindUuid=$unbindUuid, unbindeviceVersiondUuid=$unbindeviceVersiondUuid, pushIntervar=$pushIntervar, featureCode=$featureCode, btAddress=$btAddress, invitations=$invitations, email=$email, mobile=$mobile, nickname=$nickname, snapshot=$snapshot, guestFlag=$guestFlag, invitationId=$invitationId, inviteDate=$inviteDate, onlineFlag=$onlineFlag, invitationCount=$invitationCount, inviterId=$inviterId, scenePid=$scenePid, corp=$corp, appPackage=$appPackage, familyId=$familyId, notification=$notification, homepage=$homepage, gprs=$gprs, firmwarekey=$firmwarekey, fmlName=$fmlName, type=$type, num=$num, lockPid=$lockPid, streamName=$streamName, streamRegion=$streamRegion, streamHours=$streamHours, modelCodeMain=$modelCodeMain, modelCodeSub=$modelCodeSub, modelCodeDetail=$modelCodeDetail, notifyInterval=$notifyInterval, hubMac=$hubMac, hubVersion=$hubVersion, ownerTinyuid=$ownerTinyuid, cloudStoreFlag=$cloudStoreFlag, mac=$mac, battery=$battery, chargeFlag=$chargeFlag, powerStatus=$powerStatus)"
    }

    // flags is ignored, and nothing here depends on whether the parcel is a return value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(pid)
        parcel.writeString(userId)
        parcel.writeString(prodId)
        parcel.writeString(deviceName)
        parcel.writeString(modelCode)
        parcel.writeString(modelName)
        parcel.writeString(deviceId)
        parcel.writeString(qrCode)
        // writeValue records a type tag together with the value, so a null bindTime survives the
        // round trip. A value such as 1700L is read back as the Long 1700.
        parcel.writeValue(bindTime)
        parcel.writeString(city)
        parcel.writeString(region)
        parcel.writeString(country)
        // The Float timezone uses the same tag mechanism, so a value like 8.0f comes back as the
        // Float 8.0 and not as a Double or an Int.
        parcel.writeValue(timezone)
        parcel.writeString(dst)
        parcel.writeValue(status)
        parcel.writeString(devicePassword)
        parcel.writeString(gatewayPid)
        parcel.writeString(gatewayDeviceId)
        parcel.writeValue(unbindTime)
        parcel.writeString(deviceVersion)
        parcel.writeString(unbindUuid)
        parcel.writeString(unbindeviceVersiondUuid)
        parcel.writeValue(pushIntervar)
        parcel.writeString(featureCode)
        parcel.writeString(btAddress)
        parcel.writeString(invitations)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(nickname)
        parcel.writeString(snapshot)
        parcel.writeValue(guestFlag)
        parcel.writeString(invitationId)
        parcel.writeString(inviteDate)
        parcel.writeValue(onlineFlag)
        parcel.writeString(invitationCount)
        parcel.writeString(inviterId)
        parcel.writeString(scenePid)
        parcel.writeString(corp)
        parcel.writeString(appPackage)
        parcel.writeString(familyId)
        parcel.writeValue(notification)
        parcel.writeValue(homepage)
        parcel.writeString(gprs)
        parcel.writeString(firmwarekey)
        parcel.writeString(fmlName)
        parcel.writeValue(type)
        parcel.writeValue(num)
        parcel.writeString(lockPid)
        parcel.writeString(streamName)
        parcel.writeString(streamRegion)
        parcel.writeValue(streamHours)
        parcel.writeString(modelCodeMain)
        parcel.writeString(modelCodeSub)
        parcel.writeString(modelCodeDetail)
        parcel.writeValue(notifyInterval)
        parcel.writeString(hubMac)
        parcel.writeString(hubVersion)
        parcel.writeString(ownerTinyuid)
        parcel.writeValue(cloudStoreFlag)
        parcel.writeString(mac)
        parcel.writeValue(battery)
        parcel.writeValue(chargeFlag)
        // This must stay the final write, because the constructor reads powerStatus last.
        parcel.writeValue(powerStatus)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel contains no file descriptors.
        return 0
    }

    // Naming the companion object CREATOR makes Kotlin emit a static CREATOR field on DeviceModel.
    // The Android Parcelable machinery looks up that field to rebuild instances.
    companion object CREATOR : Parcelable.Creator<DeviceModel> {
        override fun createFromParcel(parcel: Parcel): DeviceModel {
            return DeviceModel(parcel)
        }

        override fun newArray(size: Int): Array<DeviceModel?> {
            // Fills the array with nulls. The caller fills in the elements.
            return arrayOfNulls(size)
        }

        /**
         * Named values 1 and 0 for a push-notification switch.
         */
        const val NOTIFICATION_PUSH_OPEN = 1
        const val NOTIFICATION_PUSH_CLOSE = 0

        /**
         * Three integer codes numbered 0 to 2. The TYPE_ group below also uses 0 to 2, so a raw
         * value alone does not show which group it belongs to.
         */
        const val NOTSHARE = 0
        const val SHAREDIN = 1
        const val SHAREDWAIT = 2
        const val TYPE_MY_DEVICE = 0
        const val TYPE_SHARE_DEVICE = 1
        const val TYPE_FAMILY_DEVICE = 2
    }
}

/**
 * Returns true only when onlineFlag is exactly 0. If onlineFlag is null, or a value such as 2,
 * both offLine and onLine return false, so such a device counts as neither online nor offline.
 */
fun DeviceModel.offLine(): Boolean {
    return onlineFlag == 0
}

fun DeviceModel.onLine(): Boolean {
    // The counterpart of offLine, true only for onlineFlag equal to 1. Comparing a nullable Int
    // with == avoids unboxing, so a null onlineFlag does not throw here.
    return onlineFlag == 1
}
