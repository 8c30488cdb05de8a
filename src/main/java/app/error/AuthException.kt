/*
 * Exception for authentication failures that carries only a message string.
 */
package app.error

class AuthException(msg:String):Exception(msg)
