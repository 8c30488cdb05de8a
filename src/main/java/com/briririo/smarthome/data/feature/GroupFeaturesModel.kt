/*
 * Holds a current and a latest GroupFeature, both nullable, and makes the pair Parcelable so it
 * can be carried in a Parcel. The Parcel constructor rebuilds the object from the fields that
 * writeToParcel stores.
 */
package com.briririo.smarthome.data.feature

import android.os.Parcel
import android.os.Parcelable

/*
* desc 分控特征值扩展数据
*/
data class GroupFeaturesModel(
    var currentGroupFeature: GroupFeature? =null,
    var latestGroupFeature: GroupFeature? =null
): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(GroupFeature::class.java.classLoader),
        parcel.readParcelable(GroupFeature::class.java.classLoader)
    ) {
    }

    /**
     * Current is written before latest, and the Parcel constructor reads them back in that same
     * order, so reordering either side swaps the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(currentGroupFeature, flags)
        parcel.writeParcelable(latestGroupFeature, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupFeaturesModel> {
        override fun createFromParcel(parcel: Parcel): GroupFeaturesModel {
            return GroupFeaturesModel(parcel)
        }

        override fun newArray(size: Int): Array<GroupFeaturesModel?> {
            return arrayOfNulls(size)
        }
    }
}
