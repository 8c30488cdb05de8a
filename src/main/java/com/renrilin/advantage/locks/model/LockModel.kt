/*
 * Holds one lock's display data; desiredState may be null, but actualState never is.
 */
package com.renrilin.advantage.locks.model

data class LockModel(
    val name: String,
    val deviceId: String,
    val desiredState: LockState?,
    val actualState: LockState,
    val timeStampText: String,
    val lowBattery: Boolean
)
