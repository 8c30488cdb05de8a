/*
 * Reduces a Retrofit call for a BaseResult to one Boolean: true for any 2xx status, false for a
 * non-2xx status or a transport failure.
 */
package cloud

import com.briririo.smarthome.data.BaseResult
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BaseResultCallback(callback: (Boolean) -> Unit): Callback<BaseResult<Any>> {
    val callback: (Boolean) -> Unit

    init {
        this.callback = callback
    }

    override fun onFailure(call: Call<BaseResult<Any>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
        callback.invoke(false)
    }

    override fun onResponse(call: Call<BaseResult<Any>>, response: Response<BaseResult<Any>>) {
        // The body is never read, so a 2xx whose payload reports an error still yields true.
        if (response.isSuccessful) {
            callback.invoke(true)
        }
        else
        {
            callback.invoke(false)
        }
    }

}
