/*
 * An empty acknowledgement type. It has no fields and writes nothing to the Parcel, and CREATOR
 * builds a new instance without reading anything, so only its type is meaningful to the receiver.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubSetAutoUpdateResp : BaseModel(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubSetAutoUpdateResp> = object : Parcelable.Creator<HubSetAutoUpdateResp> {
            override fun createFromParcel(source: Parcel): HubSetAutoUpdateResp = HubSetAutoUpdateResp()
            override fun newArray(size: Int): Array<HubSetAutoUpdateResp?> = arrayOfNulls(size)
        }
    }
}
