/*
 * An empty response model marking the end of the returned network list; writeToParcel writes
 * nothing and CREATOR makes a new instance, so only the type survives parcelling.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Desc:获取网络列表,告知APP网络列表返回完毕.
 */
class X1WiFiListEndResp() : BaseModel(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<X1WiFiListEndResp> = object : Parcelable.Creator<X1WiFiListEndResp> {
            override fun createFromParcel(source: Parcel): X1WiFiListEndResp = X1WiFiListEndResp()
            override fun newArray(size: Int): Array<X1WiFiListEndResp?> = arrayOfNulls(size)
        }
    }
}
