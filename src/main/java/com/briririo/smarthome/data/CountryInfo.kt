/*
 * Holds one country record of five nullable strings that can be passed between Android components
 * in a Parcel and sorted by nm. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so the two must change together.
 */
package com.briririo.smarthome.data

import android.os.Parcel
import android.os.Parcelable

data class CountryInfo(var id: String?, var cd: String?, var st: String?, var nm: String?, var yinpinName: String?) :
    Parcelable, Comparable<CountryInfo> {
    override fun compareTo(other: CountryInfo): Int {
        // Orders by nm using String.compareTo, which is case-sensitive. The !! throws a
        // NullPointerException if either nm is null, so every item in a sorted collection needs nm
        // set.
        return this.nm!!.compareTo(other.nm!!);
    }

    /**
     * Reads id, cd, st, nm, then yinpinName, which matches the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cd)
        parcel.writeString(st)
        parcel.writeString(nm)
        parcel.writeString(yinpinName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryInfo> {
        override fun createFromParcel(parcel: Parcel): CountryInfo {
            return CountryInfo(parcel)
        }

        override fun newArray(size: Int): Array<CountryInfo?> {
            return arrayOfNulls(size)
        }
    }
}
