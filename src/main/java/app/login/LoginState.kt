/*
 * Login screen state; by default the policy is not shown.
 */
package app.login

data class LoginState(
    val showPolicy: Boolean = false
)
