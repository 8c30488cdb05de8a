/*
 * Empty response to an X1 reset (X1重置). It overrides BaseModel's parceling hooks with no-ops, and
 * its CREATOR rebuilds a blank instance without reading the parcel.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * X1重置
 */
class X1ResetDeviceResp : BaseModel() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1ResetDeviceResp> = object : Parcelable.Creator<X1ResetDeviceResp> {
            override fun createFromParcel(parcel: Parcel): X1ResetDeviceResp {
                // There is nothing to read, since writeToParcel writes nothing.
                return X1ResetDeviceResp()
            }

            override fun newArray(size: Int): Array<X1ResetDeviceResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
