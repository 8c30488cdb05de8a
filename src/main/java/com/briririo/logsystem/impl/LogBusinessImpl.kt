/*
 * Turns log event arguments into a LogFileBean, adds app package, network, OS and device details,
 * and stores it asynchronously in the app database. commitLogs fills every field on the calling
 * thread, then launches the insert on the IO dispatcher in a MainScope-backed scope. clearLogs,
 * getLogCount and queryAllLogs go straight to the same DAO. All four take the application from
 * SessionManager, but only commitLogs checks that it is set.
 */
package com.briririo.logsystem.impl

import android.database.Cursor
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.log.bean.LogFileBean
import com.briririo.logsystem.db.AppDatabase
import com.briririo.logsystem.interf.LogBusinessInterface
import com.briririo.smarthome.common.AppUtil
import com.briririo.utils.CpNetEnum
import com.briririo.utils.CpNetUtil
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.session.SessionManager
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * 事件处理的真正实现。
 */
class LogBusinessImpl : LogBusinessInterface, CoroutineScope {

    /**
     * Backs coroutineContext, so the launch in commitLogs is a child of this MainScope, with its
     * dispatcher replaced by Dispatchers.IO.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun commitLogs(
        resType: Int,
        resCode: String,
        cmd: String,
        cmdTo: String,
        cmdFrom: String,
        cmdType: String,
        occurTime: Long,
        spendTime: Long,
        resMsg: String?,
        cmdToVersion: String?,
        cmdPara: String?,
        relationId: String?
    ){
        // Without an application there is no context for package, network or database access, so
        // the event is dropped after an error log.
        if (SessionManager.getInstance().application == null) {
            ViseLog.e("Please initialize the Briririo framework")
            return
        }
        var context = SessionManager.getInstance().application
        val pInfo = AppUtil.getPackageInfo(context)
        var identity = ""
        var appVersion = ""
        // If package info is unavailable, identity and appVersion stay empty strings.
        if (null != pInfo) {
            identity = pInfo.packageName
            appVersion = pInfo.versionName ?: ""
        }

        var carrier = ""//网络类型
        var operator = "" //网络运营商名称或者SSID
        // Stays -1 whenever the RSSI cannot be read or parsed.
        var rssi: Int? = -1 //wifi信号信号强度 dB
        try {
            val cpNetEnum = CpNetUtil.getInstance().getNetType(context)
            // carrier is filled only for Wi-Fi, with the enum name; other network types leave it
            // empty.
            if (cpNetEnum == CpNetEnum.TYPE_WIFI) {
                carrier = cpNetEnum.name
            }
            operator = CpNetUtil.getInstance().getCurrentNetworkSSID(context)
            val rssiStr = CpNetUtil.getInstance().getCurrentNetworkRssi(context)
            // The inner catch keeps an unparsable RSSI from discarding the SSID already read; the
            // outer catch leaves any field not yet set at its default.
            try {
                rssi = Integer.parseInt(rssiStr)
            } catch (ignored: Exception) {
                ViseLog.e("no rssi value")
            }
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        }

        val log = LogFileBean(
            resType,
            resCode,
            cmd,
            cmdTo,
            cmdFrom,
            cmdType,
            occurTime,
            spendTime
        )
        // Formatted as "Android <version name>(API<version code>)".
        log.platformVersion = context.run {
            "Android ${AppUtil.getOSVersionName()}(API${AppUtil.getOSVersionCode()})"
        }
        log.carrier = carrier
        // TextUtils.isEmpty also treats null as empty, so operator is never stored as null.
        log.operator = if (TextUtils.isEmpty(operator)) "" else operator

        log.identity = identity
        log.cmdToVersion = cmdToVersion
        log.cmdPara = cmdPara

        log.resMsg = resMsg
        log.version = appVersion
        log.mobileModelType = android.os.Build.BRAND + " " + android.os.Build.MODEL
        log.relationId = relationId
        log.rssi = rssi
        // Every field is set before the block is launched in this scope on the IO dispatcher, so
        // the block only reads a finished bean.
        launch(Dispatchers.IO) {
            ViseLog.i("保存日志：$log")
            var context = SessionManager.getInstance().application
            AppDatabase.getDatabase(context).logDao().insert(log)
        }
    }

    override suspend fun clearLogs() {
        var context = SessionManager.getInstance().application
        // Passes the current continuation straight to clearAll, so clearLogs finishes when
        // clearAll resumes it or returns its result directly.
        suspendCoroutineUninterceptedOrReturn<Unit> { AppDatabase.getDatabase(context).logDao().clearAll(it) }
    }

    override fun getLogCount(): LiveData<Int>? {
        var context = SessionManager.getInstance().application
        // Returned without observing; a value arrives only once a caller observes this LiveData.
        return AppDatabase.getDatabase(context).logDao().observeCount()
    }

    override fun queryAllLogs(): Cursor? {
        var context = SessionManager.getInstance().application
        // The cursor is handed over open, so the caller must close it.
        return AppDatabase.getDatabase(context).logDao().queryAllCursor()
    }
}
