/*
 * Raises the connect, read and write timeouts to 300 seconds for requests whose URL contains
 * api/feedback/save, and passes every other request through unchanged; the override applies only
 * to that call's chain, not to the shared OkHttp client.
 */
package com.briririo.api.lab.interceptor;

import androidx.annotation.NonNull;

import com.vise.log.ViseLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicConnectTimeout implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // The match is a plain substring test on the full URL, so the path may appear anywhere,
        // including in the query.
        if(request.url().toString().contains("api/feedback/save")){
            ViseLog.i("文件上传，重新设置读写时间");
            return chain
                    .withConnectTimeout(300,TimeUnit.SECONDS)
                    .withReadTimeout(300,TimeUnit.SECONDS)
                    .withWriteTimeout(300,TimeUnit.SECONDS).proceed(request);
        }
        return chain.proceed(request);
    }
}
