/*
 * Holds five nullable strings and a Long, and carries them across Android Parcels. writeToParcel
 * writes them in declaration order, and the Parcel constructor reads them back in that same order.
 * CREATOR lets Parcel rebuild single instances and arrays.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

data class AWSAuthInfoModel(
    var tp: String? = "",
    var rgn: String? = "",
    var ak: String? = "",
    var sk: String? = "",
    var st: String? = "",
    var exp: Long
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong()
    ) {
    }

    /**
     * Any change in field order here must be mirrored in the Parcel constructor, or values land in
     * the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tp)
        parcel.writeString(rgn)
        parcel.writeString(ak)
        parcel.writeString(sk)
        parcel.writeString(st)
        parcel.writeLong(exp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AWSAuthInfoModel> {
        override fun createFromParcel(parcel: Parcel): AWSAuthInfoModel {
            return AWSAuthInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<AWSAuthInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
