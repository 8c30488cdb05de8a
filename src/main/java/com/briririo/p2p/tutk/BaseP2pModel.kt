/*
 * A ViewModel base that keeps one camera connection's credentials and routes connecting, frame
 * receiving and command sending through an IpCameraController. The constructors pick the master
 * device's id and password when a master id is present, otherwise the endpoint's. launchConnect
 * uses those values to connect with retries and a timeout, and on success starts the controller's
 * receive/send loop. Connect results, plus four specific negative error codes from frame receiving
 * and commands, are published to both deviceOnLineLiveData and deviceOnLineObserve. A constructor
 * that takes a controller must be used, because after the bare constructor the lateinit controller
 * throws UninitializedPropertyAccessException on first use.
 */
package com.briririo.p2p.tutk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briririo.p2p.bean.FrameInfo
import com.briririo.p2p.setting.CommandWrapBean
import com.briririo.p2p.tutk.callback.ReceiveFrameDataFailCallback
import com.briririo.p2p.tutk.command.CommandResponseBean
import com.briririo.p2p.tutk.connect.ConnectResponseBean
import com.briririo.p2p.tutk.observe.CommonObserve
import com.briririo.p2p.tutk.observe.Observer
import com.vise.log.ViseLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Two coroutine scopes are in play: viewModelScope, used by the connect and launch helpers, and
 * the delegated MainScope, used by launchWithContext and disconnect, whose jobs are not cancelled
 * together with viewModelScope.
 */
open class BaseP2pModel() : ViewModel(), CoroutineScope by MainScope() {
    private lateinit var mIPCameraController: IpCameraController
    private var mEndpointDeviceId: String? = null
    private var mEndpointDevicePwd: String? = null
    private var mEndpointDeviceModeCode: String? = null
    private var mEndpointDeviceVersion: String? = null
    private var mMasterDeviceId: String? = null
    private var mMasterDevicePwd: String? = null
    private var mMasterDeviceModeCode: String? = null
    private var mMasterDeviceVersion: String? = null

    var mP2pConnectTag: String = "live_data"
    val mP2pConnectMsgMap = mutableMapOf<String, String>()
    val mLiveViewMsgMap = mutableMapOf<String, String>()
    var mStartPlayTime = 0L
    var mStartP2pTime = 0L

    /**
     * Caps launchConnect at two attempts, each bounded by connectTimeOut, so with the 30 s default
     * a full failure can take about 60 s plus the 200 ms pauses.
     */
    private val repeatConnectTimes = 2
    /**
     * Sent as the auth key whenever authKey is null, which is always the case after the deprecated
     * constructor because it never sets authKey.
     */
    private val DEFAULT_AUTHKEY = "00000000"

    //设备连接时timeout的设置,default: 30 sec
    private var connectTimeOut = 30 * 1000L

    private var authKey: String? = null
    var deviceOnLineLiveData = MutableLiveData<Int>()
    var deviceOnLineObserve = CommonObserve<Int>()

    /**
     * The id and password actually passed to connect; a null here is replaced by an empty string
     * at connect time.
     */
    private var deviceId: String? = ""
    private var devicePassword: String? = ""

    @Deprecated("")
    constructor(ipcCameraController: IpCameraController,
                endpointDeviceId: String?,
                endpointDevicePwd: String?,
                masterDeviceId: String?,
                masterDevicePwd: String?
    ) : this() {
        mIPCameraController = ipcCameraController
        mEndpointDeviceId = endpointDeviceId
        mEndpointDevicePwd = endpointDevicePwd
        mMasterDeviceId = masterDeviceId
        mMasterDevicePwd = masterDevicePwd

        // The master device takes precedence, so endpoint credentials are used only when the
        // master id is null or empty.
        if (!masterDeviceId.isNullOrEmpty()) {
            deviceId = masterDeviceId
            devicePassword = masterDevicePwd
        } else {
            deviceId = endpointDeviceId
            devicePassword = endpointDevicePwd
        }
    }

    constructor(ipcCameraController: IpCameraController, commandWrapBean: CommandWrapBean) : this() {
        mIPCameraController = ipcCameraController

        mEndpointDeviceId = commandWrapBean.getEndpointDeviceId()
        mEndpointDevicePwd = commandWrapBean.getEndpointDevicePw()
        mEndpointDeviceModeCode = commandWrapBean.endpointDeviceModelCode
        mEndpointDeviceVersion = commandWrapBean.endpointDeviceVersion
        mMasterDeviceId = commandWrapBean.getMasterDeviceId()
        mMasterDevicePwd = commandWrapBean.getMasterDevicePw()
        authKey = commandWrapBean.getSecurityCode()

        if (!mMasterDeviceId.isNullOrEmpty()) {
            deviceId = mMasterDeviceId
            devicePassword = mMasterDevicePwd
            authKey = commandWrapBean.getSecurityCode()
            // With a master present, the master's model code and version overwrite the endpoint
            // fields, so connect sends the master's values even though the field names say
            // endpoint.
            mEndpointDeviceModeCode = commandWrapBean.masterDeviceModelCode
            mEndpointDeviceVersion = commandWrapBean.masterDeviceVersion

        } else {
            deviceId = mEndpointDeviceId
            devicePassword = mEndpointDevicePwd
        }
    }

