/*
 * Carries an Fw file status reply, a result and a restart wait time, across Parcels. It writes the
 * BaseModel part, then result and resetTime, and has no toString override, so logs show the
 * default object text.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class FwFileStatusResp() : BaseModel() {

    var result: Int? = 0

    /**
     * 重启等待时间
     */
    var resetTime: Int? = 0

    constructor(parcel: Parcel) : this() {
        // Reads follow the write order, result then resetTime; a missing or mistyped value becomes
        // null through as?.
        result = parcel.readValue(Int::class.java.classLoader) as? Int
        resetTime = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(result)
        parcel.writeValue(resetTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FwFileStatusResp> {
        override fun createFromParcel(parcel: Parcel): FwFileStatusResp {
            return FwFileStatusResp(parcel)
        }

        override fun newArray(size: Int): Array<FwFileStatusResp?> {
            return arrayOfNulls(size)
        }
    }
}
