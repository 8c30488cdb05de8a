package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * The expiry property name carries a Seconds suffix that its annotation value lacks.
 */
data class BriririoCertificate (
    @c_2("cert")
    val cert: String,
    @c_2("expiryTimeEpoc")
    val expiryTimeEpocSeconds: Long
)
