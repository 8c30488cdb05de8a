/*
 * Exception for signature failures, carrying a message and nothing else.
 */
package app.error

class SignatureException(msg:String):Exception(msg)
