/*
 * Wraps the single status value of a start-update reply as a Parcelable: it writes the BaseModel
 * part and then status, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class FwStartUpdateResp() : BaseModel(), Parcelable {

    var status: Int? = 0

    constructor(parcel: Parcel) : this() {
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name CREATOR becomes the static field Android's Parcel looks up.
     */
    companion object CREATOR : Parcelable.Creator<FwStartUpdateResp> {
        override fun createFromParcel(parcel: Parcel): FwStartUpdateResp {
            return FwStartUpdateResp(parcel)
        }

        override fun newArray(size: Int): Array<FwStartUpdateResp?> {
            return arrayOfNulls(size)
        }
    }

}
