package app.firebase

sealed class AuthState {
    /**
     * On tablets resolveState fills tspId with the same value as userIdString.
     */
    data class LoggedIn(val userIdString: String, val tspId: String) : AuthState()
    object LoggedOut : AuthState()
}
