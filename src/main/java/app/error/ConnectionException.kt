/*
 * Exception for connection failures, built from a message alone.
 */
package app.error

class ConnectionException(msg:String):Exception(msg) {

}
