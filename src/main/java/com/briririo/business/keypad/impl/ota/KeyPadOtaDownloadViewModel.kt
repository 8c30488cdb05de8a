/*
 * Downloads a firmware file through DownloadApkTask and reports progress, completion or timeout to
 * one callback as (progress, status, file). An RxTimerUtil interval watches for stalls: each
 * progress update resets a counter, and once the counter exceeds 40 without one, the timer is
 * cancelled and (0, -1, null) is reported.
 */
package com.briririo.business.keypad.impl.ota

import android.content.Context
import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.utils.DownloadApkTask
import com.vise.log.ViseLog
import java.io.File

class KeyPadOtaDownloadViewModel : DownloadApkTask.DownloadCallBack {

   private var downloadApkTask: DownloadApkTask?=null
   private  var mDownloadTimeoutCounter = 0

   private var mDownLoadTimer: RxTimerUtil?=null
   lateinit var downloadBlock: (Int?,Int?,File?) -> Unit
   fun downloadFirmware(content: Context, url: String?,block: (Int?, Int?, File?) -> Unit){
       ViseLog.i("--downloadFirmware--")
       mDownloadTimeoutCounter = 0
       downloadBlock =block
       downloadApkTask = DownloadApkTask(content, this)
       downloadApkTask!!.execute(url)
       // A timer from an earlier download is cancelled so only one watchdog counts.
       if (mDownLoadTimer != null) {
           mDownLoadTimer!!.cancel()
       }
       mDownLoadTimer = RxTimerUtil()
       mDownLoadTimer!!.interval(
           2000,
           1000,
           object : RxTimerUtil.IRxNext {

               override fun doNext(l: Long) {
                   mDownloadTimeoutCounter++
                   if (mDownloadTimeoutCounter > 40) {
                       mDownLoadTimer?.cancel()
                       ViseLog.i("文件下载超时")
                       downloadBlock.invoke(0, -1, null)
                   }
               }
           })
   }
    override fun inPre() {}
    override fun inProgress(progress: Int) {
        mDownloadTimeoutCounter=0
        // While progressing, 99 is passed in the status slot.
        downloadBlock(progress,99,null)
    }

    /**
     * Only a non-null file completes: 100, the task's result and the file are reported, and the
     * timer is stopped. A null file leaves the timer running.
     */
    override fun finish(result: Int, apk: File?) {
        if (apk!=null){
            downloadBlock(100,result,apk)
            mDownLoadTimer?.cancel()
        }
    }
}
