package com.briririo.business.keypad.impl

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import com.briririo.business.keypad.interf.KeyPadRequestInterface
import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.KeypadFingerProgressModel
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.KeypadQueryPasswordListModel
import com.briririo.smarthome.data.KeypadResponseStatus
import com.briririo.smarthome.data.getSuccess
import com.briririo.smarthome.network.DeviceSettingHttpHelper2
import com.briririo.smarthome.network.FingerPrintHttpHelper2
import com.briririo.smarthome.network.KeypadHttpHelper
import com.vlog.ViseLog
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KeyPadRequestImpl : KeyPadRequestInterface {
    /**
     * Each entry must be a retrofit Call, because cancelRequest casts every element to Call and a
     * non-Call entry would throw ClassCastException. Entries are removed only by cancelRequest, so
     * finished calls stay in the list until then.
     */
    var pendingCalls: MutableList<Any> = mutableListOf()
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
        DeviceSettingHttpHelper2.doDevNameSet(pid, deviceName).run {
            enqueue(StringResultCallback(block))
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
                DeviceRemoteStatusCallback(block)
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
                PasswordListCallback(
                    block
                )
            )
            pendingCalls.add(this)
        }
    }

    override fun kayPadGetResponseStatusByMsgId(
        msgId: String,
        mac: String,
        block: Function1<in BaseTResp<KeypadResponseStatus>, Unit>
    ) {
        KeypadHttpHelper.getResponseStatusByMsgId(msgId, mac).run {
            enqueue(BodyCallback(block))
            pendingCalls.add(this)
        }
    }

    //    查询指纹录入进度
    override fun keyPadQueryFbInputProgress(
        mac: String,
        block: Function1<in BaseTResp<KeypadFingerProgressModel>, Unit>
    ) {
        KeypadHttpHelper.queryFbInputProgress(mac).run {
            enqueue(FingerProgressCallback(block))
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
        // This stops the fingerprint progress poll before the sub command goes out.
        progressTimer.cancel()
        KeypadHttpHelper.sendMovesDownward(mac, gatewayId, subCMD).run {
            enqueue(MoveDownwardBodyCallback(block))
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
        KeypadHttpHelper.addPasswordToHub(
            password, mac, passwordType, passwordName, dataType,
            startTime.toString(), endTime.toString(), useTimes.toString(), lockDevicePid
        ).run {
            enqueue(object : Callback<BaseTResp<String>> {
                override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                    ViseLog.i(t.printStackTrace())
                    // Every transport failure is reported as "404", whatever its cause.
                    block.invoke("404", t.message ?: "")
                }

                override fun onResponse(
                    call: Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {
                    // An HTTP error or a cancelled call returns without invoking the block, so the
                    // caller gets no result.
                    if (!response.isSuccessful || call.isCanceled) {
                        return
                    }
                    // A null body counts as unsuccessful and is reported with code "404".
                    if (response.body()?.getSuccess() != true) {
                        block.invoke(
                            response.body()?.code?.toString() ?: "404",
                            response.body()?.msg.toString()
                        )
                        return
                    }
                    // The returned data is used as the message id to poll. A null value becomes an
                    // empty string.
                    startFingerEnterPolling(
                        defaultRetryCount,
                        response.body()?.data ?: "",
                        mac,
                        block
                    )
                }
            })
            pendingCalls.add(this)
        }
    }

    private val defaultRetryCount = 10
    private var retryCount = defaultRetryCount
    /**
     * This block is set only after kayPadSendFingerEnterCmd succeeds. Calling
     * keyPadContinueFingerprintEntry before that throws UninitializedPropertyAccessException.
     */
    lateinit var mContinueEntryBlock:
            Function3<in Int, in String, in String, Unit>
    private val pollTimeout = 30
    private val enterTimer by lazy { RxTimerUtil() }
    private var enterTimeout = 60
    private var maxProgress = 0
    private var readyForFinger = true

    //    进入指纹录入流程并启动轮询
    override fun kayPadSendFingerEnterCmd(
        mac: String,
        lockDevicePid: String,
        gatewayId: String,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        KeypadHttpHelper.sendFingerEnterCmd(mac, lockDevicePid).run {
            enqueue(object : Callback<BaseTResp<String>> {
                override fun onResponse(
                    call: Call<BaseTResp<String>>, response:
                    Response<BaseTResp<String>>
                ) {
                    // Unlike the other polling flows, an HTTP error or cancelled call still
                    // reaches the block, with code 0.
                    if (!response.isSuccessful || call.isCanceled) {
                        block.invoke(
                            0,
                            "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                            ""
                        )
                        return
                    }
                    if (response.body()?.getSuccess() != true) {
                        block.invoke(
                            response.body()?.code ?: 0, "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                            response.body()?.msg.toString()
                        )
                        return
                    }
                    // The block is stored first so a later continue call reports to the same
                    // caller.
                    mContinueEntryBlock = block
                    // These lines reset per-session state so a new entry starts with a full
                    // timeout and accepts the first finger press.
                    enterTimeout = 60
                    readyForFinger = true
                    startFingerEnterPolling(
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
        // This reuses the block stored by the last successful enter command and polls at a
        // 1-second interval.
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
        KeypadHttpHelper.sendQueryAndSetParamProperties(mac, gatewayId, attrType, param).run {
            enqueue(object : Callback<BaseTResp<String>> {
                // A transport failure here is only logged, and the block is never invoked.
                override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                    ViseLog.i(t.printStackTrace())
                }

                override fun onResponse(
                    call: Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {

                    if (!response.isSuccessful || call.isCanceled) {
                        return
                    }
                    if (response.body()?.getSuccess() != true) {
                        block.invoke(
                            response.body()?.code?.toString() ?: "404",
                            response.body()?.msg.toString()
                        )
                        return
                    }
                    startFingerEnterPolling(
                        defaultRetryCount,
                        response.body()?.data ?: "",
                        mac,
                        block
                    )
                }
            })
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
            enqueue(CodeDataCallback2(block))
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
                FingerPrintScopeCallback(block)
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
        KeypadHttpHelper.manageFingerprintOrPassword(fbIdPid, operateType, type, nickname).run {
            enqueue(object : Callback<BaseTResp<String>> {
                // A transport failure here is only logged, and the block is never invoked.
                override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
                    ViseLog.i(t.printStackTrace())
                }

                override fun onResponse(
                    call: Call<BaseTResp<String>>,
                    response: Response<BaseTResp<String>>
                ) {
                    if (!response.isSuccessful || call.isCanceled) {
                        return
                    }
                    if (response.body()?.getSuccess() != true) {
                        block.invoke(
                            response.body()?.code?.toString() ?: "404",
                            response.body()?.msg.toString()
                        )
                        return
                    }
                    startFingerEnterPolling(
                        defaultRetryCount,
                        response.body()?.data ?: "",
                        mac,
                        block
                    )
                }
            })
            pendingCalls.add(this)
        }
    }

    /**
     * This stops both polling timers. In-flight HTTP calls are cancelled only by cancelRequest.
     */
    override fun keyPadReleaseResources() {
        progressTimer.cancel()
        enterTimer.cancel()
    }

    //    强制解绑
    override fun keyPadMandatoryUnBindGatewayAndMac(
        lockPid: String,
        keypadMac: String,
        block: Function1<in BaseTResp<String>, Unit>
    ) {
        KeypadHttpHelper.mandatoryUnBindGatewayAndMac(lockPid, keypadMac).run {
            enqueue(
                StringBodyCallback(block)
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

    private fun startFingerEnterPolling(
        retryCount: Int,
        msgId: String, mac: String,
        block: Function2<in String, in String, Unit>
    ) {
        ViseLog.i("getResponseStatusByMsgId")
        // These mutable holders start empty and are handed to the timer task, so it can keep
        // writing code and msg across ticks.
        val code = Ref.ObjectRef<String>().apply { element = "" }
        val msg = Ref.ObjectRef<String>().apply { element = "" }
        // The count lives in a shared field, so every new poll resets it to the given value for
        // all flows.
        this.retryCount = retryCount
        // Cancelling first means only one 2-second poll runs at a time. A new request replaces the
        // poll of any earlier one, whichever flow started it.
        enterTimer.cancel()
        // Polls every 2000 ms. The task gets this instance plus the shared code and msg holders,
        // so it reads the fields set just above.
        enterTimer.interval(2000L, CountdownTask(msgId, mac, this, msg, block, code))
    }

    private val progressTimer by lazy { RxTimerUtil() }
    private val defaultEnterTimeout = 60
    private fun pollResponseStatus(
        mac: String,
        branchIot: String,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        ViseLog.i("getResponseStatusByMsgId")
        // Cancelling first keeps a single 1-second progress poll running.
        progressTimer.cancel()
        progressTimer.interval(
            1000L, FingerprintProgressPoller(mac, this, block, branchIot)
        )
    }

    private fun handleFingerprintProgress(
        mac: String,
        branchIot: String,
        resp: BaseTResp<KeypadFingerProgressModel>?,
        block: Function3<in Int, in String, in String, Unit>
    ) {
        // A null or unsuccessful response reports a failure but leaves the timer running, so later
        // ticks keep polling.
        if (resp?.getSuccess() != true) {
            block.invoke(
                0,
                "KEYPAD_FINGERPRINT_COLLECTION_FAILED",
                resp?.msg ?: ""
            )
            return
        }
        // If enterStatus, progress or fbId is null, the tick is ignored with no callback.
        invokeIfAllNonNull(
            resp.data.enterStatus,
            resp.data.progress,
            resp.data.fbId
        ) { enterStatus, progress, fbID ->
            ViseLog.i(
                "enterStatus = $enterStatus,progress = $progress,fbId = $fbID"
            )
            // Progress that rises above the last prompted value resets enterTimeout to 60.
            // maxProgress only moves when a place-finger prompt is sent.
            if (maxProgress < progress) {
                enterTimeout = defaultEnterTimeout
            }
            // Status 1 or 3 with progress above zero prompts "place finger" only once, then
            // readyForFinger stays false until status 4. For example, ticks at status 3 with
            // progress 25 give one prompt, and later ticks at the same status stay silent.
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
            // The release prompt fires only after a place prompt, which makes readyForFinger
            // false. Repeated status-4 ticks therefore report once.
            if (enterStatus == 4) {
                if (!readyForFinger) {
                    readyForFinger = true
                    block.invoke(
                        progress, "KEYPAD_RELEASE_FINGER",
                        ""
                    )
                    // Below 100 the sub command "3" is sent. At 100 it is not, and the completion
                    // branch below handles that tick.
                    if (progress < 100) {
                        val call = KeypadHttpHelper.sendMovesDownward(mac, branchIot, "3")
                        call.enqueue(ReleaseFingerMoveCallback())
                        // Tracked so cancelRequest can cancel it like every other call.
                        pendingCalls.add(call)
                    }
                }
            }
            // Status 5 stops the 1-second poll. The block gets the repeat prompt with no further
            // calls.
            if (enterStatus == 5) {
                progressTimer.cancel()
                readyForFinger = false
                block.invoke(
                    progress, "KEYPAD_REPEAT_FINGER",
                    ""
                )
            }
            // This check is independent of enterStatus, so it runs after any prompt on the same
            // tick. For example, status 4 with progress 100 reports release first, then completion
            // with the fbId as text, and then stops polling.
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

    private fun <T1, T2, T3> invokeIfAllNonNull(
        obj1: T1?,
        obj2: T2?,
        obj3: T3?,
        block: Function3<in T1, in T2, in T3, Unit>
    ) {
        // The block runs only when all three values are non-null, and the nulls are dropped
        // silently.
        if (obj1 != null && obj2 != null && obj3 != null) {
            block.invoke(obj1, obj2, obj3)
        }
    }
}
