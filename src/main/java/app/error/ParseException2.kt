/*
 * Exception for parse failures, constructed from a message only.
 */
package app.error

class ParseException2(msg:String):Exception(msg) {
}
