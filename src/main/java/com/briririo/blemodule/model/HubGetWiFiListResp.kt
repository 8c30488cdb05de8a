/*
 * Holds one WiFi list entry, a signal value and an SSID that may be null, and parcels them as an
 * Int followed by a String.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubGetWiFiListResp(var signal: Int = 0, var sSid: String? = null) : BaseModel() {
    /**
     * Reads signal before sSid to match writeToParcel's order; a null SSID comes back as null from
     * readString.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()
    )

    override fun toString(): String {
        // The label reads GetHubWiFiListResp, not the class name, so log searches must use that
        // text.
        return "GetHubWiFiListResp(signal=$signal, sSid=$sSid)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(signal)
        writeString(sSid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubGetWiFiListResp> = object : Parcelable.Creator<HubGetWiFiListResp> {
            override fun createFromParcel(source: Parcel): HubGetWiFiListResp = HubGetWiFiListResp(source)
            override fun newArray(size: Int): Array<HubGetWiFiListResp?> = arrayOfNulls(size)
        }
    }
}
