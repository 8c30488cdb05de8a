package com.renrilin.advantage.locks.model

import b7.c_2

/**
 * allowed has no default, so every instance must supply a list.
 */
data class Allowed(
    @c_2("allowed") val allowed: List<AllowedDevice>,
    @c_2("notes") val notes: String? = null
)
