/*
 * Tracks Sonos speakers found on the network and offers polling streams and playback commands for
 * them, all gated on membership. When the app resumes, or the membership status changes, discovery
 * restarts: both caches are cleared, each newly seen device is added by its udn, and a fresh list
 * snapshot is pushed through the list subject. Status and volume streams poll the device every two
 * seconds. Commands check membership at call time and are sent without using the reply. Each
 * device's service is found through getOrCreateApi, which resolves the latest known address and
 * reuses one service per host.
 */
package com.renrilin.advantage.sonos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import app.di2.subscribeSingleIo
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.services.AppLifeCycle
import com.renrilin.advantage.sonos.model.SetVolume
import com.renrilin.advantage.sonos.model.SetVolumeBody
import com.renrilin.advantage.sonos.model.SetVolumeRequest
import com.renrilin.advantage.sonos.model.UPnpMetaData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import lifecycle.LifecycleEvent
import okhttp3.OkHttpClient
import okhttp3.Request
import org.simpleframework.xml.core.Persister
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SonosRepository(
    appLifeCycle: AppLifeCycle,
    private val sonosUtils: SonosDiscovery,
    private val okHttpClient: OkHttpClient,
    private val xmlSerializer: Persister,
    private val membershipRepository: MembershipBase,
    getTabletInfo: HardwareDetector,
    private val context: Context
) {
    /**
     * Starts with an empty list so a new subscriber gets a value at once, even before any
     * discovery has run.
     */
    private val sonosListSubject =
        BehaviorSubject.createDefault<List<Sonos>>(emptyList())
    /**
     * The first entry seen for a udn is kept; a later discovery of the same udn with a new address
     * is ignored until the next restart clears the map.
     */
    private val sonosByUdn = HashMap<String, Sonos>()

    /**
     * Shares the discovery map's lifetime: both are cleared together on each restart, so cached
     * services never outlive the addresses they were built from.
     */
    private val serviceByHost = HashMap<String, SonosControlService>()

    /**
     * The non-strict converter skips XML elements and attributes that the model classes do not
     * declare, instead of failing.
     */
    private val xmlConverterFactory: SimpleXmlConverterFactory =
        SimpleXmlConverterFactory.createNonStrict(xmlSerializer)
    private val callAdapterFactory: RxJava2CallAdapterFactory =
        RxJava2CallAdapterFactory.create()

    init {
        // On phones, or with the feature off, nothing subscribes here, so the list subject keeps
        // its initial empty list.
        if (getTabletInfo.isTablet() && AppUtils.isFeatureEnabled(AppUtils.Feature.SONOS)) {
            debugLog("init")

            // Emits once a resume event has arrived and a membership status is known, and again on
            // each later resume or status change; the lifecycle value itself is dropped. Two
            // resumes with an unchanged status therefore run discovery twice.
            Observable.combineLatest(
                appLifeCycle.events.filter { isOnResume(it) },
                membershipRepository.membershipStatusSubject.distinctUntilChanged(),
                { _: LifecycleEvent, membershipStatus: MembershipStatus ->
                    membershipStatus
                })
                .observeOn(Schedulers.io())
                .switchMap { membershipStatus ->
                    sonosByUdn.clear()
                    serviceByHost.clear()
                    // switchMap disposes the previous discovery before this one starts. The clears
                    // above emit nothing, so subscribers keep seeing the old list until a device
                    // is found or discovery completes.
                    if (membershipStatus == MembershipStatus.ActiveMember) {
                        // Publishes an empty list only if discovery finished with no devices,
                        // which replaces any stale list left from the previous run.
                        sonosUtils.discoverSonos().doOnComplete {
                            emitIfEmpty()
                        }
                    } else {
                        // Non-members get an empty list and no discovery stream at all.
                        sonosListSubject.onNext(emptyList())
                        Observable.empty<Sonos>()
                    }
                }
                .subscribeObservableIo { sonos ->
                    onSonosDiscovered(sonos)
                }
        }
    }

    private fun isOnResume(appLifeCycleState: LifecycleEvent): Boolean {
        return appLifeCycleState == LifecycleEvent.ON_RESUME
    }

    private fun onSonosDiscovered(sonos: Sonos) {
        // Pushes a new ArrayList copy, so subscribers get a snapshot rather than a live view of
        // the map. Order follows the HashMap, not the order of discovery.
        if (!sonosByUdn.containsKey(sonos.udn)) {
            sonosByUdn[sonos.udn] = sonos
            sonosListSubject.onNext(ArrayList(sonosByUdn.values))
        }
    }

    fun getSonosListSubject(): BehaviorSubject<List<Sonos>> {
        return sonosListSubject
    }

    /**
     * The port comes from the "sonos.port" system property, defaulting to 1400. Building a
     * Retrofit instance on every call is why getOrCreateApi caches the result.
     */
    private fun createSonosControlService(sonos: Sonos): SonosControlService {
        val retrofit =
            Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("http://${sonos.hostAddress}:${System.getProperty("sonos.port", "1400")}/")
                .addConverterFactory(xmlConverterFactory)
                .addCallAdapterFactory(callAdapterFactory)
                .build()

        return retrofit.create(SonosControlService::class.java)
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val image = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = android.graphics.Canvas(image)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return image
    }

    /**
     * Runs the HTTP call blocking on whichever thread subscribes, emits at most one bitmap, and
     * never calls onComplete.
     */
    fun getAlbumArt(sonosDevice: Sonos, uri: String): Observable<Bitmap> {
        return Observable.create { subscriber ->
            if (uri.isEmpty()) {
                // An empty uri yields the music-note placeholder without any network call.
                if (!subscriber.isDisposed) {
                    val drawable = ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_music_note,
                        context.theme
                    )
                    drawable?.let {
                        subscriber.onNext(drawableToBitmap(it))
                    }
                }
                return@create
            }

            // Relative album art paths are served by the speaker itself
            val fullUrl = if (uri.startsWith("/getaa?")) {
                "http://${sonosDevice.hostAddress}:${System.getProperty("sonos.port", "1400")}$uri"
            } else {
                uri
            }

            val request = Request.Builder()
                .url(fullUrl)
                .build()

            try {
                // use closes the response, and with it the body stream, after decoding.
                okHttpClient.newCall(request).execute().use { response ->
                if (!subscriber.isDisposed) {
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        val bitmap = BitmapFactory.decodeStream(body.byteStream())
                        subscriber.onNext(bitmap)
                    } else {
                        val drawable = ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_music_note,
                            context.theme
                        )
                        drawable?.let {
                            subscriber.onNext(drawableToBitmap(it))
                        }
                    }
                } else {
                    debugLog("getAlbumArtFromUri - subscriber is disposed")
                }
                }
            } catch (e: Exception) {
                // Network and I/O failures reach the subscriber as onError only if it is still
                // subscribed.
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }
    }

    fun observeTransportState(sonosDevice: Sonos): Observable<TransportState> {
        // The first poll fires immediately, then every two seconds. switchMapSingle drops an
        // unfinished request when the next tick arrives, and an error from any single request ends
        // the stream.
        return Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io())
            .switchMapSingle { getTransportStateSingle(sonosDevice, it) }
    }

    private fun getTransportStateSingle(sonosDevice: Sonos, tick: Long): Single<TransportState> =
        getOrCreateApi(sonosDevice).getTransportInfo().map { transportInfo ->
            val transportState = transportInfo.body?.transportInfoResponse?.currentTransportState
            // A missing body, a missing field or an unrecognised string all map to UNKNOWN.
            when (transportState) {
                "STOPPED" -> {
                    TransportState.STOPPED
                }

                "PAUSED_PLAYBACK" -> {
                    TransportState.PAUSED_PLAYBACK
                }

                "PAUSED_RECORDING" -> {
                    TransportState.PAUSED_RECORDING
                }

                "PLAYING" -> {
                    TransportState.PLAYING
                }

                "TRANSITIONING" -> {
                    TransportState.TRANSITIONING
                }

                "NO_MEDIA_PRESENT" -> {
                    TransportState.NO_MEDIA_PRESENT
                }

                "RECORDING" -> {
                    TransportState.RECORDING
                }

                else -> {
                    TransportState.UNKNOWN
                }
            }
        }

    fun observePositionInfo(sonosDevice: Sonos): Observable<TrackInfo> {
        return Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io())
            .switchMapSingle { getPositionInfoSingle(sonosDevice, it) }
    }

    fun observeVolume(sonosDevice: Sonos): Observable<Int> {
        return Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io())
            .switchMapSingle { getVolumeSingle(sonosDevice, it) }
    }

    /**
     * trackMetaData is an embedded XML string that gets parsed a second time. The false argument
     * makes the read non-strict, but a parse failure still throws and ends the polling stream.
     */
    private fun getPositionInfoSingle(sonosDevice: Sonos, tick: Long): Single<TrackInfo> =
        getOrCreateApi(sonosDevice).getPositionInfo().map { positionInfo ->
            val trackMetaData = positionInfo
                .body
                ?.positionInfoResponse
                ?.trackMetaData

            val metaData = trackMetaData?.let {
                xmlSerializer.read(
                    UPnpMetaData::class.java,
                    it,
                    false
                ) as? UPnpMetaData
            }

            // Missing fields default to track 0, times "0:00:00" and empty strings, so a TrackInfo
            // is always built.
            val position = positionInfo.body?.positionInfoResponse?.track ?: 0
            val duration = positionInfo.body?.positionInfoResponse?.trackDuration
                ?: "0:00:00"
            val relTime = positionInfo.body?.positionInfoResponse?.relTime
                ?: "0:00:00"
            val albumArtUri = metaData?.item?.albumArtUri ?: ""
            val artist = metaData?.item?.creator ?: ""
            val title = metaData?.item?.title ?: ""

            TrackInfo(position, duration, relTime, albumArtUri, title, artist)
        }

    private fun getVolumeSingle(sonosDevice: Sonos, tick: Long): Single<Int> =
        getOrCreateApi(sonosDevice).getVolume().map { volumeInfo ->
            volumeInfo.body?.getVolumeResponse?.currentVolume ?: 0
        }

    fun skipToNext(sonosDevice: Sonos) {
        // Commands are silently dropped unless membership is active right now. The reply is
        // subscribed on the io scheduler and ignored.
        if (!hasActiveMembership()) {
            return
        }
        getOrCreateApi(sonosDevice).next().subscribeSingleIo { next ->
        }
    }

    fun pause(sonosDevice: Sonos) {
        if (!hasActiveMembership()) {
            return
        }
        getOrCreateApi(sonosDevice).pause().subscribeSingleIo { pause ->
        }
    }

    fun play(sonosDevice: Sonos) {
        if (!hasActiveMembership()) {
            return
        }
        getOrCreateApi(sonosDevice).play().subscribeSingleIo { play ->
        }
    }

    fun skipToPrevious(sonosDevice: Sonos) {
        if (!hasActiveMembership()) {
            return
        }
        getOrCreateApi(sonosDevice).previous().subscribeSingleIo { previous ->

        }
    }

    fun setVolume(sonosDevice: Sonos, volume: Int) {
        if (!hasActiveMembership()) {
            return
        }
        // The volume is wrapped in the request envelope unchanged; no range check is made here.
        getOrCreateApi(sonosDevice).setVolume(
            SetVolume
                (
                SetVolumeBody(
                    SetVolumeRequest(
                        desiredVolume = volume
                    )
                )
            )
        ).subscribeSingleIo { setVolume ->

        }
    }

    fun stop(sonosDevice: Sonos) {
        if (!hasActiveMembership()) {
            return
        }
        getOrCreateApi(sonosDevice).stop().subscribeSingleIo { stop ->

        }
    }

    // Uses the latest known address for the device and caches one service per host
    private fun getOrCreateApi(sonos: Sonos): SonosControlService {
        // Prefers the discovered entry so the latest address is used. A device not in the map, for
        // example just after a restart cleared it, falls back to the address in the passed object.
        val resolvedSonos = sonosByUdn[sonos.udn] ?: sonos
        val cachedService = serviceByHost[resolvedSonos.hostAddress]
        val service = cachedService ?: createSonosControlService(resolvedSonos)
        // The cache is keyed by host, not udn, so two entries with the same hostAddress share one
        // service instance.
        if (serviceByHost[resolvedSonos.hostAddress] == null) {
            serviceByHost[resolvedSonos.hostAddress] = service
        }
        return service
    }

    private fun debugLog(message: Any?) {
        TaggedLogger("SonosRepository").logMessage("$message")
    }

    private fun hasActiveMembership(): Boolean {
        // Reads the subject's current value once instead of waiting for a status, so a command
        // issued before any status arrives is dropped.
        return membershipRepository.membershipStatusSubject.value == MembershipStatus.ActiveMember
    }

    private fun emitIfEmpty() {
        // Only publishes when nothing was found, so a list already published by onSonosDiscovered
        // is left in place.
        if (sonosByUdn.isEmpty()) {
            sonosListSubject.onNext(emptyList())
        }
    }
}
