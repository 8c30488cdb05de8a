package koin

import android.content.Context
import logger.LogLevel
import org.koin.android.ext.koin.a_2
import org.koin.core.KoinApplication

object KoinStarter {
    @JvmStatic
    @JvmOverloads
    fun startKoin(context: Context, androidLoggerLevel: LogLevel = LogLevel.INFO): KoinApplication {
        val koinApplication = KoinApplication.init()
        return a_2.d(a_2.a(koinApplication, context), androidLoggerLevel)
    }

}
