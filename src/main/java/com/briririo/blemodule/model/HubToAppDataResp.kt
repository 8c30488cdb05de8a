/*
 * Holds one nullable MAC address and parcels it as a single string.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubToAppDataResp(var macAddress: String? = null) : BaseModel() {
    /**
     * The single read mirrors the single write in writeToParcel, so adding a field means adding
     * both, in the same order.
     */
    constructor(source: Parcel) : this(
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(macAddress)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HubToAppDataResp> {
            override fun createFromParcel(source: Parcel): HubToAppDataResp = HubToAppDataResp(source)
            override fun newArray(size: Int): Array<HubToAppDataResp?> = arrayOfNulls(size)
        }
    }
}