    protected fun getOfflineLiveViewData() = deviceOnLineLiveData

    fun getIPCameraController(): IpCameraController = mIPCameraController

    /**
     * Read again at the start of each attempt, so a change made during the first attempt still
     * applies to the second.
     */
    fun setConnectionTimeout(connectTimeOut: Long) {
        this.connectTimeOut = connectTimeOut
    }

    /**
     * Returns the Job; block runs only for connect codes 0 and 4, and any other outcome ends with
     * a failure code being published.
     */
    protected fun launchConnect(block: suspend (ConnectResponseBean) -> Unit) = viewModelScope.launch {
        var connectStatus: ConnectResponseBean? = null

        try {
            repeat(repeatConnectTimes) { repeatTime ->
                connectStatus = withTimeoutOrNull(connectTimeOut) {
                    val connectStatusBean = mIPCameraController.connect(deviceId ?: "",
                            devicePassword ?: "",
                            authKey ?: DEFAULT_AUTHKEY, mEndpointDeviceModeCode, mEndpointDeviceVersion)
                    ViseLog.i("Connect Status: ${connectStatusBean.connectMsg}")

                    // Code 0 starts the controller loop on the returned channel, calls block and
                    // publishes errorCode. Code 4 calls block without starting the loop or
                    // publishing. Code 5 disconnects and waits 200 ms before the retry. Codes 2
                    // and others are only returned.
                    when (connectStatusBean.connectCode) {
                        0 -> {
                            mIPCameraController.startP2pLoopReceiveAndSendCommandThread(connectStatusBean.channelId)
                            block.invoke(connectStatusBean)
                            //通知监控者：设备已经在线，开始通信
                            deviceOnLineLiveData.value = connectStatusBean.errorCode
                            deviceOnLineObserve.postValue(connectStatusBean.errorCode)

                            connectStatusBean
                        }
                        4 -> {
                            block.invoke(connectStatusBean)

                            connectStatusBean
                        }
                        2 -> {
                            ViseLog.i("Connect fail try to connect again: $repeatTime")
                            connectStatusBean
                        }
                        5 -> {
                            ViseLog.i("Disconnect device if is connecting $repeatTime")
                            mIPCameraController.disconnect()
                            delay(200)

                            connectStatusBean
                        }
                        else -> {
                            connectStatusBean
                        }
                    }
                }

                // return@launch ends the whole coroutine on 0 or 4 and skips the failure
                // publishing below. A null result (timeout) disconnects and pauses 200 ms before
                // the next attempt.
                connectStatus?.let {
                    if (it.connectCode == 0 ||
                            it.connectCode == 4) {
                        return@launch
                    }
                } ?: let {
                    //connect struct is null means timeout
                    mIPCameraController.disconnect()
                    delay(200)

                    ViseLog.i("Connect fail with time out, try to connect again: $repeatTime")
                }
            }

            ViseLog.i("Connect fail with time out")
            // connectStatus is overwritten on each attempt, so only the last attempt counts. For
            // example, code 2 followed by a timeout leaves null, and -2011 is published.
            deviceOnLineLiveData.value = connectStatus?.errorCode ?: -2011
            deviceOnLineObserve.postValue(connectStatus?.errorCode ?: -2011)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // failures while connecting are published like a failed attempt
            ViseLog.i("Connect fail with exception: ${e.message}")
            // Publishes the previous attempt's errorCode, or -2011 if no attempt has completed
            // yet.
            deviceOnLineLiveData.value = connectStatus?.errorCode ?: -2011
            deviceOnLineObserve.postValue(connectStatus?.errorCode ?: -2011)
        }
    }

    /**
     * The block is not suspending, so it runs on viewModelScope's main dispatcher.
     */
    protected fun launchScope(block: (() -> Unit)?) {
        viewModelScope.launch {
            block?.invoke()
        }
    }

    protected fun launchWithContext(block: (() -> Unit)?) {
        launch {
            withContext(block)
        }
    }

    /**
     * The fully qualified call is needed because this method shadows kotlinx's withContext and an
     * unqualified call would resolve to itself. block runs on Dispatchers.IO.
     */
    suspend fun withContext(block: (() -> Unit)?) =
            kotlinx.coroutines.withContext(Dispatchers.IO) {
                block?.invoke()
            }

    /**
     * Runs in MainScope, and the optional block runs only after the controller's disconnect has
     * returned.
     */
    protected fun disconnect(block: (() -> Unit)? = null) {
        launch {
            mIPCameraController.disconnect()
            block?.invoke()
        }
    }

