/*
 * Session-id set response with no payload. Both parceling overrides are trivial, and the CREATOR
 * ignores the parcel and returns a new instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 设置session id 响应
 */
class X1SetSessionIdResp : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetSessionIdResp> = object : Parcelable.Creator<X1SetSessionIdResp> {
            override fun createFromParcel(parcel: Parcel): X1SetSessionIdResp {
                // Each call returns a distinct object, since there is no state to restore.
                return X1SetSessionIdResp()
            }

            override fun newArray(size: Int): Array<X1SetSessionIdResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
