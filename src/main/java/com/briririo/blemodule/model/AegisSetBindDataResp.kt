/*
 * Represents a bind-data reply with no fields, so its parcel form is empty and unparceling just
 * builds a new instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class AegisSetBindDataResp : BaseModel(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisSetBindDataResp> = object : Parcelable.Creator<AegisSetBindDataResp> {
            // Consumes nothing from source, which mirrors the empty writeToParcel.
            override fun createFromParcel(source: Parcel): AegisSetBindDataResp = AegisSetBindDataResp()
            override fun newArray(size: Int): Array<AegisSetBindDataResp?> = arrayOfNulls(size)
        }
    }
}
