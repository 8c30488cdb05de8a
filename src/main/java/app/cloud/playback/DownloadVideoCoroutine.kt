/*
 * Runs the same download flow as DownloadVideo2Coroutine, but without progress reporting. Request
 * fields feed VideoDownloader, and the finished path is delivered on the main dispatcher in the
 * caller's scope unless the request has been destroyed.
 */
package app.cloud.playback

import app.video.VideoDownloader
import com.google.gson.Gson
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadVideoCoroutine(val request:CloudPlayRequestImpl, val path:String, val onSuccess:(path:String) -> Unit) {

    fun download(scope: CoroutineScope) {
        // Any exception thrown by the downloader call is printed and swallowed, which leaves
        // onSuccess uncalled.
        try {
            val endpoint = request.dataEndpointResult?.dataEndpoint ?: ""
            val streamName = request.streamName.toString()
            val startTimeSeconds = request.startTime
            val sessionToken = request.authInfo?.st ?: ""
            val ak = request.authInfo?.ak
            val sk = request.authInfo?.sk

            VideoDownloader.downloadVideo(
                videoUrl = endpoint,
                json = Gson().toJson(request.requestBodyBean),
                region = request.streamRegion,
                token = sessionToken,
                accessKeyId = ak,
                secretAccessKey = sk,
                videoPath = path,
                block ={ downloadedPath: String ->
                // 下载完成后在主线程中回调结果
                scope.launch(Dispatchers.Main) {
                    ViseLog.i("下载完成，回调路径：$downloadedPath")
                    // A destroyed request drops the result silently.
                    if (!request.isDestroyed()) {
                        onSuccess.invoke(downloadedPath)
                    }
                }
            },
                downloadingBlock=NoOpProgressCallback)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * This stateless singleton is shared by every instance and discards each progress value the
     * downloader reports.
     */
    private object NoOpProgressCallback : Function1<Int, Unit> {
        override fun invoke(progress: Int) {
            // 无操作实现，忽略进度回调
        }
    }
}
