/*
 * Wraps a Retrofit client for the backend's camera, lock and token endpoints and returns each call
 * as an RxJava Single. The API is built once from the shared OkHttpClient when the service is
 * constructed. Most methods read the current bearer value from the FireAuth subject and pass it as
 * the first argument. When that value is null, they return a failed Single and never reach the
 * network. The same client and auth objects are handed back through getters so other code can
 * reuse them.
 */
package cloud.ellazo

import app.firebase.FireAuth
import com.renrilin.advantage.doorbell.models.CameraEvents
import com.renrilin.advantage.doorbell.models.CameraEventsRequest
import com.renrilin.advantage.doorbell.models.DeleteCameraData
import com.renrilin.advantage.doorbell.models.RegisterCameraData
import com.renrilin.advantage.doorbell.models.SetListenerResult
import com.renrilin.advantage.doorbell.models.TicketResponse
import com.renrilin.advantage.locks.model.Allowed
import com.renrilin.advantage.locks.model.SetLock
import com.renrilin.advantage.membership.BaseRetrofit
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

class CameraService(okHttpClient: OkHttpClient, fireAuth: FireAuth) : BaseRetrofit(okHttpClient) {

    private val client = okHttpClient
    private val auth = fireAuth

    /**
     * The base URL is read once, at construction, from the cloud.base.url system property when it
     * is set. BASIC logging records only the request and response lines.
     */
    private val api: BackendApi =
        createRetrofit(
            // A run or test points the cloud services at a local stand-in with -Dcloud.base.url
            System.getProperty("cloud.base.url") ?: "https://backendv1-6dwj2vpyhq-uc.a.run.app",
            HttpLoggingInterceptor.Level.BASIC
        ).create<BackendApi>(BackendApi::class.java)


    fun getCameraTicket(): Single<TicketResponse> {
        Timber.d("getCameraTicket called")
        // The token is sampled when this method runs, not when the Single is subscribed, so a
        // later sign-in does not change a Single that was already returned.
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.getCameraTicket(token)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }

    fun deleteCamera(deleteCameraData: DeleteCameraData): Single<String> {
        Timber.d("deleteCamera called")
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.deleteCamera(token, deleteCameraData)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }

    fun generateCustomToken(token: String, requestedTSPs: TspList): Single<String> {
        Timber.d("generateCustomToken called")
        // Uses the caller's token directly and skips the auth subject, so no null check happens
        // here.
        return api.generateCustomToken(token, requestedTSPs)
    }

    fun getCameraEvents(cameraEventsRequest: CameraEventsRequest): Single<CameraEvents> {
        Timber.d("getCameraEvents called")
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.getCameraEvents(token, cameraEventsRequest)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }

    fun getAuth(): FireAuth {
        return auth
    }

    fun getClient(): OkHttpClient {
        return client
    }

    fun registerCamera(cameraData: RegisterCameraData): Single<BackendResult> {
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.registerCamera(token, cameraData)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }

    fun setAllowed(allowed: Allowed): Single<String> {
        Timber.d("setAllowed called")
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.setAllowed(token, allowed)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }

    fun setLock(setLock: SetLock): Single<SetListenerResult> {
        Timber.d("setLock called")
        val token = auth.getBearerSubject().value
        return if (token != null) {
            api.setLock(token, setLock)
        } else {
            Single.error(Throwable("No auth token"))
        }
    }
}
