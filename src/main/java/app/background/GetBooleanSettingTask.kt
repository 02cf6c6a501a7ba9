/*
 * Use case that returns isFirstRun from AppSettingsRepository wrapped in Right; the value is read
 * afresh on every execute call.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Returns the "is first-run" boolean setting.
 */
class GetBooleanSettingTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> =
        right(appSettingsRepository.isFirstRun())
}
