/*
 * Manages one P2P connection to a camera through the TUTK IOTC and AV client APIs, and keeps its
 * state in currentConnectStatus.connectCode: 1 while connecting, 0 when connected, 2 after a
 * failure, 5 while disconnecting and null when idle, with 3 and 4 returned only as one-off
 * answers. connect decrypts the device password on an IO thread, then runs connect2 under a mutex
 * so only one handshake runs at a time. connect2 gets a session id, connects by UID with the new
 * or legacy API, reads the session mode, then starts an AV client channel. disconnect releases the
 * channel and session and resets the state to null, and reconnect runs disconnect then connect.
 */
package com.briririo.p2p.tutk.connect

import com.briririo.utils.AesUtil
import com.briririo.common.ModelCodeUtil
import com.briririo.encrypt.EncryptUtil
import com.briririo.logsystem.helper.LogTutkHelper
import com.briririo.p2p.tutk.ApiP2pCmdApplication
import com.briririo.p2p.tutk.ApiP2pCmdController
import com.briririo.p2p.tutk.observe.CommonObserve
import com.briririo.p2p.tutk.observe.Observer
import com.tutk.IOTC.AVAPIs
import com.tutk.IOTC.IOTCAPIs
import com.tutk.IOTC.St_AVClientStartInConfig
import com.tutk.IOTC.St_AVClientStartOutConfig
import com.tutk.IOTC.St_IOTCConnectInput
import com.tutk.IOTC.St_SInfo
import com.tutk.IOTC.St_SInfoEx
import com.vise.log.ViseLog

import java.util.Vector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The scope comes from MainScope, so the async in connect1 is a child of this controller's
 * main-thread scope even though its body runs on Dispatchers.Default and then IO.
 */
class AVAPIConnectController : CoroutineScope by MainScope() {
    private var DEFAULT_CONNECT_CHANNELID = 0 //设备接收某路视频的通道
    private val DEFAULT_ACCOUNT = "admin" // 连接会话的身份 默认 admin
    /**
     * In seconds; used both as the IOTC connect input timeout and as the AV client start timeout.
     */
    private val DEFAULT_CONNECT_TIMEOUT = 20 //连接设备超时时间 单位:s
    /**
     * The -1 defaults mark "nothing open": disconnect only releases a session or channel whose id
     * is >= 0.
     */
    private val DEFAULT_SESSIONID = -1 // 初始化sessionid
    private val DEFAULT_CHANNELID = -1 // 初始化channelid

    /**
     * connect2 replaces this bean at the start of a new attempt and then fills the same instance,
     * so a caller that gets it back will also see later changes made by disconnect.
     */
    var currentConnectStatus = ConnectResponseBean()
        private set
    /**
     * Filled by connect1 and emptied by disconnect.
     */
    private var connectDeferredList = Vector<Deferred<ConnectResponseBean>>()
    /**
     * Holds the id from IOTC_Get_SessionID first, and after a successful connect call holds the id
     * that call returns.
     */
    private var sessionId = DEFAULT_SESSIONID
    private var channelId = DEFAULT_CHANNELID
    /**
     * Serialises connect2. Example: two callers arrive together; the second waits in withLock, and
     * if the first ends with code 0 the second gets code 4, while if it ends with code 2 the
     * second starts a fresh attempt.
     */
    val mutex = Mutex()
    var mDeviceConnectStatusObserve = CommonObserve<Int>()

    /**
     * Uses the channel stored in currentConnectStatus; the SDK result is only logged, and the
     * callback runs whatever that result is.
     */
    fun avClientCleanVideoAudioBuf(callback: (() -> Unit)?) {
        val clean = AVAPIs.avClientCleanBuf(currentConnectStatus.channelId)
        ViseLog.i("avClientCleanBuf result: $clean")
        if (callback != null) {
            callback.invoke()
        }
    }

    /**
     * Clears only the video buffer of the current channel, and the SDK result is discarded.
     */
    fun avClientCleanVideoBuf() {
        AVAPIs.avClientCleanVideoBuf(currentConnectStatus.channelId)
    }

    /**
     * Public entry point; the optional model code and firmware version only decide between the new
     * and legacy connect APIs in connect2.
     */
    suspend fun connect(
        uuid: String,
        devPwd: String,
        authKey: String,
        modelCode: String? = "",
        firmwareVersion: String? = ""
    ): ConnectResponseBean {
        return connect1(uuid, devPwd, authKey, modelCode, firmwareVersion)
    }

