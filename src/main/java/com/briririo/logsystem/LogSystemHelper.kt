/*
 * Keeps a user id for the log system and forwards log writes, clears and queries to an optional
 * AegisBusinessDelegate2. initUserId stores the id both in memory and in the private
 * "log_system_user" preferences, and its two-argument form also installs the delegate, which
 * commitLogs, deleteAll, getAllCountsSync and queryAllByCursor need before they do anything.
 * getUserId reads the in-memory id first and falls back to the stored one. Every setter and
 * getUserId first require SessionManager to hold an application.
 */
package com.briririo.logsystem

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.aegis.AegisBusinessDelegate2
import app.session.SessionManager
import com.vise.log.ViseLog

object LogSystemHelper {
    const val BRIRIRIO_LOG_SYSTEMS = "log_system_user"
    const val BRIRIRIO_LOG_VALUE_USER_ID = "user_id"
    @JvmField
    var userPid: String? = null
    @JvmField
    var mDelegate: AegisBusinessDelegate2? = null

    /**
     * Leaves any delegate already set untouched; apply() writes the preference asynchronously,
     * while the in-memory field changes at once.
     */
    fun initUserId(userPid: String?) {
        if (SessionManager.getInstance().application == null) {
            ViseLog.i("BriririoFramework is not initialize")
            return
        }
        LogSystemHelper.userPid = userPid
        SessionManager.getInstance().application.getSharedPreferences(
            BRIRIRIO_LOG_SYSTEMS,
            Context.MODE_PRIVATE
        )
            .edit()
            .putString(BRIRIRIO_LOG_VALUE_USER_ID, userPid)
            .apply()
    }

    fun initUserId(userPid: String?, delegate: AegisBusinessDelegate2) {
        // When the application is missing it returns before setting the delegate, so later log
        // calls stay no-ops.
        if (SessionManager.getInstance().application == null) {
            ViseLog.i("BriririoFramework is not initialize")
            return
        }
        mDelegate = delegate
        LogSystemHelper.userPid = userPid
        SessionManager.getInstance().application.getSharedPreferences(
            BRIRIRIO_LOG_SYSTEMS,
            Context.MODE_PRIVATE
        )
            .edit()
            .putString(BRIRIRIO_LOG_VALUE_USER_ID, userPid)
            .apply()
    }

    private fun checkNull() {
    }

    fun commitLogs(
        type: Int,
        resCode: String?,
        cmd: String,
        cmdTo: String,
        cmdFrom: String,
        cmdType: String,
        timestamp: Long,
        spendTime: Long? = 0,
        resMsg: String? = "",
        cmdToVersion: String? = "",
        cmdPara: String? = "",
        relationId: String? = ""
    ) {
        checkNull()
        // With no delegate the entry is dropped silently; a null spendTime is sent as 0.
        if (mDelegate != null)
            mDelegate!!.commitLogs(
                type,
                resCode ?: "",
                cmd,
                cmdTo,
                cmdFrom,
                cmdType,
                timestamp,
                spendTime ?: 0,
                resMsg,
                cmdToVersion,
                cmdPara,
                relationId
            )
    }

    suspend fun deleteAll() {
        checkNull()
        mDelegate?.clearLogs()
    }


    /**
     * Returns null instead of a LiveData until a delegate is set.
     */
    fun getAllCountsSync(): LiveData<Int>? {
        checkNull()
        return mDelegate?.getLogCount()
    }

    fun queryAllByCursor(): Cursor? {
        checkNull()
        return mDelegate?.queryAllLogs()
    }

    fun getUserId(context: Context? = null): String {
        if (SessionManager.getInstance().application == null) {
            ViseLog.i("Log is not initialize")
            return ""
        }
        // A null or empty in-memory id falls through to the stored value; if nothing was ever
        // stored the result is "".
        return if (userPid != null && !TextUtils.isEmpty(userPid)) {
            userPid ?: ""
        } else {
            SessionManager.getInstance().application.getSharedPreferences(BRIRIRIO_LOG_SYSTEMS, Context.MODE_PRIVATE)
                .getString(BRIRIRIO_LOG_VALUE_USER_ID, "") ?: ""
        }
    }
}
