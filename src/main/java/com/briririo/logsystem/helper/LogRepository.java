/*
 * Groups the log-upload and storage-credential requests behind one object. Each method passes its
 * input to a single LogRemoteDataSource built over LogApiImpl and returns that source's Flowable
 * unchanged. Only the credential request adds anything of its own, which is the session token.
 */
package com.briririo.logsystem.helper;

import com.briririo.logsystem.impl.LogApiImpl;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.LogReqModel;
import com.briririo.smarthome.data.aws.AWSTempAuth;

import datasource.LogRemoteDataSource;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.bean.CommitLogReqParam;
import app.session.SessionManager;

public class LogRepository {

    private final LogRemoteDataSource api = new LogRemoteDataSource(new LogApiImpl());


    public Flowable<BaseTResp<AWSTempAuth>> requestAwsTempAuth() {
        Map<String, String> param = new HashMap<String, String>();

        // The token is read from the session each time this method runs, not when the repository
        // is built.
        param.put("token", SessionManager.getInstance().getTokenInfo().getToken());

        return api.getS3PutAuth(param);
    }

    public Flowable<BaseTResp<String>> saveLog(CommitLogReqParam param) {
        return api.batchSaveLog(param);
    }
    public Flowable<BaseTResp<String>> saveCommonLogs(List<LogReqModel<Map<String,String>>> bodyParams){
        return api.batchSaveCommonLog(bodyParams);
    }
}
