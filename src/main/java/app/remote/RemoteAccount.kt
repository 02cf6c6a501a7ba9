package app.remote

import app.account.AccountApi
import app.session.SessionPreferences
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppAccount
import passwordchange.PasswordApi
import javax.inject.Inject

/**
 * - core/use_auth_hash {"authHash"} (no sid) -> {"eid": session id, "user": {"id", "nm"}}
 * - core/login {"user", "password"} (no sid) -> the same; then core/create_auth_hash {} -> {"authHash"}
 * - user/update_password {"userId", "oldPassword", "newPassword"} -> {}
 * - core/logout {} -> {}
 */
class RemoteAccount @Inject constructor(
    private val client: RemoteClient,
    private val session: UnitCardView
) : AccountApi, PasswordApi {

    override fun loginWithAuthHash(serverUrl: String, authHash: String): AppAccount {
        val answer = client.call("core/use_auth_hash", json("authHash" to authHash), "", serverUrl).obj()!!
        val user = answer.get("user").obj()!!
        session.setSessionId(answer.str("eid")!!)
        // The server's clock, for what the app shows in the server's time (video dates, playback).
        answer.long("tm")?.let { (session as? SessionPreferences)?.setServerTime(it, session.getTimeZoneOffset().toInt()) }
        return AppAccount(user.long("id")!!, user.str("nm") ?: "", serverUrl)
    }

    override fun authHash(serverUrl: String, userName: String, password: String): String {
        val sid = client.call("core/login", json("user" to userName, "password" to password), "", serverUrl).obj()!!.str("eid")!!
        return client.call("core/create_auth_hash", json(), sid, serverUrl).obj()!!.str("authHash")!!
    }

    override fun logout() {
        client.call("core/logout")
    }

    override fun changePassword(oldPassword: String, newPassword: String) {
        client.call("user/update_password", json("userId" to session.getUserId(), "oldPassword" to oldPassword, "newPassword" to newPassword))
    }
}
