package app.account

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppAccount
import mapconfig.ScopeHolder
import javax.inject.Inject

/**
 * Logs in with an authorization hash (from a deep link) and makes that account the session's.
 */
class LoginWithAuthHashUseCase @Inject constructor(
    private val accountApi: AccountApi,
    private val sessionRepository: UnitCardView
) : UseCase<AppAccount>() {

    private var authHash: String? = null

    operator fun invoke(authHash: String): LoginWithAuthHashUseCase {
        this.authHash = authHash
        return this
    }

    override suspend fun execute(): Either<Failure, AppAccount> {
        val serverUrl = ScopeHolder.getApiUrl()
        val account = accountApi.loginWithAuthHash(serverUrl, authHash!!)
        sessionRepository.setServerUrl(account.serverUrl)
        sessionRepository.setUserId(account.userId)
        sessionRepository.setUserName(account.userName)
        // The hash is the account's key kept on the device: the saved account logs in with it again.
        sessionRepository.setToken(authHash!!)
        sessionRepository.setAccounts(sessionRepository.getAccounts() + (account.userName to authHash!!))
        return right(account)
    }
}
