/*
 * Adapts WeatherUtility's area download to the generic DownloadCallback. downloadArea wraps the
 * listener in a CallbackForwarder, which relays onAreaLoaded to onSuccess and errors to onError
 * unchanged, so both arrive on the worker thread that WeatherUtility starts.
 */
package com.renrilin.advantage.weather

import android.content.Context
import com.renrilin.advantage.weather.room.db.WeatherLocation
import com.renrilin.advantage.weather.room.model.forecast.Area

class AreaDownloader {

    private class CallbackForwarder(private val listener: DownloadCallback<Area?>) :
        WeatherUtility.AreaCallback {
        override fun onAreaLoaded(area: Area?) {
            listener.onSuccess(area)
        }

        override fun onError(error: String?) {
            listener.onError(error)
        }
    }

    fun downloadArea(
        context: Context,
        observatory: WeatherLocation,
        listener: DownloadCallback<Area?>
    ) {
        WeatherUtility.downloadAreaData(context, observatory, CallbackForwarder(listener))
    }

    interface DownloadCallback<T> {
        fun onSuccess(data: T)
        fun onError(message: String?)
    }
}
