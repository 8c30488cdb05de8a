/*
 * Carries the nullable macAddress from a bind-result reply and parcels it as a single string, with
 * nothing else written.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisSetBindResultResp(var macAddress: String? = null) : BaseModel(), Parcelable {
    /**
     * Reads back the one string that writeToParcel writes, so a null macAddress comes back as
     * null.
     */
    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(macAddress)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisSetBindResultResp> = object : Parcelable.Creator<AegisSetBindResultResp> {
            override fun createFromParcel(source: Parcel): AegisSetBindResultResp = AegisSetBindResultResp(source)
            override fun newArray(size: Int): Array<AegisSetBindResultResp?> = arrayOfNulls(size)
        }
    }
}
