package com.renrilin.advantage.firebase.model

import b7.c_2

/**
 * With no arguments, token is empty and allowedTsp has no entries.
 */
data class CustomTokenResult(
    @c_2("token")
    val token: String = "",
    @c_2("allowedTsp")
    val allowedTsp: Map<String, Boolean> = emptyMap()
)
