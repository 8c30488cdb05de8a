/*
 * Relays the outcome of a Retrofit remote-unlock call to the AegisBusinessImpl listeners: a
 * network failure sends 22001 with the throwable, and a body whose code is 0 sends 23006 with its
 * msgId.
 */
package com.briririo.business.aegis.impl

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.RemoteUnlockResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteUnlockCallback(private val aegisBusiness: AegisBusinessImpl) : Callback<BaseTResp<RemoteUnlockResp>> {
    override fun onFailure(call: Call<BaseTResp<RemoteUnlockResp>>, t: Throwable) {
        aegisBusiness.notifyListeners(22001, t)
    }
    override fun onResponse(call: Call<BaseTResp<RemoteUnlockResp>>, response: Response<BaseTResp<RemoteUnlockResp>>) {
        val respBody = response.body()
        if (respBody != null && respBody.code == "0".toInt()) {
            aegisBusiness.notifyListeners(23006, respBody.data.msgId)
        } else {
            // This branch also runs when the body is null (Retrofit gives no body for non-2xx
            // replies), so 23005 can carry null.
            aegisBusiness.notifyListeners(23005, respBody)
            ViseLog.e("Get Aegis keys response data error")
        }
    }
}
