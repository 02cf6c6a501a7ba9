package app.account

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import com.jalberix.wialon.domain.entities.AppAccount
import mapconfig.ScopeHolder
import javax.inject.Inject

/**
 * Starts a new account on the current server; the log-in screen then fills it in.
 */
class AddAccountUseCase @Inject constructor() : UseCase<AppAccount>() {

    override suspend fun execute(): Either<Failure, AppAccount> =
        right(AppAccount(0L, "", ScopeHolder.getApiUrl()))
}
