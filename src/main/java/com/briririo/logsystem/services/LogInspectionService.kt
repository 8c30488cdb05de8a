/*
 * Runs as an Android service that watches a Room table of log entries and uploads them in batches.
 * A coroutine loop on the IO dispatcher polls the row count. Once the count reaches the configured
 * threshold, it requests temporary AWS credentials. The credential response writes every row to a
 * text file in the cache directory and uploads that file to S3. When the transfer completes, those
 * rows and the file are deleted and the service stops. A shared uploading flag is set before each
 * credential request and cleared by the error paths and the transfer listener, so neither the loop
 * nor uploadImmediately starts a second upload while one is pending. The DAO is obtained in
 * onCreate, which Android runs before onBind and onStartCommand, the two calls that start the
 * loop.
 */
package com.briririo.logsystem.services

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import app.log.bean.CommitLogReqParam
import app.log.bean.LogFileBean
import app.session.SessionManager
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.ObjectMetadata
import com.briririo.api.lab.storage.MKSettingUtil
import com.briririo.logsystem.aws.AwsS3Util
import com.briririo.logsystem.db.AppDatabase
import com.briririo.logsystem.db.LogInfoDao
import com.briririo.logsystem.helper.LogRepository
import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.LogReqModel
import com.briririo.smarthome.data.aws.AWSTempAuth
import com.briririo.smarthome.data.success
import com.briririo.utils.DateUtil
import com.vise.log.ViseLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import util.gson.GsonHolder
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

/**
 * 日志巡检 Service
 *
 * ## 工作机制
 *
 * 启动协程循环，每隔 [intervalMillis] 毫秒检查一次 Room 中累计的日志条数：
 * - 条数 >= [LogConfig.logLevel] 且当前未在上传中 → 触发上传
 * - 巡检次数越多，巡检间隔越长
 *
 * ## 上传流程
 *
 * 请求 AWS 临时凭证 → 日志写入临时文件 → 上传到 S3 → 上传成功后清理本地日志。
 * [uploadLogWithHttps] 为 HTTPS 批量 POST 通道。
 *
 * ## 主要方法
 *
 * - [requestAwsAuth] — 请求 AWS 临时凭证（成功 → [handleAuthResponse]，失败 → [handleAuthError]）
 * - [startLogLoop] — 启动定时巡检协程（仅启动一次）
 * - [updateIntervalByCount] — 根据巡检次数动态调整巡检间隔
 * - [uploadImmediately] — 外部手动触发立即上传
 * - [buildLogReqModel] — 构建单条日志请求模型
 * - [logUploadSuccess] / [logUploadError] — 单条日志保存回调
 */
class LogInspectionService : Service(), CoroutineScope {
    /**
     * MainScope uses a SupervisorJob on the main dispatcher, so any launch here that names no
     * dispatcher runs on the main thread. cancel() in onDestroy cancels the loop and every other
     * coroutine started through this scope.
     */
    private val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {

        /**
         * Binder handed to bound clients. It holds the service only weakly, so getService returns
         * null once the service object has been collected, and callers must check for that before
         * calling uploadImmediately.
         */
        class LocalBinder(service: LogInspectionService) : Binder() {
            private val serviceRef: WeakReference<LogInspectionService> = WeakReference(service)

            fun getService(): LogInspectionService? {
                return serviceRef.get()
            }

        }
    }

    // region 成员

    /** 日志持久层 */
    private var logDao: LogInfoDao? = null

    /** 延迟初始化的 LogRepository */
    private val helperLazy: Lazy<LogRepository> = lazy { LogRepository() }

    /** 统一管理的 Rx 订阅 */
    private val disposables = CompositeDisposable()

    /** 是否正在上传中（防止并发上传） */
    private var uploading = false

    /** 巡检次数（每轮累加，触发上传后清零，用于动态调整间隔） */
    private var emptyInspectionCount = 0

    /** 巡检间隔（毫秒），默认 1 分钟 */
    private var intervalMillis = 60_000L

    /** 当前用户 Id */
    private var userId = ""

    /** 巡检协程 job */
    private var job: Job? = null

    private var timer: RxTimerUtil? = null

    // endregion

    // region 核心流程

