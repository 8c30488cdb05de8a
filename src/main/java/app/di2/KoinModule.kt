/*
 * Registers the app's object graph with Koin: each `single` is built lazily on first request and
 * then reused, and the one `factory` (StoredSystems) is rebuilt on every request. Constructor
 * arguments come from `get()`, which Koin resolves by the parameter's declared type, so
 * declaration order here does not matter, but a definition must exist for every type requested.
 * HardwareDetector is also bound as ConnectionMonitor. Membership, locks and camera repositories
 * pick between TSP and phone implementations by calling `isAaServiceInstalled()` when first
 * resolved.
 */
package app.di2

import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.LoginStateMonitor
import com.renrilin.advantage.MirrorModeHandler
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.renrilin.advantage.SubscriptionRepository
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.ShortcutInitializer
import com.renrilin.advantage.airconworklogger.AirconWorkLogger
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.appactions.AirconService
import com.renrilin.advantage.data.AirconRemoteUpdater
import com.renrilin.advantage.data.DataSettings
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.dealer.DealerApi
import com.renrilin.advantage.dealer.DealerRepository
import com.renrilin.advantage.doorbell.BriririoRepository
import com.renrilin.advantage.doorbell.CameraDetailsRepository
import com.renrilin.advantage.doorbell.BriririoRepositoryTSP
import com.renrilin.advantage.doorbell.DoorbellService
import com.renrilin.advantage.eventlogger.EventLogger
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.locks.FireStoreService
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.locks.LocksRepositoryPhone
import com.renrilin.advantage.locks.LocksRepositoryTSP
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.PhoneMembership
import com.renrilin.advantage.membership.TspMembership
import com.renrilin.advantage.notification.NotificationService
import com.renrilin.advantage.services.AppLifeCycle
import com.renrilin.advantage.sonos.SonosDiscovery
import com.renrilin.advantage.sonos.SonosRepository
import com.renrilin.advantage.systemlistener.AnalyticsLogger
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.temperaturelogger.TemperatureLogger
import com.renrilin.advantage.uart.DataPersister
import com.renrilin.advantage.uart.DataRepository
import com.renrilin.advantage.uart.HandlerAircon
import com.renrilin.advantage.uart.UartCommandSender
import com.renrilin.advantage.uart.UartHandler
import com.renrilin.advantage.weather.livedata.BomWeatherRepository
import com.renrilin.advantage.zonelogger.ZoneDataLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.firestoreSettings
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import app.connectivity.InternetConnectivityMonitor
import app.connectivity.RemoteAccessMonitor
import app.devices.DeviceRepository
import app.devices.GoogleHomeService
import app.firebase.AnalyticsReporter
import app.firebase.FireAuth
import app.firebase.RemoteIdService
import app.firebase.TspPairingService
import app.notification.WebsiteNotifier
import cloud.ellazo.CameraService
import cloud.ellazo.PairingService
import java.time.Clock
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import zonecontrol.ZoneControlSender
import org.simpleframework.xml.core.Persister

/**
 * Many definitions call `androidContext()`, so the Koin start that loads this module must supply
 * an Android context, or resolving those definitions fails.
 */
