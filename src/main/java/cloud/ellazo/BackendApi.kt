package cloud.ellazo

import com.renrilin.advantage.doorbell.models.CameraEvents
import com.renrilin.advantage.doorbell.models.CameraEventsRequest
import com.renrilin.advantage.doorbell.models.DeleteCameraData
import com.renrilin.advantage.doorbell.models.RegisterCameraData
import com.renrilin.advantage.doorbell.models.SetListenerResult
import com.renrilin.advantage.doorbell.models.TicketResponse
import com.renrilin.advantage.locks.model.Allowed
import com.renrilin.advantage.locks.model.SetLock
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The Cloud Run backend's endpoints; each call carries the Firebase bearer token. */
interface BackendApi {
    @GET("getCameraTicket")
    fun getCameraTicket(@Header("Authorization") token: String): Single<TicketResponse>

    @POST("deleteCamera")
    fun deleteCamera(@Header("Authorization") token: String, @Body data: DeleteCameraData): Single<String>

    @POST("generateCustomToken")
    fun generateCustomToken(@Header("Authorization") token: String, @Body tsps: TspList): Single<String>

    @POST("getCameraEvents")
    fun getCameraEvents(@Header("Authorization") token: String, @Body request: CameraEventsRequest): Single<CameraEvents>

    @POST("registerCamera")
    fun registerCamera(@Header("Authorization") token: String, @Body data: RegisterCameraData): Single<BackendResult>

    @POST("setAllowed")
    fun setAllowed(@Header("Authorization") token: String, @Body allowed: Allowed): Single<String>

    @POST("setLock")
    fun setLock(@Header("Authorization") token: String, @Body setLock: SetLock): Single<SetListenerResult>
}
