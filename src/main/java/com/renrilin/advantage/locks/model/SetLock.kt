/*
 * Gson maps each field to the same JSON key, pairing a lock's tspId, bleId and propertyId with the
 * lockState to apply.
 */
package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class SetLock(
    @field:SerializedName("tspId")
    val tspId: String,

    @field:SerializedName("bleId")
    val bleId: String,

    @field:SerializedName("propertyId")
    val propertyId: String,

    @field:SerializedName("lockState")
    val lockState: LockState,

    @field:SerializedName("notes")
    val notes: String? = null
)
