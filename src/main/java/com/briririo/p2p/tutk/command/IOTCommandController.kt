/*
 * Queues request buffers for one AV channel, sends them through AVAPIs.avSendIOCtrl and routes
 * device replies back to each request's suspend callback. sendCommand puts requests into a sending
 * queue. The loopSend coroutine polls that queue, moves each request into an awaiting queue and
 * sends it. The loopReceive coroutine polls avRecvIOCtrl, unwraps gateway headers and hands each
 * reply to commandResponse, which finds the awaiting request by command type. Both loops share the
 * delayMills backoff and the isStopRecvCommand flag. A CountDownTimer from createCommandTimer
 * fails the oldest awaiting request, and timeouts happen only after that method has been called.
 */
package com.briririo.p2p.tutk.command

import android.os.CountDownTimer
import com.briririo.common.LibApplication
import com.briririo.logsystem.helper.LogTutkHelper
import com.briririo.p2p.communication.BufferConverter
import com.briririo.p2p.aibox.wrapGateWayRequest
import com.briririo.p2p.tutk.command.model.APP_GATEWAY_BOX_P2P_BUFFER_HEAD
import com.tutk.IOTC.AVAPIs
import com.vise.log.ViseLog
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Casts the stored raw Function2 back to the suspend callback that sendCommand put there, so
 * invoking it resumes the caller's lambda; it is null when no block was set.
 */
@Suppress("UNCHECKED_CAST")
private val CommandRequestBean.onResponse get() = block as (suspend (CommandResponseBean) -> Unit)?

class IOTCommandController(private val mChannelId: Int, var connectingBlock: (suspend (CommandResponseBean) -> Unit)? = null) : CoroutineScope by MainScope() {

    companion object {
        /**
         * Both loops treat any status at or above this value as success; negative statuses are
         * errors.
         */
        const val SUCCESS_CODE = 0
    }

    // When true, both loops leave their while at the next check; cancel and the fatal-status
    // branch of loopReceive set it.
    private var isStopRecvCommand = false //接收
    private var loopRequestJob: Job? = null  //发送
    private var loopReceiveDefer: Job? = null //接收协程
    private var loopCommandTimerJob: CountDownTimer? = null  // 命令响应超时时间
    private var currentRequestCommandType: Int? = null //当前请求的命令
    // delayMills is shared by both loops: any activity in either loop resets it to 10, so one busy
    // loop also shortens the other's idle poll interval.
    private val DEFAULE_DELAY_TIMSL = 10L
    private var delayMills: Long = 0L
    private val responseTimeout = 60 * 1000   //单条命令超时时间 1min=60 * 1000
    private var commandRequestingQueue = LinkedBlockingQueue<CommandRequestBean>() //发送队列
    // Holds requests already handed to the device and waiting for a reply, in send order; obtain,
    // remove and the timer search or poll it.
    private var commandRequestedQueue = LinkedBlockingQueue<CommandRequestBean>()  //等待返回的队列

    /***
     * @description [commandType] 指令 [sendBuffer] 指令buffer [bufferSize] 指令buffer长度 [block] 响应回调
     */
    @Synchronized //防止多线程调用 同步
    fun sendCommand(commandType: Int, sendBuffer: ByteArray, bufferSize: Int, block: suspend (CommandResponseBean) -> Unit) {
        // isActive() is false only when both jobs are inactive and the stop flag is set; the
        // command is then answered at once with status -20016 and never queued.
        if (!isActive()) {
            val responseBean = CommandResponseBean()
            responseBean.status = -20016
            responseBean.channelId = mChannelId
            responseBean.commandType = commandType
            ViseLog.e("Device is disconnect, command send failed")
            // The callbacks run on an IO coroutine of this scope, so the caller is not suspended;
            // connectingBlock and block receive the same response object.
            launch(Dispatchers.IO) {
                connectingBlock?.invoke(responseBean)
                block.invoke(responseBean)
            }
            return
        }
        val bean = CommandRequestBean()
        @Suppress("UNCHECKED_CAST")
        bean.block = block as Function2<CommandResponseBean, kotlin.coroutines.Continuation<Unit>, Any?>
        bean.commandType = commandType
        bean.sendBuffer = sendBuffer
        bean.sendBufferSize = bufferSize
        delayMills = DEFAULE_DELAY_TIMSL
        val resultAdd = commandRequestingQueue.add(bean)
        if (!resultAdd) {
            ViseLog.i("Command ${getCodeStr(commandType)} add in queue fail")
        } else {
            ViseLog.i("Command ${getCodeStr(commandType)} add in queue success")
        }
    }

