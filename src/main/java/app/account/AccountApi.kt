package app.account

import com.jalberix.wialon.domain.entities.AppAccount

/**
 * Log-in calls to the tracking server (part of the remote client).
 */
interface AccountApi {
    /** Opens a session with an authorization hash; returns the account and sets the session's id and user. */
    fun loginWithAuthHash(serverUrl: String, authHash: String): AppAccount

    /** Checks the user name and password on the server; returns the account's authorization hash. */
    fun authHash(serverUrl: String, userName: String, password: String): String

    /** Ends the current session on the server. */
    fun logout()
}
