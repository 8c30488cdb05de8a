/*
 * Exception for failed downloads, carrying only a message text.
 */
package app.error

class DownloadException(msg:String):Exception(msg)
