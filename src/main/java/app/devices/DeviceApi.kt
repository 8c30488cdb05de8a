package app.devices

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The Google Home backend: linking PIN, device list and states; replies are JSON text. */
interface DeviceApi {
    @POST("generatePin")
    fun generatePin(@Header("Authorization") token: String): Single<String>

    @POST("setDevices")
    fun setDevices(@Header("Authorization") token: String, @Body devices: Devices): Single<String>

    @POST("setStates")
    fun setStates(@Header("Authorization") token: String, @Body homeStates: HomeStates): Single<String>
}
