/*
 * Caches the mirror-mode preference so callers read a field instead of SharedPreferencesStore.
 */
package com.renrilin.advantage

import android.content.Context

/**
 * Whether this device mirrors the main screen (the mirror-mode setting), read once and again on
 * each [update] after the setting changes. Held as one Koin single.
 */
class MirrorModeHandler(context: Context) {
    /**
     * Volatile, so a value written by update is seen by readers on other threads.
     */
    @Volatile
    private var active = SharedPreferencesStore.isMirrorModeEnabled(context)

    fun isActive(): Boolean = active

    fun update(context: Context) {
        active = SharedPreferencesStore.isMirrorModeEnabled(context)
    }
}
