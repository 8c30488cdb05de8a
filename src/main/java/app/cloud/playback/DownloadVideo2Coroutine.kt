/*
 * Starts a video download through VideoDownloader and writes the file to the given path. The
 * download uses the request's endpoint, region, JSON-serialized body and credentials. Completion
 * is posted to the main dispatcher in the caller's scope and reaches onSuccess only while the
 * request is not destroyed. Progress values go straight to onProgress on the thread the downloader
 * calls back on. Once the request reports cancellation, each value is replaced by -99.
 */
package app.cloud.playback

import app.video.VideoDownloader
import com.google.gson.Gson
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 带进度回调的视频下载协程类
 * @param request 云播放请求
 * @param path 本地文件保存路径
 * @param onSuccess 下载成功回调
 * @param onProgress 下载进度回调
 */
class DownloadVideo2Coroutine(
    private val request: CloudPlayRequestImpl,
    private val path: String,
    private val onSuccess: (path: String) -> Unit,
    private val onProgress: (progress: Int) -> Unit
) {
    
    /**
     * 使用协程下载视频
     * @param scope 协程作用域
     */
    fun download(scope: CoroutineScope) {
        try {
            // 获取AWS相关参数
            val endpoint = request.dataEndpointResult?.dataEndpoint ?: ""
            val streamName = request.streamName.toString()
            val startTimeSeconds = request.startTime
            val sessionToken = request.authInfo?.st ?: ""
            val ak = request.authInfo?.ak
            val sk = request.authInfo?.sk
            
            // Exceptions thrown by this call are printed and swallowed, so neither callback fires
            // in that case.
            VideoDownloader.downloadVideo(
                videoUrl = endpoint,
                json = Gson().toJson(request.requestBodyBean),
                region = request.streamRegion,
                token = sessionToken,
                accessKeyId = ak,
                secretAccessKey = sk,
                videoPath = path,
                block = { downloadedPath: String ->
                    // 下载完成后在主线程中回调结果
                    scope.launch(Dispatchers.Main) {
                        ViseLog.i("下载完成，回调路径：$downloadedPath")
                        // A request destroyed while the download ran gets no result.
                        if (!request.isDestroyed()) {
                            onProgressCompleteGuard(downloadedPath)
                        }
                    }
                },
                downloadingBlock = { progress: Int ->
                    // 下载被取消时以 -99 通知
                    if (request.isDownloadCanceled()) {
                        onProgress.invoke(-99)
                    } else {
                        onProgress.invoke(progress)
                    }
                }
            )
            
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Forwards the finished path to onSuccess.
     */
    private fun onProgressCompleteGuard(downloadedPath: String) {
        onSuccess.invoke(downloadedPath)
    }
}
