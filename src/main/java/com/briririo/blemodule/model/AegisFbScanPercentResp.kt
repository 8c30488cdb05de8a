/*
 * Holds a progress value and an id as two Ints and moves them through a Parcel; the Parcel
 * constructor reads them back in exactly the order writeToParcel writes them.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

class AegisFbScanPercentResp(
    var percent: Int = 0,
    var fid: Int = 0,
) : BaseModel(), Parcelable {
    /**
     * Reads percent first, then fid; because both are Ints, a change of order on either side would
     * silently swap the two values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(percent)
        writeInt(fid)
    }

    override fun toString() = "AegisFbScanPercentResp(percent=$percent, fid=$fid)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisFbScanPercentResp> = object : Parcelable.Creator<AegisFbScanPercentResp> {
            override fun createFromParcel(source: Parcel): AegisFbScanPercentResp = AegisFbScanPercentResp(source)
            override fun newArray(size: Int): Array<AegisFbScanPercentResp?> = arrayOfNulls(size)
        }
    }
}
