/*
 * Exception for failed uploads, built from a message string alone.
 */
package app.error

class UploadException(msg:String):Exception(msg)
