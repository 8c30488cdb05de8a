/*
 * Reply to an X1 device password change that holds no data. Parceling writes nothing and the
 * CREATOR hands back a fresh empty object, so only the type itself is carried.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * X1 修改设备密码 响应
 */
class X1SetDevicePasswordResp : BaseModel() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetDevicePasswordResp> = object : Parcelable.Creator<X1SetDevicePasswordResp> {
            override fun createFromParcel(parcel: Parcel): X1SetDevicePasswordResp {
                // The parcel is not read because writeToParcel left nothing in it.
                return X1SetDevicePasswordResp()
            }

            override fun newArray(size: Int): Array<X1SetDevicePasswordResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
