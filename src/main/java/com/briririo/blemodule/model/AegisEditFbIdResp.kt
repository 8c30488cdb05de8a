/*
 * Carries a response with no payload of its own across process boundaries as a Parcelable:
 * writeToParcel puts nothing into the Parcel, and the creator returns a fresh default instance
 * without reading anything.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 编辑指纹 response
 */
class AegisEditFbIdResp : BaseModel(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisEditFbIdResp> = object : Parcelable.Creator<AegisEditFbIdResp> {
            override fun createFromParcel(source: Parcel) = AegisEditFbIdResp()
            override fun newArray(size: Int): Array<AegisEditFbIdResp?> = arrayOfNulls(size)
        }
    }
}