    private suspend fun connect1(
        uuid: String,
        devicePwd: String,
        authKey: String,
        modelCode: String? = "",
        fwVersion: String? = ""
    ): ConnectResponseBean {
        // The blocking SDK work is moved to Dispatchers.IO, while the caller of connect1 only
        // suspends in await.
        var deferred = async(Dispatchers.Default) {
            withContext(Dispatchers.IO) {
                ViseLog.i("Try to connect")
                // The stored password is decrypted with the app's common key and IV; if decryption
                // throws, the value is taken to be plain text and passed on unchanged.
                val devicePwdDesc = try {
                    AesUtil.decryptWithIVHexStr(
                        devicePwd,
                        EncryptUtil.getInstance().getCommonKey(ApiP2pCmdApplication.getApplication()),
                        EncryptUtil.getInstance().getCommonKeyIV(ApiP2pCmdApplication.getApplication()),
                        true
                    )
                } catch (e: Throwable) {
                    devicePwd
                }

                // The decrypted password is prepared outside the lock, so only the SDK handshake
                // itself is serialised.
                mutex.withLock {
                    connect2(uuid, devicePwdDesc, authKey, modelCode, fwVersion)
                }
            }
        }
        // The deferred is recorded only while it is still running and the status is not connected.
        // For example, it is recorded for code null or 2, but not for code 0.
        if (deferred.isActive) {
            if (currentConnectStatus.connectCode == null || currentConnectStatus.connectCode != 0) {
                connectDeferredList.add(deferred)
            }
        }
        // Suspends until connect2 returns; an exception thrown inside the async block is rethrown
        // here.
        return deferred.await()
    }

