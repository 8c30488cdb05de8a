/*
 * Wraps the keypad, device-setting and fingerprint HTTP helpers in asynchronous Retrofit requests,
 * and turns each answer into a callback carrying either a response body or a code, a stage label
 * and a message. Most requests are added to pendingCalls after they are enqueued, so cancelRequest
 * can cancel them together. Three RxTimerUtil timers drive repeated polling: enterTimerFor runs
 * the message-id status loops, enterTimer runs the 2-second answer poll started by
 * startFingerEnterPollingFor, and progressTimer runs the 1-second fingerprint progress poll. The
 * loops share one retryCount field. The fingerprint flow keeps readyForFinger, maxProgress,
 * enterTimeout and mContinueEntryBlock between calls, so kayPadSendFingerEnterCmd must succeed
 * before keyPadContinueFingerprintEntry is called. keyPadReleaseResources stops the timers and
 * cancelRequest stops in-flight requests.
 */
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
import com.vise.log.ViseLog
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.briririo.business.keypad.interf.KeyPadRequestInterface
import com.briririo.smarthome.network.DeviceSettingHttpHelper2
import com.briririo.smarthome.network.FingerPrintHttpHelper2
import kotlin.jvm.internal.Ref

/**
 * One instance holds all polling and fingerprint state, so flows started on the same instance at
 * the same time read and overwrite each other's counters and flags.
 */
class KeyPadRequestImpl : KeyPadRequestInterface {

    /**
     * Spacing in seconds between status queries in queryResponseStatusByMsgId; 20 seconds times
     * the 30 retries used there spans about 600 seconds.
     */
    private var ENTER_TIMER_COUNT = 20L

    /**
     * Counter shared by the polling loops. queryResponseStatusByMsgId sets it to 30,
     * pollResponseStatusFor to 50 and startFingerEnterPollingFor to its argument, so starting one
     * loop resets the count another loop may be reading.
     */
    private var retryCount = 30
    /**
     * Timer for the message-id status loops; cancelling it ends whichever of those loops is
     * ticking on it.
     */
    private var enterTimerFor = RxTimerUtil()

    /**
     * Stops enterTimerFor and puts retryCount back to 30, so a later loop does not inherit a spent
     * count.
     */
    fun cancelTimerAsRxTimerUtil() {
        enterTimerFor.cancel()
        retryCount = 30
    }

