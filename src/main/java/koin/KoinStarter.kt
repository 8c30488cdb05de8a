/*
 * Creates and returns a Koin application bound to the given Android context, logging at the chosen
 * level (INFO by default), without starting it globally.
 */
package koin

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level as LogLevel

object KoinStarter {
    @JvmStatic
    @JvmOverloads
    fun startKoin(context: Context, androidLoggerLevel: LogLevel = LogLevel.INFO): KoinApplication {
        val koinApplication = KoinApplication.init()
        return koinApplication.androidContext(context).androidLogger(androidLoggerLevel)
    }

}
