package com.briririo.business.keypad.impl

import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.KeypadFingerProgressModel
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.KeypadQueryPasswordListModel
import com.briririo.smarthome.data.KeypadResponseStatus
import com.briririo.smarthome.data.success
import com.briririo.smarthome.network.KeypadHttpHelper
import com.vlog.ViseLog
import java.util.concurrent.TimeUnit
import kotlin.jvm.functions.Function3
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the keypad HTTP requests. Every request is enqueued asynchronously, and results reach the
 * caller only through the callbacks passed in.
 */
class KeyPadRequestImpl {

    private var ENTER_TIMER_COUNT = 20L
    /**
     * Every call this class enqueues is appended here as Any. This class never removes entries.
     */
    val pendingCalls = mutableListOf<Any>()

    private var retryCount = 30
    private var enterTimerFor = RxTimerUtil()

    /**
     * Stops whichever poll is running on the shared timer and restores retryCount to 30.
     */
    fun cancelTimerAsRxTimerUtil() {
        enterTimerFor.cancel()
        retryCount = 30
    }

    fun fetchKeypadFunctionSwitches(
        deviceId: String,
        token: String,
        callback: (BaseTResp<DeviceRemoteStausModel>?) -> Unit
    ) {
        val call = KeypadHttpHelper.fetchRemoteStatus(deviceId, token)
        call.enqueue(object : Callback<BaseTResp<DeviceRemoteStausModel>> {
            override fun onFailure(call: Call<BaseTResp<DeviceRemoteStausModel>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<DeviceRemoteStausModel>>,
                response: Response<BaseTResp<DeviceRemoteStausModel>>
            ) {
                // The callback runs only for a 2xx response on a call that was not cancelled, and
                // the body may still be null. Transport failures are only logged, so the callback
                // never fires for them.
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }


    fun fetchLockProgress(
        deviceId: String,
        token: String,
        callback: (BaseTResp<KeypadFingerProgressModel>?) -> Unit
    ) {
        // An empty deviceId selects the authOnly request instead of a per-device one.
        val call = if (deviceId.isEmpty()) {
            KeypadHttpHelper.fetchProgressForFinger(authOnly = true)
        } else {
            KeypadHttpHelper.fetchProgressForFinger(deviceId = deviceId)
        }
        call.enqueue(object : Callback<BaseTResp<KeypadFingerProgressModel>> {
            override fun onFailure(call: Call<BaseTResp<KeypadFingerProgressModel>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<KeypadFingerProgressModel>>,
                response: Response<BaseTResp<KeypadFingerProgressModel>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }

    fun fetchPasswordType(
        deviceId: String,
        pageNum: Int,
        pageSize: Int,
        callback: (BaseTResp<List<KeypadQueryPasswordListModel>>?) -> Unit
    ) {
        // An empty deviceId sends the list query without a device id. pageNum and pageSize go out
        // as strings.
        val call = if (deviceId.isEmpty()) {
            KeypadHttpHelper.fetchPasswordListForKeypad(pageNum.toString(), pageSize.toString())
        } else {
            KeypadHttpHelper.fetchPasswordListForKeypad(
                pageNum.toString(),
                pageSize.toString(),
                deviceId
            )
        }
        call.enqueue(object : Callback<BaseTResp<List<KeypadQueryPasswordListModel>>> {
            override fun onFailure(
                call: Call<BaseTResp<List<KeypadQueryPasswordListModel>>>,
                t: Throwable
            ) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<List<KeypadQueryPasswordListModel>>>,
                response: Response<BaseTResp<List<KeypadQueryPasswordListModel>>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }


    fun fetchNfcType(
        deviceId: String,
        pageNum: Int,
        pageSize: Int,
        callback: (BaseTResp<KeypadFingerProgressModel>?) -> Unit
    ) {
        val call = if (deviceId.isEmpty()) {
            // The NFC and fingerprint lists share queryNfcListFor and differ only in the type
            // string, "4" here and "1" in queryFingerprintList.
            KeypadHttpHelper.queryNfcListFor(pageNum, pageSize, "4")
        } else {
            KeypadHttpHelper.queryNfcListFor(pageNum, pageSize, "4", deviceId = deviceId)
        }
        call.enqueue(object : Callback<BaseTResp<KeypadFingerProgressModel>> {
            override fun onFailure(call: Call<BaseTResp<KeypadFingerProgressModel>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<KeypadFingerProgressModel>>,
                response: Response<BaseTResp<KeypadFingerProgressModel>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }

    fun queryFingerprintList(
        deviceId: String,
        pageNum: Int,
        pageSize: Int,
        callback: (BaseTResp<KeypadFingerProgressModel>?) -> Unit
    ) {
        val call = if (deviceId.isEmpty()) {
            KeypadHttpHelper.queryNfcListFor(pageNum, pageSize, "1")
        } else {
            KeypadHttpHelper.queryNfcListFor(pageNum, pageSize, "1", deviceId)
        }
        call.enqueue(object : Callback<BaseTResp<KeypadFingerProgressModel>> {
            override fun onFailure(call: Call<BaseTResp<KeypadFingerProgressModel>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<KeypadFingerProgressModel>>,
                response: Response<BaseTResp<KeypadFingerProgressModel>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }

    fun getScopeOfFingerprintUse(
        deviceId: String,
        callback: (BaseTResp<FingerPrintScopeOfUseModel>?) -> Unit
    ) {
        // An empty deviceId queries the scope without a device id.
        val call = if (deviceId.isEmpty()) {
            KeypadHttpHelper.getScopeOfFingerprintUse()
        } else {
            KeypadHttpHelper.getScopeOfFingerprintUse(deviceId)
        }
        call.enqueue(object : Callback<BaseTResp<FingerPrintScopeOfUseModel>> {
            override fun onFailure(call: Call<BaseTResp<FingerPrintScopeOfUseModel>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<FingerPrintScopeOfUseModel>>,
                response: Response<BaseTResp<FingerPrintScopeOfUseModel>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }

    fun setScopeOfFingerprintUse(
        deviceId: String,
        setForHall: String,
        callback: (BaseTResp<String>?) -> Unit
    ) {
        // An empty deviceId sets the scope without a device id; setForHall is passed through
        // unchanged.
        val call = if (deviceId.isEmpty()) {
            KeypadHttpHelper.setScopeOfFingerprintUse(setForHall)
        } else {
            KeypadHttpHelper.setScopeOfFingerprintUse(setForHall, deviceId)
        }

        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        pendingCalls.add(call)
    }

    fun queryResponseStatusByMsgId(
        msgId: String,
        requestId: String,
        callback: (String, String) -> Unit
    ) {
        // retryCount and enterTimerFor are shared by every polling method in this class.
        retryCount = 30

        // code and msg live outside the ticks, so the timeout report carries the msg of the last
        // response seen across all ticks.
        var code: String = ""
        var msg: String = ""

        // Each tick sends one status query for msgId. With ENTER_TIMER_COUNT at 20 seconds and
        // retryCount at 30, polling gives up after 30 ticks, about 600 seconds.
        enterTimerFor.interval(ENTER_TIMER_COUNT, TimeUnit.SECONDS, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                ViseLog.i("number = $number")
                val call = KeypadHttpHelper.getResponseStatusByMsgId(msgId, requestId)

                call.enqueue(object : Callback<BaseTResp<KeypadResponseStatus>> {
                    override fun onFailure(
                        call: Call<BaseTResp<KeypadResponseStatus>>,
                        t: Throwable
                    ) {
                        t.printStackTrace()
                        ViseLog.i(Unit)
                    }

                    override fun onResponse(
                        call: Call<BaseTResp<KeypadResponseStatus>>,
                        response: Response<BaseTResp<KeypadResponseStatus>>
                    ) {
                        ViseLog.i("response.body() = ${response.message()}")
                        if (response.isSuccessful && !call.isCanceled) {
                            msg = response.body()?.msg ?: ""
                            code = response.body()?.code.toString()
                            if (response.body()?.success == true) {
                                // Cancelling before the callback stops further ticks, so a success
                                // is reported once.
                                enterTimerFor.cancel()
                                callback.invoke(response.body()?.code.toString(), response.body()?.msg ?: "")
                            }
                        }
                    }

                })

                // The count drops when a request is sent, not when it answers, so the final tick
                // reports 999 without waiting for its own response.
                retryCount -= 1
                // Out of retries: stop polling and report code 999 with the last message seen.
                if (retryCount <= 0) {
                    code = "999"
                    enterTimerFor.cancel()
                    callback.invoke(code, msg)
                }
                pendingCalls.add(call)
            }
        })
    }

    private fun pollResponseStatusFor(
        msgId: String,
        operationType: String,
        callback: Function3<Int, String, String, Unit>
    ) {
        // Same polling as queryResponseStatusByMsgId but with 50 ticks one second apart, about 50
        // seconds. Success reports 0 with "KEYPAD_ENTER_<operationType>", and a timeout reports
        // 999 with "KEYPAD_<operationType>_FAILED".
        retryCount = 50
        enterTimerFor.interval(1, TimeUnit.SECONDS, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                ViseLog.i("number = $number")
                val call = KeypadHttpHelper.getResponseStatusByMsgId(msgId, "")

                // Unlike queryResponseStatusByMsgId, code and msg start empty on every tick.
                var code: String = ""
                var msg: String = ""

                call.enqueue(object : Callback<BaseTResp<KeypadResponseStatus>> {
                    override fun onFailure(
                        call: Call<BaseTResp<KeypadResponseStatus>>,
                        t: Throwable
                    ) {
                        t.printStackTrace()
                        ViseLog.i(t)
                    }

                    override fun onResponse(
                        call: Call<BaseTResp<KeypadResponseStatus>>,
                        response: Response<BaseTResp<KeypadResponseStatus>>
                    ) {
                        ViseLog.i("response.body() = ${response.body()}")
                        if (response.isSuccessful && !call.isCanceled) {
                            msg = response.body()?.msg ?: ""
                            code = response.body()?.code.toString()
                            if (response.body()?.success == true) {
                                cancelTimerAsRxTimerUtil()
                                callback.invoke(
                                    0,
                                    "KEYPAD_ENTER_$operationType",
                                    response.body()?.msg ?: ""
                                )
                            }
                        }
                    }

                })

                pendingCalls.add(call)
                retryCount -= 1
                if (retryCount <= 0) {
                    code = "999"
                    // This also puts retryCount back to 30.
                    cancelTimerAsRxTimerUtil()
                    callback.invoke(
                        code.toInt(),
                        "KEYPAD_${operationType}_FAILED",
                        msg
                    )
                }
            }
        })
    }


    fun registeredNfcCard(
        deviceId: String,
        cardName: String,
        callback: Function3<Int, String, String, Unit>
    ) {
        val call = KeypadHttpHelper.registerNfcCard(deviceId, cardName)
        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                ViseLog.i(t)
                t.printStackTrace()
                // 404 marks a transport failure with the throwable's message; it is not a status
                // returned by the server.
                callback.invoke(404, t.message ?: "", "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    if (response.body()?.success == true) {
                        // On success the callback can fire twice: first with 0,
                        // "KEYPAD_ENTER_NFC_STAGE" and the body msg, then later with the polling
                        // result.
                        callback.invoke(0, "KEYPAD_ENTER_NFC_STAGE", response.body()?.msg.toString())
                        // The body msg of the registration response is the message id that gets
                        // polled.
                        pollResponseStatusFor(response.body()?.msg.toString(), "NFC", callback)
                    }
                }
            }
        })
        pendingCalls.add(call)
    }

    fun startCollectingFingerprint(
        deviceId: String,
        fingerName: String,
        callback: Function3<Int, String, String, Unit>,
        operationType: String = "FINGER_COLLECTION"
    ) {
        val call = KeypadHttpHelper.startCollectingFingerprint(deviceId, fingerName, operationType)
        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                ViseLog.i(t)
                t.printStackTrace()
                callback.invoke(404, t.message ?: "", "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    val msgId = response.body()?.msg.toString()
                    // Here the server code decides, not the success flag. A code of "0" leads to
                    // the stage report and polling, and any other code is reported as a collection
                    // failure with that number.
                    val onStatus: (String, String) -> Unit = { code, msg ->
                        if (code == "0") {
                            callback.invoke(
                                0,
                                "KEYPAD_ENTER_FINGERPRINT_STAGE",
                                response.body()?.msg.toString()
                            )
                            // Polling uses the msgId taken from the start response, tagged with
                            // operationType.
                            pollResponseStatusFor(msgId, operationType, callback)
                        } else {
                            callback.invoke(
                                code.toInt(),
                                "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                                msg
                            )
                        }
                    }
                    // A null body invokes nothing.
                    response.body()?.let { onStatus(it.code.toString(), it.msg.toString()) }
                }
            }
        })
        pendingCalls.add(call)
    }

    fun startCollectingFingerprint(
        deviceId: String,
        fingerName: String,
        callback: (String, String) -> Unit,
        operationType: String = "FINGER_COLLECTION"
    ) {
        val call = KeypadHttpHelper.startCollectingFingerprint(deviceId, fingerName, operationType)
        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                ViseLog.i(t)
                t.printStackTrace()
                // 404 marks a transport failure, the same as in the Function3 overload.
                callback.invoke("404", t.message ?: "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    // This overload reports only bodies with success set. A non-success body or a
                    // non-2xx response invokes nothing.
                    if (response.body()?.success == true) {
                        callback.invoke(response.body()?.code.toString(), response.body()?.msg ?: "")
                    }
                }
            }
        })
        pendingCalls.add(call)
    }

    fun sendInstruction(
        deviceId: String,
        userId: String,
        instruction: String,
        callback: (BaseTResp<KeypadMoveDownward>?) -> Unit
    ) {
        val call = KeypadHttpHelper.sendMovesDownward(deviceId, userId, instruction)
        call.enqueue(object : Callback<BaseTResp<KeypadMoveDownward>> {
            override fun onFailure(call: Call<BaseTResp<KeypadMoveDownward>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
            }

            override fun onResponse(
                call: Call<BaseTResp<KeypadMoveDownward>>,
                response: Response<BaseTResp<KeypadMoveDownward>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })

        pendingCalls.add(call)
    }

    fun sendInstruction(
        deviceId: String, userId: String,
        callback: Function3<String, String, String, Unit>
    ) {
        val call = KeypadHttpHelper.acquisition(deviceId, userId)
        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
                // 404 marks a transport failure of the acquisition request; the third argument is
                // empty because no data exists yet.
                callback.invoke("404", t.message ?: "", "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    if (response.body()?.success == true) {
                        // The data from the acquisition response is kept and passed as the third
                        // callback argument on every outcome of the follow-up request.
                        val data: String? = response.body()?.data
                        // Follow the acquisition with instruction "4", passing its data along to the callback.
                        KeypadHttpHelper.sendMovesDownward(deviceId, userId, "4")
                            .enqueue(object : Callback<BaseTResp<KeypadMoveDownward>> {
                                override fun onFailure(
                                    call: Call<BaseTResp<KeypadMoveDownward>>,
                                    t: Throwable
                                ) {
                                    t.printStackTrace()
                                    ViseLog.i(Unit)
                                    callback.invoke("404", t.message ?: "", data ?: "")
                                }

                                override fun onResponse(
                                    call: Call<BaseTResp<KeypadMoveDownward>>,
                                    response: Response<BaseTResp<KeypadMoveDownward>>
                                ) {
                                    // Only the HTTP status of the follow-up is checked. A 2xx
                                    // response is reported with its own code and msg even when its
                                    // success flag is not set. A non-2xx response is reported as
                                    // "404" with the HTTP message.
                                    if (response.isSuccessful) {
                                        callback.invoke(
                                            response.body()?.code.toString(),
                                            response.body()?.msg ?: "",
                                            data ?: ""
                                        )
                                    } else {
                                        callback.invoke("404", response.message(), data ?: "")
                                    }
                                }
                            })
                    }
                }
            }
        })
        pendingCalls.add(call)
    }

    interface TimerTaskShould {
        fun doTask(code: String, msg: String)
    }

}
