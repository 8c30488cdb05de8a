/*
 * Bundles a MAC address with offline key, firmware key and tinyUid strings, and makes the group
 * Parcelable so it can be passed between Android components. All four fields are nullable and are
 * written and read as strings in one fixed order.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

data class SLGenKeyModel(
        var macAddress:String? = null,
        var offlineKey:String? = null,
        var firmwareKey:String? = null,
        var tinyUid:String? = null
):Parcelable{
        /**
         * Every field accepts null here, so null strings read back as null instead of throwing.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(macAddress)
                dest.writeString(offlineKey)
                dest.writeString(firmwareKey)
                dest.writeString(tinyUid)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SLGenKeyModel> = object : Parcelable.Creator<SLGenKeyModel> {
                        override fun createFromParcel(source: Parcel): SLGenKeyModel {
                                return SLGenKeyModel(source)
                        }

                        override fun newArray(size: Int): Array<SLGenKeyModel?> {
                                return arrayOfNulls(size)
                        }
                }
        }


}
