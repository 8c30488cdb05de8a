/*
 * Represents a reply with no payload of its own, so parceling writes no bytes and the creator
 * builds a new default instance without consuming any data from the source Parcel.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 指纹上传 response
 */
class AegisFingerUpResp : BaseModel(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisFingerUpResp> = object : Parcelable.Creator<AegisFingerUpResp> {
            override fun createFromParcel(source: Parcel) = AegisFingerUpResp()
            override fun newArray(size: Int): Array<AegisFingerUpResp?> = arrayOfNulls(size)
        }
    }
}
