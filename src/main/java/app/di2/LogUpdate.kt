/*
 * Events LogBuffer emits: a new line's text, or a repeat marker.
 */
package app.di2

sealed class LogUpdate {
    data class RemoteDataLogUpdate(val message: String) : LogUpdate()
    object Repeated : LogUpdate()
}
