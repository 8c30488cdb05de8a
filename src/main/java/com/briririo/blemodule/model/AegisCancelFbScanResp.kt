/*
 * Reply for cancelling an add that timed out, with no fields, so writeToParcel stores nothing and
 * createFromParcel simply builds a new empty instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 取消增加超时
 */
class AegisCancelFbScanResp() : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep in step with createFromParcel, which reads nothing back; new fields need a write here
     * and a read there in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisCancelFbScanResp> = object : Parcelable.Creator<AegisCancelFbScanResp> {
            override fun createFromParcel(source: Parcel): AegisCancelFbScanResp {
                return AegisCancelFbScanResp()
            }

            override fun newArray(size: Int): Array<AegisCancelFbScanResp?> {
                return arrayOfNulls(size);
            }
        }
    }
}
