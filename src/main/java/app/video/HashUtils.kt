package app.video

import java.security.MessageDigest

object HashUtils {
    /** SHA-256 of the UTF-8 text; null hashes as the empty body. */
    fun sha256(text: String?): ByteArray =
        MessageDigest.getInstance("SHA-256").digest((text ?: "").toByteArray(Charsets.UTF_8))
}