    private fun connect2(
        uuid: String,
        password: String,
        authKey: String,
        modelCode: String? = "",
        firmwareVersion: String? = ""
    ): ConnectResponseBean {
        // A new attempt starts only when the code is none of 5, 0 or 1, that is null, 2 or any
        // other value. Otherwise one of the branches at the end returns a separate bean without
        // calling the SDK.
        if (currentConnectStatus.connectCode != 5 &&
            currentConnectStatus.connectCode != 0 &&
            currentConnectStatus.connectCode != 1
        ) {
            // A fresh bean is used, so beans returned earlier are not changed by this attempt.
            // Observers get 1, but no later outcome of this branch is posted.
            currentConnectStatus = ConnectResponseBean()
            currentConnectStatus.connectCode = 1
            mDeviceConnectStatusObserve.postValue(1)

            // If the SDK cannot be initialised, the result is code 2 with no error code, and
            // nothing has been opened that would need closing.
            if (!ApiP2pCmdController.initTutkSdk()) {
                ViseLog.i("TuTk SDK Init Fail")
                currentConnectStatus.connectCode = 2
                currentConnectStatus.connectMsg = "TuTk SDK Init Fail"

                return currentConnectStatus
            }

            // The timing covers only IOTC_Get_SessionID and is reported to the TUTK log helper.
            var initTime = System.currentTimeMillis()
            LogTutkHelper.getInstance().subIOTCGetSessionStart()
            sessionId = IOTCAPIs.IOTC_Get_SessionID() // Tutk 新建一个会话
            val consumeTime = System.currentTimeMillis() - initTime
            LogTutkHelper.getInstance().subIOTCGetSessionSuccess(consumeTime)

            // A negative id is an SDK error and is copied into errorCode. sessionId stays
            // negative, so disconnect will skip it.
            if (sessionId < 0) {
                ViseLog.i("IOTC Get Session ID Fail: $sessionId")
                LogTutkHelper.getInstance()
                    .subIOTCInitializeFailed(sessionId, 0, "IOTC Session 初始化失败")
                currentConnectStatus.connectCode = 2
                currentConnectStatus.connectMsg = "IOTC Get Session ID Fail"
                currentConnectStatus.errorCode = sessionId

                return currentConnectStatus
            }
            initTime = System.currentTimeMillis()
            ViseLog.i("IOTC Get Session ID Success: $sessionId, now start connect")
            //是否支持新的p2p接口方式
            val isNew = ModelCodeUtil.Camera.isSupportNewP2PConnect(modelCode, firmwareVersion)
            ViseLog.i("isSupportNew: $isNew")
            var connectResult = 0
            if (isNew) {
                val connectInput = St_IOTCConnectInput()
                connectInput.authenticationType = 0
                connectInput.authKey = authKey
                connectInput.timeout = DEFAULT_CONNECT_TIMEOUT
                connectResult = IOTCAPIs.IOTC_Connect_ByUIDEx(uuid, sessionId, connectInput)
            } else {
                connectResult =
                    IOTCAPIs.IOTC_Connect_ByUID_Parallel(uuid, sessionId) //使用UID方式连接到物联网节点
            }

            val time = System.currentTimeMillis() - initTime

            // On failure the session obtained above is closed and sessionId is reset, so
            // disconnect has nothing left to close.
            if (connectResult < 0) {
                //connect fail
                //add tutk log
                LogTutkHelper.getInstance().subIOTCInitializeFailed(connectResult, time, "IOTC Connect 失败")
                IOTCAPIs.IOTC_Session_Close(sessionId)
                sessionId = DEFAULT_SESSIONID
                ViseLog.i("IOTC Connect By UID Fail: $uuid, $connectResult")
                currentConnectStatus.connectCode = 2
                currentConnectStatus.connectMsg = "IOTC Connect By UID Fail"
                currentConnectStatus.errorCode = connectResult

                // For these two result codes the whole SDK is destroyed, so the next attempt has
                // to initialise it again through initTutkSdk.
                if (connectResult == -48
                    || connectResult == -18
                ) {
                    ViseLog.e("destroy tutk sdk")
                    ApiP2pCmdController.destroyTutkSdk()
                }

                return currentConnectStatus
            }
            // A non-negative connect result is used as the session id for every later call.
            sessionId = connectResult

            ViseLog.i("IOTC Connect By UID Success, consume time: $time")

            val st_session_check = St_SInfoEx()
            val check_old = St_SInfo()

            // The session-check struct matching the API used is filled in; the return code is
            // ignored and only the mode field is read.
            if (isNew) {
                IOTCAPIs.IOTC_Session_Check_Ex(sessionId, st_session_check)
            } else {
                IOTCAPIs.IOTC_Session_Check(sessionId, check_old)
            }

            val iMode =
                if (isNew) st_session_check.mode.toInt() else check_old.mode.toInt()
            // Maps the mode to a label stored as connectType. Any unlisted mode gives an empty
            // string, for example mode 3 gives "".
            val strMode: String = when (iMode) {
                0 -> "P2P模式"
                1 -> "Relay模式"
                2 -> "LAN mode"
                255 -> "Not connected"
                else -> ""
            }
            ViseLog.i(" Connect Mode $strMode")
            LogTutkHelper.getInstance().subIOTCConnectSuccess(time, "IOTC Connect 成功， 连接模式：${strMode}")

            // One-element arrays act as out-parameters for avClientStart2; their contents are not
            // read afterwards.
            val recvServIdxBuf = IntArray(1)
            val recvChIdBuf = IntArray(1)

            ViseLog.i("Start Av Client UID:$uuid")
            initTime = System.currentTimeMillis()
            //开启AVClient 服务
            val outConfig = St_AVClientStartOutConfig()
            // Only the new path gets avClientStartEx to fill outConfig, but outConfig is logged on
            // both paths.
            if (isNew) {
                val ipStartConfig = St_AVClientStartInConfig()
                ipStartConfig.iotc_session_id = sessionId // 连接IOTC Session 的ID
                ipStartConfig.iotc_channel_id = DEFAULT_CONNECT_CHANNELID //设备接收某路视频的通道
                ipStartConfig.timeout_sec = DEFAULT_CONNECT_TIMEOUT //连接设备超时时间 单位:s
                ipStartConfig.account_or_identity = DEFAULT_ACCOUNT //连接会话的身份
                ipStartConfig.password_or_token = password //连接会话认证的参数
                ipStartConfig.resend = 1 // 丢包重传
                ipStartConfig.security_mode = 1 // 对io ctrl 协议进行AES128位加密，可传0或1，当前为1
                ipStartConfig.auth_type = 0//0: 没有密鑰(預設) 1:密鑰加密 2: dtls加密

                ViseLog.i("avClientStartEx sessionID: $sessionId")
                channelId = AVAPIs.avClientStartEx(ipStartConfig, outConfig)
            } else {
                channelId = AVAPIs.avClientStart2(
                    sessionId, // 连接IOTC Session 的ID
                    DEFAULT_ACCOUNT, //连接会话的身份
                    password, //连接会话认证的参数
                    DEFAULT_CONNECT_TIMEOUT, //连接设备超时时间 单位:s
                    recvServIdxBuf,
                    DEFAULT_CONNECT_CHANNELID, //设备接收某路视频的通道
                    recvChIdBuf
                )//IOTC Session内连接的channel id
            }
            ViseLog.i("outConfig: $outConfig")
            val avTime = System.currentTimeMillis() - initTime

            // A negative channel id means the AV client did not start: the IOTC session already
            // opened is closed, and the code is stored as errorCode.
            if (channelId < 0) {
                ViseLog.i("avClientStart error code:$channelId")

                LogTutkHelper.getInstance()
                    .subAVInitializeFailed(channelId, avTime, "AVAPIS 连接失败")
                IOTCAPIs.IOTC_Session_Close(sessionId)

                sessionId = DEFAULT_SESSIONID
                currentConnectStatus.connectCode = 2
                currentConnectStatus.connectMsg = "avClientStart error"
                currentConnectStatus.errorCode = channelId

                if (connectResult == -48
                    || connectResult == -18
                ) {
                    ViseLog.e("destroy tutk sdk")
                    ApiP2pCmdController.destroyTutkSdk()
                }

                return currentConnectStatus
            }
            ViseLog.i("Start Av Client Success, consume time: $avTime")
            LogTutkHelper.getInstance().subAVConnectSuccess(avTime, "AVAPIS 连接成功")

            //Set Recv buf max size
            AVAPIs.avClientSetRecvBufMaxSize(channelId, 2048)
            ViseLog.i("P2P Connect Success sessionId:$sessionId channelId:$channelId")

            // On success the shared bean carries both ids and the mode label, and it is what
            // connect returns.
            currentConnectStatus.connectCode = 0
            currentConnectStatus.connectMsg = "P2P Connect Success"
            currentConnectStatus.errorCode = 0
            currentConnectStatus.channelId = channelId
            currentConnectStatus.sessionId = sessionId
            currentConnectStatus.connectType = strMode
            return currentConnectStatus
        } else if (currentConnectStatus.connectCode == 0) {
            ViseLog.i("P2P is already connected $channelId")
            val tempCurrentConnectStatus = ConnectResponseBean()
            tempCurrentConnectStatus.connectCode = 4
            tempCurrentConnectStatus.connectMsg = "P2P is already connected, do not try connect"
            tempCurrentConnectStatus.channelId = currentConnectStatus.channelId
            tempCurrentConnectStatus.sessionId = currentConnectStatus.sessionId
            mDeviceConnectStatusObserve.postValue(4)
            return tempCurrentConnectStatus
        } else if (currentConnectStatus.connectCode == 1) {
            ViseLog.i("P2P is connecting, wait for the connect ")
            val tempCurrentConnectStatus = ConnectResponseBean()
            tempCurrentConnectStatus.connectCode = 3
            tempCurrentConnectStatus.connectMsg = "P2P is connecting, wait for the connect"
            mDeviceConnectStatusObserve.postValue(3)
            return tempCurrentConnectStatus
        } else {
            ViseLog.i("P2P is disconnecting, wait for the disconnect ")
            val tempCurrentConnectStatus = ConnectResponseBean()
            tempCurrentConnectStatus.connectCode = 5
            tempCurrentConnectStatus.connectMsg = "P2P is disconnecting, wait for the disconnect"
            mDeviceConnectStatusObserve.postValue(5)
            return tempCurrentConnectStatus
        }
    }