    @Synchronized //防止多线程调用 同步
    fun sendCommand(commandType: Int, map: Map<String, Any>?, sendBuffer: ByteArray, bufferSize: Int, block: suspend (CommandResponseBean) -> Unit) {
        // Unlike the other overload, the not-active path here notifies only block, not
        // connectingBlock.
        if (!isActive()) {
            val responseBean = CommandResponseBean()
            responseBean.status = -20016
            responseBean.channelId = mChannelId
            responseBean.commandType = commandType
            ViseLog.e("Device is disconnect, command send failed")
            launch(Dispatchers.IO) {
                block.invoke(responseBean)
            }
            return
        }
        val bean = CommandRequestBean()
        @Suppress("UNCHECKED_CAST")
        bean.block = block as Function2<CommandResponseBean, kotlin.coroutines.Continuation<Unit>, Any?>
        var mSendBuffer = ""
        if (map?.isNotEmpty() == true) {
            // The map must hold an Int under gatewayCommandType, otherwise this cast throws.
            val gatewayCommandType = map["gatewayCommandType"] as Int
            // Gateway requests are wrapped with szMAC and modelCode. The size comes from the
            // wrapped data, not from bufferSize. gatewayCommandType is kept so loopSend sends
            // under the gateway type while commandType still matches replies.
            if (gatewayCommandType == 0xb0b1) {
                val data = wrapGateWayRequest(sendBuffer, map["szMAC"].toString(), map["modelCode"].toString(), commandType)
                bean.commandType = commandType
                bean.sendBuffer = data
                bean.sendBufferSize = data.size
                bean.gatewayCommandType = gatewayCommandType
            } else {
                bean.commandType = commandType
                bean.sendBuffer = sendBuffer
                bean.sendBufferSize = bufferSize
                mSendBuffer = sendBuffer.contentToString()
            }
        } else {
            bean.commandType = commandType
            bean.sendBuffer = sendBuffer
            bean.sendBufferSize = bufferSize
            mSendBuffer = sendBuffer.contentToString()
        }
        delayMills = DEFAULE_DELAY_TIMSL
        val resultAdd = commandRequestingQueue.add(bean)
        if (!resultAdd) {
            ViseLog.i("Command ${getCodeStr(commandType)} add in queue fail")
        } else {
            ViseLog.i("Command ${getCodeStr(commandType)} add in queue success, params $mSendBuffer")
        }
    }

