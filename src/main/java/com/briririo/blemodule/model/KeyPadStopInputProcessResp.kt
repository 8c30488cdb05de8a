/*
 * An empty Parcelable marker for the keypad stop-input reply. Because it has no state,
 * writeToParcel adds nothing and the Parcel constructor delegates to the no-arg one without
 * reading.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

class KeyPadStopInputProcessResp : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "KeyPadStopInputProcessResp()"
    }

    /**
     * An explicit no-arg constructor is needed because the class has no primary constructor, and
     * the Parcel constructor delegates here.
     */
    constructor()

    constructor(parcel: Parcel) : this()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeyPadStopInputProcessResp> = object : Parcelable.Creator<KeyPadStopInputProcessResp> {
            override fun createFromParcel(parcel: Parcel): KeyPadStopInputProcessResp {
                return KeyPadStopInputProcessResp(parcel)
            }

            override fun newArray(size: Int): Array<KeyPadStopInputProcessResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
