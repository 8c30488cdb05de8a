/*
 * Wraps the TUTK RDT native calls for one data channel over an existing IOTC session, used to read
 * and write byte buffers. The native library is initialised once per process, tracked by a
 * companion flag that every instance shares. Each instance keeps its own channel id and connection
 * status. connectRDT runs the create call in a coroutine on the IO dispatcher and reports the
 * outcome through callbacks. Flush, read, write and status checks all use the stored channel id,
 * so they belong after a successful connect, and destroyRDT releases that channel.
 */
package com.briririo.p2p.rdt

import com.tutk.IOTC.RDTAPIs
import com.tutk.IOTC.St_RDT_Status
import com.vise.log.ViseLog
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RDTController : CoroutineScope by MainScope() {

    companion object {
        /**
         * Shared by every instance, so a second controller skips RDT_Initialize; only unInitRDT
         * clears it.
         */
        var isRDTAPIInit = false
        const val RDT_CONNECT_FAIL = -1
        const val RDT_CONNECT_SUCCESS = 0
        const val RDT_CONNECT_CONNECTING = 1
    }

    private var mSingleExecutor: ExecutorService? = null

    /**
     * Passed to RDT_Create as its timeout: 15 * 1000 = 15000.
     */
    private val RDT_TIMEOUT = 15 * 1000

    private var mServerRDTChannelId = -1

    /**
     * -1 means no channel. A create call sets it, and only a destroy that succeeds resets it.
     */
    private var mRDTChannelID = -1

    private var rdtConnectJob: Job? = null


    /**
     * RDT连接状态
     */
    var mRDTConnectStatus = RDT_CONNECT_FAIL

    /**
     * 初始化RDTApi
     */
    fun initRDT(): Int {
        // Repeat calls return 0 without touching the native library, which matters because
        // connectRDT calls this before every connect.
        if (isRDTAPIInit) {
            ViseLog.i("DRTAPIs already init do not init again")
            return RDT_CONNECT_SUCCESS
        }
        //---------------------------RDT-----------------------
        //初始化RDT
        ViseLog.i("RDTAPIs Init Version :" + RDTAPIs.RDT_GetRDTApiVersionString())
        val nInitSatus = RDTAPIs.RDT_Initialize()

        // Negative native results are errors and are returned unchanged; connectRDT treats any
        // negative value as failure.
        if (nInitSatus >= 0) {
            isRDTAPIInit = true
            ViseLog.i("DRTAPIs init Successfull")
        } else {
            ViseLog.i("RDTAPIs init fail")
        }
        return nInitSatus

    }

    fun checkRDTStatus(): St_RDT_Status? {
        val st_RDT_Status = St_RDT_Status()
        // The native return code overwrites the struct's status field, and the method never
        // returns null despite its nullable type.
        st_RDT_Status.status = RDTAPIs.RDT_Status_Check(mRDTChannelID, st_RDT_Status)
        return st_RDT_Status
    }

    /**
     * 主动连接RDT
     */
    fun connectRDT(
            mServerRDTChannelId: Int,
            mSessionId: Int,
            connectSuccessBlock: () -> Unit,
            connectErrorBlock: () -> Unit,
    ) {

        // If a connect is already in flight, this call returns at once and invokes neither
        // callback.
        if (rdtConnectJob != null && rdtConnectJob!!.isActive) {
            ViseLog.i("RDT is Connecting wait for connect finish")
            return
        }

        // Any existing channel is destroyed before a new one is created.
        when (mRDTConnectStatus) {
            //已连接时先销毁RDT，再创建新的RDTChannelID
            RDT_CONNECT_SUCCESS -> {
                destroyRDT()
            }
        }

        rdtConnectJob = launch {
            // The whole connect runs on the IO dispatcher, so both callbacks are invoked on an IO
            // thread, not the main thread.
            withContext(Dispatchers.IO) {
                if (initRDT() < 0) {
                    connectErrorBlock()
                    return@withContext
                }
                ViseLog.i("Start RDT Connect [RDT is Connecting]")

                ViseLog.i("RDTConnect mSessionID : $mSessionId mServerRDThannelId:${mServerRDTChannelId}")


                mRDTConnectStatus = RDT_CONNECT_CONNECTING

                // Validation runs after the status is set to connecting, so each failure path sets
                // it back to fail before calling the error callback.
                if (mServerRDTChannelId < 0) {
                    ViseLog.i("RDT Connect Fail invalid mServerRDThannelId : $mServerRDTChannelId")

                    mRDTConnectStatus = RDT_CONNECT_FAIL
                    connectErrorBlock()
                    return@withContext
                }


                if (mSessionId < 0) {
                    ViseLog.i("RDT Connect Fail invalid SessionID : $mSessionId")
                    mRDTConnectStatus = RDT_CONNECT_FAIL
                    connectErrorBlock()
                    return@withContext
                }

                // RDT_Create blocks this IO thread for up to the timeout; a non-negative result is
                // the new channel id.
                mRDTChannelID = RDTAPIs.RDT_Create(mSessionId, RDT_TIMEOUT, mServerRDTChannelId)
                if (mRDTChannelID >= 0) {
                    ViseLog.i("RDT Connect Succeed RDTChannelID :$mRDTChannelID")
                    mRDTConnectStatus = RDT_CONNECT_SUCCESS
                    connectSuccessBlock()
                } else {
                    ViseLog.i("RDT Connect Fail RDTChannelID :$mRDTChannelID")
                    mRDTConnectStatus = RDT_CONNECT_FAIL
                    connectErrorBlock()
                }
            }

        }
    }

    /**
     * 返回RDT连接状态
     */
    fun connectStatus(): Int {
        return mRDTConnectStatus
    }

    /**
     * 销毁连接
     */
    fun destroyRDT() {
        //RELEASE RDT
        if (mRDTChannelID != -1) {
            val status = RDTAPIs.RDT_Destroy(mRDTChannelID);
            // The id is cleared only when the native destroy succeeds, but the status becomes fail
            // either way.
            if (status >= 0) {
                mRDTChannelID = -1;
            }
            mRDTConnectStatus = RDT_CONNECT_FAIL
            ViseLog.i("Rdt destroy status: $status")
        }
    }

    /**
     * 刷新RDT连接
     */
    fun flushRDTBuffer(): Int {
        return RDTAPIs.RDT_Flush(mRDTChannelID)
    }


    /**
     * 接收音频数据
     */
    fun receiveAudioData(RDTReadSize: Int, buffer: ByteArray?): Int {
        // Waits up to the 20 * 1000 timeout passed to RDT_Read and returns the native result
        // unchanged.
        return RDTAPIs.RDT_Read(mRDTChannelID, buffer, RDTReadSize, 20 * 1000)
    }


    fun sendAudioData(RDTSendData: ByteArray?, RDTSendDataSize: Int): Int {
        // Returns the native write result unchanged, so callers see negative codes directly.
        return RDTAPIs.RDT_Write(mRDTChannelID, RDTSendData, RDTSendDataSize)
    }

    /**
     * 关闭RDT
     */
    fun unInitRDT() {
        //---------------------------RDT-----------------------
        if (isRDTAPIInit) {
            val nInitSatus = RDTAPIs.RDT_DeInitialize()
            // The flag is cleared only on success, so after a failed deinit initRDT still skips
            // initialisation.
            if (nInitSatus >= 0) {
                ViseLog.i("RDTAPIs DeInit Successfull")
                isRDTAPIInit = false
            } else {
                ViseLog.i("RDTAPIs DeInit fail")
            }
        } else {
            ViseLog.i("RDTAPIs is not init")
        }
    }

}