    // 启动发送命令的协程
    fun loopSend() {
        ViseLog.i("Start loop send command coroutine")
        // Clears both queues before starting, so requests left from an earlier run are dropped
        // without their callbacks being called.
        clearRequestQueue()
        delayMills = DEFAULE_DELAY_TIMSL
        var timerCount = 0L
        loopRequestJob = launch(Dispatchers.IO) {
            while (isActive && !isStopRecvCommand) {
                val commandRequestingBean = commandRequestingQueue.poll()
                if (commandRequestingBean == null) {
                    // While idle, timerCount grows by 10 per empty poll whatever the real sleep
                    // is. After more than 3000 empty polls (counted 30000 ms), checkDelayMills
                    // raises the sleep to 1000 ms.
                    checkDelayMills(timerCount)
                    delay(delayMills)
                    timerCount += DEFAULE_DELAY_TIMSL
                    continue
                }
                timerCount = 0
                delayMills = 10L
                val commandTypeHexStr = getCodeStr(commandRequestingBean.commandType)
                ViseLog.i("Start Send Command: $commandTypeHexStr gatewayCommand:${getCodeStr(commandRequestingBean.gatewayCommandType ?: 0)} channel: $mChannelId")
                // The awaiting entry copies only the type, gateway type and callback; the payload
                // stays with the sending-queue bean.
                val mRequestBean = CommandRequestBean()
                mRequestBean.commandType = commandRequestingBean.commandType
                mRequestBean.gatewayCommandType = commandRequestingBean.gatewayCommandType
                mRequestBean.block = commandRequestingBean.block
                // 移除等待返回队列中同类型的旧指令
                mRequestBean.commandType?.let { commandType ->
                    if (commandType in listOf(0xB021, 0xB08A, 0xB034, 0xB03C)) {
                        // For these four types, older awaiting entries of the same type are
                        // dropped without a callback, so the next reply of that type goes to the
                        // newest request.
                        removeAllRequestedQueueCommand(commandType)
                    }
                }
                // Added before the send so a reply that arrives while avSendIOCtrl is still
                // returning can already find its entry.
                commandRequestedQueue.add(mRequestBean) //进入待返回队列
                // For 0xB03C and 0xB034 the request is only registered in the awaiting queue; this
                // loop issues no avSendIOCtrl and starts no timer for them.
                if (mRequestBean.commandType != 0xB03C && mRequestBean.commandType != 0xB034) {
                    // 设置超时和当前命令
                    val pairingTime = System.currentTimeMillis() //配对时间
                    currentRequestCommandType = commandRequestingBean.gatewayCommandType ?: commandRequestingBean.commandType!!
                    // Cancelling and then starting the timer restarts the countdown from its full
                    // length; with no timer created, nothing times out.
                    loopCommandTimerJob?.cancel()
                    loopCommandTimerJob?.start()
                    val sendCommandType = commandRequestingBean.gatewayCommandType ?: commandRequestingBean.commandType!!
                    var sendStatus = AVAPIs.avSendIOCtrl(mChannelId, sendCommandType, commandRequestingBean.sendBuffer, commandRequestingBean.sendBufferSize!!) //发送命令
                    // Only one retry is made, after 150 ms; the second status is final.
                    if (sendStatus == -20029) { //-20029 延时后重发一次
                        ViseLog.i("Error: -20029, command ready to be resend once")
                        delay(150)
                        // 重发
                        sendStatus = AVAPIs.avSendIOCtrl(mChannelId, sendCommandType, commandRequestingBean.sendBuffer, commandRequestingBean.sendBufferSize!!)
                    }
                    // The measured time includes the 150 ms retry delay when the retry happened.
                    val pairTime = System.currentTimeMillis() - pairingTime
                    // The timer is stopped as soon as the send returns, so the timeout bounds the
                    // send call, not the wait for the reply.
                    loopCommandTimerJob?.cancel()
                    if (sendStatus >= SUCCESS_CODE) {
                        val commandSendBufferStr = commandRequestingBean.sendBuffer.contentToString()
                        val msg = "Command $commandTypeHexStr Send Success code:$sendStatus, sendBuffer:$commandSendBufferStr"
                        ViseLog.i(msg)
                        LogTutkHelper.getInstance().subCommandSendSuccess(commandTypeHexStr, pairTime) //记录命令发送的时间
                        if (LibApplication.getInstance() != null) {
                            LibApplication.getInstance().logToPannel(msg)
                        }
                    } else {
                        LogTutkHelper.getInstance().subCommandSendFailed(sendStatus, commandTypeHexStr, pairTime)
                        ViseLog.i("Command $commandTypeHexStr Send fail code:$sendStatus")
                        //异常情况
                        val result = commandRequestedQueue.remove(mRequestBean)
                        if (!result) {
                            ViseLog.i("No command in queue")
                        } else {
                            val commandResponseBean = CommandResponseBean()
                            commandResponseBean.status = sendStatus
                            // This response carries only the status; channelId and commandType
                            // keep their defaults.
                            commandRequestingBean.onResponse?.invoke(commandResponseBean)
                            connectingBlock?.invoke(commandResponseBean)
                        }
                    }
                }
            }
            ViseLog.i("quit loop send command coroutine")
        }
    }

