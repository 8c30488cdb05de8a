package cloud.ellazo

import com.renrilin.advantage.membership.model.TspCode
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The membership service's endpoint for redeeming a code; the reply text is "Success" or a reason. */
interface MembershipApi {
    @POST("pairTspWithCode")
    fun pairTspWithCode(@Header("Authorization") token: String, @Body tspCode: TspCode): Single<String>
}
