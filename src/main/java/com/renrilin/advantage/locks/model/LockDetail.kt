/*
 * Lock id and name; LockDetailImport.toLockDetail builds one only when both are set.
 */
package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class LockDetail(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = ""
)
