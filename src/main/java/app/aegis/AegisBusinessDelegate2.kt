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

    override fun commitLogs(i: Int, resCode: String, cmd: String, cmdTo: String, cmdFrom: String, cmdType: String,
                              session: Long, syncTime: Long,
                              lat: String?, lon: String?, alt: String?, status: String?) = delegate.commitLogs(i, resCode, cmd, cmdTo, cmdFrom, cmdType,
            session, syncTime,
            lat, lon, alt, status)

    override fun queryAllLogs(): Cursor? = delegate.queryAllLogs()
}
