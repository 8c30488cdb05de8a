/*
 * Carries a single Int result from a WiFi-setting reply and parcels it as exactly one Int, with no
 * BaseModel part written.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubSetWiFiResultResp(var result: Int = 0) : BaseModel(), Parcelable {
    /**
     * Reads the one Int that writeToParcel writes; a default-constructed instance holds result 0.
     */
    constructor(source: Parcel) : this(
            source.readInt()
    )

    override fun toString(): String {
        return "HubSetWiFiResultResp(result=$result)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(result)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubSetWiFiResultResp> = object : Parcelable.Creator<HubSetWiFiResultResp> {
            override fun createFromParcel(source: Parcel): HubSetWiFiResultResp = HubSetWiFiResultResp(source)
            override fun newArray(size: Int): Array<HubSetWiFiResultResp?> = arrayOfNulls(size)
        }
    }
}
