/*
 * Carries a list of log entries as the parameter for committing logs.
 */
package app.log.bean

data class CommitLogReqParam(
    val logs: List<LogFileBean>
)
