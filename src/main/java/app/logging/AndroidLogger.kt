/*
 * Passes Koin's log messages to Android's Log under the "[Koin]" tag, dropping any message below
 * the level given at construction.
 */
package app.logging

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Android implementation for [Logger] using AndroidLog
 */
class AndroidLogger(level: Level = Level.INFO) : Logger(level) {

    private fun printLog(msg: String, level: Level) {
            // Any level other than DEBUG, INFO or ERROR is logged as an error.
            when (level) {
                Level.DEBUG -> Log.d("[Koin]", msg)
                Level.INFO  -> Log.i("[Koin]", msg)
                Level.ERROR -> Log.e("[Koin]", msg)
                else -> Log.e("[Koin]",msg)
            }

    }

    override fun display(level: Level, msg: String) {
        // Compares by enum order, so with the default INFO threshold a DEBUG message is dropped.
        if (this.level <= level) printLog(msg, level)
    }
}
