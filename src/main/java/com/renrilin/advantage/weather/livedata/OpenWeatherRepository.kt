package com.renrilin.advantage.weather.livedata

import com.renrilin.advantage.weather.openweatherapi.WeatherApi
import com.renrilin.advantage.weather.openweatherapi.WeatherCondition
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OpenWeatherRepository {

    private val TAG = OpenWeatherRepository::class.java.simpleName

    /******** USING RETROFIT TO DOWNLOAD DATA **********/

    // our Retrofit variables
    private val weatherApi: WeatherApi

    /**
     * Retrofit requires the base URL to end in a slash. The relative paths in WeatherApi resolve
     * against it.
     */
    init {
        // create an instance of our Retrofit builder, this is needed to call web services
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(System.getProperty("openweather.url", WeatherApi.BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())

        // get a service representation
        weatherApi = retrofitBuilder.build().create(WeatherApi::class.java)
    }

    interface ForecastListener<T> {
        // callback to state the functionality within completed, returns weather object ready for UI update
        fun onSuccess(data: T?)

        // callback to state the functionality within completed, returns error message
        fun onError()
    }

    fun fetchWeatherForecast(lat: Double, lon: Double, listener: ForecastListener<WeatherCondition>) {
        // The call is asynchronous. On Android, Retrofit delivers the listener callbacks on the
        // main thread.
        val requestCallback = weatherApi.getWeatherForecast(lat, lon, "YOUR_OPENWEATHERMAP_API_KEY")
        requestCallback.enqueue(RetrofitCallback(listener))
    }

    /**********************************
     * PRIVATE FUNCTIONS TO PROCESS DATA
     */

    /* callback to state the functionality within completed,
     * returns weather object ready for UI update */

    private class RetrofitCallback<T : Any>(val listener: ForecastListener<T>) : Callback<T> {

        override fun onFailure(call: Call<T>, t: Throwable) {
            listener.onError()
        }

        /**
         * onResponse fires for any HTTP status. On a non-2xx reply body() is null, so onSuccess
         * can receive null.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            listener.onSuccess(response.body())
        }
    }
}
