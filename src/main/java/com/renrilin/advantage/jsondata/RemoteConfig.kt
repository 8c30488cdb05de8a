/*
 * Gson model of a remote configuration payload: a test app version plus release and test sets,
 * each holding price info with display text, costs and a list of price options.
 */
package com.renrilin.advantage.jsondata

import com.google.gson.annotations.SerializedName

internal class RemoteConfig {
    /**
     * The key is fixed by SerializedName, so renaming a property leaves the JSON key unchanged.
     */
    @SerializedName("testAndroidAppVersion")
    var testAndroidAppVersion: String? = null

    @SerializedName("releaseSet")
    var releaseSet: SubscriptionInfo? = null

    @SerializedName("testSet")
    var testSet: SubscriptionInfo? = null

    internal class SubscriptionInfo {
        @SerializedName("subscriptionCost")
        var subscriptionCost: PriceInfo? = null
    }

    internal class PriceInfo {
        @SerializedName("message")
        var message: String? = null

        @SerializedName("yearlyText")
        var yearlyText: String? = null

        @SerializedName("monthlyText")
        var monthlyText: String? = null

        /**
         * This is the only non-nullable field here, and it starts empty so callers can iterate it
         * without a null check.
         */
        @SerializedName("priceIDs")
        var priceIDs: Array<PriceOption> = arrayOf()

        @SerializedName("yearlyCost")
        var yearlyCost: Double? = null

        @SerializedName("monthlyCost")
        var monthlyCost: Double? = null
    }

    class PriceOption {
        @SerializedName("cost")
        var cost: Double? = null

        @SerializedName("text")
        var text: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("priceID")
        var priceID: String? = null
    }
}
