/*
 * Response to the Wi-Fi provisioning (SSID and password) request, which carries no fields of its
 * own, so parceling writes nothing and unparceling just builds a fresh instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 配网(ssid 密码): 响应
 */
class HubSetWiFiSSIDResp : BaseModel(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HubSetWiFiSSIDResp> = object : Parcelable.Creator<HubSetWiFiSSIDResp> {
            override fun createFromParcel(parcel: Parcel): HubSetWiFiSSIDResp {
                // Nothing was written, so nothing is read and the parcel is left untouched.
                return HubSetWiFiSSIDResp()
            }

            override fun newArray(size: Int): Array<HubSetWiFiSSIDResp?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }
}
