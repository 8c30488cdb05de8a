/*
 * Holds the nullable msgId of a remote unlock response.
 */
package com.briririo.smarthome.data

class RemoteUnlockResp(
        var msgId: String? = null
) {
        override fun toString(): String {
                return "RemoteUnlockResp(msgId=$msgId)"
        }
}
