/*
 * Plain Exception subclass for API failures, carrying only a message.
 */
package app.error

class ApiException(msg: String):Exception(msg)
