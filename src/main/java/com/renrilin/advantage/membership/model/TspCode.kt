package com.renrilin.advantage.membership.model

/**
 * Both tspId and code are required and must not be null.
 */
data class TspCode(
    @field:b7.c_2("tspId")
    val tspId: String,

    @field:b7.c_2("code")
    val code: String
)
