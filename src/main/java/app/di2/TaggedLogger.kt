/*
 * Logs messages, exceptions and throwables through Timber under a tag taken from the class name
 * given at construction. If the Timber call throws, it prints to standard output instead.
 */
package app.di2

import timber.log.Timber

class TaggedLogger(
	private val className: String
) {

	fun logException(exception: Exception) {
		try {
			// The tag is cut to 23 characters, the tag length limit of older Android log APIs. A
			// 30-character class name keeps its first 23.
			Timber.tag(className.take(23)).e(exception)
		} catch (e: Exception) {
			println("$className : ${exception.message}")
			println("$className : ${exception.stackTrace}")
		}
	}

	/**
	 * Strings are logged as messages, Exceptions with their stack trace, and anything else through
	 * toString.
	 */
	fun logAny(obj: Any) {
		when (obj) {
			is String -> logMessage(obj)
			is Exception -> logException(obj)
			else -> logMessage(obj.toString())
		}
	}

	fun logMessage(message: String) {
		try {
			Timber.tag(className.take(23)).d(message)
		} catch (e: Exception) {
			println("$className : $message")
		}
	}

	fun logError(message: String) {
		try {
			Timber.tag(className.take(23)).d(message)
		} catch (e: Exception) {
			println("$className : ERROR $message")
		}
	}

	fun logThrowable(throwable: Throwable) {
		try {
			Timber.tag(className.take(23)).e(throwable)
		} catch (e: Exception) {
			println("$className : ERROR $throwable")
		}
	}
}
