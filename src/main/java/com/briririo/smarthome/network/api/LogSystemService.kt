package com.briririo.smarthome.network.api

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.LogReqModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The common-log upload of LogApi.batchSaveCommonLog, as a suspend call.
 */
interface LogSystemService {
    @Headers("Domain-Name: user_domain")
    @POST("sdk/commonlog/batchSave")
    suspend fun uploadLogs(@Body logs: List<LogReqModel<Map<String, String>>>): BaseTResp<String>
}
