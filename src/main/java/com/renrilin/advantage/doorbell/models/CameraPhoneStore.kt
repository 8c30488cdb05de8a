package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * store defaults to an empty map, so every key maps to a list.
 */
data class CameraPhoneStore(@c_2("store") val store: Map<String, List<CameraDetail>> = emptyMap())
