/*
 * Wraps a Retrofit OneShotService. Each public method builds a command string for the tablet, and
 * send packs it with rid and tspId into a OneShotRequest, returning the Single the service gives
 * back.
 */
package com.renrilin.advantage.appactions

import com.renrilin.advantage.appactions.model.OneShotRequest
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Sends one command to a wall tablet through the one-shot endpoint (setting "oneshot.url").
 */
class AirconService(client: OkHttpClient) {
    private val service: OneShotService = Retrofit.Builder()
        .baseUrl(System.getProperty("oneshot.url", OneShotConfig.oneShotUrl + "/"))
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(OneShotService::class.java)

    fun runScene(rid: String, tspId: String, sceneId: String, sceneName: String): Single<String> =
        send(rid, tspId, "runLightScene?json={\"id\":\"$sceneId\",\"name\":\"$sceneName\"}")

    fun setAirconPower(rid: String, tspId: String, on: Boolean): Single<String> =
        send(rid, tspId, "setAircon?json={\"ac1\":{\"info\":{\"state\":\"${if (on) "on" else "off"}\"}}}")

    fun controlGarage(rid: String, tspId: String, garageId: String, open: Boolean): Single<String> =
        send(rid, tspId, "setThing?json={\"id\":\"$garageId\",\"value\":${if (open) 100 else 0}}")

    private fun send(rid: String, tspId: String, command: String): Single<String> =
        service.sendOneShot(OneShotRequest(rid, tspId, command))
}
