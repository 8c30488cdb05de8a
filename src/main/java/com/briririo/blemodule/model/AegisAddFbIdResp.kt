/*
 * Reply for adding a fingerprint or access card that has no fields, so parceling writes nothing
 * and the creator returns a new empty instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 增加指纹，门禁卡返回数据
 */
class AegisAddFbIdResp() : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A field added here must also be read back in createFromParcel, in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisAddFbIdResp> = object : Parcelable.Creator<AegisAddFbIdResp> {
            override fun createFromParcel(source: Parcel): AegisAddFbIdResp {
                return AegisAddFbIdResp()
            }

            override fun newArray(size: Int): Array<AegisAddFbIdResp?> {
                return arrayOfNulls(size);
            }
        }
    }
}
