/*
 * Maps a Retrofit call for a BaseTResp<String> to a (code, message) pair. On 2xx these are the
 * body's code and data as text; otherwise "404" with the HTTP status message, or with the
 * throwable's text on a transport failure.
 */
package cloud

import com.briririo.smarthome.data.BaseTResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeMessageCallback(callback: (String, String) -> Unit) : Callback<BaseTResp<String>> {
    val callback : (String, String) -> Unit
    init {
        this.callback = callback;
    }

    override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
        t.printStackTrace();
        ViseLog.i(Unit)

        callback.invoke("404", "$t");
    }

    override fun onResponse(call: Call<BaseTResp<String>>, response: Response<BaseTResp<String>>) {
        // A missing body or data arrives as the string "null" rather than as an error code.
        if (response.isSuccessful) {
            //get data result success
            callback.invoke(response.body()?.code.toString(),response.body()?.data.toString())
        }
        else {
            //error message return in here
            callback.invoke("404",response.message())
        }
    }


}
