package app.cloud.modle.bean

import com.google.gson.annotations.SerializedName

/** Clip window in epoch seconds. */
class TimeRange {
    @SerializedName("StartTimestamp")
    var startTime: String? = null

    @SerializedName("EndTimestamp")
    var endTime: String? = null

    override fun toString() = "TimeRange(startTime=$startTime, endTime=$endTime)"
}
