/*
 * Treats a Group as offline for display only when its mode equals zero.
 */
package com.briririo.smarthome.data.feature

fun Group.showOffline(): Boolean {
    return mode == 0
}
