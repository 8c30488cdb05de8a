/*
 * Keeps the current AirconWorkMonth in memory and moves it to and from JSON under one
 * shared-preferences key, using Gson and a prefs store resolved from Koin at construction; loading
 * replaces month wholesale and saving writes all of it back.
 */
package com.renrilin.advantage.airconworklogger

import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.airconworklogger.model.AirconWorkMonth
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.lang.reflect.Type

class AirconWorkStore {

    private val gson: Gson = get(Gson::class.java)
    private val prefsStore: SharedPreferencesStore =
        get(SharedPreferencesStore::class.java)

    var month: AirconWorkMonth =
        AirconWorkMonth(ArrayList())


    fun loadFromSharedPref() {
        val json = prefsStore.getPreferenceJson(key = SharedPreferencesStore.AIRCON_WORK_DATA_KEY)
        month = try {
            // No stored JSON, or an empty string, starts an empty month.
            if (json.isNullOrEmpty()) {
                AirconWorkMonth(
                    ArrayList()
                )
            } else {
                val monthType: Type =
                    object : TypeToken<AirconWorkMonth>() {}.type
                gson.fromJson<AirconWorkMonth>(json, monthType)!!
            }
        } catch (e: JsonParseException) {
            Timber.e(e, "Error parsing event JSON")
            AirconWorkMonth(ArrayList())
        }
    }

    fun saveToSharedPref() {
        val json = gson.toJson(month)
        prefsStore.saveJson(key = SharedPreferencesStore.AIRCON_WORK_DATA_KEY, json = json)
    }
}
