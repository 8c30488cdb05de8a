/*
 * Holds the current EventMonth in memory and moves it to and from shared preferences as JSON under
 * a single key, using Gson and a preferences store taken from Koin. loadFromSharedPref replaces
 * month with the stored value, or with an empty month when nothing is stored or parsing fails.
 * save writes the whole current month back.
 */
package com.renrilin.advantage.eventlogger

import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.eventlogger.model.EventMonth
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class EventStore {
    private val gson = KoinJavaComponent.get<Gson>(Gson::class.java)
    private val prefsStore =
        KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java)

    /**
     * Starts empty, so month can be read and appended to before any load.
     */
    var month: EventMonth = EventMonth(mutableListOf())

    fun loadFromSharedPref() {
        val json = prefsStore.getPreferenceJson(key = SharedPreferencesStore.EVENT_DATA_KEY)
        // A parse failure is logged and replaced by an empty month, so the bad stored data is
        // overwritten on the next save.
        month = try {
            if (json.isNullOrEmpty()) EventMonth(mutableListOf())
            else gson.fromJson<EventMonth>(
                json,
                object : TypeToken<EventMonth>() {}.type
            )!!
        } catch (e: JsonParseException) {
            Timber.e(e, "Error parsing event JSON")
            EventMonth(mutableListOf())
        }
    }

    fun save() {
        val json = gson.toJson(month)
        prefsStore.saveJson(
            key = SharedPreferencesStore.EVENT_DATA_KEY,
            json = json
        )
    }
}