    /**
     * 关闭Tutk 所有和设备连接的资源并释放
     * 1.IOTC_Connect_Stop_BySID()
     * 2.AVAPIs.avClientStop()
     * 3.IOTC_Session_Close()
     */
    suspend fun disconnect() {
        // Setting 5 first makes any connect2 that starts now return code 5 instead of opening a
        // new session.
        currentConnectStatus.connectCode = 5
        // An in-flight connect keeps the mutex: this stop ends its connect, and its withLock then
        // lets callers queued in connect1 go on.
        // If stopping the stored id returns -14, ids 0..10 are tried in order. The first one that
        // doesn't return -14 is taken as sessionId for the rest of the teardown.
        if (sessionId >= 0 && -14 == IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId)) {
            // 依次尝试停止序号 0..10 的连接
            for (i in 0..10) {
                ViseLog.i("stop connection, position:$i")
                if (-14 != IOTCAPIs.IOTC_Connect_Stop_BySID(i)) {
                    sessionId = i
                    ViseLog.i("stop connection success")
                    break
                }
            }
        }
        // avClientExit is given the session id and the fixed channel index, not the channel id
        // returned by the AV start call.
        if (sessionId >= 0) {
            AVAPIs.avClientExit(sessionId, DEFAULT_CONNECT_CHANNELID)
            ViseLog.i("iotc connect stop or client exit: $sessionId. now channelId : $channelId")
        }
        // Stops the channel held in the field and clears the id in the status bean, so the block
        // that checks currentConnectStatus.channelId below is skipped when both ids were the same.
        if (channelId >= 0) {
            ViseLog.i("start release channelId $channelId")
            AVAPIs.avClientStop(channelId)
            AVAPIs.avSendIOCtrlExit(channelId)
            currentConnectStatus.channelId = DEFAULT_CHANNELID
            ViseLog.i(" release channelId $channelId success")
        }
        // Closes the session recorded in the status bean. If the field holds the same id, it is
        // reset so the final block does not close it again. Example: both ids are 7, so 7 is
        // closed once; if the fallback loop set sessionId to 3, both 7 and 3 are closed.
        if (currentConnectStatus.sessionId >= 0) {
            ViseLog.i("release currentConnectStatus sessionId ${currentConnectStatus.sessionId} success")
            IOTCAPIs.IOTC_Session_Close(currentConnectStatus.sessionId)
            if (sessionId == currentConnectStatus.sessionId) sessionId = DEFAULT_SESSIONID
            currentConnectStatus.sessionId = DEFAULT_SESSIONID
        }
        // Recorded connect deferreds are dropped here, and none of them are cancelled.
        connectDeferredList.clear()
        // This block releases a channel that was recorded only in the status bean.
        if (currentConnectStatus.channelId >= 0) {
            ViseLog.i("start currentConnectStatus channelId ${currentConnectStatus.channelId}")
            AVAPIs.avClientStop(currentConnectStatus.channelId)
            AVAPIs.avSendIOCtrlExit(currentConnectStatus.channelId)
            currentConnectStatus.channelId = DEFAULT_CHANNELID
            channelId = DEFAULT_CHANNELID
            ViseLog.i("release currentConnectStatus channelId ${currentConnectStatus.channelId} success")
        }

