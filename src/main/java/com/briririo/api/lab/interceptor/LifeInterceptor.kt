/*
 * Reads a per-request "Activity-Name" header, looks its flag up in NetConfig.actLiveMap and
 * cancels the whole call when the flag is false. The header is removed before the request moves
 * on, so it never reaches the server.
 */
package com.briririo.api.lab.interceptor

import android.text.TextUtils
import com.vise.log.ViseLog
import okhttp3.Interceptor
import okhttp3.Response
import com.briririo.smarthome.common.NetConfig

/**
 * 不同生命周期取消http请求
 */
class LifeInterceptor : Interceptor {
    @JvmField
    val headerActName = "Activity-Name"

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val actName = original.header(headerActName)
        if (!TextUtils.isEmpty(actName)) {
            ViseLog.i("lifeInterceptor: actName: $actName")
            val flag = NetConfig.actLiveMap[actName]!!
            if (!flag) {
                // cancel() acts on the entire call, not just this interceptor, and chain.proceed
                // below still runs afterwards.
                chain.call().cancel()
                ViseLog.i("lifeInterceptor: 取消请求, actName: $actName")
            } else {
                ViseLog.i("lifeInterceptor: 发起请求, actName: $actName")
            }
        }
        return chain.proceed(
            original.newBuilder()
                .removeHeader(headerActName)//删除自定义头
                .build()
        )
    }
}
