/*
 * Declares the Retrofit endpoints for log uploads and storage credentials, and each one returns a
 * Flowable that wraps a BaseTResp. The Domain-Name header is read by RetrofitUrlManager, which
 * BriririoHttpClient installs, to pick the host for each request, so the two log endpoints can go
 * to different servers.
 */
package com.briririo.logsystem.services;

import retrofit2.http.Body;

import org.jetbrains.annotations.NotNull;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.LogReqModel;
import com.briririo.smarthome.data.aws.AWSTempAuth;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import app.log.bean.CommitLogReqParam;

public interface LogApi {
    //上传日志
    @Headers("Domain-Name: log_domain")
    @POST("sdk/batchSave")
    @NotNull
    Flowable<BaseTResp<String>> batchSaveLog(@Body @NotNull CommitLogReqParam bodyParams);

    //发送通用日志
    @Headers("Domain-Name: user_domain")
    @POST("sdk/commonlog/batchSave")
    @NotNull
    Flowable<BaseTResp<String>> batchSaveCommonLog(@Body @NotNull List<LogReqModel<Map<String, String>>> bodyParams);

    /**
     * FormUrlEncoded is required for the FieldMap parameter, so the map entries are sent as form
     * fields instead of a body.
     */
    @FormUrlEncoded
    //获取s3上传图片权限
    @Headers("Domain-Name: user_domain")
    @POST("api/awsAuth/s3PutAuth")
    @NotNull
    Flowable<BaseTResp<AWSTempAuth>> getS3PutAuth(@FieldMap @NotNull Map<String, String> map);
}
