/*
 * Wraps a single nullable string, r1, and parcels it as one string.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisGetRandomR1Resp(var r1: String? = null) : BaseModel(), Parcelable {
    /**
     * Rebuilds the object from the one string that writeToParcel writes, so a null r1 comes back
     * as null.
     */
    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    /**
     * Puts r1 in quotes, so a null value prints as r1='null'.
     */
    override fun toString(): String {
        return "AegisGetRandomR1Resp(r1='$r1')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(r1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetRandomR1Resp> = object : Parcelable.Creator<AegisGetRandomR1Resp> {
            override fun createFromParcel(source: Parcel): AegisGetRandomR1Resp = AegisGetRandomR1Resp(source)
            override fun newArray(size: Int): Array<AegisGetRandomR1Resp?> = arrayOfNulls(size)
        }
    }
}