        if (sessionId >= 0) {
            ViseLog.i("release sessionId $sessionId success")
            IOTCAPIs.IOTC_Session_Close(sessionId)
            currentConnectStatus.sessionId = DEFAULT_SESSIONID
            sessionId = DEFAULT_SESSIONID
        }
        // null means idle, so the next connect2 starts a fresh attempt.
        currentConnectStatus.connectCode = null
        ViseLog.i("disconnect success")
        LogTutkHelper.getInstance().subP2PDisconnect()
    }

    /**
     * Runs on IO; disconnect finishes completely before connect starts, and the result of that new
     * connect is returned.
     */
    suspend fun reconnect(
        uuid: String,
        devicePwd: String,
        authKey: String,
        modelCode: String? = "",
        fwVersion: String? = ""
    ): ConnectResponseBean {
        val value = withContext(Dispatchers.IO) {
            disconnect()
            val result = connect(uuid, devicePwd, authKey, modelCode, fwVersion)
            result
        }
        return value
    }

    /**
     * Observers receive the codes posted by connect2 (1, 3, 4 or 5).
     */
    fun registerDeviceConnectStatusObserve(observe: Observer<Int>) {
        mDeviceConnectStatusObserve.observe(observe)
    }

    /**
     * Only clears the code and releases no SDK resources, so the next connect starts a new attempt
     * even while a session or channel id is still stored.
     */
    fun setDisConnectStatus() {
        currentConnectStatus.connectCode = null
    }

    /**
     * Removes an observer added by registerDeviceConnectStatusObserve.
     */
    fun unRegisterDeviceConnectStatusObserve(observe: Observer<Int>) {
        mDeviceConnectStatusObserve.removeObserve(observe)
    }
}
