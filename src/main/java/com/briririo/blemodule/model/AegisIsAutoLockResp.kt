/*
 * Carries one auto-lock flag and parcels it as an int, because the boolean is stored as 1 or 0.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisIsAutoLockResp(var isOpen: Boolean = false) : BaseModel(), Parcelable {
    /**
     * Only an exact 1 maps to true, so a 0 or any other int read back gives false.
     */
    constructor(source: Parcel) : this(1 == source.readInt())

    override fun describeContents() = 0

    override fun toString(): String {
        return "AegisIsAutoLockResp(isOpen=$isOpen)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt((if (isOpen) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisIsAutoLockResp> = object : Parcelable.Creator<AegisIsAutoLockResp> {
            override fun createFromParcel(source: Parcel): AegisIsAutoLockResp = AegisIsAutoLockResp(source)
            override fun newArray(size: Int): Array<AegisIsAutoLockResp?> = arrayOfNulls(size)
        }
    }
}
