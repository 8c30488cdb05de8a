package app.video

import com.amazonaws.util.BinaryUtils
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * AWS Signature Version 4 for one request. sign adds host and x-amz-date to headers and returns
 * the Authorization value over every header in the map.
 */
class RequestSigner(
    private val url: URL,
    private val method: String,
    private val service: String,
    private val region: String?
) {
    fun sign(
        headers: MutableMap<String, String>,
        queryParams: Map<String, String>?,
        bodyHash: String,
        accessKeyId: String?,
        secretAccessKey: String?,
        now: Date = Date()
    ): String {
        val amzDate = format("yyyyMMdd'T'HHmmss'Z'", now)
        val day = amzDate.substring(0, 8)
        headers["host"] = if (url.port == -1) url.host else "${url.host}:${url.port}"
        headers["x-amz-date"] = amzDate
        val sorted = headers.entries.map { it.key.lowercase(Locale.ROOT) to it.value.trim() }.sortedBy { it.first }
        val signedHeaders = sorted.joinToString(";") { it.first }
        val query = (queryParams ?: emptyMap()).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val canonicalRequest = listOf(
            method, url.path.ifEmpty { "/" }, query,
            sorted.joinToString("") { "${it.first}:${it.second}\n" }, signedHeaders, bodyHash
        ).joinToString("\n")
        val scope = "$day/$region/$service/aws4_request"
        val stringToSign = listOf("AWS4-HMAC-SHA256", amzDate, scope, hex(HashUtils.sha256(canonicalRequest)))
            .joinToString("\n")
        var key = ("AWS4" + secretAccessKey).toByteArray(Charsets.UTF_8)
        for (part in listOf(day, region ?: "", service, "aws4_request")) key = hmac(key, part)
        val signature = hex(hmac(key, stringToSign))
        return "AWS4-HMAC-SHA256 Credential=$accessKeyId/$scope, SignedHeaders=$signedHeaders, Signature=$signature"
    }

    private fun format(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun hex(bytes: ByteArray) = BinaryUtils.toHex(bytes)

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data.toByteArray(Charsets.UTF_8))
        }
}
