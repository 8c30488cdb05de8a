package com.renrilin.advantage.locks.model

/**
 * notes defaults to null, so callers may omit it. The other four values must be given.
 */
data class SetLock(
    @field:b7.c_2("tspId")
    val tspId: String,

    @field:b7.c_2("bleId")
    val bleId: String,

    @field:b7.c_2("propertyId")
    val propertyId: String,

    @field:b7.c_2("lockState")
    val lockState: LockState,

    @field:b7.c_2("notes")
    val notes: String? = null
)
