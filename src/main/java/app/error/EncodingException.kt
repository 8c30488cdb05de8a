/*
 * Exception for encoding failures that wraps just a message string.
 */
package app.error

class EncodingException(msg:String):Exception(msg)
