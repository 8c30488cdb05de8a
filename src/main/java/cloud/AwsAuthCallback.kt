/*
 * Turns a Retrofit result for an AWS auth request into a (code, data) pair for a Kotlin function
 * of the type AwsAuthLambda implements. A transport failure or a non-2xx status both give code
 * "404" with null data.
 */
package cloud

import com.briririo.smarthome.data.AWSAuthInfoModel
import com.briririo.smarthome.data.BaseTResp
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AwsAuthCallback(callback: (String, AWSAuthInfoModel?) -> Unit) : Callback<BaseTResp<AWSAuthInfoModel>> {

    val callback: (String, AWSAuthInfoModel?) -> Unit

    init {
        this.callback = callback
    }


    override fun onFailure(call: Call<BaseTResp<AWSAuthInfoModel>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)

        callback.invoke("404", null)
    }

    override fun onResponse(call: Call<BaseTResp<AWSAuthInfoModel>>,
                   response: Response<BaseTResp<AWSAuthInfoModel>>) {

        // On 2xx the body's own code is passed as text, so a missing body gives the code "null",
        // not "404".
        if (response.isSuccessful) {
            //get data result success
            callback.invoke(response.body()?.code.toString(), response.body()?.data)
        } else {
            callback.invoke("404", null)
        }
    }

}
