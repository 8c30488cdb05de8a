/*
 * Requests an HLS playback URL for an archived Kinesis Video stream and reports it through a
 * callback. request turns the playback parameters into millisecond start and end times held in
 * shared Ref holders. As it goes, it stores credentials, clients and request objects on the
 * CloudPlayRequestImpl state object. It first resolves the data endpoint for
 * GetHLSStreamingSessionURL and points the archived-media client at it, then builds the timestamp
 * fragment selector and asks for the session URL. errorCodeRef holds the code of the current
 * stage, so a failure reports which call failed, and one non-token failure may trigger a restart
 * through the state object.
 */
package app.cloud.playback

import android.text.TextUtils
import app.cloud.modle.auth.AuthCredentials
import app.cloud.modle.auth.SessionInfo
import app.cloud.modle.bean.FragmentSelector
import app.cloud.modle.bean.PlaybackRequestBody
import app.cloud.modle.bean.TimeRange
import com.amazonaws.AmazonClientException
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.APIName
import com.amazonaws.services.kinesisvideo.model.GetDataEndpointRequest
import com.amazonaws.services.kinesisvideoarchivedmedia.AWSKinesisVideoArchivedMediaClient
import com.amazonaws.services.kinesisvideoarchivedmedia.model.DiscontinuityMode
import com.amazonaws.services.kinesisvideoarchivedmedia.model.GetHLSStreamingSessionURLRequest
import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSFragmentSelector
import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSFragmentSelectorType
import com.amazonaws.services.kinesisvideoarchivedmedia.model.HLSTimestampRange
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.smarthome.data.AWSAuthInfoModel
import com.briririo.smarthome.data.PlayBackParamBean
import com.vise.log.ViseLog
import utils.ReflectionUtil
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * The computed times and the stage error code are written into Ref holders supplied by the caller
 * rather than returned.
 */
