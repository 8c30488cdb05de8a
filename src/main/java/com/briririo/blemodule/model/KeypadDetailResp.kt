/*
 * Describes a keypad's details: four version ints, a reset status, and the battery, aegisAddress
 * and macAddress strings, which may be null. writeToParcel lets BaseModel write its part first and
 * then appends five ints and three strings. The Parcel constructor reads those eight values back
 * in the same order.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * keyPad详情
 */
class KeypadDetailResp(
    var ver01: Int = 0,
    var ver02: Int = 0,
    var ver03: Int = 0,
    var ver04: Int = 0,

    // reset Status
    var resetStatus: Int = 0,

    var battery: String? = null, // 电池电量
    var aegisAddress: String? = null,
    var macAddress: String? = null,
): BaseModel(), Parcelable {

    /**
     * Reads by position: ver01 to ver04, then resetStatus, then battery, aegisAddress and
     * macAddress, so reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(ver01)
        parcel.writeInt(ver02)
        parcel.writeInt(ver03)
        parcel.writeInt(ver04)
        parcel.writeInt(resetStatus)
        parcel.writeString(battery)
        parcel.writeString(aegisAddress)
        parcel.writeString(macAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "KeypadDetailResp(ver01=$ver01, ver02=$ver02, ver03=$ver03, ver04=$ver04, resetStatus=$resetStatus, battery=$battery, aegisAddress=$aegisAddress, macAddress=$macAddress)"
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that the
     * Android framework looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<KeypadDetailResp> {
        override fun createFromParcel(parcel: Parcel): KeypadDetailResp {
            return KeypadDetailResp(parcel)
        }

        override fun newArray(size: Int): Array<KeypadDetailResp?> {
            return arrayOfNulls(size)
        }
    }
}
