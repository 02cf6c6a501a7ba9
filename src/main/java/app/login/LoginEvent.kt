/*
 * User actions of the login screen, one subclass per action.
 */
package app.login

sealed class LoginEvent {
    data class LoginWithHash(val hash: String) : LoginEvent()
    object AddAccount : LoginEvent()
    object AcceptPolicy : LoginEvent()
}
