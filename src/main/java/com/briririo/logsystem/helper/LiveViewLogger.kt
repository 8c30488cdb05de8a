/*
 * Records live-view page lifecycle, P2P connection and video stream events as log entries that
 * share one session id. Creating the view, or resuming after a pause, draws a new session id.
 * Resume, reportConnectStart and reportImglibStart store start marks on the shared instance. Later
 * pause/destroy, connection result and stream result calls subtract those marks from now to get
 * spendTime, so the start calls must come first. Every public method funnels into commitLog, which
 * adds user id, time and fixed command fields, and passes sessionId as relationId.
 */
package com.briririo.logsystem.helper

import com.briririo.logsystem.LogSystemHelper
import com.briririo.smarthome.common.AppUtil
import com.briririo.api.lab.storage.gson.GsonUtil

class LiveViewLogger : LogBaseHelper() {

    /**
     * Null until createLiveView, or a resume that follows a pause, sets it; entries sent before
     * then carry a null relationId.
     */
    private var sessionId: String? = null

    /**
     * Start marks in epoch milliseconds, each 0 until its start call; pageStartTime is never
     * reset, so after the first resume it holds the latest resume time.
     */
    private var pageStartTime = 0L
    private var reportStartTime = 0L
    private var imglibStartTime = 0L

    /**
     * Set by pauseLiveView and cleared by the next resumeLiveView, which then opens a new session.
     */
    private var isPage: Boolean = false

    /**
     * 统计创建直播页面，并生成新的会话ID
     */
    fun createLiveView(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        sessionId = "1" + AppUtil.getRandomString(15)
        val identifiers = "860601"
        val desc = "Create LiveView页面"
        commitLog(0, identifiers, desc, deviceId, contentJson, 0L)
    }

    /**
     * 统计销毁直播页面的时长
     */
    fun destroyLiveView(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        // If the page was never resumed, the mark becomes now, so spendTime comes out 0 rather
        // than the whole epoch time.
        if (pageStartTime <= 0) pageStartTime = System.currentTimeMillis()
        val identifiers = "860604"
        val desc = "Destroy LiveView页面"
        val spendTime = System.currentTimeMillis() - pageStartTime
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计恢复到直播页面的时间
     */
    fun resumeLiveView(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        // Restarts the page timer on every resume, so a later pause measures only the time since
        // this resume: resume at 1000 and pause at 4000 gives 3000.
        pageStartTime = System.currentTimeMillis()
        if (isPage) {
            isPage = false
            sessionId = "1" + AppUtil.getRandomString(15)
        }
        val identifiers = "860602"
        val desc = "Resume LiveView页面"
        val spendTime = 0L
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计直播暂停页面的时长
     */
    fun pauseLiveView(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        // Flags the pause so the next resume starts a fresh session id.
        isPage = true
        if (pageStartTime <= 0) pageStartTime = System.currentTimeMillis()
        val identifiers = "860603"
        val desc = "Pause LiveView页面"
        val spendTime = System.currentTimeMillis() - pageStartTime
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计开始P2P连接的时间
     */
    fun reportConnectStart(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        reportStartTime = System.currentTimeMillis()
        val identifiers = "860605"
        val desc = "开始P2P连接"
        val spendTime = 0L
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计开始加载视频流的时间
     */
    fun reportImglibStart(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        imglibStartTime = System.currentTimeMillis()
        val identifiers = "860609"
        val desc = "开始加载视频流"
        val spendTime = 0L
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计视频流加载成功的耗时
     */
    fun reportImglibSuccess(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        val identifiers = "860610"
        val desc = "视频流加载成功"
        // Measured from the last reportImglibStart; without one, imglibStartTime is still 0 and
        // spendTime equals the current epoch time.
        val spendTime = System.currentTimeMillis() - imglibStartTime
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计视频加载超时
     */
    fun reportImglibTimeout(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        val identifiers = "860611"
        val desc = "视频加载超时"
        val spendTime = System.currentTimeMillis() - imglibStartTime
        // resType 1 sets this entry apart from the load-success entry, which uses 0.
        commitLog(1, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计P2P连接的错误代码
     */
    fun reportError(
        deviceId: String,
        errorCode: String,
        contentJson: Map<String, String>? = null
    ) {
        val resCode = errorCode
        // Known codes get a description that embeds the code, so "860607" gives
        // "设备P2P连接超时(860607)"; any other code yields "Unknown Error: <code>".
        val desc: String = when (resCode) {
            "860606" -> {
                "设备P2P连接成功($resCode)"
            }
            "860607" -> {
                "设备P2P连接超时($resCode)"
            }
            "860608" -> {
                "设备P2P连接离线($resCode)"
            }
            "860501" -> {
                "设备P2P连接镜头关闭($resCode)"
            }
            else -> {
                "Unknown Error: $errorCode"
            }
        }
        // The caller's code is also sent as the identifier, and the entry uses resType 1 even for
        // "860606".
        val identifiers = errorCode
        // Elapsed time since the last reportConnectStart, or the full epoch time if it never ran.
        val spendTime = System.currentTimeMillis() - reportStartTime
        commitLog(1, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * 统计P2P连接成功的耗时
     */
    fun reportConnectSuccess(
        deviceId: String,
        contentJson: Map<String, String>? = null
    ) {
        // resCode is fixed, so the when always takes its first branch and desc is
        // "设备P2P连接成功(860606)".
        val resCode = "860606"
        val desc: String = when {
            resCode == "860606" -> {
                "设备P2P连接成功($resCode)"
            }
            resCode == "860607" -> {
                "设备P2P连接超时($resCode)"
            }
            resCode == "860608" -> {
                "设备P2P连接离线($resCode)"
            }
            resCode == "860501" -> {
                "设备P2P连接镜头关闭($resCode)"
            }
            else -> {
                "Unknown Error: $resCode"
            }
        }
        val identifiers = "860606"
        val spendTime = System.currentTimeMillis() - reportStartTime
        commitLog(0, identifiers, desc, deviceId, contentJson, spendTime)
    }

    /**
     * cmdTo receives the device id, which ties each entry to the device it concerns.
     */
    private fun commitLog(
        resType: Int,
        identifiers: String,
        desc: String,
        cmdTo: String,
        contentJson: Map<String, String>?,
        spendTime: Long
    ) {
        val cmdFrom = LogSystemHelper.getUserId()
        val time = System.currentTimeMillis()//发生时间
        val cmdType = "605"
        val functionName = "LIVE VIDEO DOT"
        // A null map gives an empty cmdPara; otherwise the map's toString() text is encoded as a
        // JSON string literal.
        val cmdPara = if (null != contentJson) GsonUtil.gson().toJson(contentJson.toString()) else ""

        LogSystemHelper.commitLogs(
            resType, identifiers, functionName,
            cmdTo,
            cmdFrom,
            cmdType,
            time,
            spendTime,
            desc,
            cmdPara = cmdPara,
            relationId = sessionId
        )
    }

    companion object {

        const val LIVE_TAG = "LIVE LISTION"
        private lateinit var instance: LiveViewLogger

        /**
         * 获取LiveViewLogger对象
         * @return
         */
        @JvmStatic
        fun getInstance(): LiveViewLogger {
            // The outer check avoids locking after creation; the inner one, under the class lock,
            // prevents a second instance.
            if (!::instance.isInitialized) synchronized(LiveViewLogger::class.java) {
                if (!::instance.isInitialized) instance =
                    LiveViewLogger()
            }
            return instance
        }
    }
}
