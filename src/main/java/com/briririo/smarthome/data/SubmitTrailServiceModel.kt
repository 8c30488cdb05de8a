/*
 * Holds an Int result that defaults to 0 and a nullable errorInfo string, and flattens both to a
 * Parcel in a fixed order.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

data class SubmitTrailServiceModel(
        var result:Int? = 0,
        var errorInfo:String? = null
):Parcelable {
        /**
         * The safe cast keeps a null result null, and a non-Int value becomes null instead of
         * throwing.
         */
        constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue records a type tag, so a null result survives the round trip where
                // writeInt could not hold it.
                parcel.writeValue(result)
                parcel.writeString(errorInfo)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<SubmitTrailServiceModel> {
                override fun createFromParcel(parcel: Parcel): SubmitTrailServiceModel {
                        return SubmitTrailServiceModel(parcel)
                }

                override fun newArray(size: Int): Array<SubmitTrailServiceModel?> {
                        return arrayOfNulls(size)
                }
        }

}
