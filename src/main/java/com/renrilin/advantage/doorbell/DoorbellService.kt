/*
 * Starts the Briririo doorbell SDK, keeps its certificate current and pairs cameras through a QR
 * code. initDoorbell starts the SDK, then reacts to day toggles and sign-in changes by fetching a
 * certificate when the stored one is missing, expired or "Error". Each accepted certificate is
 * saved and passed to initSdk, whose callback publishes the result on ticketReadySubject. Pairing
 * begins in getQrCode, which gets a bind session, draws the QR image and starts a poll that pushes
 * the bound device onto cameraRegistrySubject.
 */
package com.renrilin.advantage.doorbell

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config
import android.graphics.Color
import android.util.Base64
import android.view.TextureView
import app.di2.TabletFeatures
import app.di2.subscribeObservableMain
import app.firebase.AuthState
import app.firebase.RemoteIdService
import app.session.SessionManager
import app.session.TicketCallback
import cloud.ellazo.CameraService
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.doorbell.models.BriririoCertificate
import com.renrilin.advantage.doorbell.models.RegisterCameraData
import com.renrilin.advantage.doorbell.models.TicketResponse
import com.renrilin.advantage.systemlistener.SystemListener
import com.briririo.api.lab.BriririoHttp
import com.briririo.blemodule.BleHelper
import com.briririo.p2p.tutk.ApiP2pCmdController
import com.briririo.p2p.tutk.IpCameraControllerWrapper
import com.briririo.p2p.tutk.video.CTextureView
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.network.AddDeviceHttpHelper
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import wifi.WifiConfig
import java.util.Locale
import java.util.concurrent.TimeUnit

