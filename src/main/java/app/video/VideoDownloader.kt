/*
 * Fetches a video clip by POSTing a JSON body to the endpoint's getClip path with headers signed
 * by RequestSigner for the kinesisvideo service, then hands HttpRequester the target path and a
 * progress callback and passes the response text to block. Being a singleton object, it keeps the
 * latest connection and target path as shared state, so deleteVideo can stop the transfer and
 * remove the file; each new download overwrites both.
 */
package app.video

import android.text.TextUtils
import com.amazonaws.util.BinaryUtils
import com.vise.log.ViseLog
import http.HttpRequester
import java.io.File
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object VideoDownloader {

    private var connection: HttpURLConnection? = null
    private var currentVideoPath: String? = null


    fun getConnection(): HttpURLConnection? {
        return connection
    }

    fun downloadVideo(
        videoUrl: String,
        json: String?,
        region: String?,
        token: String,
        accessKeyId: String?,
        secretAccessKey: String?,
        videoPath: String,
        block: (response: String) -> Unit,
        downloadingBlock: (progressTotal: Int) -> Unit
    ) {

        ViseLog.i("*******************************************************")
        ViseLog.i("*  Executing sample 'GetObjectUsingHostedAddressing'  *")
        ViseLog.i("*******************************************************")
        currentVideoPath = videoPath

        val url: URL
        try {
            ViseLog.i("endpointUrl = $videoUrl/getClip")
            url = URL("$videoUrl/getClip")
        } catch (e: MalformedURLException) {
            throw RuntimeException("Unable to parse service endpoint: " + e.message)
        }

        // The hex SHA-256 of the body is sent as a header and also given to the signer, so it must
        // describe exactly the json that is sent.
        val xAmzContentSha256 = BinaryUtils.toHex(HashUtils.sha256(json))
        ViseLog.i("X-Amz-Content-Sha256 = $xAmzContentSha256")
        val headers = HashMap<String, String>()

        headers["X-Amz-Content-Sha256"] = xAmzContentSha256
        headers["x-amz-security-token"] = token
        headers["X-Amz-User-Agent"] = "aws-sdk-js/2.691.0 callback"

        // Signing happens after the three headers are set so they are passed to the signer;
        // Authorization is only added afterwards.
        val authorization = RequestSigner(
            url,
            "POST",
            "kinesisvideo",
            region
        ).sign(
            headers,
            null,
            xAmzContentSha256,
            accessKeyId,
            secretAccessKey
        )
        ViseLog.i("authorization = <redacted>")
        headers["Authorization"] = authorization

        // The connection callback stores the live HttpURLConnection so deleteVideo can disconnect
        // it while the transfer is running.
        val data = HttpRequester.send(url, "POST", headers, json, videoPath, { setConnection(it) }, downloadingBlock)

        ViseLog.i("--------- Response content ---------")
        ViseLog.i(data)
        ViseLog.i("------------------------------------$data")
        block.invoke(data)

    }

    fun setConnection(connection: HttpURLConnection?) {
        this.connection = connection
    }

    fun deleteVideo() {
        if (!TextUtils.isEmpty(currentVideoPath) || connection != null) {
            // Disconnecting first stops the transfer before the partly written file at the
            // recorded path is deleted.
            connection?.disconnect()
            val file = File(currentVideoPath!!)
            if (file.exists()) {
                ViseLog.i("删除残留视频数据")
                file.delete()
            }
        }
    }
}
