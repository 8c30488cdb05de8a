package com.renrilin.advantage.locks.model

import b7.c_2

/**
 * locks is nullable, so an explicit null overrides the empty-list default.
 */
data class AllLocksDataImport(
    @c_2("locks")
    val locks: List<LockDetailImport>? = emptyList(),
    @c_2("message")
    val message: String? = null
)
