/*
 * Field-less reply to the X1 set-country-code command. writeToParcel is a no-op and
 * createFromParcel returns a new instance, so the parceled form carries no data of its own.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * X1设置国家代码 响应
 */
class X1SetCountryCodeResp : BaseModel() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetCountryCodeResp> = object : Parcelable.Creator<X1SetCountryCodeResp> {
            override fun createFromParcel(parcel: Parcel): X1SetCountryCodeResp {
                // The parcel is ignored, matching the empty write.
                return X1SetCountryCodeResp()
            }

            override fun newArray(size: Int): Array<X1SetCountryCodeResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
