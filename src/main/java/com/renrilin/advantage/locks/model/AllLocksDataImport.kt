/*
 * Gson-mapped lock listing payload: an optional "locks" list plus optional "message" text.
 */
package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class AllLocksDataImport(
    @SerializedName("locks")
    val locks: List<LockDetailImport>? = emptyList(),
    @SerializedName("message")
    val message: String? = null
)
