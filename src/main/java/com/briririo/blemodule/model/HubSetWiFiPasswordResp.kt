/*
 * A payload-free reply type. Nothing is written on parcelling, and CREATOR makes a fresh instance
 * without reading the source, so its class alone tells the receiver what arrived.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubSetWiFiPasswordResp : BaseModel(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubSetWiFiPasswordResp> = object : Parcelable.Creator<HubSetWiFiPasswordResp> {
            override fun createFromParcel(source: Parcel): HubSetWiFiPasswordResp = HubSetWiFiPasswordResp()
            override fun newArray(size: Int): Array<HubSetWiFiPasswordResp?> = arrayOfNulls(size)
        }
    }
}
