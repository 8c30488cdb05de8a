/*
 * Handles the unbind-gateway answer and, on success, starts the follow-up fingerprint-entry
 * polling. A body not marked success goes to onError with its code and msg. A successful body
 * gives its executeKey to onSuccess. If that body also carries a msgId, the poll timeout is read
 * from impl and polling starts for that msgId and deviceKey, with onError as its error path.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.KeypadUnbindGateway
import com.briririo.smarthome.data.success
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnbindGatewayCallback(
    private val onSuccess: (String) -> Unit,
    private val onError: (String, String) -> Unit,
    private val impl: KeyPadRequestImpl,
    private val deviceKey: String,
) : Callback<BaseTResp<KeypadUnbindGateway>> {

    override fun onResponse(
        call: Call<BaseTResp<KeypadUnbindGateway>>,
        response: Response<BaseTResp<KeypadUnbindGateway>>
    ) {
        // A non-2xx or cancelled response calls neither lambda.
        if (response.isSuccessful && !call.isCanceled) {

            // A null body also lands here, and onError then gets "null" for both the code and the
            // message.
            if (response.body()?.success != true) {
                onError(
                    response.body()?.code.toString(),
                    response.body()?.msg.toString()
                )
            } else {
                // onSuccess runs before polling starts; it gets an empty key if executeKey is
                // missing.
                onSuccess(response.body()?.data?.executeKey ?: "")

                val msgId = response.body()?.data?.msgId

                msgId?.let {
                    val timeout = impl.getPollTimeout()
                    impl.startFingerEnterPollingFor(timeout, msgId, deviceKey, onError)
                }

            }
        }
        
    }

    override fun onFailure(call: Call<BaseTResp<KeypadUnbindGateway>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
        // A cancelled call stays silent; any other failure reports code "404" with the throwable's
        // message.
        if (!call.isCanceled) {
            onError("404", t.message ?: "")
        }
    }
}
