/*
 * Runs one blocking HTTP request and streams a successful response body into a file, reporting
 * progress as it goes.
 */
package http

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpRequester {
    /**
     * Sends body with the headers and saves a 2xx response body to filePath; returns filePath.
     * onConnection gets the open connection (so it can be cut off), onProgress the percent saved.
     */
    fun send(
        url: URL,
        method: String,
        headers: Map<String, String>,
        body: String?,
        filePath: String,
        onConnection: (HttpURLConnection) -> Unit,
        onProgress: (Int) -> Unit
    ): String {
        val connection = url.openConnection() as HttpURLConnection
        // The connection is handed over before the request starts, so a caller holding it can
        // disconnect it to stop a transfer.
        onConnection(connection)
        try {
            connection.requestMethod = method
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading the code sends the request and waits for the reply. A non-2xx code throws
            // with the error body, and the file is not written.
            val code = connection.responseCode
            if (code !in 200..299) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw IOException("HTTP $code: $error")
            }
            val total = connection.contentLengthLong
            File(filePath).outputStream().use { out ->
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        // Progress is reported only when the length is known: 8192 of 20000 bytes
                        // gives 40.
                        if (total > 0) onProgress((done * 100 / total).toInt())
                    }
                }
            }
            return filePath
        } finally {
            // Runs after success and after any failure.
            connection.disconnect()
        }
    }
}
