package app.remote

import app.account.AccountApi
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppAccount
import passwordchange.PasswordApi
import javax.inject.Inject

/**
 * - core/use_auth_hash {"authHash"} (no sid) -> {"eid": session id, "user": {"id", "nm"}}
 * - user/update_password {"userId", "oldPassword", "newPassword"} -> {}
 */
class RemoteAccount @Inject constructor(
    private val client: RemoteClient,
    private val session: UnitCardView
) : AccountApi, PasswordApi {

    override fun loginWithAuthHash(serverUrl: String, authHash: String): AppAccount {
        val answer = client.call("core/use_auth_hash", json("authHash" to authHash), "", serverUrl).obj()!!
        val user = answer.get("user").obj()!!
        session.setSessionId(answer.str("eid")!!)
        return AppAccount(user.long("id")!!, user.str("nm") ?: "", serverUrl)
    }

    override fun changePassword(oldPassword: String, newPassword: String) {
        client.call("user/update_password", json("userId" to session.getUserId(), "oldPassword" to oldPassword, "newPassword" to newPassword))
    }
}
