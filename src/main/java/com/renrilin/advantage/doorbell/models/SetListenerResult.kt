package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * result is kept as a raw String and is not parsed here.
 */
data class SetListenerResult(@c_2("result") val result: String)
