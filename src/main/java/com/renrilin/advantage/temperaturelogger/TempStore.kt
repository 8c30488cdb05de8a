/*
 * Keeps one TempMonth of temperature data in memory and moves it to and from shared preferences as
 * Gson JSON under TEMP_DATA_KEY. Gson and the preferences store come from Koin when the object is
 * built. Call loadFromSharedPref before reading stored history, because month starts empty.
 */
package com.renrilin.advantage.temperaturelogger

import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.temperaturelogger.model.TempMonth
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.util.LinkedHashMap

/**
 * Temperature logging
 */
class TempStore {


    private val gson: Gson = get<Gson>(Gson::class.java)
    private val sharedPreferencesStore: SharedPreferencesStore =
        get<SharedPreferencesStore>(SharedPreferencesStore::class.java)


    /**
     * Callers change this object in place and then call saveToSharedPref, while loadFromSharedPref
     * replaces it entirely.
     */
    var month: TempMonth = TempMonth(LinkedHashMap())

    fun loadFromSharedPref() {
        val monthJson: String? =
            sharedPreferencesStore.getPreferenceJson(key = SharedPreferencesStore.TEMP_DATA_KEY)
        try {
            // A missing or empty stored value gives a fresh empty month, so nothing is parsed.
            month = if (monthJson.isNullOrEmpty()) {
                TempMonth(LinkedHashMap())
            } else {
                gson.fromJson(monthJson, object : TypeToken<TempMonth?>() {}.type)
            }
        } catch (e: JsonParseException) {
            // Malformed JSON is logged and replaced by an empty month, so loading does not throw
            // JsonParseException.
            Timber.e(e, "Error parsing event JSON")
            month = TempMonth(LinkedHashMap())
        }
    }

    fun saveToSharedPref() {
        // The whole month is written again each time and overwrites the earlier value under the
        // same key.
        val json: String = gson.toJson(month)
        Timber.d(json)
        sharedPreferencesStore.saveJson(
            key = SharedPreferencesStore.TEMP_DATA_KEY,
            json = json
        )
    }

}
