package app.account

import com.jalberix.wialon.domain.entities.AppAccount

/**
 * Log-in calls to the tracking server (part of the remote client).
 */
interface AccountApi {
    /** Opens a session with an authorization hash; returns the account and sets the session's id and user. */
    fun loginWithAuthHash(serverUrl: String, authHash: String): AppAccount
}
