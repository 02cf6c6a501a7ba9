/*
 * Use case that writes true through AppSettingsRepository.setSettingFlag and returns Right(Unit);
 * with no input, each run stores the same value.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Sets the settings flag to true in [AppSettingsRepository].
 */
class SetSettingFlagTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setSettingFlag(true)
        return right(Unit)
    }
}