    /**
     * 将日志文件上传到 AWS S3
     *
     * @param tempLogFile 本地日志文件
     * @param onUploadFinish 上传成功后回调
     */
    private fun uploadFile(awsTempAuth: AWSTempAuth,
        tempLogFile: File, onUploadFinish: () -> Unit
    ) {

        // If getTransferUtility returns null, the let block is skipped and nothing is uploaded.
        // The object key is the credential's path prefix, then whole minutes since the epoch, then
        // the user id. For example, at 120_000 ms with prefix "logs/" and user "u1", the key is
        // "logs/2/u1".
        AwsS3Util.getTransferUtility(
            this,
            awsTempAuth.ak,
            awsTempAuth.sk,
            awsTempAuth.st,
            awsTempAuth.rgn
        )?.let { util ->
            var path = awsTempAuth.path
            path += (System.currentTimeMillis() / 60000).toString() + "/" + userId
            ViseLog.d("----start upload file:$path----")
            // The listener deletes the temp file and runs onUploadFinish only on COMPLETED; its
            // progress and error callbacks just clear the uploading flag.
            util.upload(
                awsTempAuth.bkt, path, tempLogFile, ObjectMetadata(), null,
                UploadListener(tempLogFile, onUploadFinish, this)
            )
        }
    }

    /**
     * 请求 AWS 临时凭证
     *
     * 成功 → [handleAuthResponse]；失败 → [handleAuthError]
     */
    private fun requestAwsAuth() {
        // Set before the asynchronous credential request, so the loop and uploadImmediately skip
        // starting another upload while this one is in flight. handleAuthError, a refused or empty
        // credential response and an empty log list clear it again.
        uploading = true
        // The request and both callbacks run on the IO scheduler, so handleAuthResponse reads Room
        // and writes files directly without switching threads.
        disposables.add(
            getHelper().requestAwsTempAuth()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ resp: BaseTResp<AWSTempAuth> ->
                    handleAuthResponse(resp)
                }, { throwable: Throwable? ->
                    handleAuthError(throwable)
                })
        )
    }

    /** 处理 AWS 凭证响应：扫描本地日志 → 写入临时文件 → 上传到 S3 → 清理本地日志 */
    private fun handleAuthResponse(resp: BaseTResp<AWSTempAuth>) {
        // Each early return clears uploading, because no transfer listener will exist later to
        // clear it.
        if (!resp.success) { uploading = false; return }
        val auth = resp.data as AWSTempAuth? ?: run { uploading = false; return }
        val logList = logDao?.getAll()
        ViseLog.i("--日志数量：${logList?.size ?: 0}")
        if (logList.isNullOrEmpty()) { uploading = false; return }

        // The temp file lives in the app cache directory and is named after the current time
        // formatted down to seconds.
        val tempLogFile = File(cacheDir.path + File.separator +
                DateUtil.getCurrent(DateUtil.FORMAT_YYYYMMDDHHMMSS) + ".txt")
        ViseLog.d(tempLogFile.absolutePath)
        try {
            val writer = FileWriter(tempLogFile)
            writer.use { w ->
                logList.forEach { entry ->
                    val json = GsonHolder.getGson().toJson(entry)
                    // Each row becomes one line holding its Gson JSON wrapped in square brackets.
                    // For example, a row serialising to {"cmd":"a"} is written as [{"cmd":"a"}]
                    // followed by a newline.
                    w.write("[")
                    w.write(json)
                    w.write("]")
                    w.write("\n")
                }
            }

            // The upload starts only after use has closed the writer, so the file is complete on
            // disk. The callback runs once the transfer reaches COMPLETED and deletes exactly the
            // rows captured in logList, so rows added during the upload remain for the next round.
            uploadFile(auth, tempLogFile) {
                ViseLog.i("上传成功，删除已上传的日志记录")
                try {
                    writer.flush()
                    writer.close()
                } catch (e: IOException) {
                    ViseLog.i(e.toString())
                }
                // Moves the Room delete onto the IO dispatcher; uploadLog then stops the service
                // from the main thread.
                launch(Dispatchers.IO) {
                    uploadLog(this, logList, tempLogFile) }
            }
        } catch (e: IOException) {
            // A write failure is only logged: nothing is uploaded and every row stays in Room.
            ViseLog.e(e.message)
        }
    }

    /** 处理 AWS 凭证获取失败：记录错误并重置上传状态 */
    private fun handleAuthError(throwable: Throwable?) {
        ViseLog.e(throwable)
        uploading = false
    }

    /**
     * HTTPS 上传
     *
     * 从 Room 读取日志（单次最多 100 条），构建为 [LogReqModel] 批量 POST 到服务端。
     */
    private fun uploadLogWithHttps() {
        // Set synchronously, before the coroutine starts, so a caller checking uploading right
        // after this call already sees it set.
        uploading = true
        launch(Dispatchers.IO) { // 切换到 IO 线程执行数据库操作
            val logDao = this@LogInspectionService.logDao ?: return@launch
            var logs = logDao.getAll()
            if (logs.isEmpty()) { uploading = false; return@launch }
            // Only the first 100 rows go out per call and the rest stay in Room for a later call;
            // for example, 250 rows leave 150 behind.
            if (logs.size > 100) {
                ViseLog.i("日志上传超过100条，先上传100条")
                logs = logs.subList(0, 100)

            }
            val logModelList = mutableListOf<LogReqModel<Map<String, String>>>()
          // Message example: resMsg "ok", cmdPara "p" and spendTime 12 give "ok:p 耗时：12". An empty
          // resMsg with a null cmdPara and spendTime 0 gives an empty string.
          logs.forEach { info ->
                val msg = if (TextUtils.isEmpty(info.resMsg)) {
                    info.cmdPara ?: ""
                } else {
                    "${info.resMsg}:${info.cmdPara}"
                }
                val logMsg = if (info.spendTime > 0) "$msg 耗时：${info.spendTime}" else msg
                logModelList.add(
                    buildLogReqModel<Map<String, String>>(
                        info.cmd ?: "", info.resType, info.cmdType ?: "",
                        info.cmdFrom ?: "", info.cmdTo ?: "", logMsg, info.resCode ?: "",
                        info.occurTime
                    )
                )
            }
            // Success deletes exactly the rows that were sent. On error nothing is deleted, so the
            // same rows are sent again next time. Both branches clear uploading.
            disposables.add(
                getHelper().saveCommonLogs(logModelList)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ resp: BaseTResp<String> ->
                        uploading = false
                        ViseLog.i("upload log with old url success:${resp.data}")
                        logs.let { this@LogInspectionService.logDao?.deleteList(it) }
                        ViseLog.i("Finished delete logs form room db")
                    }, { throwable: Throwable ->
                        uploading = false
                        ViseLog.e(throwable)
                    })
            )
        }
    }

    // endregion

    // region 巡检循环

    /** 当前 Room 中的日志数量 */
    private fun getLogCount(): Int = logDao?.count() ?: 0

    /**
     * 启动定时巡检循环（协程）
     *
     * 每次循环：
     * 1. 巡检次数 +1
     * 2. 查询日志数量，若 >= [LogConfig.logLevel] 且未在上传 → 触发上传，重置巡检次数
     * 3. 根据巡检次数动态调整下一轮间隔
     * 4. delay 到下一轮
     */
    private fun startLogLoop() {
        // The job check ensures repeated onBind and onStartCommand calls start only one loop.
        if(job == null) {
             job = launch(Dispatchers.IO) {
                 while (isActive) {
                     // The count grows every round and is reset only when an upload is triggered,
                     // so a quiet table stretches the interval step by step.
                     emptyInspectionCount++
                     val logCount = getLogCount()
                     // requestAwsAuth sets uploading before it returns, so the next round does not
                     // trigger again while the credential request is still running.
                     if (logCount >= LogConfig.getLogLevel() && !uploading) {
                         ViseLog.d("---- EmptyInspectionCount:$emptyInspectionCount Thread:${Thread.currentThread().name} currentLogNum:$logCount  maxLimit:${LogConfig.getLogLevel()}  isUploading:$uploading ----")
                         requestAwsAuth()
                         emptyInspectionCount = 0
                     }
                     updateIntervalByCount()
                     // updateIntervalByCount replaces the 60_000 default before the first delay,
                     // so the first wait is 3 s.
                     delay(intervalMillis)
                 }
             }


        }
    }

    /**
     * 根据巡检次数动态调整间隔
     *
     * | 巡检次数范围 | 间隔 |
     * |------|------|
     * | 0~10 | 3 秒 |
     * | 10~20 | 6 秒 |
     * | 20~30 | 12 秒 |
     * | > 30 | 30 秒 |
     */
    private fun updateIntervalByCount() {
        // Kotlin's when takes the first matching branch, so each shared bound falls into the lower
        // range. Counts 0–10 wait 3 s, 11–20 wait 6 s, 21–30 wait 12 s, and 31 or more wait 30 s.
        // After a reset to 0, the next round sees 1 and waits 3 s.
        intervalMillis = when (emptyInspectionCount) {
            in 0..10 -> 3_000L
            in 10..20 -> 6_000L
            in 20..30 -> 12_000L
            else -> 30_000L
        }
    }

    // endregion

    // region 主动触发

    /**
     * 外部手动触发立即上传
     *
     * 未在上传中时直接触发上传，不等下一轮。
     */
    fun uploadImmediately() {
        // The check and the request run on the IO dispatcher; if an upload is already pending, the
        // call does nothing.
        launch(Dispatchers.IO) {
            if (!uploading) {
                requestAwsAuth()
            }
        }
    }

    /** 预留方法 */
    @Suppress("unused")
    private fun requestData() {
    }

    // endregion

    // region 生命周期

    override fun onBind(intent: Intent?): IBinder? {
        ViseLog.d("----LogInspectionService onBind----")
        // Loads the threshold the loop compares against before the loop starts.
        LogConfig.setLogLevel(MKSettingUtil.getLogMaxCounts())
        startLogLoop()
        return LocalBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The DAO is built from the application context held by SessionManager rather than from
        // the service itself.
        val context = SessionManager.getInstance().application
        logDao = AppDatabase.getDatabase(context).logDao()
        ViseLog.d("----LogInspectionService onCreate----")
    }

    override fun unbindService(conn: ServiceConnection) {
        super.unbindService(conn)
        ViseLog.d("----LogInspectionService unbindService----")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared scope stops the loop and pending coroutines. Clearing disposables
        // disposes in-flight Rx requests so their callbacks no longer run.
        cancel()
        disposables.clear()
        AppDatabase.destroyInstance()
        ViseLog.i("onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ViseLog.d("----LogInspectionService onStartCommand----")
        // userId is overwritten on every start command and becomes the last segment of the S3 key;
        // a missing extra leaves it empty.
        userId = intent?.getStringExtra("com.briririo.smarthome.common.IntentKty.extra.userid") ?: ""
        startLogLoop()
        intent?.let {
            // A LogFileBean under the "LOG" extra is sent on its own through saveLog. This path is
            // independent of the batch upload and its uploading flag, and its result is only
            // logged.
            val model = it.getParcelableExtra<LogFileBean>("LOG")
            ViseLog.d("single LOG:$model")
            model?.let { m ->
                disposables.add(
                    getHelper().saveLog(CommitLogReqParam(listOf(m)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            logUploadSuccess(it)
                        }, {
                            logUploadError(it)
                        })
                )
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    // endregion

    /**
     * 删除已上传日志的数据库记录和压缩文件，然后停止本服务。
     */
    private fun uploadLog(scope: CoroutineScope, list: MutableList<LogFileBean>, file: File) {
        // Deletes the rows first, then the file if it still exists (the transfer listener has
        // usually deleted it already), then asks the service to stop on the main thread.
        logDao?.deleteList(list)
        if (file.isFile && file.exists()) {
            ViseLog.i("删除文件： ${file.delete()}")
        }
        scope.launch(Dispatchers.Main) {
            stopSelf()
        }
    }

    /**
     * Transfer callbacks for one S3 upload. All three paths clear the service's uploading flag,
     * and only COMPLETED deletes the file and runs the completion callback.
     */
    class UploadListener(private val file: File,
                         private val onComplete: () -> Unit,
                         private val service: LogInspectionService) : TransferListener {
        override fun onStateChanged(id: Int, state: TransferState?) {
            if (state != null && state == TransferState.COMPLETED) {
                val res = file.delete()
                ViseLog.d("----upload file complete:${file.absolutePath}----File delete:${res} ----")
                onComplete()
                service.uploading = false
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            ViseLog.d("----upload progress:$id:$bytesCurrent/$bytesTotal----")
            // Once the transferred byte count equals the total, the flag is cleared even before
            // COMPLETED is reported.
            if (bytesCurrent == bytesTotal) {
                service.uploading = false
            }
        }

        override fun onError(id: Int, ex: Exception?) {
            ViseLog.e("----upload file to s3 error id:${id}----")
            ViseLog.e(ex)
            service.uploading = false
        }
    }

    // region 内部辅助

    /** 访问延迟初始化的 LogRepository */
    private fun getHelper(): LogRepository = helperLazy.value

    /** 单条日志保存成功回调 */
    private fun logUploadSuccess(resp: BaseTResp<String>) {
        ViseLog.d("upload log success:${resp.data}")
    }

    /** 单条日志保存失败回调 */
    private fun logUploadError(throwable: Throwable) {
        ViseLog.e(throwable)
    }

    /**
     * 构建单条日志请求模型
     */
    private fun <T> buildLogReqModel(
        cmd: String?, type: Int, cmdType: String, cmdFrom: String?,
        cmdTo: String?, content: String, code: String?, occurTime: Long = 0L
    ): LogReqModel<T> {
        // occurTime is in milliseconds and is stored as whole seconds, with 0 meaning now; for
        // example, 1_700_500 ms becomes 1700.
        val config: LogReqModel<T> = LogReqModel()
        config.cmd = cmd
        config.resType = type
        config.cmdType = cmdType
        config.cmdFrom = cmdFrom
        config.occurTimeInSeconds = if (occurTime == 0L)
            System.currentTimeMillis() / 1000 else occurTime / 1000
        config.resMsg = content
        config.cmdTo = cmdTo
        config.resCode = code
        return config
    }

    // endregion
}
