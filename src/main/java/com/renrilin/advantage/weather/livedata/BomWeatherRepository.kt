/*
 * Fetches current observations through Retrofit. The constructor builds BomObservationApi from the
 * bom.url system property or the API's default base URL, with BASIC request logging.
 * requestWeatherByLocation finds the nearest station in the secondary list and enqueues a request
 * that reports through ObservationListener. fetchObservation instead returns an Rx Single for the
 * caller to subscribe to.
 */
package com.renrilin.advantage.weather.livedata

import com.renrilin.advantage.membership.BaseRetrofit
import com.renrilin.advantage.weather.LocationData
import com.renrilin.advantage.weather.WeatherUtility
import com.renrilin.advantage.weather.retrofit.BomObservationApi
import com.renrilin.advantage.weather.room.model.observations.BomObservation
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class BomWeatherRepository(val okHttpClient: OkHttpClient) : BaseRetrofit(okHttpClient) {

    /** USING RETROFIT TO DOWNLOAD DATA **/
    private val bomApi: BomObservationApi

    interface ObservationListener<T> {
        // callback to state the functionality within completed, returns weather object ready for UI update
        fun onSuccess(data: T?)

        // callback to state the functionality within completed, returns error message
        fun onError()
    }

    init {
        // get a service representation
        bomApi = createRetrofit(
            System.getProperty("bom.url", BomObservationApi.BASE_URL),
            HttpLoggingInterceptor.Level.BASIC
        ).create(BomObservationApi::class.java)
    }

    fun requestWeatherByLocation(
        lat: Double,
        lon: Double,
        listener: ObservationListener<BomObservation>
    ) {
        // When no station is found, only a log line is written and the listener is never called.
        val observatory =
            WeatherUtility.findNearestObservatory(lat, lon, LocationData.LIST_TYPE_SECONDARY)
        if (null != observatory) {
            bomApi.fetchObservation(observatory.parent, observatory.subParent)
                .enqueue(RetrofitCallbackString(listener))
        } else {
            Timber.wtf("requestWeatherDataByLocation: failed!")
        }
    }

    fun fetchObservation(idw: String, subIDW: String): Single<BomObservation> {
        Timber.i("idw - $idw, subIDW - $subIDW")

        // Returns the Single without subscribing; the request runs when the caller subscribes to
        // it.
        return bomApi.fetchObservationRx(idw, subIDW)
    }

    private class RetrofitCallbackString(val listener: ObservationListener<BomObservation>) :
        Callback<BomObservation> {

        override fun onFailure(call: Call<BomObservation>, t: Throwable) {
            listener.onError()
        }

        override fun onResponse(call: Call<BomObservation>, response: Response<BomObservation>) {
            // Retrofit calls onResponse for any HTTP reply, so an error status reaches onSuccess
            // with a null body; onError covers only failures where no response arrived.
            listener.onSuccess(response.body())
        }
    }
}
