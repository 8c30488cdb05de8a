/*
 * Builds one dynamic launcher shortcut per action at construction and publishes them all together.
 */
package com.renrilin.advantage

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.renrilin.advantage.appactions.ActivityActions

/**
 * Publishes the launcher shortcuts for the one-tap actions ActivityActions runs.
 */
class ShortcutInitializer(context: Context) {
    init {
        // Each action string is both the shortcut id and the intent action, with the intent aimed
        // at ActivityActions.
        val shortcuts = listOf(
            "RUN_MYGOODBYE" to "Run MyGoodbye",
            "AIRCON_ON" to "Turn Aircon On",
            "AIRCON_OFF" to "Turn Aircon Off",
            "GARAGE_OPEN" to "Open Garage",
            "GARAGE_CLOSE" to "Close Garage"
        ).map { (action, label) ->
            ShortcutInfoCompat.Builder(context, action)
                .setShortLabel(label)
                .setIntent(Intent(action).setClass(context, ActivityActions::class.java))
                .build()
        }
        // setDynamicShortcuts replaces the app's whole dynamic set, so constructing this again
        // does not duplicate the shortcuts.
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)
    }
}
