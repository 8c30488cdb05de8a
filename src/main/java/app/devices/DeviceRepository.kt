package app.devices

import com.renrilin.advantage.membership.BaseRetrofit
import app.firebase.FireAuth
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

/**
 * Sends pin requests, the device list and the home states to the devices API,
 * using the current auth token; fails with an error when there is no token.
 */
class DeviceRepository(
    okHttpClient: OkHttpClient,
    private val fireAuth: FireAuth
) : BaseRetrofit(okHttpClient) {
    /**
     * BASIC logs request and response lines only, not headers or bodies.
     */
    private val logLevel = HttpLoggingInterceptor.Level.BASIC
    private val api: DeviceApi =
        createRetrofit(ApiClient.getBaseUrl(), logLevel).create(DeviceApi::class.java)


    fun generatePin(): Single<String> {
        Timber.d("pinGenerate called")
        // Token is read once per call; a null value yields an error Single instead of a request.
        val bearer = fireAuth.getBearerSubject().value
        return bearer?.let { api.generatePin(it) } ?: Single.error(Throwable("No auth token"))
    }


    /**
     * Same token check as generatePin; without a token no request is sent.
     */
    fun setDevices(devices: Devices): Single<String> {
        Timber.d("setDevices called")
        val bearer = fireAuth.getBearerSubject().value
        return bearer?.let { api.setDevices(it, devices) } ?: Single.error(Throwable("No auth token"))
    }

    fun setStates(homeStates: HomeStates): Single<String> {
        Timber.d("setStates called")
        val bearer = fireAuth.getBearerSubject().value
        return bearer?.let { api.setStates(it, homeStates) } ?: Single.error(Throwable("No auth token"))
    }


}
