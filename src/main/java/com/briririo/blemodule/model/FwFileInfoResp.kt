/*
 * Carries an Fw file info reply, a status and an update mode, as a Parcelable. Both are nullable
 * Ints defaulting to 0, written with writeValue after the BaseModel part and read back in that
 * order by the Parcel constructor.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class FwFileInfoResp() : BaseModel() {

    var status: Int? = 0

    /**
     * 更新模式
     */
    var updateMode: Int? = 0

    constructor(parcel: Parcel) : this() {
        // as? Int yields null rather than an exception when the stored value is null or of another
        // type; status must be read before updateMode to match writeToParcel.
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        updateMode = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun toString(): String {
        return "FwFileInfoResp(status=${status}, updateMode=${updateMode})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(status)
        parcel.writeValue(updateMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FwFileInfoResp> {
        override fun createFromParcel(parcel: Parcel): FwFileInfoResp {
            return FwFileInfoResp(parcel)
        }

        override fun newArray(size: Int): Array<FwFileInfoResp?> {
            return arrayOfNulls(size)
        }
    }

}
