package com.briririo.logsystem.services;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.LogReqModel;
import com.briririo.smarthome.data.aws.AWSTempAuth;

import io.reactivex.l_2;

import java.util.List;
import java.util.Map;

import ra.d_2;
import ra.e_2;
import ra.k_2;
import ra.o_2;

import app.log.bean.CommitLogReqParam;

/**
 * The "Domain-Name" value picks the host through RetrofitUrlManager. Batch log uploads go to
 * log_domain, while common logs and the S3 auth request go to user_domain.
 */
public interface LogApi {
    //上传日志
    @k_2("Domain-Name: log_domain")
    @o_2("sdk/batchSave")
    @y9.h_2
    l_2<BaseTResp<String>> batchSaveLog(@ra.a_2 @y9.h_2 CommitLogReqParam bodyParams);

    //发送通用日志
    @k_2("Domain-Name: user_domain")
    @o_2("sdk/commonlog/batchSave")
    @y9.h_2
    l_2<BaseTResp<String>> batchSaveCommonLog(@ra.a_2 @y9.h_2 List<LogReqModel<Map<String, String>>> bodyParams);

    /**
     * The map passed here is the one LogRepository builds, holding a single "token" entry.
     */
    @e_2
    //获取s3上传图片权限
    @k_2("Domain-Name: user_domain")
    @o_2("api/awsAuth/s3PutAuth")
    @y9.h_2
    l_2<BaseTResp<AWSTempAuth>> getS3PutAuth(@d_2 @y9.h_2 Map<String, String> map);
}
