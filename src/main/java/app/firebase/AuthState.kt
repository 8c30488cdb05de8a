package app.firebase

sealed class AuthState {
    /**
     * On tablets resolveState fills remoteId with the same value as userId.
     */
    data class LoggedIn(val userId: String, val remoteId: String) : AuthState()
    object LoggedOut : AuthState()
}
