/*
 * Reads the app's package data, debug flag and language and the OS version, and makes random
 * strings.
 */
package com.briririo.smarthome.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import java.security.SecureRandom

/**
 * App and device facts for request headers and log entries.
 */
object AppUtil {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    /**
     * One SecureRandom shared by all getRandomString calls.
     */
    private val random = SecureRandom()

    /**
     * Any exception, such as a missing package, yields null, which makes getVersionName return an
     * empty string.
     */
    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getVersionName(context: Context): String = getPackageInfo(context)?.versionName ?: ""

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the app's ApplicationInfo flags.
     */
    @JvmStatic
    fun isApkInDebug(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Language of the current configuration, e.g. "en". */
    @JvmStatic
    fun getLang(context: Context): String = context.resources.configuration.locales[0].language

    /**
     * Each of length characters is drawn from the 62 in CHARS; a length of 0 or below gives an
     * empty string.
     */
    @JvmStatic
    fun getRandomString(length: Int): String =
        (1..length).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")

    /**
     * A null RELEASE comes back as an empty string.
     */
    @JvmStatic
    fun getOSVersionName(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT
}
