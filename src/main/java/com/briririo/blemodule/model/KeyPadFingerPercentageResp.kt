/*
 * Carries a progress percentage together with the fingerprint id (fid) it belongs to. It
 * implements Parcelable directly rather than through BaseModel, and it parcels both values as two
 * ints.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class KeyPadFingerPercentageResp(
    var percent: Int = 0, // 百分比
    var fid: Int = 0 // 指纹id
) : Parcelable {

    /**
     * The write order is percent then fid, and the Parcel constructor reads by position, so
     * swapping these lines would swap the two values on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(percent)
        parcel.writeInt(fid)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "KeyPadFingerPercentageResp(percent=$percent, fid=$fid)"
    }

    /**
     * Arguments map by position to percent and then fid, matching the write order above.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyPadFingerPercentageResp> = object : Parcelable.Creator<KeyPadFingerPercentageResp> {
            override fun createFromParcel(parcel: Parcel): KeyPadFingerPercentageResp {
                return KeyPadFingerPercentageResp(parcel)
            }

            override fun newArray(size: Int): Array<KeyPadFingerPercentageResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
