/*
 * Keeps the analytics event list as JSON strings in shared preferences, loaded once and saved
 * whole after each change.
 */
package com.renrilin.advantage.systemlistener

import com.renrilin.advantage.SharedPreferencesStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class AnalyticsStore {
    /**
     * Both are resolved from Koin when the store is built, so Koin must already be started.
     */
    private val gson: Gson = KoinJavaComponent.get(Gson::class.java)
    private val sharedPrefsStore: SharedPreferencesStore = KoinJavaComponent.get(SharedPreferencesStore::class.java)
     var events: List<String> = emptyList()

    fun loadFromSharedPref() {
        val json = sharedPrefsStore.getPreferenceJson(null, SharedPreferencesStore.ANALYTICS_DATA_KEY)
        events = try {
            // A missing or empty preference and malformed JSON both leave an empty list; a parse
            // error is only logged.
            if (json.isNullOrEmpty()) emptyList()
            else gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)!!
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Error parsing event JSON")
            emptyList()
        }
    }

    fun trimEvents() {
        if (events.size > 1000) {
            // Keeps the newest 1000 entries: with 1003 events the oldest 3 are dropped.
            events = events.drop(events.size - 1000).toList()
        }
    }

    fun saveToSharedPref() {
        val json = gson.toJson(events)
        sharedPrefsStore.saveJson(null, SharedPreferencesStore.ANALYTICS_DATA_KEY, json)
    }
}
