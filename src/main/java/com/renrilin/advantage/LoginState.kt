/*
 * A login state is either logged out or logged in with a tspId string.
 */
package com.renrilin.advantage

sealed class LoginState {
    object LoggedOut : LoginState()
    data class LoggedInWithTspId(val tspId: String) : LoginState()
}
