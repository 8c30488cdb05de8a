/*
 * Stands for a local-lock reply that has no fields of its own, so parceling writes nothing and
 * unparceling just builds a new instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisLocalLockResp : BaseModel(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisLocalLockResp> = object : Parcelable.Creator<AegisLocalLockResp> {
            // Reads nothing from source, which matches the empty writeToParcel.
            override fun createFromParcel(source: Parcel): AegisLocalLockResp = AegisLocalLockResp()
            override fun newArray(size: Int): Array<AegisLocalLockResp?> = arrayOfNulls(size)
        }
    }
}
