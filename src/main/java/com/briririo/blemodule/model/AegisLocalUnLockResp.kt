/*
 * Represents a local-unlock reply with no fields, so its parcel form is empty and reading one back
 * simply creates a new instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisLocalUnLockResp : BaseModel(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisLocalUnLockResp> = object : Parcelable.Creator<AegisLocalUnLockResp> {
            // Consumes no data from source, which stays consistent with writeToParcel writing
            // nothing.
            override fun createFromParcel(source: Parcel): AegisLocalUnLockResp = AegisLocalUnLockResp()
            override fun newArray(size: Int): Array<AegisLocalUnLockResp?> = arrayOfNulls(size)
        }
    }
}
