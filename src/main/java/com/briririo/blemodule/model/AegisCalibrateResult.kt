/*
 * Carries the step number from a scale-calibration reply and moves it through a Parcel as one int,
 * written by writeToParcel and read back by the Parcel constructor.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 刻度校准返回数据
 */
class AegisCalibrateResult(var cmdStep: Int = 0) : BaseModel(), Parcelable {

    /**
     * Reads exactly the one int that writeToParcel writes, so the two must change together; any
     * extra field needs matching reads and writes in the same order.
     */
    constructor(source: Parcel) : this(
        source.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cmdStep)
    }

    override fun toString(): String {
        return "AegisCalibrateResult(cmdStep=$cmdStep)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisCalibrateResult> = object : Parcelable.Creator<AegisCalibrateResult> {
            override fun createFromParcel(source: Parcel): AegisCalibrateResult {
                return AegisCalibrateResult(source)
            }

            override fun newArray(size: Int): Array<AegisCalibrateResult?> {
                return arrayOfNulls(size);
            }
        }
    }
}
