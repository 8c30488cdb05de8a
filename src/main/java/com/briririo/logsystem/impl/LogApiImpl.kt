/*
 * Implements LogApi by delegating the log batch upload, the S3 upload-authorization request and
 * the common-log batch upload to a generated client.
 */
package com.briririo.logsystem.impl

import app.log.bean.CommitLogReqParam
import com.briririo.api.lab.BriririoHttp
import com.briririo.logsystem.services.LogApi
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.LogReqModel
import com.briririo.smarthome.data.aws.AWSTempAuth
import io.reactivex.Flowable
import retrofit2.http.FieldMap

/**
 * Each method passes straight through to the LogApi proxy from BriririoHttp.
 */
class LogApiImpl : LogApi {

    /**
     * Created once per LogApiImpl from BriririoHttp; each call returns that client's Flowable
     * unchanged, leaving subscription and threading to the caller.
     */
    private val api = BriririoHttp.getInstance().create(LogApi::class.java)

    override fun batchSaveLog(logs: CommitLogReqParam): Flowable<BaseTResp<String>> {
        return api.batchSaveLog(logs)
    }

    override fun getS3PutAuth(@FieldMap requestParams: Map<String, String>): Flowable<BaseTResp<AWSTempAuth>> {
        return api.getS3PutAuth(requestParams)
    }

    override fun batchSaveCommonLog(requestParams: List<LogReqModel<Map<String, String>>>): Flowable<BaseTResp<String>> {
        return api.batchSaveCommonLog(requestParams)
    }
}
