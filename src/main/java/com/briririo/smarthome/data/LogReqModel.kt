/*
 * Holds one log entry: the command, its type, sender and receiver, and the result code and
 * message.
 */
package com.briririo.smarthome.data

import com.google.gson.annotations.SerializedName

/**
 * One entry of the common-log batch (sdk/commonlog/batchSave); occurTime is in seconds.
 */
class LogReqModel<T> {
    var cmd: String? = null
    var resType: Int = 0
    var cmdType: String? = null
    var cmdFrom: String? = null
    var cmdTo: String? = null
    /**
     * Gson writes this field under the JSON key occurTime.
     */
    @SerializedName("occurTime")
    var occurTimeInSeconds: Long = 0
    var resMsg: String? = null
    var resCode: String? = null
}
