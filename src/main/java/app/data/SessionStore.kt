/*
 * Declares session setup, where login and createSession both return SessionData, and builds String
 * keys from a unit id and a key, the export variant also taking item ids.
 */
package app.data

import com.jalberix.wialon.data.model.SessionData

/**
 * Session store interface
 */
interface SessionStore {
    fun setSessionToken(sessionId: String)

    fun setBaseUrl(url: String)

    fun createSession(sessionId: String, userId: Long, username: String): SessionData

    fun login(name: String, token: String): SessionData

    fun saveCredentials(name: String, token: String)

    fun getUnitSettingsKey(unitId: Long, key: String): String

    fun getUnitExportKey(unitId: Long, itemIds: LongArray, key: String): String
}
