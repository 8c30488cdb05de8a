package com.renrilin.advantage.membership.model

/**
 * Holds only the tspId, which must not be null.
 */
data class TspData(
    @field:b7.c_2("tspId")
    val tspId: String
)
