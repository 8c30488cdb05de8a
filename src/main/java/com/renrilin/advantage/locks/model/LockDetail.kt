package com.renrilin.advantage.locks.model

import b7.c_2

/**
 * Empty-string defaults give a no-argument instance a blank id and name.
 */
data class LockDetail(
    @c_2("id") val id: String = "",
    @c_2("name") val name: String = ""
)
