package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class LockDetailImport(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null
) {
    /** Returns null unless both id and name are set. */
    fun toLockDetail(): LockDetail? {
        // Locals are needed because var properties cannot be smart-cast to non-null.
        val i = id ?: return null
        val n = name ?: return null
        return LockDetail(i, n)
    }
}
