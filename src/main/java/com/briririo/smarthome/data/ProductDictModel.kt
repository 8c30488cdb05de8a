/*
 * Holds one product dictionary entry as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

class ProductDictModel(
        var modelCode: String,
        var proPic: String?,
        var name: String,
        var proIfGateway: Int
) : Parcelable {
        /**
         * Reads the fields in the order writeToParcel writes them. A null modelCode or name in the
         * parcel throws at the !! here.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(modelCode)
                parcel.writeString(proPic)
                parcel.writeString(name)
                parcel.writeInt(proIfGateway)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static field Android looks up when
         * unparceling.
         */
        companion object CREATOR : Parcelable.Creator<ProductDictModel> {
                override fun createFromParcel(parcel: Parcel): ProductDictModel {
                        return ProductDictModel(parcel)
                }

                override fun newArray(size: Int): Array<ProductDictModel?> {
                        return arrayOfNulls(size)
                }
        }
}
