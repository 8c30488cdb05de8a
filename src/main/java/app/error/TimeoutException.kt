/*
 * Exception for timeouts, carrying a message but no cause.
 */
package app.error

class TimeoutException(msg:String):Exception(msg)
