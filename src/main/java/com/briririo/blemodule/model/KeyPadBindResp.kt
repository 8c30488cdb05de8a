/*
 * Holds the single integer result of a keypad bind reply and moves it across Android parcels.
 * writeToParcel and the Parcel constructor must stay in step, writing and reading that one int at
 * the same position.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class KeyPadBindResp(
    var result: Int = 0
) : BaseModel(), Parcelable {

    override fun toString(): String {
        return "GetHubWiFiListResp(result=$result)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(result)
    }
    override fun describeContents(): Int = 0

    /**
     * Mirrors writeToParcel, so any field added later must be written and read in the same order
     * in both places.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyPadBindResp> = object : Parcelable.Creator<KeyPadBindResp> {
            override fun createFromParcel(parcel: Parcel): KeyPadBindResp {
                return KeyPadBindResp(parcel)
            }

            override fun newArray(size: Int): Array<KeyPadBindResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
