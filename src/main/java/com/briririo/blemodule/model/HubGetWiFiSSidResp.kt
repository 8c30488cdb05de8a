/*
 * Holds one nullable SSID and round-trips it through a Parcel as a string.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubGetWiFiSSidResp(var sSid:String?=null) :BaseModel() {
    /**
     * readString returns null when null was written, so an unset SSID survives the round trip.
     */
    constructor(source: Parcel) : this(
        source.readString()
    )

    override fun describeContents()= 0

    /**
     * An unset value prints as HubGetWiFiSSidResp(sSid=null).
     */
    override fun toString(): String {
        return "HubGetWiFiSSidResp(sSid=$sSid)"
    }


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sSid)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HubGetWiFiSSidResp> {
            override fun createFromParcel(source: Parcel): HubGetWiFiSSidResp = HubGetWiFiSSidResp(source)
            override fun newArray(size: Int): Array<HubGetWiFiSSidResp?> = arrayOfNulls(size)
        }
    }
}
