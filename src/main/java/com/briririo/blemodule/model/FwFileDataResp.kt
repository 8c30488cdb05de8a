/*
 * Holds an Fw file data reply, an offset address and a requested data size, and carries it across
 * Parcel boundaries. writeToParcel writes the BaseModel part first, then preAddress and size as
 * type-tagged values, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class FwFileDataResp() : BaseModel() {

    /**
     * 偏移地址
     */
    var preAddress: Long? = 0

    /**
     * 请求的数据大小
     */
    var size: Int? = 0

    constructor(parcel: Parcel) : this() {
        // readValue returns whatever type was tagged on write; as? turns a null or non-Long entry
        // into null instead of throwing, and preAddress is read before size to follow the write
        // order.
        preAddress = parcel.readValue(Long::class.java.classLoader) as? Long
        size = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun toString(): String {
        return "FwFileDataResp(preAddress=${preAddress}, size=${size})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(preAddress)
        parcel.writeValue(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR is compiled to a static CREATOR field, which is where Android's
     * Parcel looks for the factory.
     */
    companion object CREATOR : Parcelable.Creator<FwFileDataResp> {
        override fun createFromParcel(parcel: Parcel): FwFileDataResp {
            return FwFileDataResp(parcel)
        }

        override fun newArray(size: Int): Array<FwFileDataResp?> {
            return arrayOfNulls(size)
        }
    }

}
