/*
 * Holds a reset-status reply as six non-null integers: resetStatus, ver01 to ver04 and impact. All
 * six default to 0, and the class parcels them as plain ints by position.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisGetResetStatusResp(var resetStatus: Int = 0,
                              var ver01: Int = 0,
                              var ver02: Int = 0,
                              var ver03: Int = 0,
                              var ver04: Int = 0,
                              var impact: Int = 0) : BaseModel(), Parcelable {
    /**
     * Reads six ints in declaration order. The parcel carries no names, so reordering either this
     * list or writeToParcel swaps values without any error; for example, ver01 would land in
     * resetStatus.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readInt(), source.readInt(), source.readInt(), source.readInt(), source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(resetStatus)
        writeInt(ver01)
        writeInt(ver02)
        writeInt(ver03)
        writeInt(ver04)
        writeInt(impact)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetResetStatusResp> = object : Parcelable.Creator<AegisGetResetStatusResp> {
            override fun createFromParcel(source: Parcel): AegisGetResetStatusResp = AegisGetResetStatusResp(source)
            override fun newArray(size: Int): Array<AegisGetResetStatusResp?> = arrayOfNulls(size)
        }
    }
}
