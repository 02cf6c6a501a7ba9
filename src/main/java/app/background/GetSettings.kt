package app.background

import app.domain.Either
import app.domain.Result
import app.domain.SettingsState
import app.domain.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView

class GetSettings(
    private val sessionRepository: UnitCardView,
) : UseCase<SettingsState>() {

    override suspend fun execute(): Either<Failure, SettingsState> {
        // Reads the current user's settings at call time; always a Success.
        return Result.Success(sessionRepository.currentUser.settings)
    }
}
