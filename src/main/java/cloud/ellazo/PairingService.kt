/*
 * Sends TSP pairing codes to the membership service through Retrofit, using the bearer value that
 * FireAuth holds at call time.
 */
package cloud.ellazo

import app.firebase.FireAuth
import com.renrilin.advantage.membership.BaseRetrofit
import com.renrilin.advantage.membership.model.TspCode
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

class PairingService(okHttpClient: OkHttpClient, fireAuth: FireAuth) : BaseRetrofit(okHttpClient) {

    private val client = okHttpClient
    private val auth = fireAuth

    /**
     * Reads the same cloud.base.url property as the camera service, so one setting sends both
     * services to a single host.
     */
    private val api: MembershipApi =
        createRetrofit(
            System.getProperty("cloud.base.url") ?: "https://membershipv1-6dwj2vpyhq-uc.a.run.app",
            HttpLoggingInterceptor.Level.BASIC
        ).create<MembershipApi>(MembershipApi::class.java)


    fun getAuth(): FireAuth {
        return auth
    }

    fun getClient(): OkHttpClient {
        return client
    }

    fun pairTspWithCode(tspId: String, code: String): Single<String> {
        Timber.d("pairTspWithCode called")
        val token = auth.getBearerSubject().value
        // A null bearer value yields a failed Single and no request is made. Otherwise tspId and
        // code are sent together as one TspCode body.
        return if (token != null) {
            api.pairTspWithCode(token, TspCode(tspId, code))
        } else {
            Single.error(Throwable("No auth token"))
        }
    }
}
