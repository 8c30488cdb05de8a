/*
 * Gson-mapped pairing of a tspId with its code.
 */
package com.renrilin.advantage.membership.model

import com.google.gson.annotations.SerializedName

data class TspCode(
    @field:SerializedName("tspId")
    val tspId: String,

    @field:SerializedName("code")
    val code: String
)
