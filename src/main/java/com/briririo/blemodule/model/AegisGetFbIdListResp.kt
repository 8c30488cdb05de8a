/*
 * Moves a nullable list of id and type pairs through a Parcel. The outer class writes the list
 * with writeTypedList and rebuilds it with createTypedArrayList using the nested FbIDModel
 * creator, which in turn reads each entry's two Ints in the order they were written.
 */
package com.briririo.blemodule.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import kotlin.jvm.JvmField

class AegisGetFbIdListResp(
    var fbIdList: ArrayList<FbIDModel>? = null
) : BaseModel(), Parcelable {
    class FbIDModel(
        var fbId: Int = -1,
        var fbType: Int = -1,
    ) : Parcelable {
        /**
         * Reads fbId then fbType, matching writeToParcel; both are Ints, so a mismatched order
         * would swap them without any error.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(fbId)
            writeInt(fbType)
        }

        override fun toString() = "FbIDModel(fbId=$fbId, fbType=$fbType)"

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FbIDModel> = object : Parcelable.Creator<FbIDModel> {
                override fun createFromParcel(source: Parcel): FbIDModel = FbIDModel(source)
                override fun newArray(size: Int): Array<FbIDModel?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * writeTypedList records a null list as a negative length and createTypedArrayList returns
     * null for it, so null survives the round trip; an empty list comes back as an empty
     * ArrayList.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(FbIDModel.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(fbIdList)
    }

    override fun toString() = "AegisGetFbIdListResp(fbIdList=$fbIdList)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AegisGetFbIdListResp> = object : Parcelable.Creator<AegisGetFbIdListResp> {
            override fun createFromParcel(source: Parcel): AegisGetFbIdListResp = AegisGetFbIdListResp(source)
            override fun newArray(size: Int): Array<AegisGetFbIdListResp?> = arrayOfNulls(size)
        }
    }
}