class DoorbellService(
    private val gson: Gson,
    private val fireRemoteId: RemoteIdService,
    private val backendComms: CameraService,
    private val appFeature: TabletFeatures,
    private val sharedPreferencesStore: SharedPreferencesStore,
    private val systemListener: SystemListener
) {
    private var pollTimer: Disposable? = null//Timer count of how long to wait for the camera to connect
    /**
     * Target of disconnectCamera; while it is null that call does nothing.
     */
    private var cameraController: IpCameraControllerWrapper? = null
    /**
     * A BehaviorSubject replays the latest ticket result, so an observer subscribing after the SDK
     * took its ticket still receives true.
     */
    private val ticketReadySubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * A PublishSubject delivers a registered camera only to observers subscribed at that moment;
     * nothing is replayed.
     */
    private val cameraRegistrySubject: PublishSubject<RegisterCameraData> = PublishSubject.create()

    private var bindSession: String? = null

    fun initDoorbell(application: Application) {
        if (appFeature.hasBriririoDoorbell()) {
            logDebug("Doorbell feature enabled")


            //Starting up Briririo SDK
            SessionManager.getInstance().init2(application)
            SessionManager.getInstance().setDebugLevel(3)
            BleHelper.init(application, true)


            //If we saved a Certificate previously and its not expired, then use it
            loadSavedCertificate(application)


            //If the day toggle or the remote auth data changes then
            //check whether a new certificate is needed
            val tick = systemListener.dayToggleSubject

            // distinctUntilChanged stops a repeated, equal auth state from triggering another
            // certificate check.
            val fireRemoteIdData = fireRemoteId.stateSubject.distinctUntilChanged()
            // combineLatest emits only once both the day toggle and the auth state have emitted,
            // then on every later change of either. switchMap drops an unfinished ticket request
            // when a newer change arrives.
            val compoundMap = Observable.combineLatest(tick, fireRemoteIdData) { toggled, fire ->
                logTickChange(toggled, fire)
                return@combineLatest fire
            }.switchMap { authState -> fetchCertIfExpired(authState) }
            // Each ticket response goes to onCertificateReceived; when no fetch is needed the
            // inner stream is empty and nothing is delivered.
            subscribeObservableMain(compoundMap, { cert -> onCertificateReceived(application, cert) })
        } else {
            logDebug("Doorbell feature not enabled or system too old")
        }
    }

    private fun loadSavedCertificate(application: Application) {
        val briririoCert = sharedPreferencesStore.briririoCertificate

        // A missing certificate gets expiry 0, which any current time exceeds, so it is never used
        // at startup.
        val expiry = briririoCert?.expiryTimeEpocSeconds ?: 0L

        val nowEpocTime = (System.currentTimeMillis() / 1000)

        if (briririoCert != null && nowEpocTime < expiry) {
            logDebug("Using saved cert")
            initSdk(application, briririoCert.cert)
        }
    }

    //Logs when the day toggle or the logged in authentication data changes

    private fun logTickChange(
        tick: Boolean,
        fireRemoteIdData: AuthState
    ): AuthState {
        logDebug("tick changed to $tick and fireRemoteIdData changed to $fireRemoteIdData")
        return fireRemoteIdData
    }

    //Fetch another certificate from the backend if we dont have one or its expired
    //and the user is logged in

    private fun fetchCertIfExpired(fireRemoteIdData: AuthState): Observable<TicketResponse> {
        val briririoCert = sharedPreferencesStore.briririoCertificate

        val expiry = briririoCert?.expiryTimeEpocSeconds ?: 0L

        val nowEpocTime = (System.currentTimeMillis() / 1000)

        // A fetch needs a logged-in user plus an expired stored certificate (a missing one counts
        // as expiry 0) or one holding "Error"; expiry 1000 at time 1001 triggers a request.
        return if ((nowEpocTime > expiry || briririoCert?.cert == "Error") && fireRemoteIdData is AuthState.LoggedIn) {
            // Errors are logged and replaced by an empty stream, so the outer chain is not
            // terminated and a later tick or sign-in can retry.
            backendComms.getCameraTicket().toObservable()
                .doOnError { Timber.e(it) }
                .onErrorResumeNext(Observable.empty<TicketResponse>())
        }
        else {
            Observable.empty()
        }
    }

    //We got an updated certificate

    private fun onCertificateReceived(application: Application, cert: TicketResponse) {
        logDebug("Got updated certificate from the server")
        // A response of "Error" is dropped: nothing is stored and the SDK is not started again.
        if (cert.android != "Error") {
            //Only store a successful value
            val nowPlusXHours = (System.currentTimeMillis() / 1000) + 30 * 60 * 60
            sharedPreferencesStore.setBriririoCertificate(BriririoCertificate(cert.android, nowPlusXHours))
            initSdk(application, cert.android)
        }
    }

    //We now have a valid certificate so initialize the SDK with it
    //The ticket callback publishes the result on ticketReadySubject

    private fun initSdk(application: Application, cert: String) {
        SessionManager.getInstance().initTicket(object : TicketCallback {
            override fun getTicket(): String {
                return cert
            }

            override fun onSuccess() {
                // The HTTP client gets the session token before ticketReadySubject reports true.
                BriririoHttp.getInstance().initWithToken(SessionManager.getInstance().tokenInfo)
                ticketReadySubject.onNext(true)
            }

            override fun onFailure() {
                Timber.d("Ticket initialize failed")
                ticketReadySubject.onNext(false)
            }
        })
        // Any Throwable from starting the P2P SDK is logged and swallowed, so the ticket setup
        // above is left in place.
        try {
            ApiP2pCmdController.initSDK(application)
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    /**
     * Also called by pollBindResult; wraps the device and emits it on cameraRegistrySubject.
     */
    fun registerCamera(data: DeviceModel) {
        logDebug("registerCamera called")
        cameraRegistrySubject.onNext(RegisterCameraData(data))
    }

    fun disconnectCamera() {
        cameraController?.disconnect()
    }

    /**
     * Makes one request asking whether the session's device is bound. A network failure ends the
     * whole poll, while a response with a null body or null data leaves polling running for the
     * next tick.
     */
    private fun pollBindResult(session: String) {
        AddDeviceHttpHelper.getApplyBindResult(session).enqueue(object : Callback<BaseTResp<DeviceModel>> {
            override fun onFailure(call: Call<BaseTResp<DeviceModel>>, t: Throwable) {
                pollTimer?.dispose()
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<BaseTResp<DeviceModel>>,
                response: Response<BaseTResp<DeviceModel>>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val resp = response.body()
                    if (resp?.data != null) {
                        // Polling stops as soon as any data arrives, even if the checks below
                        // reject it, so a device with a null deviceId or modelCode is never
                        // registered.
                        pollTimer?.dispose()
                        logDebug((resp.data as Any))

                        if (resp.data?.deviceId == null) {
                            logDebug("queryForBindingResult successful but deviceId is null")
                            return
                        }
                        if (resp.data?.modelCode == null) {
                            logDebug("queryForBindingResult successful but modelCode is null")
                            return
                        }
                        logDebug("BindDevice Success")
                        resp.data?.let { registerCamera(it) }
                    }
                }
            }
        })
    }

    //Poll at 5 second intervals for 5 minutes

    private fun startPolling(session: String) {
        // Any earlier poll is disposed first, so only one session is polled at a time.
        pollTimer?.dispose()
        pollTimer = Observable.interval(1, 5, TimeUnit.SECONDS).subscribe { tick ->
            onPollTick(
                session,
                tick
            )
        }
    }

    private fun logDebug(data: Any) {
        Timber.tag(TAG).d(data.toString())
    }

    private fun onPollTick(session: String, tick: Long) {
        // The first tick comes after 1 second and then every 5 seconds; ticks 0 to 60 each send
        // one request (61 in all, about 1 + 60 * 5 = 301 seconds), and tick 61 ends the poll.
        if (tick > 60) {
            pollTimer?.dispose()
            logDebug("BindDevice Failure")
        } else {
            pollBindResult(session)
        }
    }

    fun generateQrCode(wifiSSID: String, wifiPassword: String, session: String): Bitmap? {
        logDebug("generateQrCode called")

        // The session arrives Base64 encoded; its decoded UTF-8 text goes into the QR payload,
        // while polling keeps the encoded form.
        val decodedBytes = Base64.decode(session, Base64.DEFAULT)
        val decodedSession = decodedBytes.toString(charset = Charsets.UTF_8)

        logDebug("base 64 $session decoded $decodedSession")


        val sessionManager = SessionManager.getInstance()
        val identity = sessionManager.tokenInfo.identity

        // Without an identity, the default locale's country is used only to pick the mode; the c
        // field still receives the null identity.
        val locale = identity ?: Locale.getDefault().country

        // When the session manager reports debug, locale "CN" gives mode 2 and any other gives 1;
        // otherwise the mode is 3.
        val mode = if (sessionManager.isDebug) {
            if (locale == "CN") 2 else 1
        } else
            3

        //Field names are the JSON keys read by the camera
        val wifiConfig = WifiConfig()
        wifiConfig.s = wifiSSID
        wifiConfig.p = wifiPassword
        wifiConfig.t = decodedSession
        wifiConfig.c = identity
        wifiConfig.r = mode
        // Gson leaves out null fields by default, so a null identity omits the c key.
        val json = gson.toJson(wifiConfig)

        //Start polling for result

        startPolling(session)

        // Polling has already started here, so it runs even if the QR bitmap comes back null.
        return createQrBitmap(json, 480, 480)
    }

    fun getCameraRegistrySubject(): PublishSubject<RegisterCameraData> {
        return cameraRegistrySubject
    }

    fun createTextureView(context: Context): TextureView {
        return CTextureView(context)
    }

    fun getTicketReadySubject(): BehaviorSubject<Boolean> {
        return ticketReadySubject
    }

    /** Emits once the SDK has taken its ticket. */
    fun frameworkInitialised(): Observable<Boolean> = ticketReadySubject.filter { it }

    /**
     * Create the QR code.
     */
    private fun createQrBitmap(contents: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        // ZXing encoding errors, such as invalid sizes or contents, give null instead of an
        // exception.
        val bitMatrix: BitMatrix = try {
            MultiFormatWriter().encode(
                contents,
                BarcodeFormat.QR_CODE,
                maxWidth,
                maxHeight,
                null
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return null
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }

        val width = bitMatrix.width
        val height = bitMatrix.height
        // One pixel per matrix cell, row-major: cell (x, y) lands at index y * width + x and is
        // black when the module is set.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, maxWidth, 0, 0, width, height)
        return bitmap
    }

    /**
     * Emits the QR bitmap on success and errors only on network failure. It completes empty when
     * the response is unsuccessful, has no session or yields no bitmap.
     */
    fun getQrCode(wifiName: String, wifiPassword: String): Maybe<Bitmap> {
        return Maybe.create { emitter ->
            logDebug("getQrCode called")
            AddDeviceHttpHelper.getApplyBindSession("").enqueue(object : Callback<BaseTResp<String>> {
                override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                    t.printStackTrace()
                    emitter.onError(t)
                }

                override fun onResponse(
                    call: Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {
                    logDebug("getQrCode onResponse")
                    val resp = response.body()
                    if (response.isSuccessful && resp != null) {
                        logDebug("getQrCode onResponse successful")
                        val queryForResultSession = resp.data ?: run {
                            emitter.onComplete()
                            return
                        }
                        logDebug("getQrCode onResponse $queryForResultSession")
                        logDebug(response.raw())
                        bindSession = queryForResultSession
                        // This call also starts polling for the new session's bind result.
                        val qrBitmap = generateQrCode(wifiName, wifiPassword, queryForResultSession)
                        if (qrBitmap != null) {
                            emitter.onSuccess(qrBitmap)
                        }
                        else{
                            emitter.onComplete()
                        }
                    }
                    else {
                        emitter.onComplete()
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "BriririoService"
    }
}
