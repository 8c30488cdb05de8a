/*
 * Pairs a lock's device id with its offline key.
 */
package com.briririo.smarthome.data

/** One lock's offline key in the session ticket (TokenVo.oflKeys). */
class OfKeyResult {
    var devicePid: String? = null
    var key: String? = null
}
