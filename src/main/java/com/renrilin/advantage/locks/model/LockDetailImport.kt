package com.renrilin.advantage.locks.model

import b7.c_2

data class LockDetailImport(
    @c_2("id") var id: String? = null,
    @c_2("name") var name: String? = null
) {
    /** Returns null unless both id and name are set. */
    fun toLockDetail(): LockDetail? {
        // Locals are needed because var properties cannot be smart-cast to non-null.
        val i = id ?: return null
        val n = name ?: return null
        return LockDetail(i, n)
    }
}
