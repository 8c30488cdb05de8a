/*
 * Keeps an in-memory rolling log of timestamped lines, merging consecutive identical messages into
 * one line with trailing '+' marks, and pushes each change to subscribers through an RxJava
 * PublishSubject. Every message is also forwarded to TaggedLogger under the caller's class name
 * and under a fixed local tag. Writes synchronize on the lines list, but getLines() returns that
 * same live list.
 */
package app.di2

import io.reactivex.subjects.PublishSubject
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class LogBuffer() {

    private val lines = ArrayList<String>()
    private val updates = PublishSubject.create<LogUpdate>()
    private var lastLogString = ""

    fun getLines() = lines

    fun getUpdates() = updates

    private fun writeLocalLog(s: String) {
        TaggedLogger("LocalLogs").logMessage(s)
    }

    fun log(string: String) {
        // A fresh exception's stack trace gives the calling class without the caller passing its
        // name.
        val stacktrace = Exception().stackTrace

        // Index 1 is the caller of this method
        val name = stacktrace[1].className.getSimpleClassName()
        TaggedLogger(name).logMessage(string)
        writeLocalLog("$name - $string")

        // If time formatting throws, the line keeps this placeholder instead of failing the whole
        // log call.
        var date = "No date available"
        try {
            date = DateFormat.getTimeInstance(DateFormat.LONG, Locale.UK).format(Date())
        } catch (ex: Exception) {
            // Do nothing
        }

        val newLogMessage = StringBuilder().append("$date $string")

        synchronized(lines) {
            var repeats = 0
            var previousLogMessage = ""

            // The previous line is only considered once the buffer holds more than two lines, so
            // earlier repeats are not merged.
            if (lines.size > 2) {
                previousLogMessage = lines[lines.size - 1]
            }

            // A repeated message replaces the previous line and gets one '+' per repetition
            if (previousLogMessage.isNotEmpty() && lastLogString == string) {
                repeats = 1
                lines.removeAt(lines.size - 1)
                // Example: the previous line ends in "++" and the same text arrives again, so
                // repeats becomes 1 plus 2 trailing pluses, and the new line ends in "+++".
                var index = previousLogMessage.length - 1
                while (index > 0 && previousLogMessage[index] == '+') {
                    repeats++
                    index--
                }
                updates.onNext(LogUpdate.Repeated)
            }

            for (i in 0 until repeats) {
                newLogMessage.append("+")
            }

            lines.add(newLogMessage.toString())
            lastLogString = string
            updates.onNext(LogUpdate.RemoteDataLogUpdate(newLogMessage.toString()))

            // Trimming happens after adding, so the list holds at most 399 lines.
            if (lines.size == 400) {
                lines.removeAt(0)
            }
        }
    }

    fun String.getSimpleClassName(): String {
        val parts = split(".")
        val simpleName = parts.last()

        return if (simpleName.contains("$")) {
            simpleName.substring(simpleName.length - simpleName.lastIndexOf("$"))
        } else {
            simpleName
        }
    }
}
