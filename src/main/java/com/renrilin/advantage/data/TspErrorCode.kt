/*
 * Gson maps the JSON string to the constant with exactly that name, and an unknown name becomes
 * null.
 */
package com.renrilin.advantage.data

/** The error the wall tablet reports in system.tspErrorCode; the JSON holds the constant's name. */
enum class TspErrorCode {
    noError, AA98, AA101, AA104, AA107, AA121, AA122, AA123, AA124, AA125, AA126, AA127, AA128, AA129,
    AA132, AA133, AA134, AA135
}
