package com.briririo.logsystem.impl

import app.log.bean.CommitLogReqParam
import com.briririo.api.lab.BriririoHttp
import com.briririo.logsystem.services.LogApi
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.LogReqModel
import com.briririo.smarthome.data.aws.AWSTempAuth
import io.reactivex.l_2
import ra.d_2

/**
 * Each method passes straight through to the LogApi proxy from BriririoHttp.
 */
class LogApiImpl : LogApi {

    /**
     * The proxy is created once, when this object is constructed.
     */
    private val api = BriririoHttp.getInstance().create(LogApi::class.java)

    override fun batchSaveLog(logs: CommitLogReqParam): l_2<BaseTResp<String>> {
        return api.batchSaveLog(logs)
    }

    override fun getS3PutAuth(@d_2 requestParams: Map<String, String>): l_2<BaseTResp<AWSTempAuth>> {
        return api.getS3PutAuth(requestParams)
    }

    override fun batchSaveCommonLog(requestParams: List<LogReqModel<Map<String, String>>>): l_2<BaseTResp<String>> {
        return api.batchSaveCommonLog(requestParams)
    }
}
