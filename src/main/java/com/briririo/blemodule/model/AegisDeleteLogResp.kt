/*
 * Reply for deleting logs that has no fields, so writeToParcel stores nothing and the creator
 * returns a fresh empty instance.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 删除日志返回数据
 */
class AegisDeleteLogResp() : BaseModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Paired with createFromParcel, which reads nothing; a field added to the class must be
     * written here and read there in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisDeleteLogResp> = object : Parcelable.Creator<AegisDeleteLogResp> {
            override fun createFromParcel(source: Parcel): AegisDeleteLogResp {
                return AegisDeleteLogResp()
            }

            override fun newArray(size: Int): Array<AegisDeleteLogResp?> {
                return arrayOfNulls(size);
            }
        }
    }
}
