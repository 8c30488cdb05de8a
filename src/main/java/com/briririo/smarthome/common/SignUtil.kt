/*
 * Signs a request by joining its non-empty parameters into a query string and taking the MD5 of
 * that string followed by the secret. getSign passes the output of getParamString to doSign. Keys
 * follow the map's iteration order, so the caller must supply the map already in the order the
 * signature expects.
 */
package com.briririo.smarthome.common

import android.text.TextUtils
import com.briririo.cipher.MD5
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object SignUtil {

    /**
     * Returns an empty string when MD5 throws, instead of propagating the exception.
     */
    private fun doSign(text: String, secret: String, salt: String?): String {
        val md5: String = try {
            MD5.getMD5(text + secret)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        return md5
    }

    /**
     * 得到字符串常量值的byte数组
     *
     * @param content 字符串常量值
     * @return byte[]
     */
    private fun getContentBytes(content: String, charsetName: String?): ByteArray {
        // A null or empty charset name falls back to UTF-8.
        if (charsetName.isNullOrEmpty()) {
            return content.toByteArray(Charsets.UTF_8)
        }
        return try {
            content.toByteArray(Charset.forName(charsetName))
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }
    }

    /**
     * 将所有传入的参数按照QueryString的格式（即key1=value1&key2=value2…）拼接而成
     *
     * @param paramMap 排序好的参数
     * @return 例如appKey={0}&version={1}&gatewayId={2}&macAddress={3}
     */
    fun getParamString(paramMap: Map<String, String?>): String {
        // This early return keeps keysArr[0] from being read when the map is empty.
        if (paramMap.isEmpty()) {
            return ""
        }
        val valueBuilder = StringBuffer()
        // 获得参数List
        val keysArr: List<String> = ArrayList(paramMap.keys)
        val keysArrLength = keysArr.size - 1
        var i = 0
        while (true) {
            val key = keysArr[i]
            val value = paramMap[key]
            /*
             * 1、值为空的参数不参与签名
             */if (!TextUtils.isEmpty(value)) {
                // An ampersand is added only when something has already been appended, so skipped
                // empty values never leave a stray one. For example, {a="", b="2", c="3"} gives
                // "b=2&c=3".
                if (i != 0 && valueBuilder.isNotEmpty()) {
                    valueBuilder.append("&")
                }
                valueBuilder.append(key).append("=").append(value)
            }
            if (++i > keysArrLength) {
                break
            }
        }
        return valueBuilder.toString()
    }

    fun getSign(paramMap: Map<String, String?>, salt: String?, secret: String): String {
        return doSign(getParamString(paramMap), secret, salt)
    }
}
