/*
 * Carries the commissioning settings between screens as a Parcelable. Its parcel form is the whole
 * object written by Gson as one JSON string and read back the same way.
 */
package com.renrilin.advantage.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The settings the dealer commissioning screens (config/ActivityTS*) pass from one step to the
 * next as an intent extra and ActivityTSSender finally sends. Zone arrays are indexed by zone
 * number 1 to 10, constantZones by constant 1 to 3.
 */
class TsWizardData() : Parcelable {
    enum class OperationType { TS_WIZARD, TS_ACTIVATION, TS_ACTUAL_TEMPERATURE_STATE, TS_FRESHAIR_STATE, TS_ZONE_BALANCING }

    @JvmField var operationType: OperationType? = null
    @JvmField var ipAddress: String? = null
    @JvmField var macAddress: String? = null
    @JvmField var systemType: String? = null
    @JvmField var activationCodeStatus: AirconData.ActivationCodeStatus? = null
    @JvmField var activationCode1: String? = null
    @JvmField var activationCode2: String? = null
    @JvmField var dealerPhoneNumber: String? = null
    @JvmField var dealerLogoNumber: String? = null
    @JvmField var systemRFID = 0
    @JvmField var demoMode = false
    @JvmField var devMode = false
    @JvmField var showMeasuredTemp = false
    @JvmField var myZoneNumber = 0
    @JvmField var freshAirState: AirconData.FreshAirStatus? = null
    @JvmField var numZonesWanted = 0
    @JvmField var numConstantZonesWanted = 0
    /**
     * Four slots so constant n sits at index n; index 0 holds no constant.
     */
    @JvmField var constantZones = IntArray(4)
    @JvmField var constantZonesLowestFirst = false
    /**
     * MAX_ZONES + 1 = 11 slots, so zone 10 sits at index 10 and index 0 goes unused; the other
     * zone arrays share this size.
     */
    @JvmField var zoneNames = arrayOfNulls<String>(MAX_ZONES + 1)
    @JvmField var zoneNamesLowestFirst = false
    @JvmField var zoneMinDamper = IntArray(MAX_ZONES + 1)
    @JvmField var zoneMaxDamper = IntArray(MAX_ZONES + 1)
    @JvmField var zoneFollowing = IntArray(MAX_ZONES + 1)
    @JvmField var zoneSensorType = IntArray(MAX_ZONES + 1)
    @JvmField var zoneSensorWarning = arrayOfNulls<String>(MAX_ZONES + 1)
    @JvmField var rfStrength = IntArray(MAX_ZONES + 1)
    @JvmField var dateYear = 0
    @JvmField var dateMonth = 0
    @JvmField var dateDay = 0
    @JvmField var dateDOW = 0
    @JvmField var hours = 0
    @JvmField var minutes = 0

    override fun describeContents() = 0

    /**
     * Writes every non-transient field in one string, enums by name and arrays whole, so a new
     * field travels without changes here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(gson.toJson(this))

    companion object {
        const val MAX_ZONES = 10
        // Writing and reading share one default Gson, so both sides agree on field names.
        private val gson = Gson()

        @JvmField
        val CREATOR = object : Parcelable.Creator<TsWizardData> {
            // Gson fills a fresh instance made by the no-argument constructor. Fields missing from
            // the JSON keep their defaults, and arrays take the length that was written.
            override fun createFromParcel(source: Parcel): TsWizardData = gson.fromJson(source.readString(), TsWizardData::class.java)
            override fun newArray(size: Int) = arrayOfNulls<TsWizardData>(size)
        }
    }
}
