/*
 * Holds the outcome of an X1 device bind: an int result plus the user, password and uid strings.
 * It moves them across a Parcel in that fixed order. The string fields default to empty but are
 * declared nullable so they can accept what Parcel.readString returns.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class X1DeviceBindResultResp(
    var result: Int = 0,
    var user: String? = "",
    var password: String? = "",
    var uid: String? = ""
) : BaseModel(), Parcelable {

    override fun toString(): String {
        return "X1DeviceBindResultResp(result=$result, user='$user', password='$password', uid='$uid')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(result)
        parcel.writeString(user)
        parcel.writeString(password)
        parcel.writeString(uid)
    }
    override fun describeContents(): Int = 0

    /**
     * Reads result, user, password and uid in exactly the order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1DeviceBindResultResp> = object : Parcelable.Creator<X1DeviceBindResultResp> {
            override fun createFromParcel(parcel: Parcel): X1DeviceBindResultResp {
                return X1DeviceBindResultResp(parcel)
            }

            override fun newArray(size: Int): Array<X1DeviceBindResultResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
