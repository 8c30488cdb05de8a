/*
 * Compares dotted version strings and decodes Base64 text. compareVersion2 does the comparison: it
 * lowercases both versions, drops everything up to the first "v", splits on dots and compares the
 * parts numerically, falling back to string order for non-numeric parts. compareVersion reduces
 * that result to true only when the first version is newer. getNewVersion applies the same "v"
 * stripping on its own.
 */
package com.briririo.utils

import android.text.TextUtils
import android.util.Base64
import java.util.Locale

object NormalUtil {



    /**
     * 比较版本号的大小,前者大则返回true,否则返回false
     */
    @JvmStatic
    fun compareVersion(version1: String?, version2: String?): Boolean {
        //转换成小写比较
        return if (compareVersion2(version1?.lowercase(Locale.getDefault()), version2?.lowercase(Locale.getDefault())) == 1) {
            true
        } else false
    }

    /**
     * 比较版本号的大小,前者大则返回1,后者大返回-1,相等则返回0
     */
    @JvmStatic
    fun compareVersion2(version1: String?, version2: String?): Int {
        // A null or empty input on either side yields -1, so compareVersion reports false even
        // when both inputs are empty.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -1
        }
        val version1L = version1!!.lowercase(Locale.getDefault())
        val version2L = version2!!.lowercase(Locale.getDefault())

        // substringAfter returns the whole string when there is no "v", so "V1.2" and "1.2" both
        // become "1.2".
        val version3L = version1L.substringAfter("v")
        val version4L = version2L.substringAfter("v")
        if (version3L == version4L) {
            return 0
        }
        val version1Array = version3L.trim().split(".")
        val version2Array = version4L.trim().split(".")

        val minLen = version1Array.size.coerceAtMost(version2Array.size)
        var diff = 0
        var len = 0
        while (len < minLen) {
            diff = try {
                // Integer parts compare by value, so "10" beats "9". If either part is not an
                // integer, the pair falls back to lexicographic compareTo, where "10" sorts before
                // "9".
                version1Array[len].toInt() - version2Array[len].toInt()
            } catch (e: NumberFormatException) {
                version1Array[len].compareTo(version2Array[len])
            }
            if (diff != 0) {
                break
            }
            len++
        }
        // When the shared parts are equal, trailing zero or blank parts don't count, so 1.2 equals
        // 1.2.0. A positive tail wins, so 1.2.1 beats 1.2, and any non-numeric tail such as
        // 1.2.beta counts as newer.
        if (diff == 0) {
            // 公共部分相同,检查较长版本号的剩余部分
            if (version1Array.size > minLen) {
                while (len < version1Array.size) {
                    if (version1Array[len].isNotBlank()) {
                        val v = try {
                            version1Array[len].toInt()
                        } catch (e: NumberFormatException) {
                            //字母版本号视为最新版本
                            return 1
                        }
                        if (v > 0) {
                            return 1
                        }
                    }
                    len++
                }
            } else {
                while (len < version2Array.size) {
                    if (version2Array[len].isNotBlank()) {
                        val v = try {
                            version2Array[len].toInt()
                        } catch (e: NumberFormatException) {
                            //字母版本号视为最新版本
                            return -1
                        }
                        if (v > 0) {
                            return -1
                        }
                    }
                    len++
                }
            }
            return 0
        } else if (diff > 0) {
            return 1
        }
        return -1
    }
    @JvmStatic
    fun getFromBASE64(s: String?): ByteArray? {
        // Null input returns null, and so does any decode failure such as malformed Base64; flag 0
        // is Base64.DEFAULT.
        if (s == null)
            return null
        return try {
            val b = Base64.decode(s,0)
            b
        } catch (e: Exception) {
            null
        }
    }
    fun getNewVersion(version: String?): String? {
        // Null or empty input gives an empty string rather than null, even though the return type
        // allows null.
        if (version == null || TextUtils.isEmpty(version)) return ""
        var newVersion = version.lowercase(Locale.getDefault())
        // Keeps only the text after the first "v", so "V2.1" gives "2.1"; without a "v", the
        // lowercased string is returned as is.
        if (newVersion.indexOf("v") >= 0) {
            newVersion = newVersion.substring(newVersion.indexOf("v") + 1, newVersion.length)
        }
        return newVersion
    }


}
