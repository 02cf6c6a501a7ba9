package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * The user chose "rate later": stores the time and counts the choice for the user.
 */
class SetRateLaterDateUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setRateLater(sessionRepository.getUserId(), System.currentTimeMillis())
        return right(Unit)
    }
}
