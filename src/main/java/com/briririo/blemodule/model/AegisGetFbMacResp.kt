/*
 * Carries a single nullable string through a Parcel; writeString and readString preserve null, so
 * a missing address arrives as null after unparceling.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 获取FB模块的MAC地址 response
 */
class AegisGetFbMacResp(
    var macAddress: String? = null
) : BaseModel(), Parcelable {
    constructor(source: Parcel) : this(
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(macAddress)
    }

    /**
     * Includes the address verbatim, so it appears wherever this object is logged or printed.
     */
    override fun toString() = "AegisGetFbMacResp(macAddress=$macAddress)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetFbMacResp> = object : Parcelable.Creator<AegisGetFbMacResp> {
            override fun createFromParcel(source: Parcel): AegisGetFbMacResp = AegisGetFbMacResp(source)
            override fun newArray(size: Int): Array<AegisGetFbMacResp?> = arrayOfNulls(size)
        }
    }
}
