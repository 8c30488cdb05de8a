/*
 * Passed to the poll as its block, so invoke runs for each report the poll makes. It reports to
 * block as (numeric code, result key, message).
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import retrofit2.Response

/**
 * The end of the poll for the keypad's answer to the enter-fingerprint command ([response]): code
 * "0" reports the entry stage to [block] and starts polling the enrolment progress of [mac]
 * through [gatewayId]; any other code reports a failed collection, 999 (no answer) a timed-out one.
 */
class FingerprintCollectionHandler(
    private val block: Function3<in Int, in String, in String, Unit>,
    private val response: Response<BaseTResp<String>>,
    private val impl: KeyPadRequestImpl,
    private val mac: String,
    private val gatewayId: String
) : (String, String) -> Unit {

    override fun invoke(code: String, msg: String) {
        if (code == "0") {
            // On success the message comes from the enter command's own response, not from the
            // poll's msg.
            block.invoke(0, "KEYPAD_ENTER_FINGERPRINT_STAGE", response.body()?.msg ?: "")
            impl.keyPadContinueFingerprintEntry(mac, "", gatewayId)
        } else {
            val result = if (code == "999") "KEYPAD_FINGERPRINT_COLLECTION_TIMEOUT" else "KEYPAD_FINGERPRINT_COLLECTION_FAILED"
            // A code that is not a number, such as "null" from a missing body, is reported as 0
            // with the FAILED key. "999" is reported as 999 with the TIMEOUT key.
            block.invoke(code.toIntOrNull() ?: 0, result, msg)
        }
    }
}
