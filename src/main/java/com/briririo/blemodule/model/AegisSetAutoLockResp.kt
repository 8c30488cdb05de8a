/*
 * Represents an auto-lock setting reply that carries no data, so parceling writes nothing and
 * reading it back creates a new instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisSetAutoLockResp : BaseModel(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisSetAutoLockResp> = object : Parcelable.Creator<AegisSetAutoLockResp> {
            // Reads nothing from source, in step with the empty writeToParcel.
            override fun createFromParcel(source: Parcel): AegisSetAutoLockResp = AegisSetAutoLockResp()
            override fun newArray(size: Int): Array<AegisSetAutoLockResp?> = arrayOfNulls(size)
        }
    }
}
