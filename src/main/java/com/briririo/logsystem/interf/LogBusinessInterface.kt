/*
 * clearLogs is a suspend function, so it must be called from a coroutine. getLogCount and
 * queryAllLogs may return null, so callers check before observing or reading.
 */
package com.briririo.logsystem.interf

import android.database.Cursor
import androidx.lifecycle.LiveData

/**
 * The log store: add one entry, clear, observe the count, read all rows.
 */
interface LogBusinessInterface {
    fun commitLogs(
        resType: Int, resCode: String, cmd: String, cmdTo: String, cmdFrom: String, cmdType: String,
        occurTime: Long, spendTime: Long,
        resMsg: String?, cmdToVersion: String?, cmdPara: String?, relationId: String?
    )

    suspend fun clearLogs()

    fun getLogCount(): LiveData<Int>?

    fun queryAllLogs(): Cursor?
}
