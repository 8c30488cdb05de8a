/*
 * Inspects each response after it comes back from the rest of the chain and returns that same
 * response object unchanged. The body is buffered and read from a copy, and the result takes one
 * of three routes. Non-text content is only logged. An empty body re-registers three domain URLs
 * through UrlConfig when the session holds token info. A JSON body whose code is 505 or 506
 * triggers an exit-to-login broadcast carrying the server message.
 */
package com.briririo.api.lab.interceptor

import android.content.Intent
import android.text.TextUtils
import com.briririo.api.lab.net.UrlConfig
import com.briririo.smarthome.data.BaseResp
import com.google.gson.Gson
import com.vise.log.ViseLog
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import app.session.SessionManager

/**
 *@description: token拦截器
 */
class TokenInterceptor : Interceptor {

    /**
     * Default charset, used when the response declares none.
     */
    companion object {
        @JvmField
        val UTF8: Charset = Charset.forName("utf-8")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseBody = response.body
        if (responseBody == null) {
            ViseLog.e("responseBody is Empty")
            return response
        }

        var charset: Charset? = UTF8
        val source = responseBody.source()
        // Long.MAX_VALUE asks the source to buffer the entire body in memory before it is read.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer
        val contentType = responseBody.contentType()
        if (contentType != null) {
            // charset(default) returns the declared charset or the default, so "application/json"
            // with no charset parameter keeps UTF-8.
            charset = contentType.charset(charset)
        }
        if (charset == null) {
            return response
        }
        // Reading from a clone leaves the original buffer untouched, so whoever consumes the
        // returned response still gets the full body.
        val bodyStr = buffer.clone().readString(charset)
        if (!isText(contentType)) {
            ViseLog.i("ContentType is not text")
        } else if (TextUtils.isEmpty(bodyStr)) {
            ViseLog.e("bodyStr is empty")
            ViseLog.e("请求URL为：" + request.url.encodedPath)
            // 已登录时重新填充domain的url, 下次请求生效
            val userVo = SessionManager.getInstance().getTokenInfo()
            if (userVo != null) {
                ViseLog.e("属于已登录的URL请求异常，重新填充url, 下次请求生效")
                // Null server fields are registered as empty strings.
                UrlConfig.addDomainUrl(
                    "user_domain",
                    userVo.svr ?: ""
                )
                UrlConfig.addDomainUrl("ota_domain", userVo.otaUrl ?: "")
                UrlConfig.addDomainUrl(
                    "store_authorize_domain",
                    userVo.oauthUrl ?: ""
                )
            }
        } else {
            // Any parse failure is logged and turned into null, so a body that is not JSON only
            // leads to the body being logged.
            val baseResp: BaseResp? = try {
                Gson().fromJson(bodyStr, BaseResp::class.java)
            } catch (e: Exception) {
                ViseLog.e(e.message)
                null
            }
            if (baseResp == null) {
                ViseLog.i("bodyStr: $bodyStr")
            } else {
                if (baseResp.code == 505
                    || baseResp.code == 506
                ) {
                    val intent = Intent().apply {
                        action = "com.briririo.smarthome.exit_to_login"
                        putExtra("com.briririo.smarthome.extra_exit_to_login_msg", baseResp.msg)
                    }
                    UrlConfig.senBroadCast(intent)
                }
            }
        }

        return response
    }

    private fun isText(mediaType: MediaType?): Boolean {
        if (mediaType == null) return true
        if ("text" == mediaType.type) return true
        val subtype = mediaType.subtype
        return "json" == subtype
    }
}
