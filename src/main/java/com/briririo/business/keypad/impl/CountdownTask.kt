/*
 * Runs once per timer tick. Each tick enqueues one status request and spends one retry from
 * KeyPadRequestImpl's shared counter, so that counter must be set before the timer starts. The
 * code and msg refs are shared with the caller and overwritten by every successful HTTP answer,
 * which is why the timeout report carries the last msg any answer brought.
 */
package com.briririo.business.keypad.impl

import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.KeypadResponseStatus
import com.briririo.smarthome.data.success
import com.briririo.smarthome.network.KeypadHttpHelper
import com.vise.log.ViseLog
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Timer step of startFingerEnterPollingFor: each tick asks whether the keypad answered the command
 * sent as [msgId]. The first successful status stops the poll and goes to [block] with its code and
 * msg; once the retries are used up, [block] gets "999" and the last msg seen.
 */
class CountdownTask(
    private val msgId: String,
    private val mac: String,
    private val impl: KeyPadRequestImpl,
    private val msg: Ref.ObjectRef<String>,
    private val block: Function2<in String, in String, Unit>,
    private val code: Ref.ObjectRef<String>
) : RxTimerUtil.IRxNext {

    /**
     * Several requests are in flight at once, and each can come back successful. This flag lets
     * only the first of them reach block.
     */
    private var reported = false

    override fun doNext(number: Long) {
        val call = KeypadHttpHelper.getResponseStatusByMsgId(msgId, mac)
        call.enqueue(object : Callback<BaseTResp<KeypadResponseStatus>> {
            override fun onResponse(call: Call<BaseTResp<KeypadResponseStatus>>, response: Response<BaseTResp<KeypadResponseStatus>>) {
                // An HTTP error, or a call cancelled by the last tick, leaves code and msg as they
                // were.
                if (!response.isSuccessful || call.isCanceled) return
                msg.element = response.body()?.msg ?: ""
                // With no body this becomes the text "null", because toString on a null code gives
                // "null".
                code.element = response.body()?.code.toString()
                // A body that is not successful only updates code and msg, and the poll goes on.
                if (response.body()?.success == true && !reported) {
                    reported = true
                    impl.getEnterTimerFor().cancel()
                    block.invoke(code.element, msg.element)
                }
            }

            override fun onFailure(call: Call<BaseTResp<KeypadResponseStatus>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(t)
            }
        })
        impl.pendingCalls.add(call)
        // The count drops after the request is sent, so the tick that reaches 0 still sends one.
        // With a count of 3, three requests go out, and the third is cancelled at once, leaving
        // two that can answer.
        impl.setRetryCountFor(impl.getRetryCountFor() - 1)
        if (impl.getRetryCountFor() <= 0) {
            impl.getEnterTimerFor().cancel()
            // Cancelling this tick's call lets onResponse's isCanceled check drop its answer after
            // the timeout is reported.
            call.cancel()
            // FingerprintCollectionHandler turns "999" into its timeout result.
            code.element = "999"
            block.invoke(code.element, msg.element)
        }
    }
}
