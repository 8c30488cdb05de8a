/*
 * Polls fingerprint-entry progress on each timer tick and counts down a timeout that
 * KeyPadRequestImpl holds. Each doNext enqueues a progress query for queryKey. The nested callback
 * passes that query's body to impl.handleFingerprintProgressFor, and HTTP errors and failures
 * report KEYPAD_FINGERPRINT_COLLECTION_FAILED. The countdown, the progress timer and the
 * pending-call list all live in impl, so the poller shares that state with it.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.KeypadFingerProgressModel
import com.briririo.smarthome.network.KeypadHttpHelper
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FingerprintProgressPoller(
    private val queryKey: String,
    private val impl: KeyPadRequestImpl,
    private val callback: (Int, String, String) -> Unit,
    private val deviceKey: String
) : RxTimerUtil.IRxNext {

    class FingerprintProgressCallback(
        private val impl: KeyPadRequestImpl,
        private val queryKey: String,
        private val deviceKey: String,
        private val callback: (Int, String, String) -> Unit
    ) : Callback<BaseTResp<KeypadFingerProgressModel>> {
        override fun onResponse(
            call: Call<BaseTResp<KeypadFingerProgressModel>>,
            response: Response<BaseTResp<KeypadFingerProgressModel>>
        ) {
            if (response.isSuccessful && !call.isCanceled) {
                // The body may be null and is passed on as it is for impl to interpret.
                impl.handleFingerprintProgressFor(queryKey, deviceKey, response.body(), callback)
            } else {
                // A non-2xx or cancelled call reports failure with an empty detail string.
                callback(
                    0,
                    "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                    ""
                )
            }
        }

        override fun onFailure(
            call: Call<BaseTResp<KeypadFingerProgressModel>>,
            t: Throwable
        ) {
            t.printStackTrace()
            ViseLog.i(Unit)
            // The throwable's message, or an empty string, goes in the third argument.
            callback(
                0,
                "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                t.message ?: ""
            )
        }
    }

    /**
     * The tick index number is not used.
     */
    override fun doNext(number: Long) {
        val progressCall = KeypadHttpHelper.queryFbInputProgress(queryKey)
        progressCall.enqueue(
            FingerprintProgressCallback(
                impl,
                queryKey,
                deviceKey,
                callback
            )
        )
        // The countdown drops by one per tick, so a timeout of 3 reaches 0 and fires on the third
        // tick.
        impl.setEnterTimeout(impl.getEnterTimeout() - 1)
        if (impl.getEnterTimeout() <= 0) {
            impl.getProgressTimerFor().cancel()
            // That tick's query has already been enqueued, so a progress response can still arrive
            // after the timeout report.
            callback(0, "KEYPAD_FINGERPRINT_COLLECTION_TIMEOUT", "")
        }
        // Each query is tracked in impl.pendingCalls, including the one sent on the tick that
        // timed out.
        impl.pendingCalls.add(progressCall)
    }
}
