/*
 * Builds the Retrofit client for the dealer API. Gson converts the bodies and the RxJava 2 adapter
 * lets calls return Single.
 */
package com.renrilin.advantage.dealer

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The dealer API's address; the setting dealer.api.url (a system property) replaces it. */
const val DEALER_API_URL = "https://dealer-api.example/"

/**
 * Read on every call, so the property must be set before the API or a logo URL is built. Retrofit
 * requires the base URL to end with a slash.
 */
fun dealerApiUrl(): String = System.getProperty("dealer.api.url", DEALER_API_URL)

/** Builds the dealer API (Koin: `DealerApi(get())`) on the app's shared OkHttpClient. */
fun DealerApi(client: OkHttpClient): DealerApi = Retrofit.Builder()
    .baseUrl(dealerApiUrl())
    .client(client)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
    .create(DealerApi::class.java)
