/*
 * Parcels a reply that has no fields of its own: writeToParcel is empty, so createFromParcel must
 * read nothing and simply returns a newly constructed default instance for each unparcel.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 固件更新 response
 */
class AegisFirmwareUpdateResp : BaseModel(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisFirmwareUpdateResp> = object : Parcelable.Creator<AegisFirmwareUpdateResp> {
            override fun createFromParcel(source: Parcel) = AegisFirmwareUpdateResp()
            override fun newArray(size: Int): Array<AegisFirmwareUpdateResp?> = arrayOfNulls(size)
        }
    }
}
