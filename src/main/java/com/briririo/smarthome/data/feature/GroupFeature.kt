/*
 * Makes the feature tree, groups holding features, Parcelable so it can pass between Android
 * components. Each class writes its fields, and its Parcel constructor reads them back in the same
 * order.
 */
package com.briririo.smarthome.data.feature

import android.os.Parcel
import android.os.Parcelable

/** The feature groups of a product (api/iot/productFeature/getGroupFeature). */
class GroupFeature(var groups: List<Group>? = null) : Parcelable {
    /**
     * Passes Group's companion CREATOR, which builds each element; a list written as null comes
     * back null.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(Group))

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeTypedList(groups)

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR, the field the Android Parcel machinery looks up on the class.
     */
    companion object CREATOR : Parcelable.Creator<GroupFeature> {
        override fun createFromParcel(parcel: Parcel) = GroupFeature(parcel)
        override fun newArray(size: Int): Array<GroupFeature?> = arrayOfNulls(size)
    }
}

/** One group of features; mode 0 = shown while the device is offline. */
class Group(var mode: Int = 0, var features: List<Feature>? = null) : Parcelable {
    /**
     * Reads mode before features, matching writeToParcel's order; swapping either side breaks
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.createTypedArrayList(Feature))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode)
        parcel.writeTypedList(features)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel) = Group(parcel)
        override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
    }
}

/** One feature; mode 0 = shown while the device is offline. */
class Feature(var mode: Int = 0) : Parcelable {
    /**
     * Only mode is parcelled, as a single int.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(mode)

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Feature> {
        override fun createFromParcel(parcel: Parcel) = Feature(parcel)
        override fun newArray(size: Int): Array<Feature?> = arrayOfNulls(size)
    }
}
