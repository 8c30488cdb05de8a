/*
 * Immutable request payload holding a single dealer code string.
 */
package com.renrilin.advantage.dealer

data class DealerRequest(
    val dealerCode: String
)
