/*
 * Takes the auth result. On code "0" it applies the credentials to the helper, asks for the
 * playback URL and may cache the credentials. Any other code goes straight to urlCallback with
 * eventPid and an empty URL.
 */
package cloud

import app.cloud.playback.CloudPlayRequestImpl
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.smarthome.data.AWSAuthInfoModel
import com.briririo.smarthome.data.PlayBackParamBean

class AwsAuthLambda(val helper: CloudPlayRequestImpl,
                    val playBackParam: PlayBackParamBean,
                    urlCallback: (String, String, String) -> Unit) : (String, AWSAuthInfoModel?) -> Unit {

    val urlCallback: (String, String, String) -> Unit

    init {
        this.urlCallback = urlCallback
    }

    override fun invoke(code: String, authData: AWSAuthInfoModel?) {
        if (code == "0") {
           helper.applyAuthInfo(authData)
            helper.requestPlayBackUrl(authData, playBackParam, urlCallback)
            // Caching needs a positive exp; a missing exp counts as -1 and skips it. With exp
            // 1200, the stored auth time is 1200000.
            if((authData?.exp ?: -1L) > 0){
                // Without a streamRegion the model is not stored, but the auth time below still
                // is.
                playBackParam.streamRegion?.let { MKDataUtil.putAWSAuthModel(it, authData) }
                MKDataUtil.putAWSAuthTime(authData?.exp?.times(1000))
            }

        } else {
            //authorization get failed ,send event back
           urlCallback.invoke(playBackParam.eventPid, code, "")
        }
    }
}
