package com.renrilin.advantage.jsondata

/**
 * Every field is nullable and starts as null, so callers must handle a config with any part
 * missing.
 */
internal class RemoteConfig {
    @b7.c_2("testAndroidAppVersion")
    var testAndroidAppVersion: String? = null

    /**
     * releaseSet and testSet share one shape; nothing here picks between them.
     */
    @b7.c_2("releaseSet")
    var releaseSet: SubscriptionInfo? = null

    @b7.c_2("testSet")
    var testSet: SubscriptionInfo? = null

    internal class SubscriptionInfo {
        @b7.c_2("subscriptionCost")
        var subscriptionCost: PriceInfo? = null
    }

    internal class PriceInfo {
        @b7.c_2("message")
        var message: String? = null

        @b7.c_2("yearlyText")
        var yearlyText: String? = null

        @b7.c_2("monthlyText")
        var monthlyText: String? = null

        /**
         * Defaults to an empty array rather than null.
         */
        @b7.c_2("priceIDs")
        var priceIDs: Array<PriceOption> = arrayOf()

        @b7.c_2("yearlyCost")
        var yearlyCost: Double? = null

        @b7.c_2("monthlyCost")
        var monthlyCost: Double? = null
    }

    class PriceOption {
        @b7.c_2("cost")
        var cost: Double? = null

        @b7.c_2("text")
        var text: String? = null

        @b7.c_2("type")
        var type: String? = null

        @b7.c_2("priceID")
        var priceID: String? = null
    }
}
