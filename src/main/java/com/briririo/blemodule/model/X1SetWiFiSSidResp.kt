/*
 * An empty response model with nothing parcelled; CREATOR returns a new instance, so a parcel
 * round trip keeps only the object's type.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class X1SetWiFiSSidResp() : BaseModel(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetWiFiSSidResp> = object : Parcelable.Creator<X1SetWiFiSSidResp> {
            override fun createFromParcel(source: Parcel): X1SetWiFiSSidResp = X1SetWiFiSSidResp()
            override fun newArray(size: Int): Array<X1SetWiFiSSidResp?> = arrayOfNulls(size)
        }
    }
}
