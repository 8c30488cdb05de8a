package app.aegis

import com.briririo.logsystem.interf.LogBusinessInterface
import android.database.Cursor
import androidx.lifecycle.LiveData

/**
 * Forwards every call unchanged to delegate, so results (including null from getLogCount and
 * queryAllLogs) are exactly those of the wrapped instance.
 */
class AegisBusinessDelegate2(private val delegate: LogBusinessInterface) : LogBusinessInterface {
    override fun getLogCount(): LiveData<Int>? = delegate.getLogCount()

    override suspend fun clearLogs()  = delegate.clearLogs()

    override fun commitLogs(resType: Int, resCode: String, cmd: String, cmdTo: String, cmdFrom: String, cmdType: String,
                              occurTime: Long, spendTime: Long,
                              resMsg: String?, cmdToVersion: String?, cmdPara: String?, relationId: String?) = delegate.commitLogs(resType, resCode, cmd, cmdTo, cmdFrom, cmdType,
            occurTime, spendTime,
            resMsg, cmdToVersion, cmdPara, relationId)

    override fun queryAllLogs(): Cursor? = delegate.queryAllLogs()
}
