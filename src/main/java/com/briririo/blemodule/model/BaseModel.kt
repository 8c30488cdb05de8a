package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A parsed BLE response; confirm is the device's answer code (0 = done).
 */
open class BaseModel : Parcelable {
    var confirm: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(confirm)
    }

    override fun describeContents() = 0
}
