/*
 * Gson-mapped wrapper that carries only a tspId under the JSON key tspId.
 */
package com.renrilin.advantage.membership.model

import com.google.gson.annotations.SerializedName

data class TspData(
    @field:SerializedName("tspId")
    val tspId: String
)
