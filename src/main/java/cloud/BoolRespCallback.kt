/*
 * Reduces a Retrofit call for a BaseTResp<String> to one Boolean: true for any 2xx status, false
 * for a non-2xx status or a transport failure.
 */
package cloud

import com.briririo.smarthome.data.BaseTResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BoolRespCallback(callback: (Boolean) -> Unit): Callback<BaseTResp<String>>  {
    val callback: (Boolean) -> Unit

    init {
        this.callback = callback;
    }

    override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
        t.printStackTrace();
        ViseLog.i(Unit)
        callback.invoke(false)
    }

    override fun onResponse(call: Call<BaseTResp<String>>, response: Response<BaseTResp<String>>) {
        // Only the HTTP status decides; the body's code and data are ignored, so a 2xx reporting
        // an error still gives true.
        if (response.isSuccessful) {
            //get data result success
            callback.invoke(true)
        }
        else {
            callback.invoke(false)
        }
    }

}
