/*
 * A reply with no data of its own. writeToParcel leaves the Parcel untouched and CREATOR returns a
 * new instance without reading, so receiving this type is the whole message.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class HubSetCountryCodeResp : BaseModel(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubSetCountryCodeResp> = object : Parcelable.Creator<HubSetCountryCodeResp> {
            override fun createFromParcel(source: Parcel): HubSetCountryCodeResp = HubSetCountryCodeResp()
            override fun newArray(size: Int): Array<HubSetCountryCodeResp?> = arrayOfNulls(size)
        }
    }
}
