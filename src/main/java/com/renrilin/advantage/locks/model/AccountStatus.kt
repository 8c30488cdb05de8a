/*
 * Only these two values exist, so any account whose data has not arrived counts as OFFLINE.
 */
package com.renrilin.advantage.locks.model

/** Whether the lock account's data has been received (REGISTERED) or not (OFFLINE). */
enum class AccountStatus {
    OFFLINE,
    REGISTERED
}
