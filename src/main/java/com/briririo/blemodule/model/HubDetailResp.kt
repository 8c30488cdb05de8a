/*
 * Holds a hub's details: four firmware version parts, a country string, the WiFi module MAC
 * address, a hub status and the auto-update flag. These are flattened into a Parcel in declaration
 * order. Unlike the Fw replies, it writes no BaseModel part, and the Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubDetailResp(
    var ver01: Int = 0,//固件版本号01
    var ver02: Int = 0,//固件版本号02
    var ver03: Int = 0,//固件版本号03
    var ver04: Int = 0,//固件版本号04
    var countryCode: String? = null,//国家字符串
    var macAddress: String? = null,//WiFi模块MAC地址
    var hubStatus: Int = 0,//Hub状态
    var isAutoUpdate: Boolean = false//是否允许自动升级固件
) : BaseModel(), Parcelable {
    /**
     * Argument order must stay in step with writeToParcel; swapping countryCode and macAddress in
     * one place only would silently swap the two strings. Any stored flag value other than 1 reads
     * as false.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            1 == source.readInt()
    )

    override fun toString(): String {
        return "HubDetailResp(ver01=$ver01, ver02=$ver02, ver03=$ver03, ver04=$ver04, countryCode=$countryCode, macAddress=$macAddress, hubStatus=$hubStatus, isAutoUpdate=$isAutoUpdate)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(ver01)
        writeInt(ver02)
        writeInt(ver03)
        writeInt(ver04)
        writeString(countryCode)
        writeString(macAddress)
        writeInt(hubStatus)
        // The flag travels as an Int, 1 for true and 0 for false, because the constructor compares
        // the read value with 1.
        writeInt((if (isAutoUpdate) 1 else 0))
        // Makes the with block yield Unit so the expression body fits writeToParcel's return type.
        Unit
    }

    companion object {
        @JvmField

        val CREATOR: Parcelable.Creator<HubDetailResp> = object : Parcelable.Creator<HubDetailResp> {
            override fun createFromParcel(source: Parcel): HubDetailResp = HubDetailResp(source)
            override fun newArray(size: Int): Array<HubDetailResp?> = arrayOfNulls(size)
        }
    }
}
