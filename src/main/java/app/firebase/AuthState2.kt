/*
 * Models the two authentication states: signed in with a user id, or signed out.
 */
package app.firebase

sealed class AuthState2 {
    data class LoggedIn(val userId: String) : AuthState2()
    object LoggedOut : AuthState2()
}
