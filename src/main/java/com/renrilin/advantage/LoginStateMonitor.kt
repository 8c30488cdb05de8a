/*
 * Publishes the Google Home enabled setting from SharedPreferencesStore as a Boolean stream. The
 * stream starts with the current value, and each change to that key in the default shared
 * preferences emits the value again.
 */
package com.renrilin.advantage

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import io.reactivex.subjects.BehaviorSubject

class LoginStateMonitor(context: Context, sharedPreferencesStore: SharedPreferencesStore) {

    /**
     * As a BehaviorSubject, it replays the latest value to each new subscriber.
     */
    val loggedIn: BehaviorSubject<Boolean>

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener kept nowhere else could be collected.
     */
    private val preferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener

    init {
        loggedIn = BehaviorSubject.createDefault(sharedPreferencesStore.isGoogleHomeEnabled())
        val localPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Only changes to the Google Home key re-read isGoogleHomeEnabled and emit it.
        preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == SharedPreferencesStore.GOOGLE_HOME_ENABLED_KEY) {
                loggedIn.onNext(sharedPreferencesStore.isGoogleHomeEnabled())
            }
        }
        localPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }
}
