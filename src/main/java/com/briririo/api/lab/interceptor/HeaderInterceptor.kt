/*
 * Adds a fixed set of client headers to every outgoing OkHttp request and then forwards it down
 * the chain. The request path decides which set is used. Paths containing "/sdk/" get a nonce, a
 * timestamp in seconds and a sign built from those two values with an app secret read from
 * manifest meta-data. All other paths get corp, appId and the stored token instead. Both sets
 * share lang, appVersion, appPackage, platform, platformVersion and mobileModelType.
 */
package com.briririo.api.lab.interceptor

import android.content.pm.PackageManager
import android.os.Build
import com.briririo.api.lab.net.UrlConfig
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.smarthome.common.SignUtil
import com.briririo.smarthome.common.AppUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 *@description: 请求头拦截器
 */
class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder: Request.Builder
        val appInfo = AppUtil.getPackageInfo(UrlConfig.mApplication)
        // If getPackageInfo returns null, the safe call yields null and toString() turns it into
        // the literal text "null", which is then sent as appPackage.
        var appPackage = appInfo?.packageName.toString()
        // Any package containing the main name, e.g. "com.briririo.smarthome.debug", is sent as the
        // main package.
        if (appPackage.contains("com.briririo.smarthome")) {
            appPackage = "com.briririo.smarthome" //包名变体统一为主包名
        }
        // /sdk/ 接口需要 nonce、timestamp 及签名
        if (originalRequest.url.encodedPath.contains("/sdk/")) {
            // Whole seconds since the epoch, truncated by integer division: 1,234,567,890 ms gives
            // 1,234,567.
            val timestamp = (System.currentTimeMillis() / 1000).toInt()
            // Only nonce and timestamp go into the signed map, and the same two values are also
            // sent as headers, so each is created once and shared by both uses.
            val signMap = mutableMapOf<String, String>()
            //appsecret 从 meta-data 读取
            val appSecret =
                UrlConfig.mApplication.packageManager.getApplicationInfo(
                    UrlConfig.mApplication.packageName,
                    PackageManager.GET_META_DATA
                ).metaData.getString("com.briririo.smarthome.appsecret")
            val random = AppUtil.getRandomString(8) //生成8位随机数
            signMap["nonce"] = random
            signMap["timestamp"] = timestamp.toString()
            // A missing secret is replaced by an empty string, so the request still goes out with
            // a sign.
            val sign =
                SignUtil.getSign(signMap, "utf-8", appSecret ?: "")
            // header() replaces any existing value with the same name, so headers the caller
            // already set under these names are overwritten here.
            requestBuilder = originalRequest.newBuilder()
                .header("lang", AppUtil.getLang(UrlConfig.mApplication))
                .header("appVersion", AppUtil.getVersionName(UrlConfig.mApplication))
                .header("nonce", random)
                .header("appPackage", appPackage)
                .header("platform", "2")
                .header("platformVersion", Build.VERSION.RELEASE)
                .header("sign", sign)
                .header("timestamp", timestamp.toString())
                .header("mobileModelType", "${Build.BRAND} ${Build.MODEL}") //手机信息型号
        } else {
            // No nonce, timestamp or sign is sent on this path, and an absent token is sent as an
            // empty token header.
            requestBuilder = originalRequest.newBuilder()
                .header("lang", AppUtil.getLang(UrlConfig.mApplication))
                .header("appVersion", AppUtil.getVersionName(UrlConfig.mApplication))
                .header("appPackage", appPackage)
                .header("corp", "ExampleCorp")
                .header("platform", "2")
                .header("appId", "YOUR_APP_ID")
                .header("platformVersion", Build.VERSION.RELEASE)
                .header("mobileModelType", "${Build.BRAND} ${Build.MODEL}") //手机品牌与型号
                .header("token", MKDataUtil.getToken() ?: "")
        }
        return chain.proceed(requestBuilder.build())
    }
}