    //开启接收的协程
    fun loopReceive() {
        try {
            delayMills = DEFAULE_DELAY_TIMSL
            var timerCount = 0L
            // One-element array used as the out-parameter into which avRecvIOCtrl writes the
            // reply's command type.
            val commandTypeInArray = intArrayOf(0)
            ViseLog.i("Start loop receive command response coroutine")
            loopReceiveDefer = this.launch(Dispatchers.IO) {
                while (isActive && !isStopRecvCommand) {
                    // A new buffer each pass is needed because the buffer is handed to callbacks
                    // as bufferData; reusing it would overwrite data already delivered.
                    var buffer = ByteArray(1024)
                    // Reset so a failed read is not logged under the previous reply's type.
                    commandTypeInArray[0] = -1
                    val status = AVAPIs.avRecvIOCtrl(mChannelId, commandTypeInArray, buffer, 1024, 0)
                    // 暂无数据, 延时后继续接收
                    if (status == -20012) {
                        checkDelayMills(timerCount)
                        delay(delayMills)
                        timerCount += DEFAULE_DELAY_TIMSL
                    } else {
                        timerCount = 0
                        delayMills = 10L
                        if (status >= SUCCESS_CODE) {
                            var responseCommandType = commandTypeInArray[0]
                            // Gateway replies start with a 41-byte header whose u16Cmd gives the
                            // real type. The buffer is cut to the remaining 983 bytes, so the byte
                            // indexes below refer to the payload after the header.
                            if (responseCommandType == 0xB0B1) { //网关的解析
                                val head = BufferConverter.getObject(buffer.copyOfRange(0, 41), APP_GATEWAY_BOX_P2P_BUFFER_HEAD::class.java)
                                ViseLog.i("receive AiBox request,businessCommandType:${getCodeStr(head.u16Cmd.value)}")
                                responseCommandType = head.u16Cmd.value
                                buffer = buffer.copyOfRange(41, 1024)
                            }
                            var flag = false
                            // The flag decides how the awaiting entry is treated: true removes it
                            // (remove), false leaves it queued (obtain) so later replies of the
                            // same type still reach the callback.
                            when (responseCommandType) {
                                0xB017,
                                0xB020 -> {
                                    // For these types the entry is removed only when payload byte
                                    // 1 equals 1; any other value keeps it waiting.
                                    val index1 = buffer[1].toInt()
                                    flag = index1 == 1
                                    commandResponse(status, buffer, mChannelId, responseCommandType, flag)
                                }
                                // These replies never remove their entry. It stays until
                                // clearRequestQueue, or, for the types loopSend prunes, a newer
                                // send of the same type.
                                0xB02D,
                                0xB034,
                                0xB03C,
                                0xB04E,
                                0xB04F,
                                0xB072,
                                0xB073,
                                0xB0B9,
                                0xB0BA ->
                                    commandResponse(status, buffer, mChannelId, responseCommandType, false)
                                0xB0BE -> {
                                    // The entry is removed only when payload byte 4 equals 2.
                                    flag = buffer[4].toInt() == 2
                                    commandResponse(status, buffer, mChannelId, responseCommandType, flag)
                                }
                                0xB021, 0xB08A -> {  //录像播放
                                    val value4 = buffer[4].toInt()
                                    ViseLog.i("PlayBack Response Command Play Param: $value4, commandType ${getCodeStr(responseCommandType)}")
                                    commandResponse(status, buffer, mChannelId, responseCommandType, false)
                                }
                                else ->
                                    commandResponse(status, buffer, mChannelId, responseCommandType, true)
                            }
                        } else {
                            // These statuses end the session: the oldest awaiting request and
                            // connectingBlock get the status, both queues are cleared and the stop
                            // flag also makes loopSend exit at its next check. Other negative
                            // statuses are only logged.
                            if (status == -20025 || status == -20019 || status == -20010 ||
                                status == -20000 || status == -20016 || status == -20015
                            ) {
                                val responseBean = CommandResponseBean()
                                responseBean.status = status
                                responseBean.channelId = mChannelId
                                responseBean.commandType = commandTypeInArray[0]
                                val bean: CommandRequestBean? = commandRequestedQueue.poll()
                                bean?.onResponse?.invoke(responseBean)
                                connectingBlock?.invoke(responseBean)
                                clearRequestQueue()
                                isStopRecvCommand = true
                                break
                            } else {
                                ViseLog.e("Command " + getCodeStr(commandTypeInArray[0]) + " Response fail mChannelId: " + mChannelId + " status: " + status)
                            }
                        }
                    }
                }
                ViseLog.i("quit loop receive command response coroutine")
            }
        } catch (e: Exception) {
            ViseLog.e(e.message)
        }
    }

