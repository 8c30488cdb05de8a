/*
 * Requests a bind session from the server and reports the outcome to registered listeners as a
 * numeric action code plus a payload. getSessionId first checks the session's token info and, if
 * it is missing, reports -90014 at once. Otherwise it enqueues an asynchronous request whose
 * callbacks report 21001, 13009 or 13008. All outcomes go through one shared listener list, which
 * registration appends to once per listener and unregistration removes from.
 */
package com.briririo.business.adddevice.addqrcode.impl

import com.briririo.api.lab.BriririoHttp
import com.briririo.api.lab.listener.OnBusinessListener
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.business.adddevice.addqrcode.interf.AddQrCodeBusinessInterface
import com.briririo.business.adddevice.base.impl.BaseBleBusinessImpl
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.network.api.DeviceService
import com.vise.log.ViseLog
import app.session.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class AddQrCodeBusinessImpl :  BaseBleBusinessImpl(), AddQrCodeBusinessInterface {

    @JvmField
    var listeners: MutableList<OnBusinessListener> = ArrayList()

    /**
     * Listeners are called in registration order, from a copy of the list, so a listener may
     * unregister itself or another one while it is called.
     */
    private fun notifyListeners(action: Int, obj: Any?) {
        listeners.toList().forEach { it.onBusinessResp(action, obj) }
    }


    override fun getSessionId() {
        if (SessionManager.getInstance().tokenInfo == null) {
            notifyListeners(-90014, null)
        } else {
            val params = HashMap<String, String>()
            params["token"] = MKDataUtil.getToken() ?: ""
            params["familyId"] = ""
            val deviceService = BriririoHttp.getInstance().create(
                DeviceService::class.java
            )
            // The result arrives in a callback after this method returns, so listeners must be
            // registered before the call to receive it.
            deviceService.getApplyBindSession(params).enqueue(object : Callback<BaseTResp<String?>?> {
                override fun onResponse(
                    call: Call<BaseTResp<String?>?>,
                    response: Response<BaseTResp<String?>?>
                ) {
                    // Code 0 passes the session under 21001; any other code passes the whole
                    // response, and a null body (an HTTP error) passes null, under 13009.
                    if (response.body()?.code != 0) {
                        notifyListeners(13009, response.body())
                    } else {
                        notifyListeners(21001, response.body()?.data)
                    }
                }

                override fun onFailure(call: Call<BaseTResp<String?>?>, t: Throwable) {
                    // Both network failures and response conversion errors arrive here, and the
                    // Throwable is passed on as the payload.
                    notifyListeners(13008, t)
                }
            })
        }
    }


    override fun registerBusinessListener(listener: OnBusinessListener?) {
        // Equality is checked with ==, so a listener equal to one already in the list is not added
        // again. A null listener passes this loop and then throws NullPointerException at the !!
        // below.
        if (listeners.size > 0) {
            for (aegisBusinessListener in listeners) {
                if (aegisBusinessListener == listener) return
            }
        }
        listeners.add(listener!!)
    }

    override fun unRegisterBusinessListener(listener: OnBusinessListener?) {
        listeners.iterator().let {
            while (it.hasNext()) {
                if (it.next() == listener) {
                    it.remove()
                }
                // The sleep runs after every element checked, whether or not it matched. With
                // three registered listeners this call blocks its thread for about 300 ms. An
                // interrupt is only logged, and the loop continues.
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    ViseLog.e(e.toString())
                }
            }
        }
    }


}
