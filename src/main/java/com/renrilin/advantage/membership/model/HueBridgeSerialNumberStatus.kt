/*
 * Three outcomes of the serial number check: valid, not valid, or Offline.
 */
package com.renrilin.advantage.membership.model

/** Result of checking a Philips Hue bridge serial number. */
enum class HueBridgeSerialNumberStatus {
    SerialNumberValid,
    SerialNumberNotValid,
    Offline
}