    //发送命令后对应的接收
    private suspend fun commandResponse(status: Int, bs: ByteArray, channelId: Int, commandType: Int, success: Boolean) {
        // The response always carries the raw buffer and status. Which awaiting entry answers
        // depends on the success flag.
        val commandResponseBean = CommandResponseBean()
        commandResponseBean.status = status
        commandResponseBean.bufferData = bs
        commandResponseBean.channelId = channelId
        commandResponseBean.commandType = commandType
        if (success) {
            // remove matches either the plain or the gateway command type and takes the entry out,
            // so only the first reply of that type reaches it.
            val bean: CommandRequestBean? = remove(commandType)
            ViseLog.i("Command ${getCodeStr(commandType)} Response success mChannelId: $mChannelId status: $status")
            if (bean == null) {
                ViseLog.i("Do not find Command ${getCodeStr(commandType)} CommandRequestedBean")
            } else {
                ViseLog.i("Find Command ${getCodeStr(commandType)} CommandRequestedBean, remove it success")
                bean.onResponse?.invoke(commandResponseBean)
            }
        } else {
            // obtain matches only commandType and leaves the entry in place; a request sent under
            // a gateway type is found here only through its plain commandType.
            val bean: CommandRequestBean? = obtain(commandType)
            ViseLog.i("Command ${getCodeStr(commandType)} Response success mChannelId: $mChannelId status: $status")
            if (bean == null) {
                ViseLog.i("Do not find Command ${getCodeStr(commandType)} CommandRequestedBean")
            } else {
                ViseLog.i("Find Command ${getCodeStr(commandType)} CommandRequestedBean, obtain it success")
                bean.onResponse?.invoke(commandResponseBean)
            }
        }
    }

    // Example: timeCount 30010 exceeds 30000, so delayMills becomes 1000. Any value at or below 0
    // or above 1000 is also reset to 1000.
    private fun checkDelayMills(timeCount: Long) {
        if (timeCount > 30 * 1000) {
            delayMills = 1000
        }
        if (delayMills <= 0 || delayMills > 1000) {
            delayMills = 1000
        }
    }

    // Example: 0xB021 (45089) becomes "B021"; null gives "Unknown".
    private fun getCodeStr(commandCode: Int?): String = commandCode?.let { Integer.toHexString(it).uppercase(Locale.getDefault()) } ?: "Unknown"

    // The flag is set first so both loops stop at their next check. Then both jobs are cancelled
    // and joined, so this returns only after the loops have finished.
    suspend fun cancel() { //协程停止 释放资源
        isStopRecvCommand = true
        loopCommandTimerJob?.cancel()
        loopRequestJob?.cancelAndJoin()
        loopReceiveDefer?.cancelAndJoin()
        ViseLog.i("Command loop receive cancel ")
    }

    // Requests are dropped without their callbacks being invoked.
    fun clearRequestQueue() {
        commandRequestingQueue.clear()
        commandRequestedQueue.clear()
        ViseLog.i("Clear request command queue")
    }

