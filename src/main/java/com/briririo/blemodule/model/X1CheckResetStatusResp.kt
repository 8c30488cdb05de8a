/*
 * Carries one reset flag, written to a Parcel as 1 or 0 and rebuilt by comparing the read int with
 * 1.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class X1CheckResetStatusResp(var isReset:Boolean = false) : BaseModel(){
    constructor(source: Parcel) : this(
        1 == source.readInt()
    )

    override fun describeContents()= 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (isReset) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<X1CheckResetStatusResp> {
            override fun createFromParcel(source: Parcel): X1CheckResetStatusResp = X1CheckResetStatusResp(source)
            override fun newArray(size: Int): Array<X1CheckResetStatusResp?> = arrayOfNulls(size)
        }
    }
}
