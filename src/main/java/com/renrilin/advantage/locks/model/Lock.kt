/*
 * One lock's display state; only bleMac, displayName and reportedState lack defaults, so
 * batteryPercent otherwise starts at 100 and doorClosed at null.
 */
package com.renrilin.advantage.locks.model

data class Lock(
    val bleMac: String,
    val displayName: String,
    val reportedState: LockState?,
    val desiredState: LockState? = null,
    val batteryLow: Boolean = false,
    val batteryPercent: Int = 100,
    val doorClosed: Boolean? = null,
    val updatedTimestamp: Long = 0L,
    val propertyName: String = "",
    val propertyId: String = "",
    val lastAccessText: String = ""
)
