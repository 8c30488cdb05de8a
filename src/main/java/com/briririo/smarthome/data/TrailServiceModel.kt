/*
 * Holds nullable targetFlag and refuseTimes integers, both defaulting to 0, and parcels them as
 * boxed values so null stays distinct from 0.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

data class TrailServiceModel(
        var targetFlag: Int? = 0,
        var refuseTimes:Int? = 0
):Parcelable{
    /**
     * Reads the two values in the order writeToParcel wrote them. Swapping either side would swap
     * targetFlag and refuseTimes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(targetFlag)
        parcel.writeValue(refuseTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrailServiceModel> {
        override fun createFromParcel(parcel: Parcel): TrailServiceModel {
            return TrailServiceModel(parcel)
        }

        override fun newArray(size: Int): Array<TrailServiceModel?> {
            return arrayOfNulls(size)
        }
    }

}
