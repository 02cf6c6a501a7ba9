package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * The user chose "survey later": stores the time and counts the choice for the user.
 */
class SetSurveyLaterDateUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setSurveyLater(sessionRepository.getUserId(), System.currentTimeMillis())
        return right(Unit)
    }
}
