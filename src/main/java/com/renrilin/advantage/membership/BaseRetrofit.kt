/*
 * Builds a Retrofit instance per base URL on top of an injected OkHttpClient. It derives a client
 * with its own dispatcher, fixed timeouts, logging and a User-Agent header, then attaches scalar
 * and Gson converters and the RxJava 2 call adapter.
 */
package com.renrilin.advantage.membership

import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

abstract class BaseRetrofit(private val okHttp: OkHttpClient) {

    fun createRetrofit(
        baseUrl: String,
        logLevel: Level = Level.BASIC
    ): Retrofit {

        // A fresh dispatcher per call limits each derived client to one concurrent request per
        // host, so calls to the same host queue up behind each other.
        val dispatcher = Dispatcher().apply { this.maxRequestsPerHost = 1 }
        // newBuilder leaves the injected client unchanged, while the derived client shares its
        // connection pool.
        val okHttpClient = okHttp
            .newBuilder()
            .dispatcher(dispatcher)
            .connectTimeout(MembershipConstants.TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(MembershipConstants.TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(MembershipConstants.TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    this.level = logLevel
                }
            )
            // Tag every request with the app's User-Agent
            .addNetworkInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("User-Agent", "15.1530")
                        .build()
                )
            }
            .build()

        // Converter order matters: scalars comes first so that plain String and primitive bodies
        // are not handed to Gson.
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .build()
    }
}
