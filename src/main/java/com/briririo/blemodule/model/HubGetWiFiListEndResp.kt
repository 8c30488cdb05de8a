/*
 * A response with no payload. writeToParcel writes nothing, and CREATOR returns a fresh instance
 * without reading the Parcel, so the object's type is all it carries.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubGetWiFiListEndResp : BaseModel() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubGetWiFiListEndResp> = object : Parcelable.Creator<HubGetWiFiListEndResp> {
            override fun createFromParcel(source: Parcel): HubGetWiFiListEndResp = HubGetWiFiListEndResp()
            override fun newArray(size: Int): Array<HubGetWiFiListEndResp?> = arrayOfNulls(size)
        }
    }
}