    /**
     * Fetches the remote status model. Transport failures are only logged and non-2xx or cancelled
     * responses are dropped, so the callback runs only on a successful, uncancelled response and
     * may then receive a null body.
     */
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
                // Skips the callback once the call has been cancelled, for example by
                // cancelRequest.
                if (response.isSuccessful && !call.isCanceled) {
                    callback.invoke(response.body())
                }
            }
        })
        // Tracked after enqueue so cancelRequest can reach it; the entry stays in the list after
        // the call completes, until cancelRequest clears it.
        pendingCalls.add(call)
    }


    /**
     * Same delivery rules as fetchKeypadFunctionSwitches; an empty deviceId sends an authOnly
     * progress query instead of one for a device.
     */
    fun fetchLockProgress(
        deviceId: String,
        token: String,
        callback: (BaseTResp<KeypadFingerProgressModel>?) -> Unit
    ) {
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

    /**
     * Requests one page of the password list, with the numbers sent as strings (pageNum 1 and
     * pageSize 20 become "1" and "20"); an empty deviceId leaves out the device argument.
     */
    fun fetchPasswordType(
        deviceId: String,
        pageNum: Int,
        pageSize: Int,
        callback: (BaseTResp<List<KeypadQueryPasswordListModel>>?) -> Unit
    ) {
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


    /**
     * Lists entries with type "4" through queryNfcListFor, the same endpoint queryFingerprintList
     * calls with "1"; both decode into KeypadFingerProgressModel.
     */
    fun fetchNfcType(
        deviceId: String,
        pageNum: Int,
        pageSize: Int,
        callback: (BaseTResp<KeypadFingerProgressModel>?) -> Unit
    ) {
        val call = if (deviceId.isEmpty()) {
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

    /**
     * Reads the fingerprint scope setting, for the given device when deviceId is non-empty;
     * failures are only logged.
     */
    fun getScopeOfFingerprintUse(
        deviceId: String,
        callback: (BaseTResp<FingerPrintScopeOfUseModel>?) -> Unit
    ) {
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

    /**
     * Writes setForHall as the scope value; the callback gets the raw body on success, which may
     * be null.
     */
    fun setScopeOfFingerprintUse(
        deviceId: String,
        setForHall: String,
        callback: (BaseTResp<String>?) -> Unit
    ) {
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

    /**
     * Polls the status of msgId every ENTER_TIMER_COUNT seconds. It calls back once with the body
     * code and message when the server reports success, or with "999" when the retries run out.
     */
    fun queryResponseStatusByMsgId(
        msgId: String,
        requestId: String,
        callback: (String, String) -> Unit
    ) {
        // Each loop starts with a fresh budget of 30 ticks.
        retryCount = 30

        // Declared outside the tick, so every response overwrites them and the timeout report
        // carries the last message received.
        var code: String = ""
        var msg: String = ""

        enterTimerFor.interval(TimeUnit.SECONDS.toMillis(ENTER_TIMER_COUNT), object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                ViseLog.i("number = $number")
                // A new request is sent on each tick; earlier requests are not cancelled when a
                // new one starts, so their answers can overlap.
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
                                // Stopping the timer before reporting prevents later ticks from
                                // sending more queries or reaching the timeout branch.
                                enterTimerFor.cancel()
                                callback.invoke(response.body()?.code.toString(), response.body()?.msg ?: "")
                            }
                        }
                    }

                })

                // Counted when the query is sent, not when it answers. Starting from 30, the 30th
                // tick hits the timeout branch right after enqueuing, and that tick's request is
                // cancelled before its answer arrives.
                retryCount -= 1
                // Out of retries: stop polling and report code 999 with the last message seen.
                if (retryCount <= 0) {
                    code = "999"
                    enterTimerFor.cancel()
                    call.cancel()
                    callback.invoke(code, msg)
                }
                pendingCalls.add(call)
            }
        })
    }

    /**
     * Polls msgId every second for up to 50 ticks and reports through the three-value callback.
     * Success gives 0 with "KEYPAD_ENTER_" plus operationType; timeout gives 999 with "KEYPAD_"
     * plus operationType plus "_FAILED". For "NFC" these are "KEYPAD_ENTER_NFC" and
     * "KEYPAD_NFC_FAILED".
     */
    private fun pollResponseStatusFor(
        msgId: String,
        operationType: String,
        callback: Function3<Int, String, String, Unit>
    ) {
        retryCount = 50
        // Guards the success report so that an answer arriving after another report does not call
        // back a second time.
        var reported = false
        enterTimerFor.interval(TimeUnit.SECONDS.toMillis(1), object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                ViseLog.i("number = $number")
                // Queried with an empty second argument, where queryResponseStatusByMsgId passes
                // its requestId.
                val call = KeypadHttpHelper.getResponseStatusByMsgId(msgId, "")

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
                            if (response.body()?.success == true && !reported) {
                                reported = true
                                // Stops the timer and resets retryCount before reporting, so no
                                // further ticks follow the success report.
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
                // Counted per tick: 50 ticks at 1 second each gives about 50 seconds before the
                // failure report.
                retryCount -= 1
                if (retryCount <= 0) {
                    // Reported as the number 999 through toInt.
                    code = "999"
                    reported = true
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


    /**
     * Registers an NFC card. A successful body reports stage "KEYPAD_ENTER_NFC_STAGE" with its
     * msg, then that same msg is polled as the message id with operation type "NFC". A transport
     * failure reports 404 with the exception message; a non-success body gets no callback.
     */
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
                callback.invoke(404, t.message ?: "", "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    if (response.body()?.success == true) {
                        callback.invoke(0, "KEYPAD_ENTER_NFC_STAGE", response.body()?.msg.toString())
                        pollResponseStatusFor(response.body()?.msg.toString(), "NFC", callback)
                    }
                }
            }
        })
        pendingCalls.add(call)
    }

    /**
     * Starts collection and branches on the body code. "0" reports
     * "KEYPAD_ENTER_FINGERPRINT_STAGE" and polls the body msg with operationType. Any other code
     * is converted with toInt and reported as "KEYPAD_FINGERPRINT_COLLECTION_FAILED" with the body
     * msg.
     */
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
                    // The msg field of the start response carries the message id that
                    // pollResponseStatusFor queries afterwards.
                    val msgId = response.body()?.msg.toString()
                    val onStatus: (String, String) -> Unit = { code, msg ->
                        if (code == "0") {
                            callback.invoke(
                                0,
                                "KEYPAD_ENTER_FINGERPRINT_STAGE",
                                response.body()?.msg.toString()
                            )
                            pollResponseStatusFor(msgId, operationType, callback)
                        } else {
                            callback.invoke(
                                code.toInt(),
                                "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                                msg
                            )
                        }
                    }
                    // A null body reaches neither branch, so the caller gets no callback.
                    response.body()?.let { onStatus(it.code.toString(), it.msg.toString()) }
                }
            }
        })
        pendingCalls.add(call)
    }

    /**
     * This overload is chosen when the callback takes two strings. It reports only a successful
     * body, as its code string and message, and starts no polling; transport failures report
     * "404".
     */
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
                callback.invoke("404", t.message ?: "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    if (response.body()?.success == true) {
                        callback.invoke(response.body()?.code.toString(), response.body()?.msg ?: "")
                    }
                }
            }
        })
        pendingCalls.add(call)
    }

    /**
     * Sends one subcommand and hands back the body; transport failures are only logged.
     */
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

    /**
     * Runs acquisition, and only when that body succeeds sends subcommand "4". The callback gets
     * the second call's code and message plus the acquisition data. It gets "404" when the
     * acquisition fails in transport, or when the subcommand fails in transport or is non-2xx.
     */
    fun sendInstruction(
        deviceId: String, userId: String,
        callback: Function3<String, String, String, Unit>
    ) {
        val call = KeypadHttpHelper.acquisition(deviceId, userId)
        call.enqueue(object : Callback<BaseTResp<String>> {
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                t.printStackTrace()
                ViseLog.i(Unit)
                callback.invoke("404", t.message ?: "", "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                if (response.isSuccessful && !call.isCanceled) {
                    if (response.body()?.success == true) {
                        // A null value becomes an empty string in every report below.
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
        // Only the acquisition call is tracked; the follow-up subcommand request is not added to
        // pendingCalls, so cancelRequest does not reach it.
        pendingCalls.add(call)
    }

    interface TimerTaskShould {
        fun doTask(code: String, msg: String)
    }

    /**
     * Holds the tracked requests typed as Any; cancelRequest casts each entry to Call, so only
     * Retrofit calls may be added.
     */
    var pendingCalls: MutableList<Any> = mutableListOf()
    /**
     * Cancels every tracked call, which also silences callbacks guarded by isCanceled, then
     * empties the list. Timers keep running until keyPadReleaseResources.
     */
    override fun cancelRequest() {
        pendingCalls.forEach { (it as Call<*>).cancel() }
        pendingCalls.clear()
    }

    //    设置设备基本信息
    override fun keyPadDoDevNameSet(
        pid: String,
        deviceName: String,
        block: Function1<in BaseTResp<String>, Unit>
    ) {
        // Like the other BaseRespCallback methods below, the call is enqueued, its answer is
        // handed to block through that callback, and the call is then tracked.
        DeviceSettingHttpHelper2.doDevNameSet(pid, deviceName).run {
            enqueue(BaseRespCallback(block))
            pendingCalls.add(this)
        }
    }

    //    获取当前设备信息
    override fun keyPadQueryDeviceInfo(
        pid: String,
        block: Function1<in BaseTResp<DeviceRemoteStausModel>, Unit>
    ) {
        DeviceSettingHttpHelper2.queryDoorbellMainInfo(pid).run {
            enqueue(
                BaseRespCallback(block)
            )
            pendingCalls.add(this)
        }
    }

    //    查询模块密码列表
    override fun kayPadQueryPasswordList(
        mac: String,
        passwordType: String,
        dataType: String,
        block: Function1<in BaseTResp<List<KeypadQueryPasswordListModel>>, Unit>
    ) {
        KeypadHttpHelper.queryPasswordList(mac, passwordType, dataType).run {
            this.enqueue(
                BaseRespCallback(
                    block
                )
            )
            pendingCalls.add(this)
        }
    }

    /**
     * A single status query for msgId and mac, without the retry loop used elsewhere.
     */
    override fun kayPadGetResponseStatusByMsgId(
        msgId: String,
        mac: String,
        block: Function1<in BaseTResp<KeypadResponseStatus>, Unit>
    ) {
        KeypadHttpHelper.getResponseStatusByMsgId(msgId, mac).run {
            enqueue(BaseRespCallback(block))
            pendingCalls.add(this)
        }
    }

    //    查询指纹录入进度
    override fun keyPadQueryFbInputProgress(
        mac: String,
        block: Function1<in BaseTResp<KeypadFingerProgressModel>, Unit>
    ) {
        KeypadHttpHelper.queryFbInputProgress(mac).run {
            enqueue(BaseRespCallback(block))
            pendingCalls.add(this)
        }
    }

    //    下发子命令
    override fun keyPadSendMovesDownward(
        mac: String,
        gatewayId: String,
        subCMD: String,
        block: Function1<in BaseTResp<KeypadMoveDownward>, Unit>
    ) {
        // Stops fingerprint progress polling before sending, so a manually sent subcommand does
        // not run alongside the 1-second progress queries.
        progressTimer.cancel()
        KeypadHttpHelper.sendMovesDownward(mac, gatewayId, subCMD).run {
            enqueue(BaseRespCallback(block))
            pendingCalls.add(this)
        }
    }

    //    添加指纹
    override fun keyPadAddFingerPrint(
        mac: String,
        nickName: String,
        fbType: String,
        fbId: String,
        gatewayId: String,
        block: Function3<in String, in String, in String, Unit>
    ) {
        // Sends a fixed code string instead of a parameter. gatewayId is not part of this request;
        // it goes to MoveDownwardCallback together with mac and block.
        FingerPrintHttpHelper2.addFingerPrint(mac, nickName, fbType, fbId, "010409")
            .run {
                enqueue(MoveDownwardCallback(mac, gatewayId, block))
                pendingCalls.add(this)
            }
    }

    //    添加密码并轮询下发结果
    override fun keyPadAddPasswordToHub(
        password: String,
        mac: String,
        passwordType: String,
        passwordName: String,
        dataType: String,
        startTime: Long,
        endTime: Long,
        useTimes: Int,
        lockDevicePid: String,
        block: Function2<in String, in String, Unit>
    ) {
        // The Long and Int limits are sent as decimal strings, for example useTimes 3 as "3".
        // pollAnswerOf is built with reportFailure true, so a transport failure reaches block as
        // "404".
        KeypadHttpHelper.addPasswordToHub(
            password, mac, passwordType, passwordName, dataType,
            startTime.toString(), endTime.toString(), useTimes.toString(), lockDevicePid
        ).run {
            enqueue(pollAnswerOf(mac, block, true))
            pendingCalls.add(this)
        }
    }

    /**
     * Retry budget handed to startFingerEnterPollingFor by kayPadSendFingerEnterCmd and
     * pollAnswerOf.
     */
    private val defaultRetryCount = 10
    /**
     * Set only after a successful finger-enter command. keyPadContinueFingerprintEntry reads it,
     * so calling that method first throws UninitializedPropertyAccessException.
     */
    lateinit var mContinueEntryBlock:
            Function3<in Int, in String, in String, Unit>
    /**
     * Read only through getPollTimeout.
     */
    private val pollTimeout = 30
    /**
     * Lazily created timer for the 2-second answer poll in startFingerEnterPollingFor.
     */
    private val enterTimer by lazy { RxTimerUtil() }
    /**
     * Set to 60 when a finger-enter command succeeds, and back to defaultEnterTimeout whenever
     * progress rises above maxProgress; getEnterTimeout and setEnterTimeout also read and write
     * it.
     */
    private var enterTimeout = 60
    /**
     * Progress recorded at the last place-finger report; new progress is compared against it to
     * decide whether to reset enterTimeout.
     */
    private var maxProgress = 0
    /**
     * Alternates between the place-finger and release-finger reports so each is sent once per
     * touch; set to true when the enter command succeeds.
     */
    private var readyForFinger = true

    //    进入指纹录入流程并启动轮询
    override fun kayPadSendFingerEnterCmd(
        mac: String,
        lockDevicePid: String,
        gatewayId: String,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        // Sends the finger-enter command. HTTP errors and cancelled calls report code 0, and a
        // refused body reports its own code; both use "KEYPAD_FINGERPRINT_COLLECTION_FAILED".
        KeypadHttpHelper.sendFingerEnterCmd(mac, lockDevicePid).run {
            enqueue(object : Callback<BaseTResp<String>> {
                override fun onResponse(
                    call: Call<BaseTResp<String>>, response:
                    Response<BaseTResp<String>>
                ) {
                    if (!response.isSuccessful || call.isCanceled) {
                        block.invoke(
                            0,
                            "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                            ""
                        )
                        return
                    }
                    if (response.body()?.success != true) {
                        block.invoke(
                            response.body()?.code ?: 0, "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                            response.body()?.msg.toString()
                        )
                        return
                    }
                    // Kept so that keyPadContinueFingerprintEntry can later poll progress with the
                    // same block.
                    mContinueEntryBlock = block
                    enterTimeout = 60
                    readyForFinger = true
                    // The body data is the message id for the 2-second answer poll.
                    // FingerprintCollectionHandler receives the original block, the response, this
                    // instance, mac and gatewayId.
                    startFingerEnterPollingFor(
                        defaultRetryCount,
                        response.body()?.data ?: "",
                        mac,
                        FingerprintCollectionHandler(block, response, this@KeyPadRequestImpl, mac, gatewayId)
                    )
                }

                override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                    ViseLog.i(t.printStackTrace())
                    block.invoke(
                        0,
                        "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                        t.message ?: ""
                    )
                }
            })
            pendingCalls.add(this)
        }
    }

    //    继续指纹录入流程
    override fun keyPadContinueFingerprintEntry(
        mac: String,
        lockDevicePid: String,
        gatewayId: String
    ) {
        // Starts the 1-second progress poll, with gatewayId serving as the branch id for the
        // subcommands sent during progress handling.
        pollResponseStatus(mac, gatewayId, mContinueEntryBlock)
    }

    //    更新指纹名称
    override fun keyPadUpdateFbName(
        pid: String,
        nickName: String,
        fbType: String,
        block: Function2<in String, in String, Unit>
    ) {
        FingerPrintHttpHelper2.updateFbName(pid, nickName, fbType).run {
            enqueue(CodeDataCallback(block))
            pendingCalls.add(this)
        }
    }

    //    解绑网关与键盘
    override fun keyPadUnBindGatewayAndMac(
        lockPid: String,
        hubMac: String, keypadMac: String,
        executeKeyBlock: Function1<in String, Unit>,
        block: Function2<in String, in String, Unit>
    ) {
        KeypadHttpHelper.unBindGatewayAndMac(lockPid, hubMac, keypadMac).run {
            enqueue(UnbindGatewayCallback(executeKeyBlock, block, this@KeyPadRequestImpl, keypadMac))
            pendingCalls.add(this)
        }
    }

    //    查询并设置参数属性
    override fun keyPadSendQueryAndSetParamProperties(
        mac: String,
        gatewayId: String,
        attrType: String,
        param: String,
        block: Function2<in String, in String, Unit>
    ) {
        // Answered through pollAnswerOf without failure reporting, so a transport failure leaves
        // block uncalled.
        KeypadHttpHelper.sendQueryAndSetParamProperties(mac, gatewayId, attrType, param).run {
            enqueue(pollAnswerOf(mac, block))
            pendingCalls.add(this)
        }
    }

    //    更新回家键功能
    override fun keyPadUpdateHomeKeyFunction(
        keypadMac: String,
        defendedSwitch: String,
        undefendedSwitch: String,
        block: Function2<in String, in String, Unit>
    ) {
        KeypadHttpHelper.updateHomeKeyFunction(keypadMac, defendedSwitch, undefendedSwitch).run {
            enqueue(CodeDataCallback(block))
            pendingCalls.add(this)
        }
    }

    //    获取回家键功能
    override fun keyPadGetHomeKeyFunction(
        keypadMac: String,
        block: Function1<in BaseTResp<FingerPrintScopeOfUseModel>, Unit>
    ) {
        KeypadHttpHelper.getHomeKeyFunction(keypadMac).run {
            enqueue(
                BaseRespCallback(block)
            )
            pendingCalls.add(this)
        }
    }

    //    管理指纹或密码
    override fun keyPadManageFingerprintOrPassword(
        mac: String,
        fbIdPid: String,
        operateType: String,
        type: String,
        nickname: String,
        block: Function2<in String, in String, Unit>
    ) {
        // mac is not sent with this request; it only reaches pollAnswerOf for the follow-up poll.
        KeypadHttpHelper.manageFingerprintOrPassword(fbIdPid, operateType, type, nickname).run {
            enqueue(pollAnswerOf(mac, block))
            pendingCalls.add(this)
        }
    }

    /**
     * Callback of a request the keypad answers through its gateway: a successful answer's data is
     * the message id startFingerEnterPollingFor polls; a refusal goes to [block] with its code.
     */
    private fun pollAnswerOf(mac: String, block: Function2<in String, in String, Unit>, reportFailure: Boolean = false) =
        object : Callback<BaseTResp<String>> {
            // A transport failure is logged; with [reportFailure] it also reaches the block as "404".
            override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                ViseLog.i(t.printStackTrace())
                if (reportFailure) block.invoke("404", t.message ?: "")
            }

            override fun onResponse(
                call: Call<BaseTResp<String>>,
                response: Response<BaseTResp<String>>
            ) {
                // An HTTP error or a cancelled call returns without calling block.
                if (!response.isSuccessful || call.isCanceled) {
                    return
                }
                // A null body, or one without success, reports its code, or "404" when the code is
                // null. msg is rendered with toString, so a missing msg becomes "null".
                if (response.body()?.success != true) {
                    block.invoke(
                        response.body()?.code?.toString() ?: "404",
                        response.body()?.msg.toString()
                    )
                    return
                }
                // Starting this poll cancels any earlier run on enterTimer and sets retryCount to
                // defaultRetryCount.
                startFingerEnterPollingFor(
                    defaultRetryCount,
                    response.body()?.data ?: "",
                    mac,
                    block
                )
            }
        }

    /**
     * This stops all polling timers. In-flight HTTP calls are cancelled only by cancelRequest.
     */
    override fun keyPadReleaseResources() {
        progressTimer.cancel()
        enterTimer.cancel()
        enterTimerFor.cancel()
    }

    //    强制解绑
    override fun keyPadMandatoryUnBindGatewayAndMac(
        lockPid: String,
        keypadMac: String,
        block: Function1<in BaseTResp<String>, Unit>
    ) {
        KeypadHttpHelper.mandatoryUnBindGatewayAndMac(lockPid, keypadMac).run {
            enqueue(
                BaseRespCallback(block)
            )
            pendingCalls.add(this)
        }
    }

    //    设置主页显示状态
    override fun keyPadUpdateDeviceShowStatus(
        pid: String,
        homepage: String,
        block: Function1<in BaseTResp<String>, Unit>
    ) {
        DeviceSettingHttpHelper2.updateDeviceShowStatus(pid, homepage).run {
            enqueue(BaseRespCallback(block))
            pendingCalls.add(this)
        }
    }

    /**
     * Restarts the 2-second answer poll for msgId. CountdownTask receives this instance, mac,
     * block and two mutable holders for code and msg; the holders start empty and persist across
     * its ticks.
     */
    fun startFingerEnterPollingFor(
        retryCount: Int,
        msgId: String, mac: String,
        block: Function2<in String, in String, Unit>
    ) {
        ViseLog.i("getResponseStatusByMsgId")
        val code = Ref.ObjectRef<String>().apply { element = "" }
        val msg = Ref.ObjectRef<String>().apply { element = "" }
        this.retryCount = retryCount
        // Cancelling first keeps one answer poll on enterTimer, so a second call replaces the
        // running poll instead of adding another.
        enterTimer.cancel()
        enterTimer.interval(2000L, CountdownTask(msgId, mac, this, msg, block, code))
    }

    /**
     * Lazily created timer for the 1-second progress poll. keyPadSendMovesDownward and
     * keyPadReleaseResources cancel it, and handleFingerprintProgressFor stops it on a repeat or
     * on completion.
     */
    private val progressTimer by lazy { RxTimerUtil() }
    /**
     * These accessors expose the timers, the shared retry count and the timeouts to code outside
     * this class.
     */
    fun getProgressTimerFor() = progressTimer
    fun getEnterTimerFor() = enterTimer
    fun getRetryCountFor() = retryCount
    fun setRetryCountFor(count: Int) {
        retryCount = count
    }
    fun getPollTimeout() = pollTimeout
    fun getEnterTimeout() = enterTimeout
    fun setEnterTimeout(timeout: Int) {
        enterTimeout = timeout
    }
    /**
     * The value enterTimeout returns to whenever progress advances.
     */
    private val defaultEnterTimeout = 60
    /**
     * Restarts the progress poll: FingerprintProgressPoller runs every second with mac, this
     * instance, block and branchIot.
     */
    private fun pollResponseStatus(
        mac: String,
        branchIot: String,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        ViseLog.i("getResponseStatusByMsgId")
        progressTimer.cancel()
        progressTimer.interval(
            1000L, FingerprintProgressPoller(mac, this, block, branchIot)
        )
    }

    /**
     * Turns one progress response into stage reports. For example, ticks of (status, progress)
     * (1,25), (1,25), (4,25), (3,50), (4,100) report, in order: place 25; nothing; release 25 plus
     * subcommand "3"; place 50; then release 100 followed by completion.
     */
    fun handleFingerprintProgressFor(
        mac: String,
        branchIot: String,
        resp: BaseTResp<KeypadFingerProgressModel>?,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        // A failed or null response reports code 0 with the body message and does not stop
        // progressTimer.
        if (resp?.success != true) {
            block.invoke(
                0,
                "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                resp?.msg ?: ""
            )
            return
        }
        // Nothing is reported unless enterStatus, progress and fbId are all present.
        invokeIfAllNonNull(
            resp.data.enterStatus,
            resp.data.progress,
            resp.data.fbId
        ) { enterStatus, progress, fbID ->
            ViseLog.i(
                "enterStatus = $enterStatus,progress = $progress,fbId = $fbID"
            )
            // Compared before maxProgress is updated below, so a rise past the last place-finger
            // progress, for example from 25 to 50, restores the 60 timeout.
            if (maxProgress < progress) {
                enterTimeout = defaultEnterTimeout
            }
            // Statuses 1 and 3 report place-finger only while readyForFinger is true and progress
            // is positive, so repeated ticks with the same status report once.
            if ((enterStatus == 3 || enterStatus == 1)
                && readyForFinger && progress > 0
            ) {
                readyForFinger = false
                maxProgress = progress
                block.invoke(
                    progress, "KEYPAD_PLACE_FINGER",
                    ""
                )
            }
            // Status 4 reports release-finger once per touch. Below 100 it also sends subcommand
            // "3" through branchIot, and that request is tracked in pendingCalls.
            if (enterStatus == 4) {
                if (!readyForFinger) {
                    readyForFinger = true
                    block.invoke(
                        progress, "KEYPAD_RELEASE_FINGER",
                        ""
                    )
                    if (progress < 100) {
                        val call = KeypadHttpHelper.sendMovesDownward(mac, branchIot, "3")
                        call.enqueue(MoveDownwardCallback())
                        pendingCalls.add(call)
                    }
                }
            }
            // Status 5 stops the progress poll and reports repeat-finger. Setting readyForFinger
            // to false blocks place-finger reports until a status 4 arrives.
            if (enterStatus == 5) {
                progressTimer.cancel()
                readyForFinger = false
                block.invoke(
                    progress, "KEYPAD_REPEAT_FINGER",
                    ""
                )
            }
            // Checked independently of status, so one response can give two reports: status 4 with
            // progress 100 reports release-finger and then completion with the fbId text.
            if (progress >= 100) {
                block.invoke(
                    progress,
                    "KEYPAD_FINGERPRINT_COLLECTION_COMPLETED",
                    fbID.toString()
                )
                progressTimer.cancel()
            }
        }
    }

    /**
     * Calls block with the three values only when none of them is null; otherwise it does nothing.
     */
    private fun <T1, T2, T3> invokeIfAllNonNull(
        obj1: T1?,
        obj2: T2?,
        obj3: T3?,
        block: Function3<in T1, in T2, in T3, Unit>
    ) {
        if (obj1 != null && obj2 != null && obj3 != null) {
            block.invoke(obj1, obj2, obj3)
        }
    }
}
