/*
 * Keeps zone records in memory and persists them as JSON in shared preferences under one key. Call
 * loadFromSharedPref to replace the list from storage, then removeExpired to drop old records,
 * then saveToSharedPref to write the list back. Nothing is saved automatically.
 */
package com.renrilin.advantage.zonelogger

import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.zonelogger.model.ZoneModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

class ZoneDataStore {
    /**
     * The product is 604,800,000, which fits in an Int, so the multiplication does not overflow
     * before it is widened to Long.
     */
    private val maxAgeMillis: Long = 1000 * 60 * 60 * 24 * 7 // 7 days

    private val gson: Gson = get(Gson::class.java)
    private val prefs: SharedPreferencesStore = get(SharedPreferencesStore::class.java)


    var zones: MutableList<ZoneModel> = mutableListOf()

    fun loadFromSharedPref() {
        val json = prefs.getPreferenceJson(
            key = SharedPreferencesStore.ZONE_LOG_DATA_KEY
        )
        // Missing, empty or malformed JSON gives an empty list, so the next save overwrites
        // whatever was stored.
        zones = try {
            if (json.isNullOrEmpty()) mutableListOf()
            else gson.fromJson<MutableList<ZoneModel>>(json, object : TypeToken<MutableList<ZoneModel>>() {}.type)!!
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Error parsing event JSON")
            mutableListOf()
        }
    }

    fun removeExpired(now: Long) {
        // A zone is removed only when its age is strictly greater than seven days. For example, an
        // age of exactly 604,800,000 ms is kept.
        zones.removeIf { isExpired(now, this, it) }
    }

    private fun isExpired(
        now: Long,
        zoneDataStore: ZoneDataStore,
        zone: ZoneModel
    ) = (now - zone.timeStampEpochMillis > zoneDataStore.maxAgeMillis)


    fun saveToSharedPref() {
        val json = gson.toJson(zones)

        prefs.saveJson(
            key = SharedPreferencesStore.ZONE_LOG_DATA_KEY,
            json = json
        )
    }
}
