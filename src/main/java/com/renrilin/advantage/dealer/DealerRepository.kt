/*
 * Reads each product's dealer code from MasterStore and answers from the JSON cached in
 * SharedPreferencesStore. A background dealer API call refreshes that cache. The refresh only
 * writes the preferences, so a caller sees the new details on a later call.
 */
package com.renrilin.advantage.dealer

import com.google.gson.Gson
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.jsondata.MasterStore
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Dealer details for the dealer code (logo PIN) of each product, from the dealer API. Each
 * product's answer is kept in SharedPreferencesStore and fetched again once a day, when the
 * product's code changes, or after the cache is cleared.
 */
class DealerRepository(
    private val dealerApi: DealerApi,
    private val preferences: SharedPreferencesStore,
    private val gson: Gson
) {
    /** Asks the dealer API about one dealer code. */
    fun getDealerInfo(dealerCode: String): Single<DealerInfo> =
        dealerApi.fetchDealerInfo(DealerRequest(dealerCode), API_KEY)

    /**
     * The stored details of the product's dealer, or null when none are stored for its current
     * code; starts a fetch in the background when they are missing or old.
     */
    fun getDealerInfo(productType: ProductType): DealerInfo? {
        // With no code set for the product, there is no lookup and no fetch.
        val code = dealerCode(productType)
        if (code.isNullOrEmpty()) return null
        // Details stored for an earlier code are ignored, so a changed code reads as missing.
        val stored = preferences.getDealerInfo(productType)?.let { gson.fromJson(it, DealerInfo::class.java) }
            ?.takeIf { it.code == code }
        // Example: details saved 25 hours ago are past REFRESH_MS, so they are returned now and
        // fetched again in the background; at 23 hours no fetch starts.
        if (stored == null || System.currentTimeMillis() - preferences.getDealerLastUpdated(productType) > REFRESH_MS) {
            // Returns without waiting. Each call made while the data is old or missing starts its
            // own fetch.
            getDealerInfo(code).subscribeOn(Schedulers.io()).subscribe({ info ->
                preferences.saveDealerInfo(productType, gson.toJson(info))
                preferences.saveDealerLastUpdated(System.currentTimeMillis(), productType)
            }, { Timber.e(it, "Error fetching dealer info") })
        }
        return stored
    }

    /** True clears every product's stored dealer details, so the next read fetches them again. */
    fun setClearCache(clearCache: Boolean) {
        // false leaves the stored details untouched.
        if (clearCache) ProductType.values().forEach { preferences.saveDealerInfo(it, null) }
    }

    /** A product just set up (enabled) gets its dealer details fetched again on the next read. */
    fun setProductEnabled(productType: ProductType, enabled: Boolean) {
        // A last-updated time of 0 makes the age exceed REFRESH_MS, so the next read refetches;
        // passing false changes nothing.
        if (enabled) preferences.saveDealerLastUpdated(0L, productType)
    }

    /**
     * Reads the code while holding the MasterStore class monitor, so it does not interleave with
     * other code synchronized on that class.
     */
    private fun dealerCode(productType: ProductType): String? = synchronized(MasterStore::class.java) {
        val system = MasterStore.getInstance().masterData.system
        when (productType) {
            ProductType.MY_AIR -> system.logoPIN
            ProductType.MY_LIGHTS -> system.myLightsLogoPIN
            ProductType.MY_PLACE -> system.myPlaceLogoPIN
        }
    }

    companion object {
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms.
         */
        private const val REFRESH_MS = 24 * 60 * 60 * 1000L

        /** The app's key for the dealer API is not in this tree; the local stand-in takes any key. */
        private const val API_KEY = ""
    }
}
