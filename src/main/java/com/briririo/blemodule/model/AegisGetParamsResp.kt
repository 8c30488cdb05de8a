/*
 * Carries a parameter response made of a property code, text content and a result code, and
 * parcels the three fields in one fixed order.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisGetParamsResp(
    var property: Int? = 0,
    var content: String? = null,
    var result: Int? = 0) : BaseModel(), Parcelable {
    /**
     * Must read property, content and result in the same order writeToParcel writes them;
     * readValue and writeValue let a null Int survive the round trip instead of turning into 0.
     */
    constructor(source: Parcel) : this(source.readValue(Int::class.java.classLoader) as Int?, source.readString(), source.readValue(Int::class.java.classLoader) as Int?)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeValue(property)
        writeString(content)
        writeValue(result)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetParamsResp> = object : Parcelable.Creator<AegisGetParamsResp> {
            override fun createFromParcel(source: Parcel): AegisGetParamsResp = AegisGetParamsResp(source)
            override fun newArray(size: Int): Array<AegisGetParamsResp?> = arrayOfNulls(size)
        }
    }
}
