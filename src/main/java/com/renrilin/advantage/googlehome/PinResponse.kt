/*
 * Carries a single optional pin string, which is null unless one is supplied.
 */
package com.renrilin.advantage.googlehome

data class PinResponse(val pin: String? = null)
