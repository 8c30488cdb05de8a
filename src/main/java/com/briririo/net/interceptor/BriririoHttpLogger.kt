/*
 * Intercepts OkHttp calls and logs the request and then the response through a replaceable Logger,
 * which by default passes text to ViseLog.d. intercept uses level and requestFilterList to decide
 * what to log. It builds each side's text in one StringBuilder and hands it to logText, which
 * splits long text into 3000-character pieces. isPlaintext samples the start of each body, and a
 * body it judges binary is replaced by a size note. The response body is buffered whole and only
 * clones of that buffer are read, so the returned Response still carries its full body.
 */
package com.briririo.net.interceptor

import com.vise.log.ViseLog
import java.io.EOFException
import java.net.URLDecoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource

/**
 * 日志拦截器
 * @property requestFilterList ArrayList<String>? 包含其中任一项的url不打印日志
 */
class BriririoHttpLogger() : Interceptor {

    interface Logger {
        fun log(message: String)

        companion object {
            @JvmField
            val DEFAULT: Logger = object : Logger {
                override fun log(message: String) {
                    ViseLog.d(message)
                }
            }
        }
    }

    var logger: Logger = Logger.DEFAULT
    @JvmField
    val UTF8: Charset = Charset.forName("UTF-8")

    enum class LogLevel {
        /** No logs.  */
        NONE,
        /** Logs request and response lines and their headers. */
        HEADERS,

        /** Logs request and response lines, their headers and bodies. */
        BODY,

        /** Logs request and response bodies. */
        BODY_ONLY
    }
    /**
     * Volatile so a level set on one thread is seen by calls running on others; NONE makes
     * intercept proceed without logging anything.
     */
    @Volatile
    @set:JvmName("level")
    var level = LogLevel.NONE

    /**
     * Substrings matched against the full URL: a request whose URL contains any entry is proceeded
     * with no logging at all. Null means no filtering.
     */
    var requestFilterList: ArrayList<String>? = null

    constructor(requestFilterMap: ArrayList<String>) : this() {
        this.requestFilterList = requestFilterMap;
    }


    /**
     * Reports text when the first 16 UTF-8 code points hold no control character other than
     * whitespace, so a tab passes and a NUL byte fails. Those code points are read from a copy of
     * at most 64 bytes, which leaves the buffer untouched. An empty buffer counts as text. A
     * multi-byte sequence cut off at 64 bytes throws EOFException, which reports binary.
     */
    private fun isPlaintext(buffer: Buffer) : Boolean{
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix,0, byteCount)
            var i = 0
            while (i < 16 && !prefix.exhausted() ) {
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++;
            }
            return true

        }catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }

    }

    /**
     * Example: a 7000-character message gives chunkCount 2 and pieces 0–3000, 3000–6000 and
     * 6000–7000.
     */
    private fun logText(message: String) {
        if (message.length > 3000) {
            val chunkCount = message.length / 3000     // integer division
            for (i in 0 .. chunkCount) {
                if (i == chunkCount) {
                    logger.log(message.substring(i * 3000))
                }
                else {
                    logger.log(message.substring(i * 3000, (i + 1) * 3000))
                }
            }

        } else {
            logger.log(message)
        }

    }

    //log request and response
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (this.level == LogLevel.NONE) {
            return chain.proceed(request)
        }

        this.requestFilterList?.let {
            val url = request.url.toString()
            it.forEach { filter ->
                if (url.contains(filter)) {
                    return chain.proceed(request)
                }

            }
        }
        val logBuilder = StringBuilder()


        // BODY_ONLY logs bodies without the request line or headers; HEADERS logs lines and
        // headers without bodies.
        val shouldLogHeaders = (this.level === LogLevel.HEADERS || this.level === LogLevel.BODY);
        if(shouldLogHeaders) {
            logBuilder.append("\n" + request.method + " " + URLDecoder.decode(request.url.toString(),"UTF-8") + "\n")
        }

        if (shouldLogHeaders) {
            request.headers.let {
                var index = 0;
                val size = it.size;
                while (index < size) {
                    logBuilder.append("Header:" + it.name(index) + ":" + it.value(index) + "\n")
                    index++;
                }
            }
        }

        val shouldLogBody = (this.level === LogLevel.BODY_ONLY || level === LogLevel.BODY)
        if (shouldLogBody) {
            // The body is written into a local Buffer, so reading it as a string here does not
            // consume what OkHttp sends.
            request.body?.let {
                val buffer = Buffer()
                it.writeTo(buffer)

                val contentType = it.contentType()
                val charset = contentType?.charset(UTF8) ?: UTF8

                //多媒体url就不将内容打印了。
                if (contentType != null && isPlaintext(buffer)) {
                    logBuilder.append(buffer.readString(charset))
                }else {
                    logBuilder.append("--> END " + request.method
                            + " (binary "
                            + it.contentLength()
                            + "-byte body omitted)")
                }
            }
        }

        val requestLog = logBuilder.toString()
        logText(requestLog)
        // Cleared so the response log starts empty and does not repeat the request text.
        logBuilder.clear()

        //make response log
        val response: Response = chain.proceed(request)
        val responseBody = response.body!!
        val _contentLength = responseBody.contentLength()


        if (level === LogLevel.HEADERS || level === LogLevel.BODY) {
            logBuilder.append("\nResponse:"
                    + response.code + ' '
                    + (if (response.message.isEmpty()) "" else " ") + ' '
                    + response.message + ' '
                    + URLDecoder.decode(
                response.request.url.toString(),
                "UTF-8"
            )
                    + " " + "\n")
        }

        val headers = response.headers

        val source: BufferedSource = responseBody.source()
        // Loads the whole body into source.buffer without consuming it, so the caller can still
        // read every byte.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        var buffer = source.buffer

        // The gzip source reads a clone, so the buffered bytes stay compressed for the caller;
        // only the local buffer variable points to the inflated copy.
        if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
            GzipSource(buffer.clone()).use { gzippedResponseBody ->
                buffer = Buffer()
                buffer.writeAll(gzippedResponseBody)
            }
        }

        val contentType = responseBody.contentType()
        val charset = contentType?.charset(UTF8) ?: UTF8

        // A binary body ends logging here, before response headers are appended. The log then
        // holds the status line (when the level adds one) and the size of the possibly inflated
        // body.
        if (!isPlaintext(buffer)) {
            val responseLog = logBuilder.append("<-- END HTTP (binary "
                    + buffer.size
                    + " -byte body omitted)")
                    .toString()
            logText(responseLog)
            return response
        }

        if (shouldLogHeaders) {
            headers.let {
                var index = 0;
                val size = it.size;
                while (index < size) {
                    logBuilder.append("Header:" + it.name(index) + ":" + it.value(index) + "\n")
                    index++;
                }
            }

        }

        if (shouldLogBody) {
            // Skipped only for a declared length of 0; an unknown length (-1) still logs. Reading
            // a clone leaves buffer unchanged.
            if (_contentLength != 0L) {
                buffer.clone().apply {
                    logBuilder.append(readString(charset))
                }
            }
        }



        val responseLog = logBuilder.toString()
        logText(responseLog)
        return response
    }


}
