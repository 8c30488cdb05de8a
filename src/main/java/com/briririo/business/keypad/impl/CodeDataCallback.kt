/*
 * Passes a successful, uncancelled response as a pair of strings, its code and its data, to one
 * lambda; failures are only printed and logged.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeDataCallback(
    private val callback: (String, String) -> Unit
) : Callback<BaseTResp<String>> {
    override fun onResponse(
        call: Call<BaseTResp<String>>,
        response: Response<BaseTResp<String>>
    ) {
        if (response.isSuccessful && !call.isCanceled) {
            // With a null body, the code is the text "null" (toString on a null receiver) and the
            // data is an empty string, so the lambda always gets two non-null strings.
            callback(
                response.body()?.code.toString(),
                response.body()?.data ?: ""
            )
        }
    }

    override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
    }
}
