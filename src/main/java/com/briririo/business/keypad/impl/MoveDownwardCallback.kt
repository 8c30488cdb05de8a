package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.success
import com.briririo.smarthome.network.KeypadHttpHelper
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the move-downward request, whose content is not examined. Given [block], it is the
 * callback of a request the keypad must then be told of through its gateway (adding a
 * fingerprint): once that request succeeded, sub command "4" (save the finger) goes down to [mac]
 * through [gatewayId], and [block] gets the answer's code and msg with the first request's data.
 */
class MoveDownwardCallback<T>(
    private val mac: String? = null,
    private val gatewayId: String? = null,
    private val block: ((String, String, String) -> Unit)? = null
) : Callback<BaseTResp<T>> {

    override fun onResponse(
        call: Call<BaseTResp<T>>,
        response: Response<BaseTResp<T>>
    ) {
        val block = block ?: return
        if (!response.isSuccessful || call.isCanceled) return
        val body = response.body()
        val data = body?.data?.toString() ?: ""
        if (body?.success != true) {
            block(body?.code.toString(), body?.msg ?: "", data)
            return
        }
        KeypadHttpHelper.sendMovesDownward(mac, gatewayId, "4").enqueue(object : Callback<BaseTResp<KeypadMoveDownward>> {
            override fun onResponse(call: Call<BaseTResp<KeypadMoveDownward>>, response: Response<BaseTResp<KeypadMoveDownward>>) {
                if (response.isSuccessful) block(response.body()?.code.toString(), response.body()?.msg ?: "", data)
                else block("404", response.message(), data)
            }

            override fun onFailure(call: Call<BaseTResp<KeypadMoveDownward>>, t: Throwable) {
                t.printStackTrace()
                block("404", t.message ?: "", data)
            }
        })
    }

    override fun onFailure(call: Call<BaseTResp<T>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
        block?.invoke("404", t.message ?: "", "")
    }
}