val koinModule = module {

    // ---- Bootstrap singletons ----
    single { HardwareDetector().also { it.refresh(androidContext()) } } bind ConnectionMonitor::class
    single { LogBuffer() }

    // ---- Local / SharedPreferences storage ----
    factory { StoredSystems.getInstance(androidContext()) }
    // A single shared OkHttpClient means every injected user shares one connection pool and
    // dispatcher.
    single { OkHttpClient() }

    // The Simple XML `Persister` is shared by type, so any class asking for a `Persister` gets
    // this one default-configured instance.
    single { Persister() }
    single { Gson() }
    // One shared single-thread executor: tasks submitted from different injected classes run one
    // at a time, in submission order.
    single { Executors.newSingleThreadExecutor() }

    // Koin caches whatever `getInstance` returns on first resolution; code calling `getInstance`
    // directly outside Koin goes through the class's own accessor instead.
    single { SharedPreferencesStore.getInstance(androidContext()) }
    single { MirrorModeHandler(androidContext()) }

    // The second argument is resolved from this module by its declared parameter type.
    single { LoginStateMonitor(androidContext(), get()) }

    // ---- Data layer (singletons) ----
    single<MasterData> {
        // Locking on the DataRepository class object serialises this creation with any other code
        // that synchronises on that same class. The result is registered only as MasterData, so a
        // request for another type will not match this definition.
        synchronized(DataRepository::class.java) {
            DataRepository.UartStoreFactory.getInstance(androidContext())
        }
    }
    single<MasterStore> {
        // Registered under MasterStore; the explicit type parameter fixes the lookup key to that
        // type.
        synchronized(MasterStore::class.java) {
            MasterStore.getInstance()
        }
    }

    // ---- Aircon layer ----

    // Initialize HandlerAircon with context first
    single {
        // The return value of this call is discarded; it runs before `getInstance()` so that the
        // instance Koin registers has already been given the context.
        HandlerAircon.getInstanceWithContext(androidContext())
        HandlerAircon.getInstance()
    }

    single {
        // Six of the seven arguments come from Koin by type; DataPersister is fetched through its
        // own `getInstance`, so no Koin definition for it is needed or used here.
        UartHandler(
            get(),
            get(),
            get(),
            get(),
            get(),
            DataPersister.getInstance(androidContext()),
            get()
        )
    }
    single { UartCommandSender(androidContext()) }

    // ---- Lifecycle / Connectivity ----
    single { AppLifeCycle(get()) }
    // Constructed with the context plus two dependencies resolved by parameter type.
    single { InternetConnectivityMonitor(androidContext(), get(), get()) }

    // ---- Tablet features ----
    single { TabletFeatures(get()) }

    // ---- Camera service ----
    single { CameraService(get(), get()) }

    // ---- Pairing service ----
    single { PairingService(get(), get()) }

    // ---- Device repository ----
    single { DeviceRepository(get(), get()) }

    // ---- Firebase / Auth ----
    // The fourth constructor parameter keeps its default value
    single { FireAuth(get(), get(), get(), localLogs = get(), getTabletInfo = get(), storedSystems = get()) }

    // ---- Remote ID ----
    single { RemoteIdService(get(), get(), get(), get(), get()) }

    // ---- Firebase messaging ----
    single { FirebaseComms(androidContext(), get(), get(), get(), get(), get(), get(), get()) }

    // ---- TSP ----
    single { TspPairingService(get()) }

    // ---- Analytics ----
    single { AnalyticsReporter(FirebaseAnalytics.getInstance(androidContext()), get(), get(), get(), get()) }

    // ---- Remote access monitor ----
    single { RemoteAccessMonitor(get(), get()) }

    // ---- FireStore + Doorbell ----
    single {
        // Firestore settings can only be changed before the instance is first used, so this
        // assignment runs before FireStoreService is constructed. Disabling persistence turns off
        // Firestore's local offline cache.
        Firebase.firestore.firestoreSettings = firestoreSettings { isPersistenceEnabled = false }
        FireStoreService(Firebase.firestore)
    }

    single {
        // All six constructor arguments are resolved by their parameter types.
        DoorbellService(get(), get(), get(), get(), get(), get())
    }

    // ---- Misc stuff used across modules ----
    single { SubscriptionRepository(get()) }
    single { AirconService(get()) }
    single { BomWeatherRepository(get()) }
    single { ShortcutInitializer(get()) }

    // ---- Membership (TSP vs Phone) ----
    single<MembershipBase> {
        // The hardware check runs once; because this is a `single`, the chosen implementation
        // stays fixed for the container's lifetime. Only the TSP path resolves the ten services
        // listed below.
        if (get<HardwareDetector>().isAaServiceInstalled()) {
            val fireStoreService = get<FireStoreService>()
            val remoteIdService = get<RemoteIdService>()
            val systemListener = get<SystemListener>()
            val tspPairingService = get<TspPairingService>()
            val cameraService = get<CameraService>()
            val pairingService = get<PairingService>()
            val sharedPreferencesStore = get<SharedPreferencesStore>()
            val tabletFeatures = get<TabletFeatures>()
            val handlerAircon = get<HandlerAircon>()
            val firebaseComms = get<FirebaseComms>()
            // Arguments are passed positionally in constructor order, which differs from the order
            // the locals were resolved in.
            TspMembership(
                remoteIdService, fireStoreService, tspPairingService, cameraService, pairingService,
                systemListener, sharedPreferencesStore, tabletFeatures, handlerAircon, firebaseComms
            )
        } else
            PhoneMembership(get())
    }

    // ---- Locks ----
    single<LocksRepository> {
        // The TSP branch pulls in MembershipBase, so resolving LocksRepository on a TSP device
        // also resolves the membership chosen above.
        if (get<HardwareDetector>().isAaServiceInstalled()) {
            val fireStoreService = get<FireStoreService>()
            val systemListener = get<SystemListener>()
            val membership = get<MembershipBase>()
            val tabletFeatures = get<TabletFeatures>()
            val remoteIdService = get<RemoteIdService>()
            val cameraService = get<CameraService>()
            val notificationService = get<NotificationService>()
            val masterStore = get<MasterStore>()
            LocksRepositoryTSP(
                membership, tabletFeatures, remoteIdService, cameraService,
                masterStore, systemListener, fireStoreService, notificationService
            )
        } else
            LocksRepositoryPhone(get(), get(), get(), get(), get(), get<MasterStore>())
    }

    // The same hardware check picks the camera repository; both branches resolve TabletFeatures,
    // RemoteIdService, FireStoreService, DoorbellService, CameraService and
    // SharedPreferencesStore.
    single<BriririoRepository> {
        val hardwareDetector = get<HardwareDetector>()

        if (hardwareDetector.isAaServiceInstalled()) {
            val tabletFeatures = get<TabletFeatures>()
            val membership = get<MembershipBase>()
            val doorbellService = get<DoorbellService>()
            val cameraService = get<CameraService>()
            val remoteIdService = get<RemoteIdService>()
            val fireStore = get<FireStoreService>()
            val sharedPreferencesStore = get<SharedPreferencesStore>()

            // Create Doorbell version
            BriririoRepositoryTSP(
                tabletFeatures,
                membership,
                remoteIdService,
                doorbellService,
                cameraService,
                fireStore,
                sharedPreferencesStore
            )
        } else {
            // Unlike the TSP branch, this one needs MasterStore and does not resolve
            // MembershipBase.
            val tabletFeatures = get<TabletFeatures>()
            val remoteIdService = get<RemoteIdService>()
            val fireStore = get<FireStoreService>()
            val doorbellService = get<DoorbellService>()
            val masterStore = get<MasterStore>()
            val sharedPreferencesStore = get<SharedPreferencesStore>()
            val cameraService = get<CameraService>()

            // Create Phone version
            CameraDetailsRepository(
                tabletFeatures,
                remoteIdService,
                masterStore,
                doorbellService,
                cameraService,
                sharedPreferencesStore,
                fireStore
            )
        }
    }

    // ---- Aircon functions ----
    single { AirconFunctions(androidContext()) }
    single { ZoneControlSender() }

    // ---- Broadcaster ----
    single { LocalBroadcaster(androidContext()) }

    // ---- System Listener ----
    single { SystemListener() }

    // ---- Sonos ----
    single { SonosDiscovery(androidContext(), get()) }
    // Six arguments are resolved by parameter type, with the Android context passed last.
    single { SonosRepository(get(), get(), get(), get(), get(), get(), androidContext()) }

    // ---- Notifications ----
    single { NotificationService(androidContext(), get()) }
    single { AirconRemoteUpdater() }
    single { WebsiteNotifier(androidContext()) }

    // ---- Google Home ----
    single {
        // The locals are resolved first and then passed in the constructor's own order, which
        // starts with the device repository.
        val tabletFeatures = get<TabletFeatures>()
        val deviceRepository = get<DeviceRepository>()
        val systemListener = get<SystemListener>()
        val remoteIdService = get<RemoteIdService>()
        val loginStateMonitor = get<LoginStateMonitor>()
        GoogleHomeService(deviceRepository, tabletFeatures, systemListener, remoteIdService, loginStateMonitor)
    }

    // ---- Loggers ----
    // The second constructor parameter keeps its default value
    single { EventLogger(get(), clock = get(), tabletFeatures = get()) }

    // `systemDefaultZone()` captures the default time zone at the moment this single is first
    // resolved; a later change to the JVM default zone does not affect the injected Clock.
    single { Clock.systemDefaultZone() }
    // Named arguments let `clock` and `tabletFeatures` be resolved regardless of their positions
    // in the constructor.
    single { TemperatureLogger(get(), clock = get(), tabletFeatures = get()) }
    single { AnalyticsLogger(get(), get(), get()) }
    single { ZoneDataLogger(get()) }
    // The third constructor parameter keeps its default value
    single { AirconWorkLogger(get(), get(), tabletFeatures = get()) }

    // ---- Dealer ----
    single { DealerApi(get()) }
    // All three arguments are resolved by type, one of which may be the DealerApi defined just
    // above.
    single { DealerRepository(get(), get(), get()) }

    // ---- Data Settings ----
    single { DataSettings() }

}
