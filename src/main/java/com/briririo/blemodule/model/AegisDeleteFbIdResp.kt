/*
 * Reply for deleting a fingerprint or access card that has no fields, so parceling stores nothing
 * and the creator builds an empty instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 删除指纹，门禁卡返回数据
 */
class AegisDeleteFbIdResp() : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing because createFromParcel reads nothing; add any new field to both, in the
     * same order, or unparceling will misread data.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisDeleteFbIdResp> = object : Parcelable.Creator<AegisDeleteFbIdResp> {
            override fun createFromParcel(source: Parcel): AegisDeleteFbIdResp {
                return AegisDeleteFbIdResp()
            }

            override fun newArray(size: Int): Array<AegisDeleteFbIdResp?> {
                return arrayOfNulls(size);
            }
        }
    }
}
