package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * android has a default, so TicketResponse() can be built with no argument.
 */
data class TicketResponse(@c_2("android") val android: String = "")
