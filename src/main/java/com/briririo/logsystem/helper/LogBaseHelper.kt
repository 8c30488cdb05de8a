/*
 * Gives subclasses a builder for log request models and an upload that does not wait for its
 * result, sent through LogSystemService. Subclasses build requests with buildLogReq and pass lists
 * of them to submitLogs. submitLogs sends the list from a coroutine and only writes the request
 * and response to the log. Marked deprecated in favour of another submission path.
 */
package com.briririo.logsystem.helper

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.LogReqModel
import com.briririo.smarthome.network.api.LogSystemService
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import util.gson.GsonHolder
import kotlin.coroutines.CoroutineContext

@Deprecated(message = "后面不再使用此方式进行日志提交")
abstract class LogBaseHelper : CoroutineScope {

    /**
     * Supplies coroutineContext for the CoroutineScope interface. The launch method below runs on
     * GlobalScope, so cancelling this scope does not stop uploads started through it.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val logService: LogSystemService =
        BriririoHttp.getInstance().create(LogSystemService::class.java)

    fun <T> buildLogReq(
        cmd: String,
        resType: Int,
        cmdType: String,
        cmdFrom: String,
        cmdTo: String,
        resMsg: String,
        resCode: String
    ): LogReqModel<T> {
        val targetModel = LogReqModel<T>()
        targetModel.cmd = cmd//  指令
        targetModel.resType = resType //  日志类型
        targetModel.cmdType = cmdType //  指令类型
        targetModel.cmdFrom = cmdFrom //  指令发起方
        // Stored in whole seconds by integer division, so 1700000000999 ms becomes 1700000000.
        targetModel.occurTimeInSeconds = System.currentTimeMillis() / 1000 //  发起请求的时间戳，时间戳
        targetModel.resMsg = resMsg //  执行结果
        targetModel.cmdTo = cmdTo //  指令接收方
        targetModel.resCode= resCode // 返回码
        return targetModel
    }


    /**
     * Any Throwable from the block is caught and only logged, so failures never reach the caller.
     * The returned Job lets the caller wait for the block or cancel it.
     */
    fun launch(block: suspend () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: Throwable) {
            ViseLog.e(e.toString())
        }
    }


    fun submitLogs(logsModel: List<LogReqModel<Map<String, String>>>) {
        launch{
            ViseLog.i("提交日志："+GsonHolder.getGson().toJson(logsModel))
            // The uploadLogs result is only written to the log, and errors end up in the catch
            // inside launch.
            ViseLog.i("提交日志返回："+logService.uploadLogs(logsModel))
        }
    }

}
