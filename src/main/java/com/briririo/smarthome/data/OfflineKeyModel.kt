/*
 * Both fields stay null when the response omits them.
 */
package com.briririo.smarthome.data

/** The lock's offline key (Base64) and tiny user id from the vendor cloud. */
class OfflineKeyModel {
    var offlineKey: String? = null
    var tinyuid: String? = null
}
