package com.renrilin.advantage.dealer

/**
 * One dealer as the dealer API answers for a dealer code: the code, the phone number shown to the
 * customer and the MD5 hash of the dealer's logo (which names the logo's version).
 */
data class DealerInfo(
    val code: String?,
    val phoneNumber: String?,
    val logoMd5Hash: String?
)
