/*
 * Downloads the subscription configuration, picks its test or release set by comparing a fixed app
 * version with the config's test version, and keeps that set's monthly and yearly price options.
 * The prices stay null until a Single from loadSubscriptionConfig succeeds and applyConfig runs.
 */
package com.renrilin.advantage

import com.renrilin.advantage.jsondata.RemoteConfig
import com.renrilin.advantage.membership.BaseRetrofit
import io.github.g00fy2.versioncompare.Version
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.http.GET

internal class SubscriptionRepository(private val httpClient: OkHttpClient) {

    var monthlyPrice: RemoteConfig.PriceOption? = null
    var yearlyPrice: RemoteConfig.PriceOption? = null
    private var selectedSet: RemoteConfig.SubscriptionInfo? = null

    /**
     * Prices change only when the Single succeeds, and only for a subscriber; an error leaves them
     * as they were.
     */
    fun loadSubscriptionConfig(): Single<RemoteConfig> {
        return SubscriptionConfigClient(httpClient).service.fetchConfig()
            .doOnSuccess { config -> applyConfig(config) }
    }

    private fun applyConfig(config: RemoteConfig) {
        val currentVersion = Version("15.1530")
        val testVersion = config.testAndroidAppVersion
        // The test set is only used when the version check against testAndroidAppVersion passes
        selectedSet = if (testVersion != null && currentVersion.isAtLeast(testVersion)) {
            config.testSet
        } else {
            config.releaseSet
        }

        val priceIDs = selectedSet?.subscriptionCost?.priceIDs
        var monthlyIndex = -1
        var yearlyIndex = -1
        // Types match by their first letter, and a later match overwrites an earlier one: the
        // types month, year, mini give monthlyIndex 2 and yearlyIndex 1.
        priceIDs?.forEachIndexed { index, item ->
            when {
                item?.type?.startsWith("m") == true -> monthlyIndex = index
                item?.type?.startsWith("y") == true -> yearlyIndex = index
            }
        }
        // With no match the earlier price is kept, not cleared.
        if (monthlyIndex != -1) {
            monthlyPrice = priceIDs?.get(monthlyIndex)
        }
        if (yearlyIndex != -1) {
            yearlyPrice = priceIDs?.get(yearlyIndex)
        }
    }

    interface SubscriptionConfigApi {
        @GET("subscriptionParametersMyAir5.json")
        fun fetchConfig(): Single<RemoteConfig>
    }

    class SubscriptionConfigClient(val httpClient: OkHttpClient) :
        BaseRetrofit(httpClient) {
        // The setting "strings.files.url" points it at another host (runs and tests: a local stand-in).
        private val baseUrl = System.getProperty("strings.files.url") ?: "https://aastringsv3.firebaseapp.com/"
        /**
         * The Retrofit service is created once for each client, from baseUrl.
         */
        val service: SubscriptionConfigApi = createRetrofit(baseUrl).create(
            SubscriptionConfigApi::class.java
        )
    }
}
