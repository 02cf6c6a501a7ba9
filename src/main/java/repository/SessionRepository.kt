/*
 * Exposes one flag telling whether the session is ready yet.
 */
package repository

interface SessionRepository {
    val isSessionReady: Boolean
}
