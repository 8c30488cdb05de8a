package app.cloud.modle.auth

/** The AWS session token of the current playback request. */
class SessionInfo(val token: String?)
