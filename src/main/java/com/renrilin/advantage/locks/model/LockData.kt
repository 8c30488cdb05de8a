/*
 * Pairs an AccountStatus with the list of Lock entries it accompanies.
 */
package com.renrilin.advantage.locks.model

data class LockData(
    val accountStatus: AccountStatus,
    val locks: List<Lock>
)