    // Defaults to 20 seconds, ticking each second. Replacing the timer cancels the previous one,
    // so only one countdown exists at a time.
    fun createCommandTimer(timeoutSeconds: Int = 20) {
        loopCommandTimerJob?.cancel()
        loopCommandTimerJob = object : CountDownTimer(timeoutSeconds * 1000L, 1000) {
            override fun onFinish() {
                ViseLog.i("Command[${getCodeStr(currentRequestCommandType)}] timeout")
                // Takes the oldest awaiting request, which may not be the one this countdown was
                // started for.
                val commandRequestBean = commandRequestedQueue.poll()
                if (commandRequestBean != null) {
                    ViseLog.i("Stop command send status:${AVAPIs.avSendIOCtrlExit(mChannelId)}")
                    // Launched on this MainScope, so the -20016 callbacks run on its dispatcher
                    // rather than on IO.
                    launch {
                        val responseBean = CommandResponseBean()
                        responseBean.status = -20016
                        commandRequestBean.onResponse?.invoke(responseBean)
                        connectingBlock?.invoke(responseBean)
                    }
                } else {
                    ViseLog.i("Command timeout and no command in queue")
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Stops the countdown once the controller is stopping, so no timeout callback
                // fires after cancel.
                if (isStopRecvCommand) {
                    loopCommandTimerJob?.cancel()
                }
                ViseLog.d("waiting for command[${getCodeStr(currentRequestCommandType)}] response  pairing:$millisUntilFinished")
            }
        }
    }

    // Before the loops start, the flag is still false, so commands are accepted and queued. After
    // a fatal receive status sets the flag and both jobs finish, this returns false.
    fun isActive(): Boolean {
        val requestActive = loopRequestJob?.isActive ?: false
        val receiveActive = loopReceiveDefer?.isActive ?: false
        return requestActive || receiveActive || !isStopRecvCommand
    }

    // 删除CommandRequestedQueue队列所有的相关指令
    fun removeAllRequestedQueueCommand(commandType: Int, additionData: Byte? = null) {
        // The iterator of LinkedBlockingQueue tolerates concurrent adds and removes from the other
        // loop without throwing. Matching entries are dropped without callbacks.
        val iterator = commandRequestedQueue.iterator()
        while (iterator.hasNext()) {
            val commandRequestBean = iterator.next()
            if (commandRequestBean.commandType == null || commandRequestBean.commandType != commandType) {
                continue
            }
            iterator.remove()
            ViseLog.i("remove Command ${getCodeStr(commandType)} CommandRequestedBean success")
        }
    }

    // 删除commandRequestingQueue的指令
    fun removeAllRequestingQueueCommand(commandType: Int) {
        // Removes every not-yet-sent request of this type without calling its callback.
        val iterator = commandRequestingQueue.iterator()
        while (iterator.hasNext()) {
            val commandRequestBean = iterator.next()
            if (commandRequestBean.commandType == null || commandRequestBean.commandType != commandType) {
                continue
            }
            iterator.remove()
        }
    }

    // 从等待处理的指令队列中(CommandRequestedQueue)获取指令
    fun obtain(commandType: Int): CommandRequestBean? {
        // Returns the first match in send order and leaves it queued, so repeated replies reach
        // the same request.
        val iterator = commandRequestedQueue.iterator()
        while (iterator.hasNext()) {
            val commandRequestBean = iterator.next()
            val cType = commandRequestBean.commandType
            if (cType != null && cType == commandType) {
                return commandRequestBean
            }
        }
        return null
    }

    // 从等待处理的指令队列中(CommandRequestedQueue)删除指令
    fun remove(commandType: Int): CommandRequestBean? {
        // Matches either type field and returns the earliest matching request after taking it out,
        // or null when none matches.
        val iterator = commandRequestedQueue.iterator()
        while (iterator.hasNext()) {
            val commandRequestBean = iterator.next()
            val cType = commandRequestBean.commandType
            val gwCommandType = commandRequestBean.gatewayCommandType
            if (cType == commandType || gwCommandType == commandType) {
                iterator.remove()
                return commandRequestBean
            }
        }
        return null
    }
}
