package app.cloud.playback

import app.cloud.modle.auth.AuthCredentials
import app.cloud.modle.auth.SessionInfo
import app.cloud.modle.bean.FragmentSelector
import app.cloud.modle.bean.PlaybackRequestBody
import app.cloud.modle.bean.TimeRange
import app.video.VideoDownloader
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.GetDataEndpointRequest
import com.amazonaws.services.kinesisvideo.model.GetDataEndpointResult
import com.amazonaws.services.kinesisvideoarchivedmedia.AWSKinesisVideoArchivedMediaClient
import com.amazonaws.services.kinesisvideoarchivedmedia.model.GetHLSStreamingSessionURLRequest
import com.amazonaws.services.kinesisvideoarchivedmedia.model.GetHLSStreamingSessionURLResult
import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSFragmentSelector
import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSTimestampRange
import com.briririo.smarthome.data.AWSAuthInfoModel
import com.briririo.smarthome.data.PlayBackParamBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * One cloud playback: with the temporary AWS keys of the vendor cloud it asks Kinesis Video for the
 * event's HLS URL (PlaybackUrlCoroutine) and keeps each step's result for the clip download.
 */
class CloudPlayRequestImpl(private val scope: CoroutineScope = MainScope()) {
    var credentials: AuthCredentials? = null
    var sessionInfo: SessionInfo? = null
    var sessionToken: String? = null
    var authInfo: AWSAuthInfoModel? = null
    var dataEndpointRequest: GetDataEndpointRequest? = null
    var dataEndpointResult: GetDataEndpointResult? = null
    var endpointClient: AWSKinesisVideoClient? = null
    var archivedMediaClient: AWSKinesisVideoArchivedMediaClient? = null
    var hlsSessionRequest: GetHLSStreamingSessionURLRequest? = null
    var hlsSessionResult: GetHLSStreamingSessionURLResult? = null
    var timestampRange: HLSTimestampRange? = null
    var hlsFragmentSelector: HLSFragmentSelector? = null
    var timeRange: TimeRange? = null
    var fragmentSelector: FragmentSelector? = null
    var requestBodyBean: PlaybackRequestBody? = null
    var playbackMode: String = "ON_DEMAND"
    var playbackUrl: String? = null
    var streamName: String? = null
    var streamRegion: String? = null
    /** Start of the clip window, epoch seconds. */
    var startTime: Long = 0
    var isCancelled = false
    var isRetryAllowed = true
    private var destroyed = false
    private var downloadCanceled = false

    fun applyAuthInfo(authData: AWSAuthInfoModel?) {
        authInfo = authData
        sessionToken = authData?.st
    }

    /** Looks the URL up on the IO dispatcher; onResult gets (eventPid, "0", url) or (eventPid, error code, message). */
    fun requestPlayBackUrl(authData: AWSAuthInfoModel?, param: PlayBackParamBean, onResult: (String, String, String) -> Unit) {
        streamName = param.fullStreamName
        streamRegion = param.streamRegion
        scope.launch(Dispatchers.IO) {
            val start = Ref.LongRef()
            PlaybackUrlCoroutine(start, param, Ref.LongRef(), authData, this@CloudPlayRequestImpl, Ref.ObjectRef<String>().apply { element = "" }, onResult)
                .request()
            startTime = start.element / 1000
        }
    }

    fun restart(authData: AWSAuthInfoModel?, param: PlayBackParamBean, onResult: (String, String, String) -> Unit) =
        requestPlayBackUrl(authData, param, onResult)

    fun isDestroyed() = destroyed

    fun isDownloadCanceled() = downloadCanceled

    /** Stops a running clip download and drops its partial file. */
    fun cancelDownload() {
        downloadCanceled = true
        VideoDownloader.deleteVideo()
    }

    /** No URL or download result is delivered after this. */
    fun destroy() {
        destroyed = true
        isCancelled = true
    }
}