class PlaybackUrlCoroutine(
    private val startTimeRef: Ref.LongRef,
    private val playbackParam: PlayBackParamBean,
    private val endTimeRef: Ref.LongRef,
    private val authInfo: AWSAuthInfoModel?,
    private val requestState: CloudPlayRequestImpl,
    private val errorCodeRef: Ref.ObjectRef<String>,
    private val onResult: (String, String, String) -> Unit
) {
    suspend fun request() {
        try {
            try {
                // Start and duration are scaled by 1000, and null gives 0; for example, start 1700
                // with duration 60 gives start 1_700_000 and end 1_760_000.
                val startTime: Long = playbackParam.playbackStartTime?.times(1000L) ?: 0L
                startTimeRef.element = startTime
                val duration: Int = playbackParam.duration?.times(1000) ?: 0
                endTimeRef.element = startTime + duration
                // Only the start moves back by expectTime scaled by 1000, so with expectTime 5 the
                // start becomes 1_695_000 while the end stays. An exception here is only printed,
                // and the Refs keep whatever was assigned before it.
                startTimeRef.element -= (playbackParam.expectTime * 1000).toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Missing or empty credentials end the request silently, and onResult is not called.
            if (authInfo == null || TextUtils.isEmpty(authInfo.ak) || TextUtils.isEmpty(
                    authInfo.sk
                ) || TextUtils.isEmpty(authInfo.st)
            ) {
                return
            }
            // 获取临时凭证
            requestState.credentials = AuthCredentials(authInfo.ak, authInfo.sk, authInfo.st)
            // The session info uses the token already held by the state object, not authInfo.st.
            requestState.sessionInfo = SessionInfo(requestState.sessionToken)
            requestState.dataEndpointRequest = GetDataEndpointRequest()
            requestState.dataEndpointRequest?.setAPIName(APIName.GET_HLS_STREAMING_SESSION_URL)
            requestState.dataEndpointRequest?.streamName = playbackParam.fullStreamName
            //请求播放url
            requestState.hlsSessionRequest = GetHLSStreamingSessionURLRequest()
            requestState.endpointClient =
                AWSKinesisVideoClient(requestState.credentials)
            requestState.endpointClient?.setRegion(Region.getRegion(playbackParam.streamRegion))
            // When the system property kinesisvideo.endpoint is set, it overrides the endpoint
            // chosen from the region.
            System.getProperty("kinesisvideo.endpoint")?.let { requestState.endpointClient?.setEndpoint(it) }
            //从亚马逊获取播放链接结果result出入
            requestState.archivedMediaClient =
                AWSKinesisVideoArchivedMediaClient(requestState.credentials)
            // The code is set before the endpoint call, so a failure there is reported as
            // "860202".
            errorCodeRef.element = "860202"
            requestState.dataEndpointResult =
                requestState.endpointClient?.getDataEndpoint(requestState.dataEndpointRequest)
            val params = arrayOf<Any?>(requestState.dataEndpointResult?.dataEndpoint)
            val paramTypes = arrayOf(String::class.java)
            ViseLog.e("endpoint = ${requestState.dataEndpointResult?.dataEndpoint}")
            // setEndpoint is called by name through ReflectionUtil with one String parameter,
            // passing the endpoint returned above, which is null if there was no result.
            ReflectionUtil.callMethod(
                requestState.archivedMediaClient,
                "setEndpoint",
                paramTypes,
                params
            )
            //获取开始、结束时间段
            requestState.timestampRange = HLSTimestampRange()
            requestState.timestampRange?.startTimestamp = Date(startTimeRef.element)
            requestState.timestampRange?.endTimestamp = Date(endTimeRef.element)
            requestState.hlsFragmentSelector = HLSFragmentSelector()
            requestState.hlsFragmentSelector?.timestampRange = requestState.timestampRange
            // Any cloudChannelType other than 2, including 1, keeps SERVER_TIMESTAMP; only 2
            // selects PRODUCER_TIMESTAMP.
            var selectorType = HLSFragmentSelectorType.SERVER_TIMESTAMP
            if (playbackParam.cloudChannelType == 1) {
                selectorType = HLSFragmentSelectorType.SERVER_TIMESTAMP
            } else if (playbackParam.cloudChannelType == 2) {
                selectorType = HLSFragmentSelectorType.PRODUCER_TIMESTAMP
            }
            requestState.hlsFragmentSelector?.setFragmentSelectorType(selectorType)
            ViseLog.i("hlsFragmentSelector = ${requestState.hlsFragmentSelector}, selectorType= ${selectorType}")

            // This range holds whole seconds as strings through integer division, so 1_695_000
            // becomes "1695".
            requestState.timeRange = TimeRange()
            requestState.timeRange?.startTime = (startTimeRef.element / 1000).toString()
            requestState.timeRange?.endTime = (endTimeRef.element / 1000).toString()
            requestState.fragmentSelector = FragmentSelector()
            requestState.fragmentSelector?.timeRange = requestState.timeRange
            requestState.fragmentSelector?.fragmentSelectorType = selectorType

            // This body mirrors the SDK request using the app's own beans; it is stored on the
            // state object and logged, but this method sends only the SDK request.
            requestState.requestBodyBean = PlaybackRequestBody()
            requestState.requestBodyBean?.streamName = playbackParam.fullStreamName
            requestState.requestBodyBean?.fragmentSelector = requestState.fragmentSelector
            ViseLog.i("requestBodyBean = ${requestState.requestBodyBean}")
            //设置api请求参数
            requestState.hlsSessionRequest?.streamName = playbackParam.fullStreamName
            // The playback mode comes from the state object, and DiscontinuityMode.ALWAYS is set
            // on every request.
            requestState.hlsSessionRequest?.setPlaybackMode(requestState.playbackMode)
            requestState.hlsSessionRequest?.setHLSFragmentSelector(requestState.hlsFragmentSelector)
            requestState.hlsSessionRequest
                ?.setDiscontinuityMode(DiscontinuityMode.ALWAYS)
            // The code switches just before the session URL call, so a failure there reports
            // "860209".
            errorCodeRef.element = "860209"
            requestState.hlsSessionResult =
                requestState.archivedMediaClient?.getHLSStreamingSessionURL(requestState.hlsSessionRequest)
            // The session URL carries an access token, so only its presence is logged
            ViseLog.e("亚马逊播放url = ${requestState.hlsSessionResult?.getHLSStreamingSessionURL()?.let { "***" }}")
            requestState.playbackUrl = requestState.hlsSessionResult?.getHLSStreamingSessionURL()
            // A cancelled request never delivers its URL. A success is reported through onResult
            // with code "0" and the URL as the message.
            if (!requestState.isCancelled) {
                requestState.playbackUrl?.let {
                    onResult.invoke(
                    playbackParam.eventPid,
                    "0", it)
                }
            }
        } catch (e: AmazonClientException) {
            // Token problems are matched case-insensitively in the exception text; they store 0 as
            // the AWS auth time and report the error without a retry.
            if (e.toString().contains("ExpiredTokenException", true) ||
                e.toString().contains("UnrecognizedClientException", true)
            ) {
                MKDataUtil.putAWSAuthTime(0)
                onResult.invoke(playbackParam.eventPid, errorCodeRef.element, e.toString())
            } else {
                // Other client errors get one retry; the flag is cleared before restart, so a
                // second failure reports the stage code and the exception text. Only
                // AmazonClientException is caught here, so other exceptions leave request.
                if (requestState.isRetryAllowed) {
                    ViseLog.i("获取视频失败，重试一次")
                    requestState.isRetryAllowed = false
                    requestState.restart(authInfo, playbackParam, onResult)
                } else {
                    onResult.invoke(playbackParam.eventPid, errorCodeRef.element, e.toString())
                }
            }
            // The stack trace is printed after every handled client error, including after restart
            // returns.
            e.printStackTrace()
        }
    }
}
