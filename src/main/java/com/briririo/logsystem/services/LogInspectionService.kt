package com.briririo.logsystem.services

import app.log.bean.LogFileBean
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.vlog.ViseLog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogInspectionService {

    /**
     * 删除已上传日志的数据库记录和压缩文件，然后停止本服务。
     */
    private fun uploadLog(scope: CoroutineScope, list: MutableList<LogFileBean>, file: File) {
        // The records are removed even if the file delete below fails. The delete result is only
        // logged.
        getLogDao()?.deleteList(list)
        if (file.isFile && file.exists()) {
            ViseLog.i("删除文件： ${file.delete()}")
        }
        scope.launch(Dispatchers.e()) {
            stopSelf()
        }
    }

    class UploadListener(private val file: File,
                         private val onComplete: () -> Unit,
                         private val service: LogInspectionService) : TransferListener {
        override fun onStateChanged(id: Int, state: TransferState?) {
            // Only COMPLETED deletes the file and runs onComplete. Every other state, and null, is
            // ignored.
            if (state != null && state == TransferState.COMPLETED) {
                val res = file.delete()
                ViseLog.d("----upload file complete:${file.absolutePath}----File delete:${res} ----")
                onComplete()
                service.setUploading(false)
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            ViseLog.d("----upload progress:$id:$bytesCurrent/$bytesTotal----")
            // A report with all bytes sent also clears the flag, and so does a 0/0 report. The
            // flag can then be cleared again on COMPLETED.
            if (bytesCurrent == bytesTotal) {
                service.setUploading(false)
            }
        }

        override fun onError(id: Int, ex: Exception?) {
            ViseLog.e("----upload file to s3 error id:${id}----")
            ViseLog.e(ex)
            // An error clears the flag but leaves the file on disk.
            service.setUploading(false)
        }
    }

}
