package app.aegis

import aegisbusiness.AegisBusinessInterface2
import android.database.Cursor
import androidx.lifecycle.LiveData

/**
 * Forwards every call unchanged to delegate, so results (including null from observeCount and
 * queryRecords) are exactly those of the wrapped instance.
 */
class AegisBusinessDelegate2(private val delegate: AegisBusinessInterface2) : AegisBusinessInterface2 {
    override fun observeCount(): LiveData<Int>? = delegate.observeCount()

    override suspend fun clearRecords()  = delegate.clearRecords()

    override fun insertRecord(i: Int, resCode: String, cmd: String, cmdTo: String, cmdFrom: String, cmdType: String,
                              session: Long, syncTime: Long,
                              lat: String?, lon: String?, alt: String?, status: String?) = delegate.insertRecord(i, resCode, cmd, cmdTo, cmdFrom, cmdType,
            session, syncTime,
            lat, lon, alt, status)

    override fun queryRecords(): Cursor? = delegate.queryRecords()
}
