/*
 * Exception for storage failures that holds only a message.
 */
package app.error

class StorageException(msg:String):Exception(msg)