    /**
     * 暂停-恢复ipc controller可用性
     */
    fun pauseToResumeP2PController(enableDisconnect: Boolean = false,
                                   delayBlock: (() -> Unit)? = null,
                                   block: (() -> Unit)? = null) {
        // delayBlock always runs first. With enableDisconnect, block is handed to a separate
        // MainScope coroutine and runs after the disconnect, once this coroutine has already
        // finished.
        viewModelScope.launch {
            //延迟执行到Resume前
            delayBlock?.invoke()
            if (enableDisconnect) {
                disconnect {
                    block?.invoke()
                }
            } else {
                //只恢复ipc controller使能
                block?.invoke()
            }
        }
    }

    protected suspend fun loopReceiveFrameData(channelId: Int,
                                               isReconnectWhenAVError: Boolean,
                                               connectUrl: String,
                                               viewAccountPwd: String?,
                                               onFirstVideoFrameStartRenderCallback: (() -> Unit)?,
                                               block: (Int, ByteArray, Int, Byte, Byte, Int, Int, Byte, Short) -> Unit,
                                               receiveFrameDataFailCallback: ReceiveFrameDataFailCallback?) {
        // Every failure code goes to receiveFrameDataFailCallback first. Only -20025, -20019,
        // -20016 and -20015 are also published as online state. The trailing Unit makes the lambda
        // return Unit rather than the value of when.
        mIPCameraController.loopReceiveFrameData(channelId,
                isReconnectWhenAVError,
                connectUrl,
                viewAccountPwd, onFirstVideoFrameStartRenderCallback, block) {
            receiveFrameDataFailCallback?.fail(it)
            when (it) {
                -20025, -20019, -20016, -20015 -> {
                    deviceOnLineLiveData.value = it
                    deviceOnLineObserve.postValue(it)
                }
            }
            Unit
        }
    }

    /**
     * Same failure handling as loopReceiveFrameData, with frames delivered as FrameInfo objects
     * instead of unpacked fields.
     */
    protected suspend fun loopReceiveFrameData2(channelId: Int,
                                                isReconnectWhenAVError: Boolean,
                                                connectUrl: String, viewAccountPwd: String?,
                                                onFirstVideoFrameStartRenderCallback: (() -> Unit)?,
                                                block: (FrameInfo) -> Unit,
                                                receiveFrameDataFailCallback: ReceiveFrameDataFailCallback?) {
        mIPCameraController.loopReceiveFrameData2(channelId, isReconnectWhenAVError, connectUrl, viewAccountPwd, onFirstVideoFrameStartRenderCallback, block) {
            receiveFrameDataFailCallback?.fail(it)
            when (it) {
                -20025, -20019, -20016, -20015 -> {
                    deviceOnLineLiveData.value = it
                    deviceOnLineObserve.postValue(it)
                }
            }
            Unit
        }
    }

    /**
     * block sees the response before the status check, so callers get it before observers see the
     * matching online-state code.
     */
    protected fun sendCommand(commandType: Int,
                              sendBuffer: ByteArray,
                              sendBytesLength: Int,
                              block: suspend (CommandResponseBean) -> Unit) {
        mIPCameraController.sendCommand(commandType, sendBuffer, sendBytesLength) {
            block.invoke(it)

            when (it.status) {
                -20025, -20019, -20016, -20015 -> {
                    deviceOnLineLiveData.value = it.status
                    deviceOnLineObserve.postValue(it.status)
                }
            }
        }
    }

    /**
     * 监听设备连接状态，比如重连、已连接、断开连接
     */
    fun registerDeviceConnectStatusObserve(observe: Observer<Int>) {
        // These observers are held by the controller and are separate from deviceOnLineObserve,
        // which only this class updates.
        mIPCameraController.registerDeviceConnectStatusObserve(observe)
    }

    /**
     * 监听设备是否在线
     */
    fun registerDeviceOnLineStatusObserve(observe: Observer<Int>) {
        // Receives the connect result codes and the four forwarded error codes that are also
        // posted to deviceOnLineLiveData.
        this.deviceOnLineObserve.observe(observe)
    }

    /**
     * 取消监听设备连接状态，比如重连、已连接、断开连接
     */
    fun unRegisterDeviceConnectStatusObserve(observe: Observer<Int>) {
        mIPCameraController.unRegisterDeviceConnectStatusObserve(observe)
    }

    /**
     * 取消监听设备是否在线
     */
    fun unRegisterDeviceOnLineStatusObserve(observe: Observer<Int>) {
        this.deviceOnLineObserve.removeObserve(observe)
    }

    /**
     * Changes the version sent on the next connect attempt, even when the constructor had filled
     * it with the master's version.
     */
    fun updateEndpointVersion(version: String?) {
        mEndpointDeviceVersion = version
    }

}
