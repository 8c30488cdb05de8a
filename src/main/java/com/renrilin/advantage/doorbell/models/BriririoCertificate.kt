/*
 * Gson maps the JSON keys cert and expiryTimeEpoc into a certificate string and a Long expiry.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class BriririoCertificate (
    @SerializedName("cert")
    val cert: String,
    @SerializedName("expiryTimeEpoc")
    val expiryTimeEpocSeconds: Long
)
