/*
 * Stateless response to setting the X1 operate mode. It declares Parcelable directly alongside
 * BaseModel, writes nothing when parceled and recreates an empty instance from any parcel.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * x1 设置操作模式响应
 */
class X1SetOperateModeResp : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1SetOperateModeResp> = object : Parcelable.Creator<X1SetOperateModeResp> {
            override fun createFromParcel(parcel: Parcel): X1SetOperateModeResp {
                // There are no fields, so no reads are needed.
                return X1SetOperateModeResp()
            }

            override fun newArray(size: Int): Array<X1SetOperateModeResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
