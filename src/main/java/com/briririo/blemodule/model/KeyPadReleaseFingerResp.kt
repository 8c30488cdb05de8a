/*
 * Wraps one int, the action type (操作类型), for the keypad release-finger response, and passes it
 * through a Parcel as that single value. It implements Parcelable directly instead of extending
 * BaseModel.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class KeyPadReleaseFingerResp(
    var actionType: Int = 0 // 操作类型
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(actionType)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "KeyPadReleaseFingerResp(actionType=$actionType)"
    }

    /**
     * Reads back the only int written by writeToParcel, so the parcel holds exactly one value for
     * this type.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyPadReleaseFingerResp> = object : Parcelable.Creator<KeyPadReleaseFingerResp> {
            override fun createFromParcel(parcel: Parcel): KeyPadReleaseFingerResp {
                return KeyPadReleaseFingerResp(parcel)
            }

            override fun newArray(size: Int): Array<KeyPadReleaseFingerResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
