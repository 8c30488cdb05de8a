package datasource

import com.briririo.logsystem.services.LogApi

/**
 * Remote source of the log system: the log endpoints of the given LogApi.
 */
class LogRemoteDataSource(api: LogApi) : LogApi by api
