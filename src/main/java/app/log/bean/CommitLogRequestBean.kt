/*
 * Wraps an array of log entries for a commit request, overriding equality and hashing so that two
 * wrappers holding equal contents compare as equal.
 */
package app.log.bean

data class CommitLogRequestBean(
    val logFileBeanList: Array<LogFileBean>
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommitLogRequestBean

        if (!logFileBeanList.contentEquals(other.logFileBeanList)) return false

        return true
    }

    override fun hashCode(): Int {
        return logFileBeanList.contentHashCode()
    }
}
