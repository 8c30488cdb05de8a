/*
 * An empty response model: writeToParcel writes nothing and CREATOR builds a fresh instance, so
 * parcelling carries only the object's type.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class X1SetWiFiPasswordResp() : BaseModel(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetWiFiPasswordResp> = object : Parcelable.Creator<X1SetWiFiPasswordResp> {
            override fun createFromParcel(source: Parcel): X1SetWiFiPasswordResp = X1SetWiFiPasswordResp()
            override fun newArray(size: Int): Array<X1SetWiFiPasswordResp?> = arrayOfNulls(size)
        }
    }
}
