package background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.expiration.LocalExpirationRepository
import app.failure.Failure
import javax.inject.Inject

/**
 * Stores that the Local licence alert has just been shown.
 */
class MessagePresenter @Inject constructor(
    private val repository: LocalExpirationRepository
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        repository.setLocalExpirationAlertShown(System.currentTimeMillis())
        return right(Unit)
    }
}
