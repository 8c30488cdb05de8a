/*
 * Exception for configuration problems, holding just a message, no cause.
 */
package app.error

class ConfigException(msg:String):Exception(msg)
