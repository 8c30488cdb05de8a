package com.renrilin.advantage

import android.content.Context
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.connectivity.InternetConnectivityMonitor
import app.devices.GoogleHomeService
import app.di2.TabletFeatures
import app.di2.koinModule
import app.firebase.FireAuth
import com.renrilin.advantage.airconworklogger.AirconWorkLogger
import com.renrilin.advantage.doorbell.BriririoRepository
import com.renrilin.advantage.doorbell.DoorbellService
import com.renrilin.advantage.eventlogger.EventLogger
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.sonos.SonosRepository
import com.renrilin.advantage.systemlistener.AnalyticsLogger
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.temperaturelogger.TemperatureLogger
import com.renrilin.advantage.uart.HandlerAircon
import com.renrilin.advantage.uart.UartHandler
import com.renrilin.advantage.zonelogger.ZoneDataLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gu.toolargetool.TooLargeTool
import io.reactivex.plugins.RxJavaPlugins
import java.time.Clock
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level

open class MyApp: MultiDexApplication() {
    companion object {

        @JvmStatic
        lateinit var appContext: Context

        @JvmName("appContextOf")
        fun getAppContext(): Context = appContext

        //function to get package name
        @JvmStatic
        fun getPackageName2(): String {
            return appContext.packageName
        }

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so classes in secondary dex files can load before any app code uses
        // them.
        MultiDex.install(this)
    }

    /**
     * True if [s] contains any entry of the list, ignoring case.
     */
    fun List<String>.containsIgnoreCase(s: String?): Boolean {
        if (s == null) {
            return false
        }

        for (a in this) {
            if (s.contains(a, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Set before Koin starts and before the eager gets, so code built below can read
        // appContext. Calling getPackageName2 before this throws.
        appContext = applicationContext
        TooLargeTool.startLogging(this); // gives sizes of saved bundles in the log
        val app = this
        // Koin must be running before any get call below. Only ERROR-level Koin messages reach the
        // log.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(app)
            modules(koinModule)
        } // end of startKoin
        // send RxJava errors to Crashlytics
        val errorHandler: (Throwable) -> Unit = { e ->
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (e: Exception) {
                // ignore the exception not much we can do
            }
        }
        RxJavaPlugins.setErrorHandler(errorHandler)
        EmojiCompat.init(BundledEmojiCompatConfig(this))

        HandlerAircon.getInstance(this)
        // Each get creates its singleton now instead of on first use; the returned instance is
        // discarded.
        get<UartHandler>() // Create early instances
        get<SystemListener>()
        get<FireAuth>()
        get<LocksRepository>()
        get<MembershipBase>()
        get<InternetConnectivityMonitor>()
        get<SonosRepository>()
        // The doorbell is only initialised when the tablet reports a Briririo doorbell. The camera
        // repository is created either way.
        if (get<TabletFeatures>().hasBriririoDoorbell()) {
            get<DoorbellService>().initDoorbell(this)
        }
        get<BriririoRepository>()

        get<GoogleHomeService>()
        get<Clock>()
        get<EventLogger>()
        get<TemperatureLogger>()
        get<AnalyticsLogger>()
        get<ShortcutInitializer>()
        get<ZoneDataLogger>()
        get<AirconWorkLogger>()

    }

    // A device never calls this. A host that ends the app and starts it again in the same process
    // (Robolectric, test after test) does, and the next startKoin needs Koin stopped.
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

}
