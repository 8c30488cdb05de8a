package app.error

/**
 * Message-only exception; no underlying cause is attached here.
 */
class SignatureException(s:String):Exception(s)
