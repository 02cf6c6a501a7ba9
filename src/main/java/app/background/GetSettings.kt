/*
 * Reads the current user's settings from the UnitCardView and returns them as a success. The
 * domain Settings type is imported under the SettingsState alias.
 */
package app.background

import app.core.Either
import app.core.Result
import com.jalberix.wialon.domain.entities.Settings as SettingsState
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView

class GetSettings(
    private val sessionRepository: UnitCardView,
) : UseCase<SettingsState>() {

    override suspend fun execute(): Either<Failure, SettingsState> {
        return Result.Success(sessionRepository.getUser().settings)
    }
}
