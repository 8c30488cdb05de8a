/*
 * Hands the body of a successful response to one lambda.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BaseRespCallback<T>(
    private val callback: (BaseTResp<T>) -> Unit
) : Callback<BaseTResp<T>> {
    override fun onResponse(
        call: Call<BaseTResp<T>>,
        response: Response<BaseTResp<T>>
    ) {
        // Only successful, uncancelled responses with a body reach callback.
        if (response.isSuccessful && !call.isCanceled) {
            // A null body is dropped, so the callback does not run for it.
            response.body()?.let(callback)
        }
    }

    /**
     * Failures are only printed and logged; the callback is never invoked here, so callers hear
     * nothing of them.
     */
    override fun onFailure(call: Call<BaseTResp<T>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
    }
}
