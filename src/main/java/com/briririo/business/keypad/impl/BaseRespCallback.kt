package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.vlog.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BaseRespCallback(
    private val callback: (BaseTResp<String>?) -> Unit
) : Callback<BaseTResp<String>> {
    override fun onResponse(
        call: Call<BaseTResp<String>>,
        response: Response<BaseTResp<String>>
    ) {
        // Only successful, uncancelled responses reach callback, and the body may still be null.
        if (response.isSuccessful && !call.isCanceled) {
            callback(response.body())
        }
    }

    /**
     * Failures are only logged; callback never runs.
     */
    override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
    }
}
