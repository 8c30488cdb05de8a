/*
 * Exception carrying a message and keeping the parent exception as cause.
 */
package app.error

class WrappedException(msg: String, parent: Exception) : Exception(msg,parent) {
}
