package com.briririo.business.keypad.impl

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.KeypadMoveDownward
import com.vlog.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the move-downward request.
 */
class MoveDownwardCallback : Callback<BaseTResp<KeypadMoveDownward>> {

    /**
     * Response content is not examined. Only transport failures are observed, by logging.
     */
    override fun onResponse(
        call: Call<BaseTResp<KeypadMoveDownward>>,
        response: Response<BaseTResp<KeypadMoveDownward>>
    ) {
    }

    override fun onFailure(call: Call<BaseTResp<KeypadMoveDownward>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
    }
}
